/*
 * Reads the current Wi-Fi connection and the scan results from the system WifiManager through a
 * process-wide singleton. It copies them into WifiConnectionInfo and WifiScanList objects stamped
 * with the current time in milliseconds. getScanResultList calls getConnectionInfo first so that
 * it can drop the connected access point, matched by BSSID, from the list. Both methods return
 * null unless Wi-Fi is in the enabled state.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取WIFI数据的API。
 * <pre>
 *     WiFiManager wiFiManager = WiFiManager.getInstance(this);
 *     WifiConnectionInfo wifiConnectionInfo = wiFiManager.getConnectionInfo();
 *     WifiScanList wifiScanList = wiFiManager.getScanResultList();
 * </pre>
 */
public class WiFiManager {
    private static WiFiManager instance;
    private WifiManager wifiManager;


    private WiFiManager(Context context) {
        super();
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The first caller's context fixes the WifiManager used; later contexts are ignored.
     */
    public static WiFiManager getInstance(Context context) {
        if (instance == null) {
            instance = new WiFiManager(context);
        }
        return instance;
    }

    /**
     * Takes bytes from the lowest first, so the low byte becomes the first octet; 0x0100A8C0
     * becomes 192.168.0.1. If address creation fails, the exception is printed and an empty string
     * is returned.
     */
    private static String int2IP(int i) {
        String ip = "";
        try {
            ip = Inet4Address.getByAddress(
                    new byte[]{(byte) (0xff & i),
                            (byte) ((0xff00 & i) >> 8),
                            (byte) ((0xff0000 & i) >> 16),
                            (byte) ((0xff000000 & i) >> 24)}).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ip;
    }

    /**
     * 获取当前连接的WiFi信息，WiFi未开启或无连接信息时返回null。
     */
    public final WifiConnectionInfo getConnectionInfo() {
        WifiConnectionInfo result = null;
        // Any state other than enabled, including enabling or disabling, returns null.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }
        result = new WifiConnectionInfo();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }

        result.bssid = wifiInfo.getBSSID();
        result.macAddress = wifiInfo.getMacAddress();
        // The integer address is converted into dotted text by int2IP.
        result.ip = int2IP(wifiInfo.getIpAddress());
        result.ssid = wifiInfo.getSSID();
        result.timestamp = String.valueOf(System.currentTimeMillis());

        return result;
    }

    /**
     * 获取Wifi扫描列表，不含当前连接的网络。
     */
    public final WifiScanList getScanResultList() {

        WifiScanList result = null;
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }

        // May be null, in which case no scan entry is skipped.
        WifiConnectionInfo wifiConnectionInfo = getConnectionInfo();

        List<ScanResult> scanResults = wifiManager.getScanResults();
        // A null or empty scan list returns null rather than an empty list.
        if (scanResults == null || scanResults.size() <= 0) {
            return null;
        }

        result = new WifiScanList();
        result.timestamp = String.valueOf(System.currentTimeMillis());
        result.entries = new ArrayList<>();

        for (ScanResult wifiResult : scanResults) {

            // Skips the entry whose BSSID equals the connected one. Three results that include the
            // connected network give two entries, and a list holding only that network returns an
            // empty, non-null list.
            if (wifiConnectionInfo != null && wifiResult.BSSID.equals(wifiConnectionInfo.bssid)) {
                continue;
            }
            WifiScanList.WifiScanEntry scanEntry = result.new WifiScanEntry();
            scanEntry.bssid = wifiResult.BSSID;
            scanEntry.ssid = wifiResult.SSID;
            // The signal level is stored as its decimal string.
            scanEntry.level = wifiResult.level + "";

            result.entries.add(scanEntry);
        }

        return result;
    }
}
