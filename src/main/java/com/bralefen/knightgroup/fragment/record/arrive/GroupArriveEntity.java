/*
 * Describes a page of group arrival records and moves it through a Parcel: GroupArriveEntity
 * carries the paging state and a list of GroupArriveItem, and each item carries a list of
 * GroupArriveUsers. Every class writes its fields in writeToParcel and reads them in the same
 * order in its Parcel constructor, so an added field must go into both at the same position.
 * Nested lists go through writeTypedList and createTypedArrayList, using the CREATOR of the
 * element class.
 */
package com.bralefen.knightgroup.fragment.record.arrive;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GroupArriveEntity extends BaseBean {

    public boolean more;
    public String offset;
    public int limit;
    public List<GroupArriveItem> list;

    /**
     * One arrival record. roomType holds one of the ROOM_ codes below, and userinfoList holds the
     * attached user entries, each with one avatar.
     */
    public static class GroupArriveItem implements Parcelable {
        public String addtime;
        public String authorUid;
        public boolean befallSuccess;
        public String content;
        public boolean sponsorIn;
        public String authorAvatar;
        public int id;
        public int roomType;      //1直播间 2语音派对  3公共大厅
        public List<GroupArriveUsers> userinfoList;

        /**
         * Named values for roomType, the same codes 1, 2 and 3 listed in the field's comment.
         */
        public static final int ROOM_SHOW = 1;
        public static final int ROOM_PARTY = 2;
        public static final int ROOM_PUBLIC = 3;

        /**
         * Reads the fields in exactly the order of writeToParcel; reading id before authorAvatar,
         * for example, would misread every field after it.
         */
        protected GroupArriveItem(Parcel in) {
            addtime = in.readString();
            authorUid = in.readString();
            // Booleans travel as a byte, 1 or 0, and any nonzero byte reads as true.
            befallSuccess = in.readByte() != 0;
            content = in.readString();
            sponsorIn = in.readByte() != 0;
            authorAvatar = in.readString();
            id = in.readInt();
            roomType = in.readInt();
            // A user list that was written as null comes back null; otherwise each entry is
            // rebuilt by GroupArriveUsers.CREATOR.
            userinfoList = in.createTypedArrayList(GroupArriveUsers.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(addtime);
            dest.writeString(authorUid);
            dest.writeByte((byte) (befallSuccess ? 1 : 0));
            dest.writeString(content);
            dest.writeByte((byte) (sponsorIn ? 1 : 0));
            dest.writeString(authorAvatar);
            dest.writeInt(id);
            dest.writeInt(roomType);
            dest.writeTypedList(userinfoList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GroupArriveItem> CREATOR = new Creator<GroupArriveItem>() {
            @Override
            public GroupArriveItem createFromParcel(Parcel in) {
                return new GroupArriveItem(in);
            }

            @Override
            public GroupArriveItem[] newArray(int size) {
                return new GroupArriveItem[size];
            }
        };
    }


    /**
     * Carries a single avatar string, and only that string is written to and read from the Parcel.
     */
    public static class GroupArriveUsers implements Parcelable {
        public String avatar;

        protected GroupArriveUsers(Parcel in) {
            avatar = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatar);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GroupArriveUsers> CREATOR = new Creator<GroupArriveUsers>() {
            @Override
            public GroupArriveUsers createFromParcel(Parcel in) {
                return new GroupArriveUsers(in);
            }

            @Override
            public GroupArriveUsers[] newArray(int size) {
                return new GroupArriveUsers[size];
            }
        };
    }


    /**
     * Reads only the four fields that writeToParcel below writes, in the same order; this class
     * writes and reads no BaseBean fields here.
     */
    protected GroupArriveEntity(Parcel in) {
        more = in.readByte() != 0;
        offset = in.readString();
        limit = in.readInt();
        // A list written as null comes back null; otherwise a new list of items is built by
        // GroupArriveItem.CREATOR.
        list = in.createTypedArrayList(GroupArriveItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // more is written as a single byte, so the constructor can test it against zero.
        dest.writeByte((byte) (more ? 1 : 0));
        dest.writeString(offset);
        dest.writeInt(limit);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<GroupArriveEntity> CREATOR = new Creator<GroupArriveEntity>() {
        @Override
        public GroupArriveEntity createFromParcel(Parcel in) {
            return new GroupArriveEntity(in);
        }

        @Override
        public GroupArriveEntity[] newArray(int size) {
            return new GroupArriveEntity[size];
        }
    };
}
