package com.norbelix.mobile.lbs.location.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The network location request's params: the access points of the latest Wi-Fi scan, strongest first; the cells of the latest cell scan. */
@RunWith(RobolectricTestRunner.class)
public class HotspotManagerTest {

    @Test
    public void paramsCarryScannedAccessPoints() {
        Application app = ApplicationProvider.getApplicationContext();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(ap("aa:aa", -80), ap("bb:bb", -50)));

        String params = new HotspotManager(app).getLocationParamString(false, false, false);

        assertTrue(params, params.contains("wifi=1"));
        assertTrue(params, params.endsWith("aps=bb:bb,50|aa:aa,80"));
    }

    @Test
    public void noScanNoParams() {
        Application app = ApplicationProvider.getApplicationContext();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);

        assertEquals("", new HotspotManager(app).getLocationParamString(false, false, false));
    }

    @Test
    public void cellCountIsTheNumberOfScannedCells() {
        Application app = ApplicationProvider.getApplicationContext();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setNetworkOperator("46001");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(10, 20);
        shadowOf(telephony).setCellLocation(cell);

        HotspotManager manager = new HotspotManager(app);
        manager.collectHotspots(new LocationParams(), true, 0);

        assertEquals(1, manager.getCellCount());
    }

    private static ScanResult ap(String bssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = "net";
        r.level = level;
        return r;
    }
}
