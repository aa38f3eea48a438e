/*
 * Ranks rows with FansGroupScoreRankAdapter's header, paging, cap and follow logic, changing only
 * how each rank row is bound: it uses bindRankWithScore.
 */
package com.bralefen.fansgroup.grouplist.adapter;

import android.content.Context;

import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankViewHolder;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;

/**
 * 粉丝团人气排行适配器
 */
public class FansGroupRenqiRankAdapter extends FansGroupScoreRankAdapter {

    public FansGroupRenqiRankAdapter(AdapterLoadingView.Listener listener, Context context, String clubId) {
        super(listener, context, clubId);
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        // Position 0 is the tips header, which is built from clubId and takes no row data.
        if (position > 0) {
            FansGroupRankViewHolder rankViewHolder = (FansGroupRankViewHolder) holder;
            rankViewHolder.bindRankWithScore(items.get(position), position);
        }
    }

}
