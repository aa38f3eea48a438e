package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A knight group's bus as the room's pendant shows it; {@link Memeber} is one member on board,
 * read with Gson from the "members" of the bus message.
 */
public class KnightGroupBusBean implements Parcelable {

    /** The pendant shows only when true. */
    public boolean display;

    public KnightGroupBusBean() {
    }

    protected KnightGroupBusBean(Parcel in) {
        display = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (display ? 1 : 0));
    }

    public static final Creator<KnightGroupBusBean> CREATOR = new Creator<KnightGroupBusBean>() {
        @Override
        public KnightGroupBusBean createFromParcel(Parcel source) {
            return new KnightGroupBusBean(source);
        }

        @Override
        public KnightGroupBusBean[] newArray(int size) {
            return new KnightGroupBusBean[size];
        }
    };

    /**
     * One member on board.
     */
    public static class Memeber implements Parcelable {

        public Memeber() {
        }

        protected Memeber(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<Memeber> CREATOR = new Creator<Memeber>() {
            @Override
            public Memeber createFromParcel(Parcel source) {
                return new Memeber(source);
            }

            @Override
            public Memeber[] newArray(int size) {
                return new Memeber[size];
            }
        };
    }
}
