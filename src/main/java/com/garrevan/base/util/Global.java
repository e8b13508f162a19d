/*
 * Process-wide mutable state kept in public static fields: the application context, user and
 * device-user records, control and connection flags, the session token and location. It also holds
 * a counter that yields request ids and the choice of locale. Other classes read and write these
 * fields directly.
 */
package com.garrevan.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.garrevan.base.domain.AppVersion;
import com.garrevan.base.domain.DeviceUser;
import com.garrevan.base.domain.User;
import com.garrevan.base.manager.CacheManager;

import java.util.Locale;

public class Global {

    // app上下文
    public static Context context = null;

    /**
     * Backing counter for nid and id; it starts at 0.
     */
    private static int id = 0;

    /**
     * 当前用户是否为设备管理员
     */
    public static boolean isDeviceUser = false;

    /**
     * 登录用户
     */
    public static User user = new User();
    public static User thirdUser = new User();
    public static DeviceUser deviceUser = new DeviceUser();

    public static AppVersion appVersion = null;
    //当前所控制设备的did
    public static String curDid;
    //是否为远程控制
    public static boolean isRemote = true;
    //是否已经连接上机器
    public static boolean isConnected = false;
    //经纬度
    public static String latitude;
    public static String longitude;

    //切换到后台启动页是否执行完毕
    public static boolean SplashActivityIsFinished = false;
    //是否需要隐藏虚拟按键
    public static boolean needHideNav = false;
    //是否不支持多语言
    public static boolean notSupportMultiLan = false;

    public static boolean isTriggerLoginByKickoutDialog = false;

    //首次登录后第一次加载设备列表
    public static boolean firstGetDevListAfterLogin = false;

    /**
     * sessionid令牌
     */
    public static String galanzSession;
    public static boolean sNeedInstallNewVersion = false;
    public static boolean sSupportImmersion = true;

    //保存的图片
    public static String imgStr = null;

    public static boolean isNeedUploadImg = false;


    /**
     * 初始化设备登录信息
     */
    public static void initDeviceUser(String id, String pin) {
        deviceUser.setId(id);
        deviceUser.setPin(pin);

        // Also stores both values through CacheManager under the DEVICE_ID and DEVICE_PIN keys.
        CacheManager.addCache(new String[]{"DEVICE_ID", "DEVICE_PIN"}, new Object[]{id,
                pin});
    }

    /**
     * 是否保存密码登录
     */
    public static boolean isSaveLogin() {
        // A saved-password login is inferred from the user having a non-empty password.
        return !TextUtils.isEmpty(user.getPassword());
    }

    /**
     * 获取id
     *
     * @return String
     */
    public static String nid() {
        // Pre-increments the counter, so the first call returns "1" and a later id() returns the
        // same "1" without advancing it.
        return String.valueOf(++id);
    }

    /**
     * 获取id
     *
     * @return String
     */
    public static String id() {
        return String.valueOf(id);
    }

    /**
     * 系统Locale
     */
    public static Locale locale() {
        // When notSupportMultiLan is set, the result is Locale.CHINA regardless of the device;
        // otherwise context must already be set.
        return notSupportMultiLan ? Locale.CHINA : context.getResources().getConfiguration().locale;
    }

}
