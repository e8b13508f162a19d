package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.AddFailReasonActivity;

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
		login();
		wifi("Home", "Home");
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
	}
}
