/*
 * Initializes app-wide data in a fixed order. It returns false at once if the SD card cannot be
 * set up; otherwise it requests base app info, loads the module's error definitions and the app's
 * product catalog, installs ViewAdapter as the view action handler, and returns true.
 */
package com.garrevan.garrevan.util;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.adapter.ViewAdapter;

/**
 * 应用数据管理
 */
public class AppManager {
    private static String TAG = AppManager.class.getSimpleName();

    /**
     * 初始化应用数据
     */
    public static boolean init(String moduleId, String appId) {
        if (!FileUtil.initSdcard()) {
            Log.i(TAG, Global.context.getResources().getString(R.string.tip_sdcard_not_exists));
            return false;
        }
        HttpRequestAdapter.getAppBaseInfo(moduleId, appId);
        Errors.instance().initErrors(moduleId);
        ProductCatalog.instance().initCatalog(appId);
        ViewGlobal.viewAction = ViewAdapter.instacne();
        return true;
    }
}
