/*
 * Renders one entry in the fans group assists ranking: a medal or padded rank number, then the
 * avatar, name, score and level label, or an empty placeholder when no member holds that place.
 * bind stores the member so that a click anywhere on the view opens PersonalActivity for that
 * member's uid. The same view can be bound again for another position, so bind resets the rank
 * text and the visibility of the label and placeholder each time.
 */
package com.bralefen.fansgroup.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.fansgroup.bean.ContributorWithClubBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;

public class FansGroupAssistsRankItemView extends RelativeLayout implements View.OnClickListener {

    private TextView rankText;

    private GoldBorderRoundedView avatar;

    private TextView nameText;

    private TextView scoreText;

    private FansGroupLevelLabel levelLabel;

    /**
     * The member from the last bind; null means the placeholder is shown and clicks do nothing.
     */
    private ContributorWithClubBean.ContributorRankMember member;

    private View emptyView;

    public FansGroupAssistsRankItemView(Context context) {
        this(context, null);
    }

    public FansGroupAssistsRankItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with null attrs and style 0, so views are
     * looked up only once.
     */
    public FansGroupAssistsRankItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.initViews(context);
    }

    private void initViews(Context ctx) {
        inflate(ctx, R.layout.fans_group_assists_rank_item,this);
        rankText = (TextView) findViewById(R.id.rank_text);
        avatar = (GoldBorderRoundedView) findViewById(R.id.avatar);
        nameText = (TextView) findViewById(R.id.name_text);
        scoreText = (TextView) findViewById(R.id.score_text);
        levelLabel = findViewById(R.id.level_label);
        emptyView = findViewById(R.id.empty_prompt_text);

        // The whole item is the click target, not only the avatar or the name.
        setOnClickListener(this);
    }

    public void bind(int position, @androidx.annotation.Nullable ContributorWithClubBean.ContributorRankMember m) {
        this.member = m;

        // Clearing first keeps medal positions from showing a number left over from an earlier
        // bind of this view.
        Utils.setText(rankText, "");
        // Positions 0 to 2 get medal drawables with no text. Later positions get a grey background
        // and a rank number padded to two digits, so position 3 shows "04".
        switch (position) {
            case 0:
                rankText.setBackgroundResource(R.drawable.icon_rank1);
                break;
            case 1:
                rankText.setBackgroundResource(R.drawable.icon_rank2);
                break;
            case 2:
                rankText.setBackgroundResource(R.drawable.icon_rank3);
                break;
            default:
                rankText.setBackgroundColor(getResources().getColor(R.color.fans_group_color_f7f7f7));

                // Example: position 9 gives rank 10, which is not below 10 and so gets no leading
                // zero, showing "10".
                Utils.setText(rankText, (position + 1 < 10 ? "0" : "") + (position + 1));
                break;
        }

        // The placeholder uses fixed name and score strings and a drawable avatar, hides the level
        // label and shows the empty prompt.
        if (m == null) {
            Utils.setText(nameText, StringUtils.getString(R.string.fans_rank_empty_name));
            Utils.setText(scoreText, StringUtils.getString(R.string.fans_rank_empty_score));

            FrescoImageLoader.getInstance().displayImage(avatar.getAvatarView(), FrescoImageLoader.getResourceUri(R.drawable.icon_weiqingxuan_bg));

            levelLabel.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            String name = m.user.getVerifiedName();
            Utils.setText(nameText, name);
            Utils.setText(scoreText, StringUtils.getString(R.string.fans_score, m.score + ""));

            levelLabel.setVisibility(View.VISIBLE);

            // The level is set only when both mine and club are present; otherwise the visible
            // label keeps whatever level it held before.
            if (m.mine != null && m.club != null) {
                levelLabel.setLevel(m.mine.level, m.club.club_name);
            }

            emptyView.setVisibility(View.INVISIBLE);

            avatar.setData(m.user, "", 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (member != null) {
            Context ctx = getContext();
            // The profile screen receives the member's uid under the "userid" extra.
            Intent intent = new Intent(new Intent(ctx, PersonalActivity.class));
            intent.putExtra("userid", member.uid);

            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
            if (ctx instanceof Activity) {
                ctx.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        }
    }
}
