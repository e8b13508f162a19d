package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.FindPwdActivity;
import com.garrevan.garrevan.view.LoginActivity;
import com.garrevan.garrevan.view.RegConfirmActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: from the login screen's link to a new password that the next login takes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountPasswordTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aForgottenPasswordIsReplaced() throws Exception {
		host.cloud.account("13900000005", "secret1", "Tom");
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		main.findViewById(R.id.nologin_txt).performClick();
		host.follow(1000);
		host.current.findViewById(R.id.find_pwd_txt).performClick();
		host.follow(1000);
		Activity reg = host.current;
		assertEquals("This user does not exist", submit(reg, "13900000099"));
		assertEquals(null, submit(reg, "13900000005"));
		assertEquals(RegConfirmActivity.class, host.current.getClass());
		((EditText) host.current.findViewById(R.id.reg_confirm_edit)).setText(host.cloud.validationCode("13900000005"));
		host.current.findViewById(R.id.done).performClick();
		host.follow(2000);
		Activity find = host.current;
		assertEquals(FindPwdActivity.class, find.getClass());
		((EditText) find.findViewById(R.id.pwd_input)).setText("new456");
		((EditText) find.findViewById(R.id.pwd_again_input)).setText("new457");
		find.findViewById(R.id.btn_forgot_update).performClick();
		assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.pwd_again_input)).setText("new456");
		find.findViewById(R.id.btn_forgot_update).performClick();
		host.follow(2000);
		assertEquals("Password reset", ShadowToast.getTextOfLatestToast());
		LoginActivity login = (LoginActivity) host.current;

		((EditText) login.findViewById(R.id.login_name_edit)).setText("13900000005");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(host.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("new456");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(host.await(login::isFinishing, 10000));
	}

	/** Enters the number, confirms it and returns the toast shown (null: none). */
	private String submit(Activity reg, String phone) throws Exception {
		ShadowToast.reset();
		((EditText) reg.findViewById(R.id.reg_phone_edit)).setText(phone);
		reg.findViewById(R.id.done_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		host.follow(2000);
		return ShadowToast.getTextOfLatestToast();
	}
}
