/*
 * Pauses and resumes a WebView, using one static flag that turns repeated calls into no-ops, and
 * pushes a device's online state into the page through JavaScript calls.
 */
package com.garrevan.base.util;

import android.webkit.WebView;

import com.garrevan.base.domain.Device;

import java.lang.reflect.Method;

public class WebViewUtil {

    /**
     * Shared by all WebViews: once one is paused, pausing another does nothing until resumeBrowser
     * runs.
     */
    private static boolean sIsPaused = false;

    /**
     * 暂停WebView
     */
    public static void pauseBrowser(WebView webView){
        if (!sIsPaused && webView != null){
            callHiddenWebViewMethod(webView, "onPause");
            webView.pauseTimers();
            sIsPaused =true;
        }
    }

    /**
     * 重启WebView
     */
    public static void resumeBrowser(WebView webView){
        if (sIsPaused && webView != null){
            callHiddenWebViewMethod(webView, "onResume");
            webView.resumeTimers();
            sIsPaused = false;
        }
    }

    /**
     * Looks the method up by name; any failure is printed and ignored, and the timers are still
     * paused or resumed.
     */
    private static void callHiddenWebViewMethod(WebView webView, String name){
        try {
            Method method = WebView.class.getMethod(name);
            method.invoke(webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Three calls per update. E.g. LAN up and cloud down gives lanOnline(1), online() and
     * onlyLanOnline(1).
     */
    public static void setOnlineStatus(Device device, WebView web){
        if (device.isLanOnline()){
            web.loadUrl("javascript:lanOnline(1)");
        }else {
            web.loadUrl("javascript:lanOnline(0)");
        }
        if (device.isLanOnline() || device.isOnline()){
            web.loadUrl("javascript:online()");
        } else {
            web.loadUrl("javascript:offline()");
        }
        if (device.isLanOnline() && !device.isOnline()){
            web.loadUrl("javascript:onlyLanOnline(1)");
        } else {
            web.loadUrl("javascript:onlyLanOnline(0)");
        }
    }
}
