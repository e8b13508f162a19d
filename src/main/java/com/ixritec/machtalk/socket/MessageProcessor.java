/*
 * Single shared entry point for channel traffic: outgoing messages are handed to
 * ConnectionManager, and incoming JSON text from a connection is matched to pending requests and
 * dispatched. recvMsg first drops the pending ProcessBusinessMessage whose mid equals the reply's
 * mid, logging the round-trip time. It then picks a handler by the cmd field and marks the message
 * as coming from the server or from a device connection.
 */
package com.ixritec.machtalk.socket;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.socket.message.ChannelMessage;
import com.ixritec.machtalk.socket.message.ProcessBusinessMessage;
import com.ixritec.machtalk.socket.message.channel.SubscribeMessage;
import com.ixritec.machtalk.socket.message.channel.UnsubscribeMessage;
import com.ixritec.machtalk.socket.message.notify.AlarmMessage;
import com.ixritec.machtalk.socket.message.notify.FaultMessage;
import com.ixritec.machtalk.socket.message.notify.NotifyMessage;
import com.ixritec.machtalk.socket.message.notify.OfficialMessage;
import com.ixritec.machtalk.util.Log;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessor {
    private static final String TAG = MessageProcessor.class.getSimpleName();

    public static final int PACKAGE_TYPE_BUSSINESS = 0x11;
    public static final int PACKAGE_TYPE_HEARTBEAT_RESP = 0x02;
    public static final int PACKAGE_TYPE_RESP = 0x0B;
    public static final int PACKAGE_TYPE_KICKOUT = 0x03;
    private volatile static MessageProcessor manager = null;

    private MessageProcessor() {
    }

    /**
     * Lazily creates the instance with double-checked locking; the volatile field makes the fully
     * built object visible to other threads.
     */
    public static MessageProcessor instance() {
        if (manager == null) {
            synchronized (MessageProcessor.class) {
                if (manager == null) {
                    manager = new MessageProcessor();
                }
            }
        }
        return manager;
    }

    public void unsubscribe() {
        sendMsg(new UnsubscribeMessage());
    }

    public void subscribe() {
        sendMsg(new SubscribeMessage());
    }

    public void sendMsg(ChannelMessage msg) {
        ConnectionManager.instance().sendMsg(msg);
    }

    /**
     * Wraps raw JSON text so its mid, to and cmd are parsed before sending.
     */
    public void sendMsg(String msg) {
        ConnectionManager.instance().sendMsg(new ProcessBusinessMessage(msg));
    }

    public void recvMsg(Connection connection, String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        String mid = json.optString("mid");
        if (mid != null) {
            List<ChannelMessage> msgList = connection.getMsgs();
            ChannelMessage channelMsg;
            // Only ProcessBusinessMessage entries carry a mid; other pending messages are skipped.
            for (Iterator<ChannelMessage> iterator = msgList.iterator(); iterator.hasNext(); ) {
                channelMsg = iterator.next();
                if (channelMsg instanceof ProcessBusinessMessage) {
                    if (mid.equals(((ProcessBusinessMessage) channelMsg).getMid())) {
                        long consumeTime = System.currentTimeMillis() - channelMsg.getTime();
                        Log.i(TAG, "收发指令耗时(" + mid + ")：" + consumeTime + "毫秒");
                        // The removal goes through the list rather than the iterator and is
                        // followed straight away by break, so the iterator is never advanced after
                        // the list changes.
                        msgList.remove(channelMsg);
                        break;
                    }
                }
            }
        }
        ProcessBusinessMessage msg;
        String cmd = json.optString("cmd");
        // alarm, notify, fault and message get their own subclasses and are handled as a
        // JSONObject; any other cmd is passed on as text.
        if ("alarm".equals(cmd)) {
            msg = new AlarmMessage();
        } else if ("notify".equals(cmd)) {
            msg = new NotifyMessage();
        } else if ("fault".equals(cmd)) {
            msg = new FaultMessage();
        } else if ("message".equals(cmd)) {
            msg = new OfficialMessage();
        } else {
            msg = new ProcessBusinessMessage();
            // For other commands the text is tagged with wan 1 on server connections, or with wan
            // 0 plus the connection id as from on others, then forwarded through handle(String).
            if (connection.isServer()) {
                json.put("wan", 1);
            } else {
                json.put("wan", 0);
                json.put("from", connection.getId());
            }
            msg.handle(json.toString());
            return;
        }
        if (connection.isServer()) {
            msg.setWan(true);
        } else {
            // An existing from field is kept; only a missing one is filled with the connection id.
            if (!json.has("from")) {
                json.put("from", connection.getId());
            }
        }
        msg.handle(json);
    }
}
