/*
 * Shows the jinzhu ranking by reusing FansScoreRankAdapter's data handling and header row,
 * changing only how a ranked row is bound.
 */
package com.bralefen.fansgroup.fanslistnew.adapter;

import android.content.Context;

import com.bralefen.fansgroup.fanslistnew.FansRankViewHolder;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;

public class FansJinzhuRankAdapter extends FansScoreRankAdapter {

    public FansJinzhuRankAdapter(AdapterLoadingView.Listener listener, Context context, String groupId) {
        super(listener, context, groupId);
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        // Position 0 is the tips header, so position equals rank: position 1 binds as rank 1.
        if (position > 0) {
            ((FansRankViewHolder) holder).bindJinzhuItem(rankItems.get(position), position);
        }
    }
}
