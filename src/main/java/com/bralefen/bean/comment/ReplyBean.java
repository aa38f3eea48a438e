package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

/**
 * One reply in a comment's reply list (ReplyInfo): its id, its text, its author, the comment it
 * quotes, and whether it is masked because its author is blacklisted.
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
        this.rid = in.readString();
        this.content = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.blocked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rid);
        dest.writeString(this.content);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.quote, flags);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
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
