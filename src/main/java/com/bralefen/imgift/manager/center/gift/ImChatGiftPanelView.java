package com.bralefen.imgift.manager.center.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.R;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.widget.ImChatGiftPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM chat gift panel: a tab strip of the gift list's categories over a pager with one gift
 * grid per category. It keeps the one selected cell across the pages and tells its listener of
 * each pick, battle-gift click and send click. The list of the platform is asked for when the
 * panel switches platform or the manager posts GET_GIFT_LIST.
 */
public class ImChatGiftPanelView extends LinearLayout implements GiftEventObserver, ImChatGiftViewPager.OnGiftItemViewListener {

    public interface GiftSelectListener {
        void onGiftSelect(GiftModel gift);

        void onGiftUnselect();

        void onBattleGiftClick(GiftModel gift, int categoryId);

        void onSendClick();
    }

    private final ImChatGiftPagerSlidingTabStrip tabStrip;
    private final ImChatGiftViewPager viewPager;
    private final List<Category> categories = new ArrayList<>();
    private final List<ImChatGiftRecycleView> pages = new ArrayList<>();
    private GiftSelectListener selectListener;
    private GiftManagerCache.GetGiftListBeanCallBack listCallBack;
    private GiftEventSubject eventSubject;
    private GiftBaseItemView selectedItemView;
    private GiftModel selectedGift;
    private int platform = GiftListBean.NO_PLATFORM;
    private boolean landscape;
    private boolean destroyed;

    /** Records the pick for getSelectedGift, then hands every call on to the manager's listener. */
    private final GiftSelectListener pageListener = new GiftSelectListener() {
        @Override
        public void onGiftSelect(GiftModel gift) {
            selectedGift = gift;
            if (selectListener != null) {
                selectListener.onGiftSelect(gift);
            }
        }

        @Override
        public void onGiftUnselect() {
            selectedGift = null;
            if (selectListener != null) {
                selectListener.onGiftUnselect();
            }
        }

        @Override
        public void onBattleGiftClick(GiftModel gift, int categoryId) {
            if (selectListener != null) {
                selectListener.onBattleGiftClick(gift, categoryId);
            }
        }

        @Override
        public void onSendClick() {
            if (selectListener != null) {
                selectListener.onSendClick();
            }
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImChatGiftRecycleView page = pageAt(position);
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }
    };

    public ImChatGiftPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.im_chat_gift_panel_view, this);
        tabStrip = findViewById(R.id.im_chat_gift_panel_tabs);
        viewPager = findViewById(R.id.im_chat_gift_panel_pager);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager, true);
    }

    private ImChatGiftRecycleView pageAt(int position) {
        while (pages.size() <= position) {
            ImChatGiftRecycleView page = new ImChatGiftRecycleView(getContext(), null);
            page.setItemViewListener(this);
            page.setGiftSelectListener(pageListener);
            pages.add(page);
        }
        ImChatGiftRecycleView page = pages.get(position);
        Category category = categories.get(position);
        page.setCategoryId(category.category_type);
        page.setLandscape(landscape);
        page.setGifts(category.giftModels);
        return page;
    }

    public void setGiftSelectListener(GiftSelectListener listener) {
        this.selectListener = listener;
    }

    public void setGetGiftListCallBack(GiftManagerCache.GetGiftListBeanCallBack callBack) {
        this.listCallBack = callBack;
    }

    public void setEventSubject(GiftEventSubject subject) {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        eventSubject = subject;
        if (subject != null) {
            subject.addObserver(this);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        if (event.type == GiftEvent.TYPE.GET_GIFT_LIST) {
            requestGiftList();
        }
    }

    /** Shows the list of this platform; a list of another platform is asked for first. */
    public void switchPlatform(int platform, boolean landscape) {
        this.landscape = landscape;
        if (this.platform != platform) {
            this.platform = platform;
            requestGiftList();
        }
    }

    private void requestGiftList() {
        if (platform == GiftListBean.NO_PLATFORM) {
            return;
        }
        final int asked = platform;
        GiftManagerCache.getInstance().requestGiftList("im_chat", asked, new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onGiftListBean(GiftListBean giftListBean) {
                if (destroyed || asked != platform) {
                    return;
                }
                setGiftList(giftListBean, landscape);
                if (listCallBack != null) {
                    listCallBack.onGiftListBean(giftListBean);
                }
            }

            @Override
            public void onRepeat(List<GiftCustomRepeatBean> repeat) {
                if (listCallBack != null) {
                    listCallBack.onRepeat(repeat);
                }
            }

            @Override
            public void onFailure() {
                if (listCallBack != null) {
                    listCallBack.onFailure();
                }
            }
        });
    }

    /** The categories of the list as tabs and pages; null empties the panel. */
    public void setGiftList(GiftListBean bean, boolean landscape) {
        this.landscape = landscape;
        categories.clear();
        if (bean != null && bean.category != null) {
            for (Category category : bean.category) {
                if (category != null && category.giftModels != null && !category.giftModels.isEmpty()) {
                    categories.add(category);
                }
            }
        }
        adapter.notifyDataSetChanged();
        tabStrip.setCategories(categories, 0);
        if (!categories.isEmpty()) {
            viewPager.setCurrentItem(0, false);
        }
    }

    public void clearSelection(boolean isSelect) {
        for (ImChatGiftRecycleView page : pages) {
            page.clearSelection(isSelect);
        }
        selectedGift = null;
    }

    public void refreshPkGiftState() {
        for (ImChatGiftRecycleView page : pages) {
            page.refreshProgress();
        }
    }

    public void updateGiftItem(String giftId) {
        for (ImChatGiftRecycleView page : pages) {
            page.notifyGiftChanged(giftId);
        }
    }

    /** Binds every page again to its category's gifts. */
    public void refresh() {
        for (int i = 0; i < pages.size() && i < categories.size(); i++) {
            pages.get(i).setGifts(categories.get(i).giftModels);
        }
    }

    public void onHide() {
        for (ImChatGiftRecycleView page : pages) {
            page.stopScroll();
        }
    }

    public GiftModel getSelectedGift() {
        return selectedGift;
    }

    @Override
    public void setSelectedItemView(GiftBaseItemView itemView) {
        selectedItemView = itemView;
    }

    @Override
    public GiftBaseItemView getSelectedItemView() {
        return selectedItemView;
    }

    public void destroy() {
        destroyed = true;
        setEventSubject(null);
        selectListener = null;
        listCallBack = null;
    }
}
