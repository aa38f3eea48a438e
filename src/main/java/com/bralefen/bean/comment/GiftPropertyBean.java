package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.lidroid.xutils.BaseBean;

public class GiftPropertyBean extends BaseBean {

    /**
     * Like effectGift, effectPngGift, labalGift and gift_tips, this int flag counts as set only
     * when it equals exactly 1, so any other value reads as off.
     */
    public int repeatGift;
    public int effectGift;
    public int effectPngGift;
    /**
     * A real boolean, unlike the int flags around it, so it is parcelled as a single byte.
     */
    public boolean isYearGift;
    public String desc;
    public String desctop;
    public String packname;
    public int level;
    public int privilege;//贵族礼物
    public String level_icon;
    /**
     * Android-specific properties that most queries below consult first; null is allowed and makes
     * those queries fall back or return false.
     */
    public GiftPropertyAndroid property_android;
    /**
     * Of the query methods in this class, only isIosFaceU reads this field; it is parcelled like
     * property_android and read back with the same class loader.
     */
    public GiftPropertyAndroid property_ios;
    public int gift_hide_effect;
    public int gift_hide_room_message;
    public int gift_hide_left_number;
    /**
     * Holds the receivers list that isNamedGift searches; toPropertyModel copies this reference
     * into the model rather than a copy of the object.
     */
    public GiftNamedInfoBean gift_user_title_info;
    //是否隐藏点名礼物的接收人
    public int receiver_ids_hide;
    public String descexp;
    /**
     * The explicit 0 equals the Java default; the field is parcelled but not copied by
     * toPropertyModel.
     */
    public int gift_hide_pk_effect = 0;
    public int gift_tips;
    public int no_buff;
    public String buff_type;
    public String buff_biz_type;
    public GiftEffectModel buff_effect;
    public int buff_time;
    public BuffRoomEffectBean buff_room_effect;
    public float buff_ratio;
    /**
     * Only isUserBuff reads this field; a null value makes isUserBuff return false.
     */
    public UserBuffBean user_buff_price;
    public int business_id;
    public String repeat_gift_name;
    public int repeat_gift_num;
    public String quota_type;
    public int skin_index;
    public int labalGift;
    public int duration;
    public String deduct_type;
    public String pic;
    public int is_only_effect;//在连送结束后是否显示背景后特效
    public long random_gift_repeat_duration;//显示静态礼物时长【 重复刷】
    public int show_repeat_number;// 是否展示【重复刷】文案
    public int effectPngGroupGift;
    /**
     * Compared as a string against deduct_type by isImActivityForBeiKe.
     */
    public static final String DEDUCT_TYPE_BEIKE = "64";

    /**
     * TextUtils.equals tolerates null, so a null deduct_type yields false instead of throwing.
     */
    public boolean isImActivityForBeiKe() {
        return TextUtils.equals(deduct_type,DEDUCT_TYPE_BEIKE);
    }
    /**
     * This getter, getClickToast and getActivityId return null when property_android is absent, so
     * callers must accept null.
     */
    public String getActivitySkipToast() {
        return property_android ==null?null:property_android.activity_skip_toast;
    }

    public String getClickToast() {
        return property_android ==null?null:property_android.click_toast;
    }

    public String getActivityId() {
        return property_android ==null?null:property_android.activity_gift;
    }


    /**
     * Plain accessor; GiftRelativeInfo.getSkinIndex calls it and supplies 0 itself when it has no
     * property.
     */
    public int getSkinIndex() {
        return skin_index;
    }


    /**
     * True only for privilege == 1; for example, privilege 2 returns false.
     */
    public boolean isPrivilegeGift() {
        return privilege == 1;
    }

    public boolean isHideRepeatGift() {//是否屏蔽某些重复刷礼物
        // Depends only on business_id being exactly 5; no other field is consulted.
        return business_id == 5;
    }

    public boolean isKTVGift() {
        return property_android != null && property_android.isKTVGift();
    }

    public boolean isReceiverIdsHide() {
        return receiver_ids_hide == 1;
    }

    public boolean isAndroidInteractive() {
        return property_android != null && property_android.isInteractive();
    }

    public boolean isAndroidFaceU() {
        return property_android != null && property_android.isFaceU();
    }

    public boolean isAndroidTuya() {
        return property_android != null && property_android.isTuyaGift();
    }

    public boolean isIosFaceU() {
        return property_ios != null && property_ios.isFaceU();
    }

    public boolean isWebm() {
        return property_android != null && property_android.isWebmGift();
    }

    public boolean isWorldGift() {
        return property_android != null && property_android.isWorldGift();
    }

    public boolean isComboGift() {
        return property_android != null && property_android.isComboGift();
    }

    /**
     * Without property_android this is always false; there is no top-level fallback field.
     */
    public boolean isBingRepeat() {
        if (property_android != null) {
            return property_android.isBingRepeat();
        }
        return false;
    }

    /**
     * property_android takes full precedence: when it exists, its answer is returned even if the
     * top-level labalGift is 1, and the top-level flag is read only when property_android is null.
     */
    public boolean isLabalGift() {
        if (property_android != null) {
            return property_android.isLabalGift();
        }
        return labalGift == 1;
    }

    /**
     * Same precedence as isLabalGift: the top-level duration is used only when property_android is
     * null.
     */
    public int getLabalDuration() {
        if (property_android != null) {
            return property_android.getLabalDuration();
        }
        return duration;
    }

    public boolean isNewGift() {
        return property_android != null && property_android.isNewGift();
    }

    /**
     * When property_android exists, its pic is returned even if that pic is null; the top-level
     * pic is not consulted in that case.
     */
    public String getLabalPic() {
        if (property_android != null) {
            return property_android.pic;
        }
        return pic;
    }

    public boolean isShowGiftTips() {
        return gift_tips == 1;
    }

    /**
     * Returns an empty string rather than null when property_android is missing.
     */
    public String getTag() {
        if (property_android != null) {
            return property_android.getTag();
        }
        return "";
    }

    //uid是否在点名礼物的接收人中
    public boolean isNamedGift(String uid) {
        if (uid != null && !uid.trim().isEmpty()) {
            if (gift_user_title_info != null && gift_user_title_info.receivers != null) {
                try {
                    Long id = Long.parseLong(uid);
                    return gift_user_title_info.receivers.contains(id);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * OR of both sources: property_android.isEffectGift() is tried first, then either top-level
     * flag. For example, property_android answering false with effectPngGift == 1 still yields
     * true.
     */
    public boolean isSupportEffectGift() {
        boolean valid = false;
        if (property_android != null) {
            valid = property_android.isEffectGift();
        }
        if (!valid) {
            valid = this.effectGift == 1 || effectPngGift == 1;
        }
        return valid;
    }

    /**
     * True when property_android.repeatGift == 1 or the top-level repeatGift == 1; a missing
     * property_android leaves only the top-level flag.
     */
    public boolean isSupportRepeatSendGift() {
        boolean valid = false;
        if (property_android != null && property_android.repeatGift == 1) {
            valid = true;
        }
        if (!valid) {
            valid = this.repeatGift == 1;
        }
        return valid;
    }

    public boolean isPngGift() {
        return property_android != null && property_android.isPngGift();
    }

    public boolean isActivityGift() {
        return property_android != null && property_android.isActivityGift();
    }

    public boolean isPngGroupGift() {
        return property_android != null && property_android.isPngGroupGift();
    }

    public boolean isH264Gift() {
        return property_android != null && property_android.isH264Gift();
    }

    public boolean is3DGift() {
        return property_android != null && property_android.is3DGift();
    }

    /**
     * Delegates to iseffectVirtualGift on property_android and is false when property_android is
     * null.
     */
    public boolean isVirtualGift() {
        return property_android != null && property_android.iseffectVirtualGift();
    }


    //是否有礼物的buff效果
    public boolean isUserBuff() {
        // user_buff_price is not parcelled, so on an instance rebuilt from a Parcel this returns
        // false.
        return user_buff_price != null && user_buff_price.isUserBuff();
    }

    @Override
    public String toString() {
        // Lists only some of the fields; the buff, hide, skin and duration fields are not printed.
        return "GiftPropertyBean{" +
                "repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", effectPngGift=" + effectPngGift +
                ", isYearGift=" + isYearGift +
                ", desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", packname='" + packname + '\'' +
                ", level=" + level +
                ", privilege=" + privilege +
                ", level_icon='" + level_icon + '\'' +
                ", property_android=" + property_android +
                ", property_ios=" + property_ios +
                ", descexp='" + descexp + '\'' +
                ", gift_tips='" + gift_tips + '\'' +
                ", business_id=" + business_id +
                ", repeat_gift_num='" + repeat_gift_num + '\'' +
                ", repeat_gift_num='" + repeat_gift_name + '\'' +
                ", labalGift='" + labalGift + '\'' +
                ", gift_user_title_info='" + gift_user_title_info + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }

    /**
     * Top-level descriptive fields are always copied. Android-specific fields are copied only when
     * property_android exists; otherwise the model keeps its own defaults. The model's pic comes
     * only from property_android, never from the top-level pic. Buff fields, skin_index and the
     * labal duration are not carried over.
     */
    public GiftPropertyModel toPropertyModel() {
        GiftPropertyModel model = new GiftPropertyModel();
        model.desc = this.desc;
        model.desctop = this.desctop;
        model.packname = this.packname;
        model.effectGift = this.effectGift;
        model.effectPngGift = this.effectPngGift;
        model.repeatGift = this.repeatGift;
        model.level = this.level;
        model.level_icon = this.level_icon;
        model.descexp = this.descexp;
        model.privilege = this.privilege;
        if (property_android != null) {
            model.faceuGift = this.property_android.faceuGift;
            model.isVibrate = this.property_android.isVibrate;
            model.giftIdentity = this.property_android.giftIdentity;
            model.pic = this.property_android.pic;
            model.faceuRepeatNum = this.property_android.faceuRepeatNum;
            model.screenshottime = this.property_android.screenshottime;
            model.preview = this.property_android.preview;
            model.worldDesc = this.property_android.worldDesc;
            model.worldIcon = this.property_android.worldIcon;
            model.is_new = this.property_android.is_new;
            model.isBingRepeat = this.property_android.isBingRepeat;
            model.tagImage = this.property_android.tagImage;
            model.ktvGift = property_android.ktvGift;
            model.is_new_guard = property_android.is_new_guard;
            model.new_guard_life = property_android.new_guard_life;
            model.new_guard_level = property_android.new_guard_level;
            model.guard_show_space = property_android.guard_show_space;
            model.is_user_image = property_android.is_user_image;
            model.activity_gift = property_android.activity_gift;
            model.new_guard_action = property_android.new_guard_action;
            model.click_toast = property_android.click_toast;
            model.activity_skip_toast = property_android.activity_skip_toast;
            model.effectPngGroupGift = property_android.effectPngGroupGift;
        }

        // These hide flags and the named-gift info are copied whether or not property_android
        // exists.
        model.gift_hide_effect = this.gift_hide_effect;
        model.gift_hide_room_message = gift_hide_room_message;
        model.gift_hide_left_number = gift_hide_left_number;
        model.gift_user_title_info = gift_user_title_info;
        model.receiver_ids_hide = receiver_ids_hide;
        return model;
    }

    /**
     * Returns a bare instance with every field at its default, so each flag query answers false
     * and getTag returns ""; GiftRelativeInfo.createCompatible builds on this.
     */
    public static GiftPropertyBean createCompatible() {
        GiftPropertyBean property = new GiftPropertyBean();
        return property;
    }


    @Override
    public int describeContents() {
        // 0 reports that no file descriptors are stored in the parcel.
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field. Fields not written here, e.g.
     * buff_effect and user_buff_price, come back at their defaults after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its own state first; the Parcel constructor calls super(in) first,
        // so both sides start at the same offset.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.effectPngGift);
        // The boolean is written as a byte because the reader decodes it with readByte() != 0.
        dest.writeByte(this.isYearGift ? (byte) 1 : (byte) 0);
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.packname);
        dest.writeInt(this.level);
        dest.writeInt(this.privilege);
        dest.writeString(this.level_icon);
        // writeParcelable records the object's class name along with its data, so null references
        // are allowed and come back as null.
        dest.writeParcelable(this.property_android, flags);
        dest.writeParcelable(this.property_ios, flags);
        dest.writeParcelable(this.gift_user_title_info, flags);
        dest.writeInt(this.receiver_ids_hide);
        dest.writeString(this.descexp);
        dest.writeInt(this.gift_tips);
        dest.writeString(this.buff_type);
        dest.writeInt(this.buff_time);
        dest.writeParcelable(this.buff_room_effect, flags);
        dest.writeFloat(this.buff_ratio);
        dest.writeInt(this.business_id);
        dest.writeString(this.repeat_gift_name);
        dest.writeInt(this.repeat_gift_num);
        dest.writeInt(this.skin_index);
        dest.writeInt(this.labalGift);
        dest.writeString(this.pic);
        dest.writeInt(this.is_only_effect);
        dest.writeInt(this.gift_hide_effect);
        dest.writeInt(this.gift_hide_room_message);
        dest.writeInt(this.gift_hide_left_number);
        dest.writeInt(this.gift_hide_pk_effect);
        dest.writeInt(this.no_buff);
        dest.writeString(this.buff_biz_type);
        dest.writeString(this.quota_type);
        dest.writeInt(this.duration);
        dest.writeString(this.deduct_type);
        dest.writeLong(this.random_gift_repeat_duration);
        dest.writeInt(this.show_repeat_number);
        dest.writeInt(this.effectPngGroupGift);
    }

    /**
     * Leaves every field at its default; createCompatible uses it.
     */
    public GiftPropertyBean() {
    }
    /**
     * Reads exactly the sequence writeToParcel writes. Inserting, removing or reordering one read
     * shifts every later field and corrupts the rest of the object.
     */
    protected GiftPropertyBean(Parcel in) {
        super(in);
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.effectPngGift = in.readInt();
        this.isYearGift = in.readByte() != 0;
        this.desc = in.readString();
        this.desctop = in.readString();
        this.packname = in.readString();
        this.level = in.readInt();
        this.privilege = in.readInt();
        this.level_icon = in.readString();
        this.property_android = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
        // property_ios is declared as GiftPropertyAndroid, so that class's loader is used here as
        // well.
        this.property_ios = in.readParcelable(GiftPropertyAndroid.class.getClassLoader());
        this.gift_user_title_info = in.readParcelable(GiftNamedInfoBean.class.getClassLoader());
        this.receiver_ids_hide = in.readInt();
        this.descexp = in.readString();
        this.gift_tips = in.readInt();
        this.buff_type = in.readString();
        this.buff_time = in.readInt();
        this.buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        this.buff_ratio = in.readFloat();
        this.business_id = in.readInt();
        this.repeat_gift_name = in.readString();
        this.repeat_gift_num = in.readInt();
        this.skin_index = in.readInt();
        this.labalGift = in.readInt();
        this.pic = in.readString();
        this.is_only_effect = in.readInt();
        this.gift_hide_effect = in.readInt();
        this.gift_hide_room_message = in.readInt();
        this.gift_hide_left_number = in.readInt();
        this.gift_hide_pk_effect = in.readInt();
        this.no_buff = in.readInt();
        this.buff_biz_type = in.readString();
        this.quota_type = in.readString();
        this.duration = in.readInt();
        this.deduct_type = in.readString();
        this.random_gift_repeat_duration = in.readLong();
        this.show_repeat_number = in.readInt();
        this.effectPngGroupGift = in.readInt();
    }
    /**
     * Used by Parcel.readParcelable, for example in GiftRelativeInfo, to rebuild instances through
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GiftPropertyBean> CREATOR = new Parcelable.Creator<GiftPropertyBean>() {
        @Override
        public GiftPropertyBean createFromParcel(Parcel source) {
            return new GiftPropertyBean(source);
        }

        @Override
        public GiftPropertyBean[] newArray(int size) {
            return new GiftPropertyBean[size];
        }
    };
}
