// Stand-in for the ad service's show reports (an ad service is not rebuilt): it keeps the last
// report it was handed and sends nothing.
package com.bralefen.advertmanager;

public class AdReportManager {

    private static final AdReportManager INSTANCE = new AdReportManager();

    private String lastReport;

    public static AdReportManager getInstance() {
        return INSTANCE;
    }

    /** An ad of the place was shown at position to the user uid (null for a guest). */
    public void report(String place, int position, String uid, String adParam) {
        lastReport = place + ":" + position + ":" + adParam;
    }
}
