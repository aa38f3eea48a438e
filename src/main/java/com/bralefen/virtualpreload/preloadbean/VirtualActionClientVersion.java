/*
 * Carries two integer version values, one read from "android" and one from "ios", parsed from a
 * JSON object and written to a Parcel as two ints in that order.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VirtualActionClientVersion implements Parcelable {

    public int android;
    public int ios;

    public VirtualActionClientVersion() {

    }

    public static VirtualActionClientVersion analysis(JSONObject jobj) {
        // A null object gives a null result, which ActionCateGenderBean and VirtualUnitBean then
        // store as a null clientVersion.
        if (jobj == null) {
            return null;
        }
        VirtualActionClientVersion item = null;
        try {
            item = new VirtualActionClientVersion();

            // optInt returns 0 when a key is missing or cannot be read as a number, so an absent
            // version reads as 0 rather than failing.
            item.android = jobj.optInt("android");
            item.ios = jobj.optInt("ios");

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualActionClientVersion-analisy---error");
            sb.append(jobj.toString());
        } finally {
            return item;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.android);
        dest.writeInt(this.ios);
    }

    protected VirtualActionClientVersion(Parcel in) {
        // The read order, android then ios, matches writeToParcel. Swapping the reads would
        // silently exchange the two values.
        this.android = in.readInt();
        this.ios = in.readInt();
    }

    public static final Parcelable.Creator<VirtualActionClientVersion> CREATOR = new Parcelable.Creator<VirtualActionClientVersion>() {
        @Override
        public VirtualActionClientVersion createFromParcel(Parcel source) {
            return new VirtualActionClientVersion(source);
        }

        @Override
        public VirtualActionClientVersion[] newArray(int size) {
            return new VirtualActionClientVersion[size];
        }
    };
}
