/*
 * Collects a phone number for one of four flows chosen by the "oper_type" extra (register,
 * forgotten password, change phone, bind phone) and, once the number passes validation, asks the
 * server whether it is already known. The server replies arrive as messages in handleMsg.
 * onCheckPhone reads the reply according to the flow and may call sendValcode. When the code
 * request succeeds and the screen is in the foreground, toConfirm passes the number and flow type
 * to the confirmation screen. operType, inputPhone and isPaused are shared between the click
 * handler, the reply callbacks and the lifecycle methods, and several final-success message ids
 * simply finish this activity.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.util.EnumData;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	
	/**
	 * Values of operType, read from the "oper_type" extra and passed unchanged to the confirmation
	 * screen; REGISTER is the default when the extra is absent.
	 */
	public static final int REGISTER = 1;
	public static final int FORGET_PWD = 2;
	public static final int CHANGE_PHONE = 3;
	public static final int BIND_PHONE = 4;
	
	public static final String EXTRA_KEY_SHOW_SKIP_BT = "showSkipBt";//显示跳过按钮
	
	protected EditText regPhoneEdit;
	
	private TextView changePhoneTop;
	
	private Button doneBtn;
	protected CloudDialog normalDialog;
	/**
	 * Any value other than the last three constants is handled like REGISTER in processLogic and
	 * sendValcode.
	 */
	protected int operType;
	/**
	 * Set on every done click before validation, so it may briefly hold an empty or invalid value;
	 * the reply callbacks and toConfirm read it later.
	 */
	protected String inputPhone;//输入的电话号码
	
	private View changePhoneTip,protocolView,protocolContainer;//注册协议;
	
	/**
	 * True between onPause and onResume; onGetValidateCode uses it to skip navigation and toasts
	 * while the activity is in the background.
	 */
	private boolean isPaused;
	/**
	 * Number read from the device in REGISTER mode; a typed number equal to it skips the
	 * confirmation dialog in onClick.
	 */
	private String phone = null;
	private Button jumpBindBt;//跳过绑定手机号
	
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case ID.CHECK_PHONE_OK://手机号是否已存在回调
			onCheckPhone(msg,true);
			break;	
		case ID.CHECK_PHONE_FAIL:
			onCheckPhone(msg,false);
			break;	
		case ID.GET_VALIDATE_CODE_SUCCESS:
			onGetValidateCode(msg,true);
			break;
		case ID.GET_VALIDATE_CODE_FAIL:
			onGetValidateCode(msg,false);
			break;
		// All five success ids end this screen the same way.
		case ID.UPDATE_USER_INFO_OK:
		case ID.FIND_PWD_SUCCESS:
		case ID.USER_REG_SUCCESS:
		case ID.BIND_PHONE_SUCCESS:	
		case ID.UPDATE_CHANGE_PHONE_SUCCESS:
			finish();
			break;
		default:
			handleOther(msg);
		}
	}

	@Override
	protected void handleOther(Message msg) {
		
	}
	
	/**
	 * What success means depends on the flow. For FORGET_PWD, CHECK_PHONE_OK means the number has
	 * no account, so a toast is shown. For every other flow it means the number is free, so a
	 * validation code is requested.
	 */
	protected void onCheckPhone(Message msg, boolean isSuccess) {
		if (isSuccess) {
			// The progress dialog stays open while the code request runs; onGetValidateCode closes
			// it.
			if (operType != FORGET_PWD)
				sendValcode();
			else {
				closeDialog();
				Util.showToast(R.string.tip_user_not_exists);
			}

		} else {
			String errorInfo = null;
			if (msg.obj instanceof String)
				errorInfo = (String) msg.obj;
			// In FORGET_PWD any String error is taken to mean the account exists, so the code is
			// sent. An Integer payload falls through to the generic toast below.
			if (operType == FORGET_PWD) {
				if (errorInfo != null) {
					sendValcode();
					return;
				}
			}else if(operType == CHANGE_PHONE){
				// Separates two cases: entering the account's current number (phone_exist) and a
				// number held by another account (phone_exist_old).
				if(errorInfo != null && (errorInfo.equals(getString(R.string.phone_exist_old))|| errorInfo.equals(getString(R.string.data_exist)))){
					closeDialog();
					if (inputPhone.equals(UserManager.user.getTelephone())) {
						Util.showToast(R.string.phone_exist);
					} else {
						Util.showToast(R.string.phone_exist_old);
					}
					return;
				}
			} else {
				// Only data_exist counts as "taken" in the remaining flows; calling equals on the
				// constant keeps a null errorInfo safe.
				if (getString(R.string.data_exist).equals(errorInfo)) {
					closeDialog();
					Util.showToast(R.string.phone_exist_old);
					return;
				}
			}
			
			// Generic failure: a String payload is shown as is, an Integer is resolved as a string
			// resource, and any other payload shows nothing.
			closeDialog();
			if (errorInfo == null && msg.obj instanceof Integer)
				errorInfo = Util.getString((Integer)msg.obj);
			if (errorInfo != null)
				Util.showToast(errorInfo);
		}
		
	}
	
	/**
	 * The dialog is closed in every case. Navigation and the error toast happen only while the
	 * screen is not paused, and the failure payload is read as a String message.
	 */
	protected void onGetValidateCode(Message msg, boolean isSuccess) {
		if(isSuccess) {
			closeDialog();
			if (!isPaused)
				toConfirm();
		} else {
			closeDialog();
			if (!isPaused) {
				String codeErrorInfo = (String)msg.obj;
				if (codeErrorInfo != null)
					Util.showToast(codeErrorInfo);
			}		
		}
		
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		regPhoneEdit = (EditText) findViewById(R.id.reg_phone_edit);
		doneBtn = (Button) findViewById(R.id.done_btn);
		protocolView = findViewById(R.id.register_protol);
		protocolContainer = findViewById(R.id.protocol_container);
		changePhoneTip = findViewById(R.id.change_phone_tip);
		
		changePhoneTop = (TextView) findViewById(R.id.change_phone_top);
		
		jumpBindBt = (Button) findViewById(R.id.btn_fun_text);
	}

	@Override
	protected void setListener() {
		doneBtn.setOnClickListener(this);
		protocolView.setOnClickListener(this);
		regPhoneEdit.addTextChangedListener(this);
		jumpBindBt.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		// Sets up the hint, title, button text and visible extras for the chosen flow.
		operType = getIntent().getIntExtra("oper_type", REGISTER);
		if(FORGET_PWD == operType){
			regPhoneEdit.setHint(R.string.your_phone);
			titleView.setText(R.string.forget_pwd);
			protocolContainer.setVisibility(View.GONE);
			doneBtn.setText(R.string.next_step);
		}else if(CHANGE_PHONE == operType){
			regPhoneEdit.setHint(R.string.tip_input_change_phone);
			titleView.setText(R.string.change_phone);
			doneBtn.setText(R.string.change);
			changePhoneTop.setVisibility(View.VISIBLE);
			String content = getString(R.string.chang_phone_top); 
			changePhoneTop.setText(String.format(content, UserManager.user.getTelephone()));
			protocolContainer.setVisibility(View.GONE);
		}else if(BIND_PHONE == operType){
			boolean showSkipBt = getIntent().getBooleanExtra(EXTRA_KEY_SHOW_SKIP_BT,false);
			regPhoneEdit.setHint(R.string.tip_input_bind_phone);
			titleView.setText(R.string.bind_phone);
			doneBtn.setText(R.string.next_step);
			changePhoneTop.setVisibility(View.GONE);
			protocolContainer.setVisibility(View.GONE);
			if(showSkipBt){
				jumpBindBt.setVisibility(View.VISIBLE);
				jumpBindBt.setText(R.string.jump_loding);
			}
		}else{
			titleView.setText(R.string.label_register);
			
			// For example "+8613812345678" has 14 characters, so substring(14 - 11) keeps
			// "13812345678".
			phone = Util.getTelephoneNumber(this);
			if(phone != null && Util.isMobileNO(phone) && (phone.startsWith("+86")|| phone.startsWith("86"))){
				phone = phone.substring(phone.length() - 11);
			}
			// Prefills the field only with a non-empty number that passes Util.isMobileNO.
			if(!TextUtils.isEmpty(phone) && Util.isMobileNO(phone)) {
				regPhoneEdit.setText(phone);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.done_btn) {
			// A null result means nothing usable was typed and leads to the tip_input_phone toast.
			inputPhone = Util.getText(regPhoneEdit);
			if (inputPhone == null) {
				Util.showToast(this, R.string.tip_input_phone);
			} else if (!Util.isMobileNO(inputPhone)) {
				Util.showToast(this, R.string.tip_phone_error);
			} else {
				closeDialog();
				
				// The device's own number is checked at once. Any other number is shown in a
				// confirm dialog first, and only that path checks network availability.
				if (inputPhone.equals(phone)) {
					showDialog(context.getResources().getString(
							R.string.tip_register_waiting));
					HttpRequestAdapter.isUserExist(inputPhone,
							EnumData.UserType.PHONE);
				} else {
					normalDialog = DialogUtil
							.createDialog(this, 1);
					normalDialog.setTitle(R.string.title_confirm_phone);
						normalDialog
						.setContent(Html.fromHtml("<html><font>"
								+ getResources().getString(
										R.string.label_input_phone)
								+ "</font><hr><font color=black>"
								+ inputPhone + "</font></html>"));
					normalDialog.show();
					normalDialog.setNegativeButton(R.string.cancel, null);
					normalDialog
							.setPositiveButton(
									R.string.confirm,
									new CloudDialog.DialogCallback() {

										@Override
										public void perform() {
											// With no network the method returns before any
											// progress dialog is shown, so the user can confirm
											// again.
											if (!NetworkUtil
													.isNetworkAvailable(RegisterActivity.this)) {
												Util.showToast(
														context,
														R.string.tip_network_unavailable,
														Toast.LENGTH_SHORT);
												return;
											} 
												showDialog(
														getString(R.string.tip_register_waiting),
														50, false);
												HttpRequestAdapter
														.isUserExist(
																inputPhone,
																EnumData.UserType.PHONE);
										}
									});
				}

			}
		} else if (id == R.id.register_protol) {
			//跳转协议
			Intent intent = Actions.getIntent("app_web");
			intent.putExtra("url", getString(R.string.url_register));
			intent.putExtra("title", getString(R.string.register_protocol_name));
			startActivity(intent);
		}else if(id == R.id.btn_fun_text){
			finish();
		}
	}
	
	@Override
	public void back(View v) {
		// The register and forgotten-password flows reopen LoginActivity before finishing; the
		// change-phone and bind-phone flows only close.
		if(CHANGE_PHONE != operType && BIND_PHONE != operType){
			Intent backIntent = new Intent(this, LoginActivity.class);
			startActivity(backIntent);
			finish();
		}else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the done button enabled only while the field holds text.
		if (!TextUtils.isEmpty(Util.getText(regPhoneEdit))) {
			doneBtn.setEnabled(true);
		} else
			doneBtn.setEnabled(false);
	
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * Passes the checked number and the flow type on to the confirmation screen.
	 */
	private void toConfirm() {
		Intent intent = Actions.getIntent("app_reg_confirm");
		intent.putExtra("mobilePhone", inputPhone);
		intent.putExtra("oper_type", operType);
		startActivity(intent);
	}
	
	/**
	 * Maps the flow to its code type; any unmatched operType falls back to the registration type.
	 */
	private void sendValcode() {		
		EnumData.ValCodeType type = null;
		if (operType == CHANGE_PHONE) 
			type = EnumData.ValCodeType.VALCODE_CHANGE_PHONE;	
		else if (operType == BIND_PHONE) 
			type = EnumData.ValCodeType.VALCODE_BIND_PHONE;
		else if (operType == FORGET_PWD) 
			type = EnumData.ValCodeType.VALCODE_RESET_PASSWORD;
		else 
			type = EnumData.ValCodeType.VALCODE_REGIST;
				
		HttpRequestAdapter.sendValCode(inputPhone, EnumData.UserType.PHONE, type);
	}
	
}
