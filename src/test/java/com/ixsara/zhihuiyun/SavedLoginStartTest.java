package com.ixsara.zhihuiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garrevan.garrevan.view.MainActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** After a login the app keeps it: the next start reaches the main screen with the account's devices. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SavedLoginStartTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theSavedLoginStartsOnTheDeviceList() throws Exception {
		host.cloud.account("13900000001", "secret1", "Tom", "IXSHTR000000000001");
		host.login("13900000001", "secret1");
		Activity reached = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		assertEquals(MainActivity.class, reached.getClass());
		assertTrue(host.await(() -> AppHost.texts(host.current).contains("Heater"), 5000));
	}
}
