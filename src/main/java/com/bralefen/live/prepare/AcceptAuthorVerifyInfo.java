/*
 * A Parcelable bean that adds one tips string to BaseBean's fields. The parcel constructor reads
 * the superclass part first and then tips, in the same order writeToParcel writes them. Changing
 * one side without the other would misread every field after the change.
 */
package com.bralefen.live.prepare;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class AcceptAuthorVerifyInfo extends BaseBean {

    public String tips;

    protected AcceptAuthorVerifyInfo(Parcel source) {
        super(source);

        tips = source.readString();
    }

    @Override
    public String toString() {
        return "AcceptAuthorVerifyInfo{" +
                ", tips='" + tips + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        parcel.writeString(tips);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this creator to rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<AcceptAuthorVerifyInfo> CREATOR = new Parcelable.Creator<AcceptAuthorVerifyInfo>() {
        @Override
        public AcceptAuthorVerifyInfo createFromParcel(Parcel parcel) {
            return new AcceptAuthorVerifyInfo(parcel);
        }

        @Override
        public AcceptAuthorVerifyInfo[] newArray(int i) {
            return new AcceptAuthorVerifyInfo[i];
        }
    };

}
