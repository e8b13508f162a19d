/*
 * Runs the launch screen: it sets up crash mail and usage statistics, initialises the app's
 * managers, copies the stored user into the MachtalkSDK user and then hands off to the guide or
 * main screen. The process-wide flag CloudWindowApp.isProcessRecord picks the route. If the flag
 * is already set, the main screen opens at once. Otherwise the flag is set and the splash stays up
 * for 2000 ms first. If AppManager.init fails, storage permission is requested, and
 * onRequestPermissionsResult runs processLogic again once both grants arrive. handleMsg receives
 * ad load results and login auth errors while the screen is up.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.core.CrashHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.ID;
import com.garrevan.base.domain.MailSenderInfo;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.service.DeviceTypeManager;
import com.garrevan.view.service.ViewManager;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.util.AppManager;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.export.User;

public class SplashActivity extends BaseActivity {

    protected static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Stays null when the activity is already finishing, because findViewById skips the lookup
     * then, so every use checks for null first.
     */
    protected ImageView adImg;

    @Override
    protected void handleMsg(Message msg) {
        // Only these three message kinds are acted on; any other what value is ignored.
        switch (msg.what) {
            case ID.LOAD_AD_FINISHED:
                onLoadAd(msg, true);
                break;
            case ID.LOAD_AD_FAIL:
                onLoadAd(msg, false);
                break;
            case ID.LOGIN_AUTH_ERROR:
                onLoginAuthError(msg);
                break;
        }
    }

    /**
     * On success msg.obj carries an image file name, loaded from the "AdPic" folder; on failure
     * msg.obj is only logged.
     */
    protected void onLoadAd(Message msg, boolean isSuccess) {
        if (isSuccess) {
            String imgName = (String) msg.obj;
            if (adImg != null) {
                adImg.setImageDrawable(FileUtil.loadImg("AdPic", imgName));
            }
            Log.i(TAG, "启动页广告获取成功！");
        } else {
            Log.e(TAG, "启动页广告获取失败  - " + msg.obj);
        }
    }

    /**
     * Clearing the stored password means the uid/password check in processLogic sees an empty
     * password on the next run, so device loading is skipped.
     */
    protected void onLoginAuthError(Message msg) {
        closeDialog();
        Util.showToast(this, (String) msg.obj);
        Global.SplashActivityIsFinished = true;
        UserManager.updatePassword("");
        MachtalkSDK.getMessageManager().disconnectAllConnections();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flags, crash mail and statistics are all set up before super.onCreate, which is called
        // last here.
        Global.notSupportMultiLan = true;
        setMailInfoForReceiveCrashInfo();

        StatService.setSessionTimeOut(30);
        //启动统计
        StatService.setOn(this, 1);//sdk进行启动、崩溃、退出时的数据统计
        //开启周期性发送策略
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);


        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        // A brought-to-front intent means an existing task was reused rather than freshly
        // launched, so the splash finishes with no layout; findViewById and processLogic check
        // isFinishing so they do nothing afterwards.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.e(TAG, "Splash error, exit.");
            finish();
        } else {
            setContentView(R.layout.activity_splash);
        }
    }

    @Override
    protected void findViewById() {
        if (!isFinishing()) {
            adImg = (ImageView) findViewById(R.id.ad_img);
        }
    }

    @Override
    protected void processLogic() throws Exception {
        if (isFinishing()) {
            return;
        }

        // The toast appears only when write-storage permission is already granted, so a failure
        // caused by a missing permission stays silent. In both cases permission is requested and
        // the method returns; the grant callback runs it again.
        if (!AppManager.init(AppConfig.APP_ID, AppConfig.CATALOG_ID)) {
            if (PermissionUtil.checkPermission(Global.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Util.showLongToast(this, "应用程序初始化失败！");
                Log.e(TAG, "应用程序初始化失败！");
            }
            PermissionUtil.verifyStoragePermissions(this);
            return;
        }

        HttpRequestAdapter.getStartPage(AppConfig.APP_ID);

        // While the new start page is requested, any ad file name already cached is shown at once
        // so the splash is not blank.
        String adFileName = CacheManager.getString("adFileName", null);
        if (adFileName != null && adImg != null) {
            adImg.setImageDrawable(FileUtil.loadImg("AdPic", adFileName));
        }

        ViewManager.init(this);
        Log.onlySaveSevenDayLog();
        CacheManager.initCache();

        initUser();

        String uid = UserManager.user.getOpenId();
        String pwd = UserManager.user.getPassword();

        // Device work needs both an open id and a password; if either is empty, it is skipped and
        // the flow goes on to routing.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pwd)) {

            if (DeviceManager.instance().getDeviceList().isEmpty()) {
                // The device list is filled on a background thread named InitDevice, so the splash
                // keeps drawing while it loads; it starts only when the list is empty.
                new Thread("InitDevice") {
                    @Override
                    public void run() {
                        DeviceManager.instance().initDevice();
                    }
                }.start();
            }

            // 已连接服务器时，重新检查设备类型
            if (MachtalkSDK.getMessageManager().isServerConnected()) {
                // The device type recheck runs on the calling thread, so its elapsed milliseconds
                // are logged to show how long the splash was held.
                long start = System.currentTimeMillis();
                DeviceTypeManager.instance().reCheckDeviceTypes();
                Log.i(TAG, "检查设备状态用时：" + (System.currentTimeMillis() - start));
            }

        }

        // isForeground is set and runInFront is called only on the switch from background, not on
        // every launch.
        if (!CloudWindowApp.isForeground) {
            CloudWindowApp.isForeground = true;
            MachtalkSDK.getMessageManager().runInFront();
        }

        // True means the splash already ran in this process, so it skips the delay and the guide
        // check, refreshing the device list first if the server is connected.
        if (CloudWindowApp.isProcessRecord) {
            // 刷新一下设备列表
            if (MachtalkSDK.getMessageManager().isServerConnected()) {
                HttpRequestAdapter.getDeviceList();
            }

            // 进程之前已经创建过，直接进入应用
            Intent i = Actions.getIntent("app_main");
            startActivity(i);
            finish();
        } else {
            CloudWindowApp.isProcessRecord = true;

            // 进程之前没有创建过，启动页显示一段时间，并判断是否需要显示引导页
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent i;

                    // The guide is shown only once: "firstUse" defaults to true when absent and is
                    // written false as soon as the guide is chosen, so the next launch goes to the
                    // main screen.
                    if (needAppGuide()) {
                        if (CacheManager.getBoolean("firstUse", true)) {
                            i = Actions.getIntent("app_guide");
                            CacheManager.addCache(new String[]{"firstUse"}, new Boolean[]{false});
                        } else {
                            i = Actions.getIntent("app_main");
                        }
                    } else {
                        i = Actions.getIntent("app_main");
                    }

                    startActivity(i);
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * Copies each profile field from Global.user onto the SDK's current user object, so the SDK
     * works with the same identity.
     */
    private void initUser() {
        User ixriTecCurrentUser = MachtalkSDK.getCurrentUser();
        ixriTecCurrentUser.setOpenId(Global.user.getUid());
        ixriTecCurrentUser.setUsername(Global.user.getUsername());
        ixriTecCurrentUser.setNickname(Global.user.getNickname());
        ixriTecCurrentUser.setTelephone(Global.user.getTelephone());
        ixriTecCurrentUser.setPassword(Global.user.getPassword());
        ixriTecCurrentUser.setAvatar(Global.user.getAvatar());
        ixriTecCurrentUser.setSubscribe(Global.user.getSubscribe());
        ixriTecCurrentUser.setEmail(Global.user.getEmail());
    }

    /**
     * Hook that subclasses may override to return false and always go straight to the main screen.
     */
    protected boolean needAppGuide() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Both of the first two grants must be PERMISSION_GRANTED. A result of length 1,
                // or any denial, shows a dialog that has only a positive button and ignores
                // outside touches, and that button exits the process.
                if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    dialog = DialogUtil.createDialog(this, 1);
                    dialog.hideNegativeButton();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContent(getString(R.string.no_sdcard_read_write));
                    dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

                        @Override
                        public void perform() {
                            System.exit(0);
                        }
                    });
                    dialog.show();
                } else {
                    try {
                        // With both grants in hand, the startup that stopped at the failed
                        // AppManager.init is retried from the start; any exception is only
                        // printed.
                        processLogic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses are consumed so the user cannot leave the splash during the delay;
        // key-up events and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isSupportImmersion() {
        return false;
    }

    /**
     * Builds the mail settings CrashHandler uses for crash reports; the subject comes from a
     * string resource.
     */
    private void setMailInfoForReceiveCrashInfo() {
        MailSenderInfo mailInfo = new MailSenderInfo();
        mailInfo.setMailServerHost("smtp.sina.com");
        mailInfo.setMailServerPort("25");
        mailInfo.setValidate(true);
        mailInfo.setUserName("crashreporter");
        mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");//您的邮箱密码
        mailInfo.setFromAddress("crashreporter@sender.example");
        mailInfo.setToAddress("crashreporter@receiver.example");
        mailInfo.setSubject(getResources().getString(R.string.app_crash_email_subject));

        CrashHandler.getInstance().setMailInfo(mailInfo);
    }

    @Override
    public void onResume() {
        // Pairs with StatService.onPause below, so the statistics library can measure time spent
        // on this screen, including after a restart.
        super.onResume();
        //重新启动app的时候，也要重新统计app使用时间
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);//百度统计会自动统计app onResume到onPause之间的时间
    }
}
