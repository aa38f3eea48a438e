/*
 * Describes one backpack category: its id, name, version, and an ordered list of item-id strings.
 * processBackpackItem looks those ids up in the item map and builds portrait pages of ten plus one
 * flat landscape list, marking each item's page and category index.
 * BackpackData.getPortBackpackItemList then fills startIndex, endIndex, size and position, which
 * the PagerCategory methods return. Only category_id, name and item are parcelled.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.detail.gift.model.PagerCategory;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Category implements Parcelable, PagerCategory {
    public long category_id;
    public String name;

    public String version;

    public List<String> item;

    public int indicatorIndex;

    //当前所在背包各列表开始位置
    public int startIndex;
    //当前所在背包各列表结束位置
    public int endIndex;
    //当前所在背包各列表大小
    public int size;
    //在背包分类的位置
    public int position;

    /**
     * These lists are final and reused: each rebuild clears them in place, so anyone holding a
     * reference sees the change.
     */
    public final List<List<BackpackItem>> portBackpackItems = new ArrayList<>();

    public final List<BackpackItem> landBackpackItems = new ArrayList<>();

    public final List<BackpackItem> propsBackpackItems = new ArrayList<>();

    public Category() {
    }

    /**
     * True only when category_id is 1.
     */
    public boolean isProps() {
        return category_id == 1;
    }

    //新标记提示的缓存 key：用户标识 + 分类 id
    private static String createNewTipsKey(Category category) {
        if (category == null) {
            return "";
        }
        // Example: user 42 and category 3 give the key "42_3".
        return UserUtilsLite.getUserId()+"_"+category.category_id;
    }

    //缓存的版本与当前版本不同时显示新标记
    private boolean isShowNewTips(){
        String key = createNewTipsKey(this);
        // A tip shows whenever the stored string differs from version, including when nothing has
        // been stored yet for this key and version is set.
        String oldVersion =  PreferenceCacheManagerLite.getString(key,"");

        boolean isequal = TextUtils.equals(oldVersion,version);
        return !isequal;
    }

    /**
     * 获取竖屏数据
     */
    List<List<BackpackItem>> getPortBackpackItems() {
        // Returns the live list, not a copy.
        return portBackpackItems;
    }


    /**
     * 礼物处理 item
     */
    void processBackpackItem(Map<String, BackpackItem> backpackItemMap, int categoryIndex) {
        portBackpackItems.clear();
        landBackpackItems.clear();
        // With no map or no ids, the category gets exactly one empty page, so it still takes one
        // slot in the combined list.
        if (backpackItemMap == null || backpackItemMap.isEmpty()) {
            portBackpackItems.add(new ArrayList<>()); //没东西需要显示
            return;
        }
        if (item == null || item.isEmpty()) {
            portBackpackItems.add(new ArrayList<>()); //空分页仍占位
            return;
        }
        // 按照一页10个item分配
        int portPageIndex = 0; //竖屏 分页轮播数
        // Pages follow positions in item, not found items. Example: 23 ids give pages 0 (ids 0-9),
        // 1 (ids 10-19) and 2 (ids 20-22). A page is created even when all of its ids are empty or
        // missing from the map.
        for (int i = 0; i < item.size(); i++) {
            if (i == 0 && portBackpackItems.isEmpty()) {  // 第一页还没创建的情况下,再创建第一页
                portBackpackItems.add(new ArrayList<>());
            }
            if (i != 0 && i % 10 == 0) {  // 以10个item分为一组
                portPageIndex++;
                // Pages are added in order, so inserting at portPageIndex just appends.
                portBackpackItems.add(portPageIndex, new ArrayList<>());
            }

            String itemId = item.get(i);
            if (!TextUtils.isEmpty(itemId)) {
                List<BackpackItem> portBackpackSingle = portBackpackItems.get(portPageIndex);
                BackpackItem backpackItem = backpackItemMap.get(itemId);
                    if (backpackItem != null && portBackpackSingle != null) {
                        // position is the page number inside this category. Setting progress to -1
                        // clears old cooldown progress until isCDIngNew recomputes it.
                        backpackItem.position = portPageIndex;
                        backpackItem.progress = -1L;
                        backpackItem.categoryIndex = categoryIndex;

                        portBackpackSingle.add(backpackItem);
                        // The landscape list keeps every resolved item in order across all pages.
                        landBackpackItems.add(backpackItem);
                    }
            }
        }
    }

    @Override
    public String toString() {
        return "Category{" +
                "category_id=" + category_id +
                ", name='" + name + '\'' +
                ", item=" + item +
                '}';
    }

    /**
     * Creator 就是一个经典的工厂方法
     * 当Parcel反序列化时，用于创建实例，同时把数据设置进去。
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {

        // 内部调用 Parcel 构造函数来创建实例，同时为各个成员变量赋值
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
     * 序列化
     * @param dest Parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // version, the page lists and the index fields are not written, so a read-back category
        // has a null version and empty lists until it is processed again.
        dest.writeLong(category_id);
        dest.writeString(name);
        dest.writeList(item);
    }

    /**
     * 反序列化/构造实例时
     * @param in Parcel
     */
    protected Category(Parcel in) {
        category_id = in.readLong();
        name = in.readString();
        item = new ArrayList<>();
        in.readList(item, Long.class.getClassLoader());
    }

    // 一般返回0即可
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String tabName() {
        return name;
    }

    @Override
    public int startPage() {
        // Returns 0 until BackpackData.getPortBackpackItemList assigns this category's range.
        return startIndex;
    }

    @Override
    public int endPage() {
        return endIndex;
    }
}
