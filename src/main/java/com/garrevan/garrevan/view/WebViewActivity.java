/*
 * Shows a web page in a ProgressWebView, optionally tied to a device id, and exposes menu actions
 * to the page's script under the name "menuJs". processLogic reads title, url, deviceId and
 * needTitle from the launching intent, configures the WebView and loads the url. setListener
 * installs MyWebViewClient, which sends links to other hosts to an external viewer and shows an
 * error layout when a main-frame load fails. The isError and isClickBack flags are shared by the
 * error callback, the back handlers and onPageFinished. handleMsg closes the screen when a
 * notification says the shown device was unbound or reset.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.ProgressWebView;
import com.garrevan.view.service.MenuManager;
import com.garrevan.garrevan.service.DeviceManager;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    ProgressWebView progressWebView;
    TextView title;
    View top;

    private String url;
    /**
     * The url that a tap on the error layout reloads; it starts as the launch url and becomes the
     * failed page's url after an error.
     */
    private String currentUrl;
    private String titleStr;
    private String deviceId;

    private View exceptionLayout;
    private ImageView failImg;

    /**
     * Set by onReceivedError for a main-frame failure, then consumed by the next onPageFinished or
     * cleared when a retry is tapped.
     */
    private boolean isError = false;
    /**
     * Marks that the next page finish comes from a back step, so onPageFinished does not step back
     * a second time after an error.
     */
    private boolean isClickBack = false;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.MSG_NOTIFY:
                // Only string payloads are handled, as message ids looked up through DataUtil.
                if(!(msg.obj instanceof String)) break;
                String msgId = (String) msg.obj;
                Msg msg2 = DataUtil.getMsgWithId(msgId);
                if(deviceId != null && msg2 != null && deviceId.equals(msg2.getDeviceId())){
                    // An unbind or reset for this page's own device ends the screen; messages
                    // about other devices are ignored.
                    if("unbind".equals(msg2.getOfficialId()) || "reset".equals(msg2.getOfficialId())){
                        Log.i(TAG,"device has been deleted,finish");
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void findViewById() {
        progressWebView = (ProgressWebView) findViewById(R.id.progressWebView);
        title = (TextView) findViewById(R.id.title);
        top = findViewById(R.id.top);
        exceptionLayout = findViewById(R.id.exception_layout);
        failImg = (ImageView) findViewById(R.id.fail_img);
    }

    @Override
    protected void processLogic() throws Exception {
        failImg.setImageResource(R.drawable.icon_face_data);
        Intent intent = getIntent();
        if(intent != null){
            titleStr = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            deviceId = intent.getStringExtra("deviceId");
            // needTitle defaults to true, so the header bar stays visible unless the extra is
            // explicitly false.
            boolean needTitle = intent.getBooleanExtra("needTitle",true);
            if(!needTitle) top.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
        }
        // Script calls such as menuJs.loadMenu(...) reach JsInterface on a WebView background
        // thread, not on the UI thread.
        progressWebView.addJavascriptInterface(new JsInterface(), "menuJs");
        WebSettings webSettings = progressWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Before KitKat the database path is set by hand under the app's data directory; from
        // KitKat on, remote debugging is enabled only for debuggable builds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dir = this.getPackageName();
            webSettings.setDatabasePath("/data/data/" + dir + "/databases/");
        }else {
            ProgressWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (!TextUtils.isEmpty(url)) {
            Log.i(TAG, "url=" + url);
            if(!url.startsWith("file://") && !url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
            }
            progressWebView.loadUrl(url);
        }
        // Holds the prefixed url, or null when no url was passed.
        currentUrl = url;
        exceptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isError before reloading lets a successful retry hide the error layout
                // in onPageFinished.
                isError = false;
                progressWebView.loadUrl(currentUrl);
            }
        });
    }

    @Override
    protected void setListener() {
        progressWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Back walks the web history before leaving the screen; isClickBack tells onPageFinished that
     * this navigation came from the user.
     */
    @Override
    public void back(View v) {
        if (progressWebView.canGoBack()) {
            isClickBack = true;
            progressWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (progressWebView.canGoBack()) {
            isClickBack = true;
            progressWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default handling that would finish the activity
        // is skipped while history remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && progressWebView.canGoBack()) {
            isClickBack = true;
            progressWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewUtil.resumeBrowser(progressWebView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressWebView.clearFocus();
        // Paused when the screen is stopped and resumed again in onResume.
        WebViewUtil.pauseBrowser(progressWebView);
    }

    private class MyWebViewClient extends WebViewClient {
        // Pages of other sites open in the browser, away from the page's script bridge.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hosts are compared with the launch url's host. A link on the same host loads in
            // place (false); a link to another host opens an ACTION_VIEW intent and returns true
            // to cancel the in-view load.
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(!isError){
                // A successful finish hides the error layout if an earlier failure showed it.
                if(exceptionLayout.getVisibility() == View.VISIBLE) exceptionLayout.setVisibility(View.GONE);
            }else {
                // On error, the flag is consumed, the failed url is kept for retry and the error
                // layout is shown. Unless this load came from a back press, the view also steps
                // back when history exists.
                isError = false;
                currentUrl = url;
                exceptionLayout.setVisibility(View.VISIBLE);
                if(progressWebView.canGoBack() && !isClickBack){
                    progressWebView.goBack();
                }
            }
            // Reset after every finish, so only the load that directly follows a back press counts
            // as one.
            isClickBack = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource failures are only logged; only a main-frame failure leads to the error
            // layout.
            if (request.isForMainFrame()) isError = true;
            Log.e(TAG,"=====onReceivedError");
        }
    }

    private class JsInterface {
        @JavascriptInterface
        public boolean loadMenu(String func, String type, String version) {
            Log.i(TAG,"cloud menu:loadMenu");
            // The menu load is handed to MenuManager together with the WebView, and the script
            // always receives false.
            MenuManager.instance().load(func, progressWebView,type,version);
            return false;
        }

        @JavascriptInterface
        public void transmitMenuCmd(String data) {
            Log.i(TAG,"cloud menu:transmitMenuCmd");
            // The raw menu data is forwarded with this page's device id.
            MenuManager.instance().sendMenuJson(data, deviceId);
        }

        @JavascriptInterface
        public void execMenuCmd(String func, String firm, String cpDeviceId, String value) {
            Log.e(TAG,"cloud menu:execMenuCmd");
            // The target device is resolved from this page's deviceId through DeviceManager, so it
            // must be registered there; the load-success flag is cleared after sending.
            Device device = DeviceManager.instance().getDevice(deviceId);
            MenuManager.instance().sendExecCmd(device.getId(), device.getModelId(), func, value);
            MenuManager.instance().setLoadSuccess(false);
        }

        @JavascriptInterface
        public void closeMenuWeb() {
            // Posted to the UI thread because bridge calls arrive on a background thread and exit
            // acts on the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exit();
                    MenuManager.instance().setLoadSuccess(false);
                }
            });
        }
    }
}
