/*
 * Describes one gift's display and behaviour settings, mostly as int flags that mean yes only when
 * equal to 1. Companion strings hold images, texts and actions, and nested Parcelable objects hold
 * per-effect details. The boolean helpers turn those flags, the single `business_id` code and a
 * few strings into yes/no answers. Because the class is Parcelable, an instance can be passed
 * between Android components: `writeToParcel` flattens the fields in a fixed order, and the
 * protected constructor, reached through `CREATOR`, reads them back in that same order.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftSendTogether;

import java.util.List;

public class GiftPropertyAndroid implements Parcelable {
    /**
     * 是否是涂鸦礼物 0 否 1 是
     */
    public int graffitiGift;
    /**
     * 是否是点赞礼物 0 否 1 是
     */
    public int effectPngGift;
    /**
     * 是否是Webmm礼物 0 否 1 是
     */
    public int effectWebmGift;
    /**
     * 是否是高码率礼物 0 否 1 是
     * 高码率视频礼物
     * 内容：高码率使用avi格式，礼物播放使用virushader
     */

    public int effectH264Gift;


    /**
     * 是否是连击礼物 0 否 1 是
     */
    public int effectComboGift;

    /**
     * 是否是多张图组成的帧动画 0 否 1 是
     */
    public int effectPngGroupGift;


    /**
     * Effect details paired with the `effectPngGift` flag. It may be null, since `writeParcelable`
     * and `readParcelable` carry null through a Parcel.
     */
    public GiftPropertyEffect effect;

    public GiftPropertyEffect effectWebm;

    public GiftPropertyEffect effectH264;

    public GiftPropertyEffect effectCombo;

    public GiftPropertyEffect effectPngGroup;


    /**
     * 是3D魔法礼物 0 否 1 是
     */
    public int effect3DGift;

    /**
     * 是否是虚拟礼物 0 否 1 是
     */
    public int effectVirtualGift;
    /**
     * Second virtual-gift flag. Both `iseffectVirtualGift` and `isEffectGift` count it as equal to
     * `effectVirtualGift`, so a gift with only this flag set still reports as virtual and as an
     * effect gift.
     */
    public int effectVirtualGiftPublic;

    /**
     * 是否是重复赠送礼物
     */
    public int repeatGift;

    /**
     * 是否是特效礼物
     */
    public int effectGift;
    /**
     * 是否faceu礼物
     */
    public int faceuGift;

    /**
     * 是否是互动礼物
     */
    public int interactiveGift;
    /**
     * 用于控制真人主播礼物栏展示，0：不管，1：只印礼物栏不上横幅
     */

    public int business_id;
    /**
     * 丑拒礼物展示媒体时间
     */
    public int ugly_time;

    /**
     * 连发礼物值，收到多个时展示
     */
    public int repeat_gift_num;
    /**
     * 背包内名称
     */
    public String repeat_gift_name;
    /**
     * 震动
     */
    public String isVibrate;

    public String giftIdentity;
    public String pic;
    /**
     * 商品等级，配合红绿灯使用
     */
    public int level;

    public String rand_pic;
    /**
     * Travels through a Parcel with `writeStringList` and `createStringArrayList`, so a null list
     * is rebuilt as null rather than as an empty list.
     */
    public List<String> rand_pics;
    /**
     * 是否使用私有箱子 0：否，1：是
     */
    public int privilege;

    /**
     * First value written to and read from a Parcel, so it anchors the field order both methods
     * must share.
     */
    public String desc;

    public String desctop;
    /**
     * 是否是世界礼物
     */
    public int isWorldGift;
    /**
     * 世界礼物弹框的头像
     */
    public String worldIcon;
    /**
     * 世界礼物弹框的副头像
     */
    public String worldHeadIcon;
    /**
     * 世界礼物弹框的背景图
     */
    public String worldBackground;

    /**
     * 世界礼物弹框的标题
     */
    public String worldTitle;

    /**
     * 世界礼物弹框的出现时间
     */
    public String worldDuration;
    /**
     * 世界礼物弹框的描述
     */
    public String worldDesc;
    /**
     * 特效礼物截屏内容
     */
    public String screenshottime;

    /**
     * 是否是新礼物 1：是 0：否
     */
    public int is_new;
    /**
     * 随机礼物 弹框点击预览 预览版数据,json数据类型
     */
    public GiftEffectModel preview;
    public GiftSendTogether send_together;

    /**
     * vip标签
     */
    public String tagImage;



    /**
     * ----------------  复活，啼哭礼物 ----------------
     */



    /**
     * 是否复活礼物（为1则为复活礼物）
     */
    public int isBingRepeat;

    /**
     * 是否是守护礼物
     */
    public int is_new_guard;

    /**
     * 复活礼物 的话 该字段是复活这件事持续的时间
     * 秒 就是人在鬼域的时间 如果需要保持的话 可以换算成毫秒
     */
    public int new_guard_life;


    /**
     * 是否可以点亮守护(复活这件事情所需要的守护等级）
     * -1 是啼哭礼物 0，1，2～9这三项（仙尊、尊爵、天尊）复活这件事情所需的最低守护等级
     */
    public int new_guard_level;


    /**
     * 复活礼物结束之后 默认执行的action ，不复活时为空
     * 应该是打开连接
     * */
    public String new_guard_action;



    /**
     * 是否是活动礼物 为空是不是 不为空就是活动礼物
     */
    public String activity_gift;

    /**
     * 以下为推花帽 跳转逻辑
     * android 跳转逻辑为新的
     * PC 跳转逻辑为旧的
     * */
    public String click_toast;

    /**
     * 无身份时，点击弹出 toast 的方式（为空则没有跳转 有内容则弹toast）
     */
    public String activity_skip_toast;



    //------------赛季新礼物属性-------
    /**
     * 该礼物生效不肯给的buff类型,如果没值,就不是赛季礼物
     */
    public String buff_type;
    /**
     * 该礼物比例
     */
    public float buff_ratio;
    /**
     * 该礼物进入房间生效时间, 单位小时
     */
    public int buff_time;

    /**
     * Nested Parcelable that is read back with `BuffRoomEffectBean`'s own class loader. It may be
     * null.
     */
    public BuffRoomEffectBean buff_room_effect;
    /**
     * 喇叭礼物
     */
    public int labalGift;
    /**
     * 喇叭礼物持续时间, 单位秒
     */
    public int duration;
    /**
     * 愿望礼物新增字段
     */
    public int isHeartbeatGift;
    /**
     * Only counts as a usable effect when `hasPagEffect` finds both this object and its `url`
     * present.
     */
    public Pag pag;

    /**
     * Leaves every int flag at 0 and every reference at null, so each `is...` helper returns false
     * until the fields are filled in.
     */
    public GiftPropertyAndroid() {

    }

    /**
     * 是否是点赞礼物 0否 1是
     * @return true/false
     */
    public boolean isPngGift() {
        // Compares with exactly 1, so any other stored value, for example 2 or -1, reads as "not a
        // like gift". The helpers below follow the same rule.
        return this.effectPngGift == 1;
    }

    /**
     * 是否是高码率视频礼物
     * 内容：高码率使用avi格式，礼物播放使用virushader
     * @return true/false
     */
    public boolean isH264Gift() {
        return this.effectH264Gift == 1;
    }

    /**
     * 是否是webm视频礼物
     * 内容：webp格式,礼物的播放是asset定制
     * @return true/false
     */
    public boolean isWebmGift() {
        return this.effectWebmGift == 1;
    }

    /**
     * 是否是连击礼物
     */
    public boolean isComboGift() {
        return this.effectComboGift == 1;
    }

    /**
     * 是否是多张pic组成的帧动画
     */
    public boolean isPngGroupGift() {
        return this.effectPngGroupGift == 1;
    }

    /**
     * 是否是3d礼物
     */
    public boolean is3DGift() {
        return this.effect3DGift == 1;
    }

    /**
     * 是否faceu礼物
     */
    public boolean isFaceU() {
        return this.faceuGift == 1;
    }

    /**
     * 是否互动礼物
     */
    public boolean isInteractive() {
        return this.interactiveGift == 1;
    }

    /**
     * 是否是涂鸦礼物
     */
    public boolean isTuyaGift() {
        return this.graffitiGift == 1;
    }

    /**
     * 是否是特效礼物
     */
    public boolean isEffectGift() {
        // True as soon as any one of twelve effect-type flags equals 1. For example, a gift with
        // `faceuGift` = 1 and all other flags 0 returns true. Flags such as `repeatGift`,
        // `labalGift` and `isWorldGift` are not part of the check.
        return this.effectPngGift == 1 || this.effectGift == 1 || this.faceuGift == 1 || this.interactiveGift == 1
                || this.graffitiGift == 1 || this.effectWebmGift == 1
                || this.effectH264Gift == 1 || this.effectPngGroupGift == 1
                || this.effect3DGift == 1 || this.effectVirtualGift == 1 || this.effectVirtualGiftPublic == 1 || this.effectComboGift == 1;
    }

    public boolean isPrivilegeGift() {
        // Returns true only for `privilege` == 1, which per the field's note selects the private
        // box.
        return this.privilege == 1;
    }

    /**
     * 是否是惩罚礼物
     * @return true/false
     */
    public boolean isPenaltyGift() {
        // `business_id` holds a single code. Because the values 3, 4 and 5 are tested by separate
        // helpers, at most one of `isPenaltyGift`, `isUnPenaltyGift` and `isHideRepeatGift` can be
        // true for one gift.
        return this.business_id == 3;
    }

    /**
     * Hide message elsewhere in the room
     */
    public boolean isHideRepeatGift() {
        return this.business_id == 5;
    }

    /**
     * Does not count extra gift points
     */
    public boolean isUnPenaltyGift() {
        return this.business_id == 4;
    }

    /**
     * 是否是新礼物
     */
    public boolean isNewGift() {
        return this.is_new == 1;
    }

    public boolean iseffectVirtualGift() {
        // Accepts either of the two virtual-gift flags, so `effectVirtualGift` = 0 with
        // `effectVirtualGiftPublic` = 1 still returns true.
        return this.effectVirtualGift == 1 || this.effectVirtualGiftPublic == 1;
    }

    public boolean isKTVGift() {
        // Reads the `ktvGift` field that is declared further down the class. That field is
        // parcelled right after `tagImage`.
        return this.ktvGift == 1;
    }
    public boolean isBingRepeat() {
        return this.isBingRepeat == 1;
    }
    public boolean hasPagEffect() {
        // `TextUtils.isEmpty` treats both null and "" as empty, so a `pag` object whose `url` is
        // missing or blank gives false. The null check on `pag` comes first so that `pag.url` is
        // never read from a null reference.
        return this.pag != null && !TextUtils.isEmpty(this.pag.url);
    }
    public boolean isGuard() {
        return this.is_new_guard == 1;
    }

    public boolean isActivityGift() {
        // The gift's type is carried by text here rather than by a 0/1 flag. Any non-empty
        // `activity_gift` string makes it an activity gift, and null or "" does not.
        return !TextUtils.isEmpty(this.activity_gift);
    }

    public boolean isHeartbeatGift() {
        return this.isHeartbeatGift == 1;
    }

    /**
     * Returns the VIP tag image string, not a Parcelable or view tag.
     */
    public String getTag() {
        return tagImage;
    }

    /**
     * KTV flag, tested by `isKTVGift` as equal to 1.
     */
    public int ktvGift;

    public boolean isWorldGift() {
        return isWorldGift == 1;
    }

    public boolean isLabalGift() {
        return labalGift == 1;
    }

    /**
     * Returns the raw `duration` value, which the field's note gives in seconds. A caller that
     * needs milliseconds must convert it, for example 5 becomes 5000.
     */
    public int getLabalDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // Prints a readable subset of the fields for logging. Values such as `business_id`,
        // `effectVirtualGift`, `buff_type` and `pag` are not included, so a log line alone does
        // not show them.
        return "GiftPropertyAndroid{" +
                "desc='" + desc + '\'' +
                ", desctop='" + desctop + '\'' +
                ", screenshottime='" + screenshottime + '\'' +
                ", graffitiGift=" + graffitiGift +
                ", effectPngGift=" + effectPngGift +
                ", effectWebmGift=" + effectWebmGift +
                ", effectH264Gift=" + effectH264Gift +
                ", effectComboGift=" + effectComboGift +
                ", effectPngGroupGift=" + effectPngGroupGift +
                ", effect3DGift=" + effect3DGift +
                ", repeatGift=" + repeatGift +
                ", effectGift=" + effectGift +
                ", faceuGift=" + faceuGift +
                ", isVibrate='" + isVibrate + '\'' +
                ", giftIdentity='" + giftIdentity + '\'' +
                ", pic='" + pic + '\'' +
                ", level=" + level +
                ", rand_pic='" + rand_pic + '\'' +
                ", rand_pics=" + rand_pics +
                ", privilege=" + privilege +
                ", isWorldGift=" + isWorldGift +
                ", worldIcon='" + worldIcon + '\'' +
                ", worldDesc='" + worldDesc + '\'' +
                ", is_new=" + is_new +
                ", preview='"+preview+'\''+
                ", tagImage='"+tagImage+'\''+
                ", isBingRepeat='"+isBingRepeat+'\''+
                ", is_new_guard='"+is_new_guard+'\''+
                ", new_guard_life='"+new_guard_life+'\''+
                ", new_guard_level='"+new_guard_level+'\''+
                ", activity_gift='"+activity_gift+'\''+
                ", new_guard_action='"+new_guard_action+'\''+
                ", click_toast='"+click_toast+'\''+
                ", activity_skip_toast='"+activity_skip_toast+'\''+
                ", labalGift='"+labalGift+'\''+
                ", duration='"+duration+'\''+

                '}';
    }

    /*是否震享礼物*/
    public String faceuRepeatNum;

    /**
     * 礼物开关的具体tag
     */
    public int guard_show_space;

    /**
     * Int setting held only on the object. It has no helper method and is absent from the parcel
     * order.
     */
    public int gift_hide_room_message;
    public int gift_hide_left_number;
    /**
     * 是否隐藏礼物连送特效
     */
    public int gift_hide_effect;

    /**
     * 随机礼物生效的秒数
     */
    public long random_gift_repeat_duration;

    /**
     * 表示当主播是真人的时候的静态图
     */
    public int is_user_image;

    /**
     * 以下为推花帽 跳转逻辑
     * 新增跳转地址 address ,用于android 跳转web view
     */
    public String action;

    /**
     * 返回礼物的优先级
     */
    public int effect_priority;

    /*
     *   buff_biz_type 转态 0:普通礼物  1:守护礼物 2战力道具 3胜利有礼
     *** */
    public String buff_biz_type;

    @Override
    public int describeContents() {
        // Returning 0 reports that the flattened form contains no special objects such as file
        // descriptors.
        return 0;
    }


    /**
     * Rebuilds an instance by reading values in exactly the order `writeToParcel` writes them,
     * because a Parcel stores no field names. Reading one value out of place, or with the wrong
     * type, shifts every later read. For example, `faceuRepeatNum` sits between `pic` and `level`
     * in both methods. Any field added to the parcel must be added at the same position in both
     * places.
     */
    protected GiftPropertyAndroid(Parcel in) {
        this.desc = in.readString();
        this.desctop = in.readString();
        this.screenshottime = in.readString();
        this.graffitiGift = in.readInt();
        this.effectPngGift = in.readInt();
        this.effectWebmGift = in.readInt();
        this.effectH264Gift = in.readInt();
        this.effectComboGift = in.readInt();
        this.effectPngGroupGift = in.readInt();
        this.effect3DGift = in.readInt();
        this.effectVirtualGift = in.readInt();
        this.effectVirtualGiftPublic = in.readInt();
        this.repeatGift = in.readInt();
        this.effectGift = in.readInt();
        this.faceuGift = in.readInt();
        this.interactiveGift = in.readInt();
        this.business_id = in.readInt();
        this.ugly_time = in.readInt();
        this.repeat_gift_num = in.readInt();
        this.repeat_gift_name = in.readString();
        this.isVibrate = in.readString();
        this.giftIdentity = in.readString();
        this.pic = in.readString();
        this.faceuRepeatNum = in.readString();
        this.level = in.readInt();
        this.rand_pic = in.readString();
        // Counterpart of `writeStringList`, which recreates the list, or null if null was written.
        this.rand_pics = in.createStringArrayList();
        this.privilege = in.readInt();
        this.action = in.readString();
        this.isWorldGift = in.readInt();
        this.worldIcon = in.readString();
        this.worldHeadIcon = in.readString();
        this.worldBackground = in.readString();
        this.worldTitle = in.readString();
        this.worldDuration = in.readString();
        this.worldDesc = in.readString();
        this.is_new = in.readInt();
        this.isBingRepeat = in.readInt();
        // Each nested object is read with its own class's loader so the framework can resolve its
        // `CREATOR`. A null written on the other side comes back as null.
        this.preview = in.readParcelable(GiftEffectModel.class.getClassLoader());
        this.effect = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        this.effectWebm = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        this.effectH264 = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        this.effectCombo = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        this.effectPngGroup = in.readParcelable(GiftPropertyEffect.class.getClassLoader());
        this.tagImage = in.readString();
        this.ktvGift = in.readInt();
        this.is_new_guard = in.readInt();
        this.new_guard_life = in.readInt();
        this.new_guard_level = in.readInt();
        this.activity_gift = in.readString();
        this.new_guard_action = in.readString();
        this.click_toast = in.readString();
        this.activity_skip_toast = in.readString();
        this.buff_type = in.readString();
        // Must stay `readFloat` to match `writeFloat`. Reading an int here would reinterpret the
        // bits and misalign nothing else, but it would give a wrong ratio.
        this.buff_ratio = in.readFloat();
        this.buff_time = in.readInt();
        this.buff_room_effect = in.readParcelable(BuffRoomEffectBean.class.getClassLoader());
        this.labalGift = in.readInt();
        this.duration = in.readInt();
        this.isHeartbeatGift = in.readInt();
        // Last value in the stream. New fields appended after it must also be appended after `pag`
        // in `writeToParcel`.
        this.pag = in.readParcelable(Pag.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the exact order the Parcel constructor reads them. Strings may be
        // null, and the Parcel records that.
        dest.writeString(this.desc);
        dest.writeString(this.desctop);
        dest.writeString(this.screenshottime);
        dest.writeInt(this.graffitiGift);
        dest.writeInt(this.effectPngGift);
        dest.writeInt(this.effectWebmGift);
        dest.writeInt(this.effectH264Gift);
        dest.writeInt(this.effectComboGift);
        dest.writeInt(this.effectPngGroupGift);
        dest.writeInt(this.effect3DGift);
        dest.writeInt(this.effectVirtualGift);
        dest.writeInt(this.effectVirtualGiftPublic);
        dest.writeInt(this.repeatGift);
        dest.writeInt(this.effectGift);
        dest.writeInt(this.faceuGift);
        dest.writeInt(this.interactiveGift);
        dest.writeInt(this.business_id);
        dest.writeInt(this.ugly_time);
        dest.writeInt(this.repeat_gift_num);
        dest.writeString(this.repeat_gift_name);
        dest.writeString(this.isVibrate);
        dest.writeString(this.giftIdentity);
        dest.writeString(this.pic);
        dest.writeString(this.faceuRepeatNum);
        dest.writeInt(this.level);
        dest.writeString(this.rand_pic);
        dest.writeStringList(this.rand_pics);
        dest.writeInt(this.privilege);
        dest.writeString(this.action);
        dest.writeInt(this.isWorldGift);
        dest.writeString(this.worldIcon);
        dest.writeString(this.worldHeadIcon);
        dest.writeString(this.worldBackground);
        dest.writeString(this.worldTitle);
        dest.writeString(this.worldDuration);
        dest.writeString(this.worldDesc);
        dest.writeInt(this.is_new);
        dest.writeInt(this.isBingRepeat);
        // Passes the caller's `flags` on to each nested object so they flatten under the same
        // context.
        dest.writeParcelable(this.preview, flags);
        dest.writeParcelable(this.effect, flags);
        dest.writeParcelable(this.effectWebm, flags);
        dest.writeParcelable(this.effectH264, flags);
        dest.writeParcelable(this.effectCombo, flags);
        dest.writeParcelable(this.effectPngGroup, flags);
        dest.writeString(this.tagImage);
        dest.writeInt(this.ktvGift);
        dest.writeInt(this.is_new_guard);
        dest.writeInt(this.new_guard_life);
        dest.writeInt(this.new_guard_level);
        dest.writeString(this.activity_gift);
        dest.writeString(this.new_guard_action);
        dest.writeString(this.click_toast);
        dest.writeString(this.activity_skip_toast);
        dest.writeString(this.buff_type);
        dest.writeFloat(this.buff_ratio);
        dest.writeInt(this.buff_time);
        dest.writeParcelable(this.buff_room_effect, flags);
        dest.writeInt(this.labalGift);
        dest.writeInt(this.duration);
        dest.writeInt(this.isHeartbeatGift);
        dest.writeParcelable(this.pag, flags);
    }

    /**
     * Android looks up this public static field by name to rebuild instances, so it cannot be
     * renamed or made non-static.
     */
    public static final Creator<GiftPropertyAndroid> CREATOR = new Creator<GiftPropertyAndroid>() {
        @Override
        public GiftPropertyAndroid createFromParcel(Parcel source) {
            // Hands the Parcel to the protected constructor, which consumes this object's values
            // in write order.
            return new GiftPropertyAndroid(source);
        }

        @Override
        public GiftPropertyAndroid[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null. The framework fills
            // them when it unparcels arrays.
            return new GiftPropertyAndroid[size];
        }
    };
}
