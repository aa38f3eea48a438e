package com.bralefen.view.payBean.extraTitle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra title of the gift panel's pay bar. ExtraItem is one entry of it (a gift or an item), read
 * with Gson from a push and carried in parcels. (Written from another list with only what the push
 * beans need.)
 */
public class GiftExtraTitleBean {

    public static class ExtraItem implements Parcelable {

        public ExtraItem() {
        }

        protected ExtraItem(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<ExtraItem> CREATOR = new Creator<ExtraItem>() {
            @Override
            public ExtraItem createFromParcel(Parcel source) {
                return new ExtraItem(source);
            }

            @Override
            public ExtraItem[] newArray(int size) {
                return new ExtraItem[size];
            }
        };
    }
}
