/*
 * Builds a full-width list row that shows one line of tips text. create inflates the row layout,
 * and the constructor sizes the row and sets the text once, so each holder keeps the text it was
 * built with for its whole life.
 */
package com.bralefen.fansgroup.grouplist.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.fansgroup.R;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;

public class FansGroupRankTipsViewHolder extends FeedViewHolder {

    private TextView tipsView;

    public FansGroupRankTipsViewHolder(View itemView, String tips) {
        super(itemView);
        // The layout is inflated with no parent, so its root layout params are dropped; the row
        // sets its own full width and 42dp height here.
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(42.0F));
        itemView.setLayoutParams(layoutParams);

        tipsView = itemView.findViewById(R.id.tv_rank_tips);
        tipsView.setText(tips);
    }

    public static FansGroupRankTipsViewHolder create(ViewGroup parent, String tips) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_group_rank_tips, null);
        return new FansGroupRankTipsViewHolder(view, tips);
    }
}
