/*
 * Custom bottom row of a fan ranking list that shows one entry: rank medal or number, avatar,
 * name, level label and score. The constructors chain to the three-argument form, which inflates
 * the layout and finds the child views. bindClubRank and bindRank differ only in the string
 * resource used for the score. Each stores the bean, makes the row visible, updates the rank
 * display and calls refreshInfo.
 */
package com.bralefen.fansgroup.fanslistnew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.rank.MyRankClubBean;
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;

/**
 * 粉丝榜底部榜单显示
 */
public class FansListBottomView extends RelativeLayout {

    private GoldBorderRoundedView avatarView;
    private ImageView rankIcon;
    private TextView rankText;
    private TextViewWithFont nameView;
    private FansGroupLevelLabelV2 levelLabel;
    private TextView scoreText;
    /**
     * Set by the bind methods before refreshInfo runs, so refreshInfo never sees it null.
     */
    private MyRankClubBean rankBean;

    public FansListBottomView(Context context) {
        this(context, null);
    }

    public FansListBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansListBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fansgroup_r, this);
        rankIcon = (ImageView) findViewById(R.id.O0);
        rankText = (TextView) findViewById(R.id.s2);
        avatarView = (GoldBorderRoundedView) findViewById(R.id.W0);
        nameView = (TextViewWithFont) findViewById(R.id.P2);
        scoreText = (TextView) findViewById(R.id.V2);
        levelLabel = (FansGroupLevelLabelV2) findViewById(R.id.e0);
        // The empty listener makes the row clickable, so taps on it are consumed rather than
        // passing to views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 绑定粉丝等级排名
     */
    public void bindClubRank(MyRankClubBean rankBean) {
        // A null bean leaves the row as it was, including its current visibility.
        if (rankBean == null) {
            return;
        }
        this.rankBean = rankBean;
        this.setVisibility(View.VISIBLE);
        updateRankIcon(rankBean.pos);
        scoreText.setText(StringUtilsLite.getString(R.string.fans_score, new Object[]{String.valueOf(rankBean.score)}));
        refreshInfo();
    }

    /**
     * 绑定粉丝榜
     */
    public void bindRank(MyRankClubBean rankBean) {
        if (rankBean == null) {
            return;
        }
        this.rankBean = rankBean;
        this.setVisibility(View.VISIBLE);
        updateRankIcon(rankBean.pos);
        scoreText.setText(StringUtilsLite.getString(R.string.fans_jinzhu_score, new Object[]{String.valueOf(rankBean.score)}));
        refreshInfo();
    }

    private void updateRankIcon(int rank) {
        // Reset to 15dp on every call, because rank 0 shrinks it to 10dp and the row can be bound
        // again.
        rankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        // Ranks 1 to 3 show a drawable icon and hide the text; every other rank, including 0 and
        // negatives, shows formatted text instead.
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
            if(rank == 0){
                //未进榜
                rankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
            }
            rankIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText(FansRankViewHolder.formatRank(rank));
        }
    }


    private void refreshInfo() {
        // Without a user the previous avatar and name stay on screen.
        if (rankBean.user != null) {
            avatarView.setData(rankBean.user, null, 0, 0);
            nameView.setText(rankBean.user.getVerifiedName());
        }
        // The level label needs both club and mine; otherwise it is reset to level 0, an empty
        // name and non-VIP.
        if (rankBean.club != null && rankBean.mine != null) {
            levelLabel.setLevelInfo(rankBean.mine.level, rankBean.getLabelName(), rankBean.isVip());
        } else {
            levelLabel.setLevelInfo(0, "",false);
        }
    }
}
