package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * One reply of a comment thread (ReplyInfo's list): its id, text and author, the comment it
 * quotes, and whether it is hidden because the author is on the viewer's blacklist.
 */
public class ReplyBean implements Parcelable {
    public String rid;
    public String content;
    public AuchorBean user;
    public QuoteBean quote;
    public boolean blocked;

    public ReplyBean() {
    }

    protected ReplyBean(Parcel in) {
        rid = in.readString();
        content = in.readString();
        user = in.readParcelable(AuchorBean.class.getClassLoader());
        quote = in.readParcelable(QuoteBean.class.getClassLoader());
        blocked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(content);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(quote, flags);
        dest.writeByte((byte) (blocked ? 1 : 0));
    }

    public static final Creator<ReplyBean> CREATOR = new Creator<ReplyBean>() {
        @Override
        public ReplyBean createFromParcel(Parcel source) {
            return new ReplyBean(source);
        }

        @Override
        public ReplyBean[] newArray(int size) {
            return new ReplyBean[size];
        }
    };
}
