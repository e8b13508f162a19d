package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.CommitDeviceTypeActivity;
import com.garrevan.garrevan.view.DeviceTypeMatchActivity;
import com.garrevan.garrevan.view.DeviceTypeSmartMatchResultActivity;
import com.garrevan.view.service.ViewManager;
import com.ixsara.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Smart matching of an IR appliance: the remote learns a key, the own library's codes come back, one is taken. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IRSmartMatchJobsTest {
	static final String IR = "IXSIRC000000000001";
	@Rule
	public final AppHost host = new AppHost();

	/** Logs in as the host of the given devices and opens the control page of the first, as the home list does. */
	static Activity openDevice(AppHost host, String phone, String... dids) throws Exception {
		host.cloud.account(phone, "secret1", "Tom", dids);
		host.login(phone, "secret1");
		host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.ixsara.zhihuiyun.SplashActivity"));
		assertTrue(host.await(() -> ViewManager.getDeviceView(dids[0]) != null, 10000));
		Activity page = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.DeviceActivity")
				.putExtra("deviceId", dids[0]));
		page.onWindowFocusChanged(true); // as the window manager does once the page is shown
		host.follow(2000);
		return page;
	}

	/** Clicks the page widget of that name on the device's control page. */
	static void press(AppHost host, String did, String name) throws Exception {
		ViewManager.getDeviceView(did).getMainContainer().getView(name).getView().performClick();
		host.follow(3000);
	}

	/** Smart match, then the rules of the matched list: another code is written to dvid 24, the same one is refused, an offline device too. */
	@Test
	public void smartMatchTakesTheFirstCodeTheLearntKeyFits() throws Exception {
		openDevice(host, "13900000011", IR);
		press(host, IR, "match");
		assertEquals(DeviceTypeMatchActivity.class, host.current.getClass());
		host.current.findViewById(R.id.btn_smart_match).performClick();
		host.follow(4000);
		Activity result = host.current;
		assertEquals(DeviceTypeSmartMatchResultActivity.class, result.getClass());
		assertEquals(View.VISIBLE, result.findViewById(R.id.success_layout).getVisibility());
		assertTrue(host.cloud.calls().toString().contains("GET /v1/ir/selfMatched/A1B2"));
		assertEquals("1001", host.cloud.status(IR, "24"));
		assertEquals("1001", host.cloud.status(IR, "17"));

		((ViewGroup) result.findViewById(R.id.success_layout)).getChildAt(1).performClick();
		press(host, IR, "match");
		Activity match = host.current;
		ListView list = match.findViewById(R.id.match_result_list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(match.getString(R.string.tip_result_no_change), ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		host.follow(2000);
		assertEquals("1002", host.cloud.status(IR, "24"));
		host.cloud.online(IR, false);
		host.idle(1000);
		match.findViewById(R.id.btn_smart_match).performClick();
		assertEquals(match.getString(R.string.tip_device_offline), ShadowToast.getTextOfLatestToast());

		// a failed match lets the user report the appliance; both brand and model are needed
		host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.DeviceTypeSmartMatchResultActivity")
				.putExtra("matchResult", "fail").putExtra("deviceId", IR));
		((ViewGroup) host.current.findViewById(R.id.fail_layout)).getChildAt(2).performClick();
		host.follow(2000);
		Activity commit = host.current;
		assertEquals(CommitDeviceTypeActivity.class, commit.getClass());
		((EditText) commit.findViewById(R.id.edit_brand_name)).setText("Kelon");
		assertFalse(commit.findViewById(R.id.btn_commit).isEnabled());
		((EditText) commit.findViewById(R.id.edit_device_model)).setText("KFR-35GW");
		commit.findViewById(R.id.btn_commit).performClick();
		host.follow(2000);
		assertEquals(commit.getString(R.string.report_brand_model_success), ShadowToast.getTextOfLatestToast());
		assertTrue(commit.isFinishing());
		assertTrue(host.cloud.calls().toString().contains("POST /v1/ir/report {\"brand\":\"Kelon\",\"model\":\"KFR-35GW\""));
	}
}
