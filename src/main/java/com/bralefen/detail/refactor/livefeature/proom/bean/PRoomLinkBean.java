package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;

/**
 * Link state of a party room as the "link_mic" sync key and room messages carry it (read with
 * Gson): the room, the link, its seat layout, the guest and manager. mType and mTime are not in
 * the JSON; the receiver sets them to the message type and time. In a Parcel the bean travels as
 * its JSON.
 */
public class PRoomLinkBean implements Parcelable {

    public String liveid;
    public String linkid;
    public LiveMicLayoutBean link;
    public PRoomAuthorBean guest;
    public PRoomAuthorBean manager;
    public String toast;
    public String pname;
    public String avatar;
    public transient int mType;
    public transient long mTime;

    public PRoomLinkBean() {
    }

    /** The guest's uid, or null without a guest. */
    public String getGuestUid() {
        return guest != null ? guest.getUid() : null;
    }

    /** The invite comes from the room's own invitation (its auto-invite link setting). */
    public boolean isAutoInvite() {
        return link != null && link.getExtra() != null && link.getExtra().isAutoInviteLink();
    }

    @Override
    public String toString() {
        return "PRoomLinkBean{" +
                "liveid='" + liveid + '\'' +
                ", linkid='" + linkid + '\'' +
                ", link=" + link +
                ", guest=" + guest +
                ", toast='" + toast + '\'' +
                ", mType=" + mType +
                ", mTime=" + mTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSONUtils.toJson(this));
        dest.writeInt(mType);
        dest.writeLong(mTime);
    }

    public static final Creator<PRoomLinkBean> CREATOR = new Creator<PRoomLinkBean>() {
        @Override
        public PRoomLinkBean createFromParcel(Parcel source) {
            PRoomLinkBean bean = JSONUtils.fromJson(PRoomLinkBean.class, source.readString());
            if (bean == null) {
                bean = new PRoomLinkBean();
            }
            bean.mType = source.readInt();
            bean.mTime = source.readLong();
            return bean;
        }

        @Override
        public PRoomLinkBean[] newArray(int size) {
            return new PRoomLinkBean[size];
        }
    };

    /** The link as JSON, as the room's H5 plugin takes it (null without a link). */
    public org.json.JSONObject getRawDataLinkObject() {
        if (link == null) {
            return null;
        }
        try {
            return new org.json.JSONObject(JSONUtils.toJson(link));
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** The link of a sync pull's raw answer ({msg: {link_mic: {link}}}), or null. */
    public static org.json.JSONObject getLinkJSONfromSyncPullBean(String data) {
        if (data == null) {
            return null;
        }
        try {
            org.json.JSONObject msg = new org.json.JSONObject(data).optJSONObject("msg");
            org.json.JSONObject linkMic = msg == null ? null : msg.optJSONObject("link_mic");
            return linkMic == null ? null : linkMic.optJSONObject("link");
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
