package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The top contributors of one seat of a party room: the seat's user (uid) and the ranked users
 * who spent on them, best first.
 */
public class PRoomUseRankBean implements Parcelable {

    public String uid;
    public List<RankItem> rank = new ArrayList<>();
    /** The user whose contributors these are (the seat's user, when the room gives it). */
    public AuchorBean author;

    /** The contributors' avatars, in rank order. */
    public List<String> rankUserImages;

    /** One ranked contributor. */
    public static class RankItem implements Parcelable {
        public AuchorBean user;

        public RankItem() {
        }

        protected RankItem(Parcel in) {
            user = in.readParcelable(AuchorBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(user, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RankItem> CREATOR = new Creator<RankItem>() {
            @Override
            public RankItem createFromParcel(Parcel in) {
                return new RankItem(in);
            }

            @Override
            public RankItem[] newArray(int size) {
                return new RankItem[size];
            }
        };
    }

    public PRoomUseRankBean() {
    }

    protected PRoomUseRankBean(Parcel in) {
        uid = in.readString();
        rank = in.createTypedArrayList(RankItem.CREATOR);
        author = in.readParcelable(AuchorBean.class.getClassLoader());
        rankUserImages = in.createStringArrayList();
    }

    /** The user of the seat this ranking belongs to. */
    public String findUserId() {
        return uid;
    }

    /** Avatars of the ranked users in rank order (an entry without user gives null). */
    public List<String> getRankUserImages() {
        if (rank == null) {
            return null;
        }
        List<String> images = new ArrayList<>(rank.size());
        for (RankItem item : rank) {
            images.add(item == null || item.user == null ? null : item.user.avatar);
        }
        return images;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeTypedList(rank);
        dest.writeParcelable(author, flags);
        dest.writeStringList(rankUserImages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PRoomUseRankBean> CREATOR = new Creator<PRoomUseRankBean>() {
        @Override
        public PRoomUseRankBean createFromParcel(Parcel in) {
            return new PRoomUseRankBean(in);
        }

        @Override
        public PRoomUseRankBean[] newArray(int size) {
            return new PRoomUseRankBean[size];
        }
    };
}
