/*
 * Explains why adding or resetting a device failed and offers a manual-add path. processLogic
 * reads the bind type, scanned code and oper_type from the launching intent and adjusts the
 * screen. The manual-add button then forwards those values to either the add guide or the AP bind
 * screen. The screen closes itself when a device bind success message arrives.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.define.ID;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;

public class AddFailReasonActivity extends BaseActivity implements View.OnClickListener {

	private View back;
	private View tipHandAdd;
	private View handAddBtn;
	private String bindType;
	private String scanCode;
	private TextView titleTxt;

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.MSG_DEVICE_BIND_SUCCESS:
			onDeviceBind(msg);
			break;
		}
	}

	protected void onDeviceBind(Message msg) {
		finish();
	}

	@Override
	protected void processLogic() throws Exception {
		titleTxt.setText(R.string.add_fail_help);

		bindType = getIntent().getStringExtra("bindDevice");
		scanCode = getIntent().getStringExtra("deviceCode");
		// oper_type defaults to 1 when absent. A value of 2 hides the manual-add button and its
		// tip, 4 switches the title to the reset-failure text, and any other value keeps the
		// layout defaults.
		int operType = getIntent().getIntExtra("oper_type", 1);
		if (operType == 2) {
			handAddBtn.setVisibility(View.GONE);
			tipHandAdd.setVisibility(View.GONE);
		}
		if (operType == 4)
			titleTxt.setText(R.string.txt_reset_fail_reason);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_fail_reason);
	}

	@Override
	protected void findViewById() {
		handAddBtn = findViewById(R.id.hand_add_btn);
		tipHandAdd = findViewById(R.id.tip_hand_add);
		titleTxt = (TextView) findViewById(R.id.title);
	}

	@Override
	protected void setListener() {
		handAddBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.hand_add_btn) {
			resolveFail();
		}
	}

	private void resolveFail() {
		// The guide intent is started only when the launching intent carried a device_model.
		// Otherwise the AP bind screen is started and receives just bindDevice and deviceCode.
		Intent bindIntent = Actions.getIntent("app_add_guide");
		bindIntent.putExtra("oper_type", 2);
		bindIntent.putExtra("configType", 2);
		String model = getIntent().getStringExtra("device_model");
		bindIntent.putExtra("device_model", model);
		if (model != null) {
			bindIntent.putExtra("device_model_name", getIntent().getStringExtra("device_model_name"));
			bindIntent.putExtra("bindDevice", bindType);
			bindIntent.putExtra("deviceCode", scanCode);
			startActivity(bindIntent);
		} else {
			Intent apBindIntent = Actions.getIntent("app_ap_bind_device");
			apBindIntent.putExtra("bindDevice", bindType);
			apBindIntent.putExtra("deviceCode", scanCode);
			startActivity(apBindIntent);
		}
	}

}
