package com.bralefen.bean.comment.buff;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The room-wide buff effect of a buff gift, read with Gson from "buff_room_effect".
 */
public class BuffRoomEffectBean implements Parcelable {

    public String king_buff_gift_panel_text;

    public BuffRoomEffectBean() {
    }

    protected BuffRoomEffectBean(Parcel in) {
        this.king_buff_gift_panel_text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.king_buff_gift_panel_text);
    }

    public static final Creator<BuffRoomEffectBean> CREATOR = new Creator<BuffRoomEffectBean>() {
        @Override
        public BuffRoomEffectBean createFromParcel(Parcel source) {
            return new BuffRoomEffectBean(source);
        }

        @Override
        public BuffRoomEffectBean[] newArray(int size) {
            return new BuffRoomEffectBean[size];
        }
    };
}
