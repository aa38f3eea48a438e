/*
 * Row holder that shows club fund details through a FansGroupFundInformation item view; each bind
 * call ignores null data and forwards the rest to that view.
 */
package com.bralefen.fansgroup.view;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.bralefen.fansgroup.bean.ClubFundBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.main.feed.FeedViewHolder;

class JoinedFansGroupViewHolder$JoinedFansGroupFundInformationViewHolder extends FeedViewHolder {
    private FansGroupFundInformation fundView;
    JoinedFansGroupViewHolder$JoinedFansGroupFundInformationViewHolder(View itemView) {
        super(itemView);
        // Full width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT).
        itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // The bind methods rely on this cast; create always passes a FansGroupFundInformation for
        // this holder.
        if ((itemView instanceof FansGroupFundInformation)) {
            fundView = (FansGroupFundInformation) itemView;
        }
    }

    void bindClubInfo(ClubInfo clubInfo) {
        if (clubInfo == null) {
            return;
        }
        fundView.bindClubInfo(clubInfo);
    }

    void bindFundBean(ClubFundBean bean) {
        if (bean == null) {
            return;
        }
        fundView.bindFund(bean);
        fundView.setContentVisible(false);
    }
}
