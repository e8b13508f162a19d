package com.ixsara.jobs;

import static com.ixsara.jobs.SharingSteps.HEATER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.garrevan.baseapp.R;
import com.ixsara.host.AppHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/** Share a device by its QR code: the owner shows it, the other account scans it from a picture. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShareQrTest {
	@Rule
	public final AppHost host = new AppHost();
	final SharingSteps user = new SharingSteps(host);
	String tom, ann;

	@Before
	public void start() throws Exception {
		tom = host.cloud.account("13900000001", "secret1", "Tom", HEATER);
		ann = host.cloud.account("13900000002", "secret2", "Ann");
	}

	@Test
	public void theScannedCodeGivesTheDeviceAndTellsTheOwner() throws Exception {
		user.login("13900000001", "secret1").findViewById(R.id.device_share).performClick();
		host.follow(1500);
		assertEquals(Arrays.asList("Share devices", "Heater"), AppHost.texts(host.current));
		ListView devices = host.current.findViewById(R.id.category_list);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		host.follow(2000);
		host.current.findViewById(R.id.btn_code_share).performClick();
		String code = user.shownCode(host.current);
		assertEquals(HEATER, host.cloud.sharedDevice(code, 0));

		user.login("13900000002", "secret2");
		Activity scan = user.scan(code);
		assertEquals("Device shared", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
		assertEquals(Arrays.asList(tom, ann), host.cloud.deviceUsers(HEATER));
		assertTrue(host.cloud.offline(tom).toString().contains("\"type\":\"bind\",\"did\":\"" + HEATER + "\",\"deviceName\":\"Heater\",\"uid\":\"" + ann));
		Activity main = user.open("com.garrevan.garrevan.view.MainActivity");
		assertTrue(host.await(() -> AppHost.texts(main).contains("Heater"), 5000));
	}
}
