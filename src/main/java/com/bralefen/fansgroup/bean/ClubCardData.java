/*
 * Holds the data behind a fan-club card (anchor, club and personal membership info, news, two
 * banner lists, two rank summaries and a fund bean) and carries it across Parcels. writeToParcel
 * lets BaseBean write its part first and then writes each field in a fixed order, which the Parcel
 * constructor reads back in the same order; CREATOR calls that constructor. The nested ClubRank
 * and MineRank are small Parcelables stored inside the outer parcel.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.bralefen.bean.AuchorBean;
import com.bralefen.feeds.banner.BannerItem;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 粉丝团卡片数据
 */

public class ClubCardData extends BaseBean {
    public AuchorBean anchor;

    public ClubInfo club;//粉丝团信息

    public MineJoinInfo mine;//个人粉丝团信息

    public List<ClubNews> news;//粉丝团新闻
    public List<BannerItem> purchase_intro;//购买页banner

    public List<BannerItem> banner;

    public ClubCardData.ClubRank club_rank;
    public ClubCardData.MineRank mine_rank;
    @Expose(deserialize = false)
    public ClubFundBean clubFundBean;


    public ClubCardData() {
    }

    /**
     * Last-month rank pair, written and read as two ints in the order month_rank then
     * month_level_score.
     */
    public static class ClubRank implements Parcelable {
        public int month_rank;//上月排名
        public int month_level_score;//上月lemon数

        public ClubRank() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.month_rank);
            dest.writeInt(this.month_level_score);
        }

        protected ClubRank(Parcel in) {
            this.month_rank = in.readInt();
            this.month_level_score = in.readInt();
        }

        public static final Creator<ClubRank> CREATOR = new Creator<ClubRank>() {
            @Override
            public ClubRank createFromParcel(Parcel source) {
                return new ClubRank(source);
            }

            @Override
            public ClubRank[] newArray(int size) {
                return new ClubRank[size];
            }
        };
    }

    /**
     * Day rank pair held as Strings; writeString and readString accept null, so either field may
     * be unset and comes back as null.
     */
    public static class MineRank implements Parcelable {
        public String day_rank;
        public String day_level_score;

        public MineRank() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.day_rank);
            dest.writeString(this.day_level_score);
        }

        protected MineRank(Parcel in) {
            this.day_rank = in.readString();
            this.day_level_score = in.readString();
        }

        public static final Parcelable.Creator<ClubCardData.MineRank> CREATOR = new Parcelable.Creator<ClubCardData.MineRank>() {
            @Override
            public ClubCardData.MineRank createFromParcel(Parcel source) {
                return new ClubCardData.MineRank(source);
            }

            @Override
            public ClubCardData.MineRank[] newArray(int size) {
                return new ClubCardData.MineRank[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, and the Parcel constructor calls super(in) first, so both
        // sides start at the same position.
        super.writeToParcel(dest, flags);
        // Write order is anchor, purchase_intro, banner, club, mine, news, club_rank, mine_rank,
        // clubFundBean, not the declaration order. The constructor reads in exactly this order, so
        // a field added or moved on one side must change the same way on the other, or every later
        // read shifts.
        dest.writeParcelable(this.anchor, flags);
        // writeTypedList writes -1 for a null list, so createTypedArrayList returns null rather
        // than an empty list.
        dest.writeTypedList(this.purchase_intro);
        dest.writeTypedList(this.banner);
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.mine, flags);
        dest.writeTypedList(this.news);
        dest.writeParcelable(this.club_rank, flags);
        dest.writeParcelable(this.mine_rank, flags);

        dest.writeParcelable(this.clubFundBean, flags);
    }

    protected ClubCardData(Parcel in) {
        super(in);
        // readParcelable uses the class name that writeParcelable stored, and a null entry comes
        // back as null.
        this.anchor = in.readParcelable(AuchorBean.class.getClassLoader());
        this.purchase_intro = in.createTypedArrayList(BannerItem.CREATOR);
        this.banner = in.createTypedArrayList(BannerItem.CREATOR);
        this.club = in.readParcelable(ClubInfo.class.getClassLoader());
        this.mine = in.readParcelable(MineJoinInfo.class.getClassLoader());
        this.news = in.createTypedArrayList(ClubNews.CREATOR);
        this.club_rank = in.readParcelable(ClubRank.class.getClassLoader());
        this.mine_rank = in.readParcelable(MineRank.class.getClassLoader());
        this.clubFundBean = in.readParcelable(ClubFundBean.class.getClassLoader());
    }

    public static final Creator<ClubCardData> CREATOR = new Creator<ClubCardData>() {
        @Override
        public ClubCardData createFromParcel(Parcel source) {
            return new ClubCardData(source);
        }

        @Override
        public ClubCardData[] newArray(int size) {
            return new ClubCardData[size];
        }
    };
}
