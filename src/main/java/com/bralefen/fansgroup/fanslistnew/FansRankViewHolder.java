/*
 * Binds one row of a fan ranking: a rank badge, a formatted score, the user's avatar and name, a
 * fan group level label, and a click that opens the user's member page. create inflates the row,
 * and the constructor looks up the child views once. An adapter then calls bindScoreItem or
 * bindJinzhuItem for each position, and both go through setRankBadge and bindUserInfo.
 */
package com.bralefen.fansgroup.fanslistnew;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.fansgroup.InjectHelper;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.member.ViewManagerImpl;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;

public class FansRankViewHolder extends FeedViewHolder {

    private ImageView rankIcon;
    private TextView rankText;
    private GoldBorderRoundedView avatarView;
    private TextViewWithFont nameView;
    private TextView scoreText;
    private FansGroupLevelLabelV2 levelLabel;

    /**
     * create inflates the row with no parent, so the root's own size attributes are dropped; the
     * row is set here to full list width and 62 dp high instead.
     */
    public FansRankViewHolder(View itemView) {
        super(itemView);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(62.0F)));
        rankIcon = itemView.findViewById(R.id.O0);
        rankText = itemView.findViewById(R.id.s2);
        avatarView = itemView.findViewById(R.id.W0);
        nameView = itemView.findViewById(R.id.P2);
        scoreText = itemView.findViewById(R.id.V2);
        levelLabel = itemView.findViewById(R.id.e0);
    }

    public static FansRankViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fansgroup_r, null);
        return new FansRankViewHolder(itemView);
    }


    /**
     * Fills the row for the ranking shown by FansJinzhuRankAdapter and differs from bindScoreItem
     * only in the string resource that wraps item.score. A null item leaves every view as it was.
     */
    public void bindJinzhuItem(RankClubItemBean item, int rank) {
        if (item == null) {
            return;
        }
        setRankBadge(rank);

        scoreText.setText(StringUtilsLite.getString(R.string.fans_jinzhu_score, String.valueOf(item.score)));
        bindUserInfo(item);
    }

    /**
     * Ranks 1 to 3 each get their own drawable, with the text hidden. Any other value hides the
     * icon and shows formatRank's text, so rank 7 shows "7" and rank 0 shows the not-on-rank
     * string.
     */
    private void setRankBadge(int rank) {
        if (rank == 1) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankIcon.setImageResource(R.drawable.y);
        } else if (rank == 2) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankIcon.setImageResource(R.drawable.z);
        } else if (rank == 3) {
            rankIcon.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankIcon.setImageResource(R.drawable.A);
        } else {
            rankIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(formatRank(rank));
        }
    }

    public void bindScoreItem(RankClubItemBean item, int rank) {
        if (item == null) {
            return;
        }
        setRankBadge(rank);

        scoreText.setText(StringUtilsLite.getString(R.string.fans_score, String.valueOf(item.score)));

        bindUserInfo(item);
    }

    private void bindUserInfo(RankClubItemBean item) {
        if (item.user != null) {
            avatarView.setData(item.user, null, 0, 0);
            nameView.setText(item.user.getVerifiedName());
        }
        // The level label needs both club and membership data; otherwise it is reset to level 0
        // with an empty name and no VIP mark, so a reused row does not keep an earlier level.
        if (item.club != null && item.mine != null) {
            levelLabel.setLevelInfo(item.mine.level, item.getLabelName(), item.isVip());
        } else {
            levelLabel.setLevelInfo(0, "", false);
        }
        // Each bind replaces the previous listener. The member interface is looked up at click
        // time, and the click does nothing if it, the item or the user is missing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManagerImpl.MemberInterface memberInterface = InjectHelper.getMemberInterface();
                if (item != null && item.user != null && memberInterface != null) {
                    memberInterface.openMemberPage(itemView.getContext(), item.user.uid);
                }
            }
        });
    }

    /**
     * Values below 1 give the not-on-rank string and values above 999 give "999+", so 1000 shows
     * "999+" while 999 shows "999".
     */
    public static String formatRank(int rank) {
        if (rank < 1) {
            return StringUtilsLite.getString(R.string.fans_group_not_on_rank);
        }
        if (rank > 999) {
            return "999+";
        }
        return String.valueOf(rank);
    }

}
