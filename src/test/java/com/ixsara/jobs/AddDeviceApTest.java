package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.widget.EditText;

import com.garrevan.base.R;
import com.garrevan.garrevan.view.APBindDeviceActivity;
import com.ixsara.host.AppHost;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceApTest extends AddDeviceJobs {
	@Test
	public void apModeConfiguresAndBindsTheDevice() throws Exception {
		device(HEATER);
		Activity main = login();
		wifi("Home", "Home", "IXS_100IXSHTR001_A1B2");
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity guide = host.launch(screen("AddGuideActivity").putExtra("device_model", "100IXSHTR001").putExtra("oper_type", 1));
		guide.findViewById(R.id.btn_fun_text).performClick();
		host.follow(2000);
		((ViewPager) host.current.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.next_step_btn).performClick();
		host.follow(1000);
		Activity ap = host.current;
		assertEquals(APBindDeviceActivity.class, ap.getClass());
		((EditText) ap.findViewById(R.id.bind_wifi_password)).setText("pw123456");
		ap.findViewById(R.id.bind_step2_btn).performClick();
		Thread android = joinsEnabledNetworks();
		host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		assertTrue(host.await(() -> ap.isFinishing(), 40000));
		android.interrupt();
		assertTrue(device.heard.toString(), device.heard.contains("ap Home pw123456 3 100IXSHTR001"));
		assertTrue(host.cloud.calls().toString().contains("POST /v1/user/device/bind/" + HEATER));
		host.idle(1000);
		assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("Heater 2"));
	}

	/** Plays Android's part: the network the app enables becomes the connected one. */
	private Thread joinsEnabledNetworks() {
		ShadowWifiManager wm = shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE));
		Thread t = new Thread(() -> {
			Pair<Integer, Boolean> last = wm.getLastEnabledNetwork();
			try {
				while (true) {
					Thread.sleep(100);
					Pair<Integer, Boolean> now = wm.getLastEnabledNetwork();
					if (now != null && !now.equals(last)) {
						last = now;
						WifiConfiguration c = wm.getWifiConfiguration(now.first);
						WifiInfo info = ShadowWifiInfo.newInstance();
						shadowOf(info).setSSID(c.SSID.replace("\"", ""));
						shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
						wm.setConnectionInfo(info);
					}
				}
			} catch (Exception stopped) {
				// the test is over
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
