/*
 * Lets a signed-in user change their password. The three fields share one text watcher that
 * filters input and enables the finish button only when all three are filled. A click runs network
 * and input checks and sends the old and new password through HttpRequestAdapter.modPwd, and
 * handleMsg routes the success or failure message to onModPwd. checkIn stores the validated
 * strings in fields that onClick reads right after, so checkIn must run before the request.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.TextWatcherHelp;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.custom.ClearEditText;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.LogoutUtil;
import com.garrevan.garrevan.util.UserManager;
import com.ixritec.machtalk.util.export.Constant;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private View finishBtn;
	private ClearEditText oldPwdEdit;
	private ClearEditText newPwdEdit, confirmNewPwdEdit;
	/**
	 * Trimmed old and new passwords captured by the last checkIn call; onClick sends exactly these
	 * values.
	 */
	private String oldPwdSr, newPwdStr;

	@Override
	protected void handleMsg(Message msg) {
		super.handleMsg(msg);
		switch (msg.what) {
		case ID.MOD_PWD_SUCCESS:
			onModPwd(msg, true);
			break;
		case ID.MOD_PWD_FAIL:
			onModPwd(msg, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码返回
	 */
	protected void onModPwd(Message msg, boolean isSuccess) {
		// On success the user is logged out and the login screen is started before finish closes
		// this one, so the user must sign in again with the new password. On failure msg.obj is
		// read as an error string, and a null one shows nothing.
		if (isSuccess) {
			Util.showToast(context, R.string.app_modify_success);
			LogoutUtil.logout(null);
			Intent li = Actions.getIntent("app_login");
			startActivity(li);
			finish();
		} else {
			String errorInfo = (String) msg.obj;
			if (errorInfo != null) {
				Util.showToast(errorInfo);
			}
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_modify_pwd);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		finishBtn = findViewById(R.id.pwd_finish_btn);
		oldPwdEdit = (ClearEditText) findViewById(R.id.old_pwd_edit);
		newPwdEdit = (ClearEditText) findViewById(R.id.new_pwd_edit);
		confirmNewPwdEdit = (ClearEditText) findViewById(R.id.re_new_pwd_edit);
	}

	@Override
	protected void setListener() {
		finishBtn.setOnClickListener(this);
		oldPwdEdit.addTextChangedListener(textWatcher);
		newPwdEdit.addTextChangedListener(textWatcher);
		confirmNewPwdEdit.addTextChangedListener(textWatcher);
	}

	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.my_change_phone);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pwd_finish_btn) {
			// Network is checked before validation, so with no connection no field errors are
			// shown.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(context, R.string.tip_network_unavailable, 0);
				return;
			}
			if (checkIn())
				HttpRequestAdapter.modPwd(oldPwdSr, newPwdStr);
		}
	}

	/**
	 * 检查输入是否合法
	 */
	protected Boolean checkIn() {
		// Checks run in a fixed order and the first failure wins: it focuses the offending field
		// and shows one toast. Because of trimming, leading and trailing spaces never count toward
		// length or matching.
		oldPwdSr = oldPwdEdit.getText().toString().trim();
		newPwdStr = newPwdEdit.getText().toString().trim();
		String rePwdStr = confirmNewPwdEdit.getText().toString().trim();
		Boolean b = true;
		if ("".equals(oldPwdSr)) {
			oldPwdEdit.requestFocus();
			Util.showToast(R.string.modify_pwd_original);
			b = false;
		} else {
			// If the stored password is empty the method returns false without a toast, so the
			// click has no visible effect.
			String password = UserManager.user.getPassword();
			if (TextUtils.isEmpty(password)) {
				b = false;
			} else if (UserManager.user.getType() == Constant.USER_LOGIN_TYPE.NORMAL
					&& !Util.md5(oldPwdSr, 32).equals(password)) {
				// Only NORMAL login accounts have the typed old password checked, by comparing its
				// 32-character MD5 hash with the stored value; a wrong entry is also cleared.
				// Other account types skip this check.
				oldPwdEdit.requestFocus();
				Util.showToast(R.string.app_oldpwd_error);
				oldPwdEdit.setText("");
				b = false;
			} else if ("".equals(newPwdStr)) {
				newPwdEdit.requestFocus();
				Util.showToast(R.string.app_newpassword_notnull);
				b = false;
			} else if (newPwdStr.length() < getResources().getInteger(R.integer.min_len_password)) {
				// Example: if min_len_password were 6, a new password of abc (length 3) is refused
				// here, before the match and rule checks.
				newPwdEdit.requestFocus();
				Util.showToast(R.string.app_password_length);
				b = false;
			} else if (!newPwdStr.equals(rePwdStr)) {
				confirmNewPwdEdit.requestFocus();
				Util.showToast(R.string.error_modify_password_2_input);
				b = false;
			} else if (!Util.checkPassWord(newPwdStr)) {
				newPwdEdit.requestFocus();
				Util.showToast(R.string.app_password_rule);
				b = false;
			} else if (newPwdStr.equals(oldPwdSr)) {
				// This is the last check, so an identical new password is reported only after it
				// has passed the length, match and rule checks.
				newPwdEdit.requestFocus();
				Util.showToast(R.string.new_password_same_with_old);
				b = false;
			}
		}
		return b;
	}

	/**
	 * editText监听器
	 */
	private TextWatcherHelp textWatcher = new TextWatcherHelp() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// One watcher serves all three fields and cannot tell which one fired, so focus picks
			// the field to rewrite. When Util.stringFilter with mode 1 changes the text, the
			// filtered text replaces the field's content and the cursor goes to its end.
			if (!TextUtils.isEmpty(s.toString())) {
				String str = Util.stringFilter(s.toString(), 1);
				if (!s.toString().equals(str)) {
					EditText currentEdit = null;
					if (oldPwdEdit.hasFocus()) {
						currentEdit = oldPwdEdit;
					} else if (newPwdEdit.hasFocus()) {
						currentEdit = newPwdEdit;
					} else if (confirmNewPwdEdit.hasFocus()) {
						currentEdit = confirmNewPwdEdit;
					}
					if (currentEdit != null) {
						currentEdit.setText(str);
						currentEdit.setSelection(str.length());
					}
				}
			}

			// Recomputed on every change in any field, so the finish button is enabled only while
			// all three fields are non-empty.
			if (!TextUtils.isEmpty(Util.getText(oldPwdEdit)) && !TextUtils.isEmpty(Util.getText(newPwdEdit))
					&& !TextUtils.isEmpty(Util.getText(confirmNewPwdEdit))) {
				finishBtn.setEnabled(true);
			} else {
				finishBtn.setEnabled(false);
			}
		}
	};

}
