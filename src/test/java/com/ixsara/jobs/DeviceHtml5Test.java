package com.ixsara.jobs;

import static com.ixsara.jobs.HomeJobsTest.card;
import static com.ixsara.jobs.HomeJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevan.base.DeviceNative;
import com.garrevan.base.R;
import com.garrevan.base.util.FileUtil;
import com.garrevan.garrevan.view.AddGuideActivity;
import com.garrevan.garrevan.view.ShowDevice;
import com.ixsara.host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** An HTML5 cloud device: its page from the page zip in ShowDevice, talking to the app through the DeviceNative bridge. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceHtml5Test {
	static final String LAMP = "IXSLMP000000000001";
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void openTheLampPageAndUseTheBridge() throws Exception {
		Activity main = HomeJobsTest.launch(host);
		logIn(host, main, "13900000021", LAMP);
		((View) card(main, "Lamp").getParent()).findViewById(R.id.preview_layout).performClick();
		host.follow(2000);
		Activity page = host.current;
		assertEquals(ShowDevice.class, page.getClass());
		WebView web = AppHost.find(page.getWindow().getDecorView(), WebView.class);
		assertEquals("file:///mnt/sdcard/garrevan/cloudWindow/IXS_LMP_L01/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(FileUtil.readSdcardFileContent("IXS_LMP_L01", "index.html").contains("cloud.query()"));
		// a link to another site opens in the browser, not under the bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/ad"));
		// the page's calls, as its script makes them
		DeviceNative cloud = (DeviceNative) shadowOf(web).getJavascriptInterface("cloud");
		assertTrue(host.await(() -> cloud.query().contains("\"2\":\"60\""), 5000));
		assertEquals("Tom", new JSONObject(cloud.getUser()).getString("name"));
		cloud.opt("2", "70");
		assertTrue(host.await(() -> "70".equals(host.cloud.status(LAMP, "2")), 5000));
		// the status that comes back is handed to the page's post()
		assertTrue(host.await(() -> shadowOf(web).getLastLoadedUrl().contains("post('{") && shadowOf(web).getLastLoadedUrl().contains("\"as\":{\"2\":\"70\"}"), 5000));
		assertTrue(cloud.query().contains("\"2\":\"70\""));
		// the menu calls: rename, then update Wi-Fi
		cloud.editName();
		host.idle(500);
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("Bedside");
		edit.findViewById(R.id.confirm).performClick();
		assertTrue(host.await(() -> shadowOf(web).getLastLoadedUrl().contains("updateDeviceName('Bedside')"), 5000));
		assertTrue(host.cloud.calls().contains("PUT /v1/device/" + LAMP + " {\"name\":\"Bedside\"}"));
		cloud.updateWifi();
		host.follow(1500);
		assertEquals(AddGuideActivity.class, host.current.getClass());
		assertEquals(page.getString(R.string.menu_update_wifi), ((TextView) host.current.findViewById(R.id.title)).getText().toString());
	}
}
