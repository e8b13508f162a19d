/*
 * Provides the shared base for the app's activities: routing messages, tracking foreground state,
 * restoring globals after recreation and setting up the status bar. handleRootMsg handles a few
 * app-wide messages and then passes each message to handleMsg for subclasses. The only exception
 * is a module-progress message for the current device, which closes and exits first.
 */
package com.garrevan.garrevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.CloudWindowApp;
import com.garrevan.base.ProductCatalog;
import com.garrevan.base.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.RootActivity;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.service.ViewManager;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.manager.message.channel.UpdateProgressMessage;

/**
 * Common Activity processing class for sub - class inheritance
 * basic mode
 */
public class BaseActivity extends RootActivity {
	/**
	 * Static and shared by all subclasses, which reassign it.
	 */
	protected static String TAG = BaseActivity.class.getSimpleName();
	protected TextView titleView;

	/**
	 * 子类继承实现消息处理方法
	 *
	 * @param msg
	 */
	protected void handleMsg(Message msg) {

	}
	
	/**
	 * 子类继承实现消息处理方法
	 *
	 * @param msg
	 */
	protected void handleOther(Message msg) {
		
	}

	/**
	 * 消息处理
	 *
	 * @param msg
	 */
	@Override
	protected void handleRootMsg(Message msg) {
		switch (msg.what) {
			case ID.MSG_MODULE_PROGRESS: {
				// When the progress message comes from Global.curDid, the screen closes its dialog
				// and exits, and handleMsg is skipped.
				UpdateProgressMessage message = (UpdateProgressMessage) msg.obj;
				if (message != null && Global.curDid != null && Global.curDid.equals(message.getFrom())) {
					closeDialog();
					exit();
					return;
				}
				break;
			}
			
			// Kicked out by another login: the kickout dialog must be closed
			case ID.LOGIN_SUCCESS:
			case ID.LOGIN_TIMEOUT:
			case ID.CONNECT_SERVER_TIMEOUT:
				if (Global.isTriggerLoginByKickoutDialog)
					closeDialog();
				break;
		}

		// All other messages reach the subclass handler.
		handleMsg(msg);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only on the first resume after being in the background: it marks the app as in front,
		// tells the SDK message manager, and posts a pending install-permission request once,
		// clearing the flag.
		if (!CloudWindowApp.isForeground) {
			CloudWindowApp.isForeground = true;
			MachtalkSDK.getMessageManager().runInFront();
			if (Global.sNeedInstallNewVersion) {
				Global.sNeedInstallNewVersion = false;
				BaseHandler.sendMsg(ID.APP_REQUEST_INSTALL_PERMISSION);
			}
		}
		if (CloudWindowApp.queryDevStatusWhenLaunch) {
			MachtalkSDK.getMessageManager().queryAllDevStatus();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The foreground flag is cleared only when Util reports the app no longer runs in the
		// foreground.
		if (!Util.isRunningForeground(this)) {
			CloudWindowApp.isForeground = false;
			MachtalkSDK.getMessageManager().recordRunningStatus(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) { //回收时重新初始化参数
			Log.i(TAG, "onCreate reInit");
			// Both are reset before super.onCreate runs.
			if (ProductCatalog.instance().tid == null)
				Constant.CURRENT_CATALOG_ID = AppConfig.CATALOG_ID;
			ViewManager.init(this);
		}
		super.onCreate(savedInstanceState);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Basic component initialization
	 * public class public component initialization
	 */
	@Override
	protected void findViewById() {
		// Runs the parent lookups first, then binds the shared title view.
		super.findViewById();
		titleView = (TextView) findViewById(R.id.title);
	}
	
	@Override
	protected void initImmersionBar(){
		// Status bar uses the bg_title color with fitsSystemWindows; AddGuideActivity destroys and
		// nulls this bar in toApConfig.
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.fitsSystemWindows(true)
				.statusBarColor(com.garrevan.baseapp.R.color.bg_title)
				.init();
	}
}
