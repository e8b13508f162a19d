package com.ixsara.jobs;

import static com.ixsara.jobs.MessageSteps.HEATER;
import static com.ixsara.jobs.MessageSteps.PURIFIER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.baseapp.R;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Message settings: sound, vibration and a device's mute are kept and followed by the receiver. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageSettingTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void soundOffVibrationOnAndAMutedDeviceAreFollowed() throws Exception {
		MessageSteps.logIn(host, "13900000005", HEATER, PURIFIER);
		Activity set = MessageSteps.fromMe(host, R.id.me_message_set_layout);
		assertTrue(((SwitchCompat) set.findViewById(R.id.sound_switch)).isChecked());
		set.findViewById(R.id.sound_switch).performClick();
		set.findViewById(R.id.vibrate_switch).performClick();
		deviceSwitch(set, "Heater").performClick();
		host.idle(500);
		set.finish();
		MachtalkSDK.getMessageManager().operateDevice(HEATER, "2", "30");
		MachtalkSDK.getMessageManager().operateDevice(PURIFIER, "2", "5");
		assertTrue(host.await(() -> MessageSteps.messages().size() == 2, 5000));
		// the muted heater's alarm is stored without a notification; the purifier's only vibrates
		assertEquals(Arrays.asList("Air purifier: Filter defaults=2"), MessageSteps.notifications(host));
		Activity again = MessageSteps.open(host, "com.garrevan.garrevan.view.MessageSettingActivity");
		assertFalse(((SwitchCompat) again.findViewById(R.id.sound_switch)).isChecked());
		assertTrue(((SwitchCompat) again.findViewById(R.id.vibrate_switch)).isChecked());
		assertFalse(deviceSwitch(again, "Heater").isChecked());
		assertTrue(deviceSwitch(again, "Air purifier").isChecked());
	}

	static SwitchCompat deviceSwitch(Activity set, String name) {
		ListView list = set.findViewById(R.id.category_list);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.category_name)).getText().toString())) {
				return row.findViewById(R.id.switch_img);
			}
		}
		return null;
	}
}
