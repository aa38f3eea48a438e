// Stand-in for the outside download library's priorities of queued pre-downloads: the priority
// of a download and of its queue (higher first), and the delay setting that the cloud control
// hands over.
package com.hjy.http.download;

public class PreDownloadPriority {
    public static final int LOWEST = 0;
    public static final int QUEUE_PRIORITY = 50;
    public static final int DOWNLOAD_PRIORITY = 80;
    public static final int HIGHEST = 100;

    private static volatile String delayConfig;

    /** The raw delay setting of pre-downloads (kept as given). */
    public static void setDelayConfig(String value) {
        delayConfig = value;
    }

    public static String getDelayConfig() {
        return delayConfig;
    }
}
