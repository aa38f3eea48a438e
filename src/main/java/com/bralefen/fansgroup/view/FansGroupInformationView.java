/*
 * Header card of a fan club showing the logo, name, announcement, level with progress, monthly
 * score and rank, member count and up to three top avatars. bindClub writes the rank figures and
 * the club details independently and remembers the club. It enables the name and announcement only
 * for the user whose id matches anchor_uid or colonel_uid. While attached to a window, the view
 * listens on the app event bus and rewrites the name or announcement when an event for the
 * remembered club arrives. Click handlers come from the owner through the set...ClickListener
 * methods.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.FansGroupEventBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 粉丝团信息区域
 */

public class FansGroupInformationView extends LinearLayout {

    private RoundedImageView logoImage;
    private ImageView levelIcon;
    private TextView clubNameText;
    private View headerArea;
    private TextView rankText;
    private TextView rankEmptyText;
    private TextView descriptionText;
    private TextView levelText;
    private HorizontalProgressBar levelProgress;
    private View scoreArea;
    private TextView memberCountText;
    private View membersArea;
    private TextView scoreText;
    private View membersIcon;
    /**
     * Filled in initViews in the order rank_top1, rank_top2, rank_top3; setAvatars maps list
     * indexes to this order.
     */
    protected List<SimpleDraweeView> avatarViews = new ArrayList<SimpleDraweeView>();

    public FansGroupInformationView(Context context) {
        this(context, null);
    }

    public FansGroupInformationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansGroupInformationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        initViews(context);
    }

    private void initViews(Context context) {
        setClickable(true);
        setEnabled(true);
        // Inflation must come first, since every findViewById below searches the inflated
        // children.
        inflate(context, R.layout.girl_cardview_fans_group_information_view, this);
        logoImage = (RoundedImageView) findViewById(R.id.club_logo);
        levelIcon = (ImageView) findViewById(R.id.club_level_icon);
        clubNameText = (TextView) findViewById(R.id.club_name);
        headerArea = findViewById(R.id.ranked_master);
        rankText = (TextView) findViewById(R.id.club_montn_rank_number);
        rankEmptyText = (TextView) findViewById(R.id.club_rank_empty_number);
        RoundedImageView avatar1 = (RoundedImageView) findViewById(R.id.rank_top1);
        avatarViews.add(avatar1);
        RoundedImageView avatar2 = (RoundedImageView) findViewById(R.id.rank_top2);
        avatarViews.add(avatar2);
        RoundedImageView avatar3 = (RoundedImageView) findViewById(R.id.rank_top3);
        avatarViews.add(avatar3);
        descriptionText = (TextView) findViewById(R.id.club_description);
        levelText = (TextView) findViewById(R.id.club_level_text);
        levelProgress = (HorizontalProgressBar) findViewById(R.id.club_level_progress);
        scoreArea = findViewById(R.id.fans_group_score_layout);
        memberCountText = (TextView) findViewById(R.id.fans_group_number);
        membersArea = findViewById(R.id.fans_group_members_text);
        scoreText = (TextView) findViewById(R.id.fans_group_score_number);
        membersIcon = findViewById(R.id.fans_group_member_icon);

        // The number typeface goes only to the three numeric fields.
        Typeface typeface = GlobalFunctions.getNumberTypeface();
        scoreText.setTypeface(typeface);
        rankText.setTypeface(typeface);
        memberCountText.setTypeface(typeface);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering the view a second time.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops a removed card from receiving events.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the text views can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FansGroupEventBean event) {
        if (event == null || event.mClubInfo == null)
            return;
        if (Utils.isActivityFinishing(getContext())) {
            return;
        }
        // Only events whose club equals, by ClubInfo.equals, the one stored by bindClub are
        // applied.
        if (!event.mClubInfo.equals(clubInfo))
            return;
        switch (event.type) {
            case 1: // 名称修改
                clubNameText.setText(event.mClubInfo.club_name);
                break;
            case 2: // 公告修改
                if (TextUtils.isEmpty(event.mClubInfo.club_description)) {
                    // Uses the same title prefix and empty-text fallback as bindClub does for the
                    // announcement.
                    descriptionText.setText(StringUtils.getString(R.string.fans_group_fans_group_announce_title, new Object[0]) + StringUtils.getString(R.string.fans_group_fans_group_announce_empty, new Object[0]));
                } else {
                    descriptionText.setText(StringUtils.getString(R.string.fans_group_fans_group_announce_title, new Object[0]) + event.mClubInfo.club_description);
                }
                break;

            default:
                break;
        }
    }

    public void setLogoClickListener(View.OnClickListener listener) {
        logoImage.setOnClickListener(listener);
    }

    public void setNameClickListener(View.OnClickListener listener) {
        clubNameText.setOnClickListener(listener);
    }

    public void setDescriptionClickListener(View.OnClickListener listener) {
        descriptionText.setOnClickListener(listener);
    }

    public void setScoreClickListener(View.OnClickListener listener) {
        scoreArea.setOnClickListener(listener);
    }

    public void setHeaderClickListener(View.OnClickListener listener) {
        headerArea.setOnClickListener(listener);
    }

    public void setMembersClickListener(View.OnClickListener listener) {
        // One listener serves both the member text and the member icon.
        membersArea.setOnClickListener(listener);
        membersIcon.setOnClickListener(listener);
    }

    /**
     * Last non-null club given to bindClub; the event handler reads it to filter events.
     */
    private ClubInfo clubInfo;

    /**
     * Either argument may be null. A null rank leaves the score and rank untouched, and a null
     * info leaves all club fields and the stored club as they were.
     */
    public void bindClub(ClubCardData.ClubRank rank, ClubInfo info) {
        if (rank != null) {
            setScaledText(scoreText, String.valueOf(rank.month_level_score), 10);
            String rankStr = StringUtils.formatNumber(rank.month_rank);
            // A month_rank of 0 hides the number and shows rankEmptyText instead; the formatted
            // text is still written to the hidden rankText.
            if (rank.month_rank == 0) {
                rankText.setVisibility(INVISIBLE);
                rankEmptyText.setVisibility(VISIBLE);
            } else {
                rankText.setVisibility(VISIBLE);
                rankEmptyText.setVisibility(INVISIBLE);
            }
            setScaledText(rankText, rankStr, 8);
        }

        if (info != null) {
            clubInfo = info;

            FrescoImageLoader.getInstance().loadImage(logoImage, info.club_logo);
            if (TextUtils.isEmpty(info.club_name)) {
                clubNameText.setText(FansGroupManager.DEFAULT_CLUB_NAME);
            } else {
                clubNameText.setText(info.club_name);
            }
            if (TextUtils.isEmpty(info.club_description)) {
                descriptionText.setText(StringUtils.getString(R.string.fans_group_fans_group_announce_title, new Object[0]) + StringUtils.getString(R.string.fans_group_fans_group_announce_empty, new Object[0]));
            } else {
                descriptionText.setText(StringUtils.getString(R.string.fans_group_fans_group_announce_title, new Object[0]) + info.club_description);
            }

            levelIcon.setImageResource(BitmapUtils.getLevelIconResource(info.level));
            levelText.setText("Lv." + info.level);
            // At the maximum level the bar is shown full with the current level_score; otherwise
            // it shows level_score against target_level_score.
            if (info.isMaxLevel()) {
                levelProgress.showFullProgress(info.level_score, true);
            } else {
                levelProgress.showProgress(info.target_level_score, info.level_score, true);

            }

            // Member counts longer than eight characters are drawn at the smaller size; for
            // example, 123456789 has nine digits and gets 18dip.
            setScaledText(memberCountText, String.valueOf(info.members), 8);

            // 只有主播或团长可以编辑名称和公告
            if (TextUtils.equals(UserUtils.getUserId(), info.anchor_uid)
                    || TextUtils.equals(UserUtils.getUserId(), info.colonel_uid)) {
                // Editors see a brush drawable to the right of the name, and both text views are
                // enabled so their click listeners can fire; disabled views do not report clicks.
                clubNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fansgroup_icon_brush_owner_small, 0);
                clubNameText.setEnabled(true);
                descriptionText.setEnabled(true);
            } else {
                clubNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                clubNameText.setEnabled(false);
                descriptionText.setEnabled(false);
            }
        }
    }

    /**
     * Ignores a null list. Each of the three views shows the list entry at its index, or the
     * touxiang drawable when the index is past the list or the entry is empty. Views are made
     * visible here but never hidden.
     */
    public void setAvatars(List<String> avatars) {
        if (avatars == null) {
            return;
        }
        final FrescoImageLoader loader = FrescoImageLoader.getInstance();
        int total = avatars.size();
        for (int i = 0; i < avatarViews.size(); i++) {
            SimpleDraweeView avatarView = avatarViews.get(i);
            if (i < total && !TextUtils.isEmpty(avatars.get(i))) {
                avatarView.setVisibility(View.VISIBLE);
                loader.loadImage(avatarView, avatars.get(i));
            } else {
                loader.loadImage(avatarView, R.drawable.touxiang);
            }
        }
    }

    public void setClubName(String name) {
        clubNameText.setText(name);
    }

    /**
     * Text longer than keepLength is set at 18dip, otherwise at 22dip. For example, a 10-digit
     * score with keepLength 10 stays at 22dip, while an 11-digit one drops to 18dip; null text
     * gets the larger size.
     */
    private void setScaledText(TextView tv, String text, int keepLength) {
        if (text != null && text.length() > keepLength) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        }
        tv.setText(text);
    }
}
