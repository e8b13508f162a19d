/*
 * Public facade for device messaging that forwards each call to the MessageManagerImpl singleton,
 * or to MsgListenerManager for listeners. It holds no state of its own, so results, errors and
 * connection handling all come from those delegates.
 */
package com.ixritec.machtalk.manager;

import com.ixritec.machtalk.bean.export.DeviceUpgrade;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.manager.message.BusinessMessage;
import com.ixritec.machtalk.manager.message.device.QueryDeviceMessage;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.MsgListener;

public class MessageManager {
    private static final String TAG = MessageManager.class.getSimpleName();

    public void login(User user, int loginFrom) {
        MessageManagerImpl.instance().login(user, loginFrom);
    }

    public void logout() {
        MessageManagerImpl.instance().logout();
    }

    public void runInFront() {
        MessageManagerImpl.instance().runInFront();
    }

    public void recordRunningStatus(boolean b) {
        MessageManagerImpl.instance().recordRunningStatus(b);
    }

    public boolean isServerConnected() {
        return MessageManagerImpl.instance().isServerConnected();
    }

    /**
     * Only stopService checks the MessageManagerImpl instance for null; every other method calls
     * it directly.
     */
    public void stopService() {
        if (MessageManagerImpl.instance() != null)
            MessageManagerImpl.instance().stopService();
    }

    public void disconnectAllConnections() {
        MessageManagerImpl.instance().disconnectAllConnections();
    }

    public boolean isConnectingServer() {
        return MessageManagerImpl.instance().isConnectingServer();
    }

    public void runInBackGroud() {
        MessageManagerImpl.instance().runInBackGroud();
    }

    public int isDeviceLanOnline(String deviceId) {
        return MessageManagerImpl.instance().isDeviceLanOnline(deviceId);
    }

    /**
     * 查询单个设备状态。
     *
     * @param did 设备id
     * @see MessageManager#queryAllDevStatus()
     */
    public void queryDeviceStatus(String did) {
        // Wraps the id in a QueryDeviceMessage and sends it along the same path as sendMsg, while
        // queryAllDevStatus leaves the whole query to MessageManagerImpl.
        MessageManagerImpl.instance().sendMsg(new QueryDeviceMessage(did));
    }

    public void queryAllDevStatus() {
        MessageManagerImpl.instance().queryAllDevStatus();
    }

    /**
     * Send a business message. Only applicable for business messages defined
     * at {@link com.ixritec.machtalk.manager.message}.
     *
     * @param message which message want to send.
     */
    public void sendMsg(BusinessMessage message) {
        MessageManagerImpl.instance().sendMsg(message);
    }

    /**
     * 操作设备
     *
     * @param did    device id
     */
    public void operateDevice(String did, String aids, String values) {
        // did, aids and values are passed on unchanged and in that order.
        MessageManagerImpl.instance().opt(did, aids, values);
    }

    /**
     * Add a message listener.
     */
    public void addListener(MsgListener listener) {
        // Listeners live in the shared MsgListenerManager, so one added here stays registered
        // until removeListener or that manager removes it.
        MsgListenerManager.getInstance().addListener(listener);
    }

    public void removeListener(MsgListener listener) {
        MsgListenerManager.getInstance().removeListener(listener);
    }

    /**
     * 检查初始化标识
     */
    private boolean checkInit() {
        // Reports whether MachtalkSDKGlobal.serviceHandler has been set, and logs an error when it
        // has not.
        if (MachtalkSDKGlobal.serviceHandler == null) {
            Log.e("未初始化智城云sdk");
            return false;
        }
        return true;
    }

    public void queryDeviceUpgrade(DeviceUpgrade deviceUpgrade) {
        MessageManagerImpl.instance().queryDeviceUpgrade(deviceUpgrade);
    }
}
