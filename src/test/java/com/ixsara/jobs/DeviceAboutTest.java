package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static com.ixsara.jobs.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.R;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.garrevan.view.DeviceAboutActivity;
import com.garrevan.garrevan.view.DeviceActivity;
import com.garrevan.view.service.ViewManager;
import com.garrevan.view.widget.HelpView;
import com.garrevan.view.widget.HistoryView;
import com.ixsara.host.AppHost;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device page's menu: about (version, help, problems, feedback, upgrade, reset), help, history, share. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceAboutTest {
	static final String HEATER = "IXSHTR000000000001", HEATER2 = "IXSHTR000000000002";
	static final int HELP = 0, HISTORY = 1, SHARE = 2, USERS = 3, ABOUT = 4;
	@Rule
	public final AppHost host = new AppHost();

	/** One app run a class: the app's singletons outlive a second log-in in the same JVM. */
	@Test
	public void pageMenuJobs() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000021", HEATER, HEATER2);
		Activity page = openPage(host, main, "Heater");
		helpHistoryAndShare(page);
		about(page);
	}

	private void about(Activity page) throws Exception {
		Activity about = pageMenu(host, page, HEATER, ABOUT);
		assertEquals(DeviceAboutActivity.class, about.getClass());
		assertTrue(host.cloud.calls().toString().contains("GET /v1/device/version/" + HEATER));
		assertEquals(about.getString(R.string.device_latest_version, "1.0_1.0"), ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.version_img).getVisibility());
		assertEquals("https://help.example.com/heater", opened(about, R.id.help_layout, "WebViewActivity").getStringExtra("url"));
		assertEquals("https://help.example.com/heater/faq", opened(about, R.id.problem_layout, "WebViewActivity").getStringExtra("url"));
		assertEquals(HEATER, opened(about, R.id.version_layout, "ModuleUpdateActivity").getExtras().get("moduleInfo"));
		assertEquals(4, opened(about, R.id.reset_layout, "ResetGuide").getIntExtra("oper_type", 0));
		// device feedback goes to the cloud with the device's id
		about.findViewById(R.id.feedback_layout).performClick();
		host.follow(1000);
		Activity feedback = host.current;
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("Too loud");
		((EditText) feedback.findViewById(R.id.contact_edit)).setText("13900000021");
		feedback.findViewById(R.id.btn_fun_text).performClick();
		assertTrue(host.await(() -> host.cloud.calls().stream().anyMatch(c -> c.startsWith("POST /v1/device/feedback")
				&& c.contains(HEATER) && c.contains("Too loud")), 5000));
		// a device without a newer firmware refuses the upgrade
		Activity about2 = host.launch(new Intent().setClassName(AppHost.PACKAGE, DeviceAboutActivity.class.getName()).putExtra("deviceId", HEATER2));
		assertTrue(host.await(() -> VersionManager.instance().getVersion(HEATER2) != null, 5000));
		about2.findViewById(R.id.version_layout).performClick();
		assertEquals(about2.getString(R.string.module_not_need_upgrade), ShadowToast.getTextOfLatestToast());
	}

	private void helpHistoryAndShare(Activity page) throws Exception {
		HelpView help = (HelpView) pageMenu(host, page, HEATER, HELP);
		String url = shadowOf((android.webkit.WebView) help.findViewById(R.id.help_content)).getLastLoadedUrl();
		assertEquals("file://" + Constant.SOFT_PATH + "/IXS_HTR_H01/help/help.html", url);
		assertTrue(new File(url.substring(7)).isFile());
		HistoryView history = (HistoryView) pageMenu(host, page, HEATER, HISTORY);
		assertEquals(3, ((ListView) history.findViewById(R.id.history_content)).getAdapter().getCount());
		// share to friends: WeChat is not installed; SMS carries the device and the download link
		share(page, 0);
		assertEquals(page.getString(R.string.share_noinstall_weixin), ShadowToast.getTextOfLatestToast());
		share(page, 5);
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("Heater")
				&& sms.getStringExtra("sms_body").contains(AppConfig.APP_DOWNLOAD_URL));
	}

	private void share(Activity page, int platform) throws Exception {
		pageMenu(host, page, HEATER, SHARE);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_grid_view);
		grid.performItemClick(null, platform, platform);
	}

	/** Taps the about row with the id, checks the screen it starts and returns its intent; the about screen stays. */
	private Intent opened(Activity about, int row, String screen) {
		about.findViewById(row).performClick();
		Intent it = shadowOf(about).getNextStartedActivity();
		assertEquals("com.garrevan.garrevan.view." + screen, it.getComponent().getClassName());
		return it;
	}

	/** Opens the device's page from its home card. */
	static Activity openPage(AppHost host, Activity main, String name) throws Exception {
		((View) card(main, name).getParent()).findViewById(R.id.preview_layout).performClick();
		host.follow(2000);
		assertEquals(DeviceActivity.class, host.current.getClass());
		return host.current;
	}

	/** Opens the page's menu, taps the entry and returns the screen it leads to. */
	static Activity pageMenu(AppHost host, Activity page, String did, int entry) throws Exception {
		host.current = page;
		text(page, "Menu").performClick();
		host.idle(300);
		((ListView) ViewManager.getContainer(did, true).getView("menu").getView()).performItemClick(null, entry, entry);
		host.follow(1500);
		return host.current;
	}
}
