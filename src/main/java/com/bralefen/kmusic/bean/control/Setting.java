package com.bralefen.kmusic.bean.control;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The room settings of a live feed ("setting").
 */
public class Setting implements Parcelable {

    public String mode;

    public Setting() {
    }

    /**
     * Null for a missing object; missing keys read as org.json defaults ("", 0, false).
     */
    public static Setting fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Setting bean = new Setting();
        bean.mode = json.optString("mode");
        return bean;
    }

    protected Setting(Parcel in) {
        this.mode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mode);
    }

    public static final Creator<Setting> CREATOR = new Creator<Setting>() {
        @Override
        public Setting createFromParcel(Parcel source) {
            return new Setting(source);
        }

        @Override
        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };
}
