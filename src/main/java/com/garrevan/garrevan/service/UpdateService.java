/*
 * Downloads an APK from the URL given in the start intent, then installs it or hands on the saved
 * path. onCreate posts foreground notification 101. onStartCommand derives the file name and
 * target folder and starts an UpdateRunnable thread, which streams the file through
 * downloadUpdateFile and updates that notification's progress. The thread posts a success message
 * when bytes were written and a failure message on any exception. updateHandler then runs
 * onDownloadAPKSuccess or the failure path, resetting isDownloading and isTaskStarted.
 * isDownloading tells failures before the response stream was opened apart from failures during
 * the transfer.
 */
package com.garrevan.garrevan.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载APK服务
 */
public class UpdateService extends Service {

    // 下载保存路径
    private String updateDir;
    /**
     * The URL segment that ends in .apk, set in onStartCommand and joined with updateDir to form
     * the saved file's path.
     */
    private String fileName;

    /**
     * Message codes for updateHandler; any other code makes it stop the service.
     */
    private static final int FLAG_DOWNLOAD_SUCCESS = 0;
    private static final int FLAG_DOWNLOAD_FAIL = 1;

    /**
     * Written on the download thread and read by the handler on the main thread; it becomes true
     * only once a non-404 response has been received.
     */
    private volatile boolean isDownloading = false;
    /**
     * Blocks a second download while one runs; set in onStartCommand and cleared only by the
     * handler after success or failure.
     */
    private boolean isTaskStarted = false;

    // 通知栏构造器
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;
    /**
     * newBuilder is used on API 26 and above, mBuilder below; onCreate sets just one, and each
     * later update checks SDK_INT to pick the same one.
     */
    private Notification.Builder newBuilder;
    /**
     * Intent extra carrying the download URL, also used by the retry intent built after a failed
     * transfer.
     */
    public static final String KEY_EXTRA_UPDATE_URL = "update_url";
    private static final String TAG = "UpdateService";
    // 下载地址
    private String url;
    private String appName;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * toasts and BaseHandler messages are sent from there.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_DOWNLOAD_SUCCESS:
                    onDownloadAPKSuccess();
                    break;
                case FLAG_DOWNLOAD_FAIL:
                    // The failure came before the response was accepted, so the toast says whether
                    // the network or the server is at fault.
                    if (!isDownloading) {
                        if (!NetworkUtil.isNetworkAvailable(UpdateService.this)) {
                            Util.showToast(R.string.tip_network_unavailable);
                        } else {
                            Util.showToast(R.string.tip_server_unconnect);
                        }

                    } else if (Global.appVersion.getForce() == 1) {
                        // A failure mid-transfer shows a toast only for a forced update (force ==
                        // 1); otherwise the retry notification posted by UpdateRunnable is what
                        // the user sees.
                        Util.showToast(R.string.tip_app_download_fail);
                    }
                    // Resetting both flags lets a later start, including the retry notification's,
                    // begin a fresh download.
                    BaseHandler.sendMsg(ID.APP_DOWNLOAD_FAIL);
                    isDownloading = false;
                    isTaskStarted = false;
                    break;
                default:
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        // Reads the app label for the notification texts; if the package lookup fails, appName
        // stays null.
        super.onCreate();
        // 获取应用名称
        PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 1);
            appName = manager.getApplicationLabel(info.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //创建NotificationChannel
        Notification notification;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // API 26 and above need a notification channel before notifying; channel id "101" is
        // created on each onCreate.
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "101";
            String name = getString(R.string.notify_channel_name_upgrade);
            NotificationChannel mChannel = new NotificationChannel(id, name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
            newBuilder = new Notification.Builder(Global.context, id);
            //通过Builder创建Notification
            newBuilder.setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setProgress(0, 0, true)
                    .setContentTitle(getString(R.string.app_download_update, appName))
                    .setContentText(getString(R.string.app_download_update, appName));
            notification = newBuilder.build();
        } else {
            // 通知栏
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setContentTitle(getString(R.string.app_download_update, appName))
                    .setContentText(getString(R.string.app_download_update, appName));
            notification = mBuilder.build();
        }
        // The same id 101 is later reused for progress, failure and cancel, so all of them change
        // this one notification.
        startForeground(101, notification);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts after the previous task finished or failed are accepted; a start while a task
        // runs is ignored.
        if (!isTaskStarted) {
            url = intent.getStringExtra(KEY_EXTRA_UPDATE_URL);
            Log.i("UpdateService", "url:" + url);
            // Only URLs containing .apk are accepted; anything else, null included, just shows an
            // error toast.
            if (url != null && url.contains(".apk")) {
                // 获取文件名
                fileName = url.substring(url.lastIndexOf("/", url.indexOf(".apk")) + 1, url.indexOf(".apk") + 4);
                Log.i("UpdateService", "fileName:" + fileName);
                // Uses the external storage root when it is mounted, otherwise the app's private
                // files folder; downloadUpdateFile checks the same state again.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    updateDir = Environment.getExternalStorageDirectory().getAbsolutePath(); // 如果有SD卡，将文件保存到SD卡中
                } else {
                    updateDir = getFilesDir().getAbsolutePath(); // 没有SD卡，就直接保存到手机内存中
                }
                isTaskStarted = true;
                new Thread(new UpdateService.UpdateRunnable(), "UpdateService").start(); // 新线程下载更新文件
            } else {
                Util.showToast(this, R.string.illegal_app_addr);
                Log.e("UpdateService", "illegal app url:" + url);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service.
        return Service.START_NOT_STICKY;
    }

    /**
     * Runs the download off the main thread and turns its outcome into handler messages and
     * notification changes.
     */
    private class UpdateRunnable implements Runnable {

        @Override
        public void run() {
            try {
                long downloadSize = downloadUpdateFile(url);
                Log.i("UpdateService", "" + (downloadSize / 1024));
                // A download of zero bytes posts no message, so both flags stay set.
                if (downloadSize > 0) {
                    Message message = updateHandler.obtainMessage();
                    message.what = FLAG_DOWNLOAD_SUCCESS;
                    updateHandler.sendMessage(message);
                    notificationManager.cancel(101);
                }
            } catch (Exception ex) {
                // Once the transfer has started, the notification becomes a tap-to-retry entry
                // that restarts this service with the same URL; FLAG_ONE_SHOT lets that
                // PendingIntent be used once.
                if (isDownloading) {
                    Intent reLoadIntent = new Intent(UpdateService.this, UpdateService.class);
                    reLoadIntent.putExtra(KEY_EXTRA_UPDATE_URL, url);
                    PendingIntent pendingReloadIntent = PendingIntent.getService(UpdateService.this,
                            0, reLoadIntent, PendingIntent.FLAG_ONE_SHOT);

                    if (Build.VERSION.SDK_INT >= 26) {
                        newBuilder.setContentText(getString(R.string.app_download_fail))
                                .setContentIntent(pendingReloadIntent)
                                .setProgress(0, 0, true)
                                .setAutoCancel(true);
                        notificationManager.notify(101, newBuilder.build());
                    } else {
                        mBuilder.setContentText(getString(R.string.app_download_fail))
                                .setContentIntent(pendingReloadIntent)
                                .setProgress(0, 0, true)
                                .setAutoCancel(true);
                        notificationManager.notify(101, mBuilder.build());
                    }
                }
                // The failure message is sent whether or not the transfer had started; the handler
                // branches on isDownloading.
                Message message = updateHandler.obtainMessage();
                message.what = FLAG_DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
                ex.printStackTrace();
            }
        }

    }

    /**
     * Returns the number of bytes written; throws on connection errors, a 404, error statuses
     * raised by getInputStream, or file I/O errors.
     */
    private long downloadUpdateFile(String downloadUrl) throws Exception {
        int currentSize = 0;
        long totalSize = 0;
        long updateTotalSize = 0;

        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }
            // Connect timeout 10 s and read timeout 20 s; either one ends up in UpdateRunnable's
            // failure path.
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            // The Content-Length header serves as 100% for the progress calculation.
            updateTotalSize = httpConnection.getContentLength();
            if (httpConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }

            isDownloading = true;

            is = httpConnection.getInputStream();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File appFile = new File(updateDir, fileName);
                if (!appFile.exists()) {
                    appFile.createNewFile();
                }
                // append=false overwrites any earlier file of the same name.
                fos = new FileOutputStream(appFile, false);
            } else {
                // Below API 24 the file is opened world-readable, matching the file Uri handed to
                // the installer in onDownloadAPKSuccess; openFileOutput writes into getFilesDir,
                // the same folder as updateDir in this case.
                fos = UpdateService.this.openFileOutput(fileName,
                        Build.VERSION.SDK_INT < 24 ? Context.MODE_WORLD_READABLE : Context.MODE_PRIVATE);
            }

            byte[] buffer = new byte[2048];
            int readsize = 0;
            int old = 0;
            android.app.Notification notification;
            // Reads 2048-byte chunks until read returns -1 at end of stream.
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;
                // 为了防止频繁的通知导致应用吃紧，百分比变化且为4的倍数时才通知
                int percent = (int) (totalSize * 100 / (updateTotalSize * 1.0));
                if (old != percent) {
                    old = percent;
                    if (percent % 4 == 0) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            notification = newBuilder.setProgress(100, percent, false)
                                    .setContentText(getString(R.string.app_download_progress, percent)).build();
                        } else {
                            notification = mBuilder.setProgress(100, percent, false)
                                    .setContentText(getString(R.string.app_download_progress, percent)).build();
                        }
                        // Marks the progress notification as ongoing while the transfer runs.
                        notification.flags |= Notification.FLAG_ONGOING_EVENT;
                        notificationManager.notify(101, notification);
                    }
                }
            }
            return totalSize;
        } finally {
            // Runs on success and on failure, releasing the connection and both streams.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    // 下载成功安装APK
    private void onDownloadAPKSuccess() {
        // Clears both flags before installing so that a later start can download again.
        isDownloading = false;
        isTaskStarted = false;
        // From API 26 the saved path is passed on by message; this service neither starts the
        // installer nor stops itself.
        if (Build.VERSION.SDK_INT >= 26) {
            // Android 8.0及以上发送消息，交由消息处理方安装
            BaseHandler.sendMsg(ID.APP_DOWNLOAD_SUCCESS, updateDir + File.separator + fileName);
        } else {
            // 安装APK
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A NEW_TASK flag is needed to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 the file is shared through the FileProvider registered under the
                // package name plus .fileProvider, with a read grant for the installer.
                Uri uri = FileProvider.getUriForFile(Global.context,
                        getPackageName() + ".fileProvider", new File(updateDir, fileName));
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(updateDir, fileName)),
                        "application/vnd.android.package-archive");
            }
            startActivity(intent);
            // 关闭服务
            stopSelf();
            // Ends the whole app process, not just the service, once the installer activity has
            // been requested.
            System.exit(0);
        }

    }
}
