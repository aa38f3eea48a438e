/*
 * Reads a uid string from the extension JSON and parcels it after the BaseChat data. parseExtends
 * returns true even for a null payload, leaving uid null, and a missing key gives an empty uid
 * from optString.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 冲恒星职位-皇龙退出信息
 */
public class ChatEmperorExit extends BaseChat {
    public String uid;//用户uid

    public ChatEmperorExit() {

    }

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            try {
                uid = json.optString("uid");
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, matching the read in the Parcel constructor.
        dest.writeString(this.uid);
    }

    protected ChatEmperorExit(Parcel in) {
        super(in);
        this.uid = in.readString();
    }

    public static final Creator<ChatEmperorExit> CREATOR = new Creator<ChatEmperorExit>() {
        @Override
        public ChatEmperorExit createFromParcel(Parcel source) {
            return new ChatEmperorExit(source);
        }

        @Override
        public ChatEmperorExit[] newArray(int size) {
            return new ChatEmperorExit[size];
        }
    };
}
