/*
 * Completes phone registration. It takes the phone number and validation token from the Intent,
 * collects a nickname, a password and an optional avatar, and submits a User through
 * HttpRequestAdapter.regUser. The password field's tag ("1" masked, "0" visible) tracks the
 * show/hide toggle. Avatar results from camera or gallery go through ImageCapture, and the cropped
 * image is compressed and stored as Base64 in Global.imgStr, which processLogic clears on entry.
 * The register result reaches handleMsg, which closes the screen on success or toasts the error.
 */
package com.garrevan.garrevan.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garrevan.base.define.ID;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.view.util.ViewUtil;
import com.garrevan.garrevan.adapter.HttpRequestAdapter;
import com.garrevan.garrevan.util.ImageCapture;
import com.ixritec.machtalk.bean.export.User;
import com.ixritec.machtalk.util.EnumData;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RegFinishActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	
	/**
	 * Validation token from the confirm screen, passed unchanged to regUser.
	 */
	protected String token;
	protected String phoneStr;
	protected EditText setNameEdit;
	protected EditText setPwdEdit;
	protected ImageView hideShowImg;
	protected Button regFinishBtn;
	private View pwdSwitch;
	private View headPhoto;
	private ImageCapture capture;
	@Override
	protected void handleMsg(Message msg) {
		// Only register results are handled; all other IDs are ignored.
		switch (msg.what) {
		case ID.USER_REG_SUCCESS:
			onUserReg(msg, true);
			break;
		case ID.USER_REG_FAIL:
			onUserReg(msg, false);
			break;
		default:
			break;
		}
	}

	/**
	 * On failure the screen stays open with the entered data, and the server text is toasted if
	 * present.
	 */
	protected void onUserReg(Message msg, boolean isSuccess) {
		if (isSuccess) {
			closeDialog();
			finish();
		} else {			
			closeDialog();
			String errorInfo = (String) msg.obj;
			if (errorInfo != null) {
				Util.showToast(errorInfo);
			}
		}
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_finish);
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		setNameEdit = (EditText) findViewById(R.id.set_name_edit);
		setPwdEdit = (EditText) findViewById(R.id.set_pwd_edit);
		hideShowImg = (ImageView) findViewById(R.id.hide_show_img);
		regFinishBtn = (Button) findViewById(R.id.reg_finish_btn);
		pwdSwitch = findViewById(R.id.pwd_switch);
		headPhoto = findViewById(R.id.head_photo);
	}
	
	@Override
	protected void setListener() {
		hideShowImg.setOnClickListener(this);
		regFinishBtn.setOnClickListener(this);
		pwdSwitch.setOnClickListener(this);
		setPwdEdit.addTextChangedListener(this);
		setNameEdit.addTextChangedListener(this);
		headPhoto.setOnClickListener(this);
	}
	
	@Override
	protected void processLogic() throws Exception {
		titleView.setText(R.string.reg_finish);
		capture = new ImageCapture(this);
		Intent intent = getIntent();
		phoneStr = intent.getStringExtra("mobilePhone");
		token = intent.getStringExtra("valCodeToken");
		// Tag "1" means the text is masked; onClick flips the tag between "1" and "0".
		setPwdEdit.setTag("1");
		Drawable originalBitmapDrawable = getResources().getDrawable(R.drawable.pwd_off).mutate();
		hideShowImg.setImageDrawable(ViewUtil.tintDrawable(originalBitmapDrawable, ColorStateList.valueOf(Color.parseColor("#cccccc"))));
		// Clears any avatar left from an earlier visit before a new one is chosen.
		Global.imgStr = null;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pwd_switch) {
			String flag = (String) setPwdEdit.getTag();
			// Tag "0" (visible) switches back to masked with the grey pwd_off icon; tag "1" shows
			// the text with the blue pwd_on icon. Any other tag does nothing.
			if (!TextUtils.isEmpty(flag) && "0".equals(flag)) {
				setPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				setPwdEdit.setTag("1");
				Util.setCursorPosition(setPwdEdit);
				Drawable originalBitmapDrawable = getResources().getDrawable(R.drawable.pwd_off).mutate();
				hideShowImg.setImageDrawable(ViewUtil.tintDrawable(originalBitmapDrawable, ColorStateList.valueOf(getResources().getColor(R.color.cc))));
			} else if (!TextUtils.isEmpty(flag) && "1".equals(flag)) {
				setPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				setPwdEdit.setTag("0");
				Util.setCursorPosition(setPwdEdit);
				Drawable originalBitmapDrawable = getResources().getDrawable(R.drawable.pwd_on).mutate();
				hideShowImg.setImageDrawable(ViewUtil.tintDrawable(originalBitmapDrawable, ColorStateList.valueOf(getResources().getColor(R.color.theme_color_blue))));
			}
		} else if (id == R.id.reg_finish_btn) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
			} else {
				String password = setPwdEdit.getText().toString();
				// Only the password is validated here. The nickname is sent as typed, and the
				// username is built from the phone number.
				if (Util.checkPassWord(password)) {
					String userName = Util.createUserNameByPhone(phoneStr);
					String nickName = setNameEdit.getText().toString();
					User user = new User();
					user.setUsername(userName);
					user.setNickname(nickName);
					user.setTelephone(phoneStr);
					user.setPassword(password);
					showDialog(getResources().getString(R.string.tip_register_waiting));
					HttpRequestAdapter.regUser(user, EnumData.UserType.PHONE, token);
				} else {
					Util.showToast(R.string.app_password_rule_2);
				}
				// The eye icon is hidden while the field carries an error and shown otherwise.
				if (setPwdEdit.getError() != null) {
					hideShowImg.setVisibility(View.GONE);
				} else {
					hideShowImg.setVisibility(View.VISIBLE);
				}
			}
		} else if (id == R.id.head_photo) {
			capture.showPicDialog(getString(R.string.head_photo));
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial, or an empty result array, shows the toast instead of opening the camera.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			capture.openCamera();
		} else {
			Util.showToast("Camera Denied");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results skip all handling. Camera and gallery results both go to
		// startPhotoZoom with their source index, and the crop result is loaded by setPicToView.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			//拍照
			case 0:
				capture.startPhotoZoom(data, 0, 150, 150);
				break;
			//相册
			case 1:
				capture.startPhotoZoom(data, 1, 150, 150);
				break;
			//剪切
			case 2:
				setPicToView();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Decodes the file from capture.getData() and re-encodes it as JPEG at quality 60. Above
	 * 102400 bytes (100 KB), a size toast is shown and nothing is stored; otherwise the Base64
	 * text goes to Global.imgStr and the bitmap becomes the head photo background. A missing file
	 * is printed and ignored, and a null decode does nothing.
	 */
	private void setPicToView() {
		Drawable d;
		try {
			InputStream in = getContentResolver().openInputStream(Uri.fromFile(capture.getData()));
			Bitmap photo;
			try {
				photo = BitmapFactory.decodeStream(in);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (photo != null) {
				d = new BitmapDrawable(getResources(), photo);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 60, stream);
				byte[] byteServer = stream.toByteArray();
				if (byteServer.length > 1024 * 100) {
					Util.showToast(R.string.avatar_max_size);
				} else {
					Global.imgStr = Base64.encodeToString(byteServer, Base64.DEFAULT);
					Util.setBackgroundCompatible(headPhoto, d);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both values are read before any filtering below, and the button state at the end is
		// decided from them.
		String editStr = Util.getText(setNameEdit);
		String pwdStr = Util.getText(setPwdEdit);
		
		if (setNameEdit.hasFocus()) {
			if (!TextUtils.isEmpty(editStr)) {
				// Mode 0 filters the nickname and mode 1 the password; mode 1 is also what the
				// confirm screen uses for its password fields.
				String str = Util.stringFilter(editStr, 0);
				if (!editStr.equals(str)) {
					setNameEdit.setText(str);
					setNameEdit.setSelection(str.length());
				}
			}
		} else if (setPwdEdit.hasFocus()) {
			if (!TextUtils.isEmpty(s.toString())) {
				String str = Util.stringFilter(s.toString(), 1);
				if (!s.toString().equals(str)) {
					setPwdEdit.setText(str);
					setPwdEdit.setSelection(str.length());
				}
			}
		}
		
		// Register stays disabled until both name and password are non-empty; password rules are
		// checked only on click.
		if (!TextUtils.isEmpty(pwdStr) && !TextUtils.isEmpty(editStr)) {
			regFinishBtn.setEnabled(true);
		} else {
			regFinishBtn.setEnabled(false);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {}
}
