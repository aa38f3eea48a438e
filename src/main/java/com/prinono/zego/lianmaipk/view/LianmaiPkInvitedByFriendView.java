/*
 * Invitation panel for a friend's PK request. setInvitedInfo fills the avatar, texts and reward
 * line, plus a checkbox row for invite type 2. startCountDown runs a 12-second countdown on the
 * confirm button while listening on the event bus for LinkPkEvent. Accepting, declining, the
 * countdown running out or a type 1 event during the countdown all end in onAccept or onDecline.
 * These stop counting, unregister from the bus, cancel the timer and then notify the
 * InvitedListener; running out of time counts as an accept.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.countdown.CountDownWorker;
import com.bralefen.base.countdown.CountDownWorker$CountDownListener;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.manager.EventBusManager;
import com.bralefen.pk.competition.views.PkDialogTopBar;
import com.bralefen.pk.competition.views.PkDialogTopBar$DialogTopbarCallback;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * PK - 被好友邀请PK时响应的view
 */

public class LianmaiPkInvitedByFriendView extends BaseViewController implements View.OnClickListener, CountDownWorker$CountDownListener, PkDialogTopBar$DialogTopbarCallback {

    private SimpleDraweeView avatar;
    private TextView titleText;
    private TextView inviterName;
    private TextView inviterInfo;
    private Button confirmButton;
    private TextView descText;
    private TextView subtitleView;
    private TextView rewardText;
    private TextView rewardHint;
    /**
     * Package-private, like checked, so the checkbox row's click listener can update it.
     */
    ImageView checkbox;
    private RelativeLayout checkboxRow;

    private boolean enabled = true;

    /**
     * Reset to false each time info with invite type 2 is set, then flipped by the checkbox row
     * listener.
     */
    boolean checked = false;

    private CountDownWorker countDown;
    /**
     * With these values the worker ticks once a second for 12 seconds before onFinish.
     */
    private static final int COUNTDOWN_INTERVAL_MS = 1000;
    private static final int COUNTDOWN_SECONDS = 12;
    private boolean counting = false; // 倒计时中接受事件

    private LianmaiPkInvitedByFriendView$InvitedListener listener;
    private PkDialogTopBar topBar;

    public LianmaiPkInvitedByFriendView(Context context, boolean isPortrait) {
        super(context, isPortrait);
    }

    @Override
    public int getLayoutId(boolean isPortrait) {
        // Separate layouts for portrait and landscape.
        return (isPortrait ? 2131428257 : 2131428258);
    }

    @Override
    public void initView() {
        avatar = (SimpleDraweeView) findViewById(2131232463);
        titleText = (TextView) findViewById(2131234566);
        confirmButton = (Button) findViewById(2131231104);
        confirmButton.setOnClickListener(this);
        Button declineButton = (Button) findViewById(2131231016);
        declineButton.setOnClickListener(this);
        inviterName = (TextView) findViewById(2131234554);
        inviterInfo = (TextView) findViewById(2131234555);
        descText = (TextView) findViewById(2131234544);
        subtitleView = (TextView) findViewById(2131234545);
        rewardText = (TextView) findViewById(2131234502);
        rewardHint = (TextView) findViewById(2131234503);
        checkbox = (ImageView) findViewById(2131232457);
        checkboxRow = (RelativeLayout) findViewById(2131233961);

        topBar = (PkDialogTopBar) findViewById(2131231671);
        topBar.setCallback(this);
        // The top bar shows only its title; the help, back and close buttons are hidden.
        topBar.showHelpButton(false);
        topBar.setTitle("好友PK邀请");
        topBar.showBackButton(false);
        topBar.showCloseButton(false);
    }

    public void setInvitedInfo(LianmaiPkInvitedInfoBean infoBean) {
        FrescoImageLoader.getInstance().loadImage(avatar, infoBean.avatar);
        titleText.setText(infoBean.title);
        inviterName.setText(infoBean.inviterName);
        descText.setText(infoBean.description);
        // An empty percent hides both reward views. Otherwise only rewardText changes, so a
        // percent of "30" ends the sentence with "30%", and rewardHint keeps its layout text.
        if (TextUtils.isEmpty(infoBean.rewardPercent)) {
            rewardText.setVisibility(View.GONE);
            rewardHint.setVisibility(View.GONE);
        } else {
            rewardText.setText("胜者将拿走败者PK中礼物收益的" + infoBean.rewardPercent + "%");
        }

        // Only invite type 2 shows the checkbox row. It starts unchecked and that default is saved
        // at once, so an earlier choice does not carry into this invitation; a new click listener
        // is attached on each such call.
        if (infoBean.inviteType != 2) {
            checkboxRow.setVisibility(View.GONE);
        } else {
            checkboxRow.setVisibility(View.VISIBLE);
            checked = false; // 这里是邀请弹窗时给个默认值
            UserUtils.setPkInviteChecked(checked);
            checkboxRow.setOnClickListener(new LianmaiPkInvitedByFriendView$1(this));
        }
    }

    public void startCountDown() {
        // Set first so that a type 1 event arriving during the countdown is acted on.
        counting = true;
        // Shows 12 on the button at once, before the first tick arrives.
        updateCountDown(LianmaiPkInvitedByFriendView.COUNTDOWN_SECONDS);
        countDown = new CountDownWorker(this);
        countDown.start(COUNTDOWN_SECONDS, COUNTDOWN_INTERVAL_MS);

        // Drops any sticky LinkPkEvent still held by the bus before this view subscribes.
        EventBusManager.getInstance().getEventBus().removeStickyEvent(LinkPkEvent.class);
        // The check avoids registering twice, which greenrobot EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case 2131231104:
                onAccept();
                break;
            case 2131231016:
                onDecline();
                break;
        }
    }

    private void onAccept() {
        // Counting is cleared, the view unregistered and the timer cancelled before the listener
        // check, so the view stops reacting even when no listener is set.
        counting = false;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (countDown != null) {
            countDown.cancel();
        }
        if (listener == null) {
            return;
        }
        listener.onAccepted();
    }

    private void onDecline() {
        // Same cleanup as onAccept, then reports a decline instead.
        counting = false;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        if (countDown != null) {
            countDown.cancel();
        }
        if (listener == null) {
            return;
        }
        listener.onDeclined();
    }

    public void setInvitedListener(LianmaiPkInvitedByFriendView$InvitedListener listener) {
        this.listener = listener;
    }

    private void updateCountDown(int second) {
        // The remaining seconds are formatted into a string resource that becomes the confirm
        // button's label.
        confirmButton.setText(StringUtils.getString(2131297813, new Object[]{second}));
    }

    @Override
    public void onTick(int leftSeconds) {
        updateCountDown(leftSeconds);
    }

    @Override
    public void onFinish() {
        // Running out of time accepts the invitation.
        onAccept();
    }

    @Override
    public void onBackClick() {

    }

    @Override
    public void onCloseClick() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LinkPkEvent event) {
        // Events arrive on the main thread; only a type 1 event while the countdown runs leads to
        // an accept, and any other event is ignored.
        if (counting && event.eventType == 1) {
            onAccept();
        }
    }

}
