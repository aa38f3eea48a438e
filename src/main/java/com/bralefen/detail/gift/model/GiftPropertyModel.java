/*
 * Holds the properties of one gift: numeric and string flags for effect formats, buffs, locks,
 * clubs, guards, charging and activities, plus nested effect models and effect lists. The object
 * travels through Android's Parcel in three places that must agree: the Parcel constructor used by
 * CREATOR, readFromParcel, and writeToParcel. Each reads or writes its fields in one fixed
 * positional order. toPropertyBean flattens the model into a GiftPropertyBean with a nested
 * GiftPropertyAndroid, taking only the first element of each effect list. The boolean helpers turn
 * the integer or string flags into yes/no answers, mostly by testing for exactly 1 or "1".
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.comment.GiftNamedInfoBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;

import java.util.List;

/**
 * Parcel data carries no field names, only positions. The Parcel constructor, readFromParcel and
 * writeToParcel therefore have to list the same fields with the same types in the same order.
 * Adding a field means inserting it at the same spot in all three, otherwise every value after it
 * is read from the wrong bytes.
 */
public class GiftPropertyModel implements Parcelable {
    /**
     * The default of 30 holds only for objects made with the no-arg constructor; both Parcel
     * readers overwrite it with the streamed int as their very first read.
     */
    public int vote_freeze_seconds = 30;

    public long vote_score;
    public String gift_desc;
    public String gift_desc_url;
    public String desc;
    public String desctop;
    public String packname;
    public String screenshottime;

    public long free_num;
    public String gPGiftId;

    /**
     * These integer flags are all 0 by default, so every predicate built on them answers false
     * until a 1 is assigned. A value such as 2 also answers false, because the checks compare with
     * exactly 1.
     */
    public int effectPngGift = 0;// 0:普通PNG,1:高清大图PNG
    public int effectWebmGift = 0;// 1:WebM透明视频礼物
    public int effectH264Gift = 0;// 1:H264透明视频礼物
    public int effectPngGroupGift = 0;// 0:普通PNG,1:PNG组动画礼物
    public int effect3DGift = 0;// 1:3D Effect礼物
    public int effectVirtualGift = 0;// 1:房间内动画礼物(只有本人可见)
    public int effectVirtualGiftPublic = 0;// 1:房间内动画礼物(所有人可见)
    /**
     * Copied unchanged into the GiftPropertyBean by toPropertyBean; no predicate in this class
     * reads it.
     */
    public int no_buff = 0;//0：不免重buff规则 1：屏蔽礼物幸运倍数以及重buff规则
    public int repeatGift = 0;
    public int effectGift = 0;// 0:无特效礼物,1:有特效礼物
    public int faceuGift = 0;// 1:FaceU礼物

    public int interactiveGift = 0;// 1:互动礼物
    /**
     * Kept as a string and passed through to GiftPropertyAndroid without any parsing here.
     */
    public String isVibrate;// 送礼时是否震动
    public String giftIdentity; // 1(同性动态礼物),2(异性动态礼物)

    public String pic; // 礼物大图

    public String faceuRepeatNum;

    public int level;

    public int is_lock_gift;
    public int lock_hide;
    public String lock_time_icon;
    public String lock_time_color;
    public String lock_icon;
    private int disable_hide_panel;

    /**
     * 为"1"时计算福利
     */
    private String calc_welfare_number;

    public String is_knight_club;
    public String knight_club_level;
    public String is_boss_club;

    public String is_exp_red_packet;// 是否虚拟红包，1:虚拟红包

    /**
     * deduct_type is a String, so isImActivityForHJD and isImActivityForBeiKe compare it with
     * these constants through TextUtils.equals, which compares content and accepts null.
     */
    public static final String DEDUCT_TYPE_HJD = "1";
    public static final String DEDUCT_TYPE_BEIKE = "64";
    /**
     * A null or any other value matches neither constant, so both isImActivityFor... methods
     * return false for it.
     */
    public String deduct_type;// 扣款类型

    /**
     * 额度类型
     */
    public String quota_type;
    /**
     * Parceled as a string but not copied into the bean by toPropertyBean, unlike buff_type.
     */
    public String buff_biz_type;
    public String buff_type;

    /**
     * Written with writeFloat and read with readFloat, then copied as is into the bean's
     * buff_ratio.
     */
    public float buff_ratio;

    public int buff_time;

    /**
     * toPropertyBean hands this same object reference to the bean, so a change made through the
     * bean is seen here too.
     */
    public BuffRoomEffectBean buff_room_effect;
    /**
     * Parceled through writeParcelable and readParcelable, but toPropertyBean does not copy it.
     */
    public GiftEffectModel buff_effect;

    /**
     * 等级图标
     */
    public String level_icon;

    /**
     * 礼物描述等。。
     */
    public String descexp;

    public String worldIcon; // 礼物世界小图
    public String worldDesc;

    public int privilege;
    /**
     * 0:普通礼物，1：新礼物
     */
    public int is_new;

    /**
     * 1:绕圈
     */
    public int isBingRepeat;
    /**
     * 礼物预览
     */
    public GiftEffectModel preview;

    /**
     * getTag returns this value unchanged.
     */
    public String tagImage;

    /**
     * 保底礼物提示语
     */
    public String keep_toast;
    /**
     * 保底跳转schema
     */
    public String keep_gift_schema;
    public int ktvGift;

    /**
     * The guard fields travel through the parcel and are copied into GiftPropertyAndroid; isGuard
     * reads only is_new_guard.
     */
    public int is_new_guard;
    public int new_guard_life;
    public int new_guard_level;
    public int guard_show_space;
    public int is_user_image;

    /**
     * Parceled like preview, but toPropertyBean does not pass it to the bean.
     */
    public GiftEffectModel new_guard_preview_v2;
    public String new_guard_action;

    /**
     * 关联的活动标识
     */
    public String activity_gift;
    public String click_toast;
    public String activity_skip_toast;
    public String not_support_toast;
    /**
     * coolingTime is parceled as an int; only coolingToast has a getter in this class.
     */
    public int coolingTime;
    public String coolingToast;

    /**
     * The Parcel code writes and reads whole lists with writeTypedList and createTypedArrayList,
     * yet toPropertyBean converts only element 0 of each. A null list written with writeTypedList
     * comes back as null, and an empty list comes back as an empty list.
     */
    public List<GiftEffectModel> effect;
    public List<GiftEffectModel> effectWebm;
    public List<GiftEffectModel> effectH264;
    public List<GiftEffectModel> effectCombo;
    public List<GiftEffectModel> effectPngGroup;

    /**
     * isShowGiftTips tests this for 1, and toPropertyBean copies it to the bean.
     */
    public int gift_tips;

    /**
     * Parcel has no boolean write here, so it is sent as one byte: 1 for true, 0 for false, and
     * any non-zero byte reads back as true.
     */
    public boolean isYearGift;

    /** 是否是涂鸦礼物 0 否 1 是 (the key of the room gifts' property, GiftPropertyAndroid's). */
    public int graffitiGift;

    /**
     * isMemberGift compares this with 1.
     */
    public int is_member;
    /**
     * Read only by isHjFriendGift, which treats exactly 1 as true.
     */
    public int is_vip_card=0;//是否是好友礼物
    /**
     * Paired with anchor_max_level in isWelfareAllowAuchorLevel: the level limit applies only when
     * this string is "1".
     */
    private String anchor_privilege;
    private int anchor_max_level;

    public String astro;
    /**
     * The default of -1 differs from the other integer fields, which default to 0; the Parcel
     * readers overwrite it.
     */
    public int noble_id = -1;
    public int is_club;
    public int club_member_level;
    public int random_gift_trigger;
    public float club_score_rate;

    /**
     * 礼物所属业务id，如1、2等。
     */
    public int business_id;

    /**
     * Parceled and printed by toString; not read by any method here.
     */
    public String scheme;
    /**
     * isLabalGift tests this for 1.
     */
    public int labalGift ;

    public String bind_gift_id;

    /**
     * isNeedChargeGift tests need_charge for 1, while getChargeGiftAmount returns charge_amount
     * whatever the flag holds.
     */
    public int need_charge;
    public long charge_amount;


    /**
     * isFunnyRepeatGift tests this for exactly 1; the amount and the two effect models next to it
     * are only parceled here.
     */
    public int funny_repeat_type;
    public long funny_repeat_amount;
    public long funny_repeat_descexp;
    public GiftEffectModel funny_repeat_send_effect;
    public GiftEffectModel funny_repeat_room_effect;

    /**
     * Parceled with the class loader of GiftUpgrade; not copied by toPropertyBean.
     */
    public GiftUpgrade gift_upgrade;

    /**
     * These three hide flags travel through the parcel and are copied to the bean; no predicate
     * here reads them.
     */
    public int gift_hide_room_message;
    public int gift_hide_effect;
    public int gift_hide_left_number;

    /**
     * Passed to the bean by reference in toPropertyBean.
     */
    public GiftNamedInfoBean gift_user_title_info;
    public int receiver_ids_hide;
    public GiftSendTogether send_together;
    public String h5_window_url;

    /**
     * Leaves every field at its declared default, so vote_freeze_seconds is 30, noble_id is -1 and
     * the others are 0, false or null.
     */
    public GiftPropertyModel() {
    }

    /**
     * Fills an existing object from a parcel in the same order the Parcel constructor uses, so a
     * parcel produced by writeToParcel can be read by either one. Fields that are not read from
     * the stream keep the values the object already holds.
     */
    public void readFromParcel(Parcel source) {

        // The read order mirrors writeToParcel from this first int to the last; moving or removing
        // a single read shifts every later value by its size.
        vote_freeze_seconds = source.readInt();
        vote_score = source.readLong();
        gift_desc = source.readString();
        gift_desc_url = source.readString();
        desc = source.readString();
        desctop = source.readString();
        packname = source.readString();
        screenshottime = source.readString();
        gPGiftId = source.readString();
        effectPngGift = source.readInt();
        effectWebmGift = source.readInt();
        effectH264Gift = source.readInt();
        effectPngGroupGift = source.readInt();
        effect3DGift = source.readInt();
        effectVirtualGift = source.readInt();
        effectVirtualGiftPublic = source.readInt();
        no_buff = source.readInt();
        repeatGift = source.readInt();
        effectGift = source.readInt();
        faceuGift = source.readInt();
        interactiveGift = source.readInt();
        isVibrate = source.readString();
        giftIdentity = source.readString();
        pic = source.readString();
        faceuRepeatNum = source.readString();
        level = source.readInt();
        buff_biz_type = source.readString();
        buff_type = source.readString();
        buff_ratio = source.readFloat();
        buff_time = source.readInt();
        // Reads null back when null was written with writeParcelable; the class loader lets the
        // platform build the nested type.
        buff_room_effect = source.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        buff_effect = source.readParcelable(GiftEffectModel.class.getClassLoader());
        level_icon = source.readString();
        descexp = source.readString();
        privilege = source.readInt();
        worldIcon = source.readString();
        worldDesc = source.readString();
        is_new = source.readInt();
        isBingRepeat = source.readInt();
        preview = source.readParcelable(GiftEffectModel.class.getClassLoader());
        tagImage = source.readString();
        keep_toast = source.readString();
        keep_gift_schema = source.readString();
        ktvGift = source.readInt();
        is_new_guard = source.readInt();
        new_guard_life = source.readInt();
        new_guard_level = source.readInt();
        guard_show_space = source.readInt();
        is_user_image = source.readInt();
        new_guard_preview_v2 = source.readParcelable(GiftEffectModel.class.getClassLoader());
        new_guard_action = source.readString();
        activity_gift = source.readString();
        click_toast = source.readString();
        activity_skip_toast = source.readString();
        not_support_toast = source.readString();
        coolingTime = source.readInt();
        coolingToast = source.readString();
        // Each list is read with the CREATOR of GiftEffectModel, in the same order as the four
        // writeTypedList calls; a list written as null comes back as null.
        effect = source.createTypedArrayList(GiftEffectModel.CREATOR);
        effectWebm = source.createTypedArrayList(GiftEffectModel.CREATOR);
        effectH264 = source.createTypedArrayList(GiftEffectModel.CREATOR);
        effectCombo = source.createTypedArrayList(GiftEffectModel.CREATOR);
        gift_tips = source.readInt();
        // Any non-zero byte counts as true, matching writeToParcel, which writes 1 or 0.
        isYearGift = source.readByte() != 0;
        free_num = source.readLong();
        anchor_privilege = source.readString();
        anchor_max_level = source.readInt();
        calc_welfare_number = source.readString();
        astro = source.readString();
        noble_id = source.readInt();
        is_club = source.readInt();
        club_member_level = source.readInt();
        random_gift_trigger = source.readInt();
        club_score_rate = source.readFloat();
        business_id = source.readInt();
        scheme = source.readString();
        labalGift = source.readInt();

        // The club strings come after labalGift here and in the other two Parcel methods; they
        // must stay in this position.
        is_knight_club = source.readString();
        knight_club_level = source.readString();
        is_boss_club = source.readString();
        bind_gift_id = source.readString();

        is_exp_red_packet = source.readString();
        need_charge = source.readInt();
        charge_amount = source.readLong();


        funny_repeat_type = source.readInt();
        funny_repeat_amount = source.readLong();
        funny_repeat_descexp = source.readLong();
        funny_repeat_send_effect = source.readParcelable(GiftEffectModel.class.getClassLoader());
        funny_repeat_room_effect = source.readParcelable(GiftEffectModel.class.getClassLoader());
        gift_upgrade = source.readParcelable(GiftUpgrade.class.getClassLoader());

        // deduct_type and quota_type are read after gift_upgrade, which matches the write order.
        deduct_type = source.readString();
        quota_type = source.readString();

        gift_hide_room_message = source.readInt();
        gift_hide_effect = source.readInt();
        gift_hide_left_number = source.readInt();
        gift_user_title_info = source.readParcelable(GiftNamedInfoBean.class.getClassLoader());
        receiver_ids_hide = source.readInt();


    }

    /**
     * Builds a new GiftPropertyBean on every call and fills it by plain assignment. Primitives are
     * copied, while strings and nested models are shared references. Some values, such as desc,
     * desctop, level and privilege, are set both on the outer bean and on its property_android.
     */
    public GiftPropertyBean toPropertyBean() {

        // Making a fresh bean means later calls do not see edits made to an earlier result's own
        // fields.
        GiftPropertyBean bean = new GiftPropertyBean();
        bean.repeatGift = repeatGift;
        bean.effectGift = effectGift;
        bean.effectPngGift = effectPngGift;
        bean.isYearGift = isYearGift;
        bean.desctop = desctop;
        bean.packname = packname;
        bean.level = level;
        bean.privilege = privilege;
        bean.level_icon = level_icon;
        bean.desc = desc;
        bean.descexp = descexp;
        bean.deduct_type = this.deduct_type;
        bean.quota_type = this.quota_type;


        // A new GiftPropertyAndroid is created each time, so property_android is never null in the
        // returned bean.
        bean.property_android = new GiftPropertyAndroid();
        bean.property_android.desc = desc;
        bean.property_android.desctop = desctop;
        bean.property_android.screenshottime = screenshottime;
        bean.property_android.effectGift = effectGift;
        bean.property_android.effectPngGift = effectPngGift;
        bean.property_android.effectWebmGift = effectWebmGift;
        bean.property_android.effectH264Gift = effectH264Gift;
        bean.property_android.effectPngGroupGift = effectPngGroupGift;
        bean.property_android.effect3DGift = effect3DGift;
        bean.property_android.faceuGift = faceuGift;
        bean.property_android.interactiveGift = interactiveGift;
        bean.property_android.faceuRepeatNum = faceuRepeatNum;
        bean.property_android.isVibrate = isVibrate;
        bean.property_android.giftIdentity = giftIdentity;
        bean.property_android.pic = pic;
        bean.property_android.level = level;
        bean.property_android.privilege = privilege;
        bean.property_android.worldDesc = worldDesc;
        bean.property_android.worldIcon = worldIcon;
        bean.property_android.is_new = is_new;
        bean.property_android.isBingRepeat = isBingRepeat;
        // preview is assigned by reference, so the bean and this model share the same
        // GiftEffectModel.
        bean.property_android.preview = preview;
        bean.property_android.tagImage = tagImage;
        bean.property_android.ktvGift = ktvGift;
        bean.property_android.is_new_guard = is_new_guard;
        bean.property_android.new_guard_life = new_guard_life;
        bean.property_android.new_guard_level = new_guard_level;
        bean.property_android.guard_show_space = guard_show_space;
        bean.property_android.is_user_image = is_user_image;
        bean.property_android.activity_gift = activity_gift;
        bean.property_android.new_guard_action = new_guard_action;
        bean.property_android.click_toast = click_toast;
        bean.property_android.activity_skip_toast = activity_skip_toast;

        // Only the first element is converted through toPropertyEffect. With a null list, an empty
        // list or a null first element, the bean's effect field stays untouched. For example,
        // effect = [a, b, c] yields a.toPropertyEffect() and ignores b and c.
        if (effect != null && effect.size() > 0) {
            GiftEffectModel effectModel = effect.get(0);
            if (effectModel != null) {
                bean.property_android.effect = effectModel.toPropertyEffect();
            }
        }

        // Same rule as effect: only element 0 of effectWebm is converted, and it is skipped when
        // the list is null or empty or the element is null.
        if (effectWebm != null && effectWebm.size() > 0) {
            GiftEffectModel effectModel = effectWebm.get(0);
            if (effectModel != null) {
                bean.property_android.effectWebm = effectModel.toPropertyEffect();
            }
        }

        // Same first-element rule for the H264 effect list.
        if (effectH264 != null && effectH264.size() > 0) {
            GiftEffectModel effectModel = effectH264.get(0);
            if (effectModel != null) {
                bean.property_android.effectH264 = effectModel.toPropertyEffect();
            }
        }

        // Same first-element rule for the combo effect list.
        if (effectCombo != null && effectCombo.size() > 0) {
            GiftEffectModel effectModel = effectCombo.get(0);
            if (effectModel != null) {
                bean.property_android.effectCombo = effectModel.toPropertyEffect();
            }
        }


        if (effectPngGroup != null) {
            effectPngGroup.size();
        }


        // Both virtual flags go onto property_android, while gift_tips goes onto the outer bean.
        bean.property_android.effectVirtualGift = effectVirtualGift;
        bean.property_android.effectVirtualGiftPublic = effectVirtualGiftPublic;
        bean.gift_tips = gift_tips;

        // The buff values are copied to the outer bean; buff_room_effect is shared by reference.
        bean.buff_ratio = buff_ratio;
        bean.buff_time = buff_time;
        bean.buff_room_effect = buff_room_effect;
        bean.buff_type = buff_type;

        bean.no_buff = no_buff;

        bean.gift_hide_effect = gift_hide_effect;
        bean.gift_hide_room_message = gift_hide_room_message;
        bean.gift_hide_left_number = gift_hide_left_number;

        // Shared reference, not a copy, like preview and buff_room_effect.
        bean.gift_user_title_info = gift_user_title_info;
        return bean;
    }

    public String getTag() {
        return tagImage;
    }

    public boolean isPngGift() {
        // True only when effectPngGift equals 1; 0 and every other value give false.
        return effectPngGift == 1;
    }

    /**
     * 互动礼物
     */
    public boolean isTuyaGift() {
        // Compares graffitiGift with 1.
        return graffitiGift == 1;
    }

    public boolean isInteractive() {
        return interactiveGift == 1;
    }

    /**
     * H264礼物
     */
    public boolean isH264Gift() {
        return effectH264Gift == 1;
    }

    /**
     * 绕圈礼物
     */
    public boolean isBingRepeat() {
        return isBingRepeat == 1;
    }

    /**
     * The format predicates each test a single flag; isEffectGift combines several of them.
     */
    public boolean isWebmGift() {
        return effectWebmGift == 1;
    }

    public boolean isPngGroupGift() {
        return effectPngGroupGift == 1;
    }

    public boolean is3DGift() {
        return effect3DGift == 1;
    }

    public boolean isVirtualGift() {
        // True when either virtual flag is 1, so a gift seen only by the sender and one seen by
        // everyone both count.
        return effectVirtualGift == 1 || effectVirtualGiftPublic == 1;
    }

    public boolean isEffectGift() {
        // True when any one of nine flags is 1: PNG, general effect, FaceU, WebM, H264, 3D, both
        // virtual flags and PNG group. For example, effectH264Gift = 1 with all the rest 0 gives
        // true. interactiveGift and repeatGift do not take part.
        return effectPngGift == 1 || effectGift == 1 || faceuGift == 1 || effectWebmGift == 1 || effectH264Gift == 1 || effect3DGift == 1 || effectVirtualGift == 1 || effectVirtualGiftPublic == 1 || effectPngGroupGift == 1;
    }

    public boolean isFaceU() {
        return faceuGift == 1;
    }

    public boolean isNewGift() {
        return is_new == 1;
    }

    public boolean isKTVGift() {
        return ktvGift == 1;
    }

    public boolean isGuard() {
        return is_new_guard == 1;
    }

    public boolean isExpRedPacket() {
        // TextUtils.equals accepts null, so a null is_exp_red_packet gives false; values such as "
        // 1" or "01" also give false.
        return TextUtils.equals(is_exp_red_packet, "1");
    }

    public boolean isShowGiftTips() {
        return gift_tips == 1;
    }

    public boolean isMemberGift() {
        return is_member == 1;
    }

    public boolean isHjFriendGift(){
        return is_vip_card==1;
    }

    public boolean isLockGift() {
        return is_lock_gift == 1;
    }

    public boolean isDisableHidePanel() {
        // disable_hide_panel is private, so this method is the only way to read it from outside.
        return disable_hide_panel == 1;
    }

    public boolean isClubGift() {
        return is_club == 1;
    }

    public boolean isKnightClbGift() {
        // The emptiness check guards against null before equals; the result is the same as
        // TextUtils.equals with "1".
        return !TextUtils.isEmpty(is_knight_club) && is_knight_club.equals("1");
    }

    public boolean isBossClubGift() {
        // Null-safe comparison with "1", in the same way as isExpRedPacket.
        return TextUtils.equals("1", is_boss_club);
    }

    public boolean isCalcWelfareNumber() {
        // calc_welfare_number is private and read only here; only the exact string "1" gives true.
        return TextUtils.equals(calc_welfare_number, "1");
    }

    public boolean isLabalGift() {
        return labalGift == 1;
    }


    public boolean isTitleGift() {
        // business_id selects one category: 2 is title, 1 lucky bag, 6 game, 4 un-penalty. Because
        // it is a single int, at most one of these four predicates can be true at a time, and any
        // other id makes all four false.
        return business_id == 2;
    }

    public boolean isLuckyBagGift() {
        return business_id == 1;
    }

    public boolean isGameGift() {
        return business_id == 6;
    }

    public boolean isHideGift() {
        // Reads lock_hide, not is_lock_gift, so a gift can be locked without being hidden.
        return lock_hide == 1;
    }

    public boolean isUnPenaltyGift() {
        return business_id == 4;
    }


    public boolean isImActivityForHJD() {
        // Both deduct predicates compare the same field, so they can never be true together.
        return TextUtils.equals(deduct_type, DEDUCT_TYPE_HJD);
    }

    public boolean isImActivityForBeiKe() {
        return TextUtils.equals(deduct_type, DEDUCT_TYPE_BEIKE);
    }


    public String getActivityId() {
        // Returns activity_gift itself, which may be null or empty.
        return activity_gift;
    }

    public boolean isActivityGift() {
        // An empty string counts the same as null: no activity. Any non-empty value, even "0",
        // makes this true.
        return !TextUtils.isEmpty(activity_gift);
    }

    public String getCoolingToast() {
        return coolingToast;
    }

    public String getClickToast() {
        return click_toast;
    }

    public String getActivitySkipToast() {
        return activity_skip_toast;
    }

    public String getNotSupportToast() {
        return not_support_toast;
    }

    public boolean isPrivilegeGift() {
        return privilege == 1;
    }

    public boolean isNeedChargeGift() {
        return need_charge == 1;
    }

    public long getChargeGiftAmount() {
        return charge_amount;
    }

    /**
     * @param anchorLevel 主播等级
     */
    public boolean isWelfareAllowAuchorLevel(int anchorLevel) {
        // When anchor_privilege is "1", an anchor is allowed only while strictly below
        // anchor_max_level. With a limit of 10, level 9 passes and level 10 fails. With the
        // default limit of 0, no non-negative level passes.
        if (TextUtils.equals(anchor_privilege, "1")) {
            return anchorLevel < anchor_max_level;
        }
        // Without the "1" privilege marker the level is not checked at all, and every level is
        // allowed.
        return true;
    }

    public boolean isFunnyRepeatGift() {
        return funny_repeat_type == 1;
    }

    /**
     * The platform uses CREATOR to rebuild instances from a parcel; createFromParcel goes through
     * the protected Parcel constructor, not readFromParcel.
     */
    public static final Creator<GiftPropertyModel> CREATOR = new Creator<GiftPropertyModel>() {
        @Override
        public GiftPropertyModel createFromParcel(Parcel source) {
            return new GiftPropertyModel(source);
        }

        @Override
        public GiftPropertyModel[] newArray(int size) {
            // Returns an array of nulls with the requested length, as the Parcelable contract
            // expects.
            return new GiftPropertyModel[size];
        }
    };

    /**
     * Runs the same reads, in the same order, as readFromParcel. Both have to be kept in step with
     * writeToParcel, or objects rebuilt through CREATOR will hold shifted values.
     */
    protected GiftPropertyModel(Parcel in) {
        vote_freeze_seconds = in.readInt();
        vote_score = in.readLong();
        gift_desc = in.readString();
        gift_desc_url = in.readString();
        desc = in.readString();
        desctop = in.readString();
        packname = in.readString();
        screenshottime = in.readString();
        gPGiftId = in.readString();
        effectPngGift = in.readInt();
        effectWebmGift = in.readInt();
        effectH264Gift = in.readInt();
        effectPngGroupGift = in.readInt();
        effect3DGift = in.readInt();
        effectVirtualGift = in.readInt();
        effectVirtualGiftPublic = in.readInt();
        no_buff = in.readInt();
        repeatGift = in.readInt();
        effectGift = in.readInt();
        faceuGift = in.readInt();
        interactiveGift = in.readInt();
        isVibrate = in.readString();
        giftIdentity = in.readString();
        pic = in.readString();
        faceuRepeatNum = in.readString();
        level = in.readInt();
        buff_biz_type = in.readString();
        buff_type = in.readString();
        buff_ratio = in.readFloat();
        buff_time = in.readInt();
        buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        buff_effect = in.readParcelable(GiftEffectModel.class.getClassLoader());
        level_icon = in.readString();
        descexp = in.readString();
        privilege = in.readInt();
        worldIcon = in.readString();
        worldDesc = in.readString();
        is_new = in.readInt();
        isBingRepeat = in.readInt();
        preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        tagImage = in.readString();
        keep_toast = in.readString();
        keep_gift_schema = in.readString();
        ktvGift = in.readInt();
        is_new_guard = in.readInt();
        new_guard_life = in.readInt();
        new_guard_level = in.readInt();
        guard_show_space = in.readInt();
        is_user_image = in.readInt();
        new_guard_preview_v2 = in.readParcelable(GiftEffectModel.class.getClassLoader());
        new_guard_action = in.readString();
        activity_gift = in.readString();
        click_toast = in.readString();
        activity_skip_toast = in.readString();
        not_support_toast = in.readString();
        coolingTime = in.readInt();
        coolingToast = in.readString();
        // The four lists are read in the order effect, WebM, H264, combo, matching the
        // writeTypedList calls.
        effect = in.createTypedArrayList(GiftEffectModel.CREATOR);
        effectWebm = in.createTypedArrayList(GiftEffectModel.CREATOR);
        effectH264 = in.createTypedArrayList(GiftEffectModel.CREATOR);
        effectCombo = in.createTypedArrayList(GiftEffectModel.CREATOR);
        gift_tips = in.readInt();
        // Decodes the byte written for isYearGift; non-zero means true.
        isYearGift = in.readByte() != 0;
        free_num = in.readLong();
        anchor_privilege = in.readString();
        anchor_max_level = in.readInt();
        calc_welfare_number = in.readString();
        astro = in.readString();
        noble_id = in.readInt();
        is_club = in.readInt();
        club_member_level = in.readInt();
        random_gift_trigger = in.readInt();
        club_score_rate = in.readFloat();
        business_id = in.readInt();
        scheme = in.readString();
        labalGift = in.readInt();
        is_knight_club = in.readString();
        knight_club_level = in.readString();
        is_boss_club = in.readString();
        bind_gift_id = in.readString();
        is_exp_red_packet = in.readString();
        need_charge = in.readInt();
        charge_amount = in.readLong();
        funny_repeat_type = in.readInt();
        funny_repeat_amount = in.readLong();
        funny_repeat_descexp = in.readLong();
        funny_repeat_send_effect = in.readParcelable(GiftEffectModel.class.getClassLoader());
        funny_repeat_room_effect = in.readParcelable(GiftEffectModel.class.getClassLoader());
        gift_upgrade = in.readParcelable(GiftUpgrade.class.getClassLoader());
        deduct_type = in.readString();
        quota_type = in.readString();
        gift_hide_room_message = in.readInt();
        gift_hide_effect = in.readInt();
        gift_hide_left_number = in.readInt();
        gift_user_title_info = in.readParcelable(GiftNamedInfoBean.class.getClassLoader());
        receiver_ids_hide = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Writes the fields in the exact order both readers expect. The flags are passed on to every
     * nested writeParcelable call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first value written must stay vote_freeze_seconds, since both readers start with
        // readInt for it.
        dest.writeInt(vote_freeze_seconds);
        dest.writeLong(vote_score);
        dest.writeString(gift_desc);
        dest.writeString(gift_desc_url);
        dest.writeString(desc);
        dest.writeString(desctop);
        dest.writeString(packname);
        dest.writeString(screenshottime);
        dest.writeString(gPGiftId);
        dest.writeInt(effectPngGift);
        dest.writeInt(effectWebmGift);
        dest.writeInt(effectH264Gift);
        dest.writeInt(effectPngGroupGift);
        dest.writeInt(effect3DGift);
        dest.writeInt(effectVirtualGift);
        dest.writeInt(effectVirtualGiftPublic);
        dest.writeInt(no_buff);
        dest.writeInt(repeatGift);
        dest.writeInt(effectGift);
        dest.writeInt(faceuGift);
        dest.writeInt(interactiveGift);
        dest.writeString(isVibrate);
        dest.writeString(giftIdentity);
        dest.writeString(pic);
        dest.writeString(faceuRepeatNum);
        dest.writeInt(level);
        dest.writeString(buff_biz_type);
        dest.writeString(buff_type);
        dest.writeFloat(buff_ratio);
        dest.writeInt(buff_time);
        // writeParcelable accepts null and writes a null marker, which readParcelable turns back
        // into null.
        dest.writeParcelable(buff_room_effect, flags);
        dest.writeParcelable(buff_effect, flags);
        dest.writeString(level_icon);
        dest.writeString(descexp);
        dest.writeInt(privilege);
        dest.writeString(worldIcon);
        dest.writeString(worldDesc);
        dest.writeInt(is_new);
        dest.writeInt(isBingRepeat);
        dest.writeParcelable(preview, flags);
        dest.writeString(tagImage);
        dest.writeString(keep_toast);
        dest.writeString(keep_gift_schema);
        dest.writeInt(ktvGift);
        dest.writeInt(is_new_guard);
        dest.writeInt(new_guard_life);
        dest.writeInt(new_guard_level);
        dest.writeInt(guard_show_space);
        dest.writeInt(is_user_image);
        dest.writeParcelable(new_guard_preview_v2, flags);
        dest.writeString(new_guard_action);
        dest.writeString(activity_gift);
        dest.writeString(click_toast);
        dest.writeString(activity_skip_toast);
        dest.writeString(not_support_toast);
        dest.writeInt(coolingTime);
        dest.writeString(coolingToast);
        // writeTypedList writes the size first and then each element; a null list is written as a
        // negative size so the reader returns null.
        dest.writeTypedList(effect);
        dest.writeTypedList(effectWebm);
        dest.writeTypedList(effectH264);
        dest.writeTypedList(effectCombo);
        dest.writeInt(gift_tips);
        // Encodes the boolean as 1 or 0 in a single byte.
        dest.writeByte(isYearGift ? (byte) 1 : (byte) 0);
        dest.writeLong(free_num);
        dest.writeString(anchor_privilege);
        dest.writeInt(anchor_max_level);
        dest.writeString(calc_welfare_number);
        dest.writeString(astro);
        dest.writeInt(noble_id);
        dest.writeInt(is_club);
        dest.writeInt(club_member_level);
        dest.writeInt(random_gift_trigger);
        dest.writeFloat(club_score_rate);
        dest.writeInt(business_id);
        dest.writeString(scheme);
        dest.writeInt(labalGift);
        dest.writeString(is_knight_club);
        dest.writeString(knight_club_level);
        dest.writeString(is_boss_club);
        dest.writeString(bind_gift_id);
        dest.writeString(is_exp_red_packet);
        dest.writeInt(need_charge);
        dest.writeLong(charge_amount);
        dest.writeInt(funny_repeat_type);
        dest.writeLong(funny_repeat_amount);
        dest.writeLong(funny_repeat_descexp);
        dest.writeParcelable(funny_repeat_send_effect, flags);
        dest.writeParcelable(funny_repeat_room_effect, flags);
        dest.writeParcelable(gift_upgrade, flags);
        dest.writeString(deduct_type);
        dest.writeString(quota_type);
        dest.writeInt(gift_hide_room_message);
        dest.writeInt(gift_hide_effect);
        dest.writeInt(gift_hide_left_number);
        dest.writeParcelable(gift_user_title_info, flags);
        // receiver_ids_hide is the last value; a new field added after it must also be read last
        // in both readers.
        dest.writeInt(receiver_ids_hide);
    }

    @Override
    public String toString() {
        // Builds a one-line text of many fields for logging. String fields are wrapped in single
        // quotes, and nested models and lists print through their own toString.
        return "GiftPropertyModel{" +
                "vote_freeze_seconds=" + vote_freeze_seconds +
                ", vote_score=" + vote_score +
                ", gift_desc='" + gift_desc + '\'' +
                ", gift_desc_url='" + gift_desc_url + '\'' +
                ", desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", packname='" + packname + '\'' +
                ", screenshottime='" + screenshottime + '\'' +
                ", gPGiftId='" + gPGiftId + '\'' +
                ", effectPngGift=" + effectPngGift +
                ", effectWebmGift=" + effectWebmGift +
                ", effectH264Gift=" + effectH264Gift +
                ", effectPngGroupGift=" + effectPngGroupGift +
                ", effect3DGift=" + effect3DGift +
                ", effectVirtualGift=" + effectVirtualGift +
                ", effectVirtualGiftPublic=" + effectVirtualGiftPublic +
                ", no_buff=" + no_buff +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", interactiveGift=" + interactiveGift +
                ", isVibrate='" + isVibrate + '\'' +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", faceuRepeatNum='" + faceuRepeatNum + '\'' +
                ", level=" + level +
                ", buff_type='" + buff_type + '\'' +
                ", buff_ratio=" + buff_ratio +
                ", buff_time=" + buff_time +
                ", buff_room_effect=" + buff_room_effect +
                ", buff_effect=" + buff_effect +
                ", level_icon='" + level_icon + '\'' +
                ", descexp='" + descexp + '\'' +
                ", privilege=" + privilege +
                ", worldIcon='" + worldIcon + '\'' +
                ", worldDesc='" + worldDesc + '\'' +
                ", is_new=" + is_new +
                ", isBingRepeat=" + isBingRepeat +
                ", preview=" + preview +
                ", tagImage='" + tagImage + '\'' +
                ", keep_toast='" + keep_toast + '\'' +
                ", keep_gift_schema='" + keep_gift_schema + '\'' +
                ", ktvGift=" + ktvGift +
                ", is_new_guard=" + is_new_guard +
                ", new_guard_life=" + new_guard_life +
                ", new_guard_level=" + new_guard_level +
                ", guard_show_space=" + guard_show_space +
                ", is_user_image=" + is_user_image +
                ", new_guard_preview_v2=" + new_guard_preview_v2 +
                ", new_guard_action='" + new_guard_action + '\'' +
                ", activity_gift='" + activity_gift + '\'' +
                ", click_toast='" + click_toast + '\'' +
                ", activity_skip_toast='" + activity_skip_toast + '\'' +
                ", not_support_toast='" + not_support_toast + '\'' +
                ", coolingTime=" + coolingTime +
                ", coolingToast='" + coolingToast + '\'' +
                ", effect=" + effect +
                ", effectWebm=" + effectWebm +
                ", effectH264=" + effectH264 +
                ", effectCombo=" + effectCombo +
                ", effectPngGroup=" + effectPngGroup +
                ", gift_tips=" + gift_tips +
                ", isYearGift=" + isYearGift +
                ", free_num=" + free_num +
                ", anchor_privilege='" + anchor_privilege + '\'' +
                ", anchor_max_level=" + anchor_max_level +
                ", calc_welfare_number='" + calc_welfare_number + '\'' +
                ", astro='" + astro + '\'' +
                ", noble_id=" + noble_id +
                ", is_club=" + is_club +
                ", club_member_level=" + club_member_level +
                ", random_gift_trigger=" + random_gift_trigger +
                ", club_score_rate=" + club_score_rate +
                ", business_id=" + business_id +
                ", scheme='" + scheme + '\'' +
                ", labalGift=" + labalGift +
                ", is_knight_club='" + is_knight_club + '\'' +
                ", knight_club_level='" + knight_club_level + '\'' +
                ", is_boss_club='" + is_boss_club + '\'' +
                ", bind_gift_id='" + bind_gift_id + '\'' +
                ", is_exp_red_packet='" + is_exp_red_packet + '\'' +
                ", deduct_type='" + deduct_type + '\'' +
                ", quota_type='" + quota_type + '\'' +
                ", gift_hide_room_message='" + gift_hide_room_message + '\'' +
                ", gift_hide_effect='" + gift_hide_effect + '\'' +
                ", gift_hide_left_number='" + gift_hide_left_number + '\'' +
                '}';
    }
}
