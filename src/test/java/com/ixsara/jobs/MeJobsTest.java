package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.garrevan.baseapp.R;
import com.garrevan.base.util.Util;
import com.garrevan.garrevan.service.UpdateService;
import com.ixsara.host.AppHost;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab of a logged-in user: its header, the screens its entries open, and the app update. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MeJobsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void meTabOpensItsScreensAndUpdatesTheApp() throws Exception {
		host.cloud.account("13900000002", "secret2", "Ann", "IXSHTR000000000001");
		Activity login = host.login("13900000002", "secret2");
		assertTrue(login.isFinishing());
		Activity main = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.MainActivity"));
		main.findViewById(R.id.indicator_me).performClick();
		assertTrue(host.await(() -> AppHost.texts(main).contains("Ann"), 5000));
		int[] entries = {R.id.me_login_txt, R.id.me_hand_add_layout, R.id.mine_msg, R.id.device_share, R.id.sailed_service,
				R.id.my_family, R.id.me_message_set_layout, R.id.me_about_layout};
		String[] opens = {"MyAccountActivity", "CategoryListActivity", "MsgListActivity", "DeviceSelectActivity",
				"SailedServiceActivity", "FamilyActivity", "MessageSettingActivity", "AboutActivity"};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("com.garrevan.garrevan.view." + opens[i], next.getComponent().getClassName());
		}

		// 1.0 is the latest: the version row says so
		main.findViewById(R.id.me_version_layout).performClick();
		assertTrue(host.await(() -> "No new version".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(host.cloud.calls().toString().contains("GET /v1/app/version/1/android"));

		// a forced 2.0: the dialog can't be cancelled, Update downloads the APK with a notification
		String md5 = host.cloud.appVersion("2.0", 2, 1, 300000);
		main.findViewById(R.id.me_version_layout).performClick();
		assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.texts(main).size() > 0 && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.confirm).performClick();
		Intent update = shadowOf(host.app).getNextStartedService();
		while (!UpdateService.class.getName().equals(update.getComponent().getClassName())) {
			update = shadowOf(host.app).getNextStartedService();
		}
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
		assertTrue(host.await(() -> shadowOf(host.app).getNextStoppedService() != null, 10000));
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : host.app.getFilesDir();
		assertEquals(md5, Util.md5(new File(dir, "app_2.0.apk")));
	}
}
