/*
 * Host help screen that only sets its layout and title.
 */
package com.garrevan.garrevan.view;

import com.garrevan.baseapp.R;

public class HostHelpActivity extends BaseActivity{
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_host_help);

	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.title_host_help);

	}


}
