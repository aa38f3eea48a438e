/*
 * Carries one page of application entries, with its paging data (offset, more, limit, total) and a
 * count of entries waiting for approval, across Android Parcels. Each of the three classes writes
 * its superclass state first and then its own fields. Its protected Parcel constructor reads them
 * back in exactly the same order. Each static CREATOR is what the platform and
 * createTypedArrayList call to rebuild an instance. Item nests an AuchorBean and an
 * ApproveUserInfo as parcelables, so a whole page, entries included, travels as one Parcel.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class KnightApplyBean extends BaseBean {
    public int offset;
    public boolean more;
    public int limit;
    public int total;
    public int waitApproveCount;
    /**
     * Starts as an empty list, but the Parcel constructor replaces it with the list that
     * createTypedArrayList builds.
     */
    public List<Item> list = new ArrayList<>();


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.limit);
        dest.writeInt(this.total);
        dest.writeInt(this.waitApproveCount);
        // writeTypedList writes the list size and then each Item through Item.writeToParcel, so
        // reading it back needs Item.CREATOR.
        dest.writeTypedList(this.list);
    }

    public KnightApplyBean() {
    }

    /**
     * Reads must follow writeToParcel step for step, because a Parcel holds no field names.
     * Swapping the limit and total reads, for example, would silently exchange their values.
     */
    protected KnightApplyBean(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.limit = in.readInt();
        this.total = in.readInt();
        this.waitApproveCount = in.readInt();
        this.list = in.createTypedArrayList(Item.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KnightApplyBean> CREATOR = new Creator<KnightApplyBean>() {
        @Override
        public KnightApplyBean createFromParcel(Parcel source) {
            return new KnightApplyBean(source);
        }

        @Override
        public KnightApplyBean[] newArray(int size) {
            return new KnightApplyBean[size];
        }
    };

    /**
     * One entry of the page, with its own ids, time and status strings, and two nested user
     * records.
     */
    public static class Item extends BaseBean {
        public int uid;
        public AuchorBean userInfo;
        public ApproveUserInfo approveUserInfo;
        public String addtime;
        public String modtime;
        public String statusText;
        public String approveUid;
        public int id;
        public int clubId;

        public Item() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in alphabetical order, not declaration order, and the Parcel
            // constructor mirrors that order, so a new field must go at the same position in both.
            super.writeToParcel(dest, flags);
            dest.writeString(this.addtime);
            dest.writeString(this.approveUid);
            // A nested parcelable is written with its class name; reading it back needs a class
            // loader that can see that class, which is why the constructor passes
            // ApproveUserInfo.class.getClassLoader().
            dest.writeParcelable(this.approveUserInfo, flags);
            dest.writeInt(this.clubId);
            dest.writeInt(this.id);
            dest.writeString(this.modtime);
            dest.writeString(this.statusText);
            dest.writeInt(this.uid);
            dest.writeParcelable(this.userInfo, flags);
        }

        protected Item(Parcel in) {
            super(in);
            this.addtime = in.readString();
            this.approveUid = in.readString();
            this.approveUserInfo = in.readParcelable(ApproveUserInfo.class.getClassLoader());
            this.clubId = in.readInt();
            this.id = in.readInt();
            this.modtime = in.readString();
            this.statusText = in.readString();
            this.uid = in.readInt();
            this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * A small user record (avatar, nickname, uid) nested in each Item, and parcelled the same way:
     * superclass first, then the three fields in a fixed order.
     */
    public static class ApproveUserInfo extends BaseBean {
        public String avatar;
        public String nickname;
        public int uid;

        public ApproveUserInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(this.avatar);
            dest.writeString(this.nickname);
            dest.writeInt(this.uid);
        }

        protected ApproveUserInfo(Parcel in) {
            super(in);
            this.avatar = in.readString();
            this.nickname = in.readString();
            this.uid = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ApproveUserInfo> CREATOR = new Creator<ApproveUserInfo>() {
            @Override
            public ApproveUserInfo createFromParcel(Parcel source) {
                return new ApproveUserInfo(source);
            }

            @Override
            public ApproveUserInfo[] newArray(int size) {
                return new ApproveUserInfo[size];
            }
        };
    }
}
