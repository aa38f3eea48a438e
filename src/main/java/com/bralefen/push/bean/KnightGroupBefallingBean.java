/*
 * Push payload bean that fills its fields straight from the push JSON object and carries them
 * across processes as a Parcelable. parse keeps the whole raw JSON text in mPushJson, reads the
 * scalar fields with optInt, optLong and optString defaults, and decodes the nested equipments
 * object through JSONUtils. writeToParcel and the Parcel constructor must list the same fields in
 * the same order, with mPushJson written before equipments.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.equipments.EquipmentsBean;

import org.json.JSONObject;

public class KnightGroupBefallingBean extends BasePushMessage {

    private static final String TAG = "KnightGroupBefallingBea";

    public int liveid;
    public long end_time;
    public String content;
    public String url;
    public String name;
    public String avatar;
    public EquipmentsBean equipments;

    public String mPushJson;

    @Override
    public void parse(JSONObject data) {
        try {
            // The full JSON text is kept before any field is read, so it is available even when
            // later decoding fails.
            mPushJson = data.toString();
            liveid = data.optInt("liveid");
            end_time = data.optLong("end_time");
            content = data.optString("content");
            url = data.optString("url");
            name = data.optString("name");
            avatar = data.optString("avatar");
            // optString returns the JSON text of a nested object, so fromJson receives the
            // serialized equipments object; a missing key yields the empty string.
            equipments = JSONUtils.fromJson(EquipmentsBean.class,data.optString("equipments",""));
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.liveid);
        dest.writeLong(this.end_time);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.mPushJson);
        // Must stay the last value written, matching the last read in the Parcel constructor.
        dest.writeParcelable(this.equipments, flags);
    }

    public KnightGroupBefallingBean() {
    }

    protected KnightGroupBefallingBean(Parcel in) {
        this.liveid = in.readInt();
        this.end_time = in.readLong();
        this.content = in.readString();
        this.url = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
        this.mPushJson = in.readString();
        this.equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<KnightGroupBefallingBean> CREATOR = new Parcelable.Creator<KnightGroupBefallingBean>() {
        @Override
        public KnightGroupBefallingBean createFromParcel(Parcel source) {
            return new KnightGroupBefallingBean(source);
        }

        @Override
        public KnightGroupBefallingBean[] newArray(int size) {
            return new KnightGroupBefallingBean[size];
        }
    };
}
