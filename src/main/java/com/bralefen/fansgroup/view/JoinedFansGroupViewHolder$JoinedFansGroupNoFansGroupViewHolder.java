/*
 * Holder for the empty-list row inflated from fragment_joined_fansgroups_empty; it binds no data.
 */
package com.bralefen.fansgroup.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;

public class JoinedFansGroupViewHolder$JoinedFansGroupNoFansGroupViewHolder extends FeedViewHolder {
    JoinedFansGroupViewHolder$JoinedFansGroupNoFansGroupViewHolder(ViewGroup parent, View v) {
        super(v);
        // Height is 216dp converted to pixels, so the row keeps that size whatever its content.
        v.setLayoutParams(new RecyclerView.LayoutParams(-1, DisplayUtils.dip2px(216f)));
    }

}
