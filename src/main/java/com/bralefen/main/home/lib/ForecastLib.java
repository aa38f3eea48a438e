package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The forecast of a notice feed ("forecast"): how often it was reposted, its time (seconds), and the
 * object as the server sent it (null for a missing object); all travel through a Parcel.
 */
public class ForecastLib implements Parcelable {
    public int repostTimes;
    public long time;
    public String json;

    public ForecastLib() {
    }

    public ForecastLib(JSONObject json) {
        if (json != null) {
            this.repostTimes = json.optInt("repostTimes");
            this.time = json.optLong("time");
        }
        this.json = json == null ? null : json.toString();
    }

    public ForecastLib(Parcel in) {
        repostTimes = in.readInt();
        time = in.readLong();
        json = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(repostTimes);
        dest.writeLong(time);
        dest.writeString(json);
    }

    public static final Parcelable.Creator<ForecastLib> CREATOR = new Parcelable.Creator<ForecastLib>() {
        @Override
        public ForecastLib createFromParcel(Parcel in) {
            return new ForecastLib(in);
        }

        @Override
        public ForecastLib[] newArray(int size) {
            return new ForecastLib[size];
        }
    };
}
