package com.norbelix.mobile.lbs.location.cell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the location SDK's scanners: a subclass starts and stops its system listeners and fills
 * a map with the records one scan finds; the base keeps the latest map and the connected record.
 */
abstract class ScannerBase {
    protected Context context;
    /** The record of the cell or access point the device is connected to, or null. */
    protected ApInfo lastRecord;
    private final Map<String, ApInfo> records = new HashMap<String, ApInfo>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract void start();

    protected abstract void stop();

    /** Asks the system for fresh data before a scheduled scan; false when it can't. */
    protected abstract boolean requestCellUpdate();

    /** Puts the records found at ts into gets; false when nothing could be read. */
    protected abstract boolean scan(long ts, Map<String, ApInfo> gets);

    /** Scans now (reason 1: location changed, 2: cell info changed, 0: scheduled). */
    protected void requestScan(long ts, int reason) {
        Map<String, ApInfo> found = new HashMap<String, ApInfo>();
        if (scan(ts, found)) {
            synchronized (records) {
                records.clear();
                records.putAll(found);
            }
        }
    }

    /** One scan after delayMs, once the system was asked to update. */
    protected void scheduleScan(long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestCellUpdate();
                requestScan(SystemClock.elapsedRealtime(), 0);
            }
        }, delayMs);
    }

    /** Scans now, once the system was asked to update; the scan runs at once, within any timeout. */
    void requestScan(long timeoutMs) {
        requestCellUpdate();
        requestScan(SystemClock.elapsedRealtime(), 0);
    }

    /** The records of the latest scan not older than maxAgeMs, strongest (and connected) first. */
    List<ApInfo> getCells(long timeoutMs, long maxAgeMs) {
        long now = SystemClock.elapsedRealtime();
        List<ApInfo> out = new ArrayList<ApInfo>();
        synchronized (records) {
            for (ApInfo record : records.values()) {
                if (now - record.getTimestamp() <= maxAgeMs) {
                    out.add(record);
                }
            }
        }
        Collections.sort(out);
        return out;
    }

    /** The record the device is connected to, or null. */
    ApInfo getServingCell() {
        return lastRecord;
    }
}
