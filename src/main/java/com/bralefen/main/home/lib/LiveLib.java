package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The live of a live feed ("live"). Nothing reads its fields yet, so it keeps the object as
 * the server sent it (null for a missing object) and carries it through a Parcel.
 */
public class LiveLib implements Parcelable {
    public String json;

    public LiveLib() {
    }

    public LiveLib(JSONObject json) {
        this.json = json == null ? null : json.toString();
    }

    public LiveLib(Parcel in) {
        json = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Parcelable.Creator<LiveLib> CREATOR = new Parcelable.Creator<LiveLib>() {
        @Override
        public LiveLib createFromParcel(Parcel in) {
            return new LiveLib(in);
        }

        @Override
        public LiveLib[] newArray(int size) {
            return new LiveLib[size];
        }
    };
}
