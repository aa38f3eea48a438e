package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The anchor of a live or notice feed ("anchor"/"author"). Nothing reads its fields yet, so it keeps the object as
 * the server sent it (null for a missing object) and carries it through a Parcel.
 */
public class AnchorLib implements Parcelable {
    public String json;

    public AnchorLib() {
    }

    public AnchorLib(JSONObject json) {
        this.json = json == null ? null : json.toString();
    }

    public AnchorLib(Parcel in) {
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

    public static final Parcelable.Creator<AnchorLib> CREATOR = new Parcelable.Creator<AnchorLib>() {
        @Override
        public AnchorLib createFromParcel(Parcel in) {
            return new AnchorLib(in);
        }

        @Override
        public AnchorLib[] newArray(int size) {
            return new AnchorLib[size];
        }
    };
}
