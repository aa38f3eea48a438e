/*
 * Backs the full follow-and-recommend list with one mixed list, items, holding LiveFeed entries
 * and a String section title. refreshData rebuilds it as followed feeds, then the title, then
 * recommended feeds. appendData adds only those recommended feeds from later pages that are left
 * after duplicate removal. getDataViewType maps String to type 1 and BaseFeed to type 2, and view
 * creation and binding follow the same types. liveFeeds mirrors the feed entries and is handed to
 * WatchesPagerManager under the focus_recommend_tag key, the same label the click listener uses.
 */
package com.bralefen.main.focus.allfocus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedBeanHelper;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.focus.ExploreFocusDataLoader;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.CollectionUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注页更多按钮点击后，显示所有的关注和推荐
 */
public class AllFocusAndRecommendAdapter extends RecyclerListViewWrapper.RefreshAdapter<ExploreFocusDataLoader.ExploreFocusAndRecommend, ExploreFocusDataLoader.ExploreFocusAndRecommend> {

    /**
     * Read once when the class loads; it is the only String put into items, so it is the only
     * title row.
     */
    public static final String recommendTitle = StringUtils.getString(R.string.B3);
    private List<Object> items = new ArrayList<>();
    /**
     * Feed entries in display order without the title; this is the list given to
     * WatchesPagerManager.
     */
    private List<LiveFeed> liveFeeds = new ArrayList<>();
    /**
     * Null feeds are ignored; others open the live page with the focus_recommend_tag source.
     */
    private FocusItemView.Listener itemListener = new FocusItemView.Listener() {
        @Override
        public void onFeedClick(LiveFeed feed) {
            if(feed == null) return;
            ActivityJumpUtils.jumpLiveActivity(context,feed,"focus_recommend_tag","focus_recommend_tag",-1,null,false);
        }
    };

    public AllFocusAndRecommendAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
    }

    /**
     * Rebuilt by scanning items on each call, so the duplicate check always sees the current rows.
     */
    private List<LiveFeed> getLiveFeeds(){
        List<LiveFeed> list = new ArrayList<>();
        for (Object item: items) {
            if(item instanceof LiveFeed){
                list.add((LiveFeed) item);
            }
        }
        return list;
    }


    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        Object item = items.get(position);
        // Defaulting to 1 means an entry that is neither a String nor a BaseFeed also gets a title
        // view, and binding then leaves that view empty.
        int type = 1;
        if (item instanceof String) {
            type = 1;
        } else if (item instanceof BaseFeed) {
            type = 2;
        }
        return type;
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        View view = holder.itemView;
        int type = getDataViewType(position);
        switch (type){
            case 1:
                if(view instanceof FocusOrRecommendTitleView){
                    Object item = items.get(position);
                    if (item instanceof String) {
                        FocusOrRecommendTitleView headerView = (FocusOrRecommendTitleView) view;
                        headerView.setTitle((String) item);
                    }
                }
                break;
            case 2:
                if(view instanceof FocusItemView){
                    Object item = items.get(position);
                    // A BaseFeed that is not a LiveFeed gets type 2 but is not bound.
                    if(item instanceof LiveFeed){
                        FocusItemView itemView = (FocusItemView) view;
                        itemView.bindFeed((LiveFeed) item);
                    }
                }
                break;
        }
    }

    @Override
    protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView ;
        switch (viewType){
            case 1:
                itemView = new FocusOrRecommendTitleView(context);
                return new FeedViewHolder(itemView);
            case 2:
                FocusItemView focusItemView = new FocusItemView(context);
                focusItemView.setListener(itemListener);
                itemView = focusItemView;
                return new FeedViewHolder(itemView);
            // Any other view type gets a blank placeholder view.
            default:
                itemView = new View(context);
                break;
        }
        return new FeedViewHolder(itemView);
    }

    @Override
    protected void appendData(ExploreFocusDataLoader.ExploreFocusAndRecommend item) {
        // A null page leaves the list unchanged and sends no notification.
        if(item == null) return;
        List<LiveFeed> mergeFeeds = new ArrayList<>();
        List<LiveFeed> recommendFeeds = item.getRec();
        if (!CollectionUtils.isEmpty(recommendFeeds)) {
            mergeFeeds.addAll(recommendFeeds);
            //合并去重
            FeedBeanHelper.removeDuplicates(getLiveFeeds(),mergeFeeds);
            // Only what is left in mergeFeeds is appended; followed feeds (getFeeds) from later
            // pages are never added here.
            if(mergeFeeds.size() > 0){
                // The insert position is the count before adding: with 12 rows and 5 new feeds
                // this notifies an insert of 5 rows at 12.
                int position = getDataCount();
                items.addAll(mergeFeeds);
                liveFeeds.addAll(mergeFeeds);
                notifyItemRangeInserted(position,mergeFeeds.size());
            }
        }
        // liveFeeds is published again even when this page added nothing.
        WatchesPagerManager.getInstance().putFeeds("focus_recommend_tag", liveFeeds);
    }


    @Override
    protected void refreshData(ExploreFocusDataLoader.ExploreFocusAndRecommend item) {
        // A null page keeps the previous contents on screen.
        if(item == null) return;
        items.clear();
        liveFeeds.clear();

        List<LiveFeed> focusFeeds = item.getFeeds();
        List<LiveFeed> recommendFeeds = item.getRec();

        if (!CollectionUtils.isEmpty(focusFeeds)) {
            items.addAll(focusFeeds);
            liveFeeds.addAll(focusFeeds);
        }
        if (!CollectionUtils.isEmpty(recommendFeeds)) {
            // The title is added only when recommendations exist: 3 followed and 4 recommended
            // feeds give 8 rows with the title at position 3, and 7 entries in liveFeeds.
            items.add(recommendTitle);
            items.addAll(recommendFeeds);
            liveFeeds.addAll(recommendFeeds);
        }
        WatchesPagerManager.getInstance().putFeeds("focus_recommend_tag", liveFeeds);
        // A rebuild replaces every row, so a full data-set change is signalled.
        notifyDataSetChanged();
    }

    /**
     * Spacing and white 1dp dividers for this adapter's rows.
     */
    public class Itemdecoration extends RecyclerView.ItemDecoration{

        public final int titleTopSpacing = DisplayUtils.dpToPx(10);
        public final int itemBottomSpacing = DisplayUtils.dpToPx(1);
        private Paint dividerPaint = new Paint();

        public Itemdecoration() {
            dividerPaint.setColor(Color.WHITE);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // An adapter position of 0 means the title is the first row.
            int position = parent.getChildAdapterPosition(view);
            if(view instanceof FocusOrRecommendTitleView){
                // A title at the top gets no gap; any later title gets 10dp above it.
                if(position != 0){
                    //非第一个
                    outRect.set(0,titleTopSpacing,0,0);
                }
            }
            // Each feed row reserves 1dp below itself, which onDraw fills with the divider.
            if(view instanceof FocusItemView){
                outRect.set(0,0,0,itemBottomSpacing);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // The divider runs from x=0 to this dimension value, not to the parent's width.
            int rightMargin = DisplayUtils.getDimensionPixelSize(parent.getContext(), R.dimen.n1);
            int count = parent.getChildCount();//获取item个数，即屏幕上显示的item
            for(int i = 0; i < count; i++ ){
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The divider sits directly under the child plus its bottom margin; a child ending
                // at y=200 with no margin gets a strip from 200 to 200 plus one dp in pixels.
                int top = view.getBottom() + params.bottomMargin;
                int bottom = top + itemBottomSpacing;
                // Every child except the loading view gets a divider, title rows included.
                if(!(view instanceof AdapterLoadingView)){
                    c.drawRect(0,top,rightMargin,bottom,dividerPaint);
                }
            }
        }
    }

}
