package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static com.ixsara.jobs.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import com.garrevan.base.R;
import com.garrevan.garrevan.view.DeviceActivity;
import com.garrevan.garrevan.view.MainActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Opening a device from its home card and controlling it through its page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceControlTest {
	static final String HEATER = "IXSHTR000000000001";
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void openADeviceAndControlIt() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000002", HEATER);
		((View) card(main, "Heater").getParent()).findViewById(R.id.preview_layout).performClick();
		host.follow(2000);
		Activity page = host.current;
		assertEquals(DeviceActivity.class, page.getClass());
		assertEquals("22", text(page, "+") == null ? null : host.cloud.status(HEATER, "2"));
		text(page, "+").performClick();
		assertTrue(host.await(() -> "23".equals(host.cloud.status(HEATER, "2")), 5000));
		assertTrue(host.await(() -> text(page, "23") != null, 5000));
		text(page, "关").performClick();
		assertTrue(host.await(() -> "1".equals(host.cloud.status(HEATER, "1")), 5000));
		// the device reports by itself: the page and the home card follow
		host.cloud.report(HEATER, "3", "20");
		assertTrue(host.await(() -> text(page, "20") != null, 5000));
		assertNotNull(text(main, "20"));
		assertNotNull(text(main, "开"));
		// offline: the page's offline layer, and a control sends nothing
		host.cloud.online(HEATER, false);
		assertTrue(host.await(() -> text(page, page.getString(R.string.tip_device_offline)) != null, 5000));
		text(page, "+").performClick();
		host.idle(1000);
		assertEquals("23", host.cloud.status(HEATER, "2"));
	}
}
