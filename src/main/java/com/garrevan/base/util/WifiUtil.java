package com.garrevan.base.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: switching it on, scanning, and the network it is on.
 */
public class WifiUtil {
	private final WifiManager wifiManager;

	public WifiUtil(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnable() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * True when the last scan saw a network with this SSID.
	 */
	public boolean isSSIDEnable(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null && ssid != null) {
			for (ScanResult r : results) {
				if (ssid.equals(r.SSID)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The SSID of the connected network without its quotes, or null when it is not known.
	 */
	public String getCurrentSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return null;
		}
		return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
	}
}
