package com.norbelix.mobile.lbs.location;

/**
 * Stand-in for the location SDK's coordinate converter (the SDK is not served by any registry),
 * under the SDK's short names: {@link #o} the source system, {@link #q} the target system,
 * {@link #h} the point and {@link #g} the converted point. WGS84 (GPS) and GCJ02 (the maps of
 * mainland China) convert with the published offset formula; points outside mainland China and
 * conversions within one system are unchanged, and GCJ02 to WGS84 is the formula's one-step inverse.
 */
public class CoordConverter {

    public enum CoordType {
        WGS84,
        GCJ02
    }

    /** A point: {@code a} latitude, {@code b} longitude, in degrees. */
    public static class LatLng {
        public final double a;
        public final double b;

        public LatLng(double latitude, double longitude) {
            this.a = latitude;
            this.b = longitude;
        }
    }

    private static final double AXIS = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordType from = CoordType.WGS84;
    private CoordType to = CoordType.WGS84;
    private LatLng point;

    public void o(CoordType from) {
        this.from = from;
    }

    public void q(CoordType to) {
        this.to = to;
    }

    public void h(LatLng point) {
        this.point = point;
    }

    /** The point in the target system; null before a point is set. */
    public LatLng g() {
        if (point == null) {
            return null;
        }
        if (from == to || outOfChina(point.a, point.b)) {
            return point;
        }
        double[] d = offset(point.a, point.b);
        if (from == CoordType.WGS84) {
            return new LatLng(point.a + d[0], point.b + d[1]);
        }
        return new LatLng(point.a - d[0], point.b - d[1]);
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] offset(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((AXIS * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
