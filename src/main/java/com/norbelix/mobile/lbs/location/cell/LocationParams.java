package com.norbelix.mobile.lbs.location.cell;

import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * What HotspotManager gathers for a network location request: device ids, the GPS fix, the cells
 * and access points of the latest scans; appendTo writes them as the request's query.
 */
public class LocationParams {
    /** Set once a process. */
    public static String model;
    public static String macMd5;
    public static String sdkVersion;

    public String imeiMd5;
    public String verifyId;
    public String oaid;
    public String token;
    public Location gpsLocation;
    public int networkType;
    public String localIpv4;
    public String localIpv6;
    public String packageName;
    public String userTag;
    public long scanTime;
    public List<ApInfo> cells;
    public ApInfo servingCell;
    public List<ApInfo> accessPoints;
    public ApInfo connectedWifi;

    /** Something to locate by: a cell, an access point or a GPS fix. */
    public boolean isValid() {
        return (cells != null && !cells.isEmpty()) || (accessPoints != null && !accessPoints.isEmpty()) || gpsLocation != null;
    }

    /**
     * Appends the params as "key=value" pairs joined by "&" ("+" in values written as plus); with
     * useGzip the whole query is gzipped and Base64-encoded. False when nothing can be located.
     */
    public boolean appendTo(StringBuilder sb, boolean withGps, boolean withLocalIp, String plus, boolean wifiEnabled,
                            boolean useGzip, boolean needCells) {
        if (!isValid()) {
            return false;
        }
        StringBuilder q = new StringBuilder();
        add(q, "imei", imeiMd5, plus);
        add(q, "vid", verifyId, plus);
        add(q, "oaid", oaid, plus);
        add(q, "token", token, plus);
        add(q, "model", model, plus);
        add(q, "mac", macMd5, plus);
        add(q, "sdk", sdkVersion, plus);
        add(q, "pkg", packageName, plus);
        add(q, "tag", userTag, plus);
        add(q, "nt", String.valueOf(networkType), plus);
        add(q, "wifi", wifiEnabled ? "1" : "0", plus);
        if (withLocalIp) {
            add(q, "ip4", localIpv4, plus);
            add(q, "ip6", localIpv6, plus);
        }
        if (withGps && gpsLocation != null) {
            add(q, "gps", gpsLocation.getLatitude() + "," + gpsLocation.getLongitude() + "," + gpsLocation.getAccuracy(), plus);
        }
        if (needCells) {
            add(q, "cells", join(cells), plus);
        }
        add(q, "aps", join(accessPoints), plus);
        String query = q.toString();
        if (useGzip) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                GZIPOutputStream gz = new GZIPOutputStream(out);
                gz.write(query.getBytes(StandardCharsets.UTF_8));
                gz.close();
                query = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP | Base64.URL_SAFE);
            } catch (Exception e) {
                return false;
            }
        }
        sb.append(query);
        return true;
    }

    private static String join(List<ApInfo> records) {
        if (records == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ApInfo record : records) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(record.getKey());
        }
        return sb.toString();
    }

    private static void add(StringBuilder q, String key, String value, String plus) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (q.length() > 0) {
            q.append('&');
        }
        q.append(key).append('=').append(value.replace("+", plus));
    }
}
