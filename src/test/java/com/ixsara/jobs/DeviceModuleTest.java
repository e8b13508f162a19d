package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.base.util.Global;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.view.AddGuideActivity;
import com.garrevan.garrevan.view.DeviceActivity;
import com.garrevan.garrevan.view.ModuleView;
import com.ixsara.host.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home card menu's Wi-Fi update, and the upgrade the cloud announces for the open device (ModuleView). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceModuleTest {
	static final String HEATER = "IXSHTR000000000001";
	@Rule
	public final AppHost host = new AppHost();
	Activity main;
	String uid;

	@Before
	public void start() throws Exception {
		main = HomeJobsTest.launch(host);
		uid = host.cloud.account("13900000022", "secret1", "Tom", HEATER);
		host.login("13900000022", "secret1");
		host.current = main;
		assertTrue(host.await(() -> DeviceManager.instance().getDeviceList().size() == 1, 8000));
		host.idle(1500);
	}

	@Test
	public void updateWifiFromTheCardMenu() throws Exception {
		DeviceMenuTest.menu(main, "Heater", 4);
		host.follow(1500);
		assertEquals(AddGuideActivity.class, host.current.getClass());
		assertEquals(main.getString(R.string.menu_update_wifi), ((TextView) host.current.findViewById(R.id.title)).getText().toString());
		assertEquals(HEATER, host.current.getIntent().getStringExtra("deviceId"));
	}

	@Test
	public void upgradeAnnouncedForTheOpenDevice() throws Exception {
		((View) card(main, "Heater").getParent()).findViewById(R.id.preview_layout).performClick();
		host.follow(2000);
		assertEquals(DeviceActivity.class, host.current.getClass());
		assertTrue(host.await(() -> HEATER.equals(Global.curDid), 3000));
		host.cloud.push(uid, "{\"cmd\":\"notify\",\"type\":\"upgrade\",\"from\":\"" + HEATER + "\",\"ver\":\"1.0\",\"newVer\":\"1.1\",\"cancel\":1,\"otaType\":1}");
		host.follow(2000);
		Activity prompt = host.current;
		assertEquals(ModuleView.class, prompt.getClass());
		assertTrue(((TextView) prompt.findViewById(R.id.content1)).getText().toString().startsWith("Heater\n"));
		prompt.findViewById(R.id.confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		String done = main.getString(R.string.module_upgrade_success, "Heater");
		assertTrue(host.await(() -> done.equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(prompt.isFinishing());
	}
}
