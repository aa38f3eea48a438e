package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Frame drawn around a party-room seat's avatar: a static image url and an animation (a frame
 * sequence downloaded by AvatarFrameDownloader). Either may be empty.
 */
public class AvatarFrame implements Parcelable {

    public String image;
    public String animation;

    public AvatarFrame() {
    }

    protected AvatarFrame(Parcel in) {
        image = in.readString();
        animation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(animation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AvatarFrame> CREATOR = new Creator<AvatarFrame>() {
        @Override
        public AvatarFrame createFromParcel(Parcel in) {
            return new AvatarFrame(in);
        }

        @Override
        public AvatarFrame[] newArray(int size) {
            return new AvatarFrame[size];
        }
    };
}
