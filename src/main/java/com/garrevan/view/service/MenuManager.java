/*
 * Wraps the SDK's menu manager as a singleton, forwarding menu lookups and commands and reporting
 * the result of a menu load to a WebView. load stores the WebView and passes the SDK a callback.
 * When the load finishes, callWeb posts to the UI thread and calls a JavaScript success or failure
 * function in the page. It sets isLoadSuccess only on success.
 */
package com.garrevan.view.service;

import android.webkit.WebView;

import com.garrevan.base.core.RootActivity;
import com.garrevan.base.util.Global;
import com.garrevan.view.util.ViewGlobal;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.bean.Menu;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.ICallback;

import org.json.JSONObject;

public class MenuManager {
    private static final String TAG = MenuManager.class.getSimpleName();
    private static MenuManager single = new MenuManager();
    public static final int MAX_OLD_ID = 1077;

    /**
     * Holds the WebView from the latest load call. Callbacks read this field when they run, so a
     * callback from an earlier load reports to the newest WebView.
     */
    private WebView webView;
    private boolean isLoadSuccess = false;

    public Menu getMenu(String actsId){
        return MachtalkSDK.getMenuManager().getMenu(actsId);
    }

    public static MenuManager instance() {
        return single;
    }

    public void load(final String siid, WebView wv, final String cdid, final String version) {
        // Reset before each load, so the flag stays false until a success callback arrives for the
        // current request.
        isLoadSuccess = false;

        this.webView = wv;
        ICallback callback = new HttpCallback<Integer>(){

            @Override
            public void onSuccess(Integer t) {
                callWeb(true);
            }

            @Override
            public void onFailed(String e) {
                callWeb(false);
            }
        };

        MachtalkSDK.getMenuManager().load(siid, cdid, version, callback);
    }

    public void sendMenuJson(String cdid, String did) {
        MachtalkSDK.getMenuManager().sendMenuJson(cdid, did);
    }

    public void sendExecCmd(String cdid, String did, String cisId, String value) {
        MachtalkSDK.getMenuManager().sendExecCmd(cdid, did, cisId, value);
    }

    public String getRealStep(Menu m, JSONObject dto){
        return MachtalkSDK.getMenuManager().getRealStep(m, dto);
    }
    
    private void callWeb(final boolean success) {
        // If there is no WebView, or the global context is not a RootActivity, nothing is posted
        // and the page is never told the result.
        if (webView != null && Global.context instanceof RootActivity) {
            RootActivity activty = (RootActivity) Global.context;
            activty.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the UI thread, because the page or the WebView may have
                    // gone away between the callback and this run.
                    if (ViewGlobal.currentPage != null && webView != null) {
                        if (!success) {
                            webView.loadUrl("javascript: appLoadMenuFailCallback()");
                        } else {
                            isLoadSuccess = true;
                            webView.loadUrl("javascript: appLoadMenuSuccessCallback()");
                        }
                    }
                }
            });
        }
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean isLoadSuccess) {
        this.isLoadSuccess = isLoadSuccess;
    }
}
