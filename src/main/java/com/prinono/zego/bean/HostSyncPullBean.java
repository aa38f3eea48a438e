/*
 * Holds a parcelable payload made of a call frequency, a key and a MessageBean, which in turn
 * nests a BuffPrice, a FastGift and a GiftExtraConfig. Each class shown writes its fields in
 * writeToParcel and reads them back in its protected Parcel constructor in the same order, and
 * exposes a CREATOR that the framework uses to rebuild it. The outer bean writes its BaseBean
 * state first through super, so its own fields follow the inherited ones in the stream. The class
 * is marked deprecated.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.lidroid.xutils.BaseBean;

@Deprecated
public class HostSyncPullBean extends BaseBean {
    /**
     * Reads the BaseBean part first via super(in), then callfreq, msg and key, in the exact order
     * writeToParcel writes them; msg comes back null if null was written.
     */
    protected HostSyncPullBean(Parcel in) {
        super(in);
        callfreq = in.readInt();
        msg = in.readParcelable(MessageBean.class.getClassLoader());
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.callfreq);
        dest.writeParcelable(this.msg, flags);
        dest.writeString(this.key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HostSyncPullBean> CREATOR = new Creator<HostSyncPullBean>() {
        @Override
        public HostSyncPullBean createFromParcel(Parcel source) {
            return new HostSyncPullBean(source);
        }

        @Override
        public HostSyncPullBean[] newArray(int size) {
            return new HostSyncPullBean[size];
        }
    };

    /**
     * These public fields are written after the BaseBean state; callfreq is an int and stays 0
     * when it is not set.
     */
    public int callfreq;
    public MessageBean msg;
    public String key;

    public HostSyncPullBean() {
    }

    public static class MessageBean implements Parcelable {
        protected MessageBean(Parcel in) {
            // Each nested object is read with its own class loader so the framework can find its
            // CREATOR; the three reads mirror the three writes below.
            buff_price = in.readParcelable(BuffPrice.class.getClassLoader());
            external_gift = in.readParcelable(FastGift.class.getClassLoader());
            gift_extra_config = in.readParcelable(GiftExtraConfig.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.buff_price, flags);
            dest.writeParcelable(this.external_gift, flags);
            dest.writeParcelable(this.gift_extra_config, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
            @Override
            public MessageBean createFromParcel(Parcel source) {
                return new MessageBean(source);
            }

            @Override
            public MessageBean[] newArray(int size) {
                return new MessageBean[size];
            }
        };

        /**
         * Any of these three may be null, since writeParcelable and readParcelable carry null
         * through.
         */
        public BuffPrice buff_price;
        public FastGift external_gift;
        public GiftExtraConfig gift_extra_config;
        /** The club task target of the host; only its presence is read (not parcelled). */
        public transient com.google.gson.JsonObject club_task_target;

        public MessageBean() {
        }
    }

    public static class BuffPrice implements Parcelable {
        /**
         * The field declarations below are in a different order from the stream, and this
         * constructor and writeToParcel alone define the layout. They must be changed together:
         * inserting a field between ver and giftid on one side only would shift every later read.
         */
        protected BuffPrice(Parcel in) {
            buff_type = in.readString();
            buff_ratio = in.readFloat();
            buff_time = in.readInt();
            buff_effect = in.readParcelable(GiftEffectModel.class.getClassLoader());
            ver = in.readString();
            giftid = in.readLong();
            sync = in.readString();
            time = in.readLong();
            total_endtime = in.readLong();
            version = in.readLong();
            // active_buff_info is declared as AuchorBean, so it is read with that class loader
            // rather than with ActiveBuffInfo's.
            active_buff_info = in.readParcelable(AuchorBean.class.getClassLoader());
            buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
            buff_biz_type = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.buff_type);
            dest.writeFloat(this.buff_ratio);
            dest.writeInt(this.buff_time);
            dest.writeParcelable(this.buff_effect, flags);
            dest.writeString(this.ver);
            dest.writeLong(this.giftid);
            dest.writeString(this.sync);
            dest.writeLong(this.time);
            dest.writeLong(this.total_endtime);
            dest.writeLong(this.version);
            dest.writeParcelable(this.active_buff_info, flags);
            dest.writeParcelable(this.buff_room_effect, flags);
            dest.writeString(this.buff_biz_type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BuffPrice> CREATOR = new Creator<BuffPrice>() {
            @Override
            public BuffPrice createFromParcel(Parcel source) {
                return new BuffPrice(source);
            }

            @Override
            public BuffPrice[] newArray(int size) {
                return new BuffPrice[size];
            }
        };

        public String buff_type;
        public float buff_ratio;
        public int buff_time;
        public GiftEffectModel buff_effect;
        public BuffRoomEffectBean buff_room_effect;
        public String ver;
        public String buff_biz_type;

        public AuchorBean active_buff_info;
        public long giftid;
        public String sync;
        public long time;
        public long total_endtime;
        public long version;

        public BuffPrice() {
        }
    }

    /**
     * Parcelable pair of a nickname and a sender id. The fields are package-private, so only code
     * in this package can read or set them directly.
     */
    public static class ActiveBuffInfo implements Parcelable {

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.nickname);
            dest.writeLong(this.sender);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActiveBuffInfo> CREATOR = new Creator<ActiveBuffInfo>() {
            @Override
            public ActiveBuffInfo createFromParcel(Parcel source) {
                return new ActiveBuffInfo(source);
            }

            @Override
            public ActiveBuffInfo[] newArray(int size) {
                return new ActiveBuffInfo[size];
            }
        };

        String nickname;
        long sender;

        public ActiveBuffInfo() {
        }

        /**
         * Reads nickname and then sender, matching writeToParcel above.
         */
        protected ActiveBuffInfo(Parcel in) {
            this.nickname = in.readString();
            this.sender = in.readLong();
        }
    }
}
