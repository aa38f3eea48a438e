/*
 * Shows the user's check-in screen: once the view exists it registers for check-in events, fetches
 * CheckinData through CheckinManager and switches between loading, error and content panels.
 * Binding fills the gift container, day counters, lucky-gift badge, check-in button state and the
 * missed-gift panel from the cached data. Taps start a check-in, open the missed gift (or first
 * ask the user to bind a phone) or reload the data. Successful check-in and gift-open responses
 * hand their result to CheckinResultActivity. Hover callbacks from the gift container place a
 * floating reward list above the hovered item.
 */
package com.bralefen.mytask;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.checkin.CheckinManager;
import com.bralefen.checkin.CheckinResultActivity;
import com.bralefen.checkin.bean.CheckinData;
import com.bralefen.checkin.bean.CheckinEvent;
import com.bralefen.checkin.bean.CheckinItemBean;
import com.bralefen.checkin.bean.CheckinOpenGiftResultData;
import com.bralefen.checkin.bean.CheckinResultData;
import com.bralefen.checkin.bean.CheckinRewardBean;
import com.bralefen.checkin.view.CheckinFloatView;
import com.bralefen.checkin.view.CheckinGiftContainer;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own buttons and as the hover listener of the gift container,
 * so both kinds of input arrive in this class.
 */
public class MyTaskCheckinFragment extends BaseFragment implements View.OnClickListener, CheckinGiftContainer.OnHoverListener {
    private View contentView;
    private TopBarView topBarView;

    private View loadingView;
    private View errorView;

    private SimpleDraweeView avatarView;
    private TextView userNameText;
    private View luckyGiftBadge;
    private TextView totalDaysText;
    private TextView luckyGiftDaysText;
    private View checkinButton;

    private View missGiftLayout;
    private TextView missGiftText;
    /**
     * Set from the loaded CheckinData on each successful load; it is only assigned here, while the
     * gift container receives the whole CheckinData instead.
     */
    List<CheckinItemBean> rewardList;

    private CheckinGiftContainer giftContainer;
    /**
     * Serves both as the check-in spinner and as the guard against overlapping check-ins: while it
     * is shown, checkin() returns at once.
     */
    ProgressBar progressBar;

    /**
     * True from the start of a data request until a response or failure arrives, so a repeated
     * loadData() call during that time does nothing.
     */
    boolean loading;
    /**
     * Optional callback set from outside through setStateListener; it is told only about a
     * successful check-in and may be null.
     */
    ITaskSystemActivityStateListener stateListener;

    /**
     * Last successfully loaded data; bindData() and the check-in click handler read it, so it must
     * be set before either runs.
     */
    CheckinData checkinData;

    private CheckinFloatView rewardFloatView;

    /**
     * Created lazily and set back to null when the dialog is dismissed, so each later request
     * builds a fresh dialog.
     */
    public CustomDialogNew bindPhoneDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mytask_checkin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view can be created more than once while the fragment object lives on, but
        // unregistering happens only in onDestroy; the check stops EventBus from throwing on a
        // second registration of the same subscriber.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // Views must be found before loadData(), because loadData() immediately toggles the panel
        // visibility.
        initViews(view);

        loadData();
    }

    /**
     * Looks up all views once and wires listeners; fields set here are used unchecked by the show
     * and bind methods later.
     */
    private void initViews(View rootView) {
        contentView = rootView.findViewById(R.id.content_layout);
        topBarView=(TopBarView)rootView.findViewById(R.id.top_bar);
        topBarView.titleView.setText("我的签到");
        loadingView = rootView.findViewById(R.id.loading_layout);
        errorView = rootView.findViewById(R.id.error_layout);
        rootView.findViewById(R.id.back_button).setOnClickListener(this);
        totalDaysText = rootView.findViewById(R.id.totaldays);
        luckyGiftBadge = rootView.findViewById(R.id.luckgift_day_layout);
        luckyGiftDaysText = rootView.findViewById(R.id.luckgift_day);

        missGiftLayout = rootView.findViewById(R.id.miss_giftbag_layout);
        avatarView = rootView.findViewById(R.id.miss_giftbag_avatar);
        missGiftText = rootView.findViewById(R.id.miss_giftbag_text);
        missGiftLayout.setOnClickListener(this);

        userNameText = rootView.findViewById(R.id.username);

        giftContainer = rootView.findViewById(R.id.giftpackage_container);
        giftContainer.setOnHoverListener(this);

        // The view with id retry is the check-in button, not an error-retry button; onClick
        // handles this id by calling checkin().
        checkinButton = rootView.findViewById(R.id.retry);
        checkinButton.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.progressbar);
        rewardFloatView = rootView.findViewById(R.id.reward_float_view);
    }

    /**
     * Fetches CheckinData asynchronously and routes the outcome to showContent() or showError().
     */
    private void loadData() {
        if (loading) {
            return;
        }
        showLoading();
        // Set only after showLoading() so the panels already show the loading state while the
        // request is in flight.
        loading = true;

        ModelRequestListener listener = new ModelRequestListener<CheckinData>() {
            @Override
            public void onAsyncResponse(CheckinData response) {

            }

            @Override
            public void onResponse(CheckinData response) {
                // A late response after the fragment is removed or its activity is finishing is
                // dropped before any view is touched.
                if (isRemoving() || Utils.isActivityFinished(getActivity())) {
                    return;
                }
                loading = false;
                // A successful call with a null body is shown as an error, the same as a failed
                // request.
                if (response == null) {
                    showError();
                    return;
                }
                // Both fields must be set before showContent(), since bindData() reads checkinData
                // straight away.
                checkinData = response;
                rewardList = checkinData.rewardlist;
                showContent();
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, CheckinData errorData) {
                if (isRemoving() || Utils.isActivityFinished(getActivity())) {
                    return;
                }
                loading = false;
                showError();
            }
        };
        CheckinManager.getInstance().requestCheckinData(listener);
    }

    /**
     * Exactly one of the three panels is visible after each of these show methods.
     */
    final void showError(){
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    final void showContent(){
        contentView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        // Binding runs on every successful load, so every widget is reset from the fresh data
        // rather than keeping old state.
        bindData();
    }

    private void bindData() {
        // Passes the whole data object to the gift container, which draws the reward items and
        // later reports hovers back through onHover.
        giftContainer.setData(checkinData, true);

        userNameText.setText(PreferenceManager.getUserName());

        totalDaysText.setText(String.valueOf(checkinData.totaldays));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) totalDaysText.getLayoutParams();
        // A count with three or more digits gets a smaller font and a slightly larger top margin;
        // for example 100 days uses size 35 and 83 dp, while 99 days uses size 46 and 76 dp.
        if (checkinData.totaldays > 99) {//天数超过99时缩小字号
            layoutParams.topMargin = DisplayUtils.dp2px(83);
            totalDaysText.setLayoutParams(layoutParams);
            totalDaysText.setTextSize(35);
        } else {
            layoutParams.topMargin = DisplayUtils.dp2px(76);
            totalDaysText.setLayoutParams(layoutParams);
            totalDaysText.setTextSize(46);
        }

        luckyGiftDaysText.setText(String.valueOf(checkinData.luckygiftday));
        // The badge shows only for a positive lucky-gift day count; its text is set even when the
        // badge is hidden.
        if (checkinData.luckygiftday > 0) {
            luckyGiftBadge.setVisibility(View.VISIBLE);
        } else {
            luckyGiftBadge.setVisibility(View.GONE);
        }
        // The button is disabled once today's check-in is done and enabled again when a reload
        // reports it is not.
        if (checkinData.today) {
            checkinButton.setEnabled(false);
        } else {
            checkinButton.setEnabled(true);
        }

        // The missed-gift panel appears only when today's check-in is done but the gift has not
        // been opened yet.
        if (checkinData.today && !checkinData.openGift) {
            missGiftLayout.setVisibility(View.VISIBLE);
            // time is taken as seconds, converted to milliseconds and moved forward by one day
            // (86,400,000 ms); for example time 1000 gives 1,000,000 + 86,400,000 = 87,400,000 ms
            // before formatting as the expiry date.
            missGiftText.setText(TimeUtils.formatDate(((long) checkinData.time) * 1000 + 1000 * 60 * 60 * 24) + "日零点到期");
        } else {
            missGiftLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                checkin();
                // The statistics event reads checkinData, which is present here because the
                // content panel holding this button is only shown after a successful load.
                EventAgentWrapper.onClickCheckinEvent(getActivity(), "checkin_mycheck_checkin_click", String.valueOf(checkinData.cycledays), String.valueOf(checkinData.totaldays));
                break;
            case R.id.miss_giftbag_layout:
                EventAgentWrapper.onEvent(getActivity(), "checkin_missgift_click");
                // Opening the missed gift requires a bound phone; otherwise the user is only
                // offered the binding dialog.
                if (UserUtils.hasBoundPhone()) {
                    openGift();
                } else {
                    showBindPhoneDialog();
                }
                break;
            // This id triggers a fresh load of the check-in data.
            case R.id.back_button:
                loadData();
                break;
        }
    }

    /**
     * Builds the dialog and its content text only on the first call after a dismissal; confirm and
     * cancel labels are set on every call.
     */
    public void showBindPhoneDialog() {
        if (bindPhoneDialog == null) {
            bindPhoneDialog = new CustomDialogNew(getActivity());
            bindPhoneDialog.setContent("打开此幸运礼盒需绑定手机号\n是否绑定？");
        }
        bindPhoneDialog.setConfirmText("立即绑定");
        bindPhoneDialog.setCancelText("取消");
        bindPhoneDialog.show();
        // The listener is attached after show() on each call, replacing any earlier one.
        bindPhoneDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object data) {
                // Dropping the reference lets the next showBindPhoneDialog() call build a new
                // dialog.
                bindPhoneDialog = null;
            }

            @Override
            public void onCLickOk() {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                // Type 1 tells RegisterActivity to run its phone-binding mode, as the inline note
                // says.
                intent.putExtra("type", 1);  //1 绑定
                startActivity(intent);
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    /**
     * Asks the server to open the missed gift; on success the result goes to
     * CheckinResultActivity, on failure the server message is shown as a toast, and the screen is
     * not reloaded here.
     */
    private void openGift() {
        ModelRequestListener listener = new ModelRequestListener<CheckinOpenGiftResultData>() {
            @Override
            public void onAsyncResponse(CheckinOpenGiftResultData response) {

            }

            @Override
            public void onResponse(CheckinOpenGiftResultData response) {
                if (isRemoving() || Utils.isActivityFinished(getActivity())) {
                    return;
                }
                CheckinResultActivity.start(getActivity(), response);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, CheckinOpenGiftResultData errorData) {
                if (isRemoving() || Utils.isActivityFinished(getActivity())) {
                    return;
                }
                ToastUtils.showToast(BaseApplication.getContext(), msg);
            }
        };
        CheckinManager.getInstance().openGift(listener);
    }

    /**
     * Must be called before a check-in succeeds to receive onCheckinSuccess; calls made later
     * simply replace the listener.
     */
    public void setStateListener(ITaskSystemActivityStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Runs a check-in request; returns early when there is no network or a check-in is already in
     * flight, shown by the visible progress bar.
     */
    private void checkin() {
        //做一次网路判断
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), "签到失败，请检查网络状态");
            return;
        }
        if (progressBar != null && progressBar.isShown()) {
            return;
        }
        // Showing the bar before the request starts is what blocks a second tap until a response
        // or failure hides it again.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ModelRequestListener listener = new ModelRequestListener<CheckinResultData>() {
            @Override
            public void onAsyncResponse(CheckinResultData response) {

            }

            @Override
            public void onResponse(CheckinResultData response) {
                if (isRemoving() || Utils.isActivityFinished(getActivity())) {
                    return;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Stores the signed-in flag locally before notifying the listener and opening the
                // result screen.
                PreferenceManager.putBoolean("signin_status", true);
                if (stateListener != null) {
                    stateListener.onCheckinSuccess();
                }
                // The check-in result is passed on to CheckinResultActivity; this fragment does
                // not rebind its own data here.
                CheckinResultActivity.start(getActivity(), response);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, CheckinResultData errorData) {
                if (isRemoving() || Utils.isActivityFinished(getActivity())) {
                    return;
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // The failure toast shows the message from the request callback and leaves the
                // button and data as they were.
                ToastUtils.showToast(BaseApplication.getContext(), msg);
            }
        };
        CheckinManager.getInstance().checkin(listener);
    }

    /**
     * Called by the gift container when an item is hovered; hides any visible float first, then
     * shows it for the new item if it has rewards.
     */
    @Override
    public void onHover(View v, CheckinItemBean giftItemData) {
        if (rewardFloatView != null && rewardFloatView.isShown()) {
            rewardFloatView.setVisibility(View.GONE);
        }
        if (rewardFloatView != null) {
            // Items without a reward list leave the float hidden after the step above.
            if (giftItemData == null || giftItemData.reward == null) {
                return;
            }
            rewardFloatView.setVisibility(View.VISIBLE);
            rewardFloatView.setRewards(giftItemData.reward);

            int[] location = new int[2];
            v.getLocationOnScreen(location);//v 视图左上角坐标
            int itemHeight = DisplayUtils.dp2px(51);
            int headEndHeight = DisplayUtils.dp2px(42);
            // Float height is a 42 dp header/footer plus 51 dp per reward; four rewards give 42 +
            // 4 × 51 = 246 dp.
            int floatHeight = headEndHeight + itemHeight * giftItemData.reward.size();
            // Places the float 10 dp above the item's top edge and subtracts the status bar height
            // from the screen coordinate; at density 1 with the item top at 600 px, 246 px height
            // and a 24 px status bar, y = 600 − 10 − 246 − 24 = 320.
            int y = location[1] - DisplayUtils.dp2px(10) - floatHeight - DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
            // A zero-duration animation moves the float to the computed y at once.
            rewardFloatView.animate().y(y).setDuration(0);
        }
    }

    /**
     * Hides the float when the hover ends; it is shown again only by the next onHover call.
     */
    @Override
    public void onHoverEnd() {
        if (rewardFloatView != null && rewardFloatView.isShown()) {
            rewardFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fixed seven-day CheckinData locally, without any request, with cycle day 2, 20
     * total days, 2 lucky-gift days and today not checked in.
     */
    private CheckinData buildMockData() {
        CheckinData data = new CheckinData();
        data.cycledays = 2;
        data.today = false;
        data.totaldays = 20;
        data.luckygiftday = 2;
        data.text = "提升用户等级可解锁更多专属特权哦";

        // Days 2, 4 and 7 are marked as gift bags and carry extra reward entries; the other days
        // each carry one experience reward.
        data.rewardlist = new ArrayList<>();

        CheckinItemBean checkin_data1 = new CheckinItemBean();
        checkin_data1.day = 1;
        checkin_data1.giftbag = false;
        checkin_data1.reward = new ArrayList<>();
        CheckinRewardBean checkin_data1_reward1 = new CheckinRewardBean();
        checkin_data1_reward1.typ = "exp";
        checkin_data1_reward1.val = 10;
        checkin_data1_reward1.name = "经验";
        checkin_data1_reward1.text = "获得19用户经验";
        checkin_data1_reward1.iconurl = "http://img.example/1.jpg";
        checkin_data1.reward.add(checkin_data1_reward1);
        data.rewardlist.add(checkin_data1);

        CheckinItemBean checkin_data2 = new CheckinItemBean();
        checkin_data2.day = 2;
        checkin_data2.giftbag = true;
        checkin_data2.reward = new ArrayList<>();
        CheckinRewardBean checkin_data2_reward1 = new CheckinRewardBean();
        checkin_data2_reward1.typ = "exp";
        checkin_data2_reward1.val = 10;
        checkin_data2_reward1.name = "经验";
        checkin_data2_reward1.text = "获得19用户经验";
        checkin_data2_reward1.iconurl = "http://img.example/1.jpg";
        checkin_data2.reward.add(checkin_data2_reward1);
        CheckinRewardBean checkin_data2_reward2 = new CheckinRewardBean();
        checkin_data2_reward2.typ = "clover";
        checkin_data2_reward2.name = "四叶草";
        checkin_data2_reward2.text = "可随机获得1-2个";
        checkin_data2_reward2.iconurl = "http://img.example/2.jpg";
        checkin_data2.reward.add(checkin_data2_reward2);
        data.rewardlist.add(checkin_data2);

        CheckinItemBean checkin_data3 = new CheckinItemBean();
        checkin_data3.day = 3;
        checkin_data3.giftbag = false;
        checkin_data3.reward = new ArrayList<>();
        CheckinRewardBean checkin_data3_reward1 = new CheckinRewardBean();
        checkin_data3_reward1.typ = "exp";
        checkin_data3_reward1.val = 20;
        checkin_data3_reward1.name = "经验";
        checkin_data3_reward1.text = "获得19用户经验";
        checkin_data3_reward1.iconurl = "http://img.example/1.jpg";
        checkin_data3.reward.add(checkin_data3_reward1);
        data.rewardlist.add(checkin_data3);

        CheckinItemBean checkin_data4 = new CheckinItemBean();
        checkin_data4.day = 4;
        checkin_data4.giftbag = true;
        checkin_data4.reward = new ArrayList<>();
        CheckinRewardBean checkin_data4_reward1 = new CheckinRewardBean();
        checkin_data4_reward1.typ = "exp";
        checkin_data4_reward1.val = 30;
        checkin_data4_reward1.name = "经验";
        checkin_data4_reward1.text = "获得19用户经验";
        checkin_data4_reward1.iconurl = "http://img.example/1.jpg";
        checkin_data4.reward.add(checkin_data4_reward1);

        CheckinRewardBean checkin_data4_reward2 = new CheckinRewardBean();
        checkin_data4_reward2.typ = "clover";
        checkin_data4_reward2.name = "四叶草";
        checkin_data4_reward2.text = "可随机获得1-2个";
        checkin_data4_reward2.iconurl = "http://img.example/2.jpg";
        checkin_data4.reward.add(checkin_data4_reward2);

        CheckinRewardBean checkin_data4_reward3 = new CheckinRewardBean();
        checkin_data4_reward3.typ = "danmu";
        checkin_data4_reward3.name = "初级弹幕";
        checkin_data4_reward3.text = "可随机获得2-3个";
        checkin_data4_reward3.iconurl = "http://img.example/3.jpg";
        checkin_data4.reward.add(checkin_data4_reward3);

        CheckinRewardBean checkin_data4_reward4 = new CheckinRewardBean();
        checkin_data4_reward4.typ = "anglewings";
        checkin_data4_reward4.name = "天使之翼";
        checkin_data4_reward4.text = "连续签到7天有机会获得";
        checkin_data4_reward4.iconurl = "http://img.example/4.jpg";
        checkin_data4.reward.add(checkin_data4_reward4);
        data.rewardlist.add(checkin_data4);

        CheckinItemBean checkin_data5 = new CheckinItemBean();
        checkin_data5.day = 5;
        checkin_data5.giftbag = false;
        checkin_data5.reward = new ArrayList<>();
        CheckinRewardBean checkin_data5_reward1 = new CheckinRewardBean();
        checkin_data5_reward1.typ = "exp";
        checkin_data5_reward1.val = 50;
        checkin_data5_reward1.name = "经验";
        checkin_data5_reward1.text = "获得19用户经验";
        checkin_data5_reward1.iconurl = "http://img.example/1.jpg";
        checkin_data5.reward.add(checkin_data5_reward1);
        data.rewardlist.add(checkin_data5);

        CheckinItemBean checkin_data6 = new CheckinItemBean();
        checkin_data6.day = 6;
        checkin_data6.giftbag = false;
        checkin_data6.reward = new ArrayList<>();
        CheckinRewardBean checkin_data6_reward1 = new CheckinRewardBean();
        checkin_data6_reward1.typ = "exp";
        checkin_data6_reward1.val = 60;
        checkin_data6_reward1.name = "经验";
        checkin_data6_reward1.text = "获得19用户经验";
        checkin_data6_reward1.iconurl = "http://img.example/1.jpg";
        checkin_data6.reward.add(checkin_data6_reward1);
        data.rewardlist.add(checkin_data6);

        CheckinItemBean checkin_data7 = new CheckinItemBean();
        checkin_data7.day = 7;
        checkin_data7.giftbag = true;
        checkin_data7.reward = new ArrayList<>();
        CheckinRewardBean checkin_data7_reward1 = new CheckinRewardBean();
        checkin_data7_reward1.typ = "exp";
        checkin_data7_reward1.val = 30;
        checkin_data7_reward1.name = "经验";
        checkin_data7_reward1.text = "获得19用户经验";
        checkin_data7_reward1.iconurl = "http://img.example/1.jpg";
        checkin_data7.reward.add(checkin_data7_reward1);

        CheckinRewardBean checkin_data7_reward2 = new CheckinRewardBean();
        checkin_data7_reward2.typ = "clover";
        checkin_data7_reward2.name = "四叶草";
        checkin_data7_reward2.text = "可随机获得1-2个";
        checkin_data7_reward2.iconurl = "http://img.example/2.jpg";
        checkin_data7.reward.add(checkin_data7_reward2);

        CheckinRewardBean checkin_data7_reward3 = new CheckinRewardBean();
        checkin_data7_reward3.typ = "danmu";
        checkin_data7_reward3.name = "初级弹幕";
        checkin_data7_reward3.text = "可随机获得2-3个";
        checkin_data7_reward3.iconurl = "http://img.example/3.jpg";
        checkin_data7.reward.add(checkin_data7_reward3);

        CheckinRewardBean checkin_data7_reward4 = new CheckinRewardBean();
        checkin_data7_reward4.typ = "anglewings";
        checkin_data7_reward4.name = "天使之翼";
        checkin_data7_reward4.text = "连续签到7天有机会获得";
        checkin_data7_reward4.iconurl = "http://img.example/4.jpg";
        checkin_data7.reward.add(checkin_data7_reward4);
        data.rewardlist.add(checkin_data7);

        return data;
    }

    /**
     * Unregistering in onDestroy pairs with the guarded registration in onViewCreated, so events
     * can reach this fragment for its whole lifetime.
     */
    @Override
    public void onDestroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckinEvent event) {
        // Events arriving while the fragment is being removed are ignored.
        if (isRemoving() || event == null) {
            return;
        }
        //类型3的签到事件触发重新加载
        if (event.type == 3) {
            // Reloading goes through loadData(), so an event arriving while a load is already
            // running is skipped by the loading flag.
            loadData();
        }
    }
}
