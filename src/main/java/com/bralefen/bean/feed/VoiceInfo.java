package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voice clip (of a voice feed or a voice signature): its url and length, and while it is played
 * its shown length, whether it plays and its play state (0 playing, 1 loading, 2 stopped).
 */
public class VoiceInfo implements Parcelable {

    public String url;
    public long duration;
    public long showDuration;
    public boolean isPlaying;
    public int changeState;

    public VoiceInfo() {
    }

    protected VoiceInfo(Parcel in) {
        this.url = in.readString();
        this.duration = in.readLong();
        this.showDuration = in.readLong();
        this.isPlaying = in.readByte() != 0;
        this.changeState = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeLong(this.duration);
        dest.writeLong(this.showDuration);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
        dest.writeInt(this.changeState);
    }

    public static final Creator<VoiceInfo> CREATOR = new Creator<VoiceInfo>() {
        @Override
        public VoiceInfo createFromParcel(Parcel source) {
            return new VoiceInfo(source);
        }

        @Override
        public VoiceInfo[] newArray(int size) {
            return new VoiceInfo[size];
        }
    };
}
