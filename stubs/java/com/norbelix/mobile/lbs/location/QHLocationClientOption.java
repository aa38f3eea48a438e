package com.norbelix.mobile.lbs.location;

/**
 * Stand-in for the location SDK's request settings (the SDK is not served by any registry), under
 * the SDK's short setter names: {@link #u} whether fixes carry an address, {@link #t} the interval
 * between fixes in ms (0 or less: a single fix), {@link #w} whether satellite positioning may be
 * used besides the network.
 */
public class QHLocationClientOption {
    boolean needAddress;
    long intervalMs;
    boolean useGps;

    public void u(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void t(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void w(boolean useGps) {
        this.useGps = useGps;
    }
}
