package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.garrevan.base.define.AppConfig;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.LoginActivity;
import com.ixsara.host.AppHost;
import com.youzan.androidsdk.basic.YouzanBrowser;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The youzan mall (meta-data use_youzan_mall): shop URL and tokens from the cloud, login asked by the page, a good shared. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MallYouzanJobsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void start() throws Exception {
		AppConfig.sUseYouZanMall = true;
	}

	@After
	public void stop() {
		AppConfig.sUseYouZanMall = false;
	}

	/** Calls a method of the page's JavaScript object YZAndroidJS, as the shop page would. */
	private static void page(YouzanBrowser browser, String name, Object... args) throws Exception {
		Object js = shadowOf(browser).getJavascriptInterface("YZAndroidJS");
		for (Method m : js.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(js, args);
			}
		}
	}

	@Test
	public void youzanMallLoadsTheShopLogsInAndShares() throws Exception {
		host.cloud.account("13900000005", "secret5", "Sam");
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.MainActivity"));
		main.findViewById(R.id.indicator_mall).performClick();
		assertTrue(host.await(() -> main.findViewById(R.id.view) instanceof YouzanBrowser, 5000));
		YouzanBrowser browser = main.findViewById(R.id.view);
		String shop = shadowOf(browser).getLastLoadedUrl();
		assertTrue(shop, shop.matches("http://127\\.0\\.0\\.1:\\d+/v1/shop/index.html"));
		assertTrue(host.await(() -> host.cloud.calls().toString().contains("GET /v1/user/shop/initToken?appId=1"), 3000));
		// the page asks for a login: the login screen opens, and the login brings the mall user's cookie
		page(browser, "login");
		host.follow(1500);
		Activity login = host.current;
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.login_name_edit)).setText("13900000005");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("secret5");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(host.await(() -> String.valueOf(CookieManager.getInstance().getCookie(shop)).contains("shop_user="), 8000));
		// sharing a good
		page(browser, "share", "Heater", "A warm heater ", "http://127.0.0.1/good/1");
		host.idle(200);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("A warm heater http://127.0.0.1/good/1", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Heater", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
