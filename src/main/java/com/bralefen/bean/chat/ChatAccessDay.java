package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Access-day message (type 195): the host's income over the last seven days as of the day named
 * by datetime (milliseconds).
 */
public class ChatAccessDay extends BaseChat {
    public long datetime;
    public long income_p_seven_days;

    public ChatAccessDay() {
    }

    /**
     * A missing datetime falls back to the message time; the income defaults to 0.
     */
    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            datetime = json.optLong("datetime", time);
            income_p_seven_days = json.optLong("income_p_seven_days");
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
        dest.writeLong(this.datetime);
        dest.writeLong(this.income_p_seven_days);
    }

    protected ChatAccessDay(Parcel in) {
        super(in);
        this.datetime = in.readLong();
        this.income_p_seven_days = in.readLong();
    }

    public static final Parcelable.Creator<ChatAccessDay> CREATOR = new Parcelable.Creator<ChatAccessDay>() {
        @Override
        public ChatAccessDay createFromParcel(Parcel source) {
            return new ChatAccessDay(source);
        }

        @Override
        public ChatAccessDay[] newArray(int size) {
            return new ChatAccessDay[size];
        }
    };
}
