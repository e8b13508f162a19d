/*
 * Shows a shop page from the intent's url extra in its own progress WebView, in place of the
 * WebView the parent MallActivity provides. onCreate turns on script, DOM storage and app cache,
 * exposes a WebViewJavascriptBridge to page script, and loads the url if one was given. Links on
 * the same host load in place, while back steps through page history before closing the screen. On
 * destroy it clears the WebView's cache, history and all cookies, then releases it.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wemart.sdk.activity.MallActivity;
import cn.wemart.sdk.common.WebViewJavascriptBridge;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.ProgressWebView;

public class MallWebViewActivity extends MallActivity implements View.OnClickListener {
	protected static String TAG = MallWebViewActivity.class.getSimpleName();

	public ProgressWebView progressWebView;

	private String url;
	private String currentUrl;
	private ImageView closeImg;
	
	private boolean isResumed = false; 

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_webview_activity_layout);

		Intent intent = getIntent();
		if (intent != null) {
			// With no url extra, url stays null and nothing is loaded below.
			url = intent.getStringExtra("url");
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.tab_mall));
		// 释放父类自带的WebView
		a_3.removeAllViews();
		a_3.destroy();
		progressWebView = (ProgressWebView) findViewById(R.id.progressWebView);
		//添加对JS的支持
		WebSettings settings = progressWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		//允许JS弹出窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置排版
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 设置缓存路径
		String dir = this.getApplicationContext().getDir("database",	Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

		// The app cache is kept in the private app directory named database and capped at
		// 1024*1024*5 bytes, which is 5 MB.
		settings.setAppCacheMaxSize(1024 * 1024 * 5);
		settings.setAppCachePath(dir);
		//启动缓存
		settings.setAppCacheEnabled(true);
		// 100 is the baseline; the font-scale check below may lower it to 95 or 90.
		settings.setTextZoom(100);

		progressWebView.setWebChromeClient(new WebChromeClient());
		// Page script reaches the bridge under the name WebViewJavascriptBridge.
		progressWebView.addJavascriptInterface(new WebViewJavascriptBridge(this),
				"WebViewJavascriptBridge");
		progressWebView.setWebViewClient(new SetWebViewClient());
		if (Build.VERSION.SDK_INT > 19) {
			try {
				float fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE);
				Log.i(TAG, "fontScale=" + fontScale);//没设置的时候默认值是1.0
				// A system scale above 1.0 and below 1.15 gives 95 percent, and 1.15 or more gives
				// 90. At exactly 1.0 the zoom stays at 100.
				if (fontScale > 1.0f && fontScale < 1.15) {
					settings.setTextZoom(95);
				} else if (fontScale >= 1.15) {
					settings.setTextZoom(90);
				}
			} catch (Settings.SettingNotFoundException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		if (!TextUtils.isEmpty(url)) {
			progressWebView.loadUrl(url);
		}
		ImageButton back =(ImageButton) findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toolbar back and the hardware back both walk page history first; only with
				// no history does this finish the screen.
				if (progressWebView.canGoBack()) {
					progressWebView.goBack();// 返回操作,必须在UI线程中执行
				} else {
					MallWebViewActivity.this.finish();
				}
			}
		});
		
		closeImg = (ImageView) findViewById(R.id.close_img);
        closeImg.setOnClickListener(this);
	}

	class SetWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading url: " + url);
			// Pages of other sites open in the browser, away from the shop's script bridge.
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MallWebViewActivity.this.url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Same-host links are loaded by this WebView, and returning true stops the default
			// load, so each is loaded once.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i(TAG, "OnPageFinished url: " + url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(TAG, "onPageStarted url: " + url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			Log.d(TAG, "onReceivedError error: " + error);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_img) {
	        finish();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back only while there is page history; otherwise the parent handles the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && progressWebView.canGoBack()) {
        	progressWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		WebViewUtil.resumeBrowser(progressWebView);
		// Without a saved login, currentUrl is cleared each time the screen returns to the
		// foreground.
		if (!Global.isSaveLogin()) {
			currentUrl = null;
		}
		isResumed = true;
	}

    
	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
		progressWebView.clearFocus();
		WebViewUtil.pauseBrowser(progressWebView);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressWebView != null) {
        	// removeCookie still calls the WebView, so it runs before destroy. The field is then
        	// nulled so the null check skips a second cleanup.
        	removeCookie();
        	progressWebView.removeAllViews();
			progressWebView.destroy();
			progressWebView = null;
        }
    }
	
	private void removeCookie() {
		progressWebView.clearCache(true);
		progressWebView.clearHistory();
		
		// API 22 and up use removeAllCookies and flush. Older versions remove cookies between
		// startSync and stopSync, then sync.
		if (android.os.Build.VERSION.SDK_INT >= 22) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
        }
        else {
        	CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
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
