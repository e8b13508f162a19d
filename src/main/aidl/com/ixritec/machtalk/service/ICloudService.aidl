package com.ixritec.machtalk.service;

import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.service.ICloudCallback;

// The binder of CloudService (process :CloudService), called by ServiceHandler.
interface ICloudService {
    void registerCallback(ICloudCallback cb);
    void unregisterCallback(ICloudCallback cb);
    void login(in User user, int loginFrom);
    void connect(String connectId, String host, int port);
    int isDeviceLanOnline(String did);
    boolean isConnectingServer();
    boolean isServerConnected();
    void stopService();
    void destroyService();
    void closeServerConnect();
    void runInBackGroud();
    void runInFront();
    void recordRunningStatus(boolean isInBackGroud);
    void deleteDevice(String did, String pid);
    void sendMessage(String msg);
    User getUser();
    boolean isUnsubscribe();
    void addLanpin(String deviceId, String lanpin);
    void removeLanpin(String deviceId);
    void updatePassword(String password);
    void updateService(String loginAddr);
    void closeDeviceConnect(String deviceId);
}
