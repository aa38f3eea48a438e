/*
 * A second model of the room-preparation data with the same four top-level lists and the same
 * parcel order as PersonalPrepareInfo. It reuses PersonalPrepareInfo.PersonalBackgroundBean for
 * backgrounds but declares its own group, room and topic types. Its group type has no title field
 * and adds icon_identify with its own isNew check. Every type writes its fields in a fixed order
 * that its Parcel constructor reads back in that order.
 */
package com.bralefen.personparty.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PersonalPrepareInfoV2 extends BaseBean {
    public List<RoomGroupBean> room_group;
    public List<RoomTopicBean> room_topic;
    public List<String> room_title;
    /**
     * Backgrounds use the other model's bean, so they are read with that bean's CREATOR.
     */
    public List<PersonalPrepareInfo.PersonalBackgroundBean> room_background;

    public static class RoomGroupBean extends BaseBean{
        public String content;

        @Nullable
        public String icon;

        public String icon_identify;

        public String background;

        @Nullable
        public String unselected_icon;

        public String name;

        public List<RoomBean> room;

        /**
         * Same rule as the room check: true only when icon_identify equals "new" exactly, false
         * for null.
         */
        public boolean isNew() {
            return TextUtils.equals(icon_identify, "new");
        }

        /**
         * Writes its seven strings in the same order as
         * PersonalPrepareInfo.RoomGroupBean.RoomBean, though the two are still separate classes
         * with separate CREATORs.
         */
        public static class RoomBean implements Parcelable {
            public String name;

            public String label;

            public String content;

            public String icon_identify;

            public String background;

            public String icon;

            public String unselected_icon;

            public boolean isNew() {
                return TextUtils.equals(icon_identify, "new");
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.name);
                dest.writeString(this.label);
                dest.writeString(this.icon);
                dest.writeString(this.content);
                dest.writeString(this.unselected_icon);
                dest.writeString(this.background);
                dest.writeString(this.icon_identify);
            }

            public RoomBean() {
            }

            protected RoomBean(Parcel in) {
                this.name = in.readString();
                this.label = in.readString();
                this.icon = in.readString();
                this.content = in.readString();
                this.unselected_icon = in.readString();
                this.background = in.readString();
                this.icon_identify = in.readString();
            }

            public static final Parcelable.Creator<RoomBean> CREATOR = new Parcelable.Creator<RoomBean>() {
                @Override
                public RoomBean createFromParcel(Parcel source) {
                    return new RoomBean(source);
                }

                @Override
                public RoomBean[] newArray(int size) {
                    return new RoomBean[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This group writes six strings in a different order and count from
            // PersonalPrepareInfo's group, so a group parcel from one model cannot be read by the
            // other's CREATOR.
            dest.writeString(this.content);
            dest.writeString(this.icon);
            dest.writeString(this.icon_identify);
            dest.writeString(this.background);
            dest.writeString(this.unselected_icon);
            dest.writeString(this.name);
            dest.writeTypedList(this.room);
        }

        public RoomGroupBean() {
        }

        /**
         * Reads back in the exact order writeToParcel wrote; the room list comes last and may be
         * null.
         */
        protected RoomGroupBean(Parcel in) {
            this.content = in.readString();
            this.icon = in.readString();
            this.icon_identify = in.readString();
            this.background = in.readString();
            this.unselected_icon = in.readString();
            this.name = in.readString();
            this.room = in.createTypedArrayList(RoomBean.CREATOR);
        }

        public static final Parcelable.Creator<RoomGroupBean> CREATOR = new Parcelable.Creator<RoomGroupBean>() {
            @Override
            public RoomGroupBean createFromParcel(Parcel source) {
                return new RoomGroupBean(source);
            }

            @Override
            public RoomGroupBean[] newArray(int size) {
                return new RoomGroupBean[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same list order as PersonalPrepareInfo: group, topic, title, background.
        dest.writeTypedList(this.room_group);
        dest.writeTypedList(this.room_topic);
        dest.writeStringList(this.room_title);
        dest.writeTypedList(this.room_background);
    }

    public PersonalPrepareInfoV2() {
    }

    protected PersonalPrepareInfoV2(Parcel in) {
        this.room_group = in.createTypedArrayList(RoomGroupBean.CREATOR);
        this.room_topic = in.createTypedArrayList(RoomTopicBean.CREATOR);
        this.room_title = in.createStringArrayList();
        // Uses the shared background CREATOR, matching the element type declared for
        // room_background.
        this.room_background = in.createTypedArrayList(PersonalPrepareInfo.PersonalBackgroundBean.CREATOR);
    }

    public static final Parcelable.Creator<PersonalPrepareInfoV2> CREATOR = new Parcelable.Creator<PersonalPrepareInfoV2>() {
        @Override
        public PersonalPrepareInfoV2 createFromParcel(Parcel source) {
            return new PersonalPrepareInfoV2(source);
        }

        @Override
        public PersonalPrepareInfoV2[] newArray(int size) {
            return new PersonalPrepareInfoV2[size];
        }
    };

    //话题
    public static class RoomTopicBean implements Parcelable {
        /**
         * A topic heading with its strings, written as room_name first and then the list.
         */
        public String room_name;
        public List<String> list;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.room_name);
            dest.writeStringList(this.list);
        }

        public RoomTopicBean() {
        }

        protected RoomTopicBean(Parcel in) {
            // Reads room_name before the list, mirroring writeToParcel; a null list comes back as
            // null.
            this.room_name = in.readString();
            this.list = in.createStringArrayList();
        }

        public static final Parcelable.Creator<RoomTopicBean> CREATOR = new Parcelable.Creator<RoomTopicBean>() {
            @Override
            public RoomTopicBean createFromParcel(Parcel source) {
                return new RoomTopicBean(source);
            }

            @Override
            public RoomTopicBean[] newArray(int size) {
                return new RoomTopicBean[size];
            }
        };
    }
}
