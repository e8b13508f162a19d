/*
 * Receives Machtalk SDK callbacks through MsgListener: device replies, WAN and LAN online changes,
 * login results, kickouts, camera server info, OTA progress and acts. Device status goes to
 * XmlViewAdapter's static methods, UI notices go out through BaseHandler.sendMsg keyed by an ID or
 * by the SDK's operation type, and follow-up requests go through HttpRequestAdapter. The class
 * keeps no state of its own beyond the tag; shared state lives in Global flags and in the
 * DeviceManager registry.
 */
package com.garrevan.garrevan.adapter;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.LogoutUtil;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.manager.message.channel.UpdateProgressMessage;
import com.ixritec.machtalk.manager.message.device.CameraMessage;
import com.ixritec.machtalk.util.EnumData;
import com.ixritec.machtalk.util.MachtalkSDKUtil;
import com.ixritec.machtalk.util.MsgListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketMsgAdapter extends MsgListener {
	private String TAG = SocketMsgAdapter.class.getSimpleName();
    public SocketMsgAdapter() {
    }

    /**
     * A reply without a code defaults to "0" and counts as success. Malformed JSON only prints a
     * stack trace and sends nothing.
     */
    @Override
    public void onPost(String did, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code", "0");
            if ("0".equals(code)) {
                XmlViewAdapter.updateStatus(did, json);
            }
            else {
                BaseHandler.sendMsg(ID.DEVICE_OPT_ERROR, parseErrorInfo(json));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful query result goes to setStatus rather than updateStatus as in onPost. Non-zero
     * codes are dropped without notice.
     */
    @Override
    public void onQuery(String did, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code", "0");
            if ("0".equals(code)) {
                XmlViewAdapter.setStatus(did, json);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWanOnline(String did) {
        // The second argument is true for WAN here and false for the LAN callbacks below.
        XmlViewAdapter.setDeviceOnline(did, true);
    }

    @Override
    public void onWanOffline(String did) {
    	// A null did stands for the whole connection: it clears Global.isConnected and marks every
    	// device offline.
    	if(did == null){
    		Global.isConnected = false;
    		XmlViewAdapter.devicesOffline();
    	}else{
    		XmlViewAdapter.setDeviceOffline(DeviceManager.instance().getDevice(did), true);
    	}
    }

    @Override
    public void onLanOnline(String did) {
        XmlViewAdapter.setDeviceOnline(did, false);
    }

    @Override
    public void onLanOffline(String did) {
        XmlViewAdapter.setDeviceOffline(DeviceManager.instance().getDevice(did), false);
    }

    @Override
    public void onLogin(int optType, boolean isAutoLogin, String result) {
        // An auto-login reporting 1008 or 1009 returns early with no message. Only 1007 takes the
        // success path.
        if (isAutoLogin && (1008 == optType 
                || 1009 == optType)) {
            return;
        }
        if (optType == 1007) {
            Global.isConnected = true;
            // The flag is set before the device list request, so the first list response after
            // login can be told apart.
            Global.firstGetDevListAfterLogin = true;
            HttpRequestAdapter.getDeviceList();

            //登陆成功添加/更新User
            User user = MachtalkSDK.getCurrentUser();
            UserManager.addOrUpdateUser(user);
            // A pending avatar is uploaded once, and the flag is cleared so a later login won't
            // send it again.
            if (Global.isNeedUploadImg && Global.imgStr != null) {
                HttpRequestAdapter.modAvatar("faceImage.png", Global.imgStr);
                Global.isNeedUploadImg = false;
            }
            BaseHandler.sendMsg(optType);
        }
        else {
            Global.isConnected = false;
            // Two exact JSON strings, codes -2000 and -2001, map to localized tips. Any other
            // result that MachtalkSDKUtil.isDigit accepts is looked up in Errors, and everything
            // else is forwarded unchanged. The exact-string checks run before the digit test.
            if ("{\"code\":\"-2000\",\"msg\":\"登录连接失败\"}".equals(result)) {
                BaseHandler.sendMsg(optType, Util.getString(R.string.tip_server_unconnect));
            }
            else if("{\"code\":\"-2001\",\"msg\":\"服务器返回数据错误\"}".equals(result)){
                BaseHandler.sendMsg(optType, Util.getString(R.string.error_response));
            }
            else if (MachtalkSDKUtil.isDigit(result)) {
                BaseHandler.sendMsg(optType, Errors.instance().getError(result));
            }
            else {
                BaseHandler.sendMsg(optType, result);
            }
        }
    }

    @Override
    public void onKickout(EnumData.ClientType ct) {
        LogoutUtil.kickout(ct);
    }

    /** 监控信息 */
    @Override
    public void onVideoServerInfo(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // Keys missing from the JSON become empty strings or 0 through the opt getters rather
            // than throwing.
            CameraMessage cmsg = new CameraMessage(null, 0);
            cmsg.setP2pSevIP(json.optString("p2pIp"));
            cmsg.setP2pPort(json.optInt("p2pPort"));
            cmsg.setRelaySevIP(json.optString("relayIp"));
            cmsg.setRelayPort(json.optInt("relayPort"));
            cmsg.setSession(json.optString("session"));
            cmsg.setTo(json.optString("to"));
            BaseHandler.sendMsg(ID.CAMERA_SERVER_INFO_SUCCESS, cmsg);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOther(int code, Object msg) {
        // For 9019 the payload is cast to Boolean; only true triggers the offline-message fetch.
        // Other codes are forwarded as they are, except for the -2000 connect-failure string,
        // which is swapped for a tip.
        if (9019 == code) {
            if ((Boolean) msg) {
                HttpRequestAdapter.getOfflineMsgs();
            }
        }
        else {
            if (msg instanceof String) {
                String msgStr = (String) msg;
                if ("{\"code\":\"-2000\",\"msg\":\"登录连接失败\"}".equals(msgStr)) {
                    BaseHandler.sendMsg(code, Util.getString(R.string.tip_server_unconnect));
                    return;
                }
            }
            BaseHandler.sendMsg(code, msg);
        }
    }

    @Override
    public void onOtaPost(String json) {
    	// getString and getInt throw on a missing key, so fields parsed before the failing key
    	// stay set and the message is still dispatched below.
    	UpdateProgressMessage msg = new UpdateProgressMessage();
        try {
        	JSONObject otaJson = new JSONObject(json); 
        	msg.setFrom(otaJson.getString("from"));
        	msg.setStatus(otaJson.getInt("status"));
        	msg.setPercent(otaJson.getInt("percent"));
        	msg.setType(otaJson.getInt("type"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Device d = DeviceManager.instance().getDevice(msg.getFrom());
        if(d!= null){
        	StringBuilder sb = new StringBuilder();
        	// Packs the progress as a JSON array, for example type 1, status 2 and percent 40 give
        	// "[1,2,40]", and stores it on the device.
        	sb.append("[").append(msg.getType()).append(",")
        	.append(msg.getStatus()).append(",")
        	.append(msg.getPercent()).append("]");
        	JSONArray array;
			try {
				array = new JSONArray(sb.toString());
				d.setOtaStatus(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
        	
        }
        BaseHandler.sendMsg(ID.MSG_MODULE_PROGRESS, msg);
    }

    @Override
    public void onActs(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String from = json.optString("from");
            // Only devices already known to DeviceManager get their status and menu updated.
            Device d = DeviceManager.instance().getDevice(from);
            if (d != null) {
                XmlViewAdapter.updateStatus(from, jsonStr);
                ActionUtil.changeMenuInfo(d, json);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Falls back to operate_timeout when the JSON is bad or has no code. A code that Errors maps
     * to the server-unconnect tip is also shown as a timeout.
     */
    private String parseErrorInfo(String result) {
    	String errMsg = Global.context.getString(R.string.operate_timeout);
    	try{
    		JSONObject json = new JSONObject(result);
    		if(json.has("code")){
    			String code = json.getString("code");
    			errMsg = Errors.instance().getError(code);
    			if(Util.getString(com.garrevan.base.R.string.tip_server_unconnect).equals(errMsg)){
    			    errMsg = Global.context.getString(R.string.operate_timeout);
    			}
    		}
    	}catch(JSONException e){
    		Log.e(TAG, "服务器返回数据异常");
    	}
    	return errMsg;
    }

}
