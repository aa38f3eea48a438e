package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The mode settings of a live feed, read by Gson from "mode_setting", for example
 * {"ar":{"role_id":3}}.
 */
public class ModeSetting implements Parcelable {

    public ArSetting ar;

    public ModeSetting() {
    }

    protected ModeSetting(Parcel in) {
        this.ar = in.readParcelable(ArSetting.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ar, flags);
    }

    public static final Creator<ModeSetting> CREATOR = new Creator<ModeSetting>() {
        @Override
        public ModeSetting createFromParcel(Parcel source) {
            return new ModeSetting(source);
        }

        @Override
        public ModeSetting[] newArray(int size) {
            return new ModeSetting[size];
        }
    };

    /**
     * The AR mode: which virtual role the anchor plays and the AR type ("stage" for a stage room).
     */
    public static class ArSetting implements Parcelable {

        public int role_id;

        public String ar_type;

        public ArSetting() {
        }

        protected ArSetting(Parcel in) {
            this.role_id = in.readInt();
            this.ar_type = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.role_id);
            dest.writeString(this.ar_type);
        }

        public static final Creator<ArSetting> CREATOR = new Creator<ArSetting>() {
            @Override
            public ArSetting createFromParcel(Parcel source) {
                return new ArSetting(source);
            }

            @Override
            public ArSetting[] newArray(int size) {
                return new ArSetting[size];
            }
        };
    }
}
