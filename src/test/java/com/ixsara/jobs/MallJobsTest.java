package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.garrevan.base.define.Server;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.view.LoginActivity;
import com.garrevan.garrevan.view.MallWebViewActivity;
import com.ixsara.host.AppHost;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The mall tab: without login the page asks for the login screen; after login it loads with the user's headers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MallJobsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void mallTabAsksForLoginThenLoadsWithTheUsersHeaders() throws Exception {
		String uid = host.cloud.account("13900000004", "secret4", "Eve");
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.MainActivity"));
		main.findViewById(R.id.indicator_mall).performClick();
		host.idle(300);
		WebView web = main.findViewById(R.id.mall_web);
		assertEquals(main.getString(R.string.url_mall), shadowOf(web).getLastLoadedUrl());
		// the page's login link
		Object page = shadowOf(web).getJavascriptInterface("myInterfaceName");
		java.lang.reflect.Method toLogin = page.getClass().getMethod("toAppLogin");
		toLogin.setAccessible(true);
		toLogin.invoke(page);
		host.follow(1500);
		Activity login = host.current;
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.login_name_edit)).setText("13900000004");
		((EditText) login.findViewById(R.id.login_pwd_edit)).setText("secret4");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(host.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("13900000004"), 8000));
		assertEquals(main.getString(R.string.url_mall_logined) + "13900000004", shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		assertEquals(uid, headers.get("uid"));
		assertTrue(headers.get("key").matches("[0-9a-f]{32}") && headers.containsKey("ts"));
	}

	@Test
	public void mallWebViewShowsTheShopPageOfTheStandIn() throws Exception {
		String url = Server.httpServer_open_api_v1 + "/shop/index.html";
		assertTrue(url.startsWith("http://127.0.0.1:"));
		MallWebViewActivity mall = (MallWebViewActivity) host.launch(
				new Intent().setClassName(AppHost.PACKAGE, MallWebViewActivity.class.getName()).putExtra("url", url));
		assertEquals(url, shadowOf(mall.progressWebView).getLastLoadedUrl());
		// a link within the shop loads in place; one to another site opens in the browser
		WebViewClient client = shadowOf(mall.progressWebView).getWebViewClient();
		client.shouldOverrideUrlLoading(mall.progressWebView, url + "?page=2");
		assertEquals(url + "?page=2", shadowOf(mall.progressWebView).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(mall.progressWebView, "http://other.example/pay");
		assertEquals(url + "?page=2", shadowOf(mall.progressWebView).getLastLoadedUrl());
		assertEquals("http://other.example/pay", String.valueOf(shadowOf(mall).getNextStartedActivity().getData()));
	}
}
