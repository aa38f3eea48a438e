package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's recorded voice signature: audio url, length, review status and timbre.
 */
public class VoiceSignatureBean implements Parcelable {

    public String url;
    public long duration;
    public int status;
    public String timbre;

    public VoiceSignatureBean() {
    }

    protected VoiceSignatureBean(Parcel in) {
        this.url = in.readString();
        this.duration = in.readLong();
        this.status = in.readInt();
        this.timbre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeLong(this.duration);
        dest.writeInt(this.status);
        dest.writeString(this.timbre);
    }

    public static final Creator<VoiceSignatureBean> CREATOR = new Creator<VoiceSignatureBean>() {
        @Override
        public VoiceSignatureBean createFromParcel(Parcel source) {
            return new VoiceSignatureBean(source);
        }

        @Override
        public VoiceSignatureBean[] newArray(int size) {
            return new VoiceSignatureBean[size];
        }
    };
}
