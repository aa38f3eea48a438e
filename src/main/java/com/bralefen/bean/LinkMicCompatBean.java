/*
 * Holds a versioned payload in three nested Parcelable levels: the outer bean carries a version
 * and a MyDataBean, which carries one CombineSnBean of five strings. Each level writes its own
 * fields in writeToParcel and reads them back in the same order in its Parcel constructor. Each
 * CREATOR rebuilds one level from a Parcel. Nested beans go through writeParcelable and
 * readParcelable, so a null data or combineSn is written as null and read back as null.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkMicCompatBean implements Parcelable {
    /**
     * Starts at 0, so a bean built with the no-arg constructor has a defined version before any
     * field is set.
     */
    public long version = 0;
    public MyDataBean data;

    public LinkMicCompatBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.version);
        // Written after version, so the Parcel constructor must read the long first and then the
        // nested bean.
        dest.writeParcelable(this.data, flags);
    }

    protected LinkMicCompatBean(Parcel in) {
        this.version = in.readLong();
        // MyDataBean's class loader lets the Parcel find and build the nested type when this bean
        // is unparceled.
        this.data = in.readParcelable(MyDataBean.class.getClassLoader());
    }

    public static final Creator<LinkMicCompatBean> CREATOR = new Creator<LinkMicCompatBean>() {
        @Override
        public LinkMicCompatBean createFromParcel(Parcel source) {
            return new LinkMicCompatBean(source);
        }

        @Override
        public LinkMicCompatBean[] newArray(int size) {
            return new LinkMicCompatBean[size];
        }
    };

    public static class MyDataBean implements Parcelable {
        public CombineSnBean combineSn;

        public MyDataBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.combineSn, flags);
        }

        protected MyDataBean(Parcel in) {
            // Reads back what writeToParcel wrote; combineSn is the only field, so nothing else
            // follows at this level.
            this.combineSn = in.readParcelable(CombineSnBean.class.getClassLoader());
        }

        public static final Creator<MyDataBean> CREATOR = new Creator<MyDataBean>() {
            @Override
            public MyDataBean createFromParcel(Parcel source) {
                return new MyDataBean(source);
            }

            @Override
            public MyDataBean[] newArray(int size) {
                return new MyDataBean[size];
            }
        };
    }

    public static class CombineSnBean implements Parcelable {
        public String android;
        public String sn;
        public String ios;
        public String usign;
        public String channel;

        public CombineSnBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The constructor reads these five strings back in this exact order (android, sn, ios,
            // usign, channel), so adding or moving a field means changing both methods alike.
            dest.writeString(this.android);
            dest.writeString(this.sn);
            dest.writeString(this.ios);
            dest.writeString(this.usign);
            dest.writeString(this.channel);
        }

        protected CombineSnBean(Parcel in) {
            this.android = in.readString();
            this.sn = in.readString();
            this.ios = in.readString();
            this.usign = in.readString();
            this.channel = in.readString();
        }

        public static final Creator<CombineSnBean> CREATOR = new Creator<CombineSnBean>() {
            @Override
            public CombineSnBean createFromParcel(Parcel source) {
                return new CombineSnBean(source);
            }

            @Override
            public CombineSnBean[] newArray(int size) {
                return new CombineSnBean[size];
            }
        };
    }
}
