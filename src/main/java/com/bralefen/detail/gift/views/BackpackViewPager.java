/*
 * View pager for backpack panels with two adapters, chosen by display orientation. The portrait
 * adapter builds one page per list in portItems; the landscape adapter builds one page per
 * category from its landscape items, titled with the category name. The data setters copy into the
 * pager's own lists and notify both adapters, since either one may be attached. The page that
 * becomes primary supplies currentRecycleView, which clearPanels, reloadCurrentPanel and
 * getCurrentView use. Item events from every panel go to the listener that BackpackPagerView
 * installs.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bralefen.detail.gift.BackpackPanelView;
import com.bralefen.detail.gift.BackpackRecyclerView;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BackpackViewPager extends GiftBaseViewPager {

    private final List<Category> categories = new ArrayList<>();
    private final List<List<BackpackItem>> portItems = new ArrayList<>();
    private Context context;
    private PagerAdapter portAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return portItems == null ? 0 : portItems.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            BackpackPanelView view = (BackpackPanelView) object;
            ((GiftBaseViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            BackpackPanelView panelView = new BackpackPanelView(context);
            panelView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            BackpackRecyclerView recycler = panelView.getRecyclerView();
            recycler.setHasFixedSize(true);
            recycler.setLandScape(false);
            // Tags the recycler with its page position.
            recycler.setTag(position);
            // When the position is past the end of the list, the panel is left without items.
            if (position < portItems.size()) {
                panelView.setBackpackList(portItems.get(position));
            }
            // The listener is read when the page is built, so it must be set before pages are
            // created for panels to receive it.
            recycler.setBackpackCallBack(pagerCallBackListener);
            ((BackpackViewPager) container).addView(panelView);
            return panelView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object view) {
            // Tracks the recycler of the page that ViewPager reports as primary; both adapters
            // write the same field.
            currentRecycleView = view == null ? null : ((BackpackPanelView) view).getRecyclerView();
        }

        public View getRecycleView() {
            return currentRecycleView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
    /**
     * Null until some page becomes primary; until then clearPanels and reloadCurrentPanel skip it
     * and getCurrentView returns null.
     */
    private BackpackRecyclerView currentRecycleView;
    private PagerAdapter landAdapter = new PagerAdapter() {


        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            BackpackPanelView view = (BackpackPanelView) object;
            ((GiftBaseViewPager) container).removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            BackpackPanelView panelView = new BackpackPanelView(context);
            panelView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            BackpackRecyclerView recycler = panelView.getRecyclerView();
            recycler.setLandScape(true);
            if (position < categories.size()) {
                panelView.setBackpackList(categories.get(position).landBackpackItems);
            }
            recycler.setBackpackCallBack(pagerCallBackListener);
            recycler.setTag(position);
            ((GiftBaseViewPager) container).addView(panelView);
            return panelView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the category name as the tab title; position must be within categories.
            return categories.get(position).name;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object view) {
            currentRecycleView = view == null ? null : ((BackpackPanelView) view).getRecyclerView();
        }

        public View getRecycleView() {
            return currentRecycleView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
    private BackpackPagerView.BackpackPagerCallBackListener pagerCallBackListener;
    private int platform;

    public BackpackViewPager(Context context) {
        super(context);
        storeContext(context);
    }

    public BackpackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        storeContext(context);
    }

    public void setBackpackPagerCallBack(BackpackPagerView.BackpackPagerCallBackListener pagerCallBackListener) {
        this.pagerCallBackListener = pagerCallBackListener;
    }

    /**
     * 保存上下文，用于创建面板
     *
     * @param context BackpackViewPager的上下文
     **/
    private void storeContext(Context context) {
        this.context = context;
    }

    /**
     * 按当前屏幕方向选择adapter
     *
     * @param isLandCall 未使用
     */
    public void setLandScape(boolean isLandCall) {
        // The adapter follows DisplayUtils.isLandscape(), so calling this again after a rotation
        // swaps the set of pages.
        if (DisplayUtils.isLandscape()) {
            setAdapter(landAdapter);
        } else {
            setAdapter(portAdapter);
        }
    }

    /**
     * Passing null clears the pages.
     */
    public void setPortItems(List<List<BackpackItem>> data) {
        portItems.clear();
        if (data != null) {
            portItems.addAll(data);
        }
        portAdapter.notifyDataSetChanged();
        landAdapter.notifyDataSetChanged();
    }

    public void setCategories(List<Category> newData) {
        categories.clear();
        if (newData != null) {
            categories.addAll(newData);
        }
        portAdapter.notifyDataSetChanged();
        landAdapter.notifyDataSetChanged();
    }

    /**
     * true empties both data sets; either way the same flag is passed to the current recycler's
     * clearSelection.
     */
    public void clearPanels(boolean fromBackpackClick) {
        if (fromBackpackClick) {
            portItems.clear();
            portAdapter.notifyDataSetChanged();
            categories.clear();
            landAdapter.notifyDataSetChanged();
        }

        if (currentRecycleView != null) {
            currentRecycleView.clearSelection(fromBackpackClick);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach ViewPager only while getPageCount() or getChildCount() is nonzero;
        // otherwise this returns false and the event is not consumed.
        boolean isCanScroll = (getPageCount() != 0 || getChildCount() != 0) && super.onTouchEvent(event);
        return isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception follows the same rule, so an empty pager never intercepts its children's
        // touches.
        boolean isIntercept = (getPageCount() != 0 || getChildCount() != 0) && super.onInterceptTouchEvent(event);
        return isIntercept;
    }

    public void refreshAdapters() {
        landAdapter.notifyDataSetChanged();
        portAdapter.notifyDataSetChanged();
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void reloadCurrentPanel() {
        if (currentRecycleView != null) {
            currentRecycleView.refreshItems();
        }
    }

    /**
     * Returns the selected item view of the current panel, or null when no page is primary.
     */
    public View getCurrentView() {
        return currentRecycleView == null ? null : currentRecycleView.getSelectedItemView();
    }

}
