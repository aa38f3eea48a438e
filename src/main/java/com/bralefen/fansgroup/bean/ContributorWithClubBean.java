/*
 * Holds a contributor ranking: an entry in my, a list of ranked members in rank, and offset and
 * more values. Each entry links a user, their club and their membership record, and all of them
 * round-trip through Parcels. writeToParcel runs BaseBean's part first and then writes my, rank,
 * offset and more, and the Parcel constructor reads them in that same order.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ContributorWithClubBean extends BaseBean{

    public boolean more;
    public int offset;
    public MyRank my;
    public List<ContributorRankMember> rank;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.my, flags);
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        // The flag is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    public ContributorWithClubBean() {
    }

    protected ContributorWithClubBean(Parcel in) {
        super(in);
        this.my = in.readParcelable(MyRank.class.getClassLoader());
        // createTypedArrayList rebuilds rank with ContributorRankMember.CREATOR, so elements come
        // back as that exact class; a null list, written as -1, returns null.
        this.rank = in.createTypedArrayList(ContributorRankMember.CREATOR);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ContributorWithClubBean> CREATOR = new Creator<ContributorWithClubBean>() {
        @Override
        public ContributorWithClubBean createFromParcel(Parcel source) {
            return new ContributorWithClubBean(source);
        }

        @Override
        public ContributorWithClubBean[] newArray(int size) {
            return new ContributorWithClubBean[size];
        }
    };

    /**
     * One ranked entry with position, watches, score, user, club, membership and joined value. The
     * parcel order is pos, score, user, watches, club, mine, joined, which differs from the field
     * order; the constructor mirrors it, so a change on one side must be made on the other.
     */
    public static class MyRank implements Parcelable {
        public int pos;
        public long watches;
        public long score;
        public AuchorBean user;
        public ClubInfo club;
        public MineMemberInfo mine;
        public int joined;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.pos);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeLong(this.watches);
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
            dest.writeInt(this.joined);
        }

        public MyRank() {
        }

        protected MyRank(Parcel in) {
            this.pos = in.readInt();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.watches = in.readLong();
            this.club = in.readParcelable(ClubInfo.class.getClassLoader());
            this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
            this.joined = in.readInt();
        }

        public static final Parcelable.Creator<MyRank> CREATOR = new Creator<MyRank>() {
            @Override
            public MyRank createFromParcel(Parcel source) {
                return new MyRank(source);
            }

            @Override
            public MyRank[] newArray(int size) {
                return new MyRank[size];
            }
        };
    }

    /**
     * A ranked member whose parcel order is uid, score, user, is_hide, club, mine. The constructor
     * reads the same sequence, so is_hide sits between user and club in the stream even though it
     * is declared last.
     */
    public static class ContributorRankMember implements Parcelable {
        public String uid;
        public long score;
        public AuchorBean user;
        public ClubInfo club;
        public MineMemberInfo mine;
        public int is_hide;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.is_hide);
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
        }

        public ContributorRankMember() {
        }

        protected ContributorRankMember(Parcel in) {
            this.uid = in.readString();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.is_hide = in.readInt();
            this.club = in.readParcelable(ClubInfo.class.getClassLoader());
            this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
        }

        public static final Parcelable.Creator<ContributorRankMember> CREATOR = new Creator<ContributorRankMember>() {
            @Override
            public ContributorRankMember createFromParcel(Parcel source) {
                return new ContributorRankMember(source);
            }

            @Override
            public ContributorRankMember[] newArray(int size) {
                return new ContributorRankMember[size];
            }
        };
    }
}
