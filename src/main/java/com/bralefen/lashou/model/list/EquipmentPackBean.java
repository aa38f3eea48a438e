/*
 * Represents one pack item with id, name, icon and a nested EquipmentProperty, all parcelled
 * together. isValidPng defers to the effect that the property picks by its rule. The property is
 * written as a nested Parcelable after the three strings.
 */
package com.bralefen.lashou.model.list;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentPackBean implements Parcelable {
    public String id;
    public String name;
    public String icon;
    public EquipmentProperty property;

    public EquipmentPackBean() {
    }

    /**
     * Returns false when property is null or getEffectByRule yields null; otherwise the chosen
     * H264, Webm or default effect decides. For example, a usable H264 effect with ext "zip" gives
     * false even if the default effect is a png.
     */
    public boolean isValidPng() {
        return property != null && property.getEffectByRule() != null && property.getEffectByRule().isValidPng();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeParcelable(this.property, flags);
    }

    protected EquipmentPackBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        // Uses EquipmentProperty's class loader so the nested object can be rebuilt. A property
        // written as null reads back as null.
        this.property = in.readParcelable(EquipmentProperty.class.getClassLoader());
    }

    public static final Creator<EquipmentPackBean> CREATOR = new Creator<EquipmentPackBean>() {
        @Override
        public EquipmentPackBean createFromParcel(Parcel source) {
            return new EquipmentPackBean(source);
        }

        @Override
        public EquipmentPackBean[] newArray(int size) {
            return new EquipmentPackBean[size];
        }
    };
}
