/*
 * Parcelable data for a nearby-square response: a list of NearbySquareItemInfo user entries plus a
 * more flag, an offset string, an AccostInfo, an AccostTip and tip text. Each of the four classes
 * writes its fields in a fixed order in writeToParcel and reads them back in that same order
 * twice: in its protected Parcel constructor, which its CREATOR calls, and in readFromParcel,
 * which refills an existing instance. The outer writeToParcel delegates to the nested classes
 * through writeTypedList and writeParcelable, so adding or reordering a field means editing all
 * three places of that class alike.
 */
package com.bralefen.nearby.square;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.PreMesData;
import com.bralefen.bean.VerifiedBean;
import com.lidroid.xutils.BaseBean;

import java.util.Arrays;
import java.util.List;

public class NearbySquareEntity implements Parcelable {

    public boolean more;
    public String offset;
    public List<NearbySquareItemInfo> list;
    public AccostInfo accost;
    public AccostTip tip;
    public String tip_text;

    public NearbySquareEntity() {
    }

    protected NearbySquareEntity(Parcel in) {
        // more travels as a single byte: 1 for true, 0 for false, and any nonzero byte reads back
        // as true.
        more = in.readByte() != 0;
        offset = in.readString();
        // Pairs with writeTypedList: each element is rebuilt through NearbySquareItemInfo.CREATOR,
        // and a list written as null comes back null rather than empty.
        list = in.createTypedArrayList(NearbySquareItemInfo.CREATOR);
        // readParcelable reads the class name stored by writeParcelable and loads that class with
        // this loader to find its CREATOR; a null accost or tip round-trips as null.
        accost = in.readParcelable(AccostInfo.class.getClassLoader());
        tip = in.readParcelable(AccostTip.class.getClassLoader());
        tip_text=in.readString();
    }

    /**
     * Makes the same reads in the same order as the Parcel constructor, to refill an instance that
     * already exists; the parcel must be positioned at the start of this object's data.
     */
    public void readFromParcel(Parcel in) {
        more = in.readByte() != 0;
        offset = in.readString();
        list = in.createTypedArrayList(NearbySquareItemInfo.CREATOR);
        accost = in.readParcelable(AccostInfo.class.getClassLoader());
        tip = in.readParcelable(AccostTip.class.getClassLoader());
        tip_text = in.readString();
    }

    /**
     * Parcel finds this public static field by name when it builds instances, so it must keep that
     * name and stay non-null.
     */
    public static final Creator<NearbySquareEntity> CREATOR = new Creator<NearbySquareEntity>() {
        @Override
        public NearbySquareEntity createFromParcel(Parcel in) {
            return new NearbySquareEntity(in);
        }

        @Override
        public NearbySquareEntity[] newArray(int size) {
            return new NearbySquareEntity[size];
        }
    };

    /**
     * 0 means the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in both readers; a mismatch shifts every later
        // field onto the wrong value.
        dest.writeByte((byte) (more ? 1 : 0));
        dest.writeString(offset);
        dest.writeTypedList(list);
        dest.writeParcelable(accost, flags);
        dest.writeParcelable(tip, flags);
        dest.writeString(tip_text);
    }

    /**
     * One user in the list; its parcel layout is ten scalar values, with online as the lone int,
     * then socialTags as a string list and verifiedinfo as a nested Parcelable.
     */
    public static class NearbySquareItemInfo implements Parcelable {
        public String uid;
        public String nickname;
        public String avatar;
        public String verified;
        public String gender;
        public int online;
        public String signature;
        public String distance;
        public String location;
        public String birthday;
        public List<String> socialTags;
        public VerifiedBean verifiedinfo;

        public NearbySquareItemInfo() {
        }

        public void readFromParcel(Parcel in) {
            uid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            verified = in.readString();
            gender = in.readString();
            online = in.readInt();
            signature = in.readString();
            distance = in.readString();
            location = in.readString();
            birthday = in.readString();
            // createStringArrayList mirrors writeStringList; a null tag list comes back null.
            socialTags = in.createStringArrayList();
            // VerifiedBean is rebuilt through its own CREATOR, found through this loader.
            verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
        }

        public static final Creator<NearbySquareItemInfo> CREATOR = new Creator<NearbySquareItemInfo>() {
            @Override
            public NearbySquareItemInfo createFromParcel(Parcel in) {
                return new NearbySquareItemInfo(in);
            }

            @Override
            public NearbySquareItemInfo[] newArray(int size) {
                return new NearbySquareItemInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(nickname);
            dest.writeString(avatar);
            dest.writeString(verified);
            dest.writeString(gender);
            dest.writeInt(online);
            dest.writeString(signature);
            dest.writeString(distance);
            dest.writeString(location);
            dest.writeString(birthday);
            dest.writeStringList(socialTags);
            dest.writeParcelable(verifiedinfo, flags);
        }

        /**
         * Repeats readFromParcel read for read; a change to one reader has to be made in the other
         * and in writeToParcel too.
         */
        protected NearbySquareItemInfo(Parcel in) {
            uid = in.readString();
            nickname = in.readString();
            avatar = in.readString();
            verified = in.readString();
            gender = in.readString();
            online = in.readInt();
            signature = in.readString();
            distance = in.readString();
            location = in.readString();
            birthday = in.readString();
            socialTags = in.createStringArrayList();
            verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
        }
    }

    /**
     * Parcelable through its superclass BaseBean, since it is passed to writeParcelable and
     * overrides writeToParcel and describeContents.
     */
    public static class AccostInfo  extends BaseBean{
        public int msg_id;
        public String msg_content;
        public int surplus_num;//剩余次数
        public int push_num;//单人推送人数
        public int[] push_conf ;//单人推送配置
        public List<PreMesData> sys_list;
        public String tips;

        public AccostInfo() {
        }

        /**
         * Shallow copy: push_conf and sys_list end up shared with the source, so mutating them
         * through either object affects both. A null source leaves this object unchanged.
         */
        void copy(AccostInfo accostInfo) {
            if (accostInfo == null) {
                return;
            }
            this.msg_id = accostInfo.msg_id;
            this.msg_content = accostInfo.msg_content;
            this.surplus_num = accostInfo.surplus_num;
            this.push_num = accostInfo.push_num;
            this.push_conf = accostInfo.push_conf;
            this.sys_list = accostInfo.sys_list;
            this.tips=accostInfo.tips;
        }

        public void readFromParcel(Parcel in) {
            msg_id = in.readInt();
            msg_content = in.readString();
            surplus_num = in.readInt();
            push_num = in.readInt();
            // createIntArray mirrors writeIntArray, including a null array.
            push_conf = in.createIntArray();
            // Each PreMesData element is rebuilt through PreMesData.CREATOR.
            sys_list = in.createTypedArrayList(PreMesData.CREATOR);
            tips = in.readString();
        }

        public static final Creator<AccostInfo> CREATOR = new Creator<AccostInfo>() {
            @Override
            public AccostInfo createFromParcel(Parcel in) {
                return new AccostInfo(in);
            }

            @Override
            public AccostInfo[] newArray(int size) {
                return new AccostInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(msg_id);
            dest.writeString(msg_content);
            dest.writeInt(surplus_num);
            dest.writeInt(push_num);
            dest.writeIntArray(push_conf);
            dest.writeTypedList(sys_list);
            dest.writeString(tips);
        }

        /**
         * Arrays.toString prints the contents of push_conf rather than the array identity; tips is
         * left out of the text.
         */
        @Override
        public String toString() {
            return "AccostInfo{" +
                    "msg_id='" + msg_id + '\'' +
                    ", msg_content='" + msg_content + '\'' +
                    ", surplus_num=" + surplus_num +
                    ", push_num=" + push_num +
                    ", push_conf=" + Arrays.toString(push_conf) +
                    ", sys_list=" + sys_list +
                    '}';
        }

        protected AccostInfo(Parcel in) {
            msg_id = in.readInt();
            msg_content = in.readString();
            surplus_num = in.readInt();
            push_num = in.readInt();
            push_conf = in.createIntArray();
            sys_list = in.createTypedArrayList(PreMesData.CREATOR);
            tips = in.readString();
        }
    }

    /**
     * Writes tip_show and then tip_secret; both readers take them in that order.
     */
    public static class AccostTip implements Parcelable {
        public int tip_show;//0不显示 1 显示
        public String tip_secret;
        public AccostTip() {
        }

        public void readFromParcel(Parcel in) {
            tip_show = in.readInt();
            tip_secret = in.readString();
        }

        public static final Creator<AccostTip> CREATOR = new Creator<AccostTip>() {
            @Override
            public AccostTip createFromParcel(Parcel in) {
                return new AccostTip(in);
            }

            @Override
            public AccostTip[] newArray(int size) {
                return new AccostTip[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(tip_show);
            dest.writeString(tip_secret);
        }

        protected AccostTip(Parcel in) {
            tip_show = in.readInt();
            tip_secret = in.readString();
        }
    }
}
