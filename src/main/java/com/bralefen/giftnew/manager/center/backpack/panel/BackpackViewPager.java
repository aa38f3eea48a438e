/*
 * Shows backpack gifts as swipeable pages, one BackpackPagerItemView per page, using one of two
 * adapters. In portrait, each page shows one precomputed list from pageItems. In landscape, each
 * page is a Category that shows its landBackpackItems and takes its title from its name. Callers
 * fill the data through setCategories or setPageItems, set the select listener before pages are
 * built, and call updateAdapter to pick the adapter for the current orientation. Whichever page
 * the pager makes primary becomes currentRecyclerView, and the selection, refresh and item-change
 * methods act on it; until a page is primary they do nothing or return null.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BackpackViewPager extends GiftBaseViewPager {
    private String logTag = "BackpackViewPager";
    private Context context;
    /**
     * Recycler view of the page the pager last made primary. It is set by whichever adapter is
     * attached and read by every page-level method below.
     */
    private BackpackRecyclerView currentRecyclerView;
    /**
     * Read when each page is built, so setting it after pages exist only reaches pages built
     * later.
     */
    private BackpackPanelManager.BackpackSelectListener selectListener;
    /**
     * Both lists are owned by the pager: the setters copy the caller's elements into them rather
     * than keeping the caller's list.
     */
    private final List<Category> categories = new ArrayList<>();
    private final List<List<BackpackItem>> pageItems = new ArrayList<>();

    /**
     * Portrait adapter: the page count is the number of item lists, and page N shows pageItems
     * element N in a non-landscape recycler view tagged with N.
     */
    private PagerAdapter itemPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageItems == null ? 0 : pageItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages,
            // so new data always reaches pages already on screen.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            BackpackPagerItemView view = new BackpackPagerItemView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            BackpackRecyclerView recyclerView = view.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            recyclerView.setLandscape(false);
            recyclerView.setTag(Integer.valueOf(position));
            // If the position is past the end of the current list, the page stays empty instead of
            // throwing.
            if (position < pageItems.size()) {
                view.setItems(pageItems.get(position));
            }
            recyclerView.setSelectListener(selectListener);
            ((BackpackViewPager) container).addView(view);
            // The page view is itself the key object, which is why isViewFromObject compares by
            // identity.
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            BackpackPagerItemView view = (BackpackPagerItemView) object;
            ((GiftBaseViewPager) container).removeView(view);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this when the shown page settles, which keeps currentRecyclerView on
            // the visible page.
            currentRecyclerView = object == null ? null : ((BackpackPagerItemView) object).getRecyclerView();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    };

    /**
     * Landscape adapter: one page per Category, built with the same steps as the portrait adapter
     * but with landscape mode on.
     */
    private PagerAdapter categoryPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            BackpackPagerItemView view = new BackpackPagerItemView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            BackpackRecyclerView recyclerView = view.getRecyclerView();
            recyclerView.setLandscape(true);
            if (position < categories.size()) {
                view.setItems(categories.get(position).landBackpackItems);
            }
            recyclerView.setSelectListener(selectListener);
            recyclerView.setTag(Integer.valueOf(position));
            ((GiftBaseViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            BackpackPagerItemView view = (BackpackPagerItemView) object;
            ((GiftBaseViewPager) container).removeView(view);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentRecyclerView = object == null ? null : ((BackpackPagerItemView) object).getRecyclerView();
        }
    };

    public BackpackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces the categories and notifies both adapters, so whichever one is attached rebuilds
     * its pages. A null argument only clears the list.
     */
    public void setCategories(List<Category> categories) {
        this.categories.clear();
        if(categories != null){
            this.categories.addAll(categories);
        }
        itemPagerAdapter.notifyDataSetChanged();
        categoryPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same replace-and-notify steps as setCategories, but for the portrait page lists.
     */
    public void setPageItems(List<List<BackpackItem>> pageItems) {
        this.pageItems.clear();
        if(pageItems != null){
            this.pageItems.addAll(pageItems);
        }
        itemPagerAdapter.notifyDataSetChanged();
        categoryPagerAdapter.notifyDataSetChanged();
    }

    public View getCurrentPageView() {
        // Returns null when no page is primary yet; otherwise returns the selected item view of
        // the visible page.
        return currentRecyclerView == null ? null : currentRecyclerView.getSelectedItemView();
    }

    /**
     * Once an item's free_num is zero or below, it is removed from the visible page; either way
     * that page is redrawn. backpackItem and its user_property must not be null.
     */
    public void notifyCurPageItemChanged(BackpackItem backpackItem){
        if(backpackItem.user_property.free_num <= 0){
            if(currentRecyclerView != null){
                currentRecyclerView.removeItem(backpackItem);
            }
        }
        if(currentRecyclerView != null){
            currentRecyclerView.notifyDataChanged();
        }
    }

    /**
     * With doRequest true, both data lists are emptied and both adapters notified before the
     * visible page refreshes; with false, only the visible page refreshes.
     */
    public void refreshPages(boolean doRequest) {
        if(doRequest){
            pageItems.clear();
            itemPagerAdapter.notifyDataSetChanged();
            categories.clear();
            categoryPagerAdapter.notifyDataSetChanged();
        }
        if (currentRecyclerView != null) {
            currentRecyclerView.refresh(doRequest);
        }
    }

    public void setSelectListener(BackpackPanelManager.BackpackSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Chooses the adapter from DisplayUtils.isLandscape() at call time; setAdapter then builds the
     * pages again from the current lists.
     */
    public void updateAdapter(boolean isPortrait) {
        if(DisplayUtils.isLandscape()){
            setAdapter(categoryPagerAdapter);
        }else{
            setAdapter(itemPagerAdapter);
        }
    }

    public void refreshCurrentPage() {
        if(currentRecyclerView != null){
            currentRecyclerView.notifyDataChanged();
        }
    }

    // With no pages, touch events are left unhandled
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same no-page test as onInterceptTouchEvent: current item 0 with no child views
        // means no page has been built.
        if (getCurrentItem() == 0 && getChildCount() == 0) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
