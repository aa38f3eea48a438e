// Stand-in for the outside download library's priority constants: how urgent a queued download
// is and which queue it joins.
package com.hjy.http.download;

public class PreDownloadPriority {
    /** A download that goes before the background ones. */
    public static final int DOWNLOAD_PRIORITY = 1;
    /** The shared background queue. */
    public static final int QUEUE_PRIORITY = 0;
}
