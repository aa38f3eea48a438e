/*
 * Holds one backpack payload: a total count, an ordered list of categories, and a map from item-id
 * string to item. processCategory must run before getPortBackpackItemList or cdCoolItemsNew,
 * because both read per-category lists that processCategory rebuilds from item_list; until then
 * those lists are empty. getPortBackpackItemList joins every category's pages into one list,
 * records each category's page range in it, and updates the selected tab index in BackpackManager.
 * Parcel support writes fields in a fixed order that the Parcel constructor reads back in the same
 * order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.giftnew.manager.center.backpack.panel.BackpackItemCoolHelper;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackpackData extends BaseBean {

    public int totalnum;


    public List<Category> category;

    /**
     * Keys are the id strings listed in each Category.item; processCategory looks every listed id
     * up here.
     */
    public Map<String, BackpackItem> item_list;

    public BackpackData() {
    }


    /**
     * Scans each category's landscape list under this object's monitor and collects items whose
     * isCDIngNew(helper) is true. That call also rewrites each item's progress, so this scan has
     * side effects. The result is empty when there are no categories or when helper is null. An
     * item listed by two categories is the same map object in both, so it is added twice.
     */
    public List<BackpackItem> cdCoolItemsNew(BackpackItemCoolHelper helper) {
        List<BackpackItem> cooldownItems = new ArrayList<>();
        synchronized (this) {
            if (category == null || category.isEmpty()) {
                return cooldownItems;
            }
            for (Category categoryItem : category) {
                List<BackpackItem> landBackpackItems = categoryItem.landBackpackItems;
                if (landBackpackItems != null && !landBackpackItems.isEmpty()) {
                    for (BackpackItem backpackItem : categoryItem.landBackpackItems) {
                        if (backpackItem != null && backpackItem.isCDIngNew(helper)) {
                            cooldownItems.add(backpackItem);
                        }
                    }
                }
            }
        }
        return cooldownItems;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one stored in the field, so later
     * writes and parcelling see that list.
     */
    public List<Category> getCategory() {
        if (category == null) {
            category = new ArrayList<>();
        }
        return category;
    }

    /**
     * Same lazy rule as getCategory; writeToParcel relies on it to treat a null map as empty.
     */
    public Map<String, BackpackItem> getItem_list() {
        if (item_list == null) {
            item_list = new HashMap<>();
        }
        return item_list;
    }

    /**
     * 获取用于竖屏展示的数据
     */
    public List<List<BackpackItem>> getPortBackpackItemList() {
        // Example: category A has 2 pages and B has 1. A gets startIndex 0, endIndex 1 and size 2,
        // and B gets startIndex 2 and endIndex 2. After processCategory, even a category with no
        // items holds one empty page, so it still takes one index.
        List<List<BackpackItem>> all = new ArrayList<>();
        for (int i = 0; category != null && i < category.size(); i++) {
            Category categoryItem = category.get(i);
            if (categoryItem != null) {
                categoryItem.startIndex = all.size();
                // When this is the selected category, the selected tab index becomes its first
                // page index in the combined list.
                if (BackpackManager.getSelectedCategoryId() == categoryItem.category_id) {
                    BackpackManager.setSelectedTabIndex(categoryItem.startIndex);
                }
                List<List<BackpackItem>> portBackpackItems = categoryItem.getPortBackpackItems();
                if (portBackpackItems != null) {
                    all.addAll(portBackpackItems);
                    categoryItem.size = portBackpackItems.size();
                    categoryItem.endIndex = all.size() - 1;
                    // position is the index in category, so it still counts any null entries
                    // skipped earlier.
                    categoryItem.position = i;
                }
            }
        }
        return all;
    }

    /**
     * Passes each category its index i as categoryIndex; running it again clears each category's
     * lists and rebuilds them.
     */
    public void processCategory() {
        for (int i = 0; category != null && i < category.size(); i++) {
            Category categoryItem = category.get(i);
            if (categoryItem != null) {
                categoryItem.processBackpackItem(item_list, i);
            }
        }
    }

    @Override
    public String toString() {
        return "BackpackData{" +
                "totalnum=" + totalnum +
                ", category=" + category +
                ", item_list=" + item_list +
                '}';
    }

    /**
     * Not written to the Parcel, so after a round trip it is always false.
     */
    public boolean isCoupon = false;

    /**
     * Creator 就是一个经典的工厂方法
     * 当Parcel反序列化时，用于创建实例，同时把数据设置进去。
     */
    public static final Parcelable.Creator<BackpackData> CREATOR = new Parcelable.Creator<BackpackData>() {

        // 内部调用 Parcel 构造函数来创建实例，同时为各个成员变量赋值
        @Override
        public BackpackData createFromParcel(Parcel source) {
            return new BackpackData(source);
        }

        @Override
        public BackpackData[] newArray(int size) {
            return new BackpackData[size];
        }
    };

    /**
     * 序列化
     *
     * @param dest  Parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state comes first on both sides; the constructor calls super(in) before
        // reading any of these fields.
        super.writeToParcel(dest, flags);

        dest.writeInt(totalnum);
        // Category parcels only its id, name and item ids, so page lists and page ranges must be
        // rebuilt with processCategory after reading.
        dest.writeTypedList(category);

        // The map is written as a count followed by key/item pairs. The Parcel constructor reads
        // them back in this exact order, and a null item_list is written as an empty map.
        dest.writeInt(getItem_list().size());
        // HashMap iteration order is not fixed, but each key is written right next to its item, so
        // the pairs are rebuilt correctly.
        for (Map.Entry<String, BackpackItem> entry : getItem_list().entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * 反序列化/构造实例时
     *
     * @param in Parcel
     */
    protected BackpackData(Parcel in) {
        super(in);

        totalnum = in.readInt();
        category = in.createTypedArrayList(Category.CREATOR);

        int length = in.readInt();
        // The count read first sets the initial map capacity.
        item_list = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
            String key = in.readString();
            BackpackItem value = in.readParcelable(BackpackItem.class.getClassLoader());
            item_list.put(key, value);
        }
    }

    // 一般返回0即可
    @Override
    public int describeContents() {
        return 0;
    }
}
