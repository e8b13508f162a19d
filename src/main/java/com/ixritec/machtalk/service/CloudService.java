/*
 * Long-running Android service that other processes bind to through the ICloudService AIDL stub.
 * Binder calls go to the ConnectionManager and MessageProcessor singletons, or update the user in
 * MachtalkSDKGlobal and the "machtalk_sp_service_file" preferences. Results flow back the other
 * way: onCreate registers ServiceHandler in the static MsgHandler list, so each MsgHandler.sendMsg
 * reaches sendMsgToMain, which fans it out to the bound ICloudCallback clients. onCreate also puts
 * the service in the foreground, loads the cached user and server address, and starts the
 * connection thread. On API 21 and above, JobHandleService is started when a client binds and
 * stopped when this service is destroyed.
 */
package com.ixritec.machtalk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.ixritec.machtalk.bean.Connection;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.socket.ConnectionManager;
import com.ixritec.machtalk.socket.MessageProcessor;
import com.ixritec.machtalk.util.Log;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;
import com.ixritec.machtalk.util.Server;
import com.ixritec.machtalk.util.export.Constant;
import com.zlx.processmonitor.Watcher;

public class CloudService extends Service {

    private static final String TAG = CloudService.class.getSimpleName();
    /**
     * Client callbacks registered over the binder; RemoteCallbackList drops entries whose process
     * dies, and reading it happens between beginBroadcast and finishBroadcast.
     */
    private final RemoteCallbackList<ICloudCallback> mCallbacks = new RemoteCallbackList<ICloudCallback>();
    private ServiceHandler handler = new ServiceHandler();
    /**
     * Set by onCreate so that the onStartCommand that follows does not run initData a second time.
     */
    private boolean mIsInitData = false;

    /**
     * Shared by the foreground notification, its channel id and CloudInnerService.
     */
    private static final int GRAY_SERVICE_ID = -1001;

    private final ICloudService.Stub mBinder = new ICloudService.Stub() {
        /**
         * 注册回调
         */
        @Override
        public void registerCallback(ICloudCallback cb) {
            if (cb != null)
                mCallbacks.register(cb);
        }

        /**
         * 回调取消
         */
        @Override
        public void unregisterCallback(ICloudCallback cb) {
            if (cb != null)
                mCallbacks.unregister(cb);
        }

        @Override
        public void login(User user, int onThisState) {
            ConnectionManager.instance().login(user, onThisState);
        }

        @Override
        public void connect(String connectId, String host, int port) {
            ConnectionManager.instance().connect(connectId, host, port, false);
        }

        @Override
        public int isDeviceLanOnline(String did) {
            // Returns 0 when the device has no authenticated connection, 2 for an old-style
            // connection and 1 otherwise.
            int onlineLan = 0;
            Connection connection = ConnectionManager.instance().getConnectionById(did);
            if (connection != null && connection.isAuthenticated()) {
                if (connection.isOld()) {
                    onlineLan = 2;
                } else {
                    onlineLan = 1;
                }
            }
            return onlineLan;
        }

        @Override
        public boolean isConnectingServer() {
            return ConnectionManager.instance().isConnecting();
        }

        @Override
        public boolean isServerConnected() {
            return ConnectionManager.instance().isConnected();
        }

        @Override
        public void stopService() {
            // Closes the connection manager and clears every stored LAN pin.
            ConnectionManager.instance().close();
            ConnectionManager.lanPinMap.clear();
        }

        @Override
        public void destroyService() {
            // KITKAT_WATCH is API 20, so the job watchdog exists only on API 21 and above; it is
            // stopped before the connections close and System.exit ends the whole process.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                CloudService.this.stopService(new Intent(CloudService.this, JobHandleService.class));
            }
            stopService();
            System.exit(0);
        }

        @Override
        public void closeServerConnect() {
            ConnectionManager.instance().closeServerConnect();
        }

        @Override
        public void runInBackGroud() {
            ConnectionManager.instance().runInBackGroud();
        }

        @Override
        public void runInFront() {
            ConnectionManager.instance().runInFront();
        }

        @Override
        public void recordRunningStatus(boolean isInBackGroud) {
            ConnectionManager.instance().recordRunningStatus(isInBackGroud);
        }

        @Override
        public void deleteDevice(String did, String pid) {
        }

        @Override
        public void sendMessage(String msg) throws RemoteException {
            MessageProcessor.instance().sendMsg(msg);
        }

        @Override
        public User getUser() {
            return MachtalkSDKGlobal.user;
        }

        @Override
        public boolean isUnsubscribe() {
            return ConnectionManager.instance().isUnSubscribe();
        }

        @Override
        public void addLanpin(String deviceId, String lanpin) {
            // The pin is stored concatenated with itself, so "ab" is kept as "abab".
            ConnectionManager.lanPinMap.put(deviceId, lanpin + lanpin);
        }

        @Override
        public void removeLanpin(String deviceId) {
            ConnectionManager.lanPinMap.remove(deviceId);
        }

        @Override
        public void updatePassword(String password) {
            // Keeps the in-memory user and the stored copy in step; commit writes synchronously,
            // so the value is on disk before the binder call returns.
            MachtalkSDKGlobal.user.setPassword(password);
            SharedPreferences sp = MachtalkSDKGlobal.context.getSharedPreferences("machtalk_sp_service_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("userPassword", password);
            editor.commit();
        }

        @Override
        public void updateService(String loginAddr) throws RemoteException {
            SharedPreferences sp = MachtalkSDKGlobal.context.getSharedPreferences("machtalk_sp_service_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Expected as "host:port"; it takes effect only when initData next reads it.
            editor.putString("loginAddr", loginAddr);
            editor.commit();
        }

        @Override
        public void closeDeviceConnect(String deviceId) {
            ConnectionManager.instance().closeDeviceConnect(deviceId);
        }

    };

    // 把消息传递给向UI（activity）进程
    private void sendMsgToMain(Message msg) {
        // The number of live callbacks decides the path. With none, only kick-out code 10004
        // leaves the process, as a broadcast with msg.obj in "msgKickoutFrom", and all other codes
        // are dropped.
        int n = mCallbacks.beginBroadcast();
        Log.i(TAG, "sendMsgToMain n:" + n);
        if (n == 0) {//没有client进程注册，通过广播透传给Client进程
            if (msg.what == 10004) {
                Intent intent = new Intent();
                intent.setAction("com.machtalk.sdk.msgKickout");
                intent.putExtra("msgKickoutFrom", (String) msg.obj);
                sendBroadcast(intent);
            }
        } else {
            for (int i = 0; i < n; i++) {
                try {
                    // Code 10001 hands the whole Message to handleResult. Code 10000 passes
                    // msg.obj to receiveMsg. Any other code goes to handleMsg with its what and
                    // obj. A non-String obj fails the cast, and the catch below handles it.
                    if (msg.what == 10001) {
                        mCallbacks.getBroadcastItem(i).handleResult(msg);
                    } else if (msg.what == 10000) {
                        if (msg.obj == null) {
                            Log.e(TAG, "消息体为空，中止向UI进程发送");
                        } else {
                            mCallbacks.getBroadcastItem(i).receiveMsg((String) msg.obj);
                        }
                    } else {
                        mCallbacks.getBroadcastItem(i).handleMsg(msg.what,
                                (String) msg.obj);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "sendMsgToMain Exception:" + e.getMessage());
                    e.printStackTrace();
                    // A dead client is unregistered during the broadcast; when none remain on API
                    // 17 and above, the connection manager is switched to its background mode.
                    if (e instanceof DeadObjectException) {
                        Log.i(TAG, "DeadObjectException" + mCallbacks.getBroadcastItem(i) + "");
                        mCallbacks.unregister(mCallbacks.getBroadcastItem(i));
                        if (Build.VERSION.SDK_INT > 16 && mCallbacks.getRegisteredCallbackCount() == 0){
                            Log.i(TAG, "CallbackDied runInBackGroud");
                            ConnectionManager.instance().runInBackGroud();
                        }
                    }
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "service binded...");
        // Each bind creates a Watcher app monitor and, on API 21 and above, starts
        // JobHandleService; a NameNotFoundException is only printed.
        try {
            Watcher watcher = new Watcher(this);
            watcher.createAppMonitor();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            startService(new Intent(this, JobHandleService.class));
        }
        // Runs before the binder is returned, so the cached credentials are loaded only while no
        // client callback is registered.
        readUserCacheIfNeed();
        return mBinder;
    }

    private void readUserCacheIfNeed(){
        // beginBroadcast serves here only to count registered callbacks, and finishBroadcast
        // closes it on both paths; missing keys set the login name and password to null.
        int n = mCallbacks.beginBroadcast();
        if (n == 0) {
            SharedPreferences sp = getSharedPreferences("machtalk_sp_service_file", Context.MODE_PRIVATE);
            String userName = sp.getString("username", null);
            String pwd = sp.getString("userPassword", null);
            MachtalkSDKGlobal.user.setLoginName(userName);
            MachtalkSDKGlobal.user.setPassword(pwd);
        }
        mCallbacks.finishBroadcast();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service create...");
        // Goes foreground before any other setup; registering handler makes every
        // MsgHandler.sendMsg in this process reach sendMsgToMain.
        startForeground();
        handler.addSelf(handler);
        // initData runs here, and the flag makes the first onStartCommand skip its own call.
        mIsInitData = true;
        initData();
        // When the connection thread is not alive, reset runs before start, because a Java Thread
        // object cannot be started twice; otherwise startThread is called on the live thread.
        if (!ConnectionManager.instance().isAlive()) {
            ConnectionManager.reset();
            ConnectionManager.instance().start();
            Log.i(TAG, "Start message manager thread.");
        } else {
            Log.i(TAG, "Restart message manager thread.");
            ConnectionManager.instance().startThread();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start did " + startId + ": " + intent + ",flags:" + flags);
        // Later start requests, such as restarts from JobHandleService, reload the stored user
        // each time; START_STICKY asks the system to recreate the service after it is killed.
        if (!mIsInitData) {
            initData();
        }
        mIsInitData = false;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "================Service destroyed==================");
        super.onDestroy();
        // Leaves the foreground and removes the notification, closes connections, stops the
        // thread, drops all callbacks, then unregisters the handler, which also clears its pending
        // messages.
        stopForeground(true);
        ConnectionManager.instance().close();
        ConnectionManager.instance().stopThread();
        mCallbacks.kill();
        handler.removeSelf(handler);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            stopService(new Intent(this, JobHandleService.class));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "~MEMORY LOW~");
        System.gc();
    }

    private void initData() {
        SharedPreferences sp = getSharedPreferences("machtalk_sp_service_file", Context.MODE_PRIVATE);
        String username = sp.getString("username", null);
        String password = sp.getString("userPassword", null);
        // userType defaults to 1 and autoLogin to true when they were never stored.
        int userType = sp.getInt("userType", 1);
        MachtalkSDKGlobal.user.setUsername(username);
        MachtalkSDKGlobal.user.setType(Constant.USER_LOGIN_TYPE.valueOf(userType));
        boolean isAutoLogin = sp.getBoolean("autoLogin", true);
        // With auto-login off, the password is blanked both in memory and in storage.
        if (isAutoLogin) {
            MachtalkSDKGlobal.user.setPassword(password);
        } else {
            MachtalkSDKGlobal.user.setPassword("");
            sp.edit().putString("userPassword", "").apply();
        }
        String loginAddr = sp.getString("loginAddr", null);
        // Only a value containing a colon is used: "host:8080" sets loginAddr to "host" and
        // loginPort to 8080, and a non-numeric port makes parseInt throw.
        if (loginAddr != null && loginAddr.contains(":")) {
            Server.loginAddr = loginAddr.split(":")[0];
            Server.loginPort = Integer.parseInt(loginAddr.split(":")[1]);
        }
    }

    class ServiceHandler extends MsgHandler {

        /**
         * Overrides dispatchMessage rather than handleMessage, so every queued message is
         * forwarded to sendMsgToMain on this handler's looper thread.
         */
        @Override
        public void dispatchMessage(Message msg) {
            sendMsgToMain(msg);
        }
    }

    private void startForeground() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the service does not go foreground at all.
        if (notificationManager == null) {
            Log.e(TAG, "startForeground notificationManager null");
            return;
        }
        Notification notification;
        // API 26 and above needs a channel before the notification can be built; older levels use
        // a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(String.valueOf(GRAY_SERVICE_ID), "云合服务", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder newBuilder = new Notification.Builder(this, String.valueOf(GRAY_SERVICE_ID));
            notification = newBuilder.build();
        } else {
            notification = new Notification();
        }
        // Below API 18 it goes foreground directly. From API 18 it also starts CloudInnerService,
        // which goes foreground with the same id and then stops itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(GRAY_SERVICE_ID, notification);
        } else {
            Intent innerIntent = new Intent(this, CloudInnerService.class);
            startService(innerIntent);
            startForeground(GRAY_SERVICE_ID, notification);
        }
    }

    /**
     * Helper service that only enters the foreground with the shared id and then stops; binding to
     * it throws.
     */
    public static class CloudInnerService extends Service {

        @Override
        public void onCreate() {
            android.util.Log.d(TAG, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d(TAG, "InnerService -> onStartCommand");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Stops itself even when no NotificationManager is available.
            if (notificationManager == null) {
                Log.e("GrayInnerService", "onStartCommand notificationManager null");
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(String.valueOf(GRAY_SERVICE_ID), "云合服务", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                Notification.Builder newBuilder = new Notification.Builder(this, String.valueOf(GRAY_SERVICE_ID));
                notification = newBuilder.build();
            } else {
                notification = new Notification();
            }
            startForeground(GRAY_SERVICE_ID, notification);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }
    }

}
