package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.AddFailReasonActivity;
import com.garrevan.garrevan.view.AddGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceRefusalTest extends AddDeviceJobs {
	@Test
	public void smartConfigRefusesAndOffersTheOtherMode() throws Exception {
		device(HEATER);
		login();
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity step = host.launch(smartStep("100IXSAPF001"));
		step.findViewById(R.id.bind_step2_btn).performClick();
		assertEquals(step.getString(R.string.tip_wifi_not_open), ShadowToast.getTextOfLatestToast());
		wifi(null, "Home");
		step.findViewById(R.id.bind_step2_btn).performClick();
		assertEquals(step.getString(R.string.tip_wifi_SSID_null), ShadowToast.getTextOfLatestToast());
		((EditText) step.findViewById(R.id.bind_wifi_name)).setText("Home");
		step.findViewById(R.id.bind_step2_btn).performClick();
		assertTrue(host.await(() -> step.getString(R.string.tip_device_type_not_matching).equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(!host.cloud.calls().toString().contains("/device/bind/"));
		step.findViewById(R.id.btn_fail_reason).performClick();
		host.follow(1000);
		assertEquals(AddFailReasonActivity.class, host.current.getClass());
		host.current.findViewById(R.id.hand_add_btn).performClick();
		host.follow(1000);
		assertEquals(AddGuideActivity.class, host.current.getClass());
		assertEquals(host.current.getString(R.string.me_ap_add), ((android.widget.TextView) host.current.findViewById(R.id.title)).getText().toString());

		// location refused for good: the step closes instead of asking again
		Activity again = host.launch(smartStep("100IXSAPF001"));
		Object asked = shadowOf(again).getLastRequestedPermission();
		again.onRequestPermissionsResult(4, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertSame(asked, shadowOf(again).getLastRequestedPermission());
		assertTrue(again.isFinishing());
	}

	private android.content.Intent smartStep(String model) {
		return screen("SmartBindStepTwo").putExtra("oper_type", 1).putExtra("bindDevice", "bind").putExtra("device_model", model);
	}
}
