/*
 * Renders one fans group as a card and runs the member actions launched from it. bindData stores
 * the ClubCardData, sets each child view, picks the non-member or member layout, then asks
 * FansGroupManager for either the task list or the fund balance and records the joined club. Every
 * child click lands in onClick, which reads clubCardData, so most actions do nothing until
 * bindData has run. Joining goes loadUserInfo, then requestUserInfo, then joinFansGroup, with a
 * follow dialog or a recharge dialog on the way. Changes are reported upward through
 * FansGroupListener.onChanged, and EventBus events from elsewhere edit the stored club in place.
 */
package com.bralefen.fansgroup.view;

import com.bralefen.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import androidx.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.ClubBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.FollowHelper;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.bralefen.fansgroup.bean.ClubMemberTaskBean;
import com.bralefen.fansgroup.bean.FansGroupEventBean;
import com.bralefen.fansgroup.bean.MineJoinInfo;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils.H5Inner;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.BlackBGViewLoading;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.List;

/**
 * Detail card for one fans group. bindData picks the layout from mine.joined: 0 shows the hint and
 * the description banner, 1 or 2 show the task list and fund info. It listens on EventBus only
 * while attached. While detached, the detached flag makes banner and sign-in responses that
 * arrive return early.
 */
public class FansGroupDetailView extends RelativeLayout implements View.OnClickListener{
    /**
     * Head banner for members, filled by the "banner_fans_mini_head" load; updateBannerHeight
     * gives it the same height as descriptionBannerView.
     */
    FansGroupBannerView bannerView;
    private FansGroupContentTopView contentTopView;
    private FansGroupTitle titleView;
    /**
     * Wraps the description banner; only the banner callback shows it for non-members, and member
     * mode hides it.
     */
    View descriptionContainer;
    FansGroupBannerView descriptionBannerView;
    FansGroupTaskView taskView;
    FansGroupFundInformation fundInformation;
    private TextView hintText;
    /**
     * Balance line set by FundListener; hidden for balances under 100 and in member mode.
     */
    TextView fundText;
    private FansGroupBottomView bottomView;
    /**
     * Last value given to bindData, null until then; click handlers and async callbacks read it at
     * call time, and the EventBus handler edits its club fields in place.
     */
    ClubCardData clubCardData;
    /**
     * Set by setUid and passed as the third argument of FansGroupManager.joinFansGroup.
     */
    private String currentUid;
    private TextView infoButton;
    /**
     * Shown when the join and sign-in flows start; each outcome of those flows hides it again
     * through setLoadingVisible(false).
     */
    private BlackBGViewLoading loadingView;
    private View privilegeButton;
    private TextView dayScoreText;
    private TextView dayRankText;
    /**
     * Stored by setPrivilegeTitle and setPrivilegeSubtitle for the page that openPrivilegeIntro
     * opens; null until those are called.
     */
    private String privilegeTitle;
    private String privilegeSubtitle;

    /**
     * onChanged fires after a sign-in (delayed 1s), after a successful join, on a type 4 group
     * event and on any ClubTask event.
     */
    public interface FansGroupListener {
        void onChanged();
    }
    /**
     * All three constructors build the view through initView, so the child fields are set as soon
     * as construction ends.
     */
    public FansGroupDetailView(Context context) {
        super(context);
        initView(context);
    }

    public FansGroupDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FansGroupDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each findViewById result is cast and used right away to set listeners, so the inflated
     * layout must contain every id looked up here.
     */
    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.fans_group_detail_view, this);
        titleView = (FansGroupTitle) findViewById(R.id.fans_group_title_view);
        bannerView = (FansGroupBannerView) findViewById(R.id.fans_group_banner);

        contentTopView = (FansGroupContentTopView)findViewById(R.id.fans_group_content_top);
        // Every listener set here and below points back to this view; onClick then tells the
        // sources apart by view id.
        contentTopView.setInformationClickListener(this);
        contentTopView.setNoticeClickListener(this);
        contentTopView.setFundClickListener(this);
        contentTopView.setRankClickListener(this);
        contentTopView.setMemberClickListener(this);
        contentTopView.setFeedClickListener(this);
        descriptionContainer = findViewById(R.id.fans_group_description_container);
        descriptionBannerView = (FansGroupBannerView) findViewById(R.id.fans_group_description_banner);
        hintText = (TextView) findViewById(R.id.fans_group_hint_text);
        fundText = (TextView) findViewById(R.id.fans_group_fund_text);
        taskView = (FansGroupTaskView)findViewById(R.id.fans_group_task_view);
        taskView.setJoinClickListener(this);
        fundInformation = (FansGroupFundInformation) findViewById(R.id.fans_group_fund_information);
        bottomView = (FansGroupBottomView)findViewById(R.id.fans_group_bottom_view);
        bottomView.setOnIconClickListener(this);
        loadingView = (BlackBGViewLoading) findViewById(R.id.fans_group_detail_loading);
        privilegeButton = findViewById(R.id.fans_group_privilege_button);
        dayScoreText = (TextView) findViewById(R.id.fans_group_day_score);
        dayRankText = (TextView) findViewById(R.id.fans_group_day_rank);
        privilegeButton.setOnClickListener(this);

        infoButton = (TextView) findViewById(R.id.fans_group_info_button);
        infoButton.setOnClickListener(this);

        // Runs last because it needs both banner fields already found.
        updateBannerHeight();
    }

    /**
     * Gives both banners the same height: 107dp on a small screen, 120dp otherwise, converted to
     * pixels by DisplayUtils.dip2px.
     */
    private void updateBannerHeight() {
        ViewGroup.LayoutParams h1 = bannerView.getLayoutParams();
        ViewGroup.LayoutParams h2 = descriptionBannerView.getLayoutParams();
        int h1a = DisplayUtils.dip2px(120.0F);
        int h1b = DisplayUtils.dip2px(107.0F);
        if (DisplayUtils.isSmallScreen()) {
            h1.height = h1b;
            h2.height = h1b;
        } else {
            h1.height = h1a;
            h2.height = h1a;
        }
        // The height is changed on the params object, and setting it back makes the banner lay out
        // again at that height.
        bannerView.setLayoutParams(h1);
        descriptionBannerView.setLayoutParams(h2);
    }

    /**
     * The uid is kept here for joining and also forwarded to the top content view and the title.
     */
    public void setUid(String uid) {
        currentUid = uid;
        contentTopView.setUid(uid);
        titleView.setUid(uid);
    }

    /**
     * A null argument clears clubCardData and returns, so the child views keep showing what they
     * showed before.
     */
    public void bindData(ClubCardData data) {
        clubCardData = data;
        if(clubCardData == null){
            return;
        }

        titleView.setClubInfo(clubCardData.club);
        bottomView.setNews(clubCardData.news);
        // Without mine, the layout state, the bottom bar and the task join status are left as they
        // were, and the fund request below is chosen.
        MineJoinInfo mine = clubCardData.mine;
        if(mine != null){
            updateViewState(mine.joined);
            bottomView.setState(mine.joined);
            if (mine.member != null) {
                bottomView.setDate(mine.member.expire_time);
            }
            taskView.setJoinStatus(mine.joined);
        }
        taskView.setClubInfo(clubCardData.club);
        contentTopView.bindData(clubCardData);
        fundInformation.bindClubInfo(clubCardData.club);
        if(clubCardData != null){
            // Expects mine_rank to be set; the day score is its number followed by a string
            // resource, and StringUtils.formatRank formats the rank.
            dayScoreText.setText(clubCardData.mine_rank.day_level_score + StringUtils.getString(2131297127, new Object[0]));
            dayRankText.setText(StringUtils.formatRank(clubCardData.mine_rank.day_rank));
            // Joined 1 or 2 fetches the task list, whose response also carries the club fund;
            // joined 0 or no mine fetches the fund balance for fundText. Each call gets a new
            // listener instance.
            if(mine != null && (mine.joined == 1 || mine.joined == 2)){
                FansGroupManager.getInstance().getTaskList(clubCardData.club.anchor_uid, clubCardData.club.club_id, new TaskListListener(this));
            }else{
                FansGroupManager.getInstance().getClubFund(clubCardData.club.club_id, clubCardData.club.anchor_uid, new FundListener(this));
            }
        }

        // Builds the summary that FansGroupManager keeps per anchor; only joined == 1 stores it.
        // For example, joined 2 calls updateJoinedClub(uid, null), the same as joined 0.
        ClubBean clubBean = new ClubBean();
        if (clubCardData != null) {
            clubBean.anchor_uid = clubCardData.club.anchor_uid;
            clubBean.club_name = clubCardData.club.club_name;
            clubBean.club_id = clubCardData.club.club_id;
        }
        if(clubCardData != null && clubCardData.mine != null && clubCardData.mine.member != null) {
            // Without member info, member_level stays whatever ClubBean starts with.
            clubBean.member_level = clubCardData.mine.member.level;
        }

        // An empty anchor uid skips the registry update entirely.
        if (!TextUtils.isEmpty(clubBean.anchor_uid)) {
            if (clubCardData.mine != null && clubCardData.mine.joined == 1) {
                FansGroupManager.getInstance().updateJoinedClub(clubBean.anchor_uid, clubBean);
            } else {
                FansGroupManager.getInstance().updateJoinedClub(clubBean.anchor_uid, null);
            }
        }
    }

    /**
     * Takes mine.joined: 0 is the non-member layout, 1 and 2 share the member layout, and any
     * other value changes nothing and loads no banner.
     */
    private void updateViewState(int i) {
        switch (i) {
            case 0:
                // Non-member mode does not touch fundText or descriptionContainer; the fund and
                // banner callbacks decide those.
                hintText.setVisibility(View.VISIBLE);
                bannerView.setVisibility(View.GONE);
                taskView.setVisibility(View.GONE);
                fundInformation.setVisibility(View.GONE);

                // Whether the description banner shows is decided when the banner list arrives.
                loadBanner("banner_fans_description");
                break;
            case 1:
            case 2:
                fundText.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                descriptionContainer.setVisibility(View.GONE);
                taskView.setVisibility(View.VISIBLE);
                fundInformation.setVisibility(View.VISIBLE);
                // The raw joined value, 1 or 2, is passed on as the fund section's color mode.
                fundInformation.setColorMode(i);
                loadBanner("banner_fans_mini_head");
                break;
            default:
                break;
        }
    }

    public void refreshContent() {
        if (contentTopView != null) {
            contentTopView.requestAuthorGroup();
        }
    }

    /**
     * The callback checks the joined state of clubCardData as it is when the response arrives, not
     * when the request went out. So a banner list for the mode that is no longer shown is dropped;
     * for example, a description list that arrives after bindData switched to joined 1 finds
     * filterOut false and is ignored.
     */
    private void loadBanner(final String preferenceName) {
        FansGroupManager.getInstance().getBanner(preferenceName, new FansGroupManager.OnBannerCallBack() {
            @Override
            public void onBannerLoaded(List<CardInfo> banners) {
                if (detached) {
                    return;
                }
                // joined == 0 means the user is not a member of the group
                boolean filterOut = true;
                // With no clubCardData or no mine, filterOut stays true and the card counts as
                // non-member.
                if (clubCardData != null && clubCardData.mine != null) {
                    MineJoinInfo mine = clubCardData.mine;
                    if (mine != null && mine.joined != 0) {
                        filterOut = false;
                    }
                }
                if (TextUtils.equals(preferenceName, "banner_fans_description") && filterOut) {
                    // Clearing before setting means a null or empty list also removes the old
                    // banners, and the size check then hides the section.
                    descriptionBannerView.clearBanners();
                    descriptionBannerView.setBanners(banners);
                    if (banners != null && banners.size() > 0) {
                        descriptionContainer.setVisibility(View.VISIBLE);
                        descriptionBannerView.setVisibility(View.VISIBLE);
                    } else {
                        descriptionContainer.setVisibility(View.GONE);
                        descriptionBannerView.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals(preferenceName, "banner_fans_mini_head") && !filterOut) {
                    bannerView.clearBanners();
                    bannerView.setBanners(banners);
                    if (banners != null && banners.size() > 0) {
                        bannerView.setVisibility(View.VISIBLE);
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Ids not listed fall to default and are ignored; several of these ids belong to views inside
     * the child views that forwarded their clicks here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_group_member_icon:
            case R.id.fans_group_members_text:
                // Passes getHostActivity, which is null when the context is not an Activity.
                FansGroupManager.openFansGroupPage(getHostActivity());
                break;
            case R.id.expand_icon:
                // Starts the join flow: follow check, then join or the follow dialog.
                loadUserInfo();
                break;
            case R.id.fans_group_privilege_button:
                openPrivilegeIntro();
                break;
            case R.id.club_name:
                onInviteClick();
                break;
            case R.id.ranked_master:
                onShareClick();
                break;
            case R.id.fans_group_info_button:
                // Only a debug toast when nothing is bound yet.
                if (clubCardData == null) {
                    ToastUtils.showDebugToast(BaseApplication.getContext(), "mClubCardData is null");
                    return;
                }
                FansGroupManager.getInstance().showClubInfo(getHostActivity(), clubCardData.club);
                break;
            // R.id.cs3 runs the sign-in request in onJoinClick.
            case R.id.cs3:
                onJoinClick();
                break;
            case R.id.fans_group_score_layout:
                onEditClick();
                break;
            case R.id.club_description:
                onDescriptionClick();
                break;
            // The logo opens the group anchor's personal page.
            case R.id.club_logo:
                if (clubCardData != null && clubCardData.club != null) {
                    openPersonalPage(clubCardData.club.anchor_uid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for the logged-in user's own uid or when there is no host Activity; otherwise
     * the uid goes in the "userid" extra.
     */
    private void openPersonalPage(String uid) {
        if (TextUtils.equals(UserUtils.getUserId(), uid)) {
            return;
        }
        Activity context = getHostActivity();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("userid", uid);
        context.startActivity(intent);
    }

    private void loadUserInfo() {
        if (clubCardData == null || clubCardData.club == null) {
            return;
        }
        // Loading is shown here and hidden by whichever step of the follow or join flow ends it.
        setLoadingVisible(true);
        requestUserInfo(clubCardData.club.anchor_uid);
    }

    /**
     * Order matters: the network check toasts first, joined 2 returns silently, and loading is
     * shown only once the request is sure to be sent.
     */
    private void onJoinClick() {
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), 2131298603);
            return;
        }
        if (clubCardData != null && clubCardData.mine != null && clubCardData.mine.joined == 2) {
            return;
        }
        if (clubCardData == null || clubCardData.club == null) {
            return;
        }
        setLoadingVisible(true);
        FansGroupManager.getInstance().signIn(clubCardData.club.anchor_uid, clubCardData.club.club_id,
                new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (detached) {
                            return;
                        }
                        setLoadingVisible(false);
                        // Only is_sign true changes the task view; false, or a missing data
                        // object, only hides loading.
                        if (response != null) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                boolean isSign = data.optBoolean("is_sign");
                                if (isSign) {
                                    taskView.setSignedIn(isSign);
                                    // postDelayed runs on this view's handler; detached is checked
                                    // again because the view can be detached during the 1000ms
                                    // wait.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (detached) {
                                                return;
                                            }
                                            if (listener != null) {
                                                listener.onChanged();
                                            }
                                        }
                                    }, 1000L);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, JSONObject errData) {
                        if (detached) {
                            return;
                        }
                        setLoadingVisible(false);
                        // An empty server message falls back to a string resource toast.
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), 2131298603);
                        } else {
                            ToastUtils.showToast(getContext(), msg);
                        }
                    }
                });
    }

    /**
     * Share, invite, description and edit each hand the anchor uid and club id to FansGroupManager
     * with one club text; edit also needs joined == 1.
     */
    private void onShareClick() {
        if(clubCardData != null && clubCardData.club != null){
            String groupName = clubCardData.club.club_name;
            FansGroupManager.getInstance().shareFansGroup(getHostActivity(), clubCardData.club.anchor_uid, clubCardData.club.club_id, groupName);
        }
    }

    private void onInviteClick() {
        if(clubCardData != null && clubCardData.club != null){
            // The invite text passed on is the club name.
            String inviteText = clubCardData.club.club_name;
            FansGroupManager.getInstance().inviteToFansGroup(getHostActivity(), clubCardData.club.anchor_uid, clubCardData.club.club_id, inviteText);
        }
    }

    private void onDescriptionClick() {
        if(clubCardData != null && clubCardData.club != null){
            String descriptionText = clubCardData.club.club_description;
            FansGroupManager.getInstance().showClubDescription(getHostActivity(), clubCardData.club.anchor_uid, clubCardData.club.club_id, descriptionText);
        }
    }

    private void onEditClick() {
        if(clubCardData != null && clubCardData.club != null && clubCardData.mine != null && clubCardData.mine.joined == 1){
            // The value passed as description is club_name.
            String description = clubCardData.club.club_name;
            FansGroupManager.getInstance().editClub(getHostActivity(), clubCardData.club.anchor_uid, clubCardData.club.club_id, description);
        }
    }

    /**
     * Opens privilege_intro in an in-app web page, not full screen, with the stored privilege
     * title and subtitle, which may still be null.
     */
    private void openPrivilegeIntro() {
        if(clubCardData != null && clubCardData.mine != null){
            H5Inner.create(clubCardData.mine.privilege_intro)
                    .setTitle(privilegeTitle).setSubtitle(privilegeSubtitle)
                    .setFullScreen(false)
                    .start(getHostActivity());
        }
    }

    /**
     * Set in onDetachedFromWindow and cleared in onAttachedToWindow. While it is set, banner,
     * sign-in and follow-check failure responses are dropped.
     */
    boolean detached = false;

    /**
     * Re-attaching clears detached and registers again; the isRegistered check matters because
     * EventBus throws when the same subscriber registers twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    /**
     * Pairs with onAttachedToWindow, so the view gets events only while it is attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        unregisterEventBus();
    }

    /**
     * Inner class, so it can reach fundText directly; detailView is the same view passed in, used
     * for its context.
     */
    class FundListener implements ModelRequestListener<ClubFundBean> {
        final FansGroupDetailView detailView;
        FundListener(FansGroupDetailView view) {
            detailView = view;
        }

        @Override
        public void onResponse(ClubFundBean response) {
            showFundBalance(response);
        }

        @Override
        public void onFailure(HttpError error, int errorNo, String message, ClubFundBean errorData) {
            onFundError(error, errorNo, message, errorData);
        }

        @Override
        public void onAsyncResponse(ClubFundBean response) {
            onFundAsync(response);
        }

        public void showFundBalance(ClubFundBean bean) {
            // Skips drawing when the view's context is no longer valid.
            if (Utils.isContextInvalid(detailView.getContext())) {
                return;
            }
            // The balance must be at least 100 to show. For example, 99 hides fundText, while 150
            // shows prefix + "150" + suffix.
            if (bean == null || bean.fund == null || bean.fund.balance < 100) {
                fundText.setVisibility(View.GONE);
                return;
            }

            // Prefix and suffix are string resources placed around the number.
            String prefix = detailView.getContext().getString(2131297186);
            String money = String.valueOf(bean.fund.balance);
            String s = prefix + money + detailView.getContext().getString(2131297187);
            SpannableStringBuilder ss = new SpannableStringBuilder(s);
            // The span covers just the digits: a 4-character prefix with "150" colors characters 4
            // to 7.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#B44CFF")), prefix.length(),
                    prefix.length() + money.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            fundText.setVisibility(View.VISIBLE);
            fundText.setText(ss);
        }

        /**
         * Failures only produce a debug toast; fundText keeps its current state.
         */
        public void onFundError(HttpError error, int errorNo, String message, ClubFundBean errorData) {
            ToastUtils.showDebugToast(BaseApplication.getContext(), "error no " + errorNo + message);
        }

        public void onFundAsync(ClubFundBean bean) {
        }
    }

    /**
     * Handles the member task list; onAsyncResponse has an empty body.
     */
    class TaskListListener implements ModelRequestListener<ClubMemberTaskBean> {

        final FansGroupDetailView detailView;
        TaskListListener(FansGroupDetailView view) {
            detailView = view;
        }
        @Override
        public void onResponse(ClubMemberTaskBean response) {
            showTaskList(response);
        }

        @Override
        public void onFailure(HttpError error, int errorNo, String message, ClubMemberTaskBean errorData) {
            onTaskError(error, errorNo, message, errorData);
        }

        @Override
        public void onAsyncResponse(ClubMemberTaskBean response) {
            onTaskAsync(response);
        }

        public void showTaskList(ClubMemberTaskBean bean) {
            // Checks the host Activity rather than the context, so a non-Activity context counts
            // as invalid and the list is not shown.
            if (Utils.isActivityInvalid(detailView.getHostActivity())) {
                return;
            }
            if(bean == null)
                return;
            // Stamps the bean with the ids of the club bound when the response arrives, before the
            // task view receives it.
            if (clubCardData != null) {
                bean.authorID = clubCardData.club.anchor_uid;
                bean.groupID = clubCardData.club.club_id;
            }
            taskView.setTaskBean(bean);
            fundInformation.bindFund(bean.club_fund);
            // Success passes false to these two setters; onTaskError passes true to the same pair.
            taskView.setTaskVisible(false);
            fundInformation.setContentVisible(false);
        }

        public void onTaskError(HttpError error, int errorNo, String message, ClubMemberTaskBean errorData) {
            if (Utils.isContextInvalid(detailView.getContext())) {
                return;
            }
            // Shows the user a fixed message; the server message appears only as a debug toast.
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131297980, new Object[0]));
            ToastUtils.showDebugToast(BaseApplication.getContext(), message);
            taskView.setTaskVisible(true);
            fundInformation.setContentVisible(true);
        }

        public void onTaskAsync(ClubMemberTaskBean bean) {
        }
    }

    /**
     * Returns null for any context that is not directly an Activity; a ContextWrapper around one
     * is not unwrapped.
     */
    final Activity getHostActivity() {
        if (getContext() == null) {
            return null;
        }
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        }
        return null;
    }

    /**
     * Public, and also set through setFansGroupListener; each call site checks it for null.
     */
    public FansGroupListener listener;

    public void setFansGroupListener(FansGroupListener listener1) {
        listener = listener1;
    }

    /**
     * Asks whether the current user follows uid: if so, joins at once; if not, shows the follow
     * dialog; a parse error or a failed request hides loading and shows a toast.
     */
    public void requestUserInfo(final String uid) {
        UserNetHelper.checkFollowStatus(uid, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
                onAsyncDone(response);
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String message, BaseBean baseBean) {
                onRequestFailed(error, errorNo, message, baseBean);
            }

            @Override
            public void onResponse(BaseBean response) {
                handleJoinCheck(response);
            }

            public void handleJoinCheck(BaseBean baseUserBean) {
                try {
                    // A finishing or destroyed Activity stops the flow before any view is touched.
                    if (isActivityDestroyed()) {
                        return;
                    }
                    // Expects data to be a JSON object string whose "users" object maps uid to a
                    // boolean, such as {"users":{"123":true}} for uid 123, which joins. When
                    // "users" is absent, nothing further happens.
                    JSONObject root = new JSONObject(baseUserBean.data);
                    JSONObject jsonObjectUsers = root.optJSONObject("users");
                    if (jsonObjectUsers != null) {
                        // A uid missing from users reads as false and leads to the follow dialog.
                        String value = jsonObjectUsers.optBoolean(uid) ? "1" : "0";
                        if (TextUtils.equals(value, "1")) {
                            joinFansGroup(uid);
                        } else {
                            showFollowDialog(uid);
                        }
                    }
                } catch (Exception e) {
                    setLoadingVisible(false);
                    ToastUtils.showToast(getContext(), StringUtils.getString(2131297147, new Object[0]));
                }
            }

            public void onAsyncDone(BaseBean response) {
            }

            public void onRequestFailed(HttpError error, int errorNo, String message, BaseBean errorData) {
                if (detached) {
                    return;
                }
                setLoadingVisible(false);
                ToastUtils.showToast(getContext(), StringUtils.getString(2131297147, new Object[0]));
            }
        });
    }

    /**
     * Returns false for a non-Activity context, so callers go on; isDestroyed is only checked from
     * API 17, where it exists.
     */
    boolean isActivityDestroyed() {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs an Activity context. Confirm follows uid through FollowHelper and, when errno is 0,
     * joins with the returned bean's mUserId; cancel hides loading.
     */
    final void showFollowDialog(final String uid) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        CustomDialogNew cdn = new CustomDialogNew(getContext());
        cdn.setTitleText("");
        cdn.setContentText(StringUtils.getString(2131297084, new Object[0]));
        cdn.setCancelText(StringUtils.getString(2131297066, new Object[0]));
        cdn.setConfirmText(StringUtils.getString(2131297083, new Object[0]));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                FollowHelper.follow(new FollowHelper.OnFollowCompleted() {
                    @Override
                    public void onFollowCompleted(UserBean bean) {
                        // A null bean or an invalid host Activity ends the flow with no UI change.
                        if(bean != null && !Utils.isActivityInvalid(getHostActivity())){
                            if (bean.errno != 0) {
                                setLoadingVisible(false);
                                // A non-zero errno shows errmsg, or a string resource toast when
                                // errmsg is empty.
                                if (TextUtils.isEmpty(bean.errmsg)) {
                                    ToastUtils.showToast(BaseApplication.getContext(), 2131299514);
                                } else {
                                    ToastUtils.showToast(BaseApplication.getContext(), bean.errmsg);
                                }
                            } else {
                                joinFansGroup(bean.mUserId);
                            }
                        }
                    }
                }, uid);
            }

            @Override
            public void onClickCancel() {
                setLoadingVisible(false);
            }

            @Override
            public void Trigger(Object val) {
            }
        });
        cdn.show();
    }

    /**
     * Ignored unless the context is a live Activity; type 50 hides loading, and all other types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        if (activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        switch (userBean.type) {
            case 50:
                setLoadingVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on events whose mClubInfo equals the bound club by equals(). Type 1 copies the new
     * name and shows it, type 2 copies the description, type 4 notifies the listener, and other
     * types such as the 3 posted by joinFansGroup fall to default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FansGroupEventBean eventBean) {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        if (eventBean.mClubInfo == null || clubCardData == null || !eventBean.mClubInfo.equals(clubCardData.club)) {
            return;
        }
        if (Utils.isActivityInvalid(getHostActivity())) {
            return;
        }
        switch (eventBean.type) {
            case 1:
                if (eventBean.mClubInfo == null) {
                    return;
                }
                // The stored club is edited in place, so later share, invite and description
                // clicks use the new values.
                clubCardData.club.club_name = (eventBean.mClubInfo.club_name);
                contentTopView.setInformationText(eventBean.mClubInfo.club_name);
                break;
            case 2:
                clubCardData.club.club_description = eventBean.mClubInfo.club_description;
                break;
            case 4:
                if (listener != null) {
                    listener.onChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any ClubTask event notifies the listener, whatever club it belongs to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClubMemberTaskBean.ClubTask task) {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Logs first, then returns early on an empty uid or no bound club. On success it records the
     * joined club, hides loading, toasts, refreshes the wallet cache, notifies the listener and
     * posts a type 3 FansGroupEventBean.
     */
    final void joinFansGroup(final String uid) {
        LogManager.getInstance().log("fansgroup", "joinFansGroup uid:" + uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        if (clubCardData == null || clubCardData.club == null) {
            return;
        }
        FansGroupManager.getInstance().joinFansGroup(uid, clubCardData.club.club_id, currentUid, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogManager.getInstance().log("fansgroup", "joinFansGroup success onResponse:" + jsonObject);
                if (jsonObject != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        ClubBean clubBean = new ClubBean();
                        clubBean.anchor_uid = uid;
                        // A new join is recorded at member level 1, and the club id is read from
                        // the response's data.id rather than from clubCardData.
                        clubBean.member_level = 1;
                        clubBean.club_name = clubCardData.club.club_name;
                        clubBean.club_id = data.optString("id");
                        FansGroupManager.getInstance().updateJoinedClub(uid, clubBean);
                    }
                }
                // The registry update above runs before this check, so it is kept even when the
                // Activity has gone.
                if (isActivityDestroyed()) {
                    return;
                }
                setLoadingVisible(false);
                ToastUtils.showToast(getContext(), StringUtils.getString(2131297154, new Object[0]));
                MyWalletCache.getInstance().refresh();
                if(listener != null){
                    listener.onChanged();
                }
                EventBusManager.getInstance().getBus().post(new FansGroupEventBean(3));
            }
            @Override
            public void onFailure(HttpError httpError, int errno, String errInfo, JSONObject errJson) {
                LogManager.getInstance().log("fansgroup", "joinFansGroup failure errno:" + errno + ",msg:" + errInfo);
                if (isActivityDestroyed()) {
                    return;
                }
                setLoadingVisible(false);
                if (errno != 2202) {
                    // Any other errno shows the server message, or a string resource toast when
                    // that message is empty.
                    if (TextUtils.isEmpty(errInfo)) {
                        ToastUtils.showToast(getContext(), StringUtils.getString(2131297147, new Object[0]));
                    } else {
                        ToastUtils.showToast(getContext(), errInfo);
                    }
                } else {
                    // errno 2202: not enough balance, offer a recharge
                    showInsufficientBalanceDialog();
                }
            }
        });
    }

    /**
     * Outside touches do not close this dialog; confirm logs a click event and opens the payment
     * screen with this view's context, and cancel only logs its own event.
     */
    final void showInsufficientBalanceDialog() {
        final Context context = getContext();
        CustomDialogNew noEnoughDialog = new CustomDialogNew(context);
        noEnoughDialog.setCanceledOnTouchOutside(false);
        noEnoughDialog.setTitleText(StringUtils.getString(2131297145, new Object[0]));
        noEnoughDialog.setContentText(StringUtils.getString(2131297146, new Object[0]));
        noEnoughDialog.setConfirmText(StringUtils.getString(2131297160, new Object[0]));
        noEnoughDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                PaymentDialogActivity.start(context);
            }
            @Override
            public void Trigger(Object val) {
            }
            @Override
            public void onClickCancel() {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
            }
        });
        noEnoughDialog.show();
    }

    /**
     * Checks before unregistering, so it can be called more than once; the next attach registers
     * the view again.
     */
    public void unregisterEventBus() {
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    /**
     * Stored for openPrivilegeIntro and forwarded to both banners; in the title view the title
     * goes to the secondary text slot.
     */
    public void setPrivilegeTitle(String title) {
        privilegeTitle = title;
        if (titleView != null) {
            titleView.setSecondaryText(title);
        }
        if (bannerView != null) {
            bannerView.setPrivilegeTitle(title);
        }
        if (descriptionBannerView != null) {
            descriptionBannerView.setPrivilegeTitle(title);
        }
    }

    /**
     * Stored for openPrivilegeIntro and forwarded to both banners; in the title view the subtitle
     * goes to the primary text slot.
     */
    public void setPrivilegeSubtitle(String subtitle) {
        privilegeSubtitle = subtitle;
        if (titleView != null) {
            titleView.setPrimaryText(subtitle);
        }
        if (bannerView != null) {
            bannerView.setPrivilegeSubtitle(subtitle);
        }
        if (descriptionBannerView != null) {
            descriptionBannerView.setPrivilegeSubtitle(subtitle);
        }
    }

    /** Where the card shows ("personal" on the group's page, "living" in the room): its title's mode. */
    public void setFrom(String from) {
        titleView.setMode(from);
    }

    /** A name given before the card loads shows as the group's name. */
    public void setGroupName(String name) {
        // A null or empty name leaves the current text as it is.
        if (!TextUtils.isEmpty(name)) {
            contentTopView.setInformationText(name);
        }
    }

    /**
     * Null-safe, so callbacks can call it without checking loadingView.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
