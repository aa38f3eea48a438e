/*
 * Carries display data for an enter effect: an asset URL, two text colours, a duration and an int
 * isPag flag, packaged as a Parcelable. Fields are written and read in the same order, the three
 * strings first and then the two ints, so the constructor must mirror writeToParcel.
 */
package com.bralefen.lashou.model.list;

import android.os.Parcel;

public class EquipmentEnterPropertyData implements android.os.Parcelable {
    public String url;
    public String leftTextColor;
    public String rightTextColor;
    /**
     * Defaults to 5 only for the no-arg constructor. A parcelled copy takes whatever value was
     * written, including 0.
     */
    public int duration = 5;
    /**
     * Kept as an int rather than a boolean, 0 by default. It is parcelled with writeInt right
     * after duration.
     */
    public int isPag = 0;

    public EquipmentEnterPropertyData() {
    }

    @Override
    public String toString() {
        return "EquipmentEnterPropertyData{" +
                "url='" + url + '\'' +
                ", leftTextColor='" + leftTextColor + '\'' +
                ", rightTextColor='" + rightTextColor + '\'' +
                ", duration=" + duration +
                ",isPag = " + isPag +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.leftTextColor);
        dest.writeString(this.rightTextColor);
        dest.writeInt(this.duration);
        dest.writeInt(this.isPag);
    }

    /**
     * Reads three strings, then two ints, matching writeToParcel. Swapping duration and isPag on
     * one side would silently exchange their values.
     */
    protected EquipmentEnterPropertyData(Parcel in) {
        this.url = in.readString();
        this.leftTextColor = in.readString();
        this.rightTextColor = in.readString();
        this.duration = in.readInt();
        this.isPag = in.readInt();
    }

    public static final android.os.Parcelable.Creator<EquipmentEnterPropertyData> CREATOR = new android.os.Parcelable.Creator<EquipmentEnterPropertyData>() {
        @Override
        public EquipmentEnterPropertyData createFromParcel(Parcel source) {
            return new EquipmentEnterPropertyData(source);
        }

        @Override
        public EquipmentEnterPropertyData[] newArray(int size) {
            return new EquipmentEnterPropertyData[size];
        }
    };
}
