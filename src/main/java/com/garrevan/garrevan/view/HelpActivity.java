/*
 * Help screen that sets its layout and title; processClick answers any click with a toast.
 */
package com.garrevan.garrevan.view;

import android.view.View;

import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;

/**
 * 使用说明
 */
public class HelpActivity extends BaseActivity{

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.service_help);
	}
	
	/**
	 * Any view wired to this handler only gets the "no develop" toast.
	 */
	public void processClick(View view) {
		Util.showToast(R.string.no_develop);
		return;
	}

}
