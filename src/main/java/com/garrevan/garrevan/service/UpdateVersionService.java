/*
 * Shows an app-upgrade dialog built from the version info in Global.appVersion and, when the user
 * accepts, starts UpdateService with the download URL. A forced upgrade (getForce() == 1) removes
 * every way to close the dialog and, once the download starts, swaps in a non-cancelable progress
 * dialog. The one static dialog field is shared across calls, so each new call dismisses a dialog
 * still on screen before building its own. getVersionCode separately reads the installed package's
 * version code.
 */
package com.garrevan.garrevan.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;

/**
 * @Description : 版本升级管理
 */
public class UpdateVersionService {

    /**
     * Holds whichever dialog is current; the button callbacks read this field when clicked, so in
     * forced mode it ends up pointing at the progress dialog.
     */
    private static CloudDialog normalDialog;

    /**
     * 弹出升级对话框
     * @param context
     */
    public static void showUpdateVersionDialog(final Context context) {
        // Nothing is shown without version info, while the app is in the background, or when the
        // activity is finishing; context must be an Activity because of the cast.
        if (Global.appVersion == null || !CloudWindowApp.isForeground || ((Activity) context).isFinishing()) {
            return;
        }
        if (normalDialog != null && normalDialog.isShowing()) {
            normalDialog.dismiss();
        }
        normalDialog = DialogUtil.createDialog(context, 1);
        // 当Global.appVersion.getForce() == 1时，表示强制升级
        normalDialog.setTitle(R.string.app_upgrade_dialog_title);
        normalDialog.setContent(context.getString(R.string.app_upgrade_content, Global.appVersion.getVersion(), Global.appVersion.getNote()));
        normalDialog.show();
        // Forced mode: neither the back key nor a "later" button can close the dialog.
        if (Global.appVersion.getForce() == 1) {// 强制模式
            normalDialog.setCancelable(false);
            normalDialog.hideNegativeButton();
        }
        normalDialog.setPositiveButton(context.getString(R.string.update), new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    normalDialog.setClickPositiveButtonDismiss(true);
                    Intent updateinte = new Intent(context, UpdateService.class);
                    updateinte.putExtra("update_url", Global.appVersion.getUrl());
                    // From API 26 (O) a background start must go through startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(updateinte);
                    else
                        context.startService(updateinte);
                    if (Global.appVersion.getForce() == 1) {
                        normalDialog = DialogUtil.getProcessDialog(context);
                        normalDialog.hideTitle();
                        normalDialog.setContent(context.getString(R.string.app_updating));
                        normalDialog.setCancelable(false);
                        normalDialog.show();
                    }
                } else {
                    // Without network a forced dialog stays open so the user can retry, while an
                    // optional one closes.
                    if (Global.appVersion.getForce() == 1) {
                        normalDialog.setClickPositiveButtonDismiss(false);
                    } else {
                        normalDialog.setClickPositiveButtonDismiss(true);
                    }
                    Util.showToast(R.string.tip_network_unavailable);
                }
            }
        });
        normalDialog.setNegativeButton(context.getString(R.string.app_upgrade_update_later), new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                normalDialog.dismiss();
            }
        });
    }

    /**
     * 获取当前版本号
     *
     * @param context 上下文
     * @return
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when context is null or the package lookup fails, so callers get 0 rather than
        // an exception.
        int versionCode = 0;
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

}
