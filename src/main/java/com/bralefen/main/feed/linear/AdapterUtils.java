/*
 * Turns a feed into an integer view type, builds a row for that number and later fills the row
 * from the feed, so all three steps must agree on the same numbers. The adapter calls
 * getItemViewType per item, passes the result to createFeedViewHolder, then binds the holder with
 * bindFeed or bindFeedAtPosition. Several feed types share one view type, and view types without a
 * case of their own get an inflated default layout. Binding picks a branch from the row's class
 * and the feed's type field together, then casts the feed to the bean that row expects.
 */
package com.bralefen.main.feed.linear;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.ActionFeed;
import com.bralefen.bean.DividerFeed;
import com.bralefen.bean.EmptyFeed;
import com.bralefen.bean.RecommendFocusFeed;
import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.bean.TagsBannerFeed;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.TextBtnFeed;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.RecommendProomView;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedListener;
import com.bralefen.feeds.LinearFeedState;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.feeds.image.LinearImageView;
import com.bralefen.feeds.live.LinearLiveView;
import com.bralefen.feeds.origindelete.LinearOriginDeleteView;
import com.bralefen.feeds.replay.LinearReplayView;
import com.bralefen.feeds.replaycollection.LinearReplayCollectionView;
import com.bralefen.feeds.text.ConstraintTextBtnView;
import com.bralefen.feeds.text.LinearTextView;
import com.bralefen.feeds.title.LinearDividerTitleView;
import com.bralefen.feeds.video.LinearVideoView;
import com.bralefen.feeds.voice.LinearVoiceView;
import com.bralefen.feeds.vote.LinearVoteView;
import com.bralefen.feeds.web.LinearWebDynamicView;
import com.bralefen.main.explore.activity.TagsBannerView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.empty.FeedItemEmptyView;
import com.bralefen.main.feed.recommand.RecommendFocusView;
import com.bralefen.main.feed.stagged.grid.ActionFeedView;

/**
 * Maps feeds to view types of the linear feed list, creates the matching views
 * and binds feeds to them.
 */
public class AdapterUtils {
    /**
     * Reads the feed's type field; a null feed and any type not listed give 7. A replay (2) gives
     * 6 while preparing and 1 otherwise; a forward (5) gives 5 when its origin is deleted and
     * otherwise the origin's own view type. Type 42 is not listed, so it gives 7 here.
     */
    public static int getViewType(BaseFeed p) {
        if (p == null) {
            return 7;
        }
        // 7 stays as the result for unlisted types, and createFeedViewHolder has no case for it,
        // so such feeds show the default layout.
        int type = 7;
        switch (p.type) {
            case 1:
                type = 0;
                break;
            case 2:
                // The cast requires every type 2 feed to be a ReplayFeed; results 5 and 6 both
                // become a LinearOriginDeleteView in createFeedViewHolder.
                ReplayFeed feed = (ReplayFeed) p;
                if (feed.isReplayPreparing()) {
                    type = 6;
                } else {
                    type = 1;
                }
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 3;
                break;
            case 5:
                ForwardFeed forwardFeed = (ForwardFeed) p;
                if (forwardFeed.isOriginDeleted()) {
                    type = 5;
                } else {
                    // Recursion gives the forward the row of the content it carries, e.g. a
                    // forward of an undeleted type 3 feed returns 2 and is drawn by
                    // LinearImageView; a null origin returns 7.
                    type = getViewType(forwardFeed.origin);
                }
                break;
            case 6:
                type = 8;
                break;
            case 7:
                type = 9;
                break;
            case 8:
                type = 10;
                break;
            case 9001:
                type = 27;
                break;
            case 9002:
                type = 28;
                break;
            case 9003:
                type = 29;
                break;
            case 9005:
                type = 30;
                break;
            case 12:
                type = 11;
                break;
            case 14:
                type = 22;
                break;
            case 15:
                // The instanceof guard sends a type 15 feed of any other class to 12 without
                // casting it.
                if (p instanceof RecommendFollowFeed) {
                    RecommendFollowFeed recommendFollowFeed = (RecommendFollowFeed) p;
                    // Counts as a room list only when the list is non-null and non-empty, its
                    // first entry is non-null and that entry's getPrid is non-empty; later entries
                    // are not checked. Both bind methods repeat this test, so the created row and
                    // the cast used when binding stay the same class.
                    boolean isRoom = recommendFollowFeed.getRecommends() != null
                            && recommendFollowFeed.getRecommends().size() > 0
                            && recommendFollowFeed.getRecommends().get(0) != null
                            && !TextUtils.isEmpty(recommendFollowFeed.getRecommends().get(0).getPrid());
                    // 14 builds a RecommendProomView and 12 a RecommendFollowView.
                    type = isRoom ? 14 : 12;
                } else {
                    type = 12;
                }
                break;
            case 16:
                type = 13;
                break;
            case 17:
                type = 15;
                break;
            case 19:
                TagsBannerFeed tagsBannerFeed = (TagsBannerFeed) p;
                // A banner failing isValidTagsBannerFeed(8) keeps 7 and gets the default layout.
                if (tagsBannerFeed.isValidTagsBannerFeed(8)) {
                    type = 19;
                }
                break;
            case 20:
                type = 16;
                break;
            case 25:
                type = 20;
                break;
            case 27:
                type = 23;
                break;
            case 33:
                type = 24;
                break;
            case 41:
                type = 25;
                break;
            // The negative results -1 and -2 have no case in createFeedViewHolder, so these feeds
            // also get the default layout.
            case -2:
                type = -1;
                break;
            case -3:
                type = -2;
                break;
            case -5:
                type = 21;//empty
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Type 42 is caught before getViewType, which would return 7 for it, and mapped to 26, the
     * RecommendFocusView row; every other feed goes through getViewType.
     */
    public static int getItemViewType(BaseFeed p) {
        if (p == null) {
            return 7;
        }
        int type = 7;
        if (p.type != 42) {
            type = AdapterUtils.getViewType(p);
        } else {
            type = 26;
        }
        return type;
    }

    /**
     * The position argument reaches only rows implementing FocusFeedUpdateInterface; the recommend
     * rows read holder.getAdapterPosition() instead. This method binds the empty, divider title
     * and text-button rows, but has no branch for ActionFeedView.
     */
    public static void bindFeedAtPosition(BaseFeed feed, FeedViewHolder holder,int position, LinearFeedState state, LinearShowConfig config){
        View view = holder.itemView;
        // Tested first, so a row implementing FocusFeedUpdateInterface is bound through it
        // whatever the feed's type, with the feed cast to BaseFocusFeed.
        if (view instanceof FocusFeedUpdateInterface) {
            ((FocusFeedUpdateInterface) view).bindFeed((BaseFocusFeed) feed, state, config,position);
        } else if (feed.type == 8 && view instanceof LinearReplayCollectionView) {
            LinearReplayCollectionView replayCollectionView = (LinearReplayCollectionView) view;
            ReplayCollectionInfo info = (ReplayCollectionInfo) feed;
            replayCollectionView.bindFeed(info);
        } else if (feed.type == 15) {
            // The views below are cast without an instanceof check, so this room test must give
            // the same answer as the one in getViewType that chose the row.
            if (feed instanceof RecommendFollowFeed) {
                RecommendFollowFeed p = (RecommendFollowFeed) feed;
                boolean isRoom = p.getRecommends() != null && p.getRecommends().size() > 0 && p.getRecommends().get(0) != null && !TextUtils.isEmpty(p.getRecommends().get(0).getPrid());
                // Returning here skips the RecommendFollowView cast below, which a
                // RecommendProomView row would not fit.
                if (isRoom) {
                    ((RecommendProomView) view).bindFeed((RecommendFollowFeed) feed, holder.getAdapterPosition());
                    return;
                }
            }
            ((RecommendFollowView) view).bindFeed((RecommendFollowFeed) feed, holder.getAdapterPosition());
        } else if (feed.type == 19 && view instanceof TagsBannerView) {
            TagsBannerFeed bannerFeed = (TagsBannerFeed) feed;
            TagsBannerView tagsBannerView = (TagsBannerView) view;
            tagsBannerView.bindFeed(bannerFeed);
        } else if (feed.type == -5 && view instanceof FeedItemEmptyView) {
            // A type -5 feed of another class leaves the empty row unchanged; an EmptyFeed sets
            // the row's text and its width and height.
            if (feed instanceof EmptyFeed) {
                EmptyFeed emptyFeed = (EmptyFeed) feed;
                FeedItemEmptyView feedItemEmptyView = (FeedItemEmptyView) view;
                feedItemEmptyView.setEmptyText(emptyFeed.getEmptyText());
                feedItemEmptyView.setSize(emptyFeed.getWidth(),emptyFeed.getHeight());
            }
        } else if (feed.type == 14 && view instanceof LinearDividerTitleView){
            LinearDividerTitleView dividerTitleView = (LinearDividerTitleView) view;
            dividerTitleView.bind((DividerFeed) feed);
        } else if (feed.type == 33 && view instanceof ConstraintTextBtnView){
            ConstraintTextBtnView linearTextBtnView = (ConstraintTextBtnView) view;
            linearTextBtnView.bindFeed((TextBtnFeed) feed);
        } else if (feed.type == 42) {
            ((RecommendFocusView) view).bindFeed((RecommendFocusFeed) feed, holder.getAdapterPosition());
        }
    }

    /**
     * Same dispatch as bindFeedAtPosition, but the position always comes from
     * holder.getAdapterPosition(). It binds ActionFeedView (type 12) and has no branch for the
     * empty, divider title or text-button rows, so the caller must pick the method that covers its
     * rows.
     */
    public static void bindFeed(BaseFeed feed, FeedViewHolder holder,LinearFeedState state, LinearShowConfig config){
        View view = holder.itemView;
        int position = holder.getAdapterPosition();
        if (view instanceof FocusFeedUpdateInterface) {
            ((FocusFeedUpdateInterface) view).bindFeed((BaseFocusFeed) feed, state, config,position);
        } else if (feed.type == 8 && view instanceof LinearReplayCollectionView) {
            LinearReplayCollectionView replayCollectionView = (LinearReplayCollectionView) view;
            ReplayCollectionInfo info = (ReplayCollectionInfo) feed;
            replayCollectionView.bindFeed(info);
        } else if (feed.type == 12) {
            ((ActionFeedView) view).bindFeed((ActionFeed) feed);
        }else if (feed.type == 15) {
           if(feed instanceof RecommendFollowFeed){
               RecommendFollowFeed p = (RecommendFollowFeed) feed;
               boolean isRoom = p.getRecommends() != null && p.getRecommends().size() > 0 && p.getRecommends().get(0) != null && !TextUtils.isEmpty(p.getRecommends().get(0).getPrid());
               if (isRoom) {
                   ((RecommendProomView) view).bindFeed((RecommendFollowFeed) feed, holder.getAdapterPosition());
                   return;
               }
           }
            ((RecommendFollowView) view).bindFeed((RecommendFollowFeed) feed, holder.getAdapterPosition());
        }else if (feed.type == 42) {
            ((RecommendFocusView) view).bindFeed((RecommendFocusFeed) feed, holder.getAdapterPosition());
        }else if (feed.type == 19 && view instanceof TagsBannerView) {
            TagsBannerFeed bannerFeed = (TagsBannerFeed) feed;
            TagsBannerView tagsBannerView = (TagsBannerView) view;
            tagsBannerView.bindFeed(bannerFeed);
        }
    }

    /**
     * Takes a number from getItemViewType and wraps the built row in a FeedViewHolder. Rows are
     * built in code from the context; ActionFeedView, FeedItemEmptyView and RecommendFocusView are
     * given no listener. Numbers with no case, such as 7, 8, 9, 19 and 23, fall to the default
     * layout.
     */
    public static FeedViewHolder createFeedViewHolder(Context context, ViewGroup parent, int viewType, LinearFeedListener listener){
        View view = null;
        switch (viewType) {
            case 0: {
                LinearLiveView linearLiveView = new LinearLiveView(context);
                linearLiveView.setListener(listener);
                view = linearLiveView;
                break;
            }
            case 1: {
                LinearReplayView linearReplayView = new LinearReplayView(context);
                linearReplayView.setListener(listener);
                view = linearReplayView;
                break;
            }
            case 2: {
                LinearImageView linearImageView = new LinearImageView(context);
                linearImageView.setListener(listener);
                view = linearImageView;
                break;
            }
            case 3: {
                LinearVideoView linearVideoView = new LinearVideoView(context);
                linearVideoView.setListener(listener);
                view = linearVideoView;
                break;
            }
            // A deleted-origin forward (5) and a preparing replay (6) share this row.
            case 5:
            case 6:{
                LinearOriginDeleteView originDeleteView = new LinearOriginDeleteView(context);
                originDeleteView.setListener(listener);
                view = originDeleteView;
                break;
            }
            case 10:
                LinearReplayCollectionView replayCollectionView = new LinearReplayCollectionView(context);
                replayCollectionView.setListener(listener);
                view = replayCollectionView;
                break;
            case 11:
                ActionFeedView actionFeedView = new ActionFeedView(context);
                view = actionFeedView;
                break;
            case 12:{
                RecommendFollowView followView = new RecommendFollowView(context);
                // The follow row and the room row below take the listener only when it also
                // implements RecommendFollowView.Listener; otherwise they stay without one.
                if (listener instanceof RecommendFollowView.Listener) {
                    followView.setListener((RecommendFollowView.Listener) listener);
                }
                view = followView;
                break;
            }
            case 14: {
                RecommendProomView recommendProomView = new RecommendProomView(context);
                if (listener instanceof RecommendFollowView.Listener) {
                    recommendProomView.setListener((RecommendFollowView.Listener) listener);
                }
                view = recommendProomView;
                break;
            }
            case 13: {
                LinearVoteView linearVoteView = new LinearVoteView(context);
                linearVoteView.setListener(listener);
                view = linearVoteView;
                break;
            }
            case 15: {
                LinearTextView linearTextView = new LinearTextView(context);
                linearTextView.setListener(listener);
                view = linearTextView;
                break;
            }
            case 16:
                LinearWebDynamicView webDynamicView = new LinearWebDynamicView(context);
                // The web row hears its header and footer too, so it takes the listener only when it does.
                if (listener instanceof LinearWebDynamicView.Listener) {
                    webDynamicView.setListener((LinearWebDynamicView.Listener) listener);
                }
                view = webDynamicView;
                break;
            case 20:
                LinearVoiceView linearVoiceView = new LinearVoiceView(context);
                linearVoiceView.setListener(listener);
                view = linearVoiceView;
                break;
            case 21:
                FeedItemEmptyView feedItemEmptyView = new FeedItemEmptyView(context);
                view = feedItemEmptyView;
                break;
            case 22: {
                LinearDividerTitleView dividerTitleView = new LinearDividerTitleView(context);
                dividerTitleView.setListener(listener);
                view = dividerTitleView;
                break;
            }
            case 24:{
                ConstraintTextBtnView linearTextBtnView = new ConstraintTextBtnView(context);
                linearTextBtnView.setListener(listener);
                view = linearTextBtnView;
                break;
            }
            case 26: {
                RecommendFocusView recommendFocusView = new RecommendFocusView(context);
                view = recommendFocusView;
                break;
            }
            default:
                // Passing the parent with attachToRoot false gives the row the parent's layout
                // params without adding it, leaving attachment to the list.
                view = LayoutInflater.from(context).inflate(R.layout.feed_item_default, parent, false);
                break;
        }
        return new FeedViewHolder(view);
    }

}
