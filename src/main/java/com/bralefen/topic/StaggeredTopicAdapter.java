/*
 * Flattens a topic's header card, tag wall and category sections into one item list and renders it
 * in a staggered grid, choosing a view type from each item's class. refreshData rebuilds the list
 * from a full CategoryBeanWithCardOrTags, while appendData merges a later page of feeds into the
 * last section; both hand the category's feeds to WatchesPagerManager under the topic id. The view
 * type numbers chosen in getDataViewType pick the holder in onCreateDataViewHolder and the binding
 * in onBindDataViewHolder, so all three must stay in step. Header, tag wall and section titles are
 * stretched across all columns when bound.
 */
package com.bralefen.topic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.R;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.CardBean;
import com.bralefen.feed.stagged.StaggeredActivityView;
import com.bralefen.feed.stagged.StaggeredSectionTitleView;
import com.bralefen.feeds.grid.FeedGridViewHolder;
import com.bralefen.feeds.grid.FeedGridViewHolderKt;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.exploretag.latest.StaggeredLayout;
import com.bralefen.main.exploretag.latest.TagWallLayout;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedAdapter;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.feed.stagged.component.FeedGridView;
import com.bralefen.main.feed.stagged.grid.GridActivityView;
import com.bralefen.staggeredfeed.BaseFeedItemKt;
import com.bralefen.staggeredfeed.ShowConfigStyleKt;
import com.bralefen.staggeredfeed.sub.feed.ShowConfig;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.topic.model.category.Feeds;
import com.bralefen.topic.model.category.FeedsSetting;
import com.bralefen.topic.ui.TopicHeaderView;
import com.bralefen.utils.ActivityJumpUtils;

import java.util.ArrayList;
import java.util.List;

public class StaggeredTopicAdapter extends RecyclerListViewWrapper.RefreshAdapter<CategoryBeanWithCardOrTags, CategoryBean> {
    /**
     * Header and section title types sit just below Integer.MAX_VALUE, with the tag wall at
     * MAX_VALUE - 3, so they stay clear of feed types and their 0xff00 variants.
     */
    public final int headerViewType = Integer.MAX_VALUE - 1;
    public final int sectionTitleViewType = Integer.MAX_VALUE - 2;
    /**
     * Returned for items of no known class; onCreateDataViewHolder passes it on to
     * AdapterUtils.createViewHolder.
     */
    public int defaultViewType = -1;

    // feed view types of a "section" styled list (base type | 0xff00)
    private final int sectionViewType0 = 0xff00;
    private final int sectionViewType1 = 0xff01;
    private final int sectionViewType3 = 0xff03;
    private final int sectionViewType2 = 0xff02;
    /**
     * Base type 8 (activity) with the section bits set; it gets a GridActivityView instead of the
     * StaggeredActivityView used for plain type 8.
     */
    private final int sectionActivityViewType = 0xff08;

    public CategoryBean category;
    public CardBean topCard;
    private List<String> tags;
    /**
     * Flat display list mixing CardBean, a List of tags, Feeds section headers and BaseFeed
     * entries; the class of each entry decides its view type.
     */
    private List items = new ArrayList();
    private ExploreTagStaggeredAdapter.Listener listener;
    /**
     * Layout of the most recently created tag wall; createTagView inflates tag views against it as
     * parent.
     */
    private StaggeredLayout tagWallLayout;
    private String topicId;
    private final boolean gridMode;
    private final boolean listMode;
    /**
     * Column count: 2 in grid mode, 3 in list mode, otherwise 0; listMode is ignored when gridMode
     * is also true.
     */
    int spanCount = 0;
    private int[] spans = null;

    public StaggeredTopicAdapter(AdapterLoadingView.Listener adapterLoadListener, Context context,
                                 String topicId,
                                 final boolean gridMode, final boolean listMode) {
        super(adapterLoadListener, context);
        this.topicId = topicId;
        this.gridMode = gridMode;
        this.listMode = listMode;
        if (gridMode) {
            spanCount = 2;
        } else if (listMode) {
            spanCount = 3;
        }
    }

    /**
     * Makes a view span every column, creating match-parent/wrap-content params when the view has
     * none yet so setFullSpan has an object to act on.
     */
    private void applyFullSpan(View v) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
        if (params == null) {
            params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
        }

        params.setFullSpan(true);
    }

    public void setListener(ExploreTagStaggeredAdapter.Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        Object item = items.get(position);
        if (item instanceof CardBean) {
            return headerViewType;
        } else if (item instanceof List) {
            // tag wall
            return Integer.MAX_VALUE - 3;
        } else if (item instanceof Feeds) {
            return sectionTitleViewType;
        } else if (item instanceof BaseFeed) {
            FeedsSetting setting = getLastSetting();
            int r = FeedAdapter.getViewType((BaseFeed) item);
            // Section styling is read from the last section only, so every feed gets the same
            // treatment; e.g. base type 2 becomes 2 | 0xff00 = 0xff02 when that section's
            // show_style is "section".
            return setting != null && "section".equals(setting.show_style) ? r | 0xff00 : r;
        }
        return defaultViewType;
    }

    /**
     * Counts one title row plus its feeds for each section and returns the setting of the first
     * section whose running total reaches position. With sections of 3 and 2 feeds and no header,
     * totals are 4 then 7, so position 2 resolves to section 0 and position 6 to section 1;
     * positions past the end fall back to the last section.
     */
    private FeedsSetting getSettingForPosition(int position) {
        if (category.sections.size() == 1) {
            return category.sections.get(0).setting;
        }
        // Only a leading CardBean shifts positions back by one before counting.
        if (items.get(0) instanceof CardBean) {
            position--;
        }
        List<Feeds> sections = category.sections;

        int curPosition = 0;
        int index = 0;
        for (; index < sections.size(); index++) {
            Feeds sec = sections.get(index);
            curPosition += 1 + sec.feeds.size();
            if (position <= curPosition) {
                break;
            }
        }
        if (index >= sections.size()) {
            index = index - 1;
        }
        return sections.get(index).setting;
    }

    /**
     * Callers need a category with at least one section; an empty list makes the index -1 and get
     * throws.
     */
    public FeedsSetting getLastSetting() {
        List<Feeds> list = category.sections;
        return list.get(list.size() - 1).setting;
    }

    @Override
    protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Feed types 0 to 3 and their section variants 0xff00 to 0xff03 all share the grid
            // item layout and Holder.
            case 0:
            case 1:
            case 2:
            case 3:
            case 0xff00:
            case 0xff01:
            case 0xff02:
            case 0xff03:
                ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(context).inflate(com.bralefen.staggeredfeed.R.layout.item_feed_grid, parent, false);
                Holder holder = new Holder(layout);
                return holder;
            case headerViewType:
                TopicHeaderView view = new TopicHeaderView(context);
                return new FeedViewHolder(view);
            case sectionTitleViewType:
                StaggeredSectionTitleView sectionTitleView = new StaggeredSectionTitleView(context);
                sectionTitleView.setBackgroundColor(Color.WHITE);
                return new FeedViewHolder(sectionTitleView);

            case Integer.MAX_VALUE - 3:
                // The tag wall is inflated with no parent; its inner StaggeredLayout is kept in
                // tagWallLayout and given the shared tag click listener.
                TagWallLayout tagWall = (TagWallLayout) LayoutInflater.from(context).inflate(R.layout.list_explore_tag, null);
                tagWallLayout = tagWall.staggeredLayout;
                tagWallLayout.setOnItemClickListener(tagClickListener);
                return new FeedViewHolder(tagWall);
            case 8:
                // Plain activity type; the holder captures the listener that is set at this
                // moment.
                StaggeredActivityView activityView = new StaggeredActivityView(context);
                return new ActivityHolder(activityView, listener);

        }
        switch (viewType) {
            // 0xff08 is reached here because the first switch returns for each of its own cases
            // and falls through for this one.
            case 0xff08:
                GridActivityView gridActivityView = new GridActivityView(context);
                gridActivityView.setListener(listener);
                return new FeedViewHolder(gridActivityView);
        }
        // Any other type, including defaultViewType, is built by AdapterUtils.
        return AdapterUtils.createViewHolder(viewType, listener, context, parent);
    }

    /**
     * Grid cell for feed types 0 to 3 and 0xff00 to 0xff03; it keeps the bound feed so a click
     * reports the item currently shown, not the one present at creation.
     */
    class Holder extends FeedViewHolder {
        private BaseFocusFeed feed;
        private FeedGridViewHolder gridHolder;

        public Holder(ConstraintLayout view) {
            super(view);
            gridHolder = FeedGridViewHolderKt.feedGridView(view, false, builder -> {
                builder.onClick(it -> {
                    // Reads the adapter's listener at click time, so setListener may come after
                    // holders exist, but a listener must be set before the first click.
                    StaggeredTopicAdapter.this.listener.onFeedClick(it, feed);
                    return null;
                });
                return null;
            });
            // Title and heat styles come from the default ShowConfig once per holder, not per
            // bound feed.
            ShowConfig showConfig = ShowConfig.DEFAULE_SHOWCONFIG;
            ShowConfigStyleKt.applyTitleStyle(gridHolder.getTitleView(), showConfig);
            ShowConfigStyleKt.applyHeatStyle(gridHolder.getInfoView(), showConfig);
        }

        public void bindFeed(BaseFocusFeed feed) {
            this.feed = feed;
            gridHolder.bind(BaseFeedItemKt.toGridViewModel(BaseFeedItemKt.toBaseFeedItem(feed), false, 2), false);
        }
    }

    /**
     * Holder for plain activity items; unlike Holder it keeps the listener passed at creation, so
     * a later setListener does not reach existing instances.
     */
    class ActivityHolder extends FeedViewHolder {
        private ActivityInfo activity;

        public ActivityHolder(StaggeredActivityView itemView, ExploreTagStaggeredAdapter.Listener listener) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // activity is set only by bindActivity, so clicks rely on the item having been
                    // bound.
                    listener.onActivityClick(v, activity, activity.url);
                }
            });
        }

        public void bindActivity(ActivityInfo activity) {
            this.activity = activity;
            ((StaggeredActivityView) (itemView)).setBackgroundImage(activity.background);
        }
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        // The type is recomputed from the position so binding follows the same branch that created
        // the holder.
        int viewType = getItemViewType(position);
        View view = holder.itemView;
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 0xff00:
            case 0xff01:
            case 0xff02:
            case 0xff03:
                BaseFeed feed = (BaseFeed) items.get(position);
                // Only BaseFocusFeed entries in a Holder are bound; other feeds leave a recycled
                // cell with its previous content.
                if (holder instanceof Holder && feed instanceof BaseFocusFeed) {
                    ((Holder) holder).bindFeed((BaseFocusFeed) feed);
                }
                break;
            case headerViewType:
                TopicHeaderView headerView = (TopicHeaderView) view;
                headerView.setCards(this.topCard.cards);
                // Same full-span step as applyFullSpan, written inline.
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(params);
                }
                params.setFullSpan(true);
                break;
            case sectionTitleViewType:
                StaggeredSectionTitleView sectionTitleView = (StaggeredSectionTitleView) view;
                Feeds feeds = (Feeds) items.get(position);
                sectionTitleView.setTitle(feeds.title, false);
                applyFullSpan(view);

                break;
            case Integer.MAX_VALUE - 3:
                TagWallLayout tagView = (TagWallLayout) view;
                tagView.setTags(tags);
                // Besides spanning all columns, the tag wall's height is forced back to
                // wrap-content on every bind.
                params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                if (params == null) {
                    params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(params);
                }
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.setFullSpan(true);
                break;
            case 8:
                Object info = items.get(position);
                if (info instanceof ActivityInfo && holder instanceof ActivityHolder) {
                    ((ActivityHolder) holder).bindActivity((ActivityInfo) info);
                }
                break;
            case 0xff08:
                BaseFeed feed1 = (BaseFeed) items.get(position);
                GridActivityView activityView = (GridActivityView) view;
                // Entries mapped to 0xff08 are cast to ActivityInfo, so they must be ActivityInfo
                // feeds.
                activityView.setActivityInfo((ActivityInfo) feed1);
                break;
            default:
                // All remaining types are bound by AdapterUtils with the default grid show config.
                Object item = items.get(position);
                FeedsSetting setting = getSettingForPosition(position);
                if (item instanceof BaseFeed) {
                    AdapterUtils.bindView(viewType, view, (BaseFeed) item, FeedGridView.ShowConfig.DEFAULT);
                }
                break;
        }
    }

    /**
     * Adds one page of category data. With no category yet, the page becomes the category and is
     * flattened like a refresh; otherwise only the page's first section is merged into the last
     * held section, both in the model and in items, so section lookups keep matching the list.
     */
    @Override
    protected void appendData(CategoryBean bean) {
        if (bean == null || bean.sections == null || bean.sections.size() == 0) {
            return;
        }
        CategoryBean categoryBean = this.category;
        if (categoryBean == null || categoryBean.sections == null || categoryBean.sections.size() == 0) {
            this.category = bean;
            Feeds last = bean.sections.get(bean.sections.size() - 1);
            // Section titles are shown when there are several sections, or a single section whose
            // setting is grid.
            this.items.addAll(bean.getDisplayList(bean.sections.size() != 1 || (last.setting != null && last.setting.isGrid())));
            notifyDataSetChanged();
        } else {
            Feeds sec = this.category.sections.get(this.category.sections.size() - 1);

            List<BaseFeed> feeds = bean.sections.get(0).feeds;
            if (sec.feeds != null && feeds != null) {
                if (feeds.size() > 0) {
                    // Runs before start and size are read, so the announced range covers the feeds
                    // left after duplicates against all held feeds are handled.
                    FeedBeanHelper.removeDuplicates(this.category.getAllFeeds(), feeds);
                    // start is taken before the append: with 25 items and 10 new feeds, rows 25 to
                    // 34 are announced.
                    int start = getDataCount();
                    // sec.feeds grows along with items so getAllFeeds and getSettingForPosition
                    // see the new rows.
                    sec.feeds.addAll(feeds);
                    items.addAll(feeds);
                    notifyItemRangeInserted(start, feeds.size());
                }
            }
        }

        // Runs after either branch, so each page that reaches this point refreshes
        // WatchesPagerManager with the category's full feed list under topicId.
        if (this.category != null && this.category.getAllFeeds() != null) {
            List<BaseFeed> list = this.category.getAllFeeds();
            if (list != null) {
                WatchesPagerManager.getInstance().putFeeds(topicId, list);
            }
        }
    }

    /**
     * Rebuilds items in fixed order: header card if valid, then the tag list, then the category's
     * display list; the header must stay first because getSettingForPosition only checks index 0
     * for it.
     */
    @Override
    protected void refreshData(CategoryBeanWithCardOrTags data) {
        if (data == null) {
            return;
        }
        this.items.clear();
        this.category = data.categoryBean;
        this.topCard = data.cardBean;
        this.tags = data.tags;
        if (topCard != null && topCard.isValid()) {
            this.items.add(this.topCard);
        }
        if (this.tags != null && this.tags.size() > 0) {
            // The whole tag list is one item, which getDataViewType maps to the tag wall.
            this.items.add(this.tags);
        }
        if (this.category != null) {
            boolean showSection = false;
            if (this.category.sections != null && this.category.sections.size() > 0) {
                Feeds feed = category.sections.get(category.sections.size() - 1);
                // Same section rule as appendData; with no sections showSection stays false.
                showSection = category.sections.size() != 1 || (feed.setting != null && feed.setting.isGrid());
            }
            this.items.addAll(this.category.getDisplayList(showSection));
            List<BaseFeed> list = this.category.getAllFeeds();
            if (list != null) {
                WatchesPagerManager.getInstance().putFeeds(topicId, list);
            }
        }
        // A full change notice is needed because the list was cleared and rebuilt.
        notifyDataSetChanged();
    }

    /**
     * Shared by every tag wall; tag views take layout params from tagWallLayout without being
     * attached to it.
     */
    private StaggeredLayout.OnItemClickListener tagClickListener = new StaggeredLayout.OnItemClickListener() {

        @Override
        public TextView createTagView(int index) {
            LayoutInflater inflater = LayoutInflater.from(context);
            TextView tagView = (TextView) inflater.inflate(R.layout.layout, tagWallLayout, false);
            return tagView;
        }

        @Override
        public void onItemClick(View view, String tagId, int position) {
            // For tagId "abc" the source strings are "tag_abc" and "banner_tag_abc".
            String FROM = "tag_" + tagId;
            String FROM_BANNER = "banner_" + FROM;
            ActivityJumpUtils.jumpTopicListCategoryActivity(context, tagId, FROM, FROM_BANNER, false, false);
        }
    };
}
