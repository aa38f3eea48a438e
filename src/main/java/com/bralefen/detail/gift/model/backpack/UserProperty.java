package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

/** The user's own state of a backpack item: when it was last used (server seconds) and free uses left. */
public class UserProperty implements Parcelable {
    public long last_usetime;
    public int free_num;

    public UserProperty() {
    }

    protected UserProperty(Parcel in) {
        last_usetime = in.readLong();
        free_num = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(last_usetime);
        dest.writeInt(free_num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UserProperty{last_usetime=" + last_usetime + ", free_num=" + free_num + '}';
    }

    public static final Creator<UserProperty> CREATOR = new Creator<UserProperty>() {
        @Override
        public UserProperty createFromParcel(Parcel source) {
            return new UserProperty(source);
        }

        @Override
        public UserProperty[] newArray(int size) {
            return new UserProperty[size];
        }
    };
}
