/*
 * Holds a contribution ranking: one MyBean entry in my, a list of RankBean rows, a string offset
 * and a boolean more flag. The outer class extends BaseBean and writes the inherited state first,
 * then my, offset, more and the rank list; the Parcel constructor reads them back in that order.
 * Both nested beans are parcelable on their own, so rank rows travel as list elements and my as a
 * single parcelable. Plain getters and setters expose the fields directly.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class LinkPkContribution extends BaseBean {

    /**
     * May be null, since writeParcelable and readParcelable carry null through.
     */
    private MyBean my;
    private String offset;
    private boolean more;
    private List<RankBean> rank;

    public MyBean getMy() {
        return my;
    }

    public void setMy(MyBean my) {
        this.my = my;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * Returns the stored list itself, so the caller's changes show up in this bean; after
     * unparcelling it is never null.
     */
    public List<RankBean> getRank() {
        return rank;
    }

    /**
     * Stores the given reference without copying it.
     */
    public void setRank(List<RankBean> rank) {
        this.rank = rank;
    }


    /**
     * A single ranking entry with position, score, user and watch count, parcelled in that field
     * order.
     */
    public static class MyBean implements Parcelable {

        private int pos;
        private int score;
        private AuchorBean user;
        private int watches;

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public AuchorBean getUser() {
            return user;
        }

        public void setUser(AuchorBean user) {
            this.user = user;
        }

        public int getWatches() {
            return watches;
        }

        public void setWatches(int watches) {
            this.watches = watches;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.pos);
            dest.writeInt(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.watches);
        }

        public MyBean() {
        }

        protected MyBean(Parcel in) {
            this.pos = in.readInt();
            this.score = in.readInt();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.watches = in.readInt();
        }

        public static final Creator<MyBean> CREATOR = new Creator<MyBean>() {
            @Override
            public MyBean createFromParcel(Parcel source) {
                return new MyBean(source);
            }

            @Override
            public MyBean[] newArray(int size) {
                return new MyBean[size];
            }
        };
    }

    /**
     * One row of the rank list: a uid, a score, a user and a followed flag.
     */
    public static class RankBean implements Parcelable {

        private String uid;
        private int score;
        private AuchorBean user;
        private boolean isFollowed;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public AuchorBean getUser() {
            return user;
        }

        public void setUser(AuchorBean user) {
            this.user = user;
        }

        /**
         * Reports the followed flag, which travels in the parcel as a single byte.
         */
        public boolean isIsFollowed() {
            return isFollowed;
        }

        public void setIsFollowed(boolean isFollowed) {
            this.isFollowed = isFollowed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeInt(this.score);
            dest.writeParcelable(this.user, flags);
            // The boolean is written as a byte, 1 for true and 0 for false; the reader treats any
            // nonzero byte as true.
            dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        }

        public RankBean() {
        }

        protected RankBean(Parcel in) {
            this.uid = in.readString();
            this.score = in.readInt();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.isFollowed = in.readByte() != 0;
        }

        public static final Creator<RankBean> CREATOR = new Creator<RankBean>() {
            @Override
            public RankBean createFromParcel(Parcel source) {
                return new RankBean(source);
            }

            @Override
            public RankBean[] newArray(int size) {
                return new RankBean[size];
            }
        };
    }



    public LinkPkContribution() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean state goes first, so LinkPkContribution(Parcel) must call super(in) before it
        // reads my, offset, more and rank.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.my, flags);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        // writeList writes each RankBean together with its class name, so readList can rebuild it
        // with the supplied class loader.
        dest.writeList(this.rank);
    }

    protected LinkPkContribution(Parcel in) {
        super(in);
        this.my = in.readParcelable(MyBean.class.getClassLoader());
        this.offset = in.readString();
        // Any nonzero byte reads back as true, mirroring the 1 or 0 written for more.
        this.more = in.readByte() != 0;
        // A fresh ArrayList is created before readList fills it, so rank is non-null after
        // unparcelling even when no rows were written.
        this.rank = new ArrayList<RankBean>();
        in.readList(this.rank, RankBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkPkContribution> CREATOR = new Creator<LinkPkContribution>() {
        @Override
        public LinkPkContribution createFromParcel(Parcel source) {
            return new LinkPkContribution(source);
        }

        @Override
        public LinkPkContribution[] newArray(int size) {
            return new LinkPkContribution[size];
        }
    };
}
