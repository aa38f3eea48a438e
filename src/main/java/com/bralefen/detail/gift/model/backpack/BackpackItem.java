/*
 * Models one backpack item: display fields, cooldown data and the layout indices that Category and
 * BackpackData assign. Equality and hashing use only item_id. isCDIngNew compares a clock from
 * BackpackItemCoolHelper with user_property.last_usetime and cd to decide whether the item is
 * cooling, and it updates progress as it goes. writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.giftnew.manager.center.backpack.panel.BackpackItemCoolHelper;

public class BackpackItem implements Parcelable {

    //冷却已经过的时长，最多为 cd
    public long progress;

    //当前所在背包项的索引
    public int position;
    //当前所在背包各列表开始位置
    public int categoryStartIndex;
    //当前所在背包项分类索引
    public int categoryIndex;

    public int id;
    //冷却时长，0 表示没有冷却
    public long cd;
    /**
     * The only field used by equals and hashCode.
     */
    public long item_id;

    public long ext_id;

    public String name;

    public String icon;

    public long start_time;

    public long end_time;

    public String desc_url;

    public int use_type;

    public String use_schema;

    public int platform;

    public int is_introduce;
    public String introduction;

    public boolean is_deny;

    public String tag_img;

    public int is_quit_stealth;

    /**
     * last_usetime here marks when the cooldown starts. When this is null, isCDIngNew never
     * reports cooling and leaves progress unchanged.
     */
    public UserProperty user_property;

    public String expire_time_str;

    public boolean isSelected;
    /**
     * 业务线标识，见 isSupportPayForAnother()
     */
    public String business;

    /**
     * 0:送给自己 1:送给别人
     */
    public int need_anchor_uid;

    /**
     * A separate field from clickToast below; both are parcelled, but only this one appears in
     * toString.
     */
    public String click_toast;

    /**
     * isRepeat is true only for the value 1.
     */
    public int gift_repeat;

    public int gift_platform;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BackpackItem)) return false;

        BackpackItem item = (BackpackItem) o;

        // Items with the same item_id are equal even if every other field differs.
        return item_id == item.item_id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, as Long.hashCode does, so equal items always hash the
        // same.
        return (int) (item_id ^ (item_id >>> 32));
    }

    public boolean isCDBackpackItem() {
        // Any nonzero cd counts, including a negative one.
        return cd != 0;
    }

    public String clickToast;

    /**
     * 判断礼物item是否处于冷却中，同时更新 progress
     * @param backpackItemCoolHelper
     * @return
     */
    public boolean isCDIngNew(BackpackItemCoolHelper backpackItemCoolHelper) {
        // A null helper gives false and leaves progress untouched.
        if (backpackItemCoolHelper == null) {
            return false;
        }
        long now = backpackItemCoolHelper.getCoolTime();
        if (user_property != null) {
            // Example with cd 300 and last_usetime 400: at now 500, progress is 100 and the item
            // is cooling; at now 1000, progress 600 is clamped to 300 and it is not cooling. The
            // clock, last_usetime and cd must use the same units.
            progress = now - user_property.last_usetime;
        }
        if (progress >= cd) {
            progress = cd;
        }
        boolean isCooling = false;
        if (isCDBackpackItem()) {
            if (user_property != null) {
                // Both bounds are inclusive, so now 700 in the example still counts as cooling; a
                // now before last_usetime does not count.
                isCooling = now >= user_property.last_usetime && now <= user_property.last_usetime + this.cd;
            }
        }
        return isCooling;
    }

    public boolean isForMe() {
        return need_anchor_uid == 0;
    }

    public boolean isForOther() {
        return need_anchor_uid == 1;
    }

    public boolean isIntroduce() {
        return is_introduce == 1;
    }


    /**
     * 是否支持代付业务线
     * @return
     */
    public boolean isSupportPayForAnother() {
        // Requires an exact string match; a null business gives false.
        if (TextUtils.equals(business, "support_pay_for_another")) {
            return true;
        }
        return false;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDenyUse() {
        return is_deny;
    }

    public boolean isRepeat() {
        if (gift_repeat == 1) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "BackpackItem{" +
                "position=" + position +
                ", categoryStartIndex=" + categoryStartIndex +
                ", categoryIndex=" + categoryIndex +
                ", id=" + id +
                ", cd=" + cd +
                ", item_id=" + item_id +
                ", ext_id=" + ext_id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", desc_url='" + desc_url + '\'' +
                ", use_type=" + use_type +
                ", use_schema='" + use_schema + '\'' +
                ", platform=" + platform +
                ", is_introduce=" + is_introduce +
                ", tag_img='" + tag_img + '\'' +
                ", is_quit_stealth=" + is_quit_stealth +
                ", user_property=" + user_property +
                ", expire_time_str='" + expire_time_str + '\'' +
                ", isSelected=" + isSelected +
                ", business='" + business + '\'' +
                ", need_anchor_uid=" + need_anchor_uid +
                ", is_deny=" + is_deny +
                ", click_toast='" + click_toast + '\'' +
                ", introduction='" + introduction + '\'' +
                ", progress=" + progress +
                '}';
    }

    /**
     * Creator 就是一个经典的工厂方法
     * 当Parcel反序列化时，用于创建实例，同时把数据设置进去。
     */
    public static final Parcelable.Creator<BackpackItem> CREATOR = new Parcelable.Creator<BackpackItem>() {

        // 内部调用 Parcel 构造函数来创建实例，同时为各个成员变量赋值
        @Override
        public BackpackItem createFromParcel(Parcel in) {
            return new BackpackItem(in);
        }

        @Override
        public BackpackItem[] newArray(int size) {
            return new BackpackItem[size];
        }
    };

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields in exactly this order, so a new field must go
        // at the same point in both methods.
        dest.writeInt(this.position);
        dest.writeInt(this.categoryStartIndex);
        dest.writeInt(this.categoryIndex);
        dest.writeInt(this.id);
        dest.writeLong(this.cd);
        dest.writeLong(this.item_id);
        dest.writeLong(this.ext_id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeString(this.desc_url);
        dest.writeInt(this.use_type);
        dest.writeString(this.use_schema);
        dest.writeInt(this.platform);
        dest.writeInt(this.is_introduce);
        dest.writeString(this.tag_img);
        dest.writeInt(this.is_quit_stealth);
        // writeParcelable stores the class name, and the constructor reads it back with
        // UserProperty's class loader.
        dest.writeParcelable(this.user_property, flags);
        dest.writeString(this.expire_time_str);
        // Booleans travel as one byte; the reader treats any nonzero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.business);
        dest.writeInt(this.need_anchor_uid);
        dest.writeByte(this.is_deny ? (byte) 1 : (byte) 0);
        dest.writeString(this.click_toast);
        dest.writeString(this.introduction);
        dest.writeLong(this.progress);
        dest.writeString(this.clickToast);
        dest.writeInt(this.gift_repeat);
        dest.writeInt(this.gift_platform);
    }

    /**
     * 反序列化/构造实例时
     */
    protected BackpackItem(Parcel in) {
        this.position = in.readInt();
        this.categoryStartIndex = in.readInt();
        this.categoryIndex = in.readInt();
        this.id = in.readInt();
        this.cd = in.readLong();
        this.item_id = in.readLong();
        this.ext_id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.desc_url = in.readString();
        this.use_type = in.readInt();
        this.use_schema = in.readString();
        this.platform = in.readInt();
        this.is_introduce = in.readInt();
        this.tag_img = in.readString();
        this.is_quit_stealth = in.readInt();
        this.user_property = in.readParcelable(UserProperty.class.getClassLoader());
        this.expire_time_str = in.readString();
        this.isSelected = in.readByte() != 0;
        this.business = in.readString();
        this.need_anchor_uid = in.readInt();
        this.is_deny = in.readByte() != 0;
        this.click_toast = in.readString();
        this.introduction = in.readString();
        this.progress = in.readLong();
        this.clickToast = in.readString();
        this.gift_repeat = in.readInt();
        this.gift_platform = in.readInt();
    }

    // 一般返回0即可
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field keeps its default, so cd is 0 and the item is not a cooldown item.
     */
    public BackpackItem() {
    }
}
