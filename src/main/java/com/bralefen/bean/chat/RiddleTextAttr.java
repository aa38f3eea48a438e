package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One highlighted word of a riddle text (RiddleContent.attributeTexts): the text to colour and its
 * colour as Color.parseColor reads it.
 */
public class RiddleTextAttr implements Parcelable {

    private String text;
    private String color;

    public RiddleTextAttr() {
    }

    protected RiddleTextAttr(Parcel in) {
        text = in.readString();
        color = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RiddleTextAttr> CREATOR = new Creator<RiddleTextAttr>() {
        @Override
        public RiddleTextAttr createFromParcel(Parcel in) {
            return new RiddleTextAttr(in);
        }

        @Override
        public RiddleTextAttr[] newArray(int size) {
            return new RiddleTextAttr[size];
        }
    };
}
