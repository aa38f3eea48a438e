package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * A member of a club as the v2 member list answers it: the v2 MineMemberInfo plus the user. The
 * parent's fields are written first, so user_info must
 * stay last and super(in) must run before it is read.
 */
public class MemberInfo extends MineMemberInfo {
    public AuchorBean user_info;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user_info, flags);
    }

    public MemberInfo() {
    }

    protected MemberInfo(Parcel in) {
        super(in);
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
