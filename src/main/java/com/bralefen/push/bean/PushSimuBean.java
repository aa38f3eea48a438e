package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Private-message notice pushed into a live room, shown as a floating card over the room. It
 * carries nothing beyond the envelope of a push message.
 */
public class PushSimuBean extends BasePushMessage {

    public PushSimuBean() {
        super();
    }

    protected PushSimuBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PushSimuBean> CREATOR = new Parcelable.Creator<PushSimuBean>() {
        @Override
        public PushSimuBean createFromParcel(Parcel source) {
            return new PushSimuBean(source);
        }

        @Override
        public PushSimuBean[] newArray(int size) {
            return new PushSimuBean[size];
        }
    };
}
