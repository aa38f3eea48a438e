/*
 * Carries a push about a link between a host and a guest stream. parse reads ids such as applyid,
 * inviteid and linkid, deserializes the guest and author objects, and, when an extra object is
 * present, reads the PK settings from it. Most string ids come out as empty strings when absent.
 * writeToParcel and the Parcel constructor mirror each other field for field.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

import org.json.JSONObject;

/**
 * 连麦相关的Push类
 */
public final class PushLianmaiBean extends BasePushMessage {
    public String applyid;
    public boolean from_link_pro;

    /**
     * Set only when the guest key exists; stays null otherwise or if deserialization throws.
     */
    public AuchorBean guest;
    public AuchorBean author;
    public String liveid;
    public String guest_liveid;
    public String position;
    public String type;
    public String sn;
    public String inviteid;
    public String linkid;
    /**
     * Defaults to 0 when absent.
     */
    public long version;
    /**
     * Left null, not empty, when the sync key is absent.
     */
    public String sync;
    public Relay relay;
    /**
     * The PK fields from here on come only from the nested extra object and keep their prior
     * values when extra is missing or not an object.
     */
    public boolean pk;
    public boolean rand_pk;
    public String time_limit;
    public String topic;
    public String punish;
    public String award_percent;
    public int pk_type;
    public int pk_method;

    @Override
    public void parse(JSONObject obj) {
        super.parse(obj);
        // The "" fallback keeps these ids non-null after parse.
        applyid = obj.optString("applyid", "");
        from_link_pro = obj.optBoolean("from_link_pro");
        type = obj.optString("type", "");
        // The has check avoids calling fromJson on a missing key; an exception here is printed and
        // author parsing still runs.
        if (obj.has("guest")) {
            try {
                guest = JSONUtils.fromJson(AuchorBean.class, obj.optString("guest"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (obj.has("author")) {
            try {
                author = JSONUtils.fromJson(AuchorBean.class, obj.optString("author"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Plain top-level strings, each empty when its key is absent.
        liveid = obj.optString("liveid", "");
        position = obj.optString("position", "");
        sn = obj.optString("sn", "");
        inviteid = obj.optString("inviteid", "");
        linkid = obj.optString("linkid", "");
        guest_liveid = obj.optString("guest_liveid");
        version = obj.optLong("version", 0);
        // Without this check a missing key would turn sync into an empty string.
        if (obj.has("sync")) {
            sync = obj.optString("sync");
        }
        if (obj.has("extra")) {
            // optJSONObject returns null when extra is not an object, which the next check guards.
            JSONObject extra = obj.optJSONObject("extra");
            if (extra != null) {
                pk = extra.optBoolean("pk", false);
                rand_pk = extra.optBoolean("rank_pk", false);
                time_limit = extra.optString("time_limit");
                topic = extra.optString("topic");
                punish = extra.optString("punish");
                award_percent = extra.optString("award_percent");
                // Missing pk_type or pk_method become 0.
                pk_type = extra.optInt("pk_type");
                pk_method = extra.optInt("pk_method");
            }
        }
    }

    @Override
    public String toString() {
        // Prints only the ids and the two users; PK and extra settings are left out.
        return "PushLianmaiBean{" +
                "applyid='" + applyid + '\'' +
                ", author='" + author + '\'' +
                ", guest='" + guest + '\'' +
                ", liveid='" + liveid + '\'' +
                ", guest_liveid='" + guest_liveid + '\'' +
                ", position='" + position + '\'' +
                ", type='" + type + '\'' +
                ", sn='" + sn + '\'' +
                ", inviteid='" + inviteid + '\'' +
                ", linkid='" + linkid + '\'' +
                '}';
    }

    public PushLianmaiBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first; the Parcel constructor relies on this order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.applyid);
        dest.writeParcelable(this.guest, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.guest_liveid);
        dest.writeString(this.position);
        dest.writeString(this.type);
        dest.writeString(this.sn);
        dest.writeString(this.inviteid);
        dest.writeString(this.linkid);
        dest.writeLong(this.version);
        dest.writeString(this.sync);
        dest.writeParcelable(this.relay, flags);
        // Booleans travel as single bytes, 1 for true, read back as true for any non-zero byte.
        dest.writeByte(this.pk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rand_pk ? (byte) 1 : (byte) 0);
        dest.writeString(this.time_limit);
        dest.writeString(this.topic);
        dest.writeString(this.punish);
        dest.writeString(this.award_percent);
        dest.writeInt(this.pk_type);
        dest.writeInt(this.pk_method);
    }

    /**
     * Reads fields in the same sequence as writeToParcel; a new field has to go at the same spot
     * in both.
     */
    protected PushLianmaiBean(Parcel in) {
        super(in);
        this.applyid = in.readString();
        this.guest = in.readParcelable(AuchorBean.class.getClassLoader());
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.liveid = in.readString();
        this.guest_liveid = in.readString();
        this.position = in.readString();
        this.type = in.readString();
        this.sn = in.readString();
        this.inviteid = in.readString();
        this.linkid = in.readString();
        this.version = in.readLong();
        this.sync = in.readString();
        // Relay is read with its own class loader so its CREATOR can be found.
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.pk = in.readByte() != 0;
        this.rand_pk = in.readByte() != 0;
        this.time_limit = in.readString();
        this.topic = in.readString();
        this.punish = in.readString();
        this.award_percent = in.readString();
        this.pk_type = in.readInt();
        this.pk_method = in.readInt();
    }

    public static final Parcelable.Creator<PushLianmaiBean> CREATOR = new Parcelable.Creator<PushLianmaiBean>() {
        @Override
        public PushLianmaiBean createFromParcel(Parcel source) {
            return new PushLianmaiBean(source);
        }

        @Override
        public PushLianmaiBean[] newArray(int size) {
            return new PushLianmaiBean[size];
        }
    };
}
