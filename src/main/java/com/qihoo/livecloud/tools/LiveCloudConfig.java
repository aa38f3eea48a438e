package com.qihoo.livecloud.tools;

/**
 * Who and what a live-cloud session reports: user, stream (sn), channel (cid), session (sid),
 * network, sign, app version, machine (mid), business (bid) and time stamp (ts).
 */
public class LiveCloudConfig {

    private String uid;
    private String sn;
    private String cid;
    private String sid;
    private String net;
    private String sign;
    private String ver;
    private String mid;
    private String bid;
    private String ts;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "LiveCloudConfig{" +
                "uid='" + uid + '\'' +
                ", sn='" + sn + '\'' +
                ", cid='" + cid + '\'' +
                ", sid='" + sid + '\'' +
                ", net='" + net + '\'' +
                ", sign='" + sign + '\'' +
                ", ver='" + ver + '\'' +
                ", mid='" + mid + '\'' +
                ", bid='" + bid + '\'' +
                ", ts='" + ts + '\'' +
                '}';
    }
}
