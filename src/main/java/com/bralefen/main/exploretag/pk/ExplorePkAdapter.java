/*
 * Shows a tag's explore page as a staggered grid: an optional row of activity cards on top, then
 * feed items drawn as PK tiles, with later pages appended at the end. All items sit in one flat
 * list inside the nested Container, and getDataViewType picks the view kind from the Java type of
 * each entry. A full refresh arrives through onAppendCardData and rebuilds the Container.
 * onAppendData adds the first section of a later page after duplicate removal, and both paths hand
 * the feeds to WatchesPagerManager under the tag id. Attach, detach and visibility changes send
 * show times to DisplayStatisticRouter, and reportBrowse sends the deepest bound position before
 * each refresh or visibility change.
 */
package com.bralefen.main.exploretag.pk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.exploretag.CategoryBeanWithCard;
import com.bralefen.main.exploretag.ScheduleHelperImpl;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.StaggeredFeedViewListenerImpl;
import com.bralefen.main.feed.stagged.StaggeredViewListener;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.main.statistic2.DisplayStatisticRouter;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.topic.model.category.Feeds;

import java.util.ArrayList;
import java.util.List;

public class ExplorePkAdapter extends RecyclerListViewWrapper.RefreshAdapter
        implements ScheduleHelperImpl.FeedProvider {

    /**
     * TYPE_UNKNOWN, TYPE_ACTIVITY and TYPE_FEED are the only codes getDataViewType returns.
     * Anything that is neither a card row nor a BaseFeed falls to TYPE_UNKNOWN, such as section
     * titles, the placeholder or the SubEmpty and SubFaile markers.
     */
    public static final int TYPE_UNKNOWN = -1;

    private ActivityView.Listener activityListener;

    /**
     * Public and replaceable through setFeedViewListener. It is used only for view types that are
     * created and bound through AdapterUtils in the default branches.
     */
    public StaggeredViewListener feedViewListener;

    public static final int TYPE_ACTIVITY = Integer.MAX_VALUE - 1;

    public static final int TYPE_FEED = Integer.MAX_VALUE - 2;
    /**
     * Highest adapter position bound since the last reportBrowse, or -1 when nothing has been
     * bound since then.
     */
    private int maxBrowsePosition = -1;

    private final String tagId;

    /**
     * Shared singleton; every call passes tagId so that statistics for this tag are kept apart
     * from other tags.
     */
    private DisplayStatisticRouter statisticRouter = DisplayStatisticRouter.getInstance();

    @Override
    protected void onAppendData(Object data) {
        appendSections((CategoryBean) data);
    }

    @Override
    protected void onAppendCardData(Object cardData) {
        applyCardBean((CategoryBeanWithCard) cardData);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachFeedViewHolder((FeedViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachFeedViewHolder((FeedViewHolder) holder);
    }

    public ExplorePkAdapter(AdapterLoadingView.Listener listener, Context context, String tagId) {
        super(listener, context);
        // Built from the constructor argument, because the tagId field is not yet assigned at this
        // point.
        feedViewListener = new StaggeredFeedViewListenerImpl(context, tagId, Events.VideoFrom.COMMON_TWO_COLUMN.name());
        this.tagId = tagId;
    }

    public void setActivityListener(ActivityView.Listener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * This class never sets it to null, but getDataCount still guards against a null Container
     * passed to setContainer.
     */
    private Container container = new Container();

    @Override
    public int getDataCount() {
        return container == null ? 0 : container.size();
    }

    @Override
    public int getDataViewType(int position) {
        Object obj = container.get(position);
        // Only the first entry can be a card row. reset puts the caller's CardInfo list there as a
        // single item, so a non-empty list whose first element is a CardInfo marks the activity
        // header.
        if (position == 0 && obj instanceof List) {
            List list = (List) obj;
            if (!list.isEmpty() && list.get(0) instanceof CardInfo) {
                return TYPE_ACTIVITY;
            }
        }
        if (obj instanceof BaseFeed) {
            return TYPE_FEED;
        }
        return TYPE_UNKNOWN;
    }

    @Override
    protected FeedViewHolder createFeedViewHolder(ViewGroup parent, int type) {
        View view = null;
        switch (type) {
            case TYPE_FEED:

                view = new PkFeedItemView(context);
                break;
            case TYPE_ACTIVITY:
                view = new ActivityView(context);
                ((ActivityView) view).setListener(activityListener);
                break;
            case TYPE_UNKNOWN:
                view = new TextView(context);
                break;
            // Reached only for codes other than the three defined here, which cannot come from
            // getDataViewType. These holders are built by AdapterUtils with the shared
            // feedViewListener.
            default:
                return AdapterUtils.createViewHolder(type, feedViewListener, context, parent, null);

        }
        return new FeedViewHolder(view);
    }

    protected void applyCardBean(CategoryBeanWithCard bean) {
        // The browse depth of the content being replaced is reported before that content is
        // dropped.
        reportBrowse();
        CategoryBean categoryBean = bean.categoryBean;

        List<CardInfo> cardInfos = bean.cards;
        List<Feeds> feedsList = categoryBean != null ? categoryBean.sections : null;
        // The title bean is passed as null, so a refresh never inserts a TitleCategoryBean entry,
        // and getSubPosition stays -1 unless something else adds one.
        container.reset(null, cardInfos, feedsList);

        // without cards, a placeholder item takes the first position
        if (cardInfos == null || cardInfos.size() == 0) {
            if (container.list != null) {
                container.list.add(0, new Object());
            }
        }

        // Feeds are registered in two steps: first the flattened feeds of the Container's
        // sections, then, after the grid is notified, all feeds from the category bean.
        List<BaseFeed> baseFeeds = container.getBaseFeedList();
        if (baseFeeds != null && baseFeeds.size() > 0) {
            WatchesPagerManager.getInstance().putFeeds(this.tagId, baseFeeds);
        }
        notifyDataSetChanged();
        if (categoryBean != null) {
            WatchesPagerManager.getInstance().putFeeds(this.tagId, categoryBean.getAllFeeds());
        }

    }

    @Override
    public void attachFeedViewHolder(final FeedViewHolder holder) {
        super.attachFeedViewHolder(holder);
        // The show time marked here is the start of the span that detachFeedViewHolder or
        // onVisibilityChanged later reports.
        holder.markShowTime();
        // The attach report is posted to the view's message queue, so the router receives the view
        // on a later pass of the UI thread rather than inside the attach callback.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                statisticRouter.onViewAttached(tagId, holder.itemView);
            }
        });
    }

    /**
     * Calls the superclass onViewDetachedFromWindow, then reports the time from the holder's
     * marked show time until now for this tag.
     */
    public void detachFeedViewHolder(FeedViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        long endTime = System.currentTimeMillis();
        long beginTime = viewHolder.getShowTime();
        statisticRouter.onViewDetached(beginTime, endTime, tagId, viewHolder.itemView);
    }

    /**
     * Treats every child currently on screen as detached: each FeedViewHolder reports a span that
     * ends now, and only then are the tag's statistics turned on or off. Browse depth is flushed
     * first, so the depth count starts again after each visibility change.
     */
    public void onVisibilityChanged(boolean visible, RecyclerView recyclerView) {
        reportBrowse();
        if (recyclerView != null) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
                if (viewHolder != null && viewHolder instanceof FeedViewHolder) {
                    long endTime = System.currentTimeMillis();
                    long beginTime = ((FeedViewHolder) viewHolder).getShowTime();
                    statisticRouter.onViewDetached(beginTime, endTime, tagId, ((FeedViewHolder) viewHolder).itemView);
                }
            }
        }
        statisticRouter.setTagEnabled(tagId, visible);
    }

    /**
     * Only the first section of a loaded page is used; any other sections in the bean are ignored.
     */
    protected void appendSections(CategoryBean bean) {
        if (bean == null || bean.sections == null || bean.sections.size() == 0) {
            return;
        }
        // The count taken before appending is the start of the inserted range. With 30 items and
        // 10 new feeds left after duplicate removal, items 30 to 39 are notified as inserted.
        int itemCount = getDataCount();
        List<BaseFeed> baseFeeds = container.append(bean.sections.get(0));
        int count = baseFeeds == null ? 0 : baseFeeds.size();
        // When every incoming feed was already present, nothing is notified and
        // WatchesPagerManager is not called.
        if (count > 0) {
            notifyItemRangeInserted(itemCount, count);
            WatchesPagerManager.getInstance().appendFeeds(this.tagId, baseFeeds);
        }
    }

    @Override
    protected void bindFeedViewHolder(FeedViewHolder holder, final int position) {
        // Tracks the deepest position bound so far; reportBrowse sends this value and resets it.
        if (position > maxBrowsePosition) {
            maxBrowsePosition = position;
        }
        // Uses getItemViewType, so the type matches the one the holder was created with in
        // createFeedViewHolder.
        int type = getItemViewType(position);
        View view = holder.itemView;
        // TYPE_UNKNOWN views, such as the placeholder or section titles, are left unbound.
        if (type != TYPE_UNKNOWN) {
            switch (type) {
                case TYPE_ACTIVITY:
                    bindActivityView((ActivityView) view, container.cardInfos);
                    // The card row spans every column of the staggered grid instead of one cell.
                    setFullSpanLayoutParams(view);
                    break;
                case TYPE_FEED:
                    BaseFeed feed = (BaseFeed) container.get(position);
                    bindPkFeedItem((PkFeedItemView) view, feed);
                    break;
                default:
                    BaseFeed normalFeed = (BaseFeed) container.get(position);
                    AdapterUtils.bindView(type, view, normalFeed, FeedGridView.ShowConfig.DEFAULT);
                    break;
            }
        }
    }

    public void bindPkFeedItem(PkFeedItemView view, BaseFeed feed){
       // Every TYPE_FEED item bound here must be a BaseFocusFeed, since this cast throws
       // ClassCastException for any other BaseFeed.
       BaseFocusFeed feed1 = (BaseFocusFeed) feed;
       view.setPkData(feed1.image, null);
    }

    private void bindActivityView(ActivityView view, List<CardInfo> cardInfos) {
        // An empty card list hides the row with GONE, so the row takes no space.
        if (cardInfos == null || cardInfos.size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setData(cardInfos);
        }
        // A null listener does not clear the one set when the view was created.
        if (activityListener != null) {
            view.setListener(activityListener);
        }
    }

    private void setFullSpanLayoutParams(View view) {
        // Assumes any existing layout params come from StaggeredGridLayoutManager. When the view
        // has none yet, full-width, wrap-content params are attached first so that setFullSpan has
        // an object to change.
        StaggeredGridLayoutManager.LayoutParams layoutParams
                = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }

        layoutParams.setFullSpan(true);
    }


    public void setFeedViewListener(StaggeredViewListener feedViewListener) {
        this.feedViewListener = feedViewListener;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Replaces all data at once and triggers a full redraw.
     */
    public void setContainer(Container container) {
        this.container = container;
        notifyDataSetChanged();
    }
    public void onPageHidden() {
        if (statisticRouter != null) {
            statisticRouter.setTagEnabled(this.tagId, false);
        }
    }

    public void setPageVisible(boolean visible) {
        if (statisticRouter != null) {
            statisticRouter.setTagEnabled(this.tagId, visible);
        }
    }

    /**
     * Returns null for indexes out of range and for entries that are not feeds, such as the card
     * row or section titles.
     */
    @Override
    public BaseFeed getFeed(int index) {
        if (index >= 0 && index < container.size()) {
            Object obj = container.get(index);
            if (obj instanceof BaseFeed) {
                return (BaseFeed) obj;
            }
        }
        return null;
    }

    /**
     * Marker entry placed by onSubEmpty. It carries no data and is shown as TYPE_UNKNOWN.
     */
    static class SubEmpty {

    }

    /**
     * Marker entry placed by onSubFail, handled the same way as SubEmpty.
     */
    static class SubFaile {

    }

    /**
     * Adds no behavior of its own; all offsets come from StaggeredDecoration.
     */
    public class ItemDecoration extends RecyclerListViewWrapper.StaggeredDecoration {

        public ItemDecoration(int space, int headNum, int footNum) {
            super(space, headNum, footNum);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    /**
     * Holds the flat item list the adapter indexes into, together with the card list and section
     * list it was built from. feedList keeps feeds grouped by section, while list holds one entry
     * per grid item.
     */
    public static class Container implements Parcelable {

        /**
         * Raw list because it mixes the card list, TitleCategoryBean, section title strings,
         * BaseFeed items and marker objects.
         */
        public ArrayList list = new ArrayList();
        public List<CardInfo> cardInfos = new ArrayList<>();
        public List<Feeds> feedList = new ArrayList<>();


        public TitleCategoryBean titleCategoryBean;

        public Container() {
        }

        /**
         * Only cardInfos, titleCategoryBean and feedList are read back, matching writeToParcel.
         * The list is not parcelled, so a Container created here has an empty list and size 0.
         */
        protected Container(Parcel in) {
            cardInfos = in.createTypedArrayList(CardInfo.CREATOR);
            titleCategoryBean = in.readParcelable(TitleCategoryBean.class.getClassLoader());
            feedList = in.createTypedArrayList(Feeds.CREATOR);
        }

        /**
         * Entries are added in this order: the card row, then the title bean if it has subitems,
         * then for each section an optional title followed by its feeds. Example: cards plus two
         * sections of three feeds each give nine entries: the card list, title A, three feeds,
         * title B and three feeds.
         */
        public void reset(TitleCategoryBean titleCategoryBean, List<CardInfo> cardInfos, List<Feeds> sections) {
            clear();

            if (cardInfos != null && cardInfos.size() > 0) {
                this.cardInfos.addAll(cardInfos);
                // The caller's list object itself, not the copy in this.cardInfos, becomes the
                // first entry.
                this.list.add(cardInfos);
            }

            if (titleCategoryBean != null && titleCategoryBean.hasSub()) {
                this.list.add(titleCategoryBean);
                this.titleCategoryBean = titleCategoryBean;
            }

            if (sections != null) {
                this.feedList.addAll(sections);
                // section titles are only listed when there is more than one section
                boolean hasTitle = sections.size() != 1;
                for (int i = 0, len = sections.size(); i < len; i++) {
                    Feeds section = sections.get(i);
                    List<BaseFeed> feeds = section.feeds;
                    if (hasTitle) {
                        this.list.add(section.title);
                    }
                    this.list.addAll(feeds);
                }
            }
        }

        /**
         * Incoming feeds are copied before duplicate removal, so the Feeds object's own list is
         * not changed by that step. The copy is merged into the last section rather than starting
         * a new one, and no section title is added. When there is no section yet, the incoming
         * Feeds object itself becomes the only section, keeping its own list.
         */
        public List<BaseFeed> append(Feeds feeds) {
            if (feeds == null) {
                return null;
            }
            List<BaseFeed> baseFeeds = feeds.feeds;
            if (baseFeeds == null || baseFeeds.size() == 0) {
                return null;
            }
            List<BaseFeed> baseFeedsNew = new ArrayList<>(baseFeeds.size());
            baseFeedsNew.addAll(baseFeeds);
            // The copy is checked against every feed currently held in feedList; whatever remains
            // in the copy is added and returned.
            FeedBeanHelper.removeDuplicates(getBaseFeedList(), baseFeedsNew);
            if (this.feedList.size() == 0) {
                this.feedList.add(feeds);
            } else {
                Feeds feed = this.feedList.get(this.feedList.size() - 1);
                if (feed.feeds == null) {
                    feed.feeds = new ArrayList<>();
                }
                feed.feeds.addAll(baseFeedsNew);
            }
            this.list.addAll(baseFeedsNew);
            return baseFeedsNew;
        }

        /**
         * Flattens the sections in order, which skips titles, cards and markers; the capacity is
         * sized from the full item count.
         */
        public List<BaseFeed> getBaseFeedList() {
            List<BaseFeed> baseFeeds = new ArrayList<>(this.list.size());

            for (int i = 0; i < feedList.size(); i++) {
                List<BaseFeed> feeds = feedList.get(i).feeds;
                baseFeeds.addAll(feeds);
            }
            return baseFeeds;
        }

        public Object get(int index) {
            return this.list.get(index);
        }

        public void clear() {
            list.clear();
            cardInfos.clear();
            titleCategoryBean = null;
            feedList.clear();
        }

        /**
         * Index of the first TitleCategoryBean entry, or -1 when there is none.
         */
        public int getSubPosition() {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Object obj = list.get(i);
                if (obj instanceof TitleCategoryBean) {
                    return i;
                }
            }
            return -1;
        }

        public int size() {
            return this.list.size();
        }

        public void refreshSub(CategoryBean categoryBean) {

        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(cardInfos);
            dest.writeParcelable(titleCategoryBean, flags);
            dest.writeTypedList(feedList);
        }


        public static final Creator<Container> CREATOR = new Creator<Container>() {

            public Container parseParcel(Parcel source) {
                return new Container(source);
            }

            public Container[] newContainerArray(int size) {
                return new Container[size];
            }


            @Override
            public Container createFromParcel(Parcel source) {
                return parseParcel(source);
            }

            @Override
            public Container[] newArray(int size) {
                return newContainerArray(size);
            }
        };

        /**
         * Inserts a SubEmpty marker right after the title bean and drops every entry after it.
         * Example: a title at index 1 in a list of 10 leaves three entries: entry 0, the title and
         * the marker. It does not notify the adapter and does not change feedList.
         */
        public void onSubEmpty() {
            int position = getSubPosition();
            if (position >= 0) {

                SubEmpty subEmpty = new SubEmpty();
                int viewPosition = position + 1;
                this.list.add(viewPosition, subEmpty);
                while (this.list.size() > viewPosition + 1) {
                    this.list.remove(viewPosition + 1);
                }

            }
        }

        /**
         * Same trimming as onSubEmpty, but with a SubFaile marker.
         */
        public void onSubFail() {
            int position = getSubPosition();
            if (position >= 0) {
                SubFaile subFaile = new SubFaile();
                int viewPosition = position + 1;
                this.list.add(viewPosition, subFaile);
                while (this.list.size() > viewPosition + 1) {
                    this.list.remove(viewPosition + 1);
                }
            }
        }

        /**
         * Removes only BaseFeed entries; for any other entry the list is unchanged and null is
         * returned. feedList is not updated, so getBaseFeedList still includes the removed feed.
         */
        public BaseFeed removeAt(int positionForAdapter) {
            Object obj = this.list.get(positionForAdapter);
            if (obj instanceof BaseFeed) {
                this.list.remove(positionForAdapter);
                return (BaseFeed) obj;
            }
            return null;
        }

        public void addAt(int position, BaseFeed feed) {
            this.list.add(position, feed);
        }
    }

    /**
     * Sends the deepest bound position for this tag, then resets it. A depth of 0, meaning only
     * the first item was seen, is not reported.
     */
    public void reportBrowse() {
        if (maxBrowsePosition > 0) {
            EventAgentWrapper.onLiveTabBrowse(context, tagId, maxBrowsePosition);
        }
        maxBrowsePosition = -1;
    }

}
