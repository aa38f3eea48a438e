/*
 * Hosts the backpack tab of the gift panel: a panel view listing items and a search view that
 * overlays it, shown one at a time. Item-use results arrive through a listener that is registered
 * with the backpack listener manager while the view is attached. They are forwarded to the panel
 * and to an outer use listener. Most public methods forward to the panel when it exists. After
 * destroy() the context is null, so the callbacks that check isDestroyedOrFinishing return early.
 */
package com.bralefen.giftnew.manager.center.backpack;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.BackpackListenerManager;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.giftnew.data.BackpackPanelData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.center.backpack.panel.BackpackPanelView;
import com.bralefen.giftnew.manager.center.backpack.search.BackpackSearchView;
import com.bralefen.giftnew.manager.center.backpack.search.CallBack;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BackpackView extends RelativeLayout {
    private BackpackPanelView panelView;
    private BackpackSearchView searchView;
    private Context context = null;
    /**
     * Set by destroy() and checked before acting on item-use results.
     */
    private boolean destroyed = false;
    /**
     * Main-thread handler used to defer search setup past construction.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private GiftEventSubject eventSubject;
    private BackpackUseListener useListener;

    public BackpackView(Context context) {
        super(context);
        initView(context);
    }

    public BackpackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        destroyed = false;
        // Inflating with this view as root adds the layout's children to it, so the two
        // findViewById calls below can find the panel and search views.
        LayoutInflater.from(context).inflate(R.layout.view_backpack, this);
        panelView = findViewById(R.id.backpack_panel_view);
        searchView = findViewById(R.id.backpack_search_view);
        // Search wiring is posted to a later main-loop pass, so until it runs the panel's search
        // click listener and the search callback are unset.
        handler.post(() -> {
            setupSearch(context);
        });
    }

    /**
     * Runs when the panel's search button is clicked and shows the search overlay over the panel.
     */
    private void onSearchBack() {
        setSearchVisible(true);
    }

    private void setupSearch(Context context) {
        searchView.initView(context);
        searchView.callBack = new CallBack() {
            @Override
            public void onPersonClick(AuchorBean bean) {
                BackpackView.this.setSearchVisible(false);
                panelView.selectAuthor(bean);
            }

            @Override
            public void onBackPressed() {
                setSearchVisible(false);
            }
        };
        panelView.setOnSearchClickListener(() -> this.onSearchBack());
    }

    public void onPause() {
        if (panelView != null) {
            panelView.onPause();
        }
    }

    public void onResume() {
        if (panelView != null) {
            panelView.onResume();
        }
    }

    public void onHide() {
        if (panelView != null) {
            panelView.onHide();
        }
    }

    public void setEventSubject(GiftEventSubject subject) {
        this.eventSubject = subject;
        if (panelView != null) {
            panelView.setEventSubject(subject);
        }
    }

    /**
     * True once destroy() has run or the context is gone; otherwise reports whether the hosting
     * activity is finishing.
     */
    boolean isDestroyedOrFinishing() {
        if (destroyed) {
            return true;
        }

        if (context == null) {
            return true;
        }
        return ((Activity) context).isFinishing();
    }

    /**
     * The context and outer listener are cleared before the panel is torn down, so later use
     * results stop at the isDestroyedOrFinishing check; the item-use listener stays registered
     * until the view detaches.
     */
    public void destroy() {
        destroyed = true;
        this.context = null;
        this.useListener = null;
        if (panelView != null) {
            panelView.destroy();
        }
    }

    /**
     * Receives item-use results from the backpack manager while the view is attached.
     */
    private final BackpackManager.BackpackItemUseListener itemUseListener = new BackpackManager.BackpackItemUseListener() {

        @Override
        public void onDismiss() {
            if (isDestroyedOrFinishing()) {
                return;
            }
            if (useListener != null) {
                useListener.dismiss();
            }
        }

        @Override
        public void onRefresh() {
            // A refresh request is handled like a resume, by calling the panel's onResume.
            BackpackView.this.onResume();
        }

        @Override
        public void onUseFailed(int reason, BackpackItem backpackItem, int errno, String error, String json, boolean isSubmit) {
            if (isDestroyedOrFinishing()) {
                return;
            }
            // Any errno other than 2202 lets the panel handle the failed item; 2202 only shows the
            // backpack_use_error toast.
            if (errno != 2202) {
                handleUseError(backpackItem);
            } else if (panelView != null) {
                panelView.showToast(context, R.string.backpack_use_error);
            }
        }

        @Override
        public void onRepeatUse(BackpackUseBean backpackUseBean, BackpackItem backpackItem, String dataId, boolean isSubmit) {
            if (isDestroyedOrFinishing()) {
                return;
            }
            // Repeat-use results reach the panel only for repeatable items with a non-empty data
            // id; all others are dropped.
            if (backpackItem.isRepeat() && panelView != null) {
                if (!TextUtils.isEmpty(dataId)) {
                    panelView.onRepeatUse(backpackUseBean, backpackItem, dataId, isSubmit);
                }
            }
        }

        @Override
        public void onUseSuccess(int reason, BackpackItem backpackItem, String useNumber, boolean lastOne, int ddl, String checkHashCode) {
            if (isDestroyedOrFinishing()) {
                return;
            }
            // A repeatable item with a non-empty use number notifies the outer listener (when the
            // panel exists) and returns, skipping the list refresh and resume below. Every other
            // success notifies, refreshes and resumes.
            if (backpackItem.isRepeat()) {
                if (!TextUtils.isEmpty(useNumber)) {
                    if (panelView != null) {
                        if (useListener != null) {
                            useListener.onItemUsed(backpackItem, panelView.getSelectedItemView());
                        }
                        return;
                    }
                }
            }
            if (useListener != null && panelView != null) {
                useListener.onItemUsed(backpackItem, panelView.getSelectedItemView());
            }
            // The list refresh is posted and so runs after this callback returns, while onResume
            // below runs right away.
            post(new Runnable() {
                @Override
                public void run() {
                    if (panelView != null) {
                        panelView.refreshList(true);
                    }
                }
            });
            onResume();
        }

        @Override
        public void onItemUpdated(BackpackItem backpackItem) {
            if (panelView != null) {
                panelView.updateItem(backpackItem);
            }
        }

        public void handleUseError(BackpackItem backpackItem) {
            if (panelView != null) {
                panelView.handleUseError(backpackItem);
            }
        }
    };

    public void setUseListener(BackpackUseListener useListener) {
        this.useListener = useListener;
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is registered only while the view is attached to a window and removed again
        // on detach.
        BackpackListenerManager.addListener(itemUseListener);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BackpackListenerManager.removeListener(itemUseListener);
        super.onDetachedFromWindow();
    }

    public void setPanelData(@NotNull BackpackPanelData panelData) {
        if (panelView != null) {
            panelView.setPanelData(panelData);
        }
    }

    /**
     * Shows or hides the whole tab together with its panel and reports a tab-show event when
     * shown; the search overlay is hidden in both cases, so opening the tab starts on the item
     * list.
     */
    public void setPanelVisible(boolean isVisible) {
        if (isVisible) {
            FinderEventsManager.reportTabShow("背包");
            this.setVisibility(VISIBLE);
            if (this.panelView != null) {
                this.panelView.setVisibility(VISIBLE);
            }
        } else {
            this.setVisibility(GONE);
            if (this.panelView != null) {
                this.panelView.setVisibility(GONE);
            }
        }
        if (searchView != null) {
            searchView.setVisibility(GONE);
        }
    }

    /**
     * Swaps the search overlay and the panel: the one shown becomes VISIBLE and the other
     * INVISIBLE, so it keeps its layout space. Observers get a SHOW_BACKPACK_SEARCH event carrying
     * the new state before the swap, and search contents are refreshed each time it opens.
     */
    void setSearchVisible(boolean isVisible) {
        if (searchView == null) {
            return;
        }
        if (isVisible) {
            if (eventSubject != null) {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.SHOW_BACKPACK_SEARCH, "showBackpackSearch", true));
            }
            searchView.setVisibility(VISIBLE);
            searchView.refresh();
            if (panelView != null) {
                panelView.setVisibility(INVISIBLE);
            }
        } else {
            if (eventSubject != null) {
                eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.SHOW_BACKPACK_SEARCH, "showBackpackSearch", false));
            }
            searchView.setVisibility(INVISIBLE);
            if (panelView != null) {
                panelView.setVisibility(VISIBLE);
            }
        }
    }

    public void refreshBackpack() {
        if (panelView != null) {
            panelView.refreshBackpack();
        }
    }

    public void updateBadges(Map<String, Boolean> badgeMap) {
        if (panelView != null) {
            panelView.updateBadges(badgeMap);
        }
    }

    /**
     * The multi-PK, PK and party-room author setters pass their data straight to the panel and do
     * nothing without one.
     */
    public void showMultipkAuthors(AuchorBean bean, MultipkGiftAuthorData multiPkData) {
        if (panelView != null) {
            panelView.showMultipkAuthors(bean, multiPkData);
        }
    }

    public void showPkAuthors(PKGiftAuthorData pkData) {
        if (panelView != null) {
            panelView.showPkAuthors(pkData);
        }
    }

    public void showProomAuthors(AuchorBean bean, ProomGiftAuthorData authorData) {
        if (panelView != null) {
            panelView.showProomAuthors(bean, authorData);
        }
    }

    /**
     * Outer hooks for item use: onItemUsed gets the used item and the panel's selected item view,
     * and dismiss asks the host to close. onBackpackUse has an empty default, so implementers need
     * not override it.
     */
    public interface BackpackUseListener {
        void onItemUsed(BackpackItem item, View view);

        void dismiss();
        // Called by the legacy room (LiveBase) under these names.
        default void onBackpackUse(com.bralefen.detail.gift.model.backpack.BackpackItem backpackBean, android.view.View imageView) { }
    }
}
