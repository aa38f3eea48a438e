/*
 * Top bar row holder that passes club info and three text values to a FansGroupTitle item view,
 * with the row fixed at 72dp high.
 */
package com.bralefen.fansgroup.view;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;

public class JoinedFansGroupViewHolder$JoinedFansGroupTopBarViewHolder extends FeedViewHolder {
    private FansGroupTitle titleView;

    JoinedFansGroupViewHolder$JoinedFansGroupTopBarViewHolder(View itemView) {
        super(itemView);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, DisplayUtils.dip2px(72f)));
        // The setters below rely on this cast; create always builds a FansGroupTitle for this
        // holder.
        if ((itemView instanceof FansGroupTitle)) {
            titleView = (FansGroupTitle) itemView;
        }
    }

    public void bindClubInfo(ClubInfo clubInfo) {
        if (clubInfo == null) {
            return;
        }
        titleView.setClubInfo(clubInfo);
    }

    /**
     * The names map to different FansGroupTitle setters: title goes to setMode, subtitle to
     * setPrimaryText and tag to setSecondaryText.
     */
    public void setTitle(String title) {
        titleView.setMode(title);
    }

    public void setSubtitle(String subtitle) {
        titleView.setPrimaryText(subtitle);
    }

    public void setTag(String text) {
        titleView.setSecondaryText(text);
    }
}
