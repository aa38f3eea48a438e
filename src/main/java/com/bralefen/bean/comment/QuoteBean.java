package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * The comment a comment push replies to, read with Gson from the push's "quote" text; user is its
 * author. (Written from another list with only what the push beans need.)
 */
public class QuoteBean implements Parcelable {

    public AuchorBean user;

    public QuoteBean() {
    }

    protected QuoteBean(Parcel in) {
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
    }

    public static final Creator<QuoteBean> CREATOR = new Creator<QuoteBean>() {
        @Override
        public QuoteBean createFromParcel(Parcel source) {
            return new QuoteBean(source);
        }

        @Override
        public QuoteBean[] newArray(int size) {
            return new QuoteBean[size];
        }
    };
}
