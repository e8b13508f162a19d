/*
 * Passes app-level requests such as login, logout, lifecycle changes and connection queries to the
 * global service handler, but only after checking that the handler exists. It also sends business
 * messages and tracks each one in a pending list until a reply with the same mid arrives. sendMsg
 * drops a PostMessage that matches one still pending. Otherwise it routes the message over LAN
 * first, then through the server when the device is WAN-online, or through the server when the
 * device is unknown. handleMsg parses each incoming JSON message and matches it by mid through
 * dealMsgById, which can remove the message from the pending list, resend it or forward it.
 * Unmatched messages go straight to MsgListenerManager as BUSINESS. The send and receive paths
 * share the pending list and lock on it.
 */
package com.ixritec.machtalk.manager;

import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.Device;
import com.ixritec.machtalk.bean.export.DeviceUpgrade;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.manager.message.channel.UpdateMessage;
import com.ixritec.machtalk.manager.message.device.CameraMessage;
import com.ixritec.machtalk.manager.message.device.PostMessage;
import com.ixritec.machtalk.manager.message.device.QueryDeviceMessage;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理类
 */
public class MessageManagerImpl {

    private static final String TAG = MessageManagerImpl.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in instance() never lets another thread see a
     * partly constructed object.
     */
    private static volatile MessageManagerImpl manager = null;

    //发送中的消息
    private final List<BusinessMessage> sendMsgList = new ArrayList<>();

    /**
     * 采用单例模式
     *
     * @return MessageManager实例
     */
    public static MessageManagerImpl instance() {
        // The first unlocked check skips the lock once the instance exists, and the second check
        // inside the lock stops two racing threads from each creating one.
        if (manager == null) {
            synchronized (MessageManagerImpl.class) {
                if (manager == null) {
                    manager = new MessageManagerImpl();
                }
            }
        }
        return manager;
    }

    private MessageManagerImpl() {

    }

    /**
     * 登录平台
     *
     * @param user      用户实体类
     * @param loginFrom 用户登录方式
     */
    public void login(User user, int loginFrom) {
        // When the handler is not set, checkInit only logs and the call does nothing, with no
        // error reported to the caller.
        if (checkInit()) {
            MachtalkSDKGlobal.serviceHandler.login(user, loginFrom);
        }
    }


    /**
     * 退出登录
     */
    public void logout() {
        if (checkInit()) {
            //清空密码
            MachtalkSDKGlobal.serviceHandler.updatePassword("");
            // The stored password is cleared first, then connections are dropped, the device
            // manager's cache is cleared and the HTTP proxy's list is emptied.
            MachtalkSDKGlobal.serviceHandler.disconnectAllConnections();
            MachtalkSDK.getDeviceManager().clear();
            HttpProxy.instance().clearList();
        }
    }


    /**
     * app在前台运行
     */
    public void runInFront() {
        if (checkInit()) {
            MachtalkSDKGlobal.serviceHandler.runInFront();
        }
    }


    /**
     * 告诉Engine程序是否在运行
     *
     * @param running 是否在运行
     */
    public void recordRunningStatus(boolean running) {
        if (checkInit()) {
            MachtalkSDKGlobal.serviceHandler.recordRunningStatus(running);
        }
    }

    /**
     * 判断是否连接上平台
     *
     * @return true 连接上平台 false 未连接上平台
     */
    public boolean isServerConnected() {
        // Returns false before initialisation, so callers cannot tell "not initialised" apart from
        // "disconnected".
        return checkInit() ? MachtalkSDKGlobal.serviceHandler.isServerConnected() : false;
    }


    /**
     * 停止Engine 服务
     */
    public void stopService() {
        if (checkInit()) {
            MachtalkSDKGlobal.serviceHandler.stopService();
        }
    }


    /**
     * 断开所有连接
     */
    public void disconnectAllConnections() {
        if (checkInit()) {
            MachtalkSDKGlobal.serviceHandler.disconnectAllConnections();
        }
    }


    /**
     * 判断是否正在连接平台
     *
     * @return true 正在连接平台 false 未在连接平台
     */
    public boolean isConnectingServer() {
        return checkInit() ? MachtalkSDKGlobal.serviceHandler.isConnectingServer() : false;
    }


    /**
     * App转到后台
     */
    public void runInBackGroud() {
        if (checkInit()) {
            MachtalkSDKGlobal.serviceHandler.runInBackGroud();
        }
    }

    /**
     * 判断智云设备局域网是否在线
     *
     * @param deviceId 设备ID
     * @return 设备在线状态，未初始化时为0
     */
    public int isDeviceLanOnline(String deviceId) {
        // Returns 0 before initialisation, and otherwise whatever value the handler reports.
        return checkInit() ? MachtalkSDKGlobal.serviceHandler.isDeviceLanOnline(deviceId) : 0;
    }


    /**
     * 请求设备状态
     *
     * @param did 设备ID
     */
    public void queryDeviceStatus(String did) {
        // Goes through sendMsg, so the init check and LAN/WAN routing apply to status queries as
        // well.
        QueryDeviceMessage qdm = new QueryDeviceMessage(did);
        sendMsg(qdm);
    }


    /**
     * 查询所有在线设备的状态
     */
    public void queryAllDevStatus() {
        ArrayList<Device> deviceList = DeviceManagerImpl.instance().getDeviceList();
        // Locks the list returned by the device manager for the whole loop, and only devices
        // reporting WAN online get a query, one message each.
        synchronized (deviceList) {
            for (Device d : deviceList) {
                if (d.isOnline()) {
                    queryDeviceStatus(d.getDid());
                }
            }
        }
    }


    /**
     * 发送消息的方法
     *
     * @param message 需要发送的的消息
     */
    public void sendMsg(BusinessMessage message) {
        // A null message or a missing handler is ignored without any error.
        if (message != null && checkInit()) {
            //发送相同的消息时，前一个结果还没有拿到，忽略新的发送请求
            if (message instanceof PostMessage) {
                // Duplicate check for control messages: a new PostMessage is dropped when a
                // pending one has an equal device id, attribute string and value string.
                PostMessage tmpMsg = (PostMessage) message;
                synchronized (sendMsgList) {
                    for (BusinessMessage msg : sendMsgList) {
                        if (msg instanceof PostMessage) {
                            PostMessage postMsg = (PostMessage) msg;
                            // Pending entries with any null field are skipped in the comparison,
                            // so they can never block a new message.
                            if (postMsg.getDvidStr() != null && postMsg.getValueStr() != null
                                    && postMsg.getDeviceId() != null) {
                                //和历史消息对比
                                if (postMsg.getDeviceId().equals(tmpMsg.getDeviceId()) && postMsg.getDvidStr().equals(tmpMsg.getDvidStr()) && postMsg.getValueStr().equals(tmpMsg.getValueStr())) {
                                    // Example: calling opt("d1","1","on") twice before the first
                                    // reply arrives logs this message and drops the second call.
                                    Log.e(TAG, "相同的消息已经在发送中，请等待结果后，再尝试发送.mid=" + postMsg.getMid());
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Routing depends on whether the target id is known to DeviceManagerImpl and on that
            // device's LAN/WAN flags.
            Device device = DeviceManagerImpl.instance().getDevice(message.getTo());
            if (device != null) {
                // A LAN-online device is sent to directly, whatever the server connection state.
                if (device.isLanOnline()) {
                    //优先使用局域网发送
                    MachtalkSDKGlobal.serviceHandler.sendMessage(message.getData());
                    synchronized (sendMsgList) {
                        // The message is recorded only after sending, so that a reply carrying its
                        // mid can be matched in dealMsgById.
                        sendMsgList.add(message);
                    }
                    message.setTime(System.currentTimeMillis());
                } else if (MachtalkSDKGlobal.serviceHandler.isServerConnected() && device.isOnline()) {
                    //次使用广域网发送 需要判断该设备是否在线
                    MachtalkSDKGlobal.serviceHandler.sendMessage(message.getData());
                    synchronized (sendMsgList) {
                        sendMsgList.add(message);
                    }
                    // A known device that is neither LAN-online nor reachable over WAN gets
                    // nothing sent and nothing recorded.
                    message.setTime(System.currentTimeMillis());
                }
            } else if (MachtalkSDKGlobal.serviceHandler.isServerConnected()) {
                // For an unknown target id, the message goes through the server only when it is
                // connected.
                MachtalkSDKGlobal.serviceHandler.sendMessage(message.getData());
                synchronized (sendMsgList) {
                    sendMsgList.add(message);
                }
                message.setTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * 处理从服务器发送过来的消息
     *
     * @param message 收到的消息
     * @throws JSONException json异常
     */
    public void handleMsg(String message) throws JSONException {
        // Malformed JSON throws a JSONException to the caller, and no listener is notified.
        JSONObject json = new JSONObject(message);
        boolean msgResult = false;
        if (json.has("mid")) {
            msgResult = dealMsgById(json);
        }

        // The raw text is forwarded when there is no mid, when no pending message matches, or when
        // the match was an acts reply, because dealMsgById leaves result false for those.
        if (msgResult == false) {
            MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.BUSINESS, message);
        }
    }

    /**
     * 消息处理方法
     * <p>
     * 比较前端发送消息的mid与接收的消息中mid是否相同，然后处理回调
     *
     * @param json 收到的消息json
     * @return true 处理完成 false 未处理
     * @throws JSONException json异常
     */
    private boolean dealMsgById(JSONObject json) throws JSONException {
        boolean result = false;
        BusinessMessage oldMsg = null;
        // The emptiness check runs before taking the lock, as a quick exit.
        if (sendMsgList.size() != 0) {
            //取发送的消息队列中与上报消息mid对比，相同的取出来
            synchronized (sendMsgList) {
                for (BusinessMessage msg : sendMsgList) {
                    // The first pending message with an equal mid wins.
                    if (msg.getMid().equals(json.getString("mid"))) {
                        oldMsg = msg;
                        break;
                    }
                }
            }

            if (oldMsg != null) {
                //处理该条消息
                String cmd = json.optString("cmd");
                // A cmd containing "acts" (for example "actsPost") only clears the pending entry.
                // handleMsg then forwards the raw message, which MsgListenerManager routes to
                // onActs.
                if (cmd != null && cmd.contains("acts")) {
                    //从发送队列中移除该消息
                    synchronized (sendMsgList) {
                        sendMsgList.remove(oldMsg);
                    }

                } else {
                    // Defaults to an empty string, so a reply without a code never counts as a
                    // timeout.
                    String code = json.optString("code", "");
                    // The expected timeout code is read by parsing this literal, giving "-1003",
                    // and it is compared with the reply's code.
                    String jsonStr = "{\"code\":\"-1003\",\"msg\":\"操作超时\"}";
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String expect = jsonObject.optString("code");
                    if (expect.equals(code)) {
                        oldMsg.timeout();
                        // The message decides whether it wants a resend, after timeout() has
                        // updated it.
                        if (oldMsg.isNeedResend()) {
                            //重新发送
                            Log.e(TAG, "消息超时需要重发" + oldMsg);
                            oldMsg.reset();
                            synchronized (sendMsgList) {
                                // Removing the entry before sendMsg matters: a PostMessage would
                                // otherwise match itself in the duplicate check and the resend
                                // would be dropped.
                                sendMsgList.remove(oldMsg);
                            }
                            sendMsg(oldMsg);
                        } else {
                            //消息传递
                            String deviceId;
                            // The reported sender is the message's sid when set, otherwise its
                            // target id.
                            if (oldMsg.getSid() == null) {
                                deviceId = oldMsg.getTo();
                            } else {
                                deviceId = oldMsg.getSid();
                            }
                            json.put("from", deviceId);
                            // Replies to "opt" are relabelled "post" so MsgListenerManager routes
                            // them to onPost and the device status gets merged.
                            if ("opt".equals(oldMsg.getCmd())) {
                                json.put("cmd", "post");
                            }
                            MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.BUSINESS, json.toString());
                            synchronized (sendMsgList) {
                                sendMsgList.remove(oldMsg);
                            }
                        }
                    } else {
                        // Camera replies carry the original target id in "to".
                        if (oldMsg instanceof CameraMessage) {
                            json.put("to", oldMsg.getTo());
                        }

                        // Only failed replies (code not "0") get from/cmd rewritten, so a success
                        // reply is forwarded as received, apart from the camera "to".
                        if (!"0".equals(code)) {
                            String from = oldMsg.getSid() == null ? oldMsg.getTo() : oldMsg.getSid();
                            json.put("from", from);
                            if ("opt".equals(oldMsg.getCmd())) {
                                json.put("cmd", "post");
                            }
                        }

                        MsgListenerManager.getInstance().sendMsg(MsgListenerManager.MsgType.BUSINESS, json.toString());
                        synchronized (sendMsgList) {
                            sendMsgList.remove(oldMsg);
                        }
                    }

                    // Marking every non-acts match as handled stops handleMsg from forwarding the
                    // same reply a second time.
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * 发送控制消息
     *
     * @param did    设备ID
     * @param aids   Attribute ID
     * @param values 属性值
     */
    public void opt(String did, String aids, String values) {
        // Control commands are PostMessages with cmd "opt", so they pass through the duplicate
        // check, and their replies are relabelled as post.
        PostMessage msg = new PostMessage(did);
        msg.setCmd("opt");
        msg.setDvidStr(aids);
        msg.setValueStr(values);
        sendMsg(msg);
    }


    /**
     * Gate for every call that touches the service handler: it is false and logs whenever the
     * handler is null.
     */
    private boolean checkInit() {
        boolean result = true;
        if (MachtalkSDKGlobal.serviceHandler == null) {
            result = false;
            Log.e("未初始化智城云sdk");
        }
        return result;
    }

    /**
     * 查询设备升级
     *
     * @param deviceUpgrade 设备升级实体类
     */
    public void queryDeviceUpgrade(DeviceUpgrade deviceUpgrade) {
        // A null upgrade request is ignored. Otherwise the message takes its from field from the
        // device id and is routed by sendMsg like any other.
        if (deviceUpgrade != null) {
            UpdateMessage updateMessage = new UpdateMessage();
            updateMessage.setFrom(deviceUpgrade.getDeviceId());
            updateMessage.setOtaType(deviceUpgrade.getOtaType());
            sendMsg(updateMessage);
        }
    }
}
