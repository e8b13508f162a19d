package com.ixsara.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrevan.base.R;
import com.ixsara.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceApTest extends AddDeviceJobs {
	@Test
	public void apModeConfiguresAndBindsTheDevice() throws Exception {
		device(HEATER);
		Activity main = login();
		wifi("Home", "Home", "IXS_100IXSHTR001_A1B2");
		locating();
		Activity guide = host.launch(screen("AddGuideActivity").putExtra("device_model", "100IXSHTR001").putExtra("oper_type", 1));
		guide.findViewById(R.id.btn_fun_text).performClick();
		host.follow(2000);
		assertTrue(apConfigure("pw123456"));
		assertTrue(device.heard.toString(), device.heard.contains("ap Home pw123456 3 100IXSHTR001"));
		assertTrue(host.cloud.calls().toString().contains("POST /v1/user/device/bind/" + HEATER));
		host.idle(1000);
		assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("Heater 2"));
	}
}
