package com.norbelix.mobile.lbs.location.cell;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;

/**
 * The Wi-Fi side of HotspotManager: each scan reads the system's last scan results, one record
 * per access point, and marks the connected one.
 */
class WifiScanner extends ScannerBase {
    private WifiManager wifiManager;

    WifiScanner(Context context) {
        this.context = context;
    }

    @Override
    protected void start() {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        requestScan(SystemClock.elapsedRealtime(), 0);
    }

    @Override
    protected void stop() {
    }

    @Override
    protected boolean requestCellUpdate() {
        try {
            return wifiManager != null && wifiManager.startScan();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean scan(long ts, Map<String, ApInfo> gets) {
        if (!isEnabled()) {
            return false;
        }
        WifiInfo connected = wifiManager.getConnectionInfo();
        String connectedBssid = connected == null ? null : connected.getBSSID();
        lastRecord = null;
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return false;
        }
        for (ScanResult result : results) {
            ApInfo ap = new ApInfo();
            ap.bssid = result.BSSID;
            ap.ssid = result.SSID;
            ap.setSignal(result.level);
            ap.setTimestamp(ts);
            if (result.BSSID != null && result.BSSID.equals(connectedBssid)) {
                ap.setConnected(true);
                lastRecord = ap;
            }
            gets.put(ap.getKey(), ap);
        }
        return true;
    }

    boolean isEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** Whether the device seems to move between scans: not judged, so no. */
    boolean isMoving() {
        return false;
    }

    List<ApInfo> getAccessPoints(long timeoutMs, long maxAgeMs) {
        return getCells(timeoutMs, maxAgeMs);
    }

    ApInfo getConnectedWifi() {
        return lastRecord;
    }
}
