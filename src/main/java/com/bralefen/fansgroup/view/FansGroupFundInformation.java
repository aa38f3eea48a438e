/*
 * Shows a fan club's fund pool and its top three contributors in an inflated card layout.
 * bindClubInfo stores the club and either reuses the cached ranking in rankBean or requests a new
 * one. The RankListener callback caches the loaded ranking and passes it to bindRank, which fills
 * up to three slots and resets any slots left over through bindEmptyRanks. bindFund separately
 * writes the pool and available amounts, shortening values of nine or more digits. setColorMode
 * must be called before bindFund for its grey override to take effect. Tapping a contributor opens
 * that user's profile, and tapping the rank entry opens the full ranking for the bound club.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.ContributorWithClubBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.List;

public class FansGroupFundInformation extends RelativeLayout implements View.OnClickListener {
    /**
     * Opens the profile of the user whose id it was built with; one instance is shared by the
     * avatar, name and score views of a single rank slot.
     */
    class ClickListener implements OnClickListener {

        String userId;

        ClickListener(String userId) {
            this.userId = userId;
        }

        public void onClick(View v) {
            // A contributor entry without a uid gets a listener that does nothing when tapped.
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            // Uses the enclosing card's context to start the profile screen and passes the id
            // under the "userid" extra.
            Intent intent = new Intent(getContext(), PersonalActivity.class);
            intent.putExtra("userid", userId);
            getContext().startActivity(intent);
        }
    }

    private View rankEntry;
    private TextView balanceText; // 资金池数额
    private TextView availableBalanceText; // 可用资金数额
    private GoldBorderRoundedView firstRankAvatar;
    private TextView firstRankName;
    private TextView firstRankScore;
    private GoldBorderRoundedView secondRankAvatar;
    private TextView secondRankName;
    private TextView secondRankScore;
    private GoldBorderRoundedView thirdRankAvatar;
    private TextView thirdRankName;
    private TextView thirdRankScore;
    private TextView balanceTipsText;
    /**
     * Hidden or shown together with availableLayout by setContentVisible; balanceTipsText is also
     * hidden there, but only bindFund shows it again.
     */
    private View balanceLayout;
    private View availableLayout;
    private int colorMode; // 颜色模式，为 2 时金额文字显示为灰色

    /**
     * Club bound last by bindClubInfo; it stays null until then, so a click on the rank entry does
     * nothing before that.
     */
    private ClubInfo clubInfo;

    public FansGroupFundInformation(Context context) {
        this(context, null);
    }

    public FansGroupFundInformation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here with null attributes and a zero style.
     */
    public FansGroupFundInformation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before findViews runs, since every lookup
        // there searches the inflated children.
        inflate(context, R.layout.girl_cardview_fans_group_fund_information, this);
        findViews();
    }

    private void findViews() {
        balanceLayout = findViewById(R.id.fund_pool_layout);
        availableLayout = findViewById(R.id.available_fund_layout);
        balanceText = (TextView) findViewById(R.id.fund_pool_number);
        availableBalanceText = (TextView) findViewById(R.id.available_fund_number);
        firstRankAvatar = (GoldBorderRoundedView) findViewById(R.id.fans_group_fund_first_rank_avatar);
        firstRankName = (TextView) findViewById(R.id.fans_group_fund_first_rank_name);
        firstRankScore = (TextView) findViewById(R.id.fans_group_fund_first_rank_score);
        secondRankAvatar = (GoldBorderRoundedView) findViewById(R.id.fans_group_fund_second_rank_avatar);
        secondRankName = (TextView) findViewById(R.id.fans_group_fund_second_rank_name);
        secondRankScore = (TextView) findViewById(R.id.fans_group_fund_second_rank_score);
        thirdRankAvatar = (GoldBorderRoundedView) findViewById(R.id.fans_group_fund_third_rank_avatar);
        thirdRankName = (TextView) findViewById(R.id.fans_group_fund_third_rank_name);
        thirdRankScore = (TextView) findViewById(R.id.fans_group_fund_third_rank_score);

        // Each avatar starts with the zhanweifu drawable, so the three slots show an image before
        // any ranking arrives.
        FrescoImageLoader.getInstance().loadImage(firstRankAvatar.getAvatarView(), FrescoImageLoader.buildResourceUri(R.drawable.zhanweifu));
        FrescoImageLoader.getInstance().loadImage(secondRankAvatar.getAvatarView(), FrescoImageLoader.buildResourceUri(R.drawable.zhanweifu));
        FrescoImageLoader.getInstance().loadImage(thirdRankAvatar.getAvatarView(), FrescoImageLoader.buildResourceUri(R.drawable.zhanweifu));

        rankEntry = findViewById(R.id.fans_group_fund_rank_entry);
        // The card itself is the click listener; onClick reacts only to this entry's id.
        rankEntry.setOnClickListener(this);

        balanceTipsText = (TextView) this.findViewById(R.id.fund_tips);
    }

    /**
     * Receives the contributor ranking requested in bindClubInfo; the three interface callbacks
     * forward to onAsyncRank, onRankLoaded and onRankFailed.
     */
    class RankListener implements ModelRequestListener<ContributorWithClubBean> {

        /**
         * Does nothing with the asynchronous response; only onResponse leads to binding.
         */
        public void onAsyncRank(ContributorWithClubBean bean) {
        }

        public void onRankLoaded(ContributorWithClubBean bean) {
            // Skips binding once the hosting activity is finishing, so a late response does not
            // touch the views of a closing screen.
            if (Utils.isActivityFinishing(getContext())) {
                return;
            }

            // Caching the bean lets a later bindClubInfo call for the same club bind it again
            // without a new request.
            rankBean = bean;
            bindRank(bean);
        }

        /**
         * On failure the cached ranking is left as it is; the name and score texts are blanked,
         * while avatars and click listeners stay.
         */
        public void onRankFailed(HttpError error, int errno, String errmsg, ContributorWithClubBean bean) {
            if (Utils.isActivityFinishing(getContext())) {
                return;
            }
            // Shows the generic load_failed text first and then the server message as a second
            // toast.
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.load_failed, new Object[0]));
            ToastUtils.showMessage(BaseApplication.getContext(), errmsg);
            clearRankTexts();
        }

        @Override
        public void onAsyncResponse(ContributorWithClubBean contributorWithClubBean) {
            onAsyncRank(contributorWithClubBean);
        }

        @Override
        public void onFailure(HttpError httpError, int i, String s, ContributorWithClubBean contributorWithClubBean) {
            onRankFailed(httpError, i, s, contributorWithClubBean);
        }

        @Override
        public void onResponse(ContributorWithClubBean contributorWithClubBean) {
            onRankLoaded(contributorWithClubBean);
        }
    }

    /**
     * Ignores a null club. Switching to a club with a different club_id drops the cached ranking,
     * so the new club's ranking is requested instead of the old one being shown.
     */
    public void bindClubInfo(ClubInfo club) {
        if (club == null) {
            return;
        }

        // Comparing the text form of both ids works whatever type club_id has; on the first call
        // clubInfo is null and rankBean is kept.
        if (clubInfo != null && !String.valueOf(clubInfo.club_id).equals(String.valueOf(club.club_id))) {
            rankBean = null;
        }
        clubInfo = club;

        // Reuse the cached ranking of the same club once one has loaded, otherwise request it.
        // Each call made before the first response starts another request.
        if (rankBean != null) {
            bindRank(rankBean);
        } else {
            // Each request gets its own RankListener, whose response fills rankBean and the three
            // slots.
            FansGroupManager.getInstance().requestContributorRank(club.club_id, club.anchor_uid, new RankListener(), 0, 2);
        }
    }

    /**
     * Last ranking delivered by RankListener; it is null until the first response and again after
     * a switch to another club.
     */
    ContributorWithClubBean rankBean;

    /**
     * Ignores a null bean; fundBean.fund itself is read without a null check, so callers must
     * supply it.
     */
    public void bindFund(ClubFundBean fundBean) {
        if (fundBean == null) {
            return;
        }
        // 9 位及以上的金额截取前几位并加上单位
        String balance = String.valueOf(fundBean.fund.balance);
        // Example: a balance of 123456789 has nine digits and becomes "1" followed by the
        // f_hundred_million text, and 1234567890 has ten and becomes "12" plus that text; shorter
        // values are shown in full.
        if (balance.length() == 9) {
            balance = balance.substring(0,1) + StringUtils.getString(R.string.f_hundred_million, new Object[0]);
        } else if (balance.length() >= 10) {
            balance = balance.substring(0,2) + StringUtils.getString(R.string.f_hundred_million, new Object[0]);
        }
        balanceText.setText(balance);

        // The tips text is made INVISIBLE rather than GONE when empty, so its space in the layout
        // is kept.
        if (!TextUtils.isEmpty(fundBean.fund.available_balance_tips)) {
            balanceTipsText.setText(fundBean.fund.available_balance_tips);
            balanceTipsText.setVisibility(VISIBLE);
        } else {
            balanceTipsText.setVisibility(INVISIBLE);
        }

        if (fundBean.fund.balance < 100) {
            // available_balance gets the same nine- and ten-digit shortening as the pool balance.
            String available = String.valueOf(fundBean.fund.available_balance);
            if (available.length() == 9) {
                available = available.substring(0,1) + StringUtils.getString(R.string.f_hundred_million, new Object[0]);
            } else if (available.length() >= 10) {
                available = available.substring(0,2) + StringUtils.getString(R.string.f_hundred_million, new Object[0]);
            }
            availableBalanceText.setText(available);

            // The color is set on every bind, so a card bound earlier with colorMode 2 loses the
            // grey once the mode has changed.
            int color = Color.parseColor("#B44CFF");
            balanceText.setTextColor(color);
            availableBalanceText.setTextColor(color);
        } else {
            String available = String.valueOf(fundBean.fund.available_balance);
            if (available.length() == 9) {
                available = available.substring(0,1) + StringUtils.getString(R.string.f_hundred_million, new Object[0]);
            } else if (available.length() >= 10) {
                available = available.substring(0,2) + StringUtils.getString(R.string.f_hundred_million, new Object[0]);
            }
            availableBalanceText.setText(available);

            int color = Color.parseColor("#B44CFF");
            balanceText.setTextColor(color);
            availableBalanceText.setTextColor(color);
        }

        // Runs after the colors above, so with colorMode 2 both amounts end up grey whatever the
        // balance is.
        if (colorMode == 2) {
            int color = Color.parseColor("#919191");
            balanceText.setTextColor(color);
            availableBalanceText.setTextColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fans_group_fund_rank_entry) {
            // Before bindClubInfo has run, clicking the entry does nothing.
            if (clubInfo != null) {
                FansGroupManager.getInstance().openContributorRank(getContext(), clubInfo.anchor_uid, clubInfo.club_id, clubInfo.club_name);
            }
        }
    }

    /**
     * Takes effect at the next bindFund call; amounts already shown keep their color.
     */
    public void setColorMode(int mode) {
        this.colorMode = mode;
    }

    // 为 true 时隐藏资金区域
    public void setContentVisible(boolean visible) {
        // Hiding also hides the tips text, but showing restores only the two amount areas; the
        // tips come back only through bindFund with non-empty tips.
        if (visible) {
            balanceLayout.setVisibility(INVISIBLE);
            availableLayout.setVisibility(INVISIBLE);
            balanceTipsText.setVisibility(INVISIBLE);
        } else {
            balanceLayout.setVisibility(VISIBLE);
            availableLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Fills slots 0 to 2 from bean.rank in list order; entries past the third are looped over but
     * ignored, and a null list resets all three slots to the empty state.
     */
    void bindRank(ContributorWithClubBean bean) {

        if (bean == null) {
            return;
        }

        List<ContributorWithClubBean.ContributorRankMember> rank1 = bean.rank;
        if (rank1 == null) {
            bindEmptyRanks(0);
            return;
        }

        int i = 0;
        // A null entry is skipped but still uses up its index, so that slot keeps whatever it
        // showed before.
        for (; i < rank1.size(); i++) {
            ContributorWithClubBean.ContributorRankMember item = rank1.get(i);
            if (item == null) {
                continue;
            }

            switch (i) {
                case 0:
                    // One listener serves the avatar, name and score, so a tap on any of them
                    // opens the same profile.
                    ClickListener listener = new ClickListener(item.uid);
                    firstRankAvatar.setData(item.user,"",0,0);
                    firstRankAvatar.setOnClickListener(listener);
                    String name = item.user.getVerifiedName();
                    // Names over eight characters are cut to seven plus "...". For example, a
                    // ten-character name becomes its first seven characters and "...", ten
                    // characters in all.
                    if (name.length() > 8) {
                        name = name.substring(0, 7) + "...";
                    }
                    firstRankName.setText(name);
                    firstRankName.setOnClickListener(listener);
                    // The score text is the fans_group_xx string, then the score, then
                    // fans_group_xx2.
                    firstRankScore.setText(StringUtils.getString(R.string.fans_group_xx, new Object[0]) + String.valueOf(item.score) + StringUtils.getString(R.string.fans_group_xx2, new Object[0]));
                    firstRankScore.setOnClickListener(listener);
                    break;
                case 1:
                    ClickListener listener2 = new ClickListener(item.uid);
                    secondRankAvatar.setData(item.user,"",0,0);
                    secondRankAvatar.setOnClickListener(listener2);
                    String name2 = item.user.getVerifiedName();
                    if (name2.length() > 8) {
                        name2 = name2.substring(0, 7) + "...";
                    }
                    secondRankName.setText(name2);
                    secondRankName.setOnClickListener(listener2);
                    secondRankScore.setText(StringUtils.getString(R.string.fans_group_xx, new Object[0]) + String.valueOf(item.score) + StringUtils.getString(R.string.fans_group_xx2, new Object[0]));
                    secondRankScore.setOnClickListener(listener2);
                    break;
                case 2:
                    ClickListener listener3 = new ClickListener(item.uid);
                    thirdRankAvatar.setData(item.user,"",0,0);
                    thirdRankAvatar.setOnClickListener(listener3);
                    String name3 = item.user.getVerifiedName();
                    if (name3.length() > 8) {
                        name3 = name3.substring(0, 7) + "...";
                    }
                    thirdRankName.setText(name3);
                    thirdRankName.setOnClickListener(listener3);
                    thirdRankScore.setText(StringUtils.getString(R.string.fans_group_xx, new Object[0]) + String.valueOf(item.score + StringUtils.getString(R.string.fans_group_xx2, new Object[0])));
                    thirdRankScore.setOnClickListener(listener3);
                    break;
                default:
                    break;
            }
        }

        // After the loop i equals the list size, and three or more entries fill every slot.
        // Example: two entries leave i at 2, so only the third slot is reset.
        if (i >= 3) {
            return;
        }

        bindEmptyRanks(i);
    }

    /**
     * Resets each slot from start through 2: clears the user data and all three click listeners,
     * reloads the zhanweifu drawable and writes the lack_blank texts.
     */
    void bindEmptyRanks(int start) {
        for (int i = start; i < 3; i++) {
            switch (i) {
                case 0:
                    firstRankAvatar.setData(null,"",0,0);
                    // Listeners are removed so that a tap on an empty slot no longer opens the
                    // previous contributor's profile.
                    firstRankAvatar.setOnClickListener(null);
                    firstRankName.setOnClickListener(null);
                    firstRankScore.setOnClickListener(null);
                    FrescoImageLoader.getInstance().loadImage(firstRankAvatar.getAvatarView(), FrescoImageLoader.buildResourceUri(R.drawable.zhanweifu));
                    firstRankName.setText(StringUtils.getString(R.string.lack_blank, new Object[0]));
                    firstRankScore.setText(StringUtils.getString(R.string.lack_blank_score, new Object[0]));
                    break;
                case 1:
                    secondRankAvatar.setData(null,"",0,0);
                    secondRankAvatar.setOnClickListener(null);
                    secondRankName.setOnClickListener(null);
                    secondRankScore.setOnClickListener(null);
                    FrescoImageLoader.getInstance().loadImage(secondRankAvatar.getAvatarView(), FrescoImageLoader.buildResourceUri(R.drawable.zhanweifu));
                    secondRankName.setText(StringUtils.getString(R.string.lack_blank, new Object[0]));
                    secondRankScore.setText(StringUtils.getString(R.string.lack_blank_score, new Object[0]));
                    break;
                case 2:
                    thirdRankAvatar.setData(null,"",0,0);
                    thirdRankAvatar.setOnClickListener(null);
                    thirdRankName.setOnClickListener(null);
                    thirdRankScore.setOnClickListener(null);
                    FrescoImageLoader.getInstance().loadImage(thirdRankAvatar.getAvatarView(), FrescoImageLoader.buildResourceUri(R.drawable.zhanweifu));
                    thirdRankName.setText(StringUtils.getString(R.string.lack_blank, new Object[0]));
                    thirdRankScore.setText(StringUtils.getString(R.string.lack_blank_score, new Object[0]));
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Blanks the names and scores of all slots but leaves the avatars and their click listeners in
     * place.
     */
    void clearRankTexts() {
        firstRankName.setText("");
        firstRankScore.setText("");
        secondRankName.setText("");
        secondRankScore.setText("");
        thirdRankName.setText("");
        thirdRankScore.setText("");
    }
}
