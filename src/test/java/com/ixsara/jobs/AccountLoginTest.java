package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.LoginActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** Log in from the main screen's tip: a wrong password (the cloud's error text), WeChat without its app, then the right password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountLoginTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void loginShowsTheDevicesAndTheNickname() throws Exception {
		host.cloud.account("13900000002", "secret1", "Tom", "IXSHTR000000000001");
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		main.findViewById(R.id.nologin_txt).performClick();
		host.follow(1000);
		LoginActivity login = (LoginActivity) host.current;
		((EditText) login.findViewById(R.id.login_name_edit)).setText("13900000002");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("secret2");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(host.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(login.isFinishing());

		login.wxLogin(login.findViewById(R.id.login_btn));
		assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(host.await(login::isFinishing, 10000));
		assertTrue(host.await(() -> AppHost.texts(main).contains("Heater"), 5000));
		assertEquals("Tom", ((TextView) main.findViewById(R.id.me_login_txt)).getText().toString());
	}
}
