/*
 * Parcelable data holder for an activity item: an id, a url and a nested ExtBean with three
 * left-side text pieces, an avatar flag and an extra effect string. getLeftText and showAvatar
 * read the ExtBean and tolerate it being null. Each of the two types writes its fields to a Parcel
 * and reads them back by position. The writeToParcel methods and their matching readers must
 * therefore change together.
 */
package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ActivityItemBean implements Parcelable{
    public static final Creator<ActivityItemBean> CREATOR = new Creator<ActivityItemBean>() {
        @Override
        public ActivityItemBean createFromParcel(Parcel in) {
            return new ActivityItemBean(in);
        }

        @Override
        public ActivityItemBean[] newArray(int size) {
            return new ActivityItemBean[size];
        }
    };

    public String id;
    public String url;
    public ExtBean ext;

    /**
     * Joins left_content_1, left_content_sub and left_content in that order, with no separator,
     * and skips any that is null or empty. Example: "A", "" and "B" give "AB". A null ext gives
     * "".
     */
    public String getLeftText() {
        String text = "";
        if (ext != null) {
            if(!TextUtils.isEmpty(ext.left_content_1)) {
                text += ext.left_content_1;
            }
            if(!TextUtils.isEmpty(ext.left_content_sub)) {
                text += ext.left_content_sub;
            }
            if(!TextUtils.isEmpty(ext.left_content)) {
                text += ext.left_content;
            }
        }
        return text;
    }

    public boolean showAvatar() {
        // Only a value of exactly 1 counts, so 0, 2 or -1 all return false. A null ext also
        // returns false.
        return ext != null && ext.with_avatar == 1;
    }

    public static class ExtBean implements Parcelable{
        public static final Creator<ExtBean> CREATOR = new Creator<ExtBean>() {
            @Override
            public ExtBean createFromParcel(Parcel in) {
                return new ExtBean(in);
            }

            @Override
            public ExtBean[] newArray(int size) {
                return new ExtBean[size];
            }
        };
        /**
         * These fields start as empty strings, but a Parcel round trip of a null value brings back
         * null, which getLeftText handles through TextUtils.isEmpty.
         */
        public String left_content_1 = "";
        public String left_content_sub = "";
        public String left_content = "";
        public int with_avatar;//是否加入头像显示

        public String icon_effect_extra = "";

        /**
         * Reads in the same order as the Parcel constructor below, so it can refill an existing
         * instance from a parcel written by writeToParcel.
         */
        public void readFromParcel(Parcel in) {
            this.left_content_1 = in.readString();
            this.left_content_sub = in.readString();
            this.left_content = in.readString();
            this.with_avatar = in.readInt();
            this.icon_effect_extra = in.readString();
        }

        public ExtBean() {
        }

        @Override
        public String toString() {
            return "ExtBean{" +
                    "left_content_1='" + left_content_1 + '\'' +
                    ", left_content_sub='" + left_content_sub + '\'' +
                    ", left_content='" + left_content + '\'' +
                    ", with_avatar=" + with_avatar +
                    ", icon_effect_extra='" + icon_effect_extra + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (three strings, an int, then a string) is the parcel layout. Both
            // readers must follow it exactly, or later values shift into the wrong fields.
            dest.writeString(this.left_content_1);
            dest.writeString(this.left_content_sub);
            dest.writeString(this.left_content);
            dest.writeInt(this.with_avatar);
            dest.writeString(this.icon_effect_extra);
        }

        protected ExtBean(Parcel in) {
            this.left_content_1 = in.readString();
            this.left_content_sub = in.readString();
            this.left_content = in.readString();
            this.with_avatar = in.readInt();
            this.icon_effect_extra = in.readString();
        }
    }

    @Override
    public String toString() {
        return "ActivityItemBean{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", ext=" + ext +
                '}';
    }

    public ActivityItemBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        // writeParcelable records the ExtBean class name, so a null ext comes back as null. The
        // reader passes ExtBean's class loader so that name can be resolved.
        dest.writeParcelable(this.ext, flags);
    }

    /**
     * Reads id, url, then ext, the same order writeToParcel uses.
     */
    protected ActivityItemBean(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.ext = in.readParcelable(ExtBean.class.getClassLoader());
    }
}
