package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.garrevan.base.DeviceNative;
import com.garrevan.base.R;
import com.garrevan.garrevan.view.ShowDevice;
import com.ixsara.host.AppHost;
import com.ixsara.zhihuiyun.VirtualActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** The experience device: its HTML5 page from the app's assets in ShowDevice, controlled locally. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceVirtualTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void tryTheExperienceHeater() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		main.findViewById(R.id.experience_device_layout).performClick();
		host.follow(1500);
		Activity virtual = host.current;
		assertEquals(VirtualActivity.class, virtual.getClass());
		assertTrue(AppHost.texts(virtual).contains("40"));
		virtual.findViewById(R.id.preview_layout).performClick();
		host.follow(1500);
		Activity page = host.current;
		assertEquals(ShowDevice.class, page.getClass());
		WebView web = AppHost.find(page.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///android_asset/LNR_033_KBP/index.html", shadowOf(web).getLastLoadedUrl());
		// the page's calls through the bridge: a control changes the status here and is posted back to the page
		DeviceNative cloud = (DeviceNative) shadowOf(web).getJavascriptInterface("cloud");
		assertEquals(40, new JSONObject(cloud.query()).getJSONObject("as").getInt("105"));
		cloud.opt("105", "41");
		host.idle(500);
		assertEquals(41, new JSONObject(cloud.query()).getJSONObject("as").getInt("105"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("post('{\"as\":{\"105\":\"41\"}"));
		cloud.showMsg();
		host.idle(200);
		assertEquals(page.getString(R.string.virtual_device_no_opera), ShadowToast.getTextOfLatestToast());
	}
}
