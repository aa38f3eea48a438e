package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the gift panel's categories. In landscape or grid layout each category is one page whose
 * grid holds all its gifts; in portrait list layout a category covers its pages
 * startIndex..endIndex, each showing one chunk of giftPortModels. Every page is a GiftRecycleView;
 * the selected gift cell is the one the pages report through OnGiftItemViewListener.
 */
public class GiftViewPager extends GiftBaseViewPager {

    /** How the pages report the selected gift cell, and ask which one it is. */
    public interface OnGiftItemViewListener {
        void onItemViewSelected(GiftBaseItemView itemView);

        GiftBaseItemView getSelectedItemView();
    }

    private final List<Category> categories = new ArrayList<>();
    private final List<GiftRecycleView> pageViews = new ArrayList<>();
    private GiftPanelView.GiftSelectListener giftSelectListener;
    private AuchorBean auchorBean;
    private GiftBaseItemView selectedItemView;
    private boolean landscape;
    private boolean useGridLayout = true;
    private int platform;
    private String keyword;
    private List<String> giftIds;
    private String pendingGiftId;
    private int pendingGiftPage = -1;

    private final OnGiftItemViewListener itemViewListener = new OnGiftItemViewListener() {
        @Override
        public void onItemViewSelected(GiftBaseItemView itemView) {
            selectedItemView = itemView;
        }

        @Override
        public GiftBaseItemView getSelectedItemView() {
            return selectedItemView;
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            if (categories.isEmpty()) {
                return 0;
            }
            if (categoryPages()) {
                return categories.size();
            }
            Category last = categories.get(categories.size() - 1);
            return last == null ? 0 : last.endIndex + 1;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            GiftRecycleView page = new GiftRecycleView(getContext(), null);
            page.setTag(position);
            page.setItemViewListener(itemViewListener);
            page.setSelectListener(giftSelectListener);
            page.setSourceType(platform);
            bindPage(page, position);
            if (auchorBean != null) {
                page.setAnchorBean(auchorBean);
            }
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews.add(page);
            if (position == pendingGiftPage && pendingGiftId != null) {
                page.scrollToGift(pendingGiftId);
                pendingGiftId = null;
                pendingGiftPage = -1;
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            GiftRecycleView page = (GiftRecycleView) object;
            container.removeView(page);
            pageViews.remove(page);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    public GiftViewPager(Context context) {
        this(context, null);
    }

    public GiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    private boolean categoryPages() {
        return landscape || useGridLayout;
    }

    /** The category shown on this page. */
    private Category categoryOfPage(int position) {
        if (categoryPages()) {
            return position >= 0 && position < categories.size() ? categories.get(position) : null;
        }
        for (Category category : categories) {
            if (category != null && position >= category.startIndex && position <= category.endIndex) {
                return category;
            }
        }
        return null;
    }

    /** Sets the page's gifts: the whole category, or its chunk for this page in list layout. */
    private void bindPage(GiftRecycleView page, int position) {
        Category category = categoryOfPage(position);
        if (category == null) {
            page.reset();
            return;
        }
        List<GiftModel> gifts = null;
        if (categoryPages()) {
            gifts = category.giftModels;
        } else if (category.giftPortModels != null) {
            int chunk = position - category.startIndex;
            if (chunk >= 0 && chunk < category.giftPortModels.size()) {
                gifts = category.giftPortModels.get(chunk);
            }
        }
        page.setCategory(category.category_type, category.name);
        page.setLandscape(landscape, useGridLayout);
        page.setGifts(filter(gifts), category.getOrderType());
    }

    /** Gifts narrowed by the keyword (in the gift name) and the id list, where they are set. */
    private List<GiftModel> filter(List<GiftModel> gifts) {
        List<GiftModel> out = new ArrayList<>();
        if (gifts == null) {
            return out;
        }
        for (GiftModel gift : gifts) {
            if (gift == null) {
                continue;
            }
            if (!TextUtils.isEmpty(keyword) && (gift.giftname == null || !gift.giftname.contains(keyword))) {
                continue;
            }
            if (giftIds != null && !giftIds.contains(gift.giftid)) {
                continue;
            }
            out.add(gift);
        }
        return out;
    }

    private GiftRecycleView pageView(int position) {
        for (GiftRecycleView page : pageViews) {
            if (Integer.valueOf(position).equals(page.getTag())) {
                return page;
            }
        }
        return null;
    }

    public void setGiftSelectListener(GiftPanelView.GiftSelectListener listener) {
        this.giftSelectListener = listener;
        for (GiftRecycleView page : pageViews) {
            page.setSelectListener(listener);
        }
    }

    public void setAuchorBean(AuchorBean auchorBean) {
        this.auchorBean = auchorBean;
        if (auchorBean != null) {
            for (GiftRecycleView page : pageViews) {
                page.setAnchorBean(auchorBean);
            }
        }
    }

    public void setLandscape(boolean landscape) {
        if (this.landscape != landscape) {
            this.landscape = landscape;
            adapter.notifyDataSetChanged();
        }
    }

    public void setUseGridLayout(boolean useGridLayout) {
        if (this.useGridLayout != useGridLayout) {
            this.useGridLayout = useGridLayout;
            adapter.notifyDataSetChanged();
        }
    }

    public void setPlatform(int platform) {
        this.platform = platform;
        for (GiftRecycleView page : pageViews) {
            page.setSourceType(platform);
        }
    }

    /** A null list empties the pager. */
    public void setCategories(List<Category> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        selectedItemView = null;
        adapter.notifyDataSetChanged();
    }

    /** Shows this one category alone (for example the search result). */
    public void setCategory(Category category) {
        List<Category> list = new ArrayList<>();
        if (category != null) {
            list.add(category);
        }
        setCategories(list);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        adapter.notifyDataSetChanged();
    }

    public void setGiftIds(List<String> ids) {
        this.giftIds = ids;
        adapter.notifyDataSetChanged();
    }

    /** Binds the page's gifts again (with its category's current order), if the page is shown. */
    public void refreshPage(int position) {
        GiftRecycleView page = pageView(position);
        if (page != null) {
            bindPage(page, position);
        }
    }

    /** Moves to the page and scrolls its grid to the gift, now or once the page is made. */
    public void scrollToGift(int pageIndex, boolean smoothScroll, String giftId) {
        GiftRecycleView page = pageView(pageIndex);
        if (page != null) {
            page.scrollToGift(giftId);
        } else {
            pendingGiftId = giftId;
            pendingGiftPage = pageIndex;
        }
        setCurrentItem(pageIndex, smoothScroll);
    }

    /** Clears the selected cell on every page; with isCallback the pages report the cleared cell. */
    public void clearSelectedState(boolean isCallback) {
        for (GiftRecycleView page : new ArrayList<>(pageViews)) {
            page.clearSelection(isCallback);
        }
        selectedItemView = null;
    }

    public GiftBaseItemView getSelectedItemView() {
        return selectedItemView;
    }

    /** Empties the page views' grids and drops the selected cell. */
    public void releaseViews() {
        for (GiftRecycleView page : pageViews) {
            page.reset();
        }
        selectedItemView = null;
    }

    public void release() {
        releaseViews();
        categories.clear();
        giftSelectListener = null;
        auchorBean = null;
        adapter.notifyDataSetChanged();
    }
}
