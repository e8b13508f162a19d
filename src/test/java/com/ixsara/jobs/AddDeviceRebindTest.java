package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.SmartBindStepTwo;
import com.ixsara.host.AppHost;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceRebindTest extends AddDeviceJobs {
	@Test
	public void updateWifiThenResetTheDevice() throws Exception {
		device(HEATER);
		Activity main = login(HEATER);
		wifi("Office", "Office");
		assertTrue(host.await(() -> AppHost.texts(main).contains("Heater 2"), 10000));
		host.launch(screen("AddGuideActivity").putExtra("bindDevice", "rebind").putExtra("deviceId", HEATER)
				.putExtra("device_model", "100IXSHTR001").putExtra("oper_type", 3));
		Activity step = configure("office-pw");
		assertTrue(host.await(() -> step.isFinishing(), 20000));
		assertEquals(step.getString(R.string.tip_update_wifi_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Office", device.ssid);
		// the closed step leaves no progress ticks behind
		host.follow(500);
		assertFalse(((Handler) field(step, "mHandler")).hasCallbacks((Runnable) field(step, "updateProgressTask")));

		host.launch(screen("ResetGuide").putExtra("device_model", "100IXSHTR001").putExtra("device_model_name", "Heater 2")
				.putExtra("deviceId", HEATER).putExtra("oper_type", 4)).findViewById(R.id.next_btn).performClick();
		host.follow(2000);
		Activity reset = configure("office-pw");
		assertEquals(reset.getString(R.string.device_reset), ((android.widget.TextView) reset.findViewById(R.id.title)).getText().toString());
		assertTrue(device.heard + " " + ShadowToast.getTextOfLatestToast() + host.cloud.calls(), host.await(() -> reset.isFinishing(), 20000));
		assertTrue(host.cloud.calls().toString().contains("/device/reset/" + HEATER));
		// the cloud's reset notice: a dialog, then the card leaves home and the notice stays in the messages
		assertTrue(host.await(() -> MessageSteps.dialogs().contains("Device reset | Heater 2 was reset | Got it"), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(host.await(() -> !AppHost.texts(main).contains("Heater 2"), 5000));
		assertTrue(AppHost.texts(MessageSteps.fromMe(host, R.id.mine_msg)).containsAll(java.util.Arrays.asList("Device reset", "Heater 2 was reset")));
	}

	private static Object field(Activity step, String name) throws Exception {
		Field f = SmartBindStepTwo.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(step);
	}
}
