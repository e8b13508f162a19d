/*
 * Last step of a password reset: the phone number and validation token come from the launching
 * intent, the two new-password fields are checked, and the new password is sent with the token.
 * The submit button is enabled only while both fields hold text, and typed text is passed through
 * Util.stringFilter. The reply comes back as a message; success opens the login screen and closes
 * this one, while failure shows the server's error.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.ixritec.machtalk.util.EnumData;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

	
	
	private Button btnUpdate;//提交按钮
	private EditText pwdEdit;//新密码
	private EditText pwdAgainEdit;//重复密码
	
	/**
	 * Read from the "valCodeToken" extra and sent unchanged with the reset request.
	 */
	private String token;
	private String TAG = FindPwdActivity.class.getSimpleName();
	/**
	 * Read from the "mobilePhone" extra; it identifies the account being reset.
	 */
	private String phone = null;
	
	
	@Override
	protected  void handleMsg(Message msg){
		switch (msg.what) {
		case ID.FIND_PWD_SUCCESS:
			onFindPwd(msg,true);
			break;
		case ID.FIND_PWD_FAIL:
			onFindPwd(msg,false);
			break;
		default:
			break;
		}
	}
	
	//更新成功，直接跳转至登录页面
	protected void onFindPwd(Message msg,boolean isSuccess){
		// Both branches close the waiting dialog opened by resetPwd.
		if (isSuccess) {
			closeDialog();
			Util.showToast(R.string.tip_password_edit_success);
			Intent loginIntent = Actions.getIntent("app_login");
			startActivity(loginIntent);
			finish();
		}else {
			closeDialog();
			String errorInfor = (String) msg.obj;
			// A failure with no text shows nothing.
			if (errorInfor != null) {
				Util.showToast(errorInfor);
			}
		}
	}
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_find_pwd);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		btnUpdate = (Button) findViewById(R.id.btn_forgot_update);
		pwdEdit = (EditText) findViewById(R.id.pwd_input);
		pwdAgainEdit = (EditText) findViewById(R.id.pwd_again_input);
		
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.reset_pwd);//改密码页面
		phone = getIntent().getStringExtra("mobilePhone");
		token = getIntent().getStringExtra("valCodeToken");
	}

	
	@Override
	protected void setListener() {
		btnUpdate.setOnClickListener(this);
		pwdAgainEdit.addTextChangedListener(this);
		pwdEdit.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_forgot_update) {
			//重置密码信息，进行提交
			resetPwd();
		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown: empty field, shorter than
	 * min_len_password, fails Util.checkPassWord, then the two fields differ. After any failure,
	 * focus goes back to the first field.
	 */
	public void resetPwd(){
		//校验数据
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Util.showToast(R.string.tip_network_unavailable);
		}else {
			boolean cancel = false;
			String newPwd = pwdEdit.getText().toString();
			String newPwdAgain = pwdAgainEdit.getText().toString();
			
			if(TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(newPwdAgain)){
				Util.showToast(R.string.pwd_not_space);
				cancel = true;
			}else if (newPwd.length()<getResources().getInteger(R.integer.min_len_password)) {
				Util.showToast(R.string.error_short_limited_password);
				cancel = true;
			}else if(!Util.checkPassWord(newPwd)) {
				Util.showToast(R.string.app_password_rule);
				cancel = true;
			}else if(!newPwd.equals(newPwdAgain)) {
				Util.showToast(R.string.error_password_2_input);
				cancel = true;
			}
			
			if (cancel) {
				pwdEdit.requestFocus();
			}else {
				//显示等待信息
				showDialog(getString(R.string.tip_handle_waiting),50,false);
				Log.i(TAG, "找回密码账号："+phone);
				//传送找回密码请求
				findPwd(newPwd,EnumData.UserType.PHONE);
			}
		}
	}
	/**
	 * resetPwd always passes PHONE as the account type.
	 */
	protected void findPwd(String newPwd, EnumData.UserType loginType) {
		HttpRequestAdapter.findPwd(phone,token,newPwd,loginType);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// When filtering changes the text, the focused field gets the filtered text with the
		// cursor at its end; if neither field has focus, nothing is replaced.
		if (!TextUtils.isEmpty(s.toString())) {
			String str = Util.stringFilter(s.toString(),1);
			if (!s.toString().equals(str)) {
				EditText editText = null;
				if (pwdEdit.hasFocus()) {
					editText = pwdEdit;
				}else if (pwdAgainEdit.hasFocus()) {
					editText = pwdAgainEdit;
				}
				if (editText != null) {
					editText.setText(str);
					editText.setSelection(str.length());
				}
			}
			
		}
		
		
		// The button state is recomputed on every keystroke in either field.
		if(!TextUtils.isEmpty(Util.getText(pwdEdit))&&!TextUtils.isEmpty(Util.getText(pwdAgainEdit))){
			btnUpdate.setEnabled(true);
		} else{
			btnUpdate.setEnabled(false);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	

}
