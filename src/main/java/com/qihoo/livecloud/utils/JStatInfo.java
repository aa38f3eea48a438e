/*
 * Holds a uid, device name, sn, interval, enable and test flags, and a JStatNotify callback,
 * exposed through plain getters and setters. The copy method takes all of these values from
 * another instance.
 */
package com.qihoo.livecloud.utils;

public class JStatInfo {
    private long uid = 0;                    // account uid

    private String device = "Android";      // device name
    private String sn = "";                 // device sn

    private int interval = 10;               // upload interval
    private boolean bEnable = false;        // enable/disable, default is false
    private boolean bTest = false;          // test/formal environment, default is false

    /**
     * Shared by reference, so after copy both instances notify the same callback object.
     */
    private JStatNotify m_notify = null;   // invocation callback

    /**
     * Overwrites all seven fields from statinfo, reading uid directly and the rest through
     * getters. The device and sn strings are shared rather than duplicated, which has no effect
     * because String is immutable. A null statinfo throws NullPointerException.
     */
    public void copy(JStatInfo statinfo)
    {
        this.uid = statinfo.uid;
        this.device = statinfo.getDevice();
        this.sn = statinfo.getSn();
        this.interval = statinfo.getInterval();
        this.bEnable = statinfo.isEnable();
        this.bTest = statinfo.isTest();
        this.m_notify = statinfo.getNotify();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" statinfo uid ").append(uid ).append(" device ").append(this.device )
                .append(" sn ").append(this.sn).append(" interval ").append(this.interval )
                .append(" bEnable ").append(this.bEnable ).append(" bTest ").append(this.bTest );
    }

    public String getDevice() {
        return device;
    }

    public int getInterval() {
        return interval;
    }

    public JStatNotify getNotify() {
        return m_notify;
    }

    public String getSn() {
        return sn;
    }

    public long getUid() { return uid;}

    public boolean isEnable() {
        return bEnable;
    }

    public boolean isTest() {
        return bTest;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setEnable(boolean bEnable) {
        this.bEnable = bEnable;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setNotify(JStatNotify axnotify) {
        this.m_notify = axnotify;
    }

    public void setSn(String mSn) {
        this.sn = mSn;
    }

    public void setTest(boolean bTest) {
        this.bTest = bTest;
    }

    /**
     * No validation is done, so any long is accepted, including the default 0.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }
}
