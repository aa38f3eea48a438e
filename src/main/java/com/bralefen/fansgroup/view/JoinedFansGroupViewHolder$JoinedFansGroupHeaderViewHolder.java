/*
 * Header row holder that forwards club rank, club info and avatar tags to the
 * FansGroupInformationView found in its layout, and wires one click listener to its parts.
 */
package com.bralefen.fansgroup.view;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.bralefen.R;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.main.feed.FeedViewHolder;

import java.util.ArrayList;

public class JoinedFansGroupViewHolder$JoinedFansGroupHeaderViewHolder extends FeedViewHolder {
    private FansGroupInformationView informationView;
    JoinedFansGroupViewHolder$JoinedFansGroupHeaderViewHolder(View v) {
        super(v);
        v.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        informationView = v.findViewById(R.id.joined_information);
    }

    /**
     * A null list leaves the current avatars unchanged.
     */
    public void bindTags(ArrayList<String> l) {
        if (l == null) {
            return;
        }
        informationView.setAvatars(l);
    }

    /**
     * Unlike the other binders, nulls are passed straight on to bindClub.
     */
    public void bindRank(ClubCardData.ClubRank clubRank, ClubInfo clubInfo) {
        informationView.bindClub(clubRank, clubInfo);
    }

    /**
     * One listener serves five parts, so it has to tell them apart by the clicked view, such as
     * its id.
     */
    public void setClickListeners(View.OnClickListener l) {
        informationView.setScoreClickListener(l);
        informationView.setHeaderClickListener(l);
        informationView.setMembersClickListener(l);
        informationView.setNameClickListener(l);
        informationView.setDescriptionClickListener(l);
    }
}
