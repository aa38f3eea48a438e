package com.bralefen.byteeffect;

/**
 * The byte-effect switch of the cloud control (ByteEffectConfig.setControl): whether the effect
 * engine is on (enable 1) and the licence package to fetch (url, its md5 and the file name it is
 * kept under).
 */
public class ByteEffectInfo {
    private int enable;
    private String url;
    private String md5;
    private String fileName;

    public int getEnable() {
        return enable;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileName() {
        return fileName;
    }
}
