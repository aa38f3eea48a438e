/*
 * Describes one guest-side link in a live connection: the link, apply and invite ids, the guest
 * and author, relay data, window placement and PK settings. Besides plain accessors, it offers two
 * ways to order links by their numeric linkid: isNewer against a raw id, and compareTo for
 * sorting. Both treat an empty id as a special case and fall back when an id is not a number. The
 * Parcel constructor must read the fields in the same order writeToParcel writes them, ending with
 * isFresh.
 */
package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.utils.LivingLog;

public class SlaveLink implements Parcelable, Comparable<SlaveLink> {
    public String linkid;
    public AuchorBean guest;
    public String sn;
    public String position;
    /**
     * Starts at 1 unless it is set or restored from a Parcel.
     */
    public int type = 1;
    public Relay relay;
    public String applyid;
    public AuchorBean author;
    public String linking;
    public String liveid;
    public String inviteid;
    public double x;//我在直播间窗口上的X起始坐标
    public double y;//我在直播间窗口上的Y起始坐标
    public int ratio;//直播窗口宽高比
    public double distance;//距离
    public int watching;
    /**
     * PK时长
     */
    public String time_limit;
    /**
     * pk标题
     */
    public String topic;
    /**
     * 惩罚
     */
    public String punish;
    /**
     * 获胜方可分配比例
     */
    public String award_percent;

    /**
     * 连线类型：1.普通连线 2.pk
     */
    public int pk_type;

    public int pk_method;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRelay(Relay relay) {
        this.relay = relay;
    }

    public String getLinkid() {
        return linkid;
    }

    public void setLinkid(String linkid) {
        this.linkid = linkid;
    }

    public AuchorBean getGuest() {
        return guest;
    }

    public void setGuest(AuchorBean guest) {
        this.guest = guest;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Relay getRelay() {
        return relay;
    }

    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

    public AuchorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
    }

    public String getLinking() {
        return linking;
    }

    public void setLinking(String linking) {
        this.linking = linking;
    }

    public String getLiveid() {
        return liveid;
    }

    /**
     * Logs each assignment under the "linkdev" tag before storing the value.
     */
    public void setLiveid(String liveid) {
        LivingLog.i("linkdev", "startlink-setLiveid:" + liveid);
        this.liveid = liveid;
    }

    public String getInviteid() {
        return inviteid;
    }

    public void setInviteid(String inviteid) {
        this.inviteid = inviteid;
    }


    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPunish() {
        return punish;
    }

    public void setPunish(String punish) {
        this.punish = punish;
    }

    public String getAward_percent() {
        return award_percent;
    }

    public void setAward_percent(String award_percent) {
        this.award_percent = award_percent;
    }

    public int getPk_type() {
        return pk_type;
    }

    public void setPk_type(int pk_type) {
        this.pk_type = pk_type;
    }

    public int getPkMethod() {
        return pk_method;
    }

    public void setPkMethod(int pk_method) {
        this.pk_method = pk_method;
    }

    /**
     * True only when the given id is numerically larger than this link's id. An empty argument
     * gives false, an empty own id gives true, and a non-numeric id on either side is printed and
     * gives false. For example, own "100" with argument "205" returns true, while own "205" with
     * argument "100", or two equal ids, return false.
     */
    public boolean isNewer(String linkid){
        if(TextUtils.isEmpty(linkid)){
            return  false;
        }
        if(TextUtils.isEmpty(this.linkid)){
            return true;
        }
        try{
            long thisId= Long.valueOf(this.linkid);
            long otherId = Long.valueOf(linkid);
            if(thisId < otherId){
                return true;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        return "SlaveLink{" +
                "linkid='" + linkid + '\'' +
                ", guest=" + guest +
                ", sn='" + sn + '\'' +
                ", position='" + position + '\'' +
                ", type=" + type +
                ", relay=" + relay +
                ", applyid='" + applyid + '\'' +
                ", author=" + author +
                ", linking='" + linking + '\'' +
                ", liveid='" + liveid + '\'' +
                ", inviteid='" + inviteid + '\'' +
                ", watching='" + watching + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format, and the Parcel constructor reads the same sequence,
        // so a field added or moved must change both places together.
        dest.writeString(this.linkid);
        dest.writeParcelable(this.guest, flags);
        dest.writeString(this.sn);
        dest.writeString(this.position);
        dest.writeInt(this.type);
        dest.writeParcelable(this.relay, flags);
        dest.writeString(this.applyid);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.linking);
        dest.writeString(this.liveid);
        dest.writeString(this.inviteid);
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeInt(this.ratio);
        dest.writeDouble(this.distance);
        dest.writeInt(this.watching);
        dest.writeString(this.time_limit);
        dest.writeString(this.topic);
        dest.writeString(this.punish);
        dest.writeString(this.award_percent);
        dest.writeInt(this.pk_type);
        dest.writeInt(this.pk_method);
        dest.writeInt(this.isFresh);
    }

    public SlaveLink() {
    }

    /**
     * Restores the fields in the order writeToParcel wrote them. The AuchorBean and Relay class
     * loaders are passed so the nested parcelables can be recreated.
     */
    protected SlaveLink(Parcel in) {
        this.linkid = in.readString();
        this.guest = in.readParcelable(AuchorBean.class.getClassLoader());
        this.sn = in.readString();
        this.position = in.readString();
        this.type = in.readInt();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.applyid = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.linking = in.readString();
        this.liveid = in.readString();
        this.inviteid = in.readString();
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.ratio = in.readInt();
        this.distance = in.readDouble();
        this.watching = in.readInt();
        this.time_limit = in.readString();
        this.topic = in.readString();
        this.punish = in.readString();
        this.award_percent = in.readString();
        this.pk_type = in.readInt();
        this.pk_method = in.readInt();
        this.isFresh = in.readInt();
    }

    public static final Creator<SlaveLink> CREATOR = new Creator<SlaveLink>() {
        @Override
        public SlaveLink createFromParcel(Parcel source) {
            return new SlaveLink(source);
        }

        @Override
        public SlaveLink[] newArray(int size) {
            return new SlaveLink[size];
        }
    };

    /**
     * Orders links by numeric linkid, ascending. An empty id on the other link returns 1 even if
     * this id is also empty; otherwise an empty own id returns -1. A non-numeric id is printed and
     * counts as equal (0). For example, "7" against "12" gives a negative result, so "7" sorts
     * first.
     */
    @Override
    public int compareTo(@NonNull SlaveLink o) {
        if(TextUtils.isEmpty(o.linkid)){
            return 1;
        }
        if(TextUtils.isEmpty(this.linkid)){
            return -1;
        }
        try{
            long thisId= Long.valueOf(this.linkid);
            long otherId = Long.valueOf(o.linkid);
            return Long.valueOf(thisId).compareTo(otherId);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Creates a link for the given guest, with every other field at its default and type at 1.
     */
    public SlaveLink(AuchorBean guest){
        this.guest = guest;
    }

    /**
     * Carried only through the Parcel, as the last int written and read.
     */
    public int isFresh;
}
