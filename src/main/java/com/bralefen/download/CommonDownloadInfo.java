package com.bralefen.download;

/**
 * One file to download: where from, where to, the MD5 the file must have (empty: not checked), and
 * whether the file is a zip to unpack into {@link #unzipPath}.
 */
public class CommonDownloadInfo {
    public String url;
    public String path;
    public String md5;
    public boolean needUnzip;
    public String unzipPath;

    public CommonDownloadInfo(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
