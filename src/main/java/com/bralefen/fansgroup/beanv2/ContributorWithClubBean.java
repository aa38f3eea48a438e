/*
 * Holds one page of a contribution ranking: the viewer's own entry, a list of ranked members, an
 * offset and a more flag. MyRank and ContributorRankMember each pair a score and a user with
 * optional ClubInfo and MineMemberInfo, all carried through the Parcel as nested Parcelables. The
 * outer bean writes BaseBean's data first, then its own entry, list, offset and flag, and the
 * Parcel constructor reads them back in the same order.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 贡献榜数据
 */
public class ContributorWithClubBean extends BaseBean {
    //我的贡献
    public MyRank my;
    //贡献榜列表
    public List<ContributorRankMember> rank;
    public int offset;

    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    public boolean more;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The viewer's own entry; unlike list rows it carries a position, a watches count and a joined
     * flag.
     */
    public static class MyRank implements Parcelable {
        //我的排名
        public int pos;
        //贡献值
        public long score;
        public AuchorBean user;
        public long watches;

        //粉丝团信息
        public ClubInfo club;

        //我的等级信息
        public MineMemberInfo mine;

        //是否加入粉丝团
        public int joined;

        public MyRank() {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * These writes are the parcel layout; MyRank(Parcel) reads the same seven values in the
         * same order and types.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.pos);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeLong(this.watches);
            // ClubInfo and MineMemberInfo are nested through their own writeToParcel, so their
            // layouts must stay stable for this record to decode.
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
            dest.writeInt(this.joined);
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

        public static final Creator<MyRank> CREATOR = new Creator<MyRank>() {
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
     * One row of the ranking list; it has no position field of its own.
     */
    public static class ContributorRankMember implements Parcelable {
        public String uid;

        //贡献值
        public long score;
        public AuchorBean user;
        public int is_hide;

        //粉丝团信息
        public ClubInfo club;

        //我的等级信息
        public MineMemberInfo mine;

        public ContributorRankMember() {
        }

        public int describeContents() {
            return 0;
        }

        /**
         * The layout must match ContributorRankMember(Parcel): uid, score, user, is_hide, club,
         * mine.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeLong(this.score);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.is_hide);
            dest.writeParcelable(this.club, flags);
            dest.writeParcelable(this.mine, flags);
        }

        protected ContributorRankMember(Parcel in) {
            this.uid = in.readString();
            this.score = in.readLong();
            this.user = in.readParcelable(AuchorBean.class.getClassLoader());
            this.is_hide = in.readInt();
            this.club = in.readParcelable(ClubInfo.class.getClassLoader());
            this.mine = in.readParcelable(MineMemberInfo.class.getClassLoader());
        }

        public static final Creator<ContributorRankMember> CREATOR = new Creator<ContributorRankMember>() {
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

    public void writeToParcel(Parcel dest, int flags) {
        // BaseBean's data goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.my, flags);
        // writeTypedList writes the size and then each element without its class name, so the
        // reader must use createTypedArrayList with ContributorRankMember.CREATOR; a null list is
        // written as -1 and read back as null.
        dest.writeTypedList(this.rank);
        dest.writeInt(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    public ContributorWithClubBean() {
    }

    protected ContributorWithClubBean(Parcel in) {
        super(in);
        this.my = in.readParcelable(MyRank.class.getClassLoader());
        this.rank = in.createTypedArrayList(ContributorRankMember.CREATOR);
        this.offset = in.readInt();
        // Any non-zero byte reads as true.
        this.more = in.readByte() != 0;
    }

    public static final Creator<ContributorWithClubBean> CREATOR = new Creator<ContributorWithClubBean>() {
        @Override
        public ContributorWithClubBean createFromParcel(Parcel source) {
            return new ContributorWithClubBean(source);
        }

        @Override
        public ContributorWithClubBean[] newArray(int size) {
            return new ContributorWithClubBean[size];
        }
    };
}
