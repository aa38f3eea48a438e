/*
 * Describes one certified anchor skill: its name, picture, segment list, price, units, background
 * image and color. It moves between components as a Parcelable. Its only declared constructor is
 * protected and takes a Parcel, so there is no public way to build one from field values. All
 * fields are private and are exposed through getters only.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

public class AnchorSkillCertificationBean implements Parcelable {
    private String name;
    private String pic;

    private List<String> segment;

    private int price;

    private String unit;

    private String price_unit;

    private String bg_image;

    private String color;

    protected AnchorSkillCertificationBean(Parcel in) {
        name = in.readString();
        pic = in.readString();
        // readArrayList pairs with writeList below: a null segment written there comes back null,
        // and an empty list comes back empty.
        segment=in.readArrayList(String.class.getClassLoader());
        price = in.readInt();
        unit = in.readString();
        price_unit = in.readString();
        bg_image = in.readString();
        color = in.readString();
    }

    public static final Creator<AnchorSkillCertificationBean> CREATOR = new Creator<AnchorSkillCertificationBean>() {
        @Override
        public AnchorSkillCertificationBean createFromParcel(Parcel in) {
            return new AnchorSkillCertificationBean(in);
        }

        @Override
        public AnchorSkillCertificationBean[] newArray(int size) {
            return new AnchorSkillCertificationBean[size];
        }
    };

    public String getBg_image() {
        return bg_image;
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getPrice() {
        return price;
    }

    public String getPrice_unit() {
        return price_unit;
    }

    public List<String> getSegment() {
        return segment;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Covers every field except price_unit, and prints segment through the list's own toString
     * inside quotes.
     */
    @Override
    public String toString() {
        return "AnchorSkillCertificationBean{" +
                "name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", segment='" + segment + '\'' +
                ", price=" + price +
                ", unit='" + unit + '\'' +
                ", bg_image='" + bg_image + '\'' +
                ", color='" + color + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write in the same order the Parcel constructor reads: name, pic, segment, price, unit,
     * price_unit, bg_image, color. Swapping any two writes would shift every later field on read.
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.pic);
        parcel.writeList(this.segment);
        parcel.writeInt(this.price);
        parcel.writeString(this.unit);
        parcel.writeString(this.price_unit);
        parcel.writeString(this.bg_image);
        parcel.writeString(this.color);
    }
}
