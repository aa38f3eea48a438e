package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One preset message (a ready-made greeting the user can send): its id and its text.
 */
public class PreMesData implements Parcelable {
    public String mesId;
    public String content;

    public PreMesData() {
    }

    protected PreMesData(Parcel in) {
        mesId = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mesId);
        dest.writeString(content);
    }

    public static final Creator<PreMesData> CREATOR = new Creator<PreMesData>() {
        @Override
        public PreMesData createFromParcel(Parcel in) {
            return new PreMesData(in);
        }

        @Override
        public PreMesData[] newArray(int size) {
            return new PreMesData[size];
        }
    };
}
