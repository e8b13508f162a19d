package com.garrevan.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Network facts the pairing library needs.
 */
public class NetworkUtil {

    /**
     * The phone's Wi-Fi IPv4 address as Android gives it (lowest byte first), 0 when none.
     */
    public static int getLocalIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getIpAddress();
    }
}
