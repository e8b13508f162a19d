/*
 * Shows the About screen: a version line, a QR code for the scan download URL, and a share button
 * in the title bar. The view hook fills fields that processLogic then uses, so findViewById must
 * have run before processLogic. Sharing is set up in processLogic only when AppConfig.UM_KEY is
 * non-null. onClick and onDestroy both check shareManager for null, so without that key the share
 * button does nothing and teardown skips closing the webview.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.scanlib.util.CodeUtil;
import com.garrevan.garrevan.adapter.ShareManager;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView versionTxt;
	private TextView codeTxt;
	private ShareManager shareManager;
	protected ImageButton btnShare;
	private TextView titleView;
	/**
	 * Holds the generated QR image; it stays null when the scan download URL is empty.
	 */
	private Bitmap bitmap;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void findViewById() {
		versionTxt = (TextView) findViewById(R.id.about_version_txt);
		codeTxt = (TextView) findViewById(R.id.about_code_img);
		btnShare = (ImageButton) findViewById(R.id.btn_fun1);
		titleView = (TextView) findViewById(R.id.title);

	}

	@Override
	protected void setListener() {
		btnShare.setOnClickListener(this);
	}

	private String url;

	@Override
	protected void processLogic() throws Exception {
		btnShare.setVisibility(View.VISIBLE);
		btnShare.setImageResource(R.drawable.ic_share);
		titleView.setText(R.string.me_about);
		String version = Util.getVersion(this);
		// The version from Util.getVersion is appended straight after the localized label, with no
		// separator added here.
		versionTxt.setText(getResources().getString(R.string.me_version) + version);

		url = AppConfig.SCAN_DOWNLOAD_URL;
		if (!TextUtils.isEmpty(url)) {
			// The current time in milliseconds is appended as a query string, so the encoded text
			// differs on each visit, e.g. url?12345. The code is a 200dp square converted to
			// pixels.
			bitmap = CodeUtil.create2DCode(url + "?" + System.currentTimeMillis(), Util.dp2px(this, 200),
					Util.dp2px(this, 200));
			// The QR bitmap becomes the top compound drawable of the text view, so it is drawn
			// above its text.
			codeTxt.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
		}
		
		if (AppConfig.UM_KEY != null) {
			shareManager = new ShareManager(this);
			shareManager.configPlatforms();
			// setShareContent calls into shareManager, so it runs only after the manager has been
			// created and configured.
			setShareContent();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 配置分享内容
	 * 
	 */
	private void setShareContent() {

		// 设置分享内容
		shareManager.setShareString(getString(R.string.share_content_app, AppConfig.APP_DOWNLOAD_URL));

		shareManager.setShareImg(R.drawable.ic_launcher_rectangular);

		// 设置分享链接
		shareManager.setTargetUrl(AppConfig.APP_DOWNLOAD_URL);

		shareManager.setShareType(ShareManager.ShareType.APP);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareManager != null)
			shareManager.closeWebview();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The share dialog opens only while the network is available; offline, the user gets a
		// toast instead.
		if (id == R.id.btn_fun1 && shareManager != null) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				shareManager.createShareDialog();
			} else
				Util.showToast(this, R.string.tip_network_unavailable);
		}
	}

}
