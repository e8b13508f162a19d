package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Util;
import com.ixsara.host.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The page zip md5 check that runs with each reload of the device list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DevicePageZipTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aChangedPageZipIsFetchedAgain() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000003", "IXSHTR000000000001");
		File zip = new File(Constant.SOFT_PATH, "IXS_HTR_H01_1.zip");
		String md5 = Util.md5(zip);
		assertEquals(1, downloads());
		// the same zip stays; one that differs from the cloud's md5 is downloaded again
		HomeJobsTest.home(main).onRefresh();
		host.idle(2000);
		assertEquals(1, downloads());
		Files.write(zip.toPath(), new byte[] {1, 2, 3});
		HomeJobsTest.home(main).onRefresh();
		assertTrue(host.await(() -> downloads() == 2, 5000));
		assertTrue(host.await(() -> md5.equals(Util.md5(zip)), 5000));
	}

	private long downloads() {
		return host.cloud.calls().stream().filter(c -> c.startsWith("GET /v1/app/config/100IXSHTR001")).count();
	}
}
