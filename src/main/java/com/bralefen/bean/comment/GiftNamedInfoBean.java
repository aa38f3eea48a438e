package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The named-gift effect of a gift (gift_user_title_info): header, bottom and tail images and the
 * receivers' uids.
 */
@SuppressWarnings("unchecked")
public class GiftNamedInfoBean implements Parcelable {

    public String effect_header_image;
    public String effect_bottom_image;
    public String effect_tail_image;
    public List<Long> receivers;

    public GiftNamedInfoBean() {
    }

    protected GiftNamedInfoBean(Parcel in) {
        this.effect_header_image = in.readString();
        this.effect_bottom_image = in.readString();
        this.effect_tail_image = in.readString();
        this.receivers = in.readArrayList(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.effect_header_image);
        dest.writeString(this.effect_bottom_image);
        dest.writeString(this.effect_tail_image);
        dest.writeList(this.receivers);
    }

    public static final Creator<GiftNamedInfoBean> CREATOR = new Creator<GiftNamedInfoBean>() {
        @Override
        public GiftNamedInfoBean createFromParcel(Parcel source) {
            return new GiftNamedInfoBean(source);
        }

        @Override
        public GiftNamedInfoBean[] newArray(int size) {
            return new GiftNamedInfoBean[size];
        }
    };
}
