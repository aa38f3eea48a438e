/*
 * Holds one effect asset, described by a version, a file extension and a URL, and lets it travel
 * through a Parcel. Each isValid check accepts the asset only when ver and url are non-empty and
 * ext matches that check's format, ignoring case. writeToParcel and the Parcel constructor must
 * keep the same field order: ver, ext, url.
 */
package com.bralefen.lashou.model.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class EquipmentEffectBean implements Parcelable {
    public String ver;
    public String ext;
    public String url;

    public EquipmentEffectBean() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Compares all three fields with TextUtils.equals, so two nulls in the same field count as
        // equal.
        EquipmentEffectBean bean = (EquipmentEffectBean) obj;
        return TextUtils.equals(url, bean.url) && TextUtils.equals(ver, bean.ver) && TextUtils.equals(ext, bean.ext);
    }

    /**
     * Accepts either png or jpg, so ext "JPG" with non-empty ver and url returns true, while "gif"
     * returns false.
     */
    public boolean isValidPng() {
        return ("png".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext)) && !TextUtils.isEmpty(ver) && !TextUtils.isEmpty(url);
    }

    public boolean isValidZip() {
        return "zip".equalsIgnoreCase(ext) && !TextUtils.isEmpty(ver) && !TextUtils.isEmpty(url);
    }

    public boolean isValidPag() {
        return "pag".equalsIgnoreCase(ext) && !TextUtils.isEmpty(ver) && !TextUtils.isEmpty(url);
    }


    @Override
    public String toString() {
        return "EquipmentEffectBean{" +
                "ver='" + ver + '\'' +
                ", ext='" + ext + '\'' +
                ", url='" + url + '\'' +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ver);
        dest.writeString(this.ext);
        dest.writeString(this.url);
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them. Reordering either side would
     * swap values between fields without any error.
     */
    protected EquipmentEffectBean(Parcel in) {
        this.ver = in.readString();
        this.ext = in.readString();
        this.url = in.readString();
    }

    /**
     * Parcel readers rebuild instances through this, and it delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<EquipmentEffectBean> CREATOR = new Creator<EquipmentEffectBean>() {
        @Override
        public EquipmentEffectBean createFromParcel(Parcel source) {
            return new EquipmentEffectBean(source);
        }

        @Override
        public EquipmentEffectBean[] newArray(int size) {
            return new EquipmentEffectBean[size];
        }
    };
}
