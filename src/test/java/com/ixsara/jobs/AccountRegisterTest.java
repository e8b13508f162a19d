package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.view.RegConfirmActivity;
import com.garrevan.garrevan.view.RegFinishActivity;
import com.ixsara.host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register: the number's checks, the code the stand-in sent, nickname and password; the app is then logged in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountRegisterTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aNewNumberRegistersAndLogsIn() throws Exception {
		host.cloud.account("13900000001", "secret1", "Tom");
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		main.findViewById(R.id.nologin_txt).performClick();
		host.follow(1000);
		host.current.findViewById(R.id.register_btn).performClick();
		host.follow(1000);
		Activity reg = host.current;
		assertEquals("The phone number is not valid", submit(reg, "2391234567"));
		assertEquals("账号已注册", submit(reg, "13900000001"));
		assertEquals(null, submit(reg, "13912345678"));
		assertEquals(RegConfirmActivity.class, host.current.getClass());
		Activity confirm = host.current;
		((EditText) confirm.findViewById(R.id.reg_confirm_edit)).setText(host.cloud.validationCode("13912345678"));
		confirm.findViewById(R.id.done).performClick();
		host.follow(2000);
		assertEquals(RegFinishActivity.class, host.current.getClass());
		Activity fin = host.current;
		((EditText) fin.findViewById(R.id.set_name_edit)).setText("Ann");
		((EditText) fin.findViewById(R.id.set_pwd_edit)).setText("abcdefg");
		fin.findViewById(R.id.reg_finish_btn).performClick();
		assertEquals("Use 6 to 16 letters and digits, with at least one of each", ShadowToast.getTextOfLatestToast());
		((EditText) fin.findViewById(R.id.set_pwd_edit)).setText("abc123");
		fin.findViewById(R.id.reg_finish_btn).performClick();
		assertTrue(host.await(() -> host.cloud.online("13912345678"), 10000));
		assertEquals("Ann", new JSONObject(host.cloud.user("13912345678")).getString("nickname"));
		assertTrue(UserManager.isSaveLogin());
		assertTrue(fin.isFinishing());
	}

	/** Enters the number, confirms it and returns the toast shown (null: none). */
	private String submit(Activity reg, String phone) throws Exception {
		ShadowToast.reset();
		((EditText) reg.findViewById(R.id.reg_phone_edit)).setText(phone);
		reg.findViewById(R.id.done_btn).performClick();
		if (ShadowToast.getTextOfLatestToast() == null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
			host.follow(2000);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
