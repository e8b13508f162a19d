package com.ixsara.jobs;

import static com.ixsara.jobs.SharingSteps.HEATER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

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

/** The share codes: the flavour's QR-only screen shows one; the scan screen refuses an unknown or expired one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShareCodeRulesTest {
	@Rule
	public final AppHost host = new AppHost();
	final SharingSteps user = new SharingSteps(host);
	String tom;

	@Before
	public void start() throws Exception {
		tom = host.cloud.account("13900000001", "secret1", "Tom", HEATER);
		host.cloud.account("13900000002", "secret2", "Ann");
	}

	@Test
	public void unknownAndExpiredCodesAreRefused() throws Exception {
		user.login("13900000001", "secret1");
		String code = user.shownCode(user.open("com.ixsara.zhihuiyun.ShareDeviceActivity", "deviceId", HEATER));
		assertEquals(HEATER, host.cloud.sharedDevice(code, 10 * 60 * 1000 + 1000));

		user.login("13900000002", "secret2");
		for (String c : new String[] {"0123456789abcdef0123456789ABCDEF", code}) {
			Activity scan = user.scan(c);
			assertEquals("This code is not a device code", ShadowToast.getTextOfLatestToast());
			assertFalse(scan.isFinishing());
		}
		assertEquals(Arrays.asList(tom), host.cloud.deviceUsers(HEATER));
	}
}
