/*
 * Shows a horizontally paged, self-advancing strip of activity icons, share red packets and world
 * red packets. The view owns a private adapter holding the icon list; callers replace or patch
 * that list through the public methods, and each data change reaches a DataSetObserver that
 * schedules a timed removal of icons whose end time passes. Page selection, from swipes or from
 * programmatic jumps, goes to the adapter's onPageSelected, which posts a delayed handler message
 * that moves one page forward and wraps at the end; a touch cancels it and lifting the finger
 * restarts it. Red packet pages are refreshed in place through helper objects found in child view
 * tags. Other pages are ActivitySubscriptItemView instances, and those with an attached RN page
 * are cached across destroy and recreate.
 */
package com.bralefen.lashou.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.ChatActivityIcon;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.bralefen.lashou.redpacket.ShareRedPacketHelper;
import com.bralefen.lashou.redpacket.WorldRedPacketHelper;
import com.bralefen.tangramhot.api.TangramHotServices;
import com.prinono.zego.bean.Icon_list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivitySubscriptViewPager extends ViewPager implements WeakHandler.IHandler {
    /**
     * Handed by value to each red packet page when it is created, so reassigning it later does not
     * reach pages that already exist.
     */
    private onRedPacketClickListener redPacketClickListener;
    /**
     * Built on the main looper with this view as its IHandler; its only message is 17, the
     * auto-advance tick handled in handleMessage.
     */
    private final WeakHandler handler;
    /**
     * Applied in createItemView only when non-null, and only to item views built or reused after
     * it is set.
     */
    private ActivitySubscriptItemView.InnerViewPagerClickListener innerClickListener;
    private final ActivitySubscriptAdapter adapter;
    private OnPageChangeListener pageChangeListener;

    /**
     * Passed into each new ActivitySubscriptItemView and compared with a cached view's author and
     * live ids to decide whether that view may be reused; release blanks all three to empty
     * strings.
     */
    private String sourceFrom;
    private String sourceId;
    private String sourceType;

    /**
     * Drops every icon whose shouldEnd is true at the current time and hands the dropped icons to
     * the manager. It never posts itself again: the next check is scheduled by dataObserver when
     * resetIcons notifies a data change, and again on attach, after a detach removed it.
     */
    Runnable checkEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter == null) {
                return;
            }
            // Works on a copy so the adapter's list is not changed while being iterated; the
            // survivors are written back in one resetIcons call.
            List<Icon_list> iconLists = adapter.copyIcons();
            Iterator<Icon_list> iter = iconLists.iterator();
            boolean changed = false;
            long minDelay = Long.MAX_VALUE;
            List<Icon_list> expireIcons = new ArrayList<>();
            long current = System.currentTimeMillis();
            while (iter.hasNext()) {
                Icon_list next = iter.next();
                if (next.shouldEnd(current)) {
                    changed = true;
                    expireIcons.add(next);
                } else {
                    long endDuration = next.getEndRemained(current);
                    if (endDuration > 0 && endDuration < minDelay) {
                        minDelay = endDuration;
                    }
                }
            }
            // resetIcons passes index -1, so the pager keeps its current position, and the
            // resulting data change reschedules the next check through dataObserver.
            if (changed) {
                LashouSubscriptManager.getInstance().removeExpiredIcons(expireIcons);
                iconLists.removeAll(expireIcons);
                adapter.resetIcons(iconLists);
            }
        }
    };

    /**
     * Registered on the adapter in the constructor, so each notifyDataSetChanged recomputes the
     * earliest end time and reposts checkEndRunnable.
     */
    DataSetObserver dataObserver;

    /**
     * The adapter inserts or updates the share red packet at index 0 and jumps to that page.
     */
    public void updateRedPacket(RenqiRedPacketInfo red, boolean shouldTrigger, boolean canShare) {
        adapter.updateRedPacket(red, shouldTrigger, canShare);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the end-of-life check that onDetachedFromWindow cancelled, using the icon list
        // as it is now.
        scheduleEndCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending end check so no icon is removed while the view is off screen.
        removeCallbacks(checkEndRunnable);
    }

    public ActivitySubscriptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        handler = new WeakHandler(ActivitySubscriptViewPager.this, Looper.getMainLooper());
        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                scheduleEndCheck();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        };


        // Keeps up to three pages on each side of the current one alive, so those item views stay
        // in itemViews instead of going through destroyItem.
        setOffscreenPageLimit(3);
        adapter = new ActivitySubscriptAdapter();
        adapter.registerDataSetObserver(dataObserver);
        setAdapter(adapter);
        // The adapter also listens to page changes; its onPageSelected restarts the auto-advance
        // timer each time a page is selected, including after each automatic advance, which keeps
        // the cycle going.
        addOnPageChangeListener(adapter);
    }

    /**
     * Keeps at most one pending check: an earlier post is removed first, and nothing is posted
     * when no icon has a positive remaining time.
     */
    private void scheduleEndCheck() {
        removeCallbacks(checkEndRunnable);
        long checkDelay = computeEndDelay();
        if (checkDelay > 0) {
            postDelayed(checkEndRunnable, checkDelay);
        }
    }

    /**
     * Returns the smallest positive getEndRemained over all icons, or -1 when none has one.
     * Example: remaining times of 0, 9000 and 4000 ms give 4000; the icon at 0 adds nothing.
     */
    private long computeEndDelay() {
        if (adapter == null) {
            return -1;
        }
        List<Icon_list> iconLists = adapter.copyIcons();
        long closestDelay = Long.MAX_VALUE;
        long current = System.currentTimeMillis();
        for (Icon_list next : iconLists) {
            long endDuration = next.getEndRemained(current);
            if (endDuration > 0 && endDuration < closestDelay) {
                closestDelay = endDuration;
            }
        }
        return closestDelay == Long.MAX_VALUE ? -1 : closestDelay;
    }

    /**
     * Blanks the source ids, cancels auto-advance, resets both shared managers, then detaches the
     * adapter and its pages and empties the icon list.
     */
    public void release() {
        sourceFrom = "";
        sourceId = "";
        sourceType = "";
        handler.removeMessages(17);
        LashouSubscriptManager.getInstance().reset();
        TangramHotServices.getInstance().reset();
        setAdapter(null);
        removeAllViews();
        adapter.getIcons().clear();
    }

    /**
     * Rebuilds the list through insertTangram, which keeps red packet icons and appends the
     * manager's icons. When the bean is author_set the pager jumps to the returned index,
     * otherwise it goes back to the page it was on; then the timer restarts and pageChangeListener
     * hears the page shown. Example: [share packet] plus manager icons [A, B] with B author_set
     * gives [share packet, A, B] and selects page 2.
     */
    public void refreshTangramItem(LashouSubscriptTangramBean tangramBean) {
        int index = getCurrentItem();
        int insertIndex = adapter.insertTangram(tangramBean);
        adapter.notifyDataSetChanged();
        if (tangramBean.mScriptBean != null && tangramBean.mScriptBean.author_set) {//风控主播自己的item
            // getStartIndex is 0, so this is insertIndex itself; a value of -1 is clamped by
            // ViewPager to the first page.
            setCurrentItem(adapter.getStartIndex() + insertIndex, false);
            index = getCurrentItem();
        } else {
            setCurrentItem(index, false);
        }
        adapter.onPageSelected(index);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(index);
        }
    }

    /**
     * Replaces the whole list and selects index only when it lies inside the new list; an
     * out-of-range index keeps the current page.
     */
    public void updateIcons(List<Icon_list> iconLists, int index) {
        adapter.setIconsAndSelect(iconLists, index);
    }

    /**
     * Only a share red packet at index 0 is removed; the pager then returns to page 0 and restarts
     * the timer even when nothing was removed.
     */
    public void removeShareRedPacket() {
        adapter.removeShareRedPacket();
        setCurrentItem(adapter.getStartIndex(), false);
        int index = getCurrentItem();
        adapter.onPageSelected(index);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(index);
        }
    }

    /**
     * Null is ignored. The listener is both registered on the pager and kept, so methods that
     * reset the page without a swipe can call its onPageSelected directly.
     */
    void setPageListener(OnPageChangeListener listener) {
        if (listener == null) {
            return;
        }
        pageChangeListener = listener;
        addOnPageChangeListener(listener);
    }

    void setInnerClickListener(ActivitySubscriptItemView.InnerViewPagerClickListener listener) {
        this.innerClickListener = listener;
    }

    void setRedPacketClickListener(onRedPacketClickListener listener) {
        this.redPacketClickListener = listener;
    }

    /**
     * Writes leftTime into every share red packet icon that has info, then pushes the last such
     * icon's formatted time to each live page whose tag is a ShareRedPacketHelper. If that last
     * share icon has no info, no page is touched.
     */
    public void updateRedPacketLeftTime(long leftTime) {
        if (adapter==null || adapter.getIcons().isEmpty()) {
            return;
        }
        Icon_list target = null;
        for (Icon_list item : adapter.getIcons()) {
            if (item.isShareRedPacket()) {
                if (item.renqiRedPacketInfo != null) {
                    item.renqiRedPacketInfo.leftTime = leftTime;
                }
                target = item;
            }
        }
        if (target != null && target.renqiRedPacketInfo != null) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                Object next = getChildAt(i).getTag();
                if (next instanceof ShareRedPacketHelper) {
                    ((ShareRedPacketHelper) next).setLeftTimeText(target.renqiRedPacketInfo.getLeftTimeStr());
                }
            }
        }
    }

    /**
     * Only the first icon is checked, because addWorldRedPacket puts the world red packet there;
     * live WorldRedPacketHelper pages get the text even when the list is empty.
     */
    public void updateWorldRedPacketText(String text) {
        if (adapter!=null  &&  (!adapter.getIcons().isEmpty())) {
            if (adapter.getIcons().get(0).isWorldRedPacket())  {
               adapter.getIcons().get(0).worldRedPacketText = text;
            }
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Object next = getChildAt(i).getTag();
            if (next instanceof WorldRedPacketHelper) {
                ((WorldRedPacketHelper) next).setText(text);
            }
        }
    }


    /**
     * Unlike the text update, this marks every world red packet icon and touches pages only when
     * at least one such icon exists.
     */
    public void updateWorldRedPacketTime(String text) {
        if (adapter==null ||   adapter.getIcons().isEmpty()) {
            return;
        }
        Icon_list target = null;
        for (Icon_list item : adapter.getIcons()) {
            if (item.isWorldRedPacket()) {
                item.worldRedPacketTimeText = text;
                target = item;
            }
        }
        if (target != null ) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                Object next = getChildAt(i).getTag();
                if (next instanceof WorldRedPacketHelper) {
                    ((WorldRedPacketHelper) next).setTimeText(text);
                }
            }
        }
    }

    /**
     * The adapter adds a world red packet in front unless one is already first; the pager then
     * shows page 0 and restarts the timer.
     */
    public void addWorldRedPacket(WorldRedPacketItemBean bean) {
        adapter.addWorldRedPacket(bean);
        setCurrentItem(adapter.getStartIndex(), false);
        int index = getCurrentItem();
        adapter.onPageSelected(index);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(index);
        }
    }


    /**
     * Same pattern as updateRedPacketLeftTime, except that pages receive the whole info object
     * through setInfo.
     */
    public void updateRedPacketStatus(int status) {
        if (adapter==null || adapter.getIcons().isEmpty()) {
            return;
        }
        Icon_list target = null;
        for (Icon_list item : adapter.getIcons()) {
            if (item.isShareRedPacket()) {
                if (item.renqiRedPacketInfo != null) {
                    item.renqiRedPacketInfo.status = status;
                }
                target = item;
            }
        }
        if (target != null && target.renqiRedPacketInfo != null) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                Object next = getChildAt(i).getTag();
                if (next instanceof ShareRedPacketHelper) {
                    ((ShareRedPacketHelper) next).setInfo(target.renqiRedPacketInfo);
                }
            }
        }
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN, measured against the touch slop on each
     * move.
     */
    private float downX;
    private float downY;
    /**
     * Set once a move passes the slop on either axis; read and cleared on up or cancel.
     */
    private boolean hasMoved;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch event of any kind cancels the pending auto-advance, and up or cancel restarts it
        // for the current page. Moves, and the closing up after a real drag, are fed straight to
        // this pager's onTouchEvent so it sees the gesture even over child views, before the
        // normal dispatch runs as well.
        int action = ev.getAction();
        handler.removeMessages(17);//点击的时候取消滚动
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                adapter.onPageSelected(getCurrentItem());
                boolean shouldUp = hasMoved;
                hasMoved = false;
                if (shouldUp) {
                    // A tap that never passed the slop is not fed here and is left to the normal
                    // dispatch below.
                    onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getRawX();
                float moveY = ev.getRawY();
                // Example: with a slop of 8 px, a down at x=100 and a move to x=109 sets hasMoved;
                // a move to x=105 does not.
                if (Math.abs(moveX - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop() || Math.abs(moveY - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    hasMoved = true;
                }
                onTouchEvent(ev);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Restarts the timer on up or cancel, then lets ViewPager handle the event; an exception
        // thrown there is swallowed and reported as not handled.
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                adapter.onPageSelected(getCurrentItem());
        }

        try {
            return super.onTouchEvent(ev);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Releases the RN content of live and cached item views through the adapter.
     */
    void stopItems() {
        if (adapter != null) {
            adapter.stopViews();
        }
    }

    @Override
    public void handleMessage(Message msgData) {
        // Tick 17 scrolls smoothly one page forward and wraps to the first; with zero or one page
        // nothing happens and no new tick is posted. Example: 3 pages on page 2 gives (2 + 1) % 3
        // = 0. The new selection reaches the adapter's onPageSelected, which posts the next tick.
        switch (msgData.what) {
            case 17:
                int count = adapter.getCount();
                if (count == 0 || count == 1) {
                    return;
                }
                int index = getCurrentItem();
                int next = (index + 1) % count;
                setCurrentItem(next);
                break;
        }
    }

    /**
     * Read by createItemView for new pages and to validate cached ones; pages already created were
     * given the earlier value.
     */
    public void setSourceFrom(String fromSource) {
        sourceFrom = fromSource;
    }

    public void setSourceInfo(String id, String type) {
        sourceId = id;
        sourceType = type;
    }

    /**
     * Makes the view visible, keeps any red packet icons already present and appends the new icons
     * after them; other earlier icons are dropped.
     */
    public void setIconList(List<Icon_list> iconList) {
        setVisibility(VISIBLE);
        adapter.setIcons(iconList);
    }

    /**
     * Maps a pager position to a list index by modulo; since the page count equals the list size,
     * this is normally the position itself, and an empty list gives 0.
     */
    int toRealPosition(int index) {
        if (adapter != null) {
            return adapter.wrapPosition(index);
        }
        return index;
    }

    /**
     * Forwards the icon to live and cached item views alike.
     */
    void applyChatIcon(ChatActivityIcon chatActivityIcon) {
        if (adapter != null) {
            adapter.sendChatIcon(chatActivityIcon);
        }
    }

    /**
     * Keeps only share and world red packet icons; resetIcons keeps the current page and
     * reschedules the end check through the data change.
     */
    public void keepRedPacketItems() {
        if (adapter != null) {
            Iterator<Icon_list> iterator = adapter.copyIcons().iterator();
            List<Icon_list> resu = new ArrayList<>();
            while (iterator.hasNext()) {
                Icon_list iconList = iterator.next();
                if (iconList.isShareRedPacket() || iconList.isWorldRedPacket()) {
                    resu.add(iconList);
                }
            }
            adapter.resetIcons(resu);
        }
    }

    /**
     * Stored in the adapter as the fallback for world red packet pages whose icon carries no bean,
     * and pushed to the live world red packet pages.
     */
    public void updateWorldRedPacketBean(WorldRedPacketItemBean bean) {
        adapter.setWorldRedPacketBean(bean);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Object next = getChildAt(i).getTag();
            if (next instanceof WorldRedPacketHelper) {
                ((WorldRedPacketHelper) next).setBean(bean);
            }
        }
    }

    /**
     * Unregisters the stored listener from the pager and clears it, so later red packet and
     * tangram resets no longer call it.
     */
    public void removePageListener() {
        removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = null;
    }

    /**
     * activity_id of the first author_set icon, or 0 when there is none or no adapter.
     */
    public int getAuthorActivityId() {
        if (adapter != null) {
            return adapter.getAuthorActivityId();
        }
        return 0;
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getIcons().size();
    }

    public boolean hasItems() {
        return adapter != null && adapter.hasIcons();
    }

    public boolean hasRedPacketItems() {
        return adapter != null && adapter.hasRedPacketIcon();
    }

    /**
     * Counterpart of removeShareRedPacket for a world red packet at index 0.
     */
    public void removeWorldRedPacket() {
        adapter.removeWorldRedPacket();
        setCurrentItem(adapter.getStartIndex(), false);
        int index = getCurrentItem();
        adapter.onPageSelected(index);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(index);
        }
    }

    /**
     * The adapter ignores null and expired beans and beans the manager does not accept, then
     * updates matching live views and icons in place without rebuilding pages.
     */
    public void updateTangramBean(LashouSubscriptTangramBean tangramBean) {
        adapter.updateTangram(tangramBean);
    }


    /**
     * Applies each bean in list order with the same checks.
     */
    public void updateTangramBeans(List<LashouSubscriptTangramBean> mTangramBeanList) {
        adapter.updateTangrams(mTangramBeanList);
    }

    /**
     * Adapter whose count equals the icon list size. Live item views are tracked in itemViews.
     * Views with an attached RN page are cached on destroy under activityIdText() and looked up by
     * String.valueOf(activity_id), so those keys must match.
     */
    private class ActivitySubscriptAdapter extends BaseAdapter {
        private final LashouSubscriptManager subscriptManager;
        int limit = Integer.MAX_VALUE;
        /**
         * Item views the pager currently holds, added in createItemView and removed in
         * destroyItem; red packet pages are not tracked here.
         */
        private List<ActivitySubscriptItemView> itemViews;
        /**
         * Item views whose RN page was attached when destroyed, keyed by activity id text;
         * createItemView reuses or releases them.
         */
        private HashMap<String, ActivitySubscriptItemView> cachedViews;
        @NonNull
        private final List<Icon_list> iconList;

        /**
         * Restarts the auto-advance timer for the current page and informs the outside listener,
         * as a swipe would.
         */
        private void dispatchPageSelected() {
            int index = getCurrentItem();
            onPageSelected(index);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(index);
            }
        }

        ActivitySubscriptAdapter() {
            iconList = new ArrayList<>();
            subscriptManager = LashouSubscriptManager.getInstance();
            itemViews = new ArrayList<>();
            cachedViews = new HashMap<>();
        }

        /**
         * Returns 0 in every case: the list is not repeated, so the first real page is page 0.
         */
        private int getStartIndex() {
            return 0;
        }

        /**
         * Example: with 3 icons, 7 maps to 1; with none, any position maps to 0.
         */
        private int wrapPosition(int i) {
            if (!iconList.isEmpty()) {
                return i % iconList.size();
            }
            return 0;
        }

        /**
         * Delay before the next auto-advance, in ms: the icon's loop_duration in seconds times
         * 1000, or 5 s for a position past the list end. Example: loop_duration 3 gives 3000, and
         * 0 gives no wait at all.
         */
        private int getSwitchDelay(int position) {
            int secondPrefix = 0;
            if (position >= iconList.size()) {
                secondPrefix = 5;
            } else {
                secondPrefix = iconList.get(position).loop_duration;
            }
            return secondPrefix * 1000;
        }

        private List<Icon_list> getIcons() {
            return iconList;
        }

        @NonNull
        public List<Icon_list> copyIcons() {//复制一份给外部
            return new ArrayList<>(iconList);
        }


        /**
         * 填充完整数据
         */
        void setIcons(@NonNull List<? extends Icon_list> iconList) {
            // Keeps only the red packet icons already in the list, then appends the new ones.
            // Example: [share packet, A, B] plus [C, D] gives [share packet, C, D].
            keepFirstRedPacket();
            this.iconList.addAll(iconList);
            notifyDataSetChanged();
            dispatchPageSelected();
        }

        /**
         * 插入或者修改的时候
         */
        void updateRedPacket(RenqiRedPacketInfo redPacketInfo, boolean shouldTrigger, boolean canShare) {
            // Works on a copy and hands it to setIconsAndSelect, which replaces the list and
            // selects page 0; a share red packet that is already first is updated rather than
            // duplicated.
            List<Icon_list> icons = copyIcons();
            if (icons.isEmpty() || !icons.get(0).isShareRedPacket()) {
                icons.add(0, Icon_list.buildRedPacket(shouldTrigger, canShare, redPacketInfo));
            } else {
                icons.get(0).updateRenqiRedPacket(shouldTrigger, canShare, redPacketInfo);
            }
            ActivitySubscriptViewPager.this.setCurrentItem(0, false);
            setIconsAndSelect(icons, 0);
            int index = getCurrentItem();
            adapter.onPageSelected(index);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(index);
            }
            notifyDataSetChanged();
        }

        /**
         * 保留红包数据，或者没有红包数据
         */
        private void keepFirstRedPacket() {
            // Removes nulls and each icon that is neither a share nor a world red packet, keeping
            // all red packets in their order.
            Iterator<Icon_list> iter = iconList.iterator();
            while (iter.hasNext()) {
                Icon_list icon = iter.next();
                if (icon == null || !(icon.isShareRedPacket() || icon.isWorldRedPacket())) {
                    iter.remove();
                }
            }
        }

        /**
         * 添加标签
         */
        int insertTangram(LashouSubscriptTangramBean lashouSubscriptTangramBean) {
            // Returns -1 for a null bean or script bean and leaves the list untouched; otherwise
            // returns the index of the last icon when it is author_set, else -1.
            int insertIndex = -1;
            if (lashouSubscriptTangramBean == null || lashouSubscriptTangramBean.mScriptBean == null) {
                return insertIndex;
            }
            keepFirstRedPacket();
            // Appends the manager's whole icon list, not just the new bean, so after the red
            // packets the list mirrors the manager.
            iconList.addAll(LashouSubscriptManager.getInstance().getIcons());
            if (!iconList.isEmpty() && iconList.get(iconList.size() - 1).author_set) {
                insertIndex = iconList.size() - 1;
            }
            notifyDataSetChanged();
            return insertIndex;
        }

        public void updateTangrams(List<? extends LashouSubscriptTangramBean> tangrams) {
            for (LashouSubscriptTangramBean tangramBean : tangrams) {
                updateTangram(tangramBean);
            }
        }

        void updateTangram(LashouSubscriptTangramBean tangramBean) {
            if (tangramBean == null) {
                return;
            }
            // The sync time is updated even for beans that are then dropped as expired.
            subscriptManager.updateSyncTime(tangramBean.serverTime);
            if (tangramBean.isExpired(TangramHotServices.getInstance().getServerTimeSeconds())) {
                return;
            }
            // A false result from the manager stops the update before any view or icon is touched.
            if (!subscriptManager.updateIcon(tangramBean)) {
                return;
            }
            int count = itemViews.size();
            for (int i = 0; i < count; i++) {
                ActivitySubscriptItemView itemView = itemViews.get(i);
                if (itemView != null && itemView.matchesActivityId(tangramBean.activity_id)) {
                    itemView.updateView(tangramBean);
                }
            }
            // Icons are patched as well, so the list holds the new template URL and data for pages
            // created later.
            int sourceId = tangramBean.activity_id;
            int otherCount = iconList.size();
            for (int i = 0; i < otherCount; i++) {
                Icon_list icon_list = iconList.get(i);
                if (icon_list.activity_id == sourceId) {
                    icon_list.update(tangramBean.templateUrl, tangramBean.iconData);
                }
            }
        }

        void resetIcons(List<Icon_list> icons) {
            setIconsAndSelect(icons, -1);
        }

        /**
         * Replaces the list, and the last world red packet icon's bean becomes the fallback bean.
         * An index outside the new list, such as -1 from resetIcons, leaves the pager where it is,
         * while dispatchPageSelected still restarts the timer.
         */
        void setIconsAndSelect(List<Icon_list> iconList, int index) {
            this.iconList.clear();
            this.iconList.addAll(iconList);
            for (Icon_list icon_list : iconList) {
                if (icon_list.isWorldRedPacket()) {
                    worldRedPacketBean = icon_list.worldRedPacketItemBean;
                }
            }
            notifyDataSetChanged();
            if (index >= 0 && index < iconList.size()) {
                ActivitySubscriptViewPager.this.setCurrentItem(index);
            }
            dispatchPageSelected();
        }

        /**
         * 移除分享的红包的对象
         */
        void removeShareRedPacket() {
            // Only index 0 is checked, which is where updateRedPacket inserts the share red
            // packet.
            if (iconList.isEmpty()) {
                return;
            }
            if (iconList.get(0).isShareRedPacket()) {
                iconList.remove(0);
                notifyDataSetChanged();
            }
        }

        void removeWorldRedPacket() {
            if (iconList.isEmpty()) {
                return;
            }
            if (iconList.get(0).isWorldRedPacket()) {
                iconList.remove(0);
                notifyDataSetChanged();
            }
        }

        /**
         * 添加世界红包的对象，前置
         */
        void addWorldRedPacket(WorldRedPacketItemBean bean) {
            // Inserts a bare world red packet icon in front unless one is already first, and
            // reports its exposure once with the time until opening, floored at 0 (an offset of
            // -300 is reported as 0). The new icon has no bean of its own, so its page uses
            // worldRedPacketBean.
            if (iconList.isEmpty() || !iconList.get(0).isWorldRedPacket()) {
                Icon_list icon = new Icon_list();
                icon.setWorldRedPacket(true);
                iconList.add(0, icon);
                if (bean != null) {
                    long remainTime = bean.getOpenTimeOffset();
                    if (remainTime < 0) {
                        remainTime = 0;
                    }
                    FinderEventsManager.reportRedPacketWidgetExposure(bean.hostuid, remainTime, "0");
                }
            }
            notifyDataSetChanged();
        }
        private WorldRedPacketItemBean worldRedPacketBean ;
        public void setWorldRedPacketBean(WorldRedPacketItemBean bean) {
            this.worldRedPacketBean = bean;
        }
        /**
         * POSITION_NONE makes the ViewPager drop and recreate every page on each
         * notifyDataSetChanged, so any list change rebuilds the pages through createItemView.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * Red packet pages are inflated fresh each time and are never cached. Other icons reuse a
         * cached view with the same activity_id only if sourceFrom and sourceId equal
         * the cached view's authorId and liveId; otherwise that view gets releaseRn() and is evicted. Entries whose id is
         * no longer in the list are then released with releaseRn() and evicted.
         */
        @Override
        protected View createItemView(final ViewGroup container, int position) {
            Icon_list iconList = this.iconList.get(position);
            if (iconList != null) {
                LogManagerLite.getInstance().log("ActivitySubscript", "icon_list:" + iconList.activity_id + ",position:" + position+",isWorldRedPacket:"+iconList.isWorldRedPacket()+",isSharedRedPacket:"+iconList.isShareRedPacket());
            }
            if (iconList != null && iconList.isWorldRedPacket()) {
                View inflate = LayoutInflater.from(container.getContext()).inflate(R.layout.world_red_packet_view, container, false);
                WorldRedPacketHelper worldRedPacketHelper = new WorldRedPacketHelper(inflate);
                // The icon's own bean wins; otherwise the adapter's fallback bean, possibly null,
                // is used.
                if (iconList.worldRedPacketItemBean != null) {
                    worldRedPacketHelper.setBean(iconList.worldRedPacketItemBean);
                }else {
                    worldRedPacketHelper.setBean(worldRedPacketBean);
                }
                worldRedPacketHelper.bind(iconList, redPacketClickListener);
                return inflate;
            }
            if (iconList != null && iconList.isShareRedPacket()) {
                View inflate = LayoutInflater.from(container.getContext()).inflate(R.layout.share_red_packet_view, container, false);
                ShareRedPacketHelper shareRedPacketHelper = new ShareRedPacketHelper(inflate);
                shareRedPacketHelper.bind(iconList, redPacketClickListener);
                return inflate;
            }

            final Icon_list finalIconList = iconList;
            // Built up front and discarded when a matching cached view is reused instead.
            ActivitySubscriptItemView itemView = new ActivitySubscriptItemView(ActivitySubscriptViewPager.this.getContext(), iconList, sourceFrom, sourceId, sourceType);
            if (cachedViews.size() > 0) {//做一个view的缓存，如果发生了变化，则销毁历史view
                ActivitySubscriptItemView cachedView = cachedViews.get(String.valueOf(iconList.activity_id));
                if (cachedView != null) {
                    // Reuse needs both the author id and the live id to match; TextUtils.equals
                    // treats two nulls as equal.
                    if (TextUtils.equals(sourceFrom, cachedView.getAuthorId()) && TextUtils.equals(sourceId, cachedView.getLiveId())) {
                        itemView = cachedView;
                    } else {
                        cachedView.releaseRn();
                        cachedViews.remove(String.valueOf(iconList.activity_id));
                    }
                }
                Set<String> durableIds = new HashSet<>();
                for (Icon_list iconList1 : this.iconList) {
                    durableIds.add(String.valueOf(iconList1.activity_id));
                }
                Iterator<Map.Entry<String, ActivitySubscriptItemView>> iterator = cachedViews.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ActivitySubscriptItemView> next = iterator.next();
                    if (!durableIds.contains(next.getKey())) {
                        next.getValue().releaseRn();
                        iterator.remove();
                    }
                }
            }
            itemView.setId(finalIconList.activity_id);
            // New and reused views alike are tracked again as live.
            itemViews.add(itemView);
            if (innerClickListener != null) {
                itemView.setInnerViewPagerClickListener(innerClickListener);
            }
            return itemView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions are wrapped to the list size before the base adapter builds the page.
            return super.instantiateItem(container, wrapPosition(position));
        }

        @Override
        public void onItemActivated(View view, int position) {
            // Item views get updateView() each time they become the active page; red packet pages
            // get nothing extra.
            super.onItemActivated(view, position);
            if (view instanceof ActivitySubscriptItemView) {
                ((ActivitySubscriptItemView) view).updateView();
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views with an RN page are cached rather than released, so a later createItemView for
            // the same id can reuse them; exceptions during this bookkeeping are ignored.
            super.destroyItem(container, position, object);
            try {
                itemViews.remove(object);
                if (object instanceof ActivitySubscriptItemView) {
                    ActivitySubscriptItemView view = (ActivitySubscriptItemView) object;
                    if (view.isRnAttached()) {
                        cachedViews.put(view.activityIdText(), view);
                    }
                }
            } catch (Exception ignored) {
            }
        }


        public void sendChatIcon(ChatActivityIcon activityIcon) {
            for (ActivitySubscriptItemView itemView : itemViews) {
                itemView.handleChatActivityIcon(activityIcon);
            }
            for (Map.Entry<String, ActivitySubscriptItemView> entry : cachedViews.entrySet()) {
                entry.getValue().handleChatActivityIcon(activityIcon);
            }
        }

        @Override
        public int getCount() {
            return iconList.size();
        }

        /**
         * 判断是否包含风控自己的标签
         */
        public int getAuthorActivityId() {
            for (Icon_list icon_list : iconList) {
                if (icon_list.author_set) {//风控主播自己的item
                    return icon_list.activity_id;
                }
            }
            return 0;
        }

        public boolean hasIcons() {
            return !iconList.isEmpty();
        }

        public boolean hasRedPacketIcon() {
            if (iconList.isEmpty()) {
                return false;
            }
            for (Icon_list icon_list : iconList) {
                if (icon_list.isShareRedPacket()||icon_list.isWorldRedPacket()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageSelected(int position) {
            // Runs on each selection from the pager and on the programmatic resets; it cancels the
            // pending tick and schedules the next one after the selected icon's delay. Example:
            // position 4 with 3 icons uses icon 1's loop_duration.
            int realPosition = wrapPosition(position);
            handler.removeMessages(17);
            handler.sendEmptyMessageDelayed(17, getSwitchDelay(realPosition));
        }

        /**
         * Calls releaseRn() on both live and cached views.
         */
        public void stopViews() {
            for (ActivitySubscriptItemView itemView : itemViews) {
                itemView.releaseRn();
            }
            for (Map.Entry<String, ActivitySubscriptItemView> entry : cachedViews.entrySet()) {
                entry.getValue().releaseRn();
            }
        }
    }


    /** Told which live and anchor the shown icons are of, to fetch the new icons of that room. */
    public interface OnGetNewShowIconListListener {
        void onLiveIdChanged(String liveId);

        void onAuthorChanged(String authorId);
    }

    /**
     * Handed to each red packet page through its helper's bind when createItemView builds that
     * page.
     */
    public interface onRedPacketClickListener {
        void onLiveShareRedPacketClick();

        void onWorldRedPacketClick();
    }
}
