package com.bralefen.view.payBean.extraTitle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the gift panel shows over its pay button for the current room: an offer for a gift
 * ({@link #gift}), one for a pay item ({@link #item}), and the first-charge guide and effect when
 * the user has not charged yet. {@link #initWatchRoom} tells whether it came with entering the
 * room (the guides then wait for the room to settle).
 */
public class GiftExtraTitleBean {
    public ExtraItem gift;
    public ExtraItem item;
    public ExtraItem first_charge_guide;
    public ExtraItem first_charge_effect;
    public transient boolean initWatchRoom;

    /** One offer: where tapping it leads. */
    public static class ExtraItem implements Parcelable {
        public String url;

        public ExtraItem() {
        }

        protected ExtraItem(Parcel in) {
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ExtraItem> CREATOR = new Creator<ExtraItem>() {
            @Override
            public ExtraItem createFromParcel(Parcel in) {
                return new ExtraItem(in);
            }

            @Override
            public ExtraItem[] newArray(int size) {
                return new ExtraItem[size];
            }
        };
    }
}
