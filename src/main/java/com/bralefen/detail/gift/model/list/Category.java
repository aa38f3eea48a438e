/*
 * Holds one gift tab, with its gift models, limit settings and new-item badge state, and splits
 * its models into fixed-size pages for the landscape pager. GiftListBean calls processPortList on
 * each tab in turn. That call also recomputes isShowCategoryTips from the version stored in
 * preferences and indexes each model into mGiftModelMap. setClickNewTabTips writes the current
 * version under the same per-tab key that isShowNewTips reads. Only the fields listed in
 * writeToParcel cross a Parcel; the sort order, update time and gift map start fresh on restore.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftModelHelperKt;
import com.bralefen.detail.gift.model.GiftOrderType;
import com.bralefen.detail.gift.model.PagerCategory;
import com.bralefen.manager.PreferenceCacheManagerLite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Category implements Parcelable, PagerCategory {
    public String category_id;
    public String name;
    public int category_type;
    public String version;//分类的新tips的版本号
    public RoomLimit room_limit;
    public UserLimit user_limit;
    public List<String> gift;
    public List<GiftModel> giftModels;
    public String categoryNewTips;//新tips的缓存key
    public boolean isShowCategoryTips;//是否显示新品标识
    public List<List<GiftModel>> giftPortModels;//横屏列表需要，最终要显示的数据
    public int startIndex;//第一个页在横屏tabTitle中的索引
    public int endIndex;//最后一个页在横屏tabTitle中的索引

    public int position;//tab在总列表中的位置
    public int indicatorIndex;//tab对应指示器下标
    public long lastUpdateTime;//最后更新的时间戳
    /**
     * Filled only by processPortList and keyed by giftid; a repeated giftid keeps its first
     * insertion slot but holds the last model put, and nothing here removes entries.
     */
    public Map<String, GiftModel> mGiftModelMap;//礼物的映射
    public int size;//当前tab占几个滑动页
    /**
     * Starts at NATURE in both constructors and is not parcelled, so a restored tab reverts to it.
     */
    private GiftOrderType orderType;//当前分类排序
    public int refresh = 0;//-1 降级 1 升级
    /**
     * Parcelled first; isShowNewTips can only return true while this equals NormalData.
     */
    public String categoryName = NormalData;
    private final static String NewTipsKey = "gift_category_newtips";
    public static final String WishData = "WishData";
    public static final String NormalData = "NormalData";
    //首页缓存最大的个数
    public static final int MYSELF_MAX_LIST = 60;
    public int platform;

    /**
     * Gives every list a non-null empty instance so processPortList and writeToParcel work on a
     * fresh object.
     */
    public Category() {
        gift = new ArrayList<String>();
        giftModels = new ArrayList<GiftModel>();
        isShowCategoryTips = false;
        giftPortModels = new ArrayList<List<GiftModel>>();
        lastUpdateTime = System.currentTimeMillis();
        mGiftModelMap = new LinkedHashMap<>();
        orderType = GiftOrderType.NATURE;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Identity is category_id alone, compared null-safely, so two tabs with null ids are
        // equal; hashCode below matches this.
        return obj instanceof Category && TextUtils.equals(((Category) obj).category_id, this.category_id);
    }

    @Override
    public int hashCode() {
        return category_id != null ? category_id.hashCode() : 0;
    }

    /**
     * Builds the preference key once from the prefix, platform and category_id (platform 1 and id
     * "7" give gift_category_newtips1_7), then caches it; a key already set, including one
     * restored from a Parcel, is reused even if platform or id change later.
     */
    private String createNewTipsKey() {
        if (TextUtils.isEmpty(categoryNewTips)) {
            categoryNewTips = NewTipsKey + platform + "_" + category_id;
        }
        return categoryNewTips;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Its only constructor reads from a Parcel; isUserLimit treats a null object, empty type or
     * "0" as no limit.
     */
    public static class UserLimit implements Parcelable {
        public String user_limit_type;

        protected UserLimit(Parcel in) {
            user_limit_type = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(user_limit_type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserLimit> CREATOR = new Creator<UserLimit>() {
            @Override
            public UserLimit createFromParcel(Parcel in) {
                return new UserLimit(in);
            }

            @Override
            public UserLimit[] newArray(int size) {
                return new UserLimit[size];
            }
        };
    }

    /**
     * Built only from a Parcel; isRoomLimit treats a null object, empty type or "0" as no limit.
     */
    public static class RoomLimit implements Parcelable {
        public String room_limit_type;

        protected RoomLimit(Parcel in) {
            room_limit_type = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(room_limit_type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RoomLimit> CREATOR = new Creator<RoomLimit>() {
            @Override
            public RoomLimit createFromParcel(Parcel in) {
                return new RoomLimit(in);
            }

            @Override
            public RoomLimit[] newArray(int size) {
                return new RoomLimit[size];
            }
        };
    }

    private boolean isRoomLimit() {
        return room_limit != null && !TextUtils.isEmpty(room_limit.room_limit_type) && !TextUtils.equals(room_limit.room_limit_type, "0");
    }

    private boolean isUserLimit() {
        return user_limit != null && !TextUtils.isEmpty(user_limit.user_limit_type) && !TextUtils.equals(user_limit.user_limit_type, "0");
    }

    public boolean isLimitCategory() {
        // True when either limit is active; checking the user limit first does not change the
        // result.
        if (isUserLimit()) {
            return true;
        } else if (isRoomLimit()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "Category{" +
                "category_id='" + category_id + '\'' +
                ", name='" + name + '\'' +
                ", category_type=" + category_type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in exactly this order, so a new field goes at the same
        // spot in both methods; orderType, lastUpdateTime, refresh and mGiftModelMap are not
        // written.
        dest.writeString(categoryName);
        dest.writeInt(platform);
        dest.writeString(category_id);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(category_type);
        dest.writeStringList(gift);
        dest.writeTypedList(giftModels);
        dest.writeString(categoryNewTips);
        dest.writeByte(this.isShowCategoryTips ? (byte) 1 : (byte) 0);
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
        dest.writeInt(position);
        dest.writeInt(indicatorIndex);
        dest.writeInt(size);
        // A null limit is written as null and read back as null.
        dest.writeParcelable(room_limit, flags);
        dest.writeParcelable(user_limit, flags);
        dest.writeList(giftPortModels);
    }

    protected Category(Parcel in) {
        // These three are not in the Parcel, so they are set as the no-arg constructor sets them.
        lastUpdateTime = System.currentTimeMillis();
        mGiftModelMap = new LinkedHashMap<>();
        orderType = GiftOrderType.NATURE;
        categoryName = in.readString();
        platform = in.readInt();
        category_id = in.readString();
        name = in.readString();
        version = in.readString();
        category_type = in.readInt();
        gift = in.createStringArrayList();
        giftModels = in.createTypedArrayList(GiftModel.CREATOR);
        categoryNewTips = in.readString();
        this.isShowCategoryTips = in.readByte() != 0;
        startIndex = in.readInt();
        endIndex = in.readInt();
        position = in.readInt();
        indicatorIndex = in.readInt();
        size = in.readInt();
        room_limit = in.readParcelable(RoomLimit.class.getClassLoader());
        user_limit = in.readParcelable(UserLimit.class.getClassLoader());

        // The page list is restored here and is rebuilt by processPortList.
        giftPortModels = new ArrayList<List<GiftModel>>();
        in.readList(giftPortModels, GiftModel.class.getClassLoader());
    }

    /**
     * 清除标题新品
     */
    public void setClickNewTabTips() {
        // Marks the current version as seen, so isShowNewTips returns false until a different
        // version arrives.
        PreferenceCacheManagerLite.setString(createNewTipsKey(), version);
        isShowCategoryTips = false;
    }

    public void initUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public void onClickOrder() {
        // The helper decides which order follows the current one; the result is not parcelled.
        orderType = GiftModelHelperKt.nextOrderType(orderType);
    }

    public boolean canShowOrder() {
        // Only a tab whose name equals this exact literal offers sorting; any other name, or null,
        // gives false.
        return "经典".equals(name);
    }

    public GiftOrderType getOrderType() {
        return orderType;
    }

    public List<List<GiftModel>> processPortList(int horizontalItemCount, int pageIndex) {
        // Recomputed before paging on every call, so GiftListBean can read the badge state as soon
        // as this returns.
        isShowCategoryTips = isShowNewTips();
        // With null giftModels nothing is cleared and the previous pages are returned unchanged.
        if (giftModels != null) {
            // Ceiling of count over page size: 10 gifts at 4 per page give 2 + 1 = 3 pages.
            // horizontalItemCount must be positive, since zero throws ArithmeticException.
            int originColNum
                    = giftModels.size() / horizontalItemCount + (giftModels.size() % horizontalItemCount > 0 ? 1 : 0);
            giftPortModels.clear();
            // An empty tab still gets one empty page, so it takes a slot in the pager and its
            // endIndex never falls below its startIndex.
            if (originColNum == 0) {
                giftPortModels.add(new ArrayList<GiftModel>());
            } else {
                for (int m = 0; m < originColNum; m++) {
                    giftPortModels.add(new ArrayList<GiftModel>());
                }
            }
            // Page k takes items k*n through k*n+n-1. With 10 gifts and n = 4, the last page holds
            // items 8 and 9, and the inner loop breaks early.
            for (int k = 0; k < originColNum; k++) {
                List<GiftModel> tempData = new ArrayList<>(horizontalItemCount);
                for (int j = 0; j < horizontalItemCount; j++) {
                    if (k * horizontalItemCount + j >= giftModels.size()) {
                        break;
                    }
                    GiftModel model = giftModels.get(k * horizontalItemCount + j);
                    // position is the slot within its page (0 to n-1), while pageIndex adds k to
                    // the caller's offset, so with pageIndex 5 the three pages above become 5, 6
                    // and 7.
                    model.position = j;
                    tempData.add(model);
                    model.categoryID = category_id;
                    model.pageIndex = pageIndex + k;
                    mGiftModelMap.put(model.giftid, model);
                }
                giftPortModels.get(k).clear();
                giftPortModels.get(k).addAll(tempData);
            }
        }
        return giftPortModels;
    }

    /**
     * @return 是否显示新tips
     */
    private boolean isShowNewTips() {
        // The wish tab never shows the badge, whatever version is stored.
        if (TextUtils.equals(categoryName, WishData)) {
            return false;
        }
        // The badge shows only when the stored version differs from version and the tab is
        // NormalData.
        return !TextUtils.equals(PreferenceCacheManagerLite.getString(createNewTipsKey(), ""), version) && TextUtils.equals(categoryName, NormalData);
    }

    @Override
    public String tabName() {
        return name;
    }

    /**
     * Both bounds are inclusive global page indices across all tabs, written by
     * GiftListBean.processPortList.
     */
    @Override
    public int startPage() {
        return startIndex;
    }

    @Override
    public int endPage() {
        return endIndex;
    }
}
