/*
 * Keeps one shared c instance, wired into a d and an e by the lazy a(), and serializes the other
 * calls with synchronized. The boolean a(...) calls c.a(context), then asks the e object to match
 * two string lists against a QHLocation, and marks a match with type 6. The three-argument a(...)
 * passes the lists and location to the d object inside a transaction on c's field a. Recording is
 * throttled to one call per 25 seconds across all instances by static timestamps, and c.a() is
 * called at most once an hour. After b() drops c, lookup returns false and the other calls skip
 * their c work.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.Context;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.OfflineLocation;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

/**
 * 负责读写离线定位数据库并查找位置
 */
public class OfflineLocationManager extends OfflineLocation {

    /**
     * Given to both the recorder and the matcher through their field a; null before a() and after
     * b().
     */
    private c databaseHelper;
    private e locationMatcher;
    private d locationRecorder;
    private Context context;
    /**
     * Static, so the throttle spans every instance; it starts at 0, so the first call passes once
     * elapsedRealtime reaches 25000 ms.
     */
    private static long lastLocateTime;
    private static long lastCleanTime;
    private boolean initialized = false;

    public OfflineLocationManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the three collaborators once, guarded by initialized, and hands d and e the same c;
     * unlike the other methods it is not synchronized.
     */
    @Override
    public void a() {
        if (!this.initialized) {
            this.locationRecorder = new d();
            this.locationMatcher = new e();
            this.databaseHelper = new c();
            this.locationRecorder.a = this.databaseHelper;
            this.locationMatcher.a = this.databaseHelper;
            this.initialized = true;
        }
    }

    @Override
    public synchronized void b() {
        if (this.databaseHelper != null) {
            this.databaseHelper.a();
            this.databaseHelper = null;
        }
    }

    /**
     * Any exception from setup or c.b(context) is printed and swallowed.
     */
    @Override
    public synchronized void c() {
        try {
            a();
            if (this.databaseHelper != null) {
                this.databaseHelper.b(this.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void a(long j) {
        try {
            a.a(j);
            if (this.databaseHelper != null) {
                this.databaseHelper.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void a(String str) {
        if (this.databaseHelper != null) {
            this.databaseHelper.a(str);
        }
    }

    /**
     * A null c returns false before e is consulted; any exception calls c.a() and returns false,
     * so a failure never counts as a match.
     */
    @Override
    public synchronized boolean a(List<String> list, List<String> list2, QHLocation qHLocation, boolean z) {
        boolean matched;
        if (this.databaseHelper == null) {
            return false;
        }
        try {
            this.databaseHelper.a(this.context);
            matched = this.locationMatcher.a(list, list2, qHLocation, z);
            if (matched) {
                qHLocation.setType(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.databaseHelper.a();
            return false;
        }
        return matched;
    }

    @Override
    public synchronized void a(List<String> list, List<String> list2, QHLocation qHLocation) {
        if (!(this.databaseHelper == null || qHLocation == null)) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Example: last accepted at 10000 ms, a call at 30000 ms (gap 20000) does nothing,
            // while one at 35000 ms passes and becomes the new mark, even if its write later
            // fails.
            if (elapsedRealtime - lastLocateTime >= 25000) {
                lastLocateTime = elapsedRealtime;
                try {
                    this.databaseHelper.a(this.context);
                    // The catch below ends the transaction without marking it successful, so a
                    // failed record is not committed.
                    this.databaseHelper.a.beginTransaction();
                    this.locationRecorder.a(list, list2, qHLocation);
                    this.databaseHelper.a.setTransactionSuccessful();
                    this.databaseHelper.a.endTransaction();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {
                        this.databaseHelper.a.endTransaction();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    this.databaseHelper.a();
                }
                // Checked only on calls that passed the throttle; with lastCleanTime at 0, the
                // first such call after one hour of uptime triggers it.
                if (elapsedRealtime - lastCleanTime > 3600000L) {
                    this.databaseHelper.a();
                    lastCleanTime = elapsedRealtime;
                }
            }
        }
    }
}
