/*
 * Screen that shows a device's help page in a WebView. The device folder comes from the container
 * looked up with the "deviceId" intent extra, and the page is loaded from help/help.html inside
 * that folder under Constant.SOFT_PATH. If no container is found, the WebView stays blank.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garrevan.base.define.Constant;
import com.garrevan.view.R;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.service.XmlContainer;

public class HelpView extends BaseContainer implements View.OnClickListener {

	@SuppressLint("SdCardPath")
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.help_page);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.page_help);
		android.webkit.WebView mWebView = (android.webkit.WebView) contentLayout.findViewById(R.id.help_content);
		ImageButton backButton = (ImageButton) contentLayout.findViewById(R.id.btn_help_back);
		android.widget.TextView mTextView = (android.widget.TextView) contentLayout.findViewById(R.id.text_help_back);
		backButton.setOnClickListener(this);
		mTextView.setOnClickListener(this);
		XmlContainer container = ViewManager.getContainer(getIntent().getStringExtra("deviceId"), true);
		if(container != null){
			String folderName = container.getDevice().getFolderName();
			WebSettings webSettings = mWebView.getSettings();
			String path = "file://"+Constant.SOFT_PATH+"/"+folderName+"/help/help.html";
			webSettings.setDefaultTextEncodingName("utf-8");
			// A plain WebViewClient keeps link navigation inside this WebView instead of passing
			// it to another app.
			mWebView.setWebViewClient(new WebViewClient());
			mWebView.loadUrl(path);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button and its label both close the screen.
		finish();
	}
}
