package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garrevan.base.define.AppConfig;
import com.garrevan.baseapp.R;
import com.garrevan.garrevan.adapter.Actions;
import com.garrevan.garrevan.view.Feedback;
import com.garrevan.garrevan.view.WebViewActivity;
import com.ixsara.host.AppHost;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About with its QR and share, after-sales with its pages, feedback for the app and for a device, help. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MeServiceJobsTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aboutSharesTheApp() throws Exception {
		Activity about = host.launch(Actions.getIntent("app_about"));
		assertTrue(AppHost.texts(about).toString(), AppHost.texts(about).contains(about.getString(R.string.me_version) + "1.0"));
		assertNotNull(((TextView) about.findViewById(R.id.about_code_img)).getCompoundDrawables()[1]);
		about.findViewById(R.id.btn_fun1).performClick();
		GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_grid_view);
		platforms.performItemClick(null, 5, 5);
		Intent sms = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(AppConfig.APP_DOWNLOAD_URL));
	}

	@Test
	public void afterSalesPagesAndFeedback() throws Exception {
		host.cloud.account("13900000003", "secret3", "Bob", "IXSHTR000000000001");
		host.login("13900000003", "secret3");
		Activity service = host.launch(Actions.getIntent("app_sailed_service"));
		service.findViewById(R.id.problem_txt).performClick();
		host.follow(1000);
		assertEquals(WebViewActivity.class, host.current.getClass());
		android.webkit.WebView page = host.current.findViewById(R.id.progressWebView);
		assertEquals(host.app.getString(R.string.url_question), shadowOf(page).getLastLoadedUrl());
		// a link to another site opens in the browser, not under the page's bridge
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/ad"));
		assertEquals("http://other.example/ad", String.valueOf(shadowOf(host.current).getNextStartedActivity().getData()));
		host.current = service;
		service.findViewById(R.id.feedback_txt).performClick();
		host.follow(1000);
		Activity app = host.current;
		assertEquals(Feedback.class, app.getClass());
		// the text is needed: with a contact only, nothing is sent
		((EditText) app.findViewById(R.id.contact_edit)).setText("13900000003");
		assertFalse(app.findViewById(R.id.btn_fun_text).isEnabled());
		app.findViewById(R.id.btn_fun_text).performClick();
		assertEquals("Enter your feedback", ShadowToast.getTextOfLatestToast());
		((EditText) app.findViewById(R.id.feedback_edit)).setText("The app is slow");
		app.findViewById(R.id.btn_fun_text).performClick();
		assertTrue(host.await(app::isFinishing, 5000));
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		assertTrue(host.cloud.calls().toString().matches("(?s).*POST /v1/app/feedback/1 .*The app is slow.*"));
		// a device's feedback, as its about page opens it
		Activity device = host.launch(Actions.getIntent("app_feedback").putExtra("deviceModel", "Heater").putExtra("deviceId", "IXSHTR000000000001"));
		((EditText) device.findViewById(R.id.contact_edit)).setText("13900000003");
		((EditText) device.findViewById(R.id.feedback_edit)).setText("It stays cold");
		device.findViewById(R.id.btn_fun_text).performClick();
		assertTrue(host.await(device::isFinishing, 5000));
		assertTrue(host.cloud.calls().toString().matches("(?s).*POST /v1/device/feedback .*It stays cold.*IXSHTR000000000001.*"));
		// help offers nothing yet
		Activity help = host.launch(new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view.HelpActivity"));
		ArrayList<View> items = new ArrayList<>();
		help.getWindow().getDecorView().findViewsWithText(items, help.getString(R.string.common_problem), View.FIND_VIEWS_WITH_TEXT);
		items.get(0).performClick();
		assertEquals("Not available yet", ShadowToast.getTextOfLatestToast());
	}
}
