/*
 * Carries the display settings for a user's shown UID and moves them through an Android Parcel.
 * The settings are a level icon and a level image with its width and height, a color string, a
 * display type, a default length and an animation flag. A Parcel stores values by position, so the
 * Parcel constructor and writeToParcel must keep the same field order. A new field must be added
 * at matching positions in both. There is no no-argument constructor, so instances are built from
 * a Parcel.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayUidInfoBean implements Parcelable{
    private String display_uid_level_id_icon;
    private int display_type;
    private int display_uid_level_image_width;
    private int display_uid_level_image_height;
    private String display_uid_level_image;
    private String display_uid_color;
    private int default_len;
    /**
     * Defaults to false. It crosses the Parcel as a single byte, because the code writes it with
     * writeByte.
     */
    private boolean supportUidAni=false;

    protected DisplayUidInfoBean(Parcel in) {
        display_uid_level_id_icon = in.readString();
        display_type = in.readInt();
        display_uid_level_image_width = in.readInt();
        display_uid_level_image_height = in.readInt();
        display_uid_level_image = in.readString();
        display_uid_color = in.readString();
        default_len = in.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 written in writeToParcel.
        supportUidAni = in.readByte() != 0;
    }

    public int getDefault_len() {
        return default_len;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public String getDisplay_uid_color() {
        return display_uid_color;
    }

    public String getDisplay_uid_level_id_icon() {
        return display_uid_level_id_icon;
    }

    public String getDisplay_uid_level_image() {
        return display_uid_level_image;
    }

    public int getDisplay_uid_level_image_height() {
        return display_uid_level_image_height;
    }

    public int getDisplay_uid_level_image_width() {
        return display_uid_level_image_width;
    }

    public void setDefault_len(int default_len) {
        this.default_len = default_len;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public void setDisplay_uid_color(String display_uid_color) {
        this.display_uid_color = display_uid_color;
    }

    public void setDisplay_uid_level_id_icon(String display_uid_level_id_icon) {
        this.display_uid_level_id_icon = display_uid_level_id_icon;
    }

    public void setDisplay_uid_level_image(String display_uid_level_image) {
        this.display_uid_level_image = display_uid_level_image;
    }

    public void setDisplay_uid_level_image_height(int display_uid_level_image_height) {
        this.display_uid_level_image_height = display_uid_level_image_height;
    }

    public void setDisplay_uid_level_image_width(int display_uid_level_image_width) {
        this.display_uid_level_image_width = display_uid_level_image_width;
    }

    public boolean isSupportUidAni() {
        return supportUidAni;
    }

    public void setSupportUidAni(boolean supportUidAni) {
        this.supportUidAni = supportUidAni;
    }

    /**
     * Lists every field. A null string appears as the text null.
     */
    @Override
    public String toString() {
        return "DisplayUidInfoBean{" +
                "display_uid_level_id_icon='" + display_uid_level_id_icon + '\'' +
                ", display_type=" + display_type +
                ", display_uid_level_image_width=" + display_uid_level_image_width +
                ", display_uid_level_image_height=" + display_uid_level_image_height +
                ", display_uid_level_image='" + display_uid_level_image + '\'' +
                ", display_uid_color='" + display_uid_color + '\'' +
                ", default_len=" + default_len +
                ", supportUidAni=" + supportUidAni +
                '}';
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: a string, three ints, two strings,
        // an int, then a byte.
        dest.writeString(display_uid_level_id_icon);
        dest.writeInt(display_type);
        dest.writeInt(display_uid_level_image_width);
        dest.writeInt(display_uid_level_image_height);
        dest.writeString(display_uid_level_image);
        dest.writeString(display_uid_color);
        dest.writeInt(default_len);
        dest.writeByte((byte) (supportUidAni ? 1 : 0));
    }

    /**
     * The Android framework looks up this public static CREATOR field to rebuild instances from a
     * Parcel.
     */
    public static final Creator<DisplayUidInfoBean> CREATOR = new Creator<DisplayUidInfoBean>() {
        @Override
        public DisplayUidInfoBean createFromParcel(Parcel in) {
            return new DisplayUidInfoBean(in);
        }

        @Override
        public DisplayUidInfoBean[] newArray(int size) {
            return new DisplayUidInfoBean[size];
        }
    };
}
