/*
 * Holds the result of creating a personal party: room info, a link bean and RTC info, and moves
 * them through an Android Parcel. writeToParcel writes the three nested objects in the order info,
 * link, rtc, and the Parcel constructor reads them back in that same order. CREATOR uses that
 * constructor, so the write order and the read order must stay in step or fields land in the wrong
 * slots. InfoBean is a nested Parcelable that carries three strings the same way.
 */
package com.bralefen.personparty.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.proom.msgbean.ProomAcceptBean;
import com.lidroid.xutils.BaseBean;

public class PersonalPartyCreateInfo extends BaseBean {
    private InfoBean info;
    private ProomAcceptBean link;
    private PersonalRtcInfo rtc;

    public InfoBean getInfo() {
        return info;
    }

    public ProomAcceptBean getLink() {
        return link;
    }

    public PersonalRtcInfo getRtc() {
        return rtc;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public void setLink(ProomAcceptBean link) {
        this.link = link;
    }

    public void setRtc(PersonalRtcInfo rtc) {
        this.rtc = rtc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records a null marker for a null field, so a missing info, link or rtc
        // comes back as null rather than failing.
        dest.writeParcelable(this.info, flags);
        dest.writeParcelable(this.link, flags);
        dest.writeParcelable(this.rtc, flags);
    }

    public PersonalPartyCreateInfo() {
    }

    protected PersonalPartyCreateInfo(Parcel in) {
        // Each read passes the nested class's own loader so readParcelable can find that class's
        // CREATOR.
        this.info = in.readParcelable(InfoBean.class.getClassLoader());
        this.link = in.readParcelable(ProomAcceptBean.class.getClassLoader());
        this.rtc = in.readParcelable(PersonalRtcInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<PersonalPartyCreateInfo> CREATOR = new Parcelable.Creator<PersonalPartyCreateInfo>() {
        @Override
        public PersonalPartyCreateInfo createFromParcel(Parcel source) {
            return new PersonalPartyCreateInfo(source);
        }

        @Override
        public PersonalPartyCreateInfo[] newArray(int size) {
            return new PersonalPartyCreateInfo[size];
        }
    };

    /**
     * Its only constructor takes a Parcel, so in the code here an InfoBean is created only by
     * reading one from a Parcel.
     */
    public static class InfoBean implements Parcelable {
        private String room_id;
        private String live_id;
        private String room_name;

        public String getLive_id() {
            return live_id;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setLive_id(String live_id) {
            this.live_id = live_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as room_id, live_id, room_name; the Parcel constructor below must read them
            // in this exact order.
            dest.writeString(this.room_id);
            dest.writeString(this.live_id);
            dest.writeString(this.room_name);
        }

        protected InfoBean(Parcel in) {
            this.room_id = in.readString();
            this.live_id = in.readString();
            this.room_name = in.readString();
        }

        /**
         * Lets Parcel code and the outer class's readParcelable rebuild an InfoBean from its three
         * strings.
         */
        public static final Parcelable.Creator<InfoBean> CREATOR = new Parcelable.Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel source) {
                return new InfoBean(source);
            }

            @Override
            public InfoBean[] newArray(int size) {
                return new InfoBean[size];
            }
        };
    }
}
