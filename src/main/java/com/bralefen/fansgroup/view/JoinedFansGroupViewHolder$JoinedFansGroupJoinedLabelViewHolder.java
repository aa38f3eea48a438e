/*
 * Holder for the joined-list label row; it binds no data and only makes the row full width with
 * content height.
 */
package com.bralefen.fansgroup.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralefen.main.feed.FeedViewHolder;

class JoinedFansGroupViewHolder$JoinedFansGroupJoinedLabelViewHolder extends FeedViewHolder {

    JoinedFansGroupViewHolder$JoinedFansGroupJoinedLabelViewHolder(View v) {
        super(v);
        v.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    }

}
