/*
 * Builds the list header that shows a fan club's leader (avatar, name, score and level label)
 * above a tip line, and routes taps back to the host screen. bind stores the member and club that
 * onClick later reads, and it decides who sees the remove control: only the club's anchor, and
 * only when the anchor is not also the leader. Tapping the user area opens the leader's profile.
 * Tapping the remove area, under the same check, opens FansDialog wired to the FansMemberCallback
 * given to the constructor.
 */
package com.bralefen.fansgroup.fanslist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.MemberInfo;
import com.bralefen.fansgroup.view.FansGroupLevelLabel;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

/**
 * Plain holder class rather than a View; the host gets the inflated layout from getView and
 * attaches it itself.
 */
public class FansMembersListHeadView implements View.OnClickListener {
    private RelativeLayout removeArea;
    private ImageView removeIcon;
    private RoundedImageView avatarView;
    private TextViewWithFont nameView;
    private ImageView badgeView;
    private TextView scoreView;
    private TextView tipView;
    FansGroupLevelLabel levelLabel;
    private View userArea;
    private Context context;
    private MemberInfo member;
    private ClubInfo club;
    private View colonelLayout;
    /**
     * Passed on to FansDialog, so confirming an action there calls back into the host screen.
     */
    private FansMemberCallback callback = null;
    private View rootView;

    public View getView() {
        return rootView;
    }

    public FansMembersListHeadView(Context context, FansMemberCallback callBack) {
        this.context = context;
        this.callback = callBack;
        initView(context);
    }

    /**
     * The null check covers findViewById not finding the leader block; this toggles only that
     * block, not the whole root.
     */
    public void setColonelVisibility(int visibility) {
        if (colonelLayout != null) {
            colonelLayout.setVisibility(visibility);
        }
    }

    private void initView(Context context) {
        // Inflated with no parent, because the host attaches the root as a list header.
        rootView = LinearLayout.inflate(context, R.layout.fans_group_list_view_head_view, null);
        colonelLayout = rootView.findViewById(R.id.fans_group_list_view_head_layout);
        userArea = rootView.findViewById(R.id.fans_group_list_view_head_user_area);
        tipView = (TextView) rootView.findViewById(R.id.fans_group_members_tip);
        userArea.setBackgroundColor(Color.parseColor("#ffffff"));
        avatarView = (RoundedImageView) rootView.findViewById(R.id.iv_avatar);
        nameView = (TextViewWithFont) rootView.findViewById(R.id.tv_name);
        badgeView = (ImageView) rootView.findViewById(R.id.iv_vip);
        scoreView = (TextView) rootView.findViewById(R.id.tv_ticket);
        levelLabel = (FansGroupLevelLabel) rootView.findViewById(R.id.member_level_label);
        removeIcon = (ImageView) rootView.findViewById(R.id.iv_remove_member);
        removeArea = (RelativeLayout) rootView.findViewById(R.id.member_remove_area);
        removeArea.setOnClickListener(this);
        userArea.setOnClickListener(this);
    }

    public void setTipVisible(boolean visible) {
        tipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null info, or an info without user_info, hides the whole root view; nothing in this method
     * shows the root again.
     */
    public void bind(MemberInfo info, ClubInfo club) {
        member = info;
        this.club = club;
        if (info != null) {
            AuchorBean bean = info.user_info;
            if (bean != null) {
                FrescoImageLoader.getInstance().loadImage(avatarView, bean.avatar);
                nameView.setText(bean.getVerifiedName());
            } else {
                rootView.setVisibility(View.GONE);
            }
            //移除团长
            //直播间主播可以操作
            if (club != null && UserUtils.getUserId().equals(club.anchor_uid)) {
                if (!UserUtils.getUserId().equals(club.colonel_uid)) {
                    removeArea.setVisibility(View.VISIBLE);
                    removeIcon.setVisibility(View.VISIBLE);
                } else {
                    removeArea.setVisibility(View.INVISIBLE);
                    removeIcon.setVisibility(View.INVISIBLE);
                }
            } else if (club != null && UserUtils.getUserId().equals(club.colonel_uid)) {
                removeArea.setVisibility(View.INVISIBLE);
            } else {
                removeArea.setVisibility(View.INVISIBLE);
                removeIcon.setVisibility(View.INVISIBLE);
            }
            // The score is the member's level_score formatted into a string resource.
            scoreView.setText(BaseApplication.getContext().getResources().getString(R.string.fans_memter_item_score, String.valueOf(info.level_score)));
            // The level label needs the club name, so it is left unchanged when club is null.
            if (club != null) {
                levelLabel.setLevel(info.level, club.club_name);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_group_list_view_head_user_area: {
                if (member != null && member.user_info != null) {
                    // Opens the profile by uid only when a member with user_info has been bound.
                    PersonalActivity.start(context, member.user_info.uid, "", 0);
                }
                break;
            }
            case R.id.member_remove_area: {
                // Repeats bind's visibility rule, so a tap does nothing unless the viewer is the
                // anchor and not the leader.
                if (club != null && member != null && member.user_info != null && UserUtils.getUserId().equals(club.anchor_uid) && !UserUtils.getUserId().equals(club.colonel_uid)) {
                    //点击弹出操作弹框
                    FansDialog dialog = new FansDialog(context);
                    dialog.setCallback(callback);
                    dialog.setData(club.anchor_uid, club.club_id, member.user_info.uid);
                    // Opens the dialog in mode 3 with the anchor uid, club id and leader uid taken
                    // from the bound data.
                    dialog.showWithMode(3);
                }
            }
        }
    }
}
