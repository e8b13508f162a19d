package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.base.ProductCatalog;
import com.garrevan.base.R;
import com.garrevan.garrevan.view.APBindDeviceActivity;
import com.ixsara.cloudstub.DeviceStub;
import com.ixsara.host.AppHost;

import java.net.InetAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** Steps shared by the add-device job tests: the app against the cloud stand-in, Wi-Fi from the shadows, a stand-in device. */
abstract class AddDeviceJobs {
	static {
		// Smart config sends three of four rounds as multicast to 234.x; a test must not send them.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkMulticast(InetAddress maddr) {
				throw new SecurityException("no multicast from a test");
			}
		});
	}

	static final String HEATER = "IXSHTR000000000002";
	@Rule
	public final AppHost host = new AppHost();
	DeviceStub device;

	@After
	public void stop() {
		if (device != null) {
			device.stop();
		}
	}

	Intent screen(String name) {
		return new Intent().setClassName(AppHost.PACKAGE, "com.garrevan.garrevan.view." + name);
	}

	/** Starts the stand-in device of the cloud's did. */
	void device(String did) throws Exception {
		device = host.cloud.device(did).start();
	}

	/** Logs a new account in through the login screen over the main screen; returns the main screen. */
	Activity login(String... dids) throws Exception {
		Activity main = host.launch(screen("MainActivity"));
		String phone = "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
		host.cloud.account(phone, "secret1", "Tom", dids);
		host.login(phone, "secret1");
		assertTrue(host.await(() -> ProductCatalog.instance().getCategoryByCode("100IXSHTR001") != null, 5000));
		return main;
	}

	void click(Activity a, int position) throws Exception {
		ListView list = a.findViewById(R.id.category_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		host.follow(2000);
	}

	/** The phone is on Wi-Fi at 127.0.0.1 (the DHCP server too), joined to ssid (null: unreadable); the scan sees the given networks. */
	void wifi(String ssid, String... seen) throws Exception {
		Context app = host.app;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		ShadowWifiManager wm = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		wm.setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = 0x0100007F;
		dhcp.ipAddress = 0x0100007F;
		wm.setDhcpInfo(dhcp);
		List<ScanResult> scans = new ArrayList<>();
		for (String s : seen) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			r.capabilities = "[WPA2-PSK-CCMP][ESS]";
			scans.add(r);
		}
		wm.setScanResults(scans);
	}

	/** The app may read the Wi-Fi scan, which takes the location permission and a location provider on. */
	void locating() {
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** On the guide: Next, then the Wi-Fi password and start; returns the configuring screen. */
	Activity configure(String password) throws Exception {
		((ViewPager) host.current.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.next_step_btn).performClick();
		host.follow(1000);
		Activity step = host.current;
		((EditText) step.findViewById(R.id.bind_wifi_password)).setText(password);
		step.findViewById(R.id.bind_step2_btn).performClick();
		return step;
	}

	/** On the AP-mode guide: Next, then the Wi-Fi password and start; true once the AP screen finished (within 40 s). */
	boolean apConfigure(String password) throws Exception {
		Activity ap = configure(password);
		assertEquals(APBindDeviceActivity.class, ap.getClass());
		Thread android = joinsEnabledNetworks();
		host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		boolean done = host.await(() -> ap.isFinishing(), 40000);
		android.interrupt();
		return done;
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
