/*
 * Holds an end result made of a wine rate, four strings and three Users records, filled from JSON
 * by parseJSON and moved between components as a Parcelable. writeToParcel and the Parcel
 * constructor share one sequence: the int, the four strings, then the three records. Any new field
 * must go into both methods at the same position.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import org.json.JSONObject;

public class EndInfo implements Parcelable {

    public int wine_rate;
    public String virtual;
    public String end_suid;
    public String end_msg;
    public String end_cross_msg;

    public Users.HeartInfo heart_info;
    public Users.LockInfo lock_info;
    public Users.StarInfo star_info;


    /**
     * Missing string keys become empty strings and a missing wine_rate becomes 0. A nested object
     * that is absent or not a JSON object leaves its field unchanged. Present objects are
     * converted from their JSON text with JSONUtils.fromJson.
     */
    public void parseJSON(JSONObject json) {
        end_suid = json.optString("end_suid");
        end_msg = json.optString("end_msg");
        end_cross_msg = json.optString("end_cross_msg");
        JSONObject optJson = json.optJSONObject("lock_info");
        if (optJson != null) {
            lock_info = JSONUtils.fromJson(Users.LockInfo.class, optJson.toString());
        }
        optJson = json.optJSONObject("star_info");
        if (optJson != null) {
            star_info = JSONUtils.fromJson(Users.StarInfo.class, optJson.toString());
        }
        optJson = json.optJSONObject("heart_info");
        if (optJson != null) {
            heart_info = JSONUtils.fromJson(Users.HeartInfo.class, optJson.toString());
        }
        wine_rate = json.optInt("wine_rate");
        virtual = json.optString("virtual");
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.wine_rate);
        dest.writeString(this.virtual);
        dest.writeString(this.end_suid);
        dest.writeString(this.end_msg);
        dest.writeString(this.end_cross_msg);
        // writeParcelable stores each record's class name first, so a null record is written as
        // null and read back as null, and the matching readParcelable finds that class's CREATOR.
        dest.writeParcelable(this.heart_info, flags);
        dest.writeParcelable(this.lock_info, flags);
        dest.writeParcelable(this.star_info, flags);
    }

    public EndInfo() {
    }

    /**
     * Reads wine_rate, virtual, end_suid, end_msg and end_cross_msg, then heart_info, lock_info
     * and star_info, matching the write order rather than the order in which parseJSON sets them.
     */
    protected EndInfo(Parcel in) {
        this.wine_rate = in.readInt();
        this.virtual = in.readString();
        this.end_suid = in.readString();
        this.end_msg = in.readString();
        this.end_cross_msg = in.readString();
        this.heart_info = in.readParcelable(Users.HeartInfo.class.getClassLoader());
        this.lock_info = in.readParcelable(Users.LockInfo.class.getClassLoader());
        this.star_info = in.readParcelable(Users.StarInfo.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the Parcel constructor, so that constructor's read order is
     * the one that matters.
     */
    public static final Creator<EndInfo> CREATOR = new Creator<EndInfo>() {
        @Override
        public EndInfo createFromParcel(Parcel source) {
            return new EndInfo(source);
        }

        @Override
        public EndInfo[] newArray(int size) {
            return new EndInfo[size];
        }
    };
}
