/*
 * Holds one gift list response (platform, version and categories) and derives the landscape pager
 * layout from it. processPortList walks category in order and has each Category split itself into
 * pages. It then concatenates those pages into giftPortTabModels and writes back each tab's page
 * range, position and page count, while filling mCategoryMap and the new-tips map.
 * removeCategoryTips shrinks that map as tabs are clicked, and showGiftNewTips reports whether any
 * entry remains. Only base state, platform, totalnum, version and category cross a Parcel.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftListBean extends BaseBean {
    public int platform;//0后端为应用匹配的礼物接口 1为系统全局礼物接口
    public String totalnum;//礼物条目个数
    public String version;//礼物版本号

    public ArrayList<Category> category = null;//刷新接口返回的数据
    public List<List<GiftModel>> giftPortTabModels;//横屏tab的数据

    /**
     * Holds the category_id of each tab with its badge showing; only the key set matters, as every
     * value is TRUE.
     */
    private HashMap<String, Boolean> showNewTipsHashMap;

    public Set<GiftModel> pkFreeGiftModel; //PK免费的礼物List
    public Set<String> giftSet;  //PK免费礼物的giftId，需要设置后每次下发的Id都要设置
    public List<GiftCustomRepeatBean> repeat;  //礼物自定义连送的数据
    public GiftHalfBean half;
    private Map<String, Category> mCategoryMap;
    public static int NO_PLATFORM = -1;

    public GiftListBean() {
        super();
        giftPortTabModels = new ArrayList<List<GiftModel>>();
        showNewTipsHashMap = new HashMap<String, Boolean>();
        giftSet = new HashSet<>();
        mCategoryMap = new HashMap<>();
    }

    public Map<String, Category> getCategoryMap() {
        return mCategoryMap;
    }

    /**
     * 判断列表数据是否为空
     */
    public boolean isEmpty() {
        return category == null || category.size() == 0;
    }

    /**
     * 按每页个数将各分类拆分为横屏的页
     */
    public void processPortList(int num) {
        // With null category every derived field is left as it was.
        if (category != null) {
            // Only the page list is cleared; mCategoryMap and showNewTipsHashMap keep entries from
            // earlier calls.
            giftPortTabModels.clear();
            for (int i = 0; i < category.size(); i++) {
                Category categoryModel = category.get(i);
                if (categoryModel != null) {
                    // Keyed by category_id; a duplicate id keeps the later category.
                    mCategoryMap.put(categoryModel.category_id, categoryModel);
                    // The running page total becomes this tab's first global page and is passed as
                    // pageIndex, so each gift records its global page.
                    int index = giftPortTabModels.size();
                    categoryModel.startIndex = index;
                    List<List<GiftModel>> tempList;
                    // These platform values always use 6 gifts per page; otherwise category_type 3
                    // uses 3 and every other tab uses num.
                    if (platform == 4 || platform == 105 || platform == 31) {
                        tempList = categoryModel.processPortList(6, index);
                    } else {
                        if (categoryModel.category_type == 3)
                            tempList = categoryModel.processPortList(3, index);
                        else
                            tempList = categoryModel.processPortList(num, index);
                    }
                    giftPortTabModels.addAll(tempList);
                    // A tab that adds 3 pages from 0 gets endIndex 2, and the next tab starts at
                    // 3; an empty tab adds one page, so its start equals its end.
                    categoryModel.endIndex = giftPortTabModels.size() - 1;
                    // position is the index in category, so skipped null entries still count.
                    categoryModel.position = i;
                    categoryModel.size = tempList.size();
                    // Only adds; a tab whose badge has gone off is removed only by
                    // removeCategoryTips.
                    if (categoryModel.isShowCategoryTips) {
                        showNewTipsHashMap.put(categoryModel.category_id, Boolean.TRUE);
                    }
                }
            }
        }
    }

    /**
     * 用户已经点击后去掉新品tips
     */
    public void removeCategoryTips(String category_id) {
        showNewTipsHashMap.remove(category_id);
    }

    /**
     * 重置礼物PK免费的状态
     */
    public void resetPKFreeGift() {
        // A null or empty set does nothing, and null models inside are skipped.
        if (pkFreeGiftModel != null && pkFreeGiftModel.size() > 0) {
            for (GiftModel model : pkFreeGiftModel) {
                if (model != null) {
                    model.resetPKFreeProgress();
                }
            }
        }
    }

    /**
     * 是否有分类需要显示新品tips
     */
    public boolean showGiftNewTips() {
        return showNewTipsHashMap.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state is written first and read first through super(in), which keeps both sides
        // aligned.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.platform);
        dest.writeString(this.totalnum);
        dest.writeString(this.version);
        dest.writeTypedList(this.category);
    }

    protected GiftListBean(Parcel in) {
        super(in);
        this.platform = in.readInt();
        this.totalnum = in.readString();
        this.version = in.readString();
        this.category = in.createTypedArrayList(Category.CREATOR);
    }

    public static final Creator<GiftListBean> CREATOR = new Creator<GiftListBean>() {
        @Override
        public GiftListBean createFromParcel(Parcel in) {
            return new GiftListBean(in);
        }

        @Override
        public GiftListBean[] newArray(int size) {
            return new GiftListBean[size];
        }
    };
}
