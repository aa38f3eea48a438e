/*
 * Models the data for preparing a room: room groups with their nested rooms, topics, title strings
 * and background choices. Each type is Parcelable and writes its fields in a fixed order that its
 * Parcel constructor reads back in the same order. Nested lists go through writeTypedList and come
 * back through createTypedArrayList, using the element type's CREATOR. The outer object writes its
 * four lists in the order group, topic, title, background.
 */
package com.bralefen.personparty.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PersonalPrepareInfo extends BaseBean {
    /**
     * Public fields are set and read directly; no getters or checks guard them.
     */
    public List<RoomGroupBean> room_group;
    public List<RoomTopicBean> room_topic;
    public List<String> room_title;
    public List<PersonalBackgroundBean> room_background;

    public static class RoomGroupBean extends BaseBean{
        public String icon;
        public String unselected_icon;
        public String background;
        public String name;
        public String content;
        public String title;
        public List<RoomBean> room;

        /**
         * One selectable room inside a group; isNew reports whether it carries the "new" marker.
         */
        public static class RoomBean implements Parcelable {
            public String name;
            public String label;
            public String icon;
            public String content;
            public String unselected_icon;
            public String background;
            public String icon_identify;

            /**
             * TextUtils.equals treats null safely and matches case-sensitively: icon_identify
             * "new" gives true, while "New" or null gives false.
             */
            public boolean isNew() {
                return TextUtils.equals(icon_identify, "new");
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order differs from the field declaration order; the Parcel constructor
                // follows this write order, not the declarations.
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
            // title goes first and the room list last; the Parcel constructor reads in this same
            // order.
            dest.writeString(this.title);
            dest.writeString(this.icon);
            dest.writeString(this.unselected_icon);
            dest.writeString(this.background);
            dest.writeString(this.name);
            dest.writeString(this.content);
            // writeTypedList stores a null list as a marker, and createTypedArrayList then returns
            // null, so a null room list stays null while an empty one stays empty.
            dest.writeTypedList(this.room);
        }

        public RoomGroupBean() {
        }

        protected RoomGroupBean(Parcel in) {
            this.title = in.readString();
            this.icon = in.readString();
            this.unselected_icon = in.readString();
            this.background = in.readString();
            this.name = in.readString();
            this.content = in.readString();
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

    /**
     * A background choice; its string fields start as "" and sectionTitle as null, but reading
     * from a Parcel overwrites every field with whatever was written.
     */
    public static class PersonalBackgroundBean implements Parcelable {
        public String id = "";;
        public String category_id = "";;
        public String title = "";;
        public String description = "";;
        public String thumb_image = "";;
        public String image = "";;//原图
        public String video = "";;
        public String dynamic_background = "";;
        public String room_id = "";;
        public String background_url = "";;
        public String Video_url = "";;
        public String sectionTitle = null;

        /**
         * The two flags and fileName are parcelled along with the server fields, so they survive a
         * round trip too.
         */
        public boolean loaded = false;
        public boolean isloadIng = false;
        public String fileName = "";

        public PersonalBackgroundBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.category_id);
            dest.writeString(this.title);
            dest.writeString(this.description);
            dest.writeString(this.thumb_image);
            dest.writeString(this.image);
            dest.writeString(this.video);
            dest.writeString(this.dynamic_background);
            dest.writeString(this.room_id);
            dest.writeString(this.background_url);
            dest.writeString(this.Video_url);
            dest.writeString(this.sectionTitle);
            // Each boolean is stored as one byte, 1 or 0; the reader treats any nonzero byte as
            // true.
            dest.writeByte(this.loaded ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isloadIng ? (byte) 1 : (byte) 0);
            dest.writeString(this.fileName);
        }

        protected PersonalBackgroundBean(Parcel in) {
            this.id = in.readString();
            this.category_id = in.readString();
            this.title = in.readString();
            this.description = in.readString();
            this.thumb_image = in.readString();
            this.image = in.readString();
            this.video = in.readString();
            this.dynamic_background = in.readString();
            this.room_id = in.readString();
            this.background_url = in.readString();
            this.Video_url = in.readString();
            this.sectionTitle = in.readString();
            this.loaded = in.readByte() != 0;
            this.isloadIng = in.readByte() != 0;
            this.fileName = in.readString();
        }

        public static final Parcelable.Creator<PersonalBackgroundBean> CREATOR = new Parcelable.Creator<PersonalBackgroundBean>() {
            @Override
            public PersonalBackgroundBean createFromParcel(Parcel source) {
                return new PersonalBackgroundBean(source);
            }

            @Override
            public PersonalBackgroundBean[] newArray(int size) {
                return new PersonalBackgroundBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads the lists in this order; it has to stay the same on both
        // sides.
        dest.writeTypedList(this.room_group);
        dest.writeTypedList(this.room_topic);
        // Titles are plain strings, so they use the string-list pair instead of a CREATOR.
        dest.writeStringList(this.room_title);
        dest.writeTypedList(this.room_background);
    }

    public PersonalPrepareInfo() {
    }

    protected PersonalPrepareInfo(Parcel in) {
        // Each typed list is rebuilt with its element's CREATOR; a list that was null when written
        // comes back as null.
        this.room_group = in.createTypedArrayList(RoomGroupBean.CREATOR);
        this.room_topic = in.createTypedArrayList(RoomTopicBean.CREATOR);
        this.room_title = in.createStringArrayList();
        this.room_background = in.createTypedArrayList(PersonalBackgroundBean.CREATOR);
    }

    public static final Parcelable.Creator<PersonalPrepareInfo> CREATOR = new Parcelable.Creator<PersonalPrepareInfo>() {
        @Override
        public PersonalPrepareInfo createFromParcel(Parcel source) {
            return new PersonalPrepareInfo(source);
        }

        @Override
        public PersonalPrepareInfo[] newArray(int size) {
            return new PersonalPrepareInfo[size];
        }
    };

    //话题
    public static class RoomTopicBean implements Parcelable {
        /**
         * A topic heading paired with its list of strings; both survive a Parcel round trip,
         * including null values.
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
