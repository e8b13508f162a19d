package com.garrevan.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi control for pairing: scans, finds a device's AP by model, switches between the device's
 * AP and the router.
 */
@SuppressWarnings("deprecation")
public class WifiUtil {

    private final WifiManager wifiManager;
    private List<String> mWifiSSIDList = new ArrayList<String>();

    public WifiUtil(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void startScan() {
        wifiManager.startScan();
    }

    /** Takes the SSIDs of the latest scan into getmWifiSSIDList(). */
    public void updateWifiList() {
        List<String> list = new ArrayList<String>();
        for (ScanResult result : scanResults()) {
            list.add(result.SSID);
        }
        mWifiSSIDList = list;
    }

    public List<String> getmWifiSSIDList() {
        return mWifiSSIDList;
    }

    /** The SSID connected to, without quotes; null when none. */
    public String getCurrentSSID() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        return ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * A device's AP in the latest scan: an SSID whose second "_" part is the model.
     */
    public String foundSSIDByModel(String model) {
        for (ScanResult result : scanResults()) {
            String[] parts = result.SSID.split("_");
            if (parts.length > 1 && parts[1].equalsIgnoreCase(model)) {
                return result.SSID;
            }
        }
        return null;
    }

    public boolean isSSIDAvailable(String ssid) {
        return find(ssid) != null;
    }

    /**
     * Security of a network in the latest scan as the device's AP config expects it: 0 open,
     * 1 WEP, 2 WPA, 3 WPA2.
     */
    public int checkWifiCipherIndex(String ssid) {
        ScanResult result = find(ssid);
        String caps = result == null ? "" : result.capabilities;
        if (caps.contains("WPA2")) {
            return 3;
        } else if (caps.contains("WPA")) {
            return 2;
        } else if (caps.contains("WEP")) {
            return 1;
        }
        return 0;
    }

    /**
     * Joins the network; a null password uses the saved configuration, or an open network when
     * none is saved. True when Android accepted the switch.
     */
    public boolean connectWifi(String ssid, String pwd) {
        WifiConfiguration config = findConfiguration(ssid);
        int netId;
        if (config != null && pwd == null) {
            netId = config.networkId;
        } else {
            config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            if (pwd == null) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + pwd + "\"";
            }
            netId = wifiManager.addNetwork(config);
        }
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }

    public void connect(String ssid, String pwd) {
        connectWifi(ssid, pwd);
    }

    public WifiInfo getCurrWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        return list == null ? new ArrayList<WifiConfiguration>() : list;
    }

    /** The saved configuration of the network, or null. */
    public WifiConfiguration findConfiguration(String ssid) {
        for (WifiConfiguration config : getConfiguration()) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    private ScanResult find(String ssid) {
        for (ScanResult result : scanResults()) {
            if (result.SSID.equals(ssid)) {
                return result;
            }
        }
        return null;
    }

    private List<ScanResult> scanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        return results == null ? new ArrayList<ScanResult>() : results;
    }
}
