package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gift pictorial (collection book). GiftCollectionConfig is its collection setting as a
 * pictorial push carries it (read with Gson). (Written from another list with only what the push
 * beans need.)
 */
public class GiftPictorialBean {
    /** Stars collected so far; three fill the progress. */
    public int starNum;
    /** The text that names the collection target. */
    public String targetStr;

    public static class GiftCollectionConfig implements Parcelable {

        public GiftCollectionConfig() {
        }

        protected GiftCollectionConfig(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<GiftCollectionConfig> CREATOR = new Creator<GiftCollectionConfig>() {
            @Override
            public GiftCollectionConfig createFromParcel(Parcel source) {
                return new GiftCollectionConfig(source);
            }

            @Override
            public GiftCollectionConfig[] newArray(int size) {
                return new GiftCollectionConfig[size];
            }
        };
    }
}
