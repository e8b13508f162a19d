package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.ModuleUpdateActivity;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Module upgrade from ModuleUpdateActivity: progress on the home card until done; an offline device is refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceUpgradeTest {
	static final String HEATER = "IXSHTR000000000001";
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void upgradeTheModule() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000006", HEATER);
		Activity update = host.launch(new Intent().setClassName(AppHost.PACKAGE, ModuleUpdateActivity.class.getName())
				.putExtra("moduleInfo", HEATER));
		update.findViewById(R.id.update_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		View mask = ((View) card(main, "Heater").getParent().getParent()).findViewById(R.id.device_upgrade_layout);
		boolean[] seen = new boolean[1];
		String done = main.getString(R.string.module_upgrade_success, "Heater");
		assertTrue(host.await(() -> (seen[0] |= mask.getVisibility() == View.VISIBLE) && done.equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(View.GONE, mask.getVisibility());
		// an offline device is refused
		host.cloud.online(HEATER, false);
		host.idle(1000);
		update.findViewById(R.id.update_btn).performClick();
		assertEquals(update.getString(R.string.device_offline_send_error), ShadowToast.getTextOfLatestToast());
	}
}
