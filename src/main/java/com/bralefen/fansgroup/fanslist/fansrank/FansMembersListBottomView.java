/*
 * Shows a single member row as a standalone view, using the same item layout as the member list
 * but with a white background and no divider. bind fills the avatar, name, score and level label
 * from a MemberInfo and ClubInfo, and hides the whole view when either is null. The action area
 * and its icon stay hidden, and onClick does nothing with the clicked view.
 */
package com.bralefen.fansgroup.fanslist.fansrank;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.MemberInfo;
import com.bralefen.fansgroup.view.FansGroupLevelLabel;
import com.bralefen.user.UserUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

public class FansMembersListBottomView extends RelativeLayout implements View.OnClickListener {

    private View root;
    private RoundedImageView avatar;
    private TextViewWithFont nameText;
    private FansGroupLevelLabel levelLabel;
    private TextView scoreText;
    private ImageView icon;
    private RelativeLayout actionView;
    private ImageView actionIcon;
    private View divider;

    public FansMembersListBottomView(Context context) {
        super(context);
        initViews();
    }

    public FansMembersListBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FansMembersListBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this. The item layout is inflated with this view as its parent, so
     * the lookups below search the inflated children.
     */
    private void initViews() {
        inflate(getContext(), R.layout.fans_members_view_item, this);
        root = findViewById(R.id.container);
        root.setBackgroundColor(Color.parseColor("#ffffff"));
        avatar = (RoundedImageView) findViewById(R.id.user_avatar);
        nameText = (TextViewWithFont) findViewById(R.id.user_name_tv);
        icon = (ImageView) findViewById(R.id.iv_icon);
        scoreText = (TextView) findViewById(R.id.tv_score);
        levelLabel = (FansGroupLevelLabel) findViewById(R.id.club_level_label);

        actionView = (RelativeLayout) findViewById(R.id.rl_action_container);
        actionIcon = (ImageView) findViewById(R.id.iv_action_icon);
        actionView.setOnClickListener(this);
        // The icon starts GONE here; bind later switches it to INVISIBLE, which keeps its space in
        // the layout.
        actionIcon.setVisibility(GONE);

        divider = findViewById(R.id.divider);
        divider.setVisibility(GONE);
    }


    /**
     * Nothing here sets the view back to VISIBLE, so once a call hides it, a later bind with valid
     * data leaves it hidden.
     */
    public void bind(MemberInfo member, ClubInfo club) {
        if (member == null || club == null) {
            this.setVisibility(GONE);
            return;
        }
        AuchorBean bean = member.user_info;
        if (bean != null) {
            FrescoImageLoader.getInstance().displayImage(avatar, bean.avatar);
            nameText.setText(bean.getVerifiedName());
        } else {
            // A missing user_info hides the view but does not return, so the score and level below
            // are still bound.
            this.setVisibility(GONE);
        }

        boolean isColonel = UserUtils.getUserId().equals(club.colonel_uid);
        if (isColonel) {
            actionView.setVisibility(INVISIBLE);
            actionIcon.setVisibility(INVISIBLE);
        } else {
            actionView.setVisibility(INVISIBLE);
            actionIcon.setVisibility(INVISIBLE);
        }
        // The icon's click listener is added again on each bind and leads to onClick like the
        // action area's listener.
        actionIcon.setOnClickListener(this);

        // The score comes from the fans_score string with level_score filled in.
        scoreText.setText(getResources().getString(R.string.fans_score, String.valueOf(member.level_score)));

        if (club != null) {
            levelLabel.setLevel(member.level, club.club_name);
        } else {
            levelLabel.setLevel(member.level, "");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored.
        v.getId();
    }
}
