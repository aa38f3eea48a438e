package com.bralefen.bean.link;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The master (host) side of a link-mic session, listed in LinkBean.master and ChatLink.masterList.
 */
public class MasterLink implements Parcelable {

    public MasterLink() {
    }

    protected MasterLink(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MasterLink> CREATOR = new Creator<MasterLink>() {
        @Override
        public MasterLink createFromParcel(Parcel source) {
            return new MasterLink(source);
        }

        @Override
        public MasterLink[] newArray(int size) {
            return new MasterLink[size];
        }
    };
}
