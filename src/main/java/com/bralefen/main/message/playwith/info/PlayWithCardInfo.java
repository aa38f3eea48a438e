/*
 * Holds a list of skill-and-order pairs and carries it across Android Parcels. Each ListBean nests
 * a SkillBean and an OrderBean. Each of the four types reads its fields in its Parcel constructor
 * in exactly the order its writeToParcel writes them, so adding, removing or reordering a field
 * means changing both sides together. The static CREATOR fields are what createTypedArrayList and
 * readParcelable call to rebuild objects. A null skill or order is written as a null marker by
 * writeParcelable and comes back as null.
 */
package com.bralefen.main.message.playwith.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 点单开黑
 */
public class PlayWithCardInfo extends BaseBean {

    /**
     * May be null: writeTypedList writes a null marker for it and createTypedArrayList returns
     * null on reading it, so null survives a round trip.
     */
    public List<ListBean> list;

    protected PlayWithCardInfo(Parcel in) {
        // Rebuilds each element through ListBean.CREATOR, mirroring writeTypedList in
        // writeToParcel.
        list = in.createTypedArrayList(ListBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    /**
     * Used when a PlayWithCardInfo is read back from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<PlayWithCardInfo> CREATOR = new Creator<PlayWithCardInfo>() {
        @Override
        public PlayWithCardInfo createFromParcel(Parcel in) {
            return new PlayWithCardInfo(in);
        }

        @Override
        public PlayWithCardInfo[] newArray(int size) {
            return new PlayWithCardInfo[size];
        }
    };

    /**
     * One card: the skill offered plus the order placed for it; the item view treats a null order
     * the same as an order with status 0.
     */
    public static class ListBean implements Parcelable {

        public SkillBean skill;
        public OrderBean order;

        protected ListBean(Parcel in) {
            // SkillBean's class loader lets readParcelable resolve the nested type; skill must be
            // read before order, matching writeToParcel.
            skill = in.readParcelable(SkillBean.class.getClassLoader());
            order = in.readParcelable(OrderBean.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(skill, flags);
            dest.writeParcelable(order, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        public static class SkillBean implements Parcelable {
            /**
             * id : string (技能ID)
             * name : string (技能名称)
             * icon : string (技能缩略图)
             * skill_desc : string (技能描述)
             * price : long (技能定价,豆为单位)
             * status : int (技能状态)
             * schema : string (跳转h5链接)
             * schema_room : string (跳转连麦房h5链接)
             */
            public String id;
            /**
             * game_id is absent from the field list above but is parceled second, directly after
             * id.
             */
            public String game_id;

            public String name;
            public String icon;
            public String skill_desc;
            /**
             * The item view shows this value followed by "豆/局".
             */
            public long price;

            public int status;

            public String schema;
            /**
             * The item view opens schema_room when the listener reports subscribe mode, and schema
             * otherwise.
             */
            public String schema_room;

            protected SkillBean(Parcel in) {
                id = in.readString();
                game_id = in.readString();
                name = in.readString();
                icon = in.readString();
                skill_desc = in.readString();
                // Read widths must match the writes, long for price and int for status; a mismatch
                // shifts every later field.
                price = in.readLong();
                status = in.readInt();
                schema = in.readString();
                schema_room = in.readString();
            }

            public static final Creator<SkillBean> CREATOR = new Creator<SkillBean>() {
                @Override
                public SkillBean createFromParcel(Parcel in) {
                    return new SkillBean(in);
                }

                @Override
                public SkillBean[] newArray(int size) {
                    return new SkillBean[size];
                }
            };


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(game_id);
                dest.writeString(name);
                dest.writeString(icon);
                dest.writeString(skill_desc);
                dest.writeLong(price);
                dest.writeInt(status);
                dest.writeString(schema);
                dest.writeString(schema_room);
            }

        }

        public static class OrderBean implements Parcelable {
            /**
             * order_id : string (订单ID)
             * order_sn : string (订单号)
             * status : int (订单状态，非0时等待接单)
             * seller_id : string (接单人ID)
             * buyer_id : string (下单人ID)
             * pay_at : long (生成时间)
             * end_at : long (支付结束时间)
             * mLocalEndTime 本地倒计时的结束时间
             */
            public String order_id;
            public String order_sn;
            /**
             * A nonzero status makes the item view show its waiting state with a countdown; zero
             * shows the order button.
             */
            public int status;
            public String seller_id;
            public String buyer_id;
            public long pay_at;
            public long end_at;
            /**
             * The item view subtracts System.currentTimeMillis() from this, so it holds an
             * epoch-millisecond deadline.
             */
            public long mLocalEndTime;

            protected OrderBean(Parcel in) {
                order_id = in.readString();
                order_sn = in.readString();
                status = in.readInt();
                seller_id = in.readString();
                buyer_id = in.readString();
                pay_at = in.readLong();
                end_at = in.readLong();
                // mLocalEndTime is parceled as well, so a restored order keeps its countdown
                // deadline.
                mLocalEndTime = in.readLong();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(order_id);
                dest.writeString(order_sn);
                dest.writeInt(status);
                dest.writeString(seller_id);
                dest.writeString(buyer_id);
                dest.writeLong(pay_at);
                dest.writeLong(end_at);
                dest.writeLong(mLocalEndTime);
            }

            public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
                @Override
                public OrderBean createFromParcel(Parcel in) {
                    return new OrderBean(in);
                }

                @Override
                public OrderBean[] newArray(int size) {
                    return new OrderBean[size];
                }
            };


        }
    }
}
