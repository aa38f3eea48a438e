/*
 * Binds one row of a fans-group ranking list. It shows a medal image for ranks one to three and a
 * number or placeholder text otherwise, then a score line, the club's logo, name, level and stage
 * icon, and a follow button. The three public bind methods differ only in the string resource used
 * for the score. bindClub attaches fresh click listeners on every bind, so a recycled holder
 * always acts on its latest item. Tapping follow updates the item and the button at once, and the
 * request callback may roll that back. Tapping the row opens the club owner's personal fans-group
 * page.
 */
package com.bralefen.fansgroup.grouplist.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FollowHelper;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.beanv2.ClubInfo;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

public class FansGroupRankViewHolder extends FeedViewHolder {

    private ImageView rankBadge;
    private TextView rankText;
    private RoundedImageView avatar;
    private ImageView stageIcon;
    private TextViewWithFont nameView;
    private TextView levelText;
    private TextView scoreText;
    TextView followButton;

    /**
     * Read once in the constructor, not on each bind, so a recycled holder compares rows against
     * the uid current when it was built.
     */
    private String currentUid;

    public FansGroupRankViewHolder(View itemView) {
        super(itemView);
        // The root layout params are set here because the inflated view has none: it is inflated
        // without a parent. The row is full width and 62dp high.
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(62.0F));
        itemView.setLayoutParams(layoutParams);

        rankBadge = itemView.findViewById(R.id.iv_rank);
        rankText = itemView.findViewById(R.id.tv_rank);
        avatar = itemView.findViewById(R.id.iv_club_logo);
        stageIcon = itemView.findViewById(R.id.iv_club_stage);
        nameView = itemView.findViewById(R.id.tv_club_name);
        levelText = itemView.findViewById(R.id.tv_club_level);
        scoreText = itemView.findViewById(R.id.tv_rank_score);
        followButton = itemView.findViewById(R.id.tv_follow);

        currentUid = UserUtilsLite.getUid();
    }

    public static FansGroupRankViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_group_rank, null);
        return new FansGroupRankViewHolder(view);
    }

    /**
     * Anything below 1 maps to the not-on-rank text, so 0 and negative ranks are treated alike.
     * Values above 999 are capped: 1000 gives "999+", while 999 gives "999".
     */
    public static String formatRank(int rank) {
        if (rank < 1) return StringUtilsLite.getString(R.string.fans_group_not_on_rank);
        if (rank > 999) return "999+";
        return String.valueOf(rank);
    }

    /**
     * Shows the badge image for the top three ranks and the rank number otherwise.
     */
    private void applyRankStyle(int rank) {
        if (rank == 1) {
            rankBadge.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankBadge.setImageResource(R.drawable.ic_rank_first);
        } else if (rank == 2) {
            rankBadge.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankBadge.setImageResource(R.drawable.ic_rank_second);
        } else if (rank == 3) {
            rankBadge.setVisibility(View.VISIBLE);
            rankText.setVisibility(View.GONE);
            rankBadge.setImageResource(R.drawable.ic_rank_third);
        } else {
            rankBadge.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(formatRank(rank));
        }
    }

    private void bindClub(RankClubItemBean item, int rank) {
        // With no club, the logo, name, level and stage views are not rebound. A recycled row can
        // therefore still show the previous club's details.
        if (item.club != null) {
            FrescoImageLoader.getInstance().loadImage(avatar, item.club.club_logo);
            nameView.setText(item.club.club_name);
            levelText.setText(StringUtilsLite.getString(R.string.fans_group_level, String.valueOf(item.club.level)));
            stageIcon.setImageResource(ClubInfo.getStageConfig(item.club.level).stageIcon);
        }

        // The enabled state and label are restored from item.isFollowed on every bind. The click
        // handler writes that flag, so the button state survives scrolling and recycling.
        if (item.isFollowed) {
            followButton.setEnabled(false);
            followButton.setText(StringUtilsLite.getString(R.string.fans_group_followed));
        } else {
            followButton.setEnabled(true);
            followButton.setText(StringUtilsLite.getString(R.string.fans_group_follow));
        }

        // The button is made INVISIBLE rather than GONE, so the row keeps its layout when it
        // belongs to the current user.
        if (TextUtils.equals(currentUid, item.uid)) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.club == null) return;
                // The item and the button are marked followed before the request is sent. This
                // blocks repeat taps while the request is in flight.
                item.isFollowed = true;
                followButton.setEnabled(false);
                followButton.setText(StringUtilsLite.getString(R.string.fans_group_followed));
                FollowHelper.follow(new FollowHelper.OnFollowCompleted() {
                    @Override
                    public void onFollowCompleted(UserBean result) {
                        // A null result, or a result arriving after the activity is destroyed,
                        // returns early and leaves the followed state as it was set before the
                        // request.
                        if (result == null) return;
                        if (Utils.isActivityDestroyed(itemView.getContext())) return;
                        // A non-zero errno undoes both the model flag and the button, so a later
                        // rebind does not show a follow that never happened.
                        if (result.errno != 0) {
                            // Request failed: restore the unfollowed state
                            item.isFollowed = false;
                            followButton.setEnabled(true);
                            followButton.setText(StringUtilsLite.getString(R.string.fans_group_follow));
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), R.string.fans_group_follow_success);
                        }
                    }
                }, item.club.anchor_uid);
            }
        });

        // Replaced on each bind like the follow listener. Nothing happens when the item has no
        // club, because there is no anchor uid to open.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item.club != null) {
                    PersonalFansGroupActivity.start(item.club.anchor_uid, itemView.getContext());
                }
            }
        });
    }

    public void bindRankWithLikes(RankClubItemBean item, int rank) {
        if (item == null) return;
        applyRankStyle(rank);
        scoreText.setText(StringUtilsLite.getString(R.string.fans_group_rank_likes, String.valueOf(item.score)));
        bindClub(item, rank);
    }

    public void bindRankWithScore(RankClubItemBean item, int rank) {
        if (item == null) return;
        applyRankStyle(rank);
        scoreText.setText(StringUtilsLite.getString(R.string.fans_group_rank_score, String.valueOf(item.score)));
        bindClub(item, rank);
    }

    public void bindRankWithFans(RankClubItemBean item, int rank) {
        if (item == null) return;
        applyRankStyle(rank);
        scoreText.setText(StringUtilsLite.getString(R.string.fans_group_rank_fans, String.valueOf(item.score)));
        bindClub(item, rank);
    }
}
