package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One corner badge (subscript) of the live room's activity area: its kind, the activity it
 * belongs to and the Tangram template and data it is drawn with.
 */
public class LashouSubscriptDefaultBean implements Parcelable {
    public int type;
    public int activity_id;
    public String templateUrl;
    public String iconData;

    public LashouSubscriptDefaultBean() {
    }

    protected LashouSubscriptDefaultBean(Parcel in) {
        type = in.readInt();
        activity_id = in.readInt();
        templateUrl = in.readString();
        iconData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(activity_id);
        dest.writeString(templateUrl);
        dest.writeString(iconData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LashouSubscriptDefaultBean> CREATOR = new Creator<LashouSubscriptDefaultBean>() {
        @Override
        public LashouSubscriptDefaultBean createFromParcel(Parcel source) {
            return new LashouSubscriptDefaultBean(source);
        }

        @Override
        public LashouSubscriptDefaultBean[] newArray(int size) {
            return new LashouSubscriptDefaultBean[size];
        }
    };
}
