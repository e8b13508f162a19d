/*
 * Shows the shop inside an embedded WebView and keeps the title bar in step with the page on
 * screen. processLogic picks the starting address from the saved login state and configures the
 * WebView. It then loads the page through updateWeb, which drops session cookies and sends either
 * signed user headers or a logout flag. handleMsg routes reconnect, logout, tab-reselect and
 * login-success messages to handlers that reload or replace that address. baseUrl and currentUrl
 * are shared by these handlers, the page client and the back handling, and the title shows only
 * while the two match. Links tapped inside the page are not followed here but handed to a separate
 * web screen.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.ixritec.machtalk.util.MachtalkSDKGlobal;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"JavascriptInterface"})
public class MallFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MallFragment.class.getSimpleName();
    private WebView mallWeb;
    private String baseUrl;
    // Address of the page that last finished loading, set in onPageFinished. It is compared with
    // baseUrl to choose between the title and the back/refresh controls, and to decide whether
    // back navigation is allowed.
    private String currentUrl;
    private Handler handler;
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            refreshImg.startAnimation(anim);
        }
    };
    // Built by setRotate at the end of processLogic, so it is null before then. It makes one turn
    // of the refresh icon.
    private RotateAnimation anim;
    private TextView titleTxt;
    private boolean needRefresh = false;
    private ImageView backImg;
    private ImageView refreshImg;
    private WebSettings settings;
    private CookieManager cookieManager;
    // Cleared when the WebView reports a load error and set when a link is handed off in
    // shouldOverrideUrlLoading. onNetreconnecting reloads currentUrl only while it is false.
    private boolean isOpenSuccess;

    private View titleLayout;

    private int titleTxtColor;

    // Every branch of handleMsg is gated on this, so a subclass returning false ignores all
    // messages.
    protected boolean isNeedLogin() {
        return true;
    }

    @Override
    public void handleMsg(Message msg) {
        if (isNeedLogin()) {
            switch (msg.what) {
                case ID.NET_RECONNECTING:
                	onNetreconnecting(msg);
                	break;
                case ID.USER_LOGOUT:
                	onUserLogout(msg);
                	break;
                case ID.TAB_MALL:
                	onTabMall(msg);
                	break;
                case ID.LOGIN_SUCCESS:
                	onLoginSuccess(msg);
                	break;
                // Any other message id goes to onHandleOther, which does nothing here.
                default:
                	onHandleOther(msg);
            }
        }
    }

    protected void onHandleOther(Message msg) {

    }

    protected void onNetreconnecting(Message msg) {
        if (!isOpenSuccess) {
            if (mallWeb != null) {
                mallWeb.loadUrl(currentUrl);
            }
        }
    }

    protected void onTabMall(Message msg) {
        // Reselecting the tab returns to the home page only when another page is shown. History is
        // cleared first so back cannot return to the page just left. currentUrl is used without a
        // null check, so processLogic must have run.
        if (!currentUrl.equals(baseUrl)) {
            mallWeb.clearHistory();
            mallWeb.loadUrl(baseUrl);
            titleTxt.setVisibility(View.VISIBLE);
            backImg.setVisibility(View.GONE);
            refreshImg.setVisibility(View.GONE);
        }

    }

    protected void onLoginSuccess(Message msg) {
        Log.i(TAG, "开始登录商城.");
        if (getActivity() != null && mallWeb != null && baseUrl != null) {
            // The logged-in address is the url_mall_logined string with the login name appended.
            // updateWeb makes it the new baseUrl and sends signed headers.
            updateWeb(getResources().getString(R.string.url_mall_logined) + MachtalkSDKGlobal.user.getLoginName(), false);
        }
    }

    protected void onUserLogout(Message msg) {
        Log.i(TAG, "开始退出商城.");
        if (getActivity() != null && mallWeb != null && baseUrl != null) {
            // Passing true makes updateWeb send the logout header instead of user credentials and
            // resets baseUrl to the guest address.
            updateWeb(getResources().getString(R.string.url_mall), true);
        }
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_mall, null);
    }

    @Override
    protected void findViewById(View v) {
        mallWeb = (WebView) v.findViewById(R.id.mall_web);
        titleTxt = (TextView) v.findViewById(R.id.title);
        backImg = (ImageView) v.findViewById(R.id.back_img);
        refreshImg = (ImageView) v.findViewById(R.id.btn_fun1);
        titleLayout = v.findViewById(R.id.top);
        titleTxtColor = getResources().getColor(R.color.c5);
    }

    @Override
    protected void setListener() {
        mallWeb.setOnKeyListener(new WebKeyListener());
        backImg.setOnClickListener(this);
        refreshImg.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
    protected void processLogic() {
        if (Global.sSupportImmersion) {
            ImmersionBar.setTitleBar(mActivity, titleLayout);
        }
        titleTxt.setText(R.string.tab_mall);
        refreshImg.setImageResource(R.drawable.refresh_img);
        refreshImg.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.GONE);
        titleLayout.setBackgroundResource(R.color.white);
        refreshImg.setColorFilter(titleTxtColor);
        titleTxt.setTextColor(titleTxtColor);
        // Example: with a saved login named amy, baseUrl is the url_mall_logined string followed
        // by amy; otherwise it is url_mall unchanged.
        if (Global.isSaveLogin()) {
            baseUrl = getResources().getString(R.string.url_mall_logined) + MachtalkSDKGlobal.user.getLoginName();
        } else {
            baseUrl = getResources().getString(R.string.url_mall);
        }
        currentUrl = baseUrl;
        settings = mallWeb.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(true); //设置是否支持控制页显示,默认为false
        settings.setSupportZoom(true);
        // Shrinks page text when the system font scale is enlarged. A scale of 1.1 gives 95
        // percent, 1.15 or more gives 90, and 1.0 or less keeps the default zoom.
        if (Build.VERSION.SDK_INT > 19) {
            try {
                float fontScale = Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE);
                Log.i(TAG, "fontScale=" + fontScale);//没设置的时候默认值是1.0
                if (fontScale > 1.0f && fontScale < 1.15) {
                    settings.setTextZoom(95);
                } else if (fontScale >= 1.15) {
                    settings.setTextZoom(90);
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        settings.setJavaScriptEnabled(true);
        // Page script can call toAppLogin through the object named myInterfaceName to open the
        // app's login screen.
        mallWeb.addJavascriptInterface(new WebAppInterface(), "myInterfaceName");
        mallWeb.setWebViewClient(new SetWebViewClient());
        // The sync manager must be created here, before updateWeb calls
        // CookieSyncManager.getInstance(), which fails if no instance exists.
        CookieSyncManager.createInstance(getActivity()); 
        cookieManager = CookieManager.getInstance(); 
        cookieManager.setAcceptCookie(true);
        Log.i(TAG, "load currentUrl: " + currentUrl);
        // Must come after cookieManager is set, because updateWeb does nothing while cookieManager
        // is null.
        updateWeb(currentUrl, false);
        setRotate();
    }
    
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarDarkFont(true, 0.2f).statusBarColor(R.color.white).init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refresh spins the icon once and reloads the last finished address without the headers
        // that updateWeb adds.
        if (id == R.id.btn_fun1) {
            refreshImg.startAnimation(anim);
            mallWeb.loadUrl(currentUrl);
        } else if (id == R.id.back_img) {
            // Back only leaves non-home pages that have history; on the home page the tap does
            // nothing.
            if (!currentUrl.equals(baseUrl) && mallWeb.canGoBack()) {
                mallWeb.goBack();
            }
        }
    }

    class SetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true blocks every in-page link from loading in this WebView. While the
            // fragment is visible the link opens in a separate web screen; while it is hidden the
            // link is dropped.
            if (mIsVisible) {
                openLink(url);
                isOpenSuccess = true;
            }
            return true;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isOpenSuccess = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "OnPageFinished url: " + url);
            if (settings != null) {
                settings.setBlockNetworkImage(false);
            }
            // Refresh and reconnect reload this address. On the home page the title shows and the
            // controls hide; on any other page it is the reverse.
            currentUrl = url;
            if (baseUrl.equals(currentUrl)) {
                titleTxt.setVisibility(View.VISIBLE);
                backImg.setVisibility(View.GONE);
                refreshImg.setVisibility(View.GONE);
            } else {
                titleTxt.setVisibility(View.GONE);
                backImg.setVisibility(View.VISIBLE);
                refreshImg.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    class WebKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes the back key only when the WebView has history and is not on the home page;
            // returning false lets the host handle back. The cache is turned off first and stays
            // off for later loads.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_BACK) && mallWeb.canGoBack() && !baseUrl.equals(currentUrl)) {
                mallWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mallWeb.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            }
            return false;
        }
    }

    private class WebAppInterface {
        @JavascriptInterface
        public void toAppLogin() {
            Intent it = Actions.getIntent("app_login");
            startActivity(it);
        }
    }
    
    private void setRotate(){
    	// One full turn about the icon's centre over 1000 ms, not repeated, returning to the start
    	// angle when done.
    	anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setFillAfter(false);
        anim.setRepeatCount(0);
    }
    
    private void updateWeb(String url, boolean isLogout){
    	// If any of these is null nothing happens, so calls made before processLogic are ignored.
    	if (cookieManager != null && mallWeb != null && url !=null) {
			// Session cookies are removed and synced before the new load, so the request starts
			// without the previous session's cookies.
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
			baseUrl = url;
	        currentUrl = baseUrl;
	        Map<String, String> headers = new HashMap<String, String>();
	        if (isLogout) {
				headers.put("logout", "1");
			}else{
				// Signed request: ts is the current time in milliseconds, and key is Util.md5
				// (with 32) of the user's API key followed by that same ts. For example, API key k
				// and ts 123 hash the string k123.
				String time = String.valueOf(new Date().getTime());
				headers.put("ts", time);
				headers.put("uid", MachtalkSDKGlobal.user.getUid());
				headers.put("key", Util.md5(MachtalkSDKGlobal.user.getAPIkey() + time, 32));
			}
	        // The headers go with this load only. Later plain loadUrl calls, such as refresh and
	        // reconnect, do not send them.
	        mallWeb.loadUrl(url, headers);
		}
    }
    
    @Override
	public void onResume() {
		super.onResume();
		WebViewUtil.resumeBrowser(mallWeb);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mallWeb != null) {
			// removeCookie still uses mallWeb, so it has to run before destroy.
			removeCookie();
			mallWeb.removeAllViews();
			mallWeb.destroy();
		}
	}

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

	@Override
	public void onPause() {
		super.onPause();
		mallWeb.clearFocus();
		WebViewUtil.pauseBrowser(mallWeb);
	}
	
	private void openLink(String url){
		// Opens the link in the screen registered as app_web, marked with type mall.
		Intent it = Actions.getIntent("app_web");
		it.putExtra("url", url);
		it.putExtra("type", "mall");
		startActivity(it);
	}
	
	
	private void removeCookie() {
		mallWeb.clearCache(true);
		mallWeb.clearHistory();
		// API 22 and up use removeAllCookies and flush. Older versions remove cookies between
		// startSync and stopSync, then sync.
		if (android.os.Build.VERSION.SDK_INT >= 22) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
        }
        else {
        	CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getActivity());
			cookieSyncManager.startSync();
			CookieManager cookieManager = CookieManager.getInstance();

			cookieManager.removeAllCookie();
			// 清除Session cookie
			cookieManager.removeSessionCookie();

			cookieSyncManager.stopSync(); 
			cookieSyncManager.sync(); 
        }
	}
	
	
}
