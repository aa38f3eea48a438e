/*
 * Describes a Pag asset: a url, a background, and ordered lists of Image and Text entries. Each of
 * the three classes parcels its fields in one fixed sequence. That sequence is shared by
 * writeToParcel, the protected Parcel constructor and readFromParcel. readFromParcel refills an
 * existing instance in place, and CREATOR builds a new one.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Pag implements Parcelable {
    public String url;
    public String background;
    /**
     * May be null; it is parcelled with writeTypedList, so null survives a round trip as null.
     */
    public List<Image> images;
    public List<Text> texts;

    public Pag() {
    }

    /**
     * Reads the same sequence as the Parcel constructor but overwrites this instance, replacing
     * both lists with newly created ones.
     */
    public void readFromParcel(Parcel source) {
        this.url = source.readString();
        this.background = source.readString();
        // createTypedArrayList returns null when a null list was written and otherwise builds each
        // element through Image.CREATOR.
        this.images = source.createTypedArrayList(Image.CREATOR);
        this.texts = source.createTypedArrayList(Text.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.background);
        // writeTypedList writes a count and then each element's own data without its class name,
        // so the reader has to supply the matching CREATOR.
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.texts);
    }

    protected Pag(Parcel in) {
        this.url = in.readString();
        this.background = in.readString();
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.texts = in.createTypedArrayList(Text.CREATOR);
    }

    public static final Parcelable.Creator<Pag> CREATOR = new Parcelable.Creator<Pag>() {
        @Override
        public Pag createFromParcel(Parcel source) {
            return new Pag(source);
        }

        @Override
        public Pag[] newArray(int size) {
            return new Pag[size];
        }
    };

    public static class Image implements Parcelable {
        /**
         * Stored as written, and parcelled before image and circle.
         */
        public int index;
        public String image;
        public boolean circle;

        public Image() {
        }

        public void readFromParcel(Parcel source) {
            this.index = source.readInt();
            this.image = source.readString();
            // The boolean travels as one byte, with any nonzero value read as true.
            this.circle = source.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.index);
            dest.writeString(this.image);
            // Written as 1 or 0 so that the readByte() != 0 test on the reading side recovers it.
            dest.writeByte(this.circle ? (byte) 1 : (byte) 0);
        }

        protected Image(Parcel in) {
            this.index = in.readInt();
            this.image = in.readString();
            this.circle = in.readByte() != 0;
        }

        public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel source) {
                return new Image(source);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    public static class Text implements Parcelable {
        /**
         * Declared first but parcelled last; only the sequence in write and read matters, not
         * declaration order.
         */
        public String fontKey;
        public int index;
        public String text;

        public Text() {
        }

        /**
         * Mirrors writeToParcel exactly, reading index, then text, then fontKey.
         */
        public void readFromParcel(Parcel source) {
            this.index = source.readInt();
            this.text = source.readString();
            this.fontKey = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.index);
            dest.writeString(this.text);
            dest.writeString(this.fontKey);
        }

        protected Text(Parcel in) {
            this.index = in.readInt();
            this.text = in.readString();
            this.fontKey = in.readString();
        }

        public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {
            @Override
            public Text createFromParcel(Parcel source) {
                return new Text(source);
            }

            @Override
            public Text[] newArray(int size) {
                return new Text[size];
            }
        };
    }
}
