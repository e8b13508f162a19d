/*
 * Hosts a ProgressWebView for markup. The constructor builds a spinner and the web view on the UI
 * thread. show() sets up the web settings and then loads one of three pages: a help file from the
 * device folder when fileName is set, the configured url, or a search for the text when the url
 * resolves empty. The help file and the url page get a JavaScript bridge, through which the page
 * loads and sends menus via MenuManager, closes the page, shows toasts, reports a div id and
 * fetches signed user data or address JSON. In the url case a key listener runs the page's own
 * back handling first.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.garrevan.base.core.RootActivity;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.custom.ProgressWebView;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.service.MenuManager;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.ViewUtil;

import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends BaseView {
	private String url;
	private String fileName;
	private String did;
	private String divId = null;
	/**
	 * Shared static JSON with code "0" that getAddress hands to pages.
	 */
	public static String mAddressJson = Util.getJsonString(new String[] { "code" }, new Object[] { "0" });
	private static final String TAG = WebView.class.getSimpleName();
	/**
	 * Fixed search address; searchPre and the encoded query are appended to it.
	 */
	private static final String SEARCH_URL = "http://m.baidu.com/ssid=0/from=0/bd_page_type=1/uid=0/s?tn_1=middle&tn_2=middle&ct_2=%E6%90%9CWap&word=";

	private ProgressBar progressbar;

	public WebView(final Context c) {
		super(c);

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
				progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				progressbar.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.progress));
				progressbar.requestLayout();
				view = new ProgressWebView(context, null, progressbar);
			}
		});

	}

	private String searchPre;

	@Override
	public void setText(String value, boolean temp) {
		super.setText(value, temp);

		// searchPre is resolved and placed between the base and the value, and a null result
		// becomes empty. With a url the value is appended unencoded; without one it is
		// URI-encoded.
		String tmp = ParserUtil.explainVariable(xmlContainer, searchPre);
		android.webkit.WebView web = (android.webkit.WebView) view;
		String base = ParserUtil.explainVariable(xmlContainer, url);
		// Without a url the text is searched, as in show().
		if (TextUtils.isEmpty(base)) {
			web.loadUrl(SEARCH_URL + (tmp == null ? "" : tmp) + android.net.Uri.encode(value));
			return;
		}
		web.loadUrl(base + (tmp == null ? "" : tmp) + value);
	}

	@Override
	public void show() {
		super.show();
		String urlValue = ParserUtil.explainVariable(xmlContainer, url);
		android.webkit.WebView web = (android.webkit.WebView) view;
		web.getSettings().setUseWideViewPort(false);
		web.getSettings().setJavaScriptEnabled(true);// webview支持javascript
		// DOM storage is turned off here and on again further down, so it ends up enabled.
		web.getSettings().setDomStorageEnabled(false);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		web.getSettings().setLoadWithOverviewMode(true);
		// The bridge is for the device's help file and the configured page, not for searches.
		if (fileName != null || !TextUtils.isEmpty(urlValue)) {
			web.addJavascriptInterface(new MenuJsInterface(), "nativeJs");
			web.addJavascriptInterface(new MenuJsInterface(), "menuJs");
		}

		// 判断网络状况影响于加载缓存
		web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setGeolocationEnabled(true);
		// 获取触摸焦点
		web.requestFocus();

		if (fileName != null) {
			Device d = xmlContainer.getDevice();
			if (d != null) {
				// The help path is SOFT_PATH, then the device folder name, then "help", then
				// fileName; without a device nothing is loaded.
				urlValue = "file://" + Constant.SOFT_PATH + "/" + d.getFolderName() + "/help/" + fileName;
				web.loadUrl(urlValue);
			}
		} else if (TextUtils.isEmpty(urlValue)) {
			urlValue = SEARCH_URL;

			// Null text becomes "" so the search can still load with an empty query.
			if (text == null)
				text = "";
			String tmp = ParserUtil.explainVariable(xmlContainer, searchPre);
			urlValue = urlValue + (tmp == null ? "" : tmp) + android.net.Uri.encode(text);
			web.loadUrl(urlValue);
		} else {

			Log.i(TAG, "url=" + urlValue);

			web.loadUrl(urlValue);

			// The back-key listener is attached only in the url branch.
			web.setOnKeyListener(new WebKeyListener(web));
		}
	}

	private static String toJsStringLiteral(String s) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	}

	private class WebKeyListener implements View.OnKeyListener {
		private android.webkit.WebView web;

		public WebKeyListener(android.webkit.WebView web) {
			this.web = web;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// When the page has reported a div id, back calls the page's mobileBack with that
				// id and then clears it, so the next back goes to history.
				if (keyCode == KeyEvent.KEYCODE_BACK && web != null && divId != null) {
					web.loadUrl("javascript:mobileBack(" + toJsStringLiteral(divId) + ")");
					divId = null;
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack() && divId == null) {
					// While MenuManager reports a loaded menu, back is consumed without leaving
					// the page.
					if(MenuManager.instance().isLoadSuccess()){
						Log.i(TAG, "云菜谱菜单已下发，禁止back返回");
						return true;
					}else{
						web.goBack();
						return true;
					}
					
				}
			}

			// Key-up events and other keys return false, so the default handling runs.
			return false;
		}

	}

	private class MenuJsInterface {
		@JavascriptInterface
		public boolean loadMenu(String stepPicUrl, String iconPicUrl, String menuJson) {
			Log.i(TAG, "cloud menu:loadMenu");
			boolean isDownError = false;
			Device device = xmlContainer.getDevice();
			if (device != null) {
				if ("dqrzuh".equals(device.getModelId())) {
					DvidInfo di = ViewUtil.getDvid(xmlContainer, "7");
					if (di != null && di.getValue().equals("1")) {
						isDownError = true;
					} else {
						MenuManager.instance().load(stepPicUrl, (android.webkit.WebView) view, iconPicUrl, menuJson);
					}
				} else {
					MenuManager.instance().load(stepPicUrl, (android.webkit.WebView) view, iconPicUrl, menuJson);
				}
			}
			return isDownError;
		}

		@JavascriptInterface
		public void transmitMenuCmd(final String menuJson) {
			Log.i(TAG, "cloud menu:transmitMenuCmd");
			if (did != null) {
				// did is resolved through explainVariable to give the target device id.
				String deviceId = ParserUtil.explainVariable(xmlContainer, did);
				MenuManager.instance().sendMenuJson(menuJson, deviceId);
			} else {
				Log.e(TAG, "device id is null, menu can not execute");
			}
		}

		@JavascriptInterface
		public void execMenuCmd(String cookRhythm, String cookId, String cookStage, String recipeId) {
			Log.e(TAG, "cloud menu:execMenuCmd");
			Device d = xmlContainer.getDevice();
			// Sends with the container device's id and model id; did only has to be set. The load
			// flag is cleared whether or not the command was sent.
			if (did != null && d != null) {
				MenuManager.instance().sendExecCmd(d.getId(), d.getModelId(), cookRhythm, recipeId);
			} else {
				Log.e(TAG, "device id is null, menu can not execute");
			}
			
			MenuManager.instance().setLoadSuccess(false);
		}

		@JavascriptInterface
		public void closeMenuWeb() {
			((RootActivity) ViewGlobal.currentPage).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((RootActivity) ViewGlobal.currentPage).exit();
					MenuManager.instance().setLoadSuccess(false);
				}
			});
		}

		@JavascriptInterface
		public void showToast(String message, int Duration) {
			// Duration 0 shows a short toast, 1 a long one, and any other value shows nothing.
			switch (Duration) {
			case 0:
				Util.showToast(message);
				break;
			case 1:
				Util.showLongToast(message);
				break;
			default:
				break;
			}
		}

		@JavascriptInterface
		public void postDivId(String divId) {
			// Stored for WebKeyListener, which passes it to mobileBack on the next back key.
			WebView.this.divId = divId;
		}

		@JavascriptInterface
		public String getJson() {
			// ts is the current time in milliseconds, and key is Util.md5 of the user's API key
			// followed by that same ts string, so the page receives both parts of the signature.
			String time = String.valueOf(new Date().getTime());
			return Util.getJsonString(new String[] { "uid", "ts", "key" }, new Object[] { Global.user.getUid(), time,
					Util.md5(Global.user.getAPIkey() + time, 32) });
		}

		@JavascriptInterface
		public String getAddress() {
			return mAddressJson;
		}
	}
}
