package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One picture of an image feed (ImageFeed.images) or a vote: the picture's url, an mp4 when the
 * picture moves, and its size.
 */
public class Image implements Parcelable {

    public String image;
    public String mp4;
    public int width;
    public int height;

    public Image() {
    }

    /**
     * The picture this JSON describes, or null for a missing object (an array entry that is not an
     * object). Missing strings read as "" and a missing size as 0.
     */
    public static Image fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Image image = new Image();
        image.image = json.optString("image");
        image.mp4 = json.optString("mp4");
        image.width = json.optInt("width");
        image.height = json.optInt("height");
        return image;
    }

    protected Image(Parcel in) {
        this.image = in.readString();
        this.mp4 = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.mp4);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
