package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.AddFailReasonActivity;
import com.garrevan.garrevan.view.AddGuideActivity;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceTimeoutTest extends AddDeviceJobs {
	@Test
	public void aDeviceThatNeverAnswersEndsInTheFailReasons() throws Exception {
		device(HEATER);
		device.answers = false;
		Activity main = login();
		wifi("Home", "Home", "IXS_100IXSHTR001_A1B2");
		Activity step = host.launch(screen("SmartBindStepTwo").putExtra("oper_type", 1).putExtra("bindDevice", "bind")
				.putExtra("device_model", "100IXSHTR001"));
		((EditText) step.findViewById(R.id.bind_wifi_password)).setText("pw123456");
		step.findViewById(R.id.bind_step2_btn).performClick();
		assertTrue(host.await(() -> step.findViewById(R.id.btn_fail_reason).isShown(), 70000));
		assertEquals(step.getString(R.string.tip_add_device_fail), ShadowToast.getTextOfLatestToast());
		step.findViewById(R.id.btn_fail_reason).performClick();
		host.follow(1000);
		assertEquals(AddFailReasonActivity.class, host.current.getClass());
		assertTrue(host.current.findViewById(R.id.hand_add_btn).isShown());
		// AP mode from here: the model's AP guide, then the device's own Wi-Fi
		device.answers = true;
		locating();
		host.current.findViewById(R.id.hand_add_btn).performClick();
		host.follow(2000);
		assertEquals(AddGuideActivity.class, host.current.getClass());
		assertTrue(AppHost.texts(host.current).toString(), AppHost.texts(host.current).containsAll(Arrays.asList(
				host.current.getString(R.string.me_ap_add), "Power the device on and hold its key for five seconds until the light blinks.")));
		assertTrue(apConfigure("pw123456"));
		assertTrue(device.heard.toString(), device.heard.contains("ap Home pw123456 3 100IXSHTR001"));
		host.idle(1000);
		assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("Heater 2"));
	}
}
