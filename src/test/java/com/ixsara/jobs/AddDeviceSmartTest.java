package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.AddGuideActivity;
import com.ixsara.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceSmartTest extends AddDeviceJobs {
	@Test
	public void categoryGuideAndSmartConfigBindTheDevice() throws Exception {
		device(HEATER);
		Activity main = login();
		wifi("Home", "Home");
		Activity list = host.launch(screen("CategoryListActivity"));
		assertEquals("[Add device, Heating, Air, Scan]", AppHost.texts(list).toString());
		add(list, 0, HEATER);
		assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("Heater 2"));

		// a second device in the same session, on the same Wi-Fi
		device.stop();
		device("IXSAPF000000000001");
		add(host.launch(screen("CategoryListActivity")), 1, "IXSAPF000000000001");
		assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("Air purifier"));
	}

	/** Category, guide, Wi-Fi password, smart config: the device did is bound. */
	private void add(Activity list, int category, String did) throws Exception {
		click(list, category);
		click(host.current, 0);
		Activity guide = host.current;
		assertEquals(AddGuideActivity.class, guide.getClass());
		assertTrue(AppHost.texts(guide).contains("Power the device on and hold its key for five seconds until the light blinks."));
		((ViewPager) guide.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.next_step_btn).performClick();
		host.follow(1000);
		Activity step = host.current;
		assertEquals("Home", ((EditText) step.findViewById(R.id.bind_wifi_name)).getText().toString());
		((EditText) step.findViewById(R.id.bind_wifi_password)).setText("pw123456");
		step.findViewById(R.id.bind_step2_btn).performClick();
		assertTrue(host.await(() -> step.isFinishing(), 30000));
		assertTrue(device.heard.toString(), device.heard.get(0).matches("smart 127\\.0\\.0\\.1:\\d+ Home pw123456 32"));
		assertTrue(host.cloud.calls().toString().contains("POST /v1/user/device/bind/" + did));
		host.idle(1000);
	}
}
