package com.ixsara.jobs;

import static com.ixsara.jobs.MessageSteps.HEATER;
import static com.ixsara.jobs.MessageSteps.PURIFIER;
import static org.junit.Assert.assertEquals;

import com.ixritec.machtalk.MachtalkSDK;
import com.ixsara.host.AppHost;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** A device's alarm and fault pushed by the cloud stand-in reach MachtalkMsgReceiver, are stored and notified. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessagePushTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void deviceAlarmAndFaultAreStoredAndNotifiedWithSound() throws Exception {
		MessageSteps.logIn(host, "13900000001", HEATER, PURIFIER);
		// the heater's model alarms at 30 degrees, the purifier's reports filter fault 1 at level 5
		MachtalkSDK.getMessageManager().operateDevice(HEATER, "2", "30");
		host.await(() -> MessageSteps.messages().size() == 1, 5000);
		MachtalkSDK.getMessageManager().operateDevice(PURIFIER, "2", "5");
		host.await(() -> MessageSteps.messages().size() == 2, 5000);
		assertEquals(Arrays.asList(
				"typeDevice levelFault " + PURIFIER + " Air purifier: Filter / The filter needs replacing. read=0",
				"typeDevice 5 " + HEATER + " Heater: Target temperature at its maximum (30) read=0"), MessageSteps.messages());
		// sound is on and vibration off until the user sets them
		assertEquals(new TreeSet<>(Arrays.asList("Heater: Target temperature at its maximum (30) defaults=1", "Air purifier: Filter defaults=1")),
				new TreeSet<>(MessageSteps.notifications(host)));
	}
}
