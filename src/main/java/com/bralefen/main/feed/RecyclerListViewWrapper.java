package com.bralefen.main.feed;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

/**
 * A paged list: a RecyclerView with a loading, an error and an empty view on top.
 * A {@link RefreshListener} fetches the first page ({@link #refresh()}) and each next page (when
 * the list is scrolled near its end or the footer is tapped) and reports through the
 * {@link RefreshCallback} it is handed; the {@link RefreshAdapter} holds the rows and the footer.
 *
 * @param <H> the data of a first page
 * @param <F> the data of a next page
 */
public class RecyclerListViewWrapper<H, F> extends FrameLayout implements AdapterLoadingView.Listener {

    /** Loads pages; reports each one through the callback it is given. */
    public interface RefreshListener<H, F> {
        default void onRefresh(RefreshCallback<H, F> callback, boolean fromCache) {
            onRefresh(0, RefreshManager.TYPE_REFRESH, new RefreshRequest(0, RefreshManager.TYPE_REFRESH, callback));
        }

        default void onLoadMore(RefreshCallback<H, F> callback) {
            onRefresh(1, RefreshManager.TYPE_LOAD_MORE, new RefreshRequest(1, RefreshManager.TYPE_LOAD_MORE, callback));
        }

        /** The loaders that take a page request whole (page, kind and callback in one) override this. */
        default void onRefresh(int pageIndex, int refreshType, RefreshRequest request) {
        }

        /** The key under which a page request is told apart: the loader's class by default. */
        default String getRequestType(int pageIndex, int refreshType, RefreshManager.RefreshData<H, F> entity) {
            return getClass().getName();
        }
    }

    /** How a {@link RefreshListener} hands back a page. */
    public interface RefreshCallback<H, F> {
        void onRefreshResult(H data, boolean success, boolean hasMore);

        void onLoadMoreResult(F data, boolean success, boolean hasMore);

        /** {@link #onRefreshResult} as the lists that tell an error rather than a success call it. */
        default void onRefreshFinished(H data, boolean hasMore, boolean hasError) {
            onRefreshResult(data, !hasError, hasMore);
        }

        /** {@link #onLoadMoreResult} as the lists that tell an error rather than a success call it. */
        default void onLoadMoreFinished(F data, boolean hasMore, boolean hasError) {
            onLoadMoreResult(data, !hasError, hasMore);
        }
    }

    /** Told of every first page and next page result, after the list has taken it. */
    public interface OnRefreshCallBack<H, F> {
        void onHeadRefreshCallback(H data, boolean success, boolean hasMore);

        void onFootRefreshCallback(F data, boolean success, boolean hasMore);
    }

    /** Told of the list's scrolling. */
    public interface ListScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    /** Told when the user taps the error view's retry or the empty view's action. */
    public interface Listener {
        void onEmptyViewJumpClick(View emptyView);

        void onErrorViewRefreshClick(View errorView);
    }

    /**
     * Spacing of a staggered grid: horizontal space between and beside the columns, vertical space
     * below each row; spanCount is the grid's column count.
     */
    public static class StaggeredDecoration extends RecyclerView.ItemDecoration {
        protected final int horizontalSpace;
        protected final int verticalSpace;
        protected final int spanCount;

        public StaggeredDecoration(int horizontalSpace, int verticalSpace, int spanCount) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
            this.spanCount = Math.max(1, spanCount);
        }

        @Override
        public void getItemOffsets(@NonNull android.graphics.Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int half = horizontalSpace / 2;
            outRect.set(half, 0, half, verticalSpace);
        }
    }

    /** Rows of the data followed by one footer row (an {@link AdapterLoadingView}). */
    public abstract static class RefreshAdapter<H, F> extends RecyclerView.Adapter<FeedViewHolder> {

        public static final int VIEW_TYPE_FOOTER = Integer.MIN_VALUE + 1;

        /** The first commit's subclasses read the context under both names. */
        protected final Context mContext;
        protected final Context context;
        protected final AdapterLoadingView.Listener loadingListener;
        private int footerState = AdapterLoadingView.STATE_HIDDEN;
        private boolean footerEnabled = true;

        public RefreshAdapter(AdapterLoadingView.Listener listener, Context context) {
            this.loadingListener = listener;
            this.mContext = context;
            this.context = context;
        }

        /** The number of data rows; an adapter that names it getRealItemCount overrides that instead. */
        public int getDataCount() {
            return getRealItemCount();
        }

        public int getRealItemCount() {
            return getDataSize();
        }

        /** The number of data rows, as the adapters that name it getDataSize give it. */
        public int getDataSize() {
            return getContentItemCount();
        }

        /** The number of data rows, as the adapters that name it getContentItemCount give it. */
        public int getContentItemCount() {
            return 0;
        }

        public int getDataViewType(int position) {
            return getRealItemViewType(position);
        }

        public int getRealItemViewType(int position) {
            return getItemType(position);
        }

        public int getItemType(int position) {
            return getContentItemViewType(position);
        }

        public int getContentItemViewType(int position) {
            return 0;
        }

        protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return onCreateRealViewHolder(parent, viewType);
        }

        protected FeedViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemViewHolder(parent, viewType);
        }

        protected FeedViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createFeedViewHolder(parent, viewType);
        }

        protected FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
            return onCreateContentViewHolder(parent, viewType);
        }

        protected FeedViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            throw new IllegalStateException("no data rows of type " + viewType);
        }

        protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
            onBindRealViewHolder(holder, position);
        }

        protected void onBindRealViewHolder(FeedViewHolder holder, int position) {
            onBindItemViewHolder(holder, position);
        }

        protected void onBindItemViewHolder(FeedViewHolder holder, int position) {
            bindFeedViewHolder(holder, position);
        }

        protected void bindFeedViewHolder(FeedViewHolder holder, int position) {
            onBindContentViewHolder(holder, position);
        }

        protected void onBindContentViewHolder(FeedViewHolder holder, int position) {
        }

        /** A row came on screen (the adapters' onViewAttachedToWindow hands it here); nothing by default. */
        public void attachFeedViewHolder(FeedViewHolder holder) {
        }

        /** Whether the adapter's page is the one selected in its pager. */
        private boolean fragSelected;

        public void setFragSelected(boolean selected) {
            fragSelected = selected;
        }

        public boolean isFragSelected() {
            return fragSelected;
        }

        /** Replaces the rows with a first page (onRefreshData in the adapters that name it so). */
        protected void refreshData(H data) {
            onRefreshData(data);
        }

        protected void onRefreshData(Object data) {
            onAppendCardData(data);
        }

        /** Replaces the rows with a first page, in the adapters that name it so. */
        protected void onAppendCardData(Object data) {
            setItemsFromObject(data);
        }

        /** Replaces the rows with a first page, in the adapters that name it so. */
        public void setItemsFromObject(Object data) {
        }

        /** Adds a next page after the rows (onLoadMoreData in the adapters that name it so). */
        protected void appendData(F data) {
            onLoadMoreData(data);
        }

        protected void onLoadMoreData(Object data) {
            loadMoreData(data);
        }

        /** Adds a next page after the rows, in the adapters that name it so. */
        protected void loadMoreData(Object data) {
            onAppendData(data);
        }

        /** Adds a next page after the rows, in the adapters that name it so. */
        protected void onAppendData(Object data) {
            setData(data);
        }

        /** Adds a next page after the rows, in the adapters that name it so. */
        public void setData(Object data) {
        }

        public boolean isEmpty() {
            return getDataCount() == 0;
        }

        /**
         * Lets an adapter dress the footer once its state is set (its own tips at the end of a
         * capped list, say); isError when the last page failed. Nothing by default.
         */
        protected void updateLoadingView(AdapterLoadingView loadingView, boolean isEmpty, boolean isError) {
        }

        /** Whether the footer row is part of the list at all. */
        public void setLoadingEnabled(boolean enabled) {
            if (footerEnabled != enabled) {
                footerEnabled = enabled;
                notifyDataSetChanged();
            }
        }

        /**
         * Whether the footer row is part of the list (the footerEnabled flag): setLoadingEnabled, run
         * on the main looper next. A row's holder may set it while the list lays out (the anchor
         * wishes row does as it is made), when the row count must not change yet.
         */
        public void setFooterEnabled(boolean enabled) {
            new Handler(Looper.getMainLooper()).post(() -> setLoadingEnabled(enabled));
        }

        /** A row is in view once the list has come to rest (the topic page tells each); nothing by default. */
        public void onItemVisible(int position) {
        }

        /** The list laid out again after its data changed; nothing by default. */
        public void onLayoutRefresh() {
        }

        /** Takes an item out of the list; the subclasses that hold the data do the work. */
        public void removeItem(Object item) {
        }

        /** Whether another page follows the rows: the footer loads it, or shows the end of the list. */
        public void setHasMore(boolean more) {
            setFooterState(more ? AdapterLoadingView.STATE_LOADING : AdapterLoadingView.STATE_NO_MORE);
        }

        /**
         * A first page and how its load ended, as an adapter that is handed a result (not the
         * wrapper) takes it: the rows are replaced when it went through, and the footer shows
         * whether more follow, or the error.
         */
        public void updateData(H data, boolean success, boolean more) {
            if (success) {
                refreshData(data);
                setHasMore(more);
            } else {
                setLoadSuccess(false);
            }
        }

        /** Whether the rows' last load went through; a failed one shows the footer's error. */
        public void setLoadSuccess(boolean success) {
            if (!success) {
                setFooterState(AdapterLoadingView.STATE_ERROR);
            }
        }

        /** One of the AdapterLoadingView.STATE_ constants. */
        public void setFooterState(int state) {
            footerState = state;
            if (footerEnabled) {
                notifyItemChanged(getDataCount());
            }
        }

        public int getFooterState() {
            return footerState;
        }

        @Override
        public int getItemCount() {
            return getDataCount() + (footerEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (footerEnabled && position == getDataCount()) {
                return VIEW_TYPE_FOOTER;
            }
            return getDataViewType(position);
        }

        @NonNull
        @Override
        public FeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_FOOTER) {
                AdapterLoadingView footer = new AdapterLoadingView(parent.getContext());
                footer.setListener(loadingListener);
                return new FeedViewHolder(footer);
            }
            return onCreateDataViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedViewHolder holder, int position) {
            if (holder.itemView instanceof AdapterLoadingView && getItemViewType(position) == VIEW_TYPE_FOOTER) {
                AdapterLoadingView footer = (AdapterLoadingView) holder.itemView;
                footer.setListener(loadingListener);
                footer.setLoadState(footerState);
                updateLoadingView(footer, isEmpty(), footerState == AdapterLoadingView.STATE_ERROR);
                ViewGroup.LayoutParams lp = footer.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                return;
            }
            onBindDataViewHolder(holder, position);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
                            return grid.getSpanCount();
                        }
                        return old.getSpanSize(position);
                    }
                });
            }
        }
    }

    protected final RecyclerView recyclerView;
    protected final ViewLoading loadingView;
    protected final ViewError errorView;
    protected final ViewEmpty emptyView;

    private RefreshAdapter<H, F> adapter;
    private RefreshListener<H, F> dataLoader;
    private Listener listener;
    private OnRefreshCallBack<H, F> refreshCallBack;
    private boolean hasMore;
    /** The page shown was put back from a saved state rather than loaded; a refresh clears it. */
    private boolean restored;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadMoreEnabled = true;
    private boolean canScroll = true;
    /** With refreshing off, refresh() fetches nothing and the list holds what is put in it. */
    private boolean refreshEnabled = true;
    private final SwipeToLoadLayout swipeLayout;
    /** A tip above the rows (the sea chat's), inflated only by a list that shows it. */
    private final android.view.ViewStub tipsViewStub;
    /** Bumped by every refresh: the results of older requests are dropped. */
    private int generation;

    public RecyclerListViewWrapper(Context context) {
        this(context, null);
    }

    public RecyclerListViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerListViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        swipeLayout = new SwipeToLoadLayout(context);
        swipeLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipsViewStub = new android.view.ViewStub(context, com.bralefen.R.layout.hailiao_tips_layout);
        addView(tipsViewStub, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadingView = new ViewLoading(context);
        errorView = new ViewError(context);
        emptyView = new ViewEmpty(context);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);

        errorView.retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onErrorViewRefreshClick(errorView);
                } else {
                    refresh();
                }
            }
        });
        emptyView.setOnJumpClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyViewJumpClick(emptyView);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 || dx > 0) {
                    loadMoreIfNearEnd();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull android.view.MotionEvent e) {
                return !canScroll && e.getActionMasked() == android.view.MotionEvent.ACTION_MOVE;
            }
        });
    }

    public void setup(RecyclerView.LayoutManager layoutManager, RefreshAdapter<H, F> adapter,
                      RefreshListener<H, F> dataLoader, RecyclerView.ItemDecoration decoration) {
        this.adapter = adapter;
        this.dataLoader = dataLoader;
        recyclerView.setLayoutManager(layoutManager);
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
    }

    /** What the list lets the user do: 1 pull to refresh, 2 load the next page at the end (3 both). */
    public void setMode(int mode) {
        setRefreshEnabled((mode & 1) != 0);
        setLoadMoreEnabled((mode & 2) != 0);
    }

    /** The adapter position of a row view of the list (or a view inside one), -1 for none. */
    public int getItemPosition(android.view.View view) {
        android.view.View row = recyclerView.findContainingItemView(view);
        return row == null ? -1 : recyclerView.getChildAdapterPosition(row);
    }

    public void setDataLoader(RefreshListener<H, F> dataLoader) {
        this.dataLoader = dataLoader;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnRefreshCallBack(OnRefreshCallBack<H, F> refreshCallBack) {
        this.refreshCallBack = refreshCallBack;
    }

    public android.view.ViewStub getTipsViewStub() {
        return tipsViewStub;
    }

    /** The list itself, under the name the topic page calls. */
    public View getContentView() {
        return getRecyclerView();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ViewLoading getLoadingView() {
        return loadingView;
    }

    public ViewError getErrorView() {
        return errorView;
    }

    public ViewEmpty getEmptyView() {
        return emptyView;
    }

    public RefreshAdapter<H, F> getAdapter() {
        return adapter;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /** For rows put into the adapter directly (a restored page): whether a next page follows. */
    public void setHasMore(boolean more) {
        hasMore = more;
        if (adapter != null) {
            adapter.setFooterState(footerStateFor(more));
        }
    }

    public boolean getRestored() {
        return restored;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    /** For rows put into the adapter directly: 1 shows the list, 2 the empty view. */
    public void setViewState(int state) {
        if (state == 2) {
            showEmpty();
        } else if (state == 1) {
            showContent();
        }
    }

    /** A first load is about to start: the error and empty views give way (see {@link #showLoading()}). */
    public void prepareLoading() {
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    public void addListScrollListener(final ListScrollListener scrollListener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scrollListener.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                scrollListener.onScrollStateChanged(rv, newState);
            }
        });
    }

    /** Pads the list on every side by padding pixels; the rows scroll through the padding. */
    public void setListPadding(int padding) {
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(padding, padding, padding, padding);
    }

    /** The empty view starts hidden, until a first page comes back empty. */
    public void initEmptyView() {
        emptyView.setVisibility(GONE);
    }

    /** Takes a row out of the list; the empty view shows once no row is left. */
    public void removeItem(Object item) {
        if (adapter == null) {
            return;
        }
        adapter.removeItem(item);
        if (adapter.isEmpty()) {
            showEmpty();
        }
    }

    /** The pull-to-refresh layout around the list. */
    public SwipeToLoadLayout getSwipeLayout() {
        return swipeLayout;
    }

    /** Whether a first page is being fetched. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** Whether a next page is being fetched. */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Paging on or off; off fetches first pages only and hides the footer. */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (adapter != null) {
            adapter.setLoadingEnabled(enabled);
        }
    }

    /** With paging off only first pages are fetched and the footer stays hidden. */
    public void loadMoreDisabled() {
        loadMoreEnabled = false;
        if (adapter != null) {
            adapter.setLoadingEnabled(false);
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Forgets the paging state, as before the first refresh. */
    public void resetLoadState() {
        generation++;
        hasMore = false;
        refreshing = false;
        loadingMore = false;
        if (adapter != null) {
            adapter.setFooterState(AdapterLoadingView.STATE_HIDDEN);
        }
    }

    /**
     * The page showing the list came back to the front: the first page is fetched when nothing is
     * shown and nothing is loading yet, or always with force.
     */
    public void onPageResumed(boolean force) {
        if (force || ((adapter == null || adapter.isEmpty()) && !refreshing)) {
            refresh();
        }
    }

    /** The view that holds the list while it refreshes: the wrapper itself. */
    public View getRefreshView() {
        return this;
    }

    /**
     * A vertical list that also asks for the next page when a layout pass ends with the last rows
     * in view, so a first page too short to scroll still pages on.
     */
    public class CleverLoadingLinearLayoutManager extends LinearLayoutManager {
        public CleverLoadingLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            post(RecyclerListViewWrapper.this::loadMoreIfNearEnd);
        }
    }

    /** As {@link CleverLoadingLinearLayoutManager}, for a grid of spanCount columns. */
    public class CleverLoadingGridManager extends GridLayoutManager {
        public CleverLoadingGridManager(Context context, int spanCount, RecyclerView recyclerView) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            post(RecyclerListViewWrapper.this::loadMoreIfNearEnd);
        }
    }

    /**
     * A staggered grid of the wrapper's list that, like {@link CleverLoadingLinearLayoutManager},
     * asks for the next page when a layout pass ends with the last rows in view.
     */
    public static class CleverLoadingStaggeredLayoutManagerStatic extends StaggeredGridLayoutManager {
        private final RecyclerListViewWrapper<?, ?> wrapper;

        public CleverLoadingStaggeredLayoutManagerStatic(RecyclerListViewWrapper<?, ?> wrapper, int spanCount, int orientation) {
            super(spanCount, orientation);
            this.wrapper = wrapper;
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            wrapper.post(wrapper::loadMoreIfNearEnd);
        }
    }

    private Runnable scrollToTopRunnable;
    private com.aspsine.swipetoloadlayout.SwipeTrigger swipeTrigger;

    /** What brings the list back to its top when a first page arrives. */
    public void setScrollToTopRunnable(Runnable runnable) {
        scrollToTopRunnable = runnable;
    }

    /** Told when a refresh of the list ends (complete, then reset). */
    public void setSwipeTrigger(com.aspsine.swipetoloadlayout.SwipeTrigger trigger) {
        swipeTrigger = trigger;
    }

    /** Whether the user can scroll the list (a host that scrolls itself turns it off). */
    public boolean getCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** The rows start offset below the top (a header that covers the list's top); the list scrolls under it. */
    public void setTopOffset(int offset) {
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), offset, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        emptyView.setTopOffset(offset);
    }

    public void clearTopOffset() {
        setTopOffset(0);
    }

    /** The page's first load (from the loader's cache when fromCache), with the loading view. */
    public void initialRefresh(boolean fromCache) {
        refresh(fromCache, false);
    }

    /** Fetches the first page, showing the loading view while the list is empty. */
    public void refresh() {
        refresh(false, false);
    }

    /**
     * @param fromCache handed to the loader, which may answer from its cache first
     * @param silent    no loading view over the empty list while the page loads
     */
    /** Fetches the first page; isRefreshing when the user pulled (no loading view then). */
    public void refresh(boolean isRefreshing) {
        refresh(false, isRefreshing);
    }

    public void refresh(boolean fromCache, boolean silent) {
        if (dataLoader == null || !refreshEnabled) {
                return;
        }
        final int request = ++generation;
        refreshing = true;
        restored = false;
        loadingMore = false;
        if ((adapter == null || adapter.isEmpty()) && !silent) {
            showLoading();
        }
        dataLoader.onRefresh(new PageCallback(request), fromCache);
    }

    /** Fetches the next page if there is one and nothing is loading. */
    public void loadMore() {
        if (dataLoader == null || adapter == null || refreshing || loadingMore || !hasMore || !loadMoreEnabled) {
            return;
        }
        loadingMore = true;
        adapter.setFooterState(AdapterLoadingView.STATE_LOADING);
        dataLoader.onLoadMore(new PageCallback(generation));
    }

    private void loadMoreIfNearEnd() {
        if (adapter == null || !hasMore || adapter.getFooterState() == AdapterLoadingView.STATE_ERROR) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            for (int p : positions) {
                last = Math.max(last, p);
            }
        }
        if (last >= adapter.getItemCount() - 2) {
            loadMore();
        }
    }

    /** Shows a first page that came from elsewhere (a view model) rather than from the loader's callback. */
    public void refreshComplete(H data, boolean success, boolean hasMore) {
        onRefreshResult(generation, data, success, hasMore);
    }

    /** Shows a next page that came from elsewhere (a view model) rather than from the loader's callback. */
    public void loadMoreComplete(F data, boolean success, boolean hasMore) {
        onLoadMoreResult(generation, data, success, hasMore);
    }

    /** Covers the list with the loading view until a first page arrives. */
    public void showLoading() {
        showLoadingView();
    }

    /** The footer was tapped after a failed page: try that page again. */
    @Override
    public void onLoadingView(View anchor, AdapterLoadingView view, boolean loadingNextPage, boolean enableAutoPaging) {
        loadMore();
    }

    private void onRefreshResult(int request, H data, boolean success, boolean more) {
        if (request != generation) {
            return;
        }
        refreshing = false;
        if (swipeTrigger != null) {
            swipeTrigger.onComplete();
            swipeTrigger.onReset();
        }
        if (!success) {
            if (adapter == null || adapter.isEmpty()) {
                showError();
            } else {
                showContent();
            }
        } else {
            hasMore = more;
            if (adapter != null) {
                adapter.refreshData(data);
                adapter.setFooterState(footerStateFor(more));
            }
            if (scrollToTopRunnable != null) {
                scrollToTopRunnable.run();
            }
            if (adapter == null || adapter.isEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        }
        if (refreshCallBack != null) {
            refreshCallBack.onHeadRefreshCallback(data, success, more);
        }
    }

    private void onLoadMoreResult(int request, F data, boolean success, boolean more) {
        if (request != generation) {
            return;
        }
        loadingMore = false;
        if (!success) {
            // paging stays on, so the footer's retry asks for the same page again
            adapter.setFooterState(AdapterLoadingView.STATE_ERROR);
        } else {
            hasMore = more;
            adapter.appendData(data);
            adapter.setFooterState(footerStateFor(more));
        }
        if (refreshCallBack != null) {
            refreshCallBack.onFootRefreshCallback(data, success, more);
        }
    }

    private int footerStateFor(boolean more) {
        if (!loadMoreEnabled) {
            return AdapterLoadingView.STATE_HIDDEN;
        }
        return more ? AdapterLoadingView.STATE_LOADING : AdapterLoadingView.STATE_NO_MORE;
    }

    /** The list's own empty view (a subclass may show one of its own instead). */
    public ViewEmpty getDefaultEmptyView() {
        return emptyView;
    }

    /**
     * The states the list shows as pages arrive; each shows its view (the ...View methods below),
     * and a subclass that shows more of its own overrides these.
     */
    protected void showEmpty() {
        recyclerView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        showEmptyView();
    }

    protected void showContent() {
        showContentView();
    }

    protected void showError() {
        showErrorView();
    }

    protected void showContentView() {
        recyclerView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    protected void showEmptyView() {
        recyclerView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
    }

    protected void showLoadingView() {
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    public void showErrorView() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
    }

    /** Hands each result to the wrapper on the main thread, tagged with the refresh it belongs to. */
    private final class PageCallback implements RefreshCallback<H, F> {
        private final int request;

        PageCallback(int request) {
            this.request = request;
        }

        private void onMainThread(Runnable action) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run();
            } else {
                new Handler(Looper.getMainLooper()).post(action);
            }
        }

        @Override
        public void onRefreshResult(final H data, final boolean success, final boolean hasMore) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    RecyclerListViewWrapper.this.onRefreshResult(request, data, success, hasMore);
                }
            });
        }

        @Override
        public void onLoadMoreResult(final F data, final boolean success, final boolean hasMore) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    RecyclerListViewWrapper.this.onLoadMoreResult(request, data, success, hasMore);
                }
            });
        }
    }
}
