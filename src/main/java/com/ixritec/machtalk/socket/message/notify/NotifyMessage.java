package com.ixritec.machtalk.socket.message.notify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixritec.machtalk.socket.message.ProcessBusinessMessage;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pushed notice (cmd "notify"). Like the alarm, fault and official pushes that extend it, it is
 * handed to the app's MachtalkMsgReceiver as a broadcast whose action tells the kind: the JSON
 * under msgDetailInfo and the logged-in uid under userId.
 */
public class NotifyMessage extends ProcessBusinessMessage {
    private static final String TAG = NotifyMessage.class.getSimpleName();
    private final String action;

    public NotifyMessage() {
        this(Constant.ACTION_MSG_NOTIFY);
    }

    protected NotifyMessage(String action) {
        this.action = action;
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        if (!super.handle(json)) {
            return false;
        }
        Context context = MachtalkSDKGlobal.context;
        String cls = Constant.isForOutside ? context.getPackageName() + Constant.MSG_RECEIVER_NAME
                : Constant.MSG_RECEIVER_DEFAULT_NAME;
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context.getPackageName(), cls));
        intent.putExtra(Constant.INTENT_MSG_DETAIL_INFO, json.toString());
        intent.putExtra(Constant.INTENT_UID, MachtalkSDKGlobal.user.getUid());
        Log.i(TAG, action + ":" + json);
        if (MachtalkSDKGlobal.broadcastPermission != null) {
            context.sendBroadcast(intent, MachtalkSDKGlobal.broadcastPermission);
        } else {
            context.sendBroadcast(intent);
        }
        return true;
    }
}
