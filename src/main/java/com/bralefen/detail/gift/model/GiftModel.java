/*
 * GiftModel holds one gift's data, can be carried between Android components through a Parcel, and
 * answers the questions the gift panel asks about a gift. Most query methods pass the question on
 * to the nested GiftPropertyModel and return a neutral default (false, 0, null or an empty string)
 * when property is absent, while a few decide from subtype alone. A multi-mode gift keeps a list
 * of child models and the id of the selected child: resetMultiModeGiftSelectStatus picks and marks
 * a child, and getRealGiftModel then returns it in place of the parent. Parcel reads in the
 * constructor and readFromParcel must stay in exactly the order writeToParcel writes, and
 * toGiftBean copies the shared fields into a GiftBean.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class GiftModel extends BaseBean {
    /**
     * Required by Parcelable for rebuilding instances, and also passed to createTypedArrayList so
     * that the child list of multi-mode gifts is rebuilt through the same constructor.
     */
    public static final Parcelable.Creator<GiftModel> CREATOR = new Parcelable.Creator<GiftModel>() {
        @Override
        public GiftModel createFromParcel(Parcel in) {
            return new GiftModel(in);
        }

        @Override
        public GiftModel[] newArray(int size) {
            return new GiftModel[size];
        }
    };
    /**
     * Values compared against subtype; isGift treats every subtype other than 1, 3 and 4 as a
     * gift, so 7, 8 and any unlisted value also count.
     */
    public static final int TYPE_REDPACKET = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_SUN = 3;
    public static final int TYPE_WELFARE = 4;
    public static final int TYPE_IM_ACTIVITY_GIFT = 7;
    public static final int TYPE_SEND_TOGETHER_GIFT  = 8;

    public String giftname;//礼物名称
    public String icon;//显示图标
    public String pic;//大图
    public long amount;//价格
    public String content;//描述
    public String platform;//机型控制,android
    public String addtime;//添加时间
    public String modtime;//修改时间
    public GiftPropertyModel property;//礼物属性

    public String check_version;

    /**
     * Selection flag read by isSelected; for multi-mode children it is set by
     * resetMultiModeGiftSelectStatus.
     */
    private boolean selected;
    public String get_extra;//是否有额外的奖励
    public long discount;//打折
    public int ordernum;//排序
    @Expose
    public long tempPay;//临时计费
    public boolean is_show;//：Boolean，是否显示
    public int subtype;//2 普通礼物 3阳光普照   4.福利礼物
    public long mission_id; //任务ID
    public int bgId;
    public String giftid = "";//id
    /**
     * Starts at 1 and is carried through the Parcel and toString, but no method here multiplies a
     * price by it.
     */
    public int quanmaiSize = 1;//礼物倍数
    /**
     * Optional price override; getRealAmount uses it only when it is greater than 0, otherwise
     * amount.
     */
    private long displayAmount; //显示价格
    /**
     * When null, getParentGiftModel returns this object, so callers always get a model back.
     */
    private GiftModel parentGiftModel;

    /**
     * Id of the chosen child in multiModelGiftList; an empty value means the first child.
     */
    private String selectMultiModeGiftId;
    /**
     * Initialised to an empty list so that setMultiModelGiftList can clear and refill it; the
     * Parcel paths replace it with a new list object.
     */
    public List<GiftModel> multiModelGiftList = new ArrayList<>();

    public int pageIndex = 0;//列表的页数index
    public String categoryID = "";
    /**
     * Cooldown counter for PK free gifts: canSendPKFreeGift allows sending only at 0 or below, and
     * resetPKFreeProgress raises it above the maximum.
     */
    public int progress = 0;//pk免费礼物的冷却进度
    public int position = 0;

    public boolean isLocked = false;
    public boolean isHideGift = false;
    public String categoryName = "";

    public boolean downloading = false;

    /**
     * Reassigns the same defaults the field initialisers already give, so a model built for Gson
     * or by hand starts with empty category strings and every flag false.
     */
    public GiftModel() {
        categoryID = "";
        isLocked = false;
        isHideGift = false;
        categoryName = "";
        downloading = false;
    }

    /**
     * BaseBean reads its own fields first through super(in); the values set before the reads are
     * all replaced by the values read below, except where a read returns null.
     */
    protected GiftModel(Parcel in) {
        super(in);
        pageIndex = 0;
        categoryID = "";
        progress = 0;
        selected = false;
        position = 0;
        bgId = 0;
        giftid = "";
        quanmaiSize = 1;
        multiModelGiftList = new ArrayList<>();
        isLocked = false;
        isHideGift = false;
        categoryName = "";
        downloading = false;
        // From here the read order must mirror writeToParcel field for field; reordering or
        // inserting a field on one side only shifts every later read onto the wrong bytes.
        pageIndex = in.readInt();
        categoryID = in.readString();
        progress = in.readInt();
        selected = in.readByte() != 0;
        position = in.readInt();
        bgId = in.readInt();
        giftid = in.readString();
        giftname = in.readString();
        amount = in.readLong();
        quanmaiSize = in.readInt();
        tempPay = in.readLong();
        icon = in.readString();
        pic = in.readString();
        content = in.readString();
        platform = in.readString();
        ordernum = in.readInt();
        is_show = in.readByte() != 0;
        addtime = in.readString();
        modtime = in.readString();
        discount = in.readLong();
        subtype = in.readInt();
        mission_id = in.readLong();
        // Nested Parcelables need a class loader to find their class; the property and parent
        // reads each pass the loader of their own type.
        property = in.readParcelable(GiftPropertyModel.class.getClassLoader());
        get_extra = in.readString();
        check_version = in.readString();
        displayAmount = in.readLong();
        parentGiftModel = in.readParcelable(GiftModel.class.getClassLoader());
        selectMultiModeGiftId = in.readString();
        // Children are read as a typed list with CREATOR, matching writeTypedList, so each child
        // goes through this same constructor, including its own nested list.
        multiModelGiftList = in.createTypedArrayList(CREATOR);
        downloading = in.readByte() != 0;
    }

    /**
     * Reads the same field sequence as the Parcel constructor, without the super(in) call, into an
     * existing instance.
     */
    public void readFromParcel(Parcel in) {
        pageIndex = in.readInt();
        categoryID = in.readString();
        progress = in.readInt();
        selected = in.readByte() != 0;
        position = in.readInt();
        bgId = in.readInt();
        giftid = in.readString();
        giftname = in.readString();
        amount = in.readLong();
        quanmaiSize = in.readInt();
        tempPay = in.readLong();
        icon = in.readString();
        pic = in.readString();
        content = in.readString();
        platform = in.readString();
        ordernum = in.readInt();
        is_show = in.readByte() != 0;
        addtime = in.readString();
        modtime = in.readString();
        discount = in.readLong();
        subtype = in.readInt();
        mission_id = in.readLong();
        property = in.readParcelable(GiftPropertyModel.class.getClassLoader());
        get_extra = in.readString();
        check_version = in.readString();
        displayAmount = in.readLong();
        parentGiftModel = in.readParcelable(GiftModel.class.getClassLoader());
        selectMultiModeGiftId = in.readString();
        multiModelGiftList = in.createTypedArrayList(CREATOR);
        downloading = in.readByte() != 0;
    }

    /**
     * Finds a child of a multi-mode gift. With children "11" and "12": an empty giftId returns
     * "11", giftId "12" returns that child, and "13" or an empty list returns null.
     */
    private GiftModel getMultiModeGiftModel(String giftId) {
        if(multiModelGiftList != null && !multiModelGiftList.isEmpty()) {
            // An empty id falls back to the first child, which matches the default that
            // resetMultiModeGiftSelectStatus chooses.
            if(TextUtils.isEmpty(giftId)) {
               return multiModelGiftList.get(0);
            } else {
                for(GiftModel model: multiModelGiftList) {
                    if (TextUtils.equals(model.giftid, giftId)) {
                        return model;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A gift counts as a progress gift whenever an upgrade object is present, regardless of its
     * contents; getGiftUpgrade returns that same object.
     */
    public boolean isProgressGift() {
        return property != null && property.gift_upgrade != null;
    }

    public boolean isEffectGift() {
        return property == null ? false : property.isEffectGift();
    }

    public boolean isMemberGift() {
        return property != null && property.isMemberGift();
    }

    public boolean isPrivilegeGift() {
        return property != null && property.isPrivilegeGift();
    }

    /**
     * Several checks below, this one included, test a raw business_id value (7, 10, 11, 9) on the
     * property rather than a named constant.
     */
    public boolean isBattleGift() {
        return property != null && property.business_id == 7;
    }

    public boolean isClubGift() {
        return property != null && property.isClubGift();
    }

    public boolean isKnightClubGift() {
        return property != null && property.isKnightClbGift();
    }

    public boolean isBossClubGift() {
        return property != null && property.isBossClubGift();
    }

    public boolean isLockGift() {
        return property == null ? false : property.isLockGift();
    }

    /**
     * PK free gifts are recognised only by subtype 5, a value with no constant among the TYPE_
     * fields.
     */
    public boolean isPKFreeGift() {
        return subtype == 5;
    }

    public boolean isBuffGift() {
        return property != null && !TextUtils.isEmpty(property.buff_type);
    }

    public boolean isExpRedPacket() {
        return property == null ? false : property.isExpRedPacket();
    }

    public boolean isHjFriendGift() {
        return property != null && property.isHjFriendGift();
    }

    /**
     * The cooldown length comes from vote_freeze_seconds, and only for PK free gifts that have a
     * property; every other gift reports 0.
     */
    public int getPKFreeMax() {
        if (isPKFreeGift() && property != null) {
            return property.vote_freeze_seconds;
        }
        return 0;
    }

    /**
     * Example: with vote_freeze_seconds 30, progress becomes 31, and canSendPKFreeGift stays false
     * until progress is brought down to 0 or below. For a non-PK gift progress becomes 1, but
     * canSendPKFreeGift ignores it.
     */
    public void resetPKFreeProgress() {
        progress = getPKFreeMax() + 1;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing property or a null keep_toast both
     * hide the tag.
     */
    public boolean isShowLongClickTag(){
        return !TextUtils.isEmpty(getLongClickTagText());
    }

    /**
     * With a property present this returns keep_toast as is, which may be null; only a missing
     * property yields "".
     */
    public String getLongClickTagText(){
        return property != null?property.keep_toast:"";
    }

    public String getLongClickTagScheme(){
        return property != null?property.keep_gift_schema:"";
    }

    public String getNotSupportToast() {
        return property == null ? null : property.getNotSupportToast();
    }

    public String getClickToast() {
        return property == null ? null : property.getClickToast();
    }

    public String getCoolingToast() {
        return property == null ? null : property.getCoolingToast();
    }

    public int getCoolingTime() {
        return property == null ? 0 : property.coolingTime;
    }

    public String getActivityId() {
        return property == null ? null : property.getActivityId();
    }

    public String getActivitySkipToast() {
        return property == null ? null : property.getActivitySkipToast();
    }

    public boolean isActivityGift() {
        return property == null ? false : property.isActivityGift();
    }

    public boolean hasGiftDesc() {
        return property != null && !TextUtils.isEmpty(property.gift_desc);
    }

    /**
     * An empty description is reported as null rather than "", so hasGiftDesc and a non-null
     * result of this method always agree.
     */
    public String getGiftDesc() {
        if (property != null) {
            if (!TextUtils.isEmpty(property.gift_desc)) {
                return property.gift_desc;
            }
        }
        return null;
    }

    public String getGiftDescUrl() {
        if (property != null) {
            if (!TextUtils.isEmpty(property.gift_desc_url)) {
                return property.gift_desc_url;
            }
        }
        return null;
    }

    public boolean isVoucherGift() {
        return property != null && property.noble_id > 0;
    }

    /**
     * Negative test: everything except red packet (1), sun (3) and welfare (4) is treated as a
     * gift, including PK free (5) and H5 dialog (6).
     */
    public boolean isGift() {
        return subtype != 3 && subtype != 1 && subtype != 4;
    }

    public boolean isH264() {
        return property == null ? false : property.isH264Gift();
    }

    public boolean isFaceU() {
        return property == null ? false : property.isFaceU();
    }

    public boolean isWebm() {
        return property == null ? false : property.isWebmGift();
    }

    public boolean isPng() {
        return property == null ? false : property.isPngGift();
    }

    public boolean isVirtualGift() {
        return property == null ? false : property.isVirtualGift();
    }

    public boolean is3DGift() {
        return property == null ? false : property.is3DGift();
    }

    /** 是否是涂鸦礼物 */
    public boolean isTuyaGift() {
        return property != null && property.isTuyaGift();
    }

    public boolean isInteractive() {
        return property == null ? false : property.isInteractive();
    }

    public boolean isH5DialogGift() {
        return subtype == 6;
    }

    public String getTag() {
        return property == null ? "" : property.getTag();
    }

    /**
     * Uses the same property check as isBossClubGift, so the two methods always return the same
     * value.
     */
    public boolean isHaoGift() {
        return property != null && property.isBossClubGift();
    }

    public boolean isLabalGift() {
        return property == null ? false : property.isLabalGift();
    }

    public String getH5WindowUrl() {
        return property == null ? "" : property.h5_window_url;
    }

    @Nullable
    public GiftUpgrade getGiftUpgrade() {
        return property != null ? property.gift_upgrade : null;
    }

    /**
     * PK free gifts with a property are scored by vote_score instead of their price; all others
     * use amount.
     */
    public long getPriceScore() {
        return isPKFreeGift() && property != null ? property.vote_score : amount;
    }

    public String getQuotaType() {
        return property != null ? property.quota_type : "";
    }

    public float getClubScoreRate() {
        return property != null ? property.club_score_rate : 1f;
    }

    public boolean isDisableHidePanel() {
        return property == null ? false : property.isDisableHidePanel();
    }

    public boolean isTitleGift() {
        return property != null ? property.isTitleGift() : false;
    }

    public long getSurplusNum() {
        return property != null ? property.free_num : 0;
    }

    public String getLockIcon() {
        return property != null ? property.lock_icon : null;
    }

    public String getLockTimeIcon() {
        return property != null ? property.lock_time_icon : null;
    }

    public String getLockTimeColor() {
        return property != null ? property.lock_time_color : null;
    }

    public int getMinClubMemberLevel() {
        return property != null ? property.club_member_level : 0;
    }

    /**
     * knight_club_level is held as text; a null or non-numeric value makes parseInt throw, and the
     * catch turns that into level 0, as does a missing property.
     */
    public int getMinKnightClubMemberLevel() {
        try {
            return property != null ? Integer.parseInt(property.knight_club_level) : 0;
        } catch (Throwable e) {

        }
        return 0;
    }

    public boolean isUnPenaltyGift() {
        return property != null && property.isUnPenaltyGift();
    }

    public boolean isLuckyBagGift() {
        return property != null ? property.isLuckyBagGift() : false;
    }

    public boolean isSupportRandomGift() {
        return property != null && property.random_gift_trigger == 1;
    }

    public boolean isRandomGift() {
        return property != null && property.business_id == 10;
    }

    public boolean isNeedChargeGift() {
        return property != null && property.isNeedChargeGift();
    }

    public long getChargeGIftAmount() {
        return property != null ? property.getChargeGiftAmount() : 0;
    }

    public boolean isSupportRepeatSendGift() {
        return property != null && property.repeatGift == 1;
    }

    public boolean isRedPacket() {
        return subtype == TYPE_REDPACKET;
    }

    public boolean isOccupyGift() {
        return property != null && property.business_id == 11;
    }

    /** 阳光礼物 */
    public boolean isSunGift() {
        return subtype == TYPE_SUN;
    }

    public boolean isWelfare() {
        return subtype == TYPE_WELFARE;
    }

    /**
     * With no property there is no level rule, so every anchor level is allowed.
     */
    public boolean isWelfareAllowAuchorLevel(int level) {
        return property != null ? property.isWelfareAllowAuchorLevel(level) : true;
    }

    public boolean isNoBuffGift() {
        return property != null && property.no_buff == 1;
    }

    /**
     * The panel closes after sending only if none of the three conditions hold: a repeat-sendable,
     * labal or hide-panel-disabled gift keeps it open.
     */
    public boolean closePanelAfterSend() {
        return !isSupportRepeatSendGift() && !isLabalGift() && !isDisableHidePanel();
    }

    public String getAstro() {
        return property != null ? property.astro : null;
    }

    public boolean isImActivityForHJD() {
        return property != null ? property.isImActivityForHJD() : false;
    }

    public boolean isImActivityForBeiKe() {
        return property != null ? property.isImActivityForBeiKe() : false;
    }

    /**
     * Non-PK gifts have no cooldown, so they can always be sent whatever progress holds.
     */
    public boolean canSendPKFreeGift() {
        if (isPKFreeGift()) {
            return progress <= 0;
        } else {
            return true;
        }
    }

    /**
     * Only the exact string "1" means true; null, "" or any other text gives false.
     */
    public boolean getExtra() {
        return TextUtils.equals(get_extra, "1");
    }

    public boolean isImActivityGift() {
        return subtype == TYPE_IM_ACTIVITY_GIFT;
    }

    public boolean isSendTogetherGift(){
        return subtype == TYPE_SEND_TOGETHER_GIFT;
    }

    public boolean isFunnyRepeatGift() {
        return property != null && property.isFunnyRepeatGift();
    }

    /**
     * Example: batchCount 1 returns amount, batchCount 5 returns funny_repeat_amount; this does
     * not check isFunnyRepeatGift, so it applies to any gift with a property, while a missing
     * property always gives amount.
     */
    public long getFunnyPrice(int batchCount) {
        if (property != null) {
            return batchCount > 1 ? property.funny_repeat_amount : amount;
        } else {
             return amount;
        }
    }

    public boolean isMultiModeGift() {
        return property != null && property.business_id == 9;
    }

    /**
     * Example: "101,102" gives ["101", "102"]; the parts are not trimmed, and Arrays.asList
     * returns a fixed-size list, so adding or removing entries throws. Empty or missing ids give
     * null, not an empty list.
     */
    public List<String> bindGiftIds() {
        if(property != null && !TextUtils.isEmpty(property.bind_gift_id)){
            return Arrays.asList(property.bind_gift_id.split(","));
        }
        return null;
    }

    public boolean isCalcWelfareNumber() {
        return property != null ? property.isCalcWelfareNumber() : false;
    }

    /**
     * For a multi-mode gift with a matching child this returns the child, so price and id come
     * from the selected mode; in every other case, including an unknown selected id, it returns
     * this object.
     */
    public GiftModel getRealGiftModel() {
        if(isMultiModeGift()) {
            GiftModel model = getMultiModeGiftModel(selectMultiModeGiftId);
            if(model != null) {
                return model;
            }
        }

        return this;
    }

    /**
     * Marks exactly the children whose giftid equals the selected id. Example: children "11" and
     * "12" with no selected id: "11" is adopted on the first pass, so "11" is selected and "12" is
     * not.
     */
    public void resetMultiModeGiftSelectStatus() {
        if(isMultiModeGift() && multiModelGiftList != null && !multiModelGiftList.isEmpty()) {
            for (GiftModel model : multiModelGiftList) {
                // The empty check runs inside the loop, so the first child is adopted as the
                // default before any child is compared.
                if(TextUtils.isEmpty(selectMultiModeGiftId)) {
                    selectMultiModeGiftId = model.giftid;
                }
                model.setSelected(TextUtils.equals(model.giftid, selectMultiModeGiftId));
            }
        }
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list, so later
     * changes to the argument do not reach this model.
     */
    public void setMultiModelGiftList(List<GiftModel> multiModelGiftList) {
        this.multiModelGiftList.clear();
        this.multiModelGiftList.addAll(multiModelGiftList);
    }

    public void setSelectMultiModeGiftId(String selectMultiModeGiftId) {
        this.selectMultiModeGiftId = selectMultiModeGiftId;
    }

    @Override
    public String toString() {
        return "GiftModel{" +
                "bgId=" + bgId +
                ", giftid='" + giftid + '\'' +
                ", giftname='" + giftname + '\'' +
                ", amount=" + amount +
                ", icon='" + icon + '\'' +
                ", pic='" + pic + '\'' +
                ", content='" + content + '\'' +
                ", platform='" + platform + '\'' +
                ", ordernum=" + ordernum +
                ", is_show=" + is_show +
                ", addtime='" + addtime + '\'' +
                ", modtime='" + modtime + '\'' +
                ", discount=" + discount +
                ", subtype=" + subtype +
                ", property=" + property +
                ", downloading=" + downloading +
                ", quanmaiSize=" + quanmaiSize +
                ", get_extra=" + get_extra +
                ", check_version=" + check_version +
                '}';
    }

    /**
     * Decides from the property only; the public isHideGift field of the same name is not read
     * here.
     */
    public boolean isHideGift() {
        return property == null ? false : property.isHideGift();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDisplayAmount(long amount) {
        this.displayAmount = amount;
    }

    /**
     * Example: amount 100 with displayAmount 0 gives 100; after setDisplayAmount(80) it gives 80,
     * while getPrice still returns 100.
     */
    public long getRealAmount() {
        return displayAmount > 0 ? displayAmount : amount;
    }

    public long getPrice() {
        return amount;
    }

    public boolean isGuard() {
        return property != null && property.isGuard();
    }

    /**
     * Falls back to this object when no parent was set, so a top-level gift is its own parent.
     */
    public GiftModel getParentGiftModel() {
        if(parentGiftModel != null) {
            return parentGiftModel;
        } else {
            return this;
        }
    }

    public void setParentGiftModel(GiftModel parentGiftModel) {
        this.parentGiftModel = parentGiftModel;
    }

    /**
     * Copies only the shared fields; pageIndex, progress, selection, display price and the
     * multi-mode data are not part of the bean.
     */
    public GiftBean toGiftBean(){
        GiftBean giftBean = new GiftBean();
        giftBean.giftid = giftid;
        giftBean.bgId = bgId;
        giftBean.giftname = giftname;
        giftBean.amount = amount;
        giftBean.icon = icon;
        giftBean.pic = pic;
        giftBean.content = content;
        giftBean.platform = platform;
        giftBean.ordernum = ordernum;
        giftBean.is_show = is_show;
        giftBean.addtime = addtime;
        giftBean.modtime = modtime;
        giftBean.discount = discount;
        giftBean.subtype = subtype;
        giftBean.property = property.toPropertyBean();
        // The bean's relativeInfo is given the very same property bean object, not a second
        // conversion, so both references see one set of values.
        giftBean.relativeInfo = new GiftRelativeInfo();
        giftBean.relativeInfo.property = giftBean.property;
        giftBean.get_extra = get_extra;
        giftBean.check_version = check_version;
        return giftBean;
    }

    /**
     * Two models are equal when they are of the same class, have the same non-null giftid and the
     * same amount; a model whose giftid is null equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GiftModel other = (GiftModel) obj;
        if (giftid != null) {
            if (!giftid.equals(other.giftid)||amount!=other.amount)
                return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Built from the same two fields that equals compares, so equal models always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The cast keeps only the low 32 bits of amount, which is enough for hashing because equal
        // amounts still give equal values.
        result = prime * result + (int)amount;
        result = prime * result + ((giftid == null) ? 0 : giftid.hashCode());
        return result;
    }

    /**
     * 0 means no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * BaseBean writes its fields first, then this class writes its own; each write here has a read
     * at the same position in the constructor and readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pageIndex);
        dest.writeString(this.categoryID);
        dest.writeInt(this.progress);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeInt(this.bgId);
        dest.writeString(this.giftid);
        dest.writeString(this.giftname);
        dest.writeLong(this.amount);
        dest.writeInt(this.quanmaiSize);
        dest.writeLong(this.tempPay);
        dest.writeString(this.icon);
        dest.writeString(this.pic);
        dest.writeString(this.content);
        dest.writeString(this.platform);
        dest.writeInt(this.ordernum);
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.addtime);
        dest.writeString(this.modtime);
        dest.writeLong(this.discount);
        dest.writeInt(this.subtype);
        dest.writeLong(this.mission_id);
        // A null property or parent is written as a null marker by writeParcelable and read back
        // as null.
        dest.writeParcelable(this.property, flags);
        dest.writeString(this.get_extra);
        dest.writeString(this.check_version);
        dest.writeLong(this.displayAmount);
        // The parent is written in full, along with its own parent and children, so deep chains
        // enlarge the Parcel.
        dest.writeParcelable(this.parentGiftModel, flags);
        dest.writeString(this.selectMultiModeGiftId);
        // Pairs with createTypedArrayList(CREATOR) on the read side; each child is written through
        // this same method.
        dest.writeTypedList(this.multiModelGiftList);
        dest.writeByte(this.downloading ? (byte) 1 : (byte) 0);
    }
}
