/*
 * Performs the account login that comes before the long-connection session. getData packs the user
 * type, platform id and login name as options, plus a payload holding the login name, fixed flag
 * bytes, an optional IMEI and the app id. handle parses the reply. On success it keeps the token,
 * server address and port, makes this user MachtalkSDKGlobal.user, saves the credentials to
 * SharedPreferences and sends a LoginResult; failures send a LoginResult with another code.
 * getToken, getIp and getPort return null or 0 until a successful reply is handled.
 */
package com.ixritec.machtalk.socket.message.channel;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.socket.ConnectionManager;
import com.ixritec.machtalk.socket.message.ChannelMessage;
import com.ixritec.machtalk.socket.result.LoginResult;
import com.ixritec.machtalk.util.Constant;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Util;

public class LoginMessage extends ChannelMessage {
    private static final String TAG = LoginMessage.class.getSimpleName();
    private String ip = null;
    private int port;
    private String token = null;
    private User user;

    public LoginMessage(User user) {
        this.user = user;
        this.time = System.currentTimeMillis();
    }

    @Override
    public byte[] getData(Connection conn) {
        byte[] opt = null;
        do {
            int loginNameLen = this.user.getLoginName().getBytes().length;
            // The options are the user type byte, the platform id high byte first, then the login
            // name; a three-byte name such as abc gives six bytes.
            opt = new byte[(loginNameLen + 3)];
            opt[0] = (byte) this.user.getType().getType();
            int platformId = Integer.valueOf(MachtalkSDKGlobal.PLATFORM_ID).intValue();
            opt[1] = (byte) ((platformId >> 8) & 255);
            opt[2] = (byte) (platformId & 255);
            System.arraycopy(this.user.getLoginName().getBytes(), 0, opt, 3, loginNameLen);

            // Payload size is one length byte, the name, six flag bytes, one IMEI length byte, the
            // IMEI and five trailing bytes, which comes to name length plus 13 plus the IMEI
            // length; for abc with no IMEI that is 16.
            int size = loginNameLen + 13;
            String imei = null;
            // The IMEI is read only when READ_PHONE_STATE is granted (0 is PERMISSION_GRANTED).
            // Otherwise its length byte is 0 and no IMEI bytes follow.
            if (MachtalkSDKGlobal.context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
                imei = Util.getPhoneIMEI(MachtalkSDKGlobal.context);
            }
            int imeiLen = 0;
            if (!TextUtils.isEmpty(imei)) {
                imeiLen = imei.length();
                size += imeiLen;
            }
            byte[] data = new byte[size];
            data[0] = (byte) (loginNameLen & 255);
            System.arraycopy(this.user.getLoginName().getBytes(), 0, data, 1, loginNameLen);
            int index = loginNameLen + 1;
            data[index++] = 1;
            data[index++] = 0;
            data[index++] = 0;
            data[index++] = 0;
            data[index++] = 1;
            Log.d(TAG, "data user type:" + ((int) data[index - 1]));
            data[index++] = 1;
            data[index++] = (byte) (imeiLen & 255);
            if (imeiLen > 0) {
                // index already equals loginNameLen + 8 here, so the IMEI sits right after its
                // length byte and the trailing bytes start at index + imeiLen.
                System.arraycopy(imei.getBytes(), 0, data, loginNameLen + 8, imeiLen);
            }
            data[index + imeiLen + 0] = 0;
            data[index + imeiLen + 1] = 0;
            data[index + imeiLen + 2] = 0;
            // Only the low byte of the app id is sent, after three zero bytes.
            data[index + imeiLen + 3] = (byte) (Integer.valueOf(MachtalkSDKGlobal.APP_ID).intValue() & 255);
            data[index + imeiLen + 4] = 1;
            opt = Util.makeData((byte) 9, conn.getSendSerial(), data, opt, this.user.getPassword());
        } while (false);
        return opt;
    }

    @Override
    public boolean handle(byte[] opt, byte[] data) {
        boolean success = false;
        do {
            // A missing payload means opt holds an error code. Codes listed as kick-offs from
            // another client also close the current connection before the failure is reported.
            if (data == null) {
                int code = Util.getShort(opt, 0);
                boolean isKickoff = false;
                switch (code) {
                    case Constant.KICKOFF_FROM_ANDROID_APP:
                    case Constant.KICKOFF_FROM_IOS_APP:
                    case Constant.KICKOFF_FROM_WINDOW:
                    case Constant.KICKOFF_FROM_WEB:
                    case Constant.KICKOFF_FROM_WEIXIN:
                        isKickoff = true;
                        break;
                }
                if (isKickoff) {
                    //被踢下线，断开连接
                    ConnectionManager.instance().close();
                }
                Util.sendResult(new LoginResult(ConnectionManager.LOGINFROM, 1009, code));
                clearUserCache(1009);
                Log.e(TAG, "登陆失败 ：" + code);
            } else if (data.length < 104) {
                Log.e(TAG, "登陆返回数据有误");
                Util.sendResult(new LoginResult(ConnectionManager.LOGINFROM, 1008, String.valueOf("{\"code\":\"-2001\",\"msg\":\"服务器返回数据错误\"}")));
                clearUserCache(1008);
            } else {
                int random1 = Util.getShort(opt, 0);
                int random2 = Util.getShort(data, 0);
                if (random1 != random2) {
                    Log.e(TAG, "非法的登陆服务器返回" + random1 + "   " + random2);
                    Util.sendResult(new LoginResult(ConnectionManager.LOGINFROM, 1008, String.valueOf("{\"code\":\"-2001\",\"msg\":\"服务器返回数据错误\"}")));
                    clearUserCache(1008);
                } else {
                    this.token = new String(data, 2, 32);
                    String uid = new String(data, 34, 32);
                    String APIKey = new String(data, 66, 32);
                    Log.e(TAG, "UID:" + uid);
                    // Each address byte is masked with 255 so values above 127 print as unsigned.
                    this.ip = ((data[98] & 255) + "." + (data[99] & 255) + "." + (data[100] & 255) + "." + (data[101] & 255));
                    this.port = Util.getShort(data, 102);
                    Log.i(TAG, "长连接服务器的IP地址：" + this.ip + "  端口：" + this.port);
                    this.user.setOpenId(uid);
                    this.user.setAPIkey(APIKey);
                    MachtalkSDKGlobal.user = this.user;
                    LoginResult result = new LoginResult(ConnectionManager.LOGINFROM, 1007, 0);
                    String name = this.user.getLoginName();
                    String passwd = this.user.getPassword();
                    result.setLoginName(name);
                    result.setPassword(passwd);
                    // commit writes the preferences synchronously, before the result is sent.
                    SharedPreferences sp = MachtalkSDKGlobal.context.getSharedPreferences("machtalk_sp_service_file", 0);
                    SharedPreferences.Editor et = sp.edit();
                    et.putString("username", this.user.getLoginName());
                    et.putString("userId", uid);
                    et.putString("userPassword", passwd);
                    et.putInt("userType", this.user.getType().getType());
                    et.commit();
                    result.setApiKey(APIKey);
                    result.setUid(uid);
                    result.setType(this.user.getType());
                    Util.sendResult(result);
                    success = true;
                }
            }
        } while (false);
        return success;
    }

    /**
     * clear password or secret information
     */
    private void clearUserCache(int id) {
        // Only the 1009 failure blanks the password, and it does so on the global user rather than
        // this message's user; the 1008 and 1010 calls leave it unchanged.
        if (id == 1009) {
            //login failed
            MachtalkSDKGlobal.user.setPassword("");
        }
    }

    @Override
    public void timeout() {
        Util.sendResult(new LoginResult(ConnectionManager.LOGINFROM, 1010, "{\"code\":\"-2000\",\"msg\":\"登录连接失败\"}"));
        clearUserCache(1010);
    }

    public String getIp() {
        return this.ip;
    }

    public int getPort() {
        return this.port;
    }

    public String getToken() {
        return this.token;
    }
}
