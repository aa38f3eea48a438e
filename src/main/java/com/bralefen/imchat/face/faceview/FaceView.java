/*
 * Builds the emoji panel: a ViewPager of GridView pages grouped by type, a row of tab icons, and a
 * dot indicator showing the page within the current type. Page data comes from static EmojiHelper
 * state. When a forced load finds no type-0 attributes, message 301 sends loading to a
 * HandlerThread, and the result returns through the WeakHandler as message 1203, which rebuilds
 * with loadPages(false). Landscape uses the gift attribute and type lists, portrait the regular
 * ones. Emoji taps go to the send listener, GIF drags to the touch listener, and hot-package taps
 * and type switches are posted on the event bus.
 */
package com.bralefen.imchat.face.faceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.event.ClickHotPackageBean;
import com.bralefen.bean.event.SwitchHotPackagePageBean;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.faceview.EmojiViewAdapter;
import com.bralefen.im.R;
import com.bralefen.imchat.face.faceadapterview.adapter.ViewPagerAdapter;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.facehelper.GitTouchListener;
import com.bralefen.imchat.face.model.EmojiAttributeModel;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.face.model.EmojiPageModel;
import com.bralefen.imchat.face.model.EmojiTypeListModel;
import com.bralefen.imchat.face.view.GifGridView;
import com.bralefen.imchat.face.view.GifGridViewTouchMoveListener;
import com.bralefen.imchat.gifemoji.adapter.GifEmojiPackageAdapter;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.manager.EventBusManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerDotIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FaceView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    private LinearLayout tabContainer;
    /**
     * Holds the user level the pages were last built for, not an id, so refreshOnUserChange can
     * tell when that level changed.
     */
    public int userId = 0;
    /**
     * Only the two-argument constructor sets this, from faceLayoutMode. A value of 1 hides the tab
     * row, changes margins and leaves out GIF and hot-package pages. The default 0 shows
     * everything.
     */
    public int layoutMode = 0;
    private ArrayList<ImageView> tabViews = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPagerDotIndicator dotIndicator = null;
    /**
     * Receives message 1203 once background loading has finished and calls back into handleMessage
     * on this view.
     */
    private WeakHandler handler = new WeakHandler(this);
    private GitTouchListener touchListener;
    private EmojiOnSendListener sendListener;
    /**
     * Pages in pager order. onPageSelected indexes this list by pager position, so it must match
     * the list handed to the ViewPagerAdapter. Every loadPages replaces it.
     */
    private ArrayList<GridView> pageViews;
    private ArrayList<EmojiViewAdapter> adapters;
    private int itemSize;
    private int verticalSpacing = 0;
    /**
     * Type key of the page last selected. loadPages resets it to 0, and onPageSelected compares
     * against it to detect a switch between types.
     */
    private int currentType = 0;
    /**
     * Inner view of the highlighted hot-package cell, or null when no cell is highlighted.
     */
    private View selectedView;
    private ScrollController scrollController = null;
    /**
     * Kept so a reload can remove the previous listener before adding a new one. Without that,
     * each loadPages would stack another listener on the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Runs on the emoji HandlerThread's looper and holds the view only weakly, so a queued message
     * does not keep a detached view alive. If the reference has been cleared, the message is
     * dropped.
     */
    private static class FaceThreadHandler extends Handler {
        private WeakReference<FaceView> viewRef;

        public FaceThreadHandler(FaceView faceView, Looper looper) {
            super(looper);
            this.viewRef = new WeakReference<>(faceView);
        }

        @Override
        public void handleMessage(Message msg) {
            FaceView view = viewRef.get();
            if (view == null) {
                return;
            }
            // 301 is the only message handled. It runs the data load on this background looper
            // instead of the UI thread.
            if (msg.what == 301) {
                view.loadEmojiData();
            }
        }
    }

    private HandlerThread emojiThread;
    private FaceThreadHandler threadHandler;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the layout mode. It has to be read before init, because init
        // branches on layoutMode.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaceView);
        layoutMode = typedArray.getInt(R.styleable.FaceView_faceLayoutMode, 0);
        typedArray.recycle();
        init(context);
    }

    public FaceView(Context context) {
        super(context);
        init(context);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A down or move asks the controller to disallow interception, so the gesture stays with
        // this view. An up or cancel allows interception again. Only ACTION_UP marks the touch as
        // released; a cancel leaves that flag as it was.
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollController.setTouchReleased(false);
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollController.setTouchReleased(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Repeats the disallow and allow requests made in dispatchTouchEvent but leaves the
        // released flag alone. Whether to intercept is still decided by RelativeLayout.
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Runs on the emoji thread. initLayout prepares EmojiHelper's static lists, then 1203 goes
     * through the WeakHandler so handleMessage builds the pages.
     */
    private void loadEmojiData() {
        EmojiHelper.getInstance().initLayout();
        handler.sendEmptyMessage(1203);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1203) {
            // Passing false avoids a loop. If the attributes are still missing, pages are built
            // from whatever lists exist instead of posting 301 again.
            loadPages(false);
        }
    }

    public void refreshOnUserChange() {
        // Pages are rebuilt only when the level has changed and data loading is enabled. GIF
        // filtering and the level-limited GIF pages both depend on the level.
        if (userId != UserUtilsLite.getUserLevel() && EmojiHelper.dataLoadEnabled) {
            userId = UserUtilsLite.getUserLevel();
            loadPages(true);
        }
    }

    public void startThread() {
        emojiThread = ShadowHandlerThread.newHandlerThread("emojiThread", "​com.bralefen.imchat.face.faceview.FaceView");
        emojiThread.start();
        // start must come before getLooper. HandlerThread.getLooper waits for a running thread's
        // looper and returns null for a thread that was never started.
        threadHandler = new FaceThreadHandler(this, emojiThread.getLooper());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init has already started a thread, so the first attach finds it alive. A new thread is
        // made only after a detach has quit the previous one. Edit mode never starts one.
        if (!isInEditMode() && (emojiThread == null || !emojiThread.isAlive())) {
            startThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The thread is quit on detach and started again when the view is re-attached.
        stopThread();
        super.onDetachedFromWindow();
    }

    public void stopThread() {
        // quit drops any pending messages, so a 301 still queued at detach never runs.
        emojiThread.quit();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Back to the first page with no hot-package cell highlighted, as the panel is when it is
     * hidden.
     */
    public void reset() {
        clearSelection();
        // setCurrentItem is called only when the adapter has pages. Passing false jumps without
        // the scroll animation.
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * Restores the background of the highlighted hot-package cell and forgets it, so the next tap
     * can highlight another cell.
     */
    public void clearSelection() {
        if (selectedView != null) {
            selectedView.setBackgroundResource(R.drawable.t);
            selectedView = null;
        }
    }

    /**
     * Orientation picks the attribute and type lists used by loadPages and onPageSelected, and it
     * also sets the grid column counts.
     */
    public boolean isWideScreen() {
        return DisplayUtils.isLandscape(getContext());
    }

    /**
     * Adds one grid for a hot-package page. A page with no emojis adds nothing, so pageViews gets
     * no entry for it.
     */
    private void addHotPackagePage(final EmojiTypeListModel typeModel, final EmojiPageModel pageModel) {
        final GridView gridView = new GridView(getContext());
        List<EmojiModel> array = new ArrayList<>();
        array.addAll(pageModel.emojis);
        if (array.size() > 0) {
            GifEmojiPackageAdapter adapter = new GifEmojiPackageAdapter(getContext(), array, typeModel.typeId);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                    if (null != view) {
                        View s = view.findViewById(R.id.Y1);
                        // Tapping the cell that is already highlighted returns early, so no second
                        // ClickHotPackageBean is posted.
                        if (selectedView == s) {
                            return;
                        }

                        // If the tapped cell has no such inner view, the current highlight stays,
                        // but the click event is still posted below.
                        if (s != null) {
                            clearSelection();
                            selectedView = s;
                            s.setBackgroundResource(R.drawable.u);
                        }
                    }
                    EmojiModel emojiModel = (EmojiModel) gridView.getAdapter().getItem(position);
                    EventBusManager.getInstance().getEventBus().post(new ClickHotPackageBean(emojiModel.title));
                    LivingLog.debug("ClickHotPackageBean", "vvvvv");
                }
            });

            // Portrait uses half of pageCount as columns and landscape all of it. For example,
            // pageCount 8 gives 4 or 8 columns; integer division makes 7 give 3 in portrait.
            int size = 2;
            if (isWideScreen()) {
                size = 1;
            }
            gridView.setNumColumns(typeModel.pageCount / size);
            gridView.setBackgroundColor(0);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setSelector(R.color.face_tab_normal);
            gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
        }
    }

    public void setTouchListener(GitTouchListener listener) {
        touchListener = listener;
    }

    public void setSendListener(EmojiOnSendListener listener) {
        sendListener = listener;
    }

    private void init(Context context) {
        inflate(context, R.layout.face_view, this);
        //只在运行时做操作，InEdit模拟器模式下不做任何执行
        if (isInEditMode()) {
            return;
        }
        startThread();
        // itemSize sets the dot sizes below. With a 20px dimension, setDotSize receives 10 and 40.
        itemSize = AppEnvLite.getAppContext().getResources().getDimensionPixelSize(com.bralefen.gift.R.dimen.a);
        userId = UserUtilsLite.getUserLevel();
        verticalSpacing = ImChatUitl.dpToPx(AppEnvLite.getAppContext(), 23);
        viewPager = findViewById(R.id.m);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabContainer = findViewById(R.id.o);
        dotIndicator = (ViewPagerDotIndicator) findViewById(R.id.n);
        dotIndicator.setIndicatorMode(1);
        dotIndicator.setDotSize(itemSize / 2, itemSize * 2);

        // The indicator starts at position 0 of 0 until populateTabs sets it from the first type.
        dotIndicator.setPosition(0, 0);

        // Mode 1 has no tab row, so the indicator is lifted 15dp from the bottom instead.
        if (layoutMode == 1) {
            tabContainer.setVisibility(View.GONE);
            LayoutParams params = (LayoutParams) dotIndicator.getLayoutParams();
            params.bottomMargin = ImChatUitl.dpToPx(AppEnvLite.getAppContext(), 15);
            dotIndicator.setLayoutParams(params);
        }

        // When loading is disabled the pager stays empty until loadPages is called from outside.
        if (EmojiHelper.dataLoadEnabled) {
            loadPages(true);
        }
    }

    public void loadPages(boolean forceReload) {
        // Type 0 is looked up first. If it is absent, the helper data is taken as not built yet.
        currentType = 0;
        EmojiAttributeModel attrModel = null;
        if (isWideScreen()) {
            attrModel = EmojiHelper.giftTypeAttributes.get(currentType);
        } else {
            attrModel = EmojiHelper.typeAttributes.get(currentType);
        }

        // A forced load with no data hands off to the emoji thread and returns. The pages are
        // built later from handleMessage with forceReload false. A non-forced load carries on even
        // without attributes.
        if (attrModel == null && forceReload) {
            threadHandler.sendEmptyMessage(301);
            return;
        }

        // New lists each time, so pages from an earlier load are not carried over.
        pageViews = new ArrayList<>();
        adapters = new ArrayList<>();

        if (isWideScreen()) {
            populateTabs(EmojiHelper.giftTypeAttributes);
            // Type lists are walked in order and each type appends its pages. A type's pages are
            // therefore contiguous, and pager positions follow list order.
            for (int i = 0; i < EmojiHelper.giftTypeModels.size(); i++) {
                EmojiTypeListModel typeModel = EmojiHelper.giftTypeModels.get(i);
                addTypePages(typeModel);
            }

            // In mode 1, landscape puts 10dp above the pager and 8dp under the indicator; portrait
            // further down uses 25dp and 15dp.
            if (layoutMode == 1) {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                if (params != null && params instanceof LayoutParams) {
                    LayoutParams layoutParams = (LayoutParams) params;
                    layoutParams.topMargin = ImChatUitl.dpToPx(getContext(), 10);
                    viewPager.setLayoutParams(layoutParams);
                }

                ViewGroup.LayoutParams params2 = dotIndicator.getLayoutParams();
                if (params != null && params instanceof LayoutParams) {
                    LayoutParams layoutParams = (LayoutParams) params2;
                    layoutParams.bottomMargin = ImChatUitl.dpToPx(getContext(), 8);
                    dotIndicator.setLayoutParams(layoutParams);
                }
            }
        } else {
            populateTabs(EmojiHelper.typeAttributes);
            for (int i = 0; i < EmojiHelper.typeModels.size(); i++) {
                EmojiTypeListModel typeModel = EmojiHelper.typeModels.get(i);
                addTypePages(typeModel);
            }

            if (layoutMode == 1) {
                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                if (params != null && params instanceof LayoutParams) {
                    LayoutParams layoutParams = (LayoutParams) params;
                    layoutParams.topMargin = ImChatUitl.dpToPx(getContext(), 25);
                    viewPager.setLayoutParams(layoutParams);
                }


                ViewGroup.LayoutParams params2 = dotIndicator.getLayoutParams();
                if (params != null && params instanceof LayoutParams) {
                    LayoutParams layoutParams = (LayoutParams) params2;
                    layoutParams.bottomMargin = ImChatUitl.dpToPx(getContext(), 15);
                    dotIndicator.setLayoutParams(layoutParams);
                }
            }
        }


        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page's adapter field, layoutMode or columnCount, is read as the page's type
                // key. Any other adapter leaves the key at 0.
                int columnCount = 0;
                if (pageViews.get(position).getAdapter() instanceof EmojiViewAdapter) {
                    columnCount = ((EmojiViewAdapter) pageViews.get(position).getAdapter()).layoutMode;
                } else if (pageViews.get(position).getAdapter() instanceof GifEmojiPackageAdapter) {
                    columnCount = ((GifEmojiPackageAdapter) pageViews.get(position).getAdapter()).columnCount;
                }

                EmojiAttributeModel attrModel = null;
                if (isWideScreen()) {
                    attrModel = EmojiHelper.giftTypeAttributes.get(columnCount);
                } else {
                    attrModel = EmojiHelper.typeAttributes.get(columnCount);
                }

                if (attrModel != null) {
                    int pageCount = attrModel.pageCount;
                    // currentPage is the offset within the type. A type whose firstIndex is 3
                    // shows dot 2 at pager position 5.
                    int currentPage = position - attrModel.firstIndex;

                    // If the type has not changed, only the dot moves. A change posts
                    // SwitchHotPackagePageBean(false) when leaving type 2 and (true) when entering
                    // it; other switches post nothing.
                    if (currentType == columnCount) {

                        dotIndicator.setPosition(currentPage, pageCount);
                    } else {
                        int previousType = currentType;
                        currentType = columnCount;
                        //发送切换到热门表情包还是其他东西
                        if (previousType == 2) {
                            EventBusManager.getInstance().getEventBus().post(new SwitchHotPackagePageBean(false));
                        } else if (currentType == 2) {
                            EventBusManager.getInstance().getEventBus().post(new SwitchHotPackagePageBean(true));
                        }

                        dotIndicator.setPosition(currentPage, pageCount);
                    }
                    // highlightTab receives the typeId and uses it as a tab position.
                    highlightTab(attrModel.typeId);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void addTypePages(final EmojiTypeListModel typeModel) {
        // A null type, a type without a page list and an empty page list all add nothing.
        if (typeModel == null || typeModel.pages == null || typeModel.pages.size() <= 0) {
            return;
        }
        for (int i = 0; i < typeModel.pages.size(); i++) {
            EmojiPageModel pageModel = typeModel.pages.get(i);
            // typeModel.currentPage selects the page kind. 0 builds plain emoji grids in either
            // layout mode; 1 builds GIF pages and 2 hot-package pages, and those two only in
            // layout mode 0.
            if (typeModel.currentPage == 0) {
                final GridView gridView = new GridView(getContext());
                EmojiViewAdapter adapter = new EmojiViewAdapter(getContext(), pageModel.emojis, typeModel.typeId);
                gridView.setAdapter(adapter);
                adapters.add(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view,
                                            int position,
                                            long id) {
                        EmojiModel emojiModel = (EmojiModel) gridView.getAdapter().getItem(position);
                        // A model whose resId is the delete drawable triggers onEmojiCancelled. Any
                        // model with a non-empty code is then also sent, so one tap can fire both
                        // callbacks.
                        if (emojiModel.resId == R.drawable.emoji_delete) {
                            if (sendListener != null) {
                                sendListener.onEmojiCancelled(emojiModel);
                            }
                        }

                        if (!TextUtils.isEmpty(emojiModel.code)) {
                            if (sendListener != null) {
                                sendListener.onEmojiSent(emojiModel);
                            }
                        }
                    }
                });

                // Columns are (pageCount + 1) / 3 in portrait and (pageCount + 1) / 2 in
                // landscape, so pageCount 20 gives 7 or 10.
                int size = 3;
                if (isWideScreen()) {
                    size = 2;
                }

                gridView.setNumColumns((typeModel.pageCount + 1) / size);
                gridView.setBackgroundColor(0);
                gridView.setHorizontalSpacing(1);
                gridView.setVerticalSpacing(verticalSpacing);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setSelector(R.color.face_tab_normal);
                gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                gridView.setGravity(Gravity.CENTER);
                pageViews.add(gridView);
            }

            if (layoutMode == 0) {
                if (typeModel.currentPage == 1) {
                    // A GIF page whose pageIndex exceeds the level limit ends the whole method, so
                    // no later page of this type is added either.
                    if (EmojiHelper.getInstance().getUserLevelLimit() < pageModel.pageIndex) {
                        return;
                    }
                    addGifPage(typeModel, pageModel);
                } else if (typeModel.currentPage == 2) {
                    addHotPackagePage(typeModel, pageModel);
                }
            }
        }
    }

    private void addGifPage(final EmojiTypeListModel typeModel, final EmojiPageModel pageModel) {
        final GifGridView gridView = new GifGridView(getContext());
        // Each emoji's width field is compared with levels here and in the click handler, so it
        // acts as the level the emoji needs.
        int levelLimit = EmojiHelper.getInstance().getUserLevelLimit();
        List<EmojiModel> array = new ArrayList<>();
        // Users at or above the limit see every emoji. Others see those with width up to the
        // limit, which can include emojis above their own level. For example, with limit 10 and
        // level 5, widths 3, 8 and 12 show 3 and 8, and tapping 8 shows the toast.
        if (levelLimit <= UserUtilsLite.getUserLevel()) {
            array.addAll(pageModel.emojis);
        } else {
            for (int i = 0; i < pageModel.emojis.size(); i++) {
                if (pageModel.emojis.get(i).width <= levelLimit) {
                    array.add(pageModel.emojis.get(i));
                }
            }
        }

        if (array.size() > 0) {
            EmojiViewAdapter adapter = new EmojiViewAdapter(getContext(), array, typeModel.typeId);
            gridView.setAdapter(adapter);
            adapters.add(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                    EmojiModel emojiModel = (EmojiModel) gridView.getAdapter().getItem(position);
                    // Only emojis at or below the user's level reach onEmojiSelected. The rest
                    // show a toast instead.
                    if (emojiModel.width <= UserUtilsLite.getUserLevel()) {
                        if (sendListener != null) {
                            sendListener.onEmojiSelected(emojiModel);
                        }
                    } else {
                        ToastUtils.showToast(getContext(),
                                StringUtilsLite.getString(R.string.D0));
                    }
                }
            });
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Only a real item position starts a drag and consumes the long press.
                    // Otherwise false lets it pass on.
                    if (pos != -1) {
                        gridView.startDrag(pos);
                        return true;
                    }
                    return false;
                }
            });
            gridView.setTouchMoveListener(new GifGridViewTouchMoveListener() {

                @Override
                public void onDragChanged(int previous, int current) {
                    // When a drag ends, both the current and the previous cell are deselected
                    // before onGifRelease.
                    View curView = gridView.getChildAt(current);
                    if (curView != null) {
                        EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) curView.getTag();
                        if (holder != null) {
                            holder.container.setSelected(false);
                        }
                    }
                    View preView = gridView.getChildAt(previous);
                    if (preView != null) {
                        EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) preView.getTag();
                        if (holder != null) {
                            holder.container.setSelected(false);
                        }
                    }
                    if (touchListener != null) {
                        touchListener.onGifRelease();
                    }
                }

                @Override
                public void onDragMove(int previous, int current, float start_x, float start_y, float move_x, float move_y) {
                    // During a move, the cell under the finger is marked selected and the one left
                    // behind is cleared. The touch listener then gets the emoji and the
                    // coordinates.
                    EmojiModel emoji = (EmojiModel) gridView.getAdapter().getItem(current);
                    View curView = gridView.getChildAt(current);
                    if (curView != null) {
                        EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) curView.getTag();
                        if (holder != null) {
                            holder.container.setSelected(true);
                        }
                    }
                    View preView = gridView.getChildAt(previous);
                    if (preView != null) {
                        EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) preView.getTag();
                        if (holder != null) {
                            holder.container.setSelected(false);
                        }
                    }
                    if (touchListener != null) {
                        touchListener.onGifTouch(emoji, current, start_x, start_y, move_x, move_y);
                    }
                }
            });

            // Same column rule as hot-package pages: half of pageCount in portrait, all of it in
            // landscape.
            int size = 2;
            if (isWideScreen()) {
                size = 1;
            }

            gridView.setNumColumns(typeModel.pageCount / size);
            gridView.setBackgroundColor(0);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setSelector(R.color.face_tab_normal);
            gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
        }
    }

    private void populateTabs(LinkedHashMap<Integer, EmojiAttributeModel> attributes) {
        // Tabs and tab views from an earlier load are cleared so a rebuild does not duplicate
        // them.
        if (tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViews();
        }
        if (tabViews.size() > 0) {
            tabViews.clear();
        }
        if (attributes.size() > 0) {
            int space = ImChatUitl.dpToPx(AppEnvLite.getAppContext(), 10);
            int widthOfHeight = ImChatUitl.dpToPx(AppEnvLite.getAppContext(), 46);
            // attributes.get(i) looks up by Integer key, not by insertion order. Only keys 0 to
            // size-1 can produce tabs, and a missing key is skipped.
            for (int i = 0; i < attributes.size(); i++) {
                final EmojiAttributeModel attributeModel = attributes.get(i);
                if (attributeModel != null) {
                    ImageView view = new ImageView(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthOfHeight, LinearLayout.LayoutParams.MATCH_PARENT);
                    view.setPadding(space, space, space, space);
                    view.setLayoutParams(layoutParams);
                    view.setTag(attributeModel);
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    view.setImageResource(attributeModel.iconRes);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EmojiAttributeModel selected = (EmojiAttributeModel) v.getTag();
                            if (selected != null) {
                                int current = viewPager.getCurrentItem();
                                //之前所在滑动位置不在这个tab中时，才发生跳转
                                if (current < selected.firstIndex || current > selected.lastIndex) {
                                    viewPager.setCurrentItem(selected.firstIndex, false);
                                }

                                // Tapping the type-2 tab also logs an analytics event.
                                if (selected.typeId == 2) {
                                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "click_messagememes");
                                }
                            }
                            // The highlight moves even when the tap did not move the pager.
                            highlightTab(selected.typeId);
                        }
                    });

                    // The tab built at i == 0 starts highlighted, and it also sets the indicator
                    // from its firstIndex and pageCount.
                    if (i == 0) {
                        view.setBackgroundResource(R.color.a);
                    } else {
                        view.setBackgroundResource(R.color.face_tab_normal);
                    }

                    tabViews.add(view);
                    tabContainer.addView(view);

                    if (i == 0) {
                        int pageCount = attributeModel.pageCount;
                        int pageIndex = attributeModel.firstIndex;
                        dotIndicator.setPosition(pageIndex, pageCount);
                    }
                }
            }
        }
    }

    private void highlightTab(int type) {
        // type is used as an index into tabViews. With 3 tabs, type 1 highlights the middle tab,
        // and type 3 or more leaves every highlight unchanged.
        if (tabViews.size() > type) {
            for (int i = 0; i < tabViews.size(); i++) {
                if (type == i) {
                    tabViews.get(i).setBackgroundResource(R.color.a);
                } else {
                    tabViews.get(i).setBackgroundResource(R.color.face_tab_normal);
                }
            }
        }
    }

    public void setScrollController(ScrollController controller) {
        scrollController = controller;
    }

    /**
     * Returns the type key of the last selected page, as compared with 2 when the hot-package
     * switch events are posted.
     */
    public int getCurrentType() {
        return currentType;
    }
}
