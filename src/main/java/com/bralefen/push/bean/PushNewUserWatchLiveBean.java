package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push that guides a new user to a live room. The home lists receive it from the event bus; it
 * carries nothing beyond the envelope of a push message.
 */
public class PushNewUserWatchLiveBean extends BasePushMessage {

    public PushNewUserWatchLiveBean() {
        super();
    }

    protected PushNewUserWatchLiveBean(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PushNewUserWatchLiveBean> CREATOR = new Parcelable.Creator<PushNewUserWatchLiveBean>() {
        @Override
        public PushNewUserWatchLiveBean createFromParcel(Parcel source) {
            return new PushNewUserWatchLiveBean(source);
        }

        @Override
        public PushNewUserWatchLiveBean[] newArray(int size) {
            return new PushNewUserWatchLiveBean[size];
        }
    };
}
