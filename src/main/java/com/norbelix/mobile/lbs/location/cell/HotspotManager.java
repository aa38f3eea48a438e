/*
 * Collects the inputs for a network location request into a LocationParams. It lazily starts a
 * cell scanner and a Wi-Fi scanner, requests scans, and reads cells and access points. It then
 * fills in device identifiers, a recent GPS fix, the network type, cached local IPv4/IPv6
 * addresses and build details. getLocationParamString runs collectHotspots, then fillParams, then
 * LocationParams.appendTo, and returns "" if any step fails. Only getHotspots calls ensureStarted;
 * getCellCount, isWifiEnabled, scanWifi, stop and fillParams use the scanners or managers
 * directly, so start must have succeeded first.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class HotspotManager {
    /**
     * defaultTimeout, longTimeout and shortTimeout are lower bounds for scan timeouts in
     * getHotspots. cellTimeout, wifiTimeout and the two max ages are passed when reading results.
     */
    public static long defaultTimeout = 30000L;
    public static long shortTimeout = 8000L;
    public static long longTimeout = 5000L;
    public static long cellTimeout = 10000L;
    public static long wifiTimeout = 3000L;
    public static long cellMaxAge = 60000L;
    public static long wifiMaxAge = 30000L;
    public static boolean skipMac = false;

    public String userTag;
    private Context context;
    private CellScanner cellManager;
    private WifiScanner wifiScanner;
    private TelephonyManager telephonyManager;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    private String packageName;
    private String localIpv4;
    private String localIpv6;
    private long ipv6Time;
    /**
     * Both IP timestamps start at 0, so no lookup happens until elapsed realtime passes 30 s.
     * Before that, the cached null is returned.
     */
    private long ipv4Time = 0L;

    private boolean started = false;

    private void ensureStarted() {
        if (!started) {
            start();
        }
    }

    /**
     * 获取ipv4地址.
     *
     * @return ip地址
     */
    private String getLocalIpv4() {
        try {
            final long now = SystemClock.elapsedRealtime();
            // Refreshes at most every 30 s. After a SocketException the time is not updated, so
            // the next call retries.
            if (now - this.ipv4Time > 30000L) {
                try {
                    this.localIpv4 = findIpv4Address();
                    this.ipv4Time = now;
                } catch (SocketException e) {
                    e.printStackTrace();
                    this.localIpv4 = null;
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.log("local ipv4:" + this.localIpv4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.localIpv4;
    }

    /**
     * 获取Ipv6地址.
     *
     * @return ip地址
     */
    private String getLocalIpv6() {
        try {
            final long now = SystemClock.elapsedRealtime();
            if (now - this.ipv6Time > 30000L) {
                try {
                    // URL-encoding turns ':' into %3A and the '+' joiners into %2B.
                    this.localIpv6 = java.net.URLEncoder.encode(
                            findIpv6Address(), "UTF-8");
                    this.ipv6Time = now;
                } catch (SocketException e) {
                    e.printStackTrace();
                    this.localIpv6 = null;
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.log("local ipv6:" + this.localIpv6);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.localIpv6;
    }

    /**
     * 获取ipv4的地址.
     *
     * @return ip地址
     * @throws SocketException 获取地址异常
     */
    private String findIpv4Address() throws SocketException {
        for (final Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); en.hasMoreElements(); ) {
            final NetworkInterface intf = en.nextElement();
            for (final Enumeration<InetAddress> enumIpAddr = intf
                    .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                final InetAddress inetAddress = enumIpAddr.nextElement();
                // Returns the first non-loopback IPv4 address in enumeration order, or null if
                // none exists.
                if (!inetAddress.isLoopbackAddress()) {
                    if (inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取ipv6的地址.
     *
     * @return ip地址
     * @throws SocketException 获取地址异常
     */
    public static String findIpv6Address() throws SocketException {
        String ipv6 = "";
        for (final Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); en.hasMoreElements(); ) {
            final NetworkInterface intf = en.nextElement();
            for (final Enumeration<InetAddress> enumIpAddr = intf
                    .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                final InetAddress inetAddress = enumIpAddr.nextElement();
                // Collects every non-loopback, non-link-local IPv6 address joined with '+'. For
                // example, addresses A and B yield "A+B". With no match the result is "".
                if (!inetAddress.isLoopbackAddress()
                        && !inetAddress.isLinkLocalAddress()) {
                    if (inetAddress instanceof Inet6Address) {
                        final String str = ((Inet6Address) inetAddress)
                                .getHostAddress();
                        if (ipv6.length() > 0) {
                            ipv6 = ipv6 + '+' + str;
                        } else {
                            ipv6 = str;
                        }
                    }
                }
            }
        }
        return ipv6;
    }

    /**
     * 获取经纬度数据.
     *
     * @param cacheTime 时间
     * @return 经纬度
     */
    public Location getGpsLocation(long cacheTime) {
        try {
            final Location r = this.locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (r == null) return null;

            // Fixes reporting accuracy worse than 10000 metres are rejected. Fixes without an
            // accuracy value pass.
            if (r.hasAccuracy()) {
                if (r.getAccuracy() > 10000) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("discard gps result:" + r + ",Accuracy="
                                + r.getAccuracy());
                    }
                    return null;
                }
            }

            long age = getLocationAge(r);
            // The age must be strictly below cacheTime. For example, with cacheTime 10000 a 12 s
            // old fix gives null. An age of 0 from a failed getLocationAge always passes.
            if (age < cacheTime) {
                return r;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取经纬度字符串.
     *
     * @param withGps   是否带上GPS
     * @param useGzip   是否使用gzip
     * @param needCells 是否需要基站信息
     * @return 字符串
     */
    public String getLocationParamString(boolean withGps, boolean useGzip,
                                         boolean needCells) {
        final LocationParams p = new LocationParams();

        // A 5000 ms request gives cell timeout max(5000, 30000) = 30000 and Wi-Fi timeout
        // max(5000, longTimeout) = 5000.
        final boolean r = this.collectHotspots(p, true, 5000);
        if (!r) return "";

        final boolean f = this.fillParams(p, true);
        if (!f) return "";

        final StringBuilder sb = new StringBuilder();
        // Returns "" if appendTo reports failure.
        if (!p.appendTo(sb, withGps, false, "%2b", this.isWifiEnabled(),
                useGzip, needCells)) return "";

        if (DebugLog.isEnabled()) {
            DebugLog.log(" #### getLocationParamString #### :" + sb.toString());
        }

        return sb.toString();
    }

    /**
     * 判断GPS位置是否在给定时长内获取到.
     *
     * @param t 最大时长(毫秒)
     * @return 是否更新
     */
    public boolean isGpsFresh(int t) {
        try {
            final Location r = this.locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (r == null) return false;

            if (r.hasAccuracy()) {
                // Same accuracy and age checks as getGpsLocation, but returns a flag against an
                // int bound.
                if (r.getAccuracy() > 10000) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("discard gps result:" + r + ",Accuracy="
                                + r.getAccuracy());
                    }
                    return false;
                }
            }

            long age = getLocationAge(r);
            if (age < t) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 填充参数.
     *
     * @param p       参数
     * @param withGps 是否带上GPS
     * @return 是否成功
     */
    public boolean fillParams(LocationParams p, boolean withGps) {
        try {
            // p must already hold valid scan data, normally from getHotspots.
            if (!p.isValid())
                return false;

            p.imeiMd5 = DeviceIds.getImeiMd5(this.context);
            p.verifyId = DeviceIds.getVerifyId(this.context);

            // This call can block for up to 3 s while the OAID service binds.
            p.oaid = DeviceIds.getOaid(this.context);
            p.token = DeviceIds.getToken();

            if (withGps) {
                // Only a GPS fix younger than 10 s is attached.
                p.gpsLocation = this.getGpsLocation(10000L);
            }

            p.networkType = this.cellManager.getNetworkType();
            p.localIpv4 = this.getLocalIpv4();
            p.localIpv6 = this.getLocalIpv6();

            p.packageName = this.packageName;

            p.userTag = this.userTag;

            // Model, MAC hash and SDK version are static on LocationParams, so each is computed
            // once per process. The model is URL-encoded and cut to 16 characters.
            if (TextUtils.isEmpty(LocationParams.model)) {
                final String model = java.net.URLEncoder.encode(Build.MODEL,
                        "UTF-8");
                if (!TextUtils.isEmpty(model)) {
                    LocationParams.model = (model.length() > 16 ? model
                            .substring(0, 16) : model);
                }
            }

            if (!skipMac && TextUtils.isEmpty(LocationParams.macMd5)) {
                WifiManager wifiManager = (WifiManager) this.context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String mac = wifiInfo.getMacAddress();
                if (!TextUtils.isEmpty(mac)) {
                    LocationParams.macMd5 = DeviceIds.getMd5(mac);
                }
            }

            if (TextUtils.isEmpty(LocationParams.sdkVersion)) {
                LocationParams.sdkVersion = URLEncoder.encode(Build.VERSION.SDK,
                        "UTF-8");
            }
        } catch (Exception e) {
            // Any exception, for example from a null WifiManager, makes the whole fill report
            // failure.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 收集热点信息.
     *
     * @param p             收集热点
     * @param scanTimeoutMs 超时时间间隔
     * @return 是否完成
     */
    public boolean collectHotspots(final LocationParams p, boolean highLevel, long scanTimeoutMs) {
        // highLevel is passed as withCells, which only chooses the Wi-Fi lower bound in
        // getHotspots.
        return this.getHotspots(p, highLevel, scanTimeoutMs, false);
    }

    /**
     * 获取热点信息.
     *
     * @param p             热点信息
     * @param withCells     是否带基站
     * @param scanTimeoutMs 超时时间
     * @param forUserClick  是否为用户点击
     * @return 是否成功
     */
    public boolean getHotspots(final LocationParams p, boolean withCells,
                               long scanTimeoutMs, boolean forUserClick) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("netlocation ----  getHotspots start ---- ");
        }
        ensureStarted();
        try {
            boolean isMoving = wifiScanner.isMoving();

            // 基站定位超时时间
            long cellScanTimeout = Math.max(scanTimeoutMs, defaultTimeout);
            if (isMoving)
                cellScanTimeout *= 3;
            cellManager.requestScan(cellScanTimeout);

            // wifi热点扫描超时时间
            long wifiScanTimeout = Math.max(scanTimeoutMs,
                    withCells ? longTimeout : shortTimeout);
            if (isMoving)
                wifiScanTimeout *= 3;
            wifiScanner.requestScan(wifiScanTimeout);

            // Stamped after the scan requests and before results are read.
            p.scanTime = SystemClock.elapsedRealtime();

            // Results are read right after the scans are requested, bounded by
            // cellTimeout/cellMaxAge and wifiTimeout/wifiMaxAge.
            p.cells = this.cellManager.getCells(cellTimeout, cellMaxAge);
            p.servingCell = this.cellManager.getServingCell();

            p.accessPoints = this.wifiScanner.getAccessPoints(wifiTimeout, wifiMaxAge);
            p.connectedWifi = this.wifiScanner.getConnectedWifi();

            // Validity of the collected cells and access points is judged by LocationParams.
            if (!p.isValid()) return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取基站数量.
     *
     * @return 数量
     */
    public int getCellCount() {
        return this.cellManager.getCells(cellTimeout, cellMaxAge).size();
    }

    /**
     * 判断网络是否可用.
     *
     * @return 是否可用
     */
    public boolean isNetworkAvailable() {
        if (this.connectivityManager == null)
            return false;
        final NetworkInfo activeNetworkInfo = this.connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo == null)
            return false;

        if (!activeNetworkInfo.isAvailable())
            return false;
        return true;
    }

    /**
     * 判断wifi是否可用.
     *
     * @return wifi是否可用
     */
    public boolean isWifiEnabled() {
        return this.wifiScanner.isEnabled();
    }

    /**
     * Only stores the context. Scanners and system services are created in start.
     */
    public HotspotManager(Context context) {
        this.context = context;
    }

    /**
     * start.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        // On any Throwable, started stays false, so the next getHotspots call retries start and
        // builds new scanners.
        if (started) return;
        try {
            cellManager = new CellScanner(this.context);
            wifiScanner = new WifiScanner(this.context);
            telephonyManager = (TelephonyManager) this.context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            locationManager = (LocationManager) this.context
                    .getSystemService(Context.LOCATION_SERVICE);
            connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            this.packageName = this.context.getPackageName();

            this.cellManager.start();
            this.wifiScanner.start();
            // Set only after both scanners start, so a failure in either leaves the manager not
            // started.
            started = true;
            DebugLog.log("HotspotManager started:" + DeviceIds.getVerifyId(context));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void scanWifi() {
        // Requests a Wi-Fi scan with a fixed 3000 ms timeout.
        this.wifiScanner.requestScan(3000);
    }

    public void stop() {
        this.cellManager.stop();
        this.wifiScanner.stop();
        // After stop, the next getHotspots call runs start again, which creates fresh scanners.
        started = false;
        DebugLog.log("HotspotManager stop");
    }


    /**
     * Get time elapsed since the location fix time till now in milliseconds
     */
    @SuppressLint("NewApi")
    public static long getLocationAge(Location location) {
        long age = 0;
        try {
            // Converts the fix's elapsed-realtime nanoseconds to milliseconds and subtracts from
            // now. Any Throwable gives age 0, which callers treat as fresh.
            long locationFixSysTime = location.getElapsedRealtimeNanos() / DebugLog.NANOS_PER_MILLI;
            age = SystemClock.elapsedRealtime() - locationFixSysTime;
        } catch (Throwable t) {
            t.printStackTrace();
            age = 0;
        }
        return age;
    }
}
