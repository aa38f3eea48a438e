/*
 * Holds a pickup task payload and makes it Parcelable: four Task entries (heart, voice, follow,
 * payment), a card count and a url. The outer bean first writes its base fields through the
 * superclass. It then writes each Task through writeParcelable, followed by card_num and url, and
 * the Parcel constructor reads them back in that same order. Each Task writes and reads its own
 * eight fields in a fixed order. The static CREATOR objects send unparceling to the protected
 * Parcel constructors.
 */
package com.bralefen.bar.bean.pickup;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PickupTaskBean extends BaseBean {

    public Task heart;
    public Task voice;
    public Task follow;
    public Task payment;
    public int card_num;
    public String url;

    @Override
    public String toString() {
        return "PickupTaskBean{" +
                "heart=" + heart +
                ", voice=" + voice +
                ", follow=" + follow +
                ", payment=" + payment +
                ", card_num=" + card_num +
                "}";
    }

    public static class Task implements Parcelable {

        public String title;
        public String content;
        public String button_active_content;
        public String button_unactive_content;
        public boolean button_active;
        public String note;
        public int price;
        public String followed_uid;

        @Override
        public String toString() {
            return "Task{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", button_active_content='" + button_active_content + '\'' +
                    ", button_unactive_content='" + button_unactive_content + '\'' +
                    ", button_active=" + button_active +
                    ", note='" + note + '\'' +
                    ", price=" + price +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeString(this.button_active_content);
            dest.writeString(this.button_unactive_content);
            // A boolean travels as one byte, 1 for true and 0 for false; the constructor turns any
            // nonzero byte back into true.
            dest.writeByte(this.button_active ? (byte) 1 : (byte) 0);
            dest.writeString(this.note);
            dest.writeInt(this.price);
            dest.writeString(this.followed_uid);
        }

        /**
         * Fields are public and set directly; this constructor leaves the strings null,
         * button_active false and price 0.
         */
        public Task() {
        }

        /**
         * Reads must follow the write order in writeToParcel field by field; swapping two string
         * reads would put each value into the wrong field without any error.
         */
        protected Task(Parcel in) {
            this.title = in.readString();
            this.content = in.readString();
            this.button_active_content = in.readString();
            this.button_unactive_content = in.readString();
            this.button_active = in.readByte() != 0;
            this.note = in.readString();
            this.price = in.readInt();
            this.followed_uid = in.readString();
        }

        public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
            @Override
            public Task createFromParcel(Parcel source) {
                return new Task(source);
            }

            @Override
            public Task[] newArray(int size) {
                return new Task[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so the base constructor, which the Parcel constructor calls first,
        // reads them from the start of the parcel.
        super.writeToParcel(dest, flags);
        // writeParcelable also records the Task class name, and a null task is written as a null
        // marker, so readParcelable gives back null for an absent task.
        dest.writeParcelable(this.heart, flags);
        dest.writeParcelable(this.voice, flags);
        dest.writeParcelable(this.follow, flags);
        dest.writeParcelable(this.payment, flags);
        dest.writeInt(this.card_num);
        dest.writeString(this.url);
    }

    public PickupTaskBean() {
    }

    protected PickupTaskBean(Parcel in) {
        super(in);
        // Task's class loader is passed so the recorded Task class name can be resolved while
        // reading.
        this.heart = in.readParcelable(Task.class.getClassLoader());
        this.voice = in.readParcelable(Task.class.getClassLoader());
        this.follow = in.readParcelable(Task.class.getClassLoader());
        this.payment = in.readParcelable(Task.class.getClassLoader());
        this.card_num = in.readInt();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<PickupTaskBean> CREATOR = new Parcelable.Creator<PickupTaskBean>() {
        @Override
        public PickupTaskBean createFromParcel(Parcel source) {
            return new PickupTaskBean(source);
        }

        @Override
        public PickupTaskBean[] newArray(int size) {
            return new PickupTaskBean[size];
        }
    };
}
