package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.view.LoginActivity;
import com.garrevan.garrevan.view.MyAccountActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** A login of the same account elsewhere kicks this one out (log in again, or not); log out from the account screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountLogoutTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void kickedOutThenLoggedOut() throws Exception {
		host.cloud.account("13900000004", "secret1", "Tom", "IXSHTR000000000001");
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		login(main);
		long lists = deviceLists();
		kickedOut().findViewById(R.id.confirm).performClick();
		// logged in again with the saved password: the waiting dialog closes and the devices come again
		assertTrue(host.await(() -> deviceLists() > lists && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals("Logging in…", AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
		kickedOut().findViewById(R.id.cancle).performClick();
		host.follow(1000);
		assertEquals(LoginActivity.class, host.current.getClass());
		assertFalse(UserManager.isSaveLogin());

		host.current.finish();
		login(main);
		main.findViewById(R.id.me_login_txt).performClick();
		host.follow(1000);
		Activity account = host.current;
		assertEquals(MyAccountActivity.class, account.getClass());
		account.findViewById(R.id.logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(host.await(() -> !host.cloud.online("13900000004"), 5000));
		assertTrue(host.cloud.calls().contains("GET /v1/user/logout "));
		assertTrue(account.isFinishing());
		assertEquals("Log in", ((TextView) main.findViewById(R.id.me_login_txt)).getText().toString());
	}

	/** Logs the account in elsewhere and returns the dialog that asks to log in again. */
	private Dialog kickedOut() throws Exception {
		host.cloud.loginElsewhere("13900000004", "secret1");
		assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Login expired. Log in again."), 5000));
		return ShadowDialog.getLatestDialog();
	}

	private long deviceLists() {
		return host.cloud.calls().stream().filter(c -> c.startsWith("GET /v1/user/devices")).count();
	}

	private void login(Activity main) throws Exception {
		Activity login = host.login("13900000004", "secret1");
		assertTrue(host.await(login::isFinishing, 10000));
		assertTrue(host.await(() -> host.cloud.online("13900000004"), 5000));
	}
}
