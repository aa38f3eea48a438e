/*
 * Drives the linked user's info panel in a bar chat: avatar, nickname, drunkenness level, follow
 * button, topic, gaoliang countdown and secret counter. startShowLinkUserInfo resets the per-link
 * flags and calls updateLinkUserInfo, which shows any lock info at once and then fetches the full
 * user through BarNetManager to fill the views. The network callbacks check
 * BarStateManager.updating and hide the panel if the link has ended. recordVisibility and
 * saveVisibilityAndHide mirror each panel view's visibility into visibilityCache, and
 * restoreVisibility reapplies those values. Clicks go through one shared listener keyed by view
 * id, and a WeakHandler delivers the delayed hide of the follow tip.
 */
package com.bralefen.bar.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.bean.heartstar.BarStarInfo;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarSecretSyncMessage;
import com.bralefen.bar.view.BarSecretUnlockView;
import com.bralefen.base.WeakHandler;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.dialog.user.DialogSelectMore;
import com.bralefen.env.AppEnvLite;
import com.bralefen.jump.JumpActivityUtils;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BarUserInfoGroup implements WeakHandler.IHandler {

    private static final String TAG = "BarUserInfoGroup";

    /**
     * What identifies the delayed follow-tip hide: it is sent when the tip appears, acted on in
     * handleMessage and removed in clearAnimations.
     */
    private static final int MSG_HIDE_FOLLOW_TIP = 256;

    private View gaoliangGroup;

    private TextView topicText;

    private Group group;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView drunkenText;
    private ImageView followIcon;
    /**
     * Both bitmaps are loaded once from BarResManager paths in the constructor and swapped by
     * updateFollowButton depending on whether following is unlocked.
     */
    private Bitmap followDisableBitmap;
    private Bitmap followEnableBitmap;
    private TextView followTips;
    private TextView gaoliangText;

    private TextView wineAddText;
    private Animation drunkenAddAnim;
    private OnClickUserInfoListener clickListener;
    private DialogSelectMore moreDialog;

    private Animation followAnim;

    /**
     * Set only from a successful fetch in updateLinkUserInfo and null until then, which is why
     * click handlers and dialog callbacks check it before use.
     */
    private UserInfo.User user;
    private ReportDialog reportDialog;
    private BarConfirmDialog blockDialog;
    /**
     * Timestamp from SystemClock.elapsedRealtime used to debounce taps on the secret counter.
     */
    private long lastClickTime = 0;

    private BarSecretUnlockView secretUnlockView;
    private View secretNumLayout;
    private TextView secretNumText;
    /**
     * Kept so setSecretTotal can rebuild the "known/total" text when only the total changes.
     */
    private int knownSecretNum;

    private ImageView moreButton;
    private WeakHandler handler = new WeakHandler(this);

    private boolean unlockFollowed;
    private boolean unlockHasCity;
    /**
     * Limits the follow-enable animation to one play per link; updateFollowFlags clears it when
     * the follow unlock is lost, so a later unlock plays it again.
     */
    private boolean followAnimPlayed;

    /**
     * Used as the invitedid parameter of the secret H5 page and as the related id of report
     * dialogs.
     */
    private String invitedUid;

    /**
     * Shared by the avatar, the group, the follow icon, the secret counter and the more button;
     * the branch is chosen by the tapped view's id.
     */
    private View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (R.id.userinfo_user_follow_iv == vid) {
                if (UserUtils.isLogin()) {
                    if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
                        ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                        return;
                    }
                    // While following is still locked, a tap shows the tip for 5000 ms instead of
                    // following. A tap while the tip is showing returns early, so no second hide
                    // message is queued. When user is null the else branch is taken and returns
                    // before following.
                    if (user != null && !user.lock_info.unlock_followed) {
                        boolean tipsShown = followTips.isShown();
                        if (tipsShown) {
                            return;
                        }
                        followTips.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(MSG_HIDE_FOLLOW_TIP, 5000L);
                    } else {
                        if (user == null || TextUtils.isEmpty(user.uid)) {
                            return;
                        }
                        UserNetHelper.followUser(user.uid, "", "bar");
                    }
                } else {
                    if (context != null) {
                        // Relies on the parent view's context being an Activity;
                        // isActivityFinished makes the same cast.
                        JumpActivityUtils.jumpToLogin((Activity) context);
                    }
                }
            } else if (R.id.userinfo_user_sdv == vid) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_effects_vitual");
                notifyUserClick();
            } else if (R.id.userinfo_user_group == vid) {
                notifyUserClick();
            } else if (R.id.userinfo_secret_num_layout == vid) {
                //防止过快重复点击
                long now = SystemClock.elapsedRealtime();
                // Each rejected tap also moves lastClickTime. Taps at 1000 and 1300 ms: the second
                // is dropped and the window restarts. A tap at 1700 is dropped too (400 < 500),
                // while one at 1850 passes.
                if ((now - lastClickTime) < 500) {
                    lastClickTime = now;
                    return;
                }
                lastClickTime = now;
                if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                    return;
                }
                // Opens the secret page as a transparent H5 dialog, with the invited id and a
                // height of 400 added to the URL by buildInviteUrl.
                String surl = HttpConstant.Bar.SECRET_URL;
                String urlHasParam = buildInviteUrl(surl);
                JumpUtils.H5Dialog.with(urlHasParam)
                        .setTransparent(true).show();
            } else if (R.id.bar_link_more_btn == vid) {
                showMoreDialog();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_ChattingPage_MoreBtnClick");
            }
        }

    };

    /**
     * Last intended visibility per panel view, filled by recordVisibility and
     * saveVisibilityAndHide and read back by restoreVisibility.
     */
    private Map<View, Integer> visibilityCache = new HashMap<>();

    /**
     * Drunkenness value currently shown. It is reset to 0 at the start of each link, so a first
     * non-zero rate triggers onWineRateChanged.
     */
    private int drunkenValue;
    private int drunkenCache;

    private Context context;

    public BarUserInfoGroup(View parent) {
        context = parent.getContext();

        group = (Group) parent.findViewById(R.id.userinfo_user_group);
        // A ConstraintLayout Group applies its visibility to the referenced views, so showing
        // group reveals the avatar, name, drunkenness text and more button together.
        group.setReferencedIds(new int[]{R.id.userinfo_user_sdv, R.id.userinfo_user_name_tv, R.id.userinfo_user_drunken_value_tv, R.id.bar_link_more_btn});
        gaoliangGroup = parent.findViewById(R.id.userinfo_gaoliang_group);
        topicText = parent.findViewById(R.id.userinfo_topic_tv);
        avatarView = (SimpleDraweeView) parent.findViewById(R.id.userinfo_user_sdv);
        nameText = (TextView) parent.findViewById(R.id.userinfo_user_name_tv);
        drunkenText = (TextView) parent.findViewById(R.id.userinfo_user_drunken_value_tv);
        followIcon = (ImageView) parent.findViewById(R.id.userinfo_user_follow_iv);
        followDisableBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_follow_disable3x"));
        followEnableBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_follow_enable3x"));
        // The disabled icon stays until lock info says following is unlocked.
        followIcon.setImageBitmap(followDisableBitmap);
        followTips = (TextView) parent.findViewById(R.id.userinfo_follow_tips);
        gaoliangText = (TextView) parent.findViewById(R.id.userinfo_gaoliang_tv);

        secretUnlockView = (BarSecretUnlockView) parent.findViewById(R.id.bar_secret_unlock_view);
        secretNumLayout = parent.findViewById(R.id.userinfo_secret_num_layout);
        secretNumText = (TextView) parent.findViewById(R.id.userinfo_secret_num_tv);
        secretNumLayout.setOnClickListener(onViewClickListener);
        wineAddText = (TextView) parent.findViewById(R.id.userinfo_wine_add_anim);
        avatarView.setOnClickListener(onViewClickListener);
        group.setOnClickListener(onViewClickListener);
        followIcon.setOnClickListener(onViewClickListener);

        // Everything starts hidden until link info arrives; group uses INVISIBLE so the views laid
        // out around it keep their positions.
        group.setVisibility(View.INVISIBLE);
        gaoliangGroup.setVisibility(View.GONE);
        topicText.setVisibility(View.GONE);
        followTips.setVisibility(View.GONE);
        secretNumLayout.setVisibility(View.GONE);

        moreButton = parent.findViewById(R.id.bar_link_more_btn);
        moreButton.setOnClickListener(onViewClickListener);
    }

    /**
     * Unlike setTopic, this also makes the topic visible and caches that state; recordVisibility
     * may then hide it at once if the flag is shown.
     */
    private void showTopic(String topic) {
        topicText.setText(topic);
        topicText.setVisibility(View.VISIBLE);
        recordVisibility(topicText);
    }

    /**
     * Changes only the text and leaves visibility as it is.
     */
    public void setTopic(String topic) {
        if (topicText != null) {
            topicText.setText(topic);
        }
    }

    /**
     * Clearing the flags and drunkenValue makes the follow animation replayable and compares the
     * first wine rate against 0.
     */
    public void startShowLinkUserInfo(String invitedId, Users.User linkUser, Users.LockInfo lockInfo) {
        LogManagerLite.getInstance().log(TAG, "bar-startShowLinkUserInfo");
        unlockFollowed = false;
        unlockHasCity = false;
        followAnimPlayed = false;
        drunkenValue = 0;
        updateLinkUserInfo(invitedId, linkUser, null, lockInfo);
    }

    public void updateLinkUserInfo(String invitedId, final Users.User linkUser, final OnUpdateLinkUserInfoListener listener, Users.LockInfo lockInfo) {
        // If the link has already ended, the panel is hidden through saveVisibilityAndHide and no
        // request is made.
        if (!BarStateManager.getInstance().updating.get()) {//此时已经断开连接了
            LogManagerLite.getInstance().log(TAG, "bar-updateLinkUserInfo-link end 1");
            forceHideUserInfoGroup();
            return;
        }
        if (linkUser == null) {
            return;
        }

        // With lock info the partial panel appears right away; without it nothing shows until the
        // fetch returns.
        if (lockInfo != null) {
            showUnlockInfo(lockInfo);
            showTopic(linkUser.topic);
        }

        invitedUid = invitedId;
        BarNetManager.getUserInfo(invitedId, linkUser.suid, new ModelRequestListener<UserInfo>() {
            @Override
            public void onAsyncResponse(UserInfo response) {

            }

            @Override
            public void onFailure(HttpError error, int rspCode, String message, UserInfo response) {
                if (!BarStateManager.getInstance().updating.get()) {//此时已经断开连接了
                    LogManagerLite.getInstance().log(TAG, "updateLinkUserInfo-link end 3");
                    forceHideUserInfoGroup();
                    return;
                }
            }

            @Override
            public void onResponse(UserInfo response) {
                // A reply that arrives after the activity started finishing is dropped, so its
                // views are left untouched.
                if (isActivityFinished()) {
                    return;
                }

                if (!BarStateManager.getInstance().updating.get()) {//此时已经断开连接了
                    LogManagerLite.getInstance().log(TAG, "bar-updateLinkUserInfo-link end 2");
                    forceHideUserInfoGroup();
                    return;
                }

                // showUnlockInfo runs before user is replaced, so updateFollowFlags still compares
                // against the previous user's unlock_followed; doing these in the other order
                // would stop it from noticing a lost unlock. The topic still comes from linkUser,
                // not from the response.
                if (response != null && response.user != null) {
                    Users.LockInfo userLockInfo = response.user.lock_info;
                    showUnlockInfo(userLockInfo);
                    user = response.user;
                    showTopic(linkUser.topic);
                    setSecretNum(user.secret);
                    setStarInfo(user.star_info);
                    setWineRate(user.wine_rate, listener);
                }
            }
        });
    }

    private void showUnlockInfo(Users.LockInfo lockInfo){
        updateFollowFlags(lockInfo);
        group.setVisibility(View.VISIBLE);
        recordVisibility(group);
        boolean hasAvatar = !TextUtils.isEmpty(lockInfo.unlock_avatar);
        // TextUtils.isEmpty is true for null as well as "", so a null avatar is passed to the
        // loader as "".
        FrescoImageLoader.getInstance().loadImage(avatarView, hasAvatar ? lockInfo.unlock_avatar : "");
        updateFollowButton(lockInfo);
        // The second argument is always true here, so the placeholder nickname appears only when
        // unlock_nickname is empty.
        setNickname(lockInfo.unlock_nickname, true);
    }

    public void setWineRate(int wineRate, OnUpdateLinkUserInfoListener listener) {
        // The callback fires only on a change: with drunkenValue 0 and wineRate 30,
        // onWineRateChanged(30) runs, then 30 is stored. A repeat of 30 refreshes the text without
        // a callback.
        if (wineRate != drunkenValue && listener != null) {
            listener.onWineRateChanged(wineRate);
        }
        setDrunkenValue(wineRate);
    }

    private void setNickname(String nickname, boolean isFollowed) {
        // Both an empty nickname and isFollowed false show the fixed placeholder text.
        if (TextUtils.isEmpty(nickname) || !isFollowed) {
            nickname = "昵称保密中";
        }
        nameText.setText(nickname);
    }

    private void updateFollowFlags(Users.LockInfo userLockInfo) {
        // Resets the animation flag when the previously held user had following unlocked and the
        // new lock info does not.
        if (user != null && user.lock_info.unlock_followed && !userLockInfo.unlock_followed) {
            followAnimPlayed = false;
        }

        if (!TextUtils.isEmpty(userLockInfo.unlock_city)) {
            unlockHasCity = true;
        } else {
            unlockHasCity = false;
        }

        if (userLockInfo.unlock_followed) {
            unlockFollowed = true;
        } else {
            unlockFollowed = false;
        }
    }

    /**
     * Three states. Unlocked and already followed: width 124dp and the icon and tip hidden.
     * Unlocked but not followed: width 148dp, enabled icon and one animation play. Locked: width
     * 148dp and disabled icon. Null lock info leaves the views as they are but still records the
     * icon's visibility.
     */
    private void updateFollowButton(Users.LockInfo userLockInfo) {
        if (userLockInfo != null) {
            if (userLockInfo.unlock_followed) {
                if (userLockInfo.followed) {
                    ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
                    layoutParams.width = DisplayUtils.dp2px(124.0F);
                    group.setLayoutParams(layoutParams);

                    followIcon.setVisibility(View.GONE);
                    followTips.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
                    layoutParams.width = DisplayUtils.dp2px(148.0F);
                    group.setLayoutParams(layoutParams);

                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageBitmap(followEnableBitmap);
                    if (!followAnimPlayed) {
                        followAnimPlayed = true;
                        if (followAnim == null) {
                            followAnim = AnimationUtils.loadAnimation(AppEnvLite.getContext(), R.anim.bar_user_follow_anim);
                        }
                        followIcon.startAnimation(followAnim);
                    }
                }
            } else {
                ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
                layoutParams.width = DisplayUtils.dp2px(148.0F);
                group.setLayoutParams(layoutParams);

                followIcon.setVisibility(View.VISIBLE);
                followIcon.setImageBitmap(followDisableBitmap);
            }
        }
        recordVisibility(followIcon);
    }

    public void setGaoliangTime(long gaoliangTime){
        // The row shows only from 60 upward: 59 hides it, 60 shows it with the value formatted by
        // TimeUtils.formatDuration.
        if (gaoliangTime >= 60) {
            gaoliangGroup.setVisibility(View.VISIBLE);
            gaoliangText.setText(StringUtilsLite.getString(R.string.bar_live_gaoliang, TimeUtils.formatDuration(gaoliangTime)));
        } else {
            gaoliangGroup.setVisibility(View.GONE);
        }
        recordVisibility(gaoliangGroup);
    }

    public void setSecretNum(UserInfo.SecretNum secret) {
        // A null secret or a total of 0 or less hides the counter. Otherwise known=3, total=10
        // shows "3/10" after NumberUtils.formatCount, and known is cached.
        if (secret != null && secret.total > 0) {
            secretNumLayout.setVisibility(View.VISIBLE);
            knownSecretNum = secret.known;
            secretNumText.setText(NumberUtils.formatCount(secret.known) + "/" + NumberUtils.formatCount(secret.total));
        } else {
            secretNumLayout.setVisibility(View.GONE);
        }
        recordVisibility(secretNumLayout);
    }

    public void setSecretTotal(int total) {
        // A total of 0 or less is ignored, and visibility is never changed here.
        if (total > 0) {
            secretNumText.setText(NumberUtils.formatCount(knownSecretNum) + "/" + NumberUtils.formatCount(total));
        }
    }

    private void setDrunkenValue(int value) {
        drunkenValue = value;
        // The displayed text is the level text from BarResManager for this value, not the raw
        // number.
        drunkenText.setText(BarResManager.getInstance().getDrunkLevelText(drunkenValue));
    }

    public int getDrunkenValue() {
        return drunkenValue;
    }

    public void showDrunkenAdd(int wineDiff) {
        // Returns only when the difference is 0 and the drunkenness text is not on screen; a
        // non-zero difference animates even while that text is hidden.
        boolean ok = (wineDiff != 0 || drunkenText.isShown());
        if (!ok) {
            return;
        }
        if (BarStateManager.getInstance().isFlagShown()) {
            return;
        }
        if (wineAddText == null) {
            return;
        }
        wineAddText.setVisibility(View.VISIBLE);
        // Only positive values get an explicit "+", since negatives already carry "-": 5 shows
        // "醉酒值+5", -3 shows "醉酒值-3".
        wineAddText.setText("醉酒值" + ((wineDiff > 0) ? "+" : "") + wineDiff);

        if (drunkenAddAnim == null) {
            drunkenAddAnim = AnimationUtils.loadAnimation(context, R.anim.bar_drunken_value_add_anim);
        }
        // The animation object is reused, and its listener is set again on each call so the text
        // is hidden when the run ends.
        drunkenAddAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isActivityFinished()) {
                    return;
                }
                if (wineAddText != null) {
                    wineAddText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        wineAddText.startAnimation(drunkenAddAnim);
    }

    public void onSecretSync(BarSecretSyncMessage secretSyncMessage) {
        if (secretNumLayout.isShown()) {
            // Runs only while the counter is on screen; the unlock view is placed 5dp left of the
            // counter's left edge.
            int left = secretNumLayout.getLeft() - DisplayUtils.dp2px(5.0F);
            secretUnlockView.showUnlock(left, secretSyncMessage);
        }
    }

    private String buildInviteUrl(String urlPrefix) {
        Map<String, String> param = new HashMap<>();
        // invitedUid stays null until updateLinkUserInfo has run.
        param.put("invitedid", invitedUid);
        param.put("height", "400");
        return JumpUtils.H5Inner.buildUrl(urlPrefix, param);
    }

    private void forceHideUserInfoGroup() {
        LogManagerLite.getInstance().log(TAG, "forceHideUserInfoGroup");
        // Unlike onStopLink, this caches the current visibility before hiding and posts no event.
        saveVisibilityAndHide();
        unlockHasCity = false;
    }

    public void onStopLink() {
        hideViews();
        unlockHasCity = false;
        LogManagerLite.getInstance().log(TAG, "bar-onStopLink");
        // Announces on the event bus that the link stopped, after the views are hidden and the
        // dialogs dismissed.
        FinishDialogBean finishDialogBean = new FinishDialogBean(true);
        EventBusManager.getInstance().getBus().post(finishDialogBean);
    }

    /**
     * Hides the views and dismisses any open dialog without touching visibilityCache; the more
     * button is hidden through group.
     */
    public void hideViews() {
        group.setVisibility(View.INVISIBLE);
        gaoliangGroup.setVisibility(View.GONE);
        topicText.setVisibility(View.GONE);
        followIcon.setVisibility(View.GONE);
        followTips.setVisibility(View.GONE);
        secretNumLayout.setVisibility(View.GONE);
        secretUnlockView.reset();

        if (moreDialog != null) {
            moreDialog.dismiss();
        }

        if (reportDialog != null) {
            reportDialog.dismiss();
        }

        if (blockDialog != null) {
            blockDialog.dismiss();
        }
    }

    public void saveVisibilityAndHide() {
        // The cache is cleared and refilled with the five views' current state before hiding, so
        // restoreVisibility returns them to how they were just before this call.
        visibilityCache.clear();
        visibilityCache.put(group, group.getVisibility());
        visibilityCache.put(gaoliangGroup, gaoliangGroup.getVisibility());
        visibilityCache.put(followIcon, followIcon.getVisibility());
        visibilityCache.put(topicText, topicText.getVisibility());
        visibilityCache.put(secretNumLayout, secretNumLayout.getVisibility());
        hideViews();
    }

    private void recordVisibility(View v) {
        // While the link is active the real visibility is cached; afterwards GONE is cached so a
        // later restore cannot reveal stale data. When the flag is shown the view is hidden at
        // once, but the cache keeps the intended value.
        if (BarStateManager.getInstance().updating.get()) {
            visibilityCache.put(v, v.getVisibility());
        } else {
            visibilityCache.put(v, View.GONE);
        }
        if (BarStateManager.getInstance().isFlagShown()) {
            v.setVisibility(View.GONE);
        }
    }

    public void restoreVisibility() {
        try {
            // Reapplies every cached value; null keys are skipped.
            for (Map.Entry<View, Integer> entry : visibilityCache.entrySet()) {
                View v = entry.getKey();
                if (v != null) {
                    v.setVisibility(entry.getValue());
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isActivityFinished() {
        // Treats a missing context like a finishing activity.
        return (context == null || ((Activity) context).isFinishing());
    }

    public UserInfo.User getUser() {
        return user;
    }

    public void onFollowResult(UserBean userBean) {
        if (userBean == null || user == null) {
            return;
        }
        // Only results for the currently held user are handled; on success the follow state is
        // marked and the button switches to the followed layout.
        if (TextUtils.equals(user.uid, userBean.mUserId)) {
            if (userBean.errno == 0) {
                ToastUtils.showToastById(context, R.string.toast_focus_success);
                user.lock_info.followed = true;
                updateFollowButton(user.lock_info);
                if (user != null) {
                    user.lock_info.followed = true;
                }
                EventAgentWrapper.onFocusSuccess(AppEnvLite.getContext(), 0);
            } else {
                if (TextUtils.isEmpty(userBean.errmsg)) {
                    ToastUtils.showToastById(AppEnvLite.getContext(), R.string.toast_operation_failed);
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), userBean.errmsg);
                }
            }
        }
    }

    public void setStarInfo(BarStarInfo starInfo) {
        // A null star info counts as 0, which hides the gaoliang row.
        long gaoliangTime = 0;
        if (starInfo != null) {
            gaoliangTime = starInfo.remain_time;
        }
        setGaoliangTime(gaoliangTime);
    }

    private void notifyUserClick() {
        if (clickListener != null) {
            clickListener.onUserClick(user);
        }
    }

    /**
     * Cancels running animations and any pending tip-hide message.
     */
    public void clearAnimations() {
        if (wineAddText != null) {
            wineAddText.clearAnimation();
        }
        if (followIcon != null) {
            followIcon.clearAnimation();
        }
        handler.removeMessages(MSG_HIDE_FOLLOW_TIP);
    }

    public void setOnClickUserInfoListener(OnClickUserInfoListener onClickUserInfoListener) {
        this.clickListener = onClickUserInfoListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (MSG_HIDE_FOLLOW_TIP == msg.what) {
            // A message delivered after the activity began finishing is ignored.
            if (isActivityFinished()) {
                return;
            }
            if (followTips != null) {
                followTips.setVisibility(View.GONE);
            }
        }
    }

    private void showMoreDialog() {
        // The dialog is built once and reused; block and report close it after opening their own
        // dialog, and the other options do nothing.
        if (moreDialog == null) {
            moreDialog = new DialogSelectMore(context);
            moreDialog.setDialogClickListener(new DialogSelectMore.DialogClickListener() {
                @Override
                public void onBlackClick() {
                    if (user != null) showBlockDialog(user.uid);
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                }

                @Override
                public void onReportClick() {
                    if (user != null) showReportDialog(user.uid);
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_SelectDialog_ReportBtnClick");
                }

                @Override
                public void onAdminClick() {

                }

                @Override
                public void onKickClick() {

                }

                @Override
                public void onMuteClick() {

                }

                @Override
                public void onCopyClick() {

                }

                @Override
                public void onShareClick() {

                }
            });
        }
        moreDialog.show();
        // updateItems is called after show, each time the dialog opens.
        moreDialog.updateItems();
    }

    public void showReportDialog(String reportId) {
        // The dialog is built once, so later calls change the target through setReportUid rather
        // than the constructor argument.
        if (reportDialog == null) {
            reportDialog = new ReportDialog(context, reportId);
        }
        reportDialog.setRelateId(invitedUid);
        reportDialog.setReportUid(reportId);
        reportDialog.setFrom("bar");
        reportDialog.show();
    }

    private void showBlockDialog(final String uid) {
        // Shows a long toast and opens nothing when there is no network.
        if (!HttpUtils.isNetworkConnected(context)) {
            ToastUtils.showLongToast(context, context.getString(R.string.network_disabled));
            return;
        }
        if (blockDialog == null) {
            blockDialog = new BarConfirmDialog(context);
        }
        // Title, size, content and button text are set again on every show because the dialog
        // instance is reused.
        blockDialog.setTitleText("确定拉黑对方？");
        blockDialog.titleView.setTextSize(14.0F);
        blockDialog.setContent("拉黑后将终止当前聊天，双方将不会在各自的酒吧大厅出现，也无法在示例App互相关注且无法私信");
        blockDialog.setOkText(StringUtilsLite.getString(R.string.dialog_in_black_list, new Object[0]));
        blockDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BlockDialog_BlockBtnClick");
                // Confirming adds the uid to the blacklist and then calls onUserInfoClick on the
                // click listener.
                BlackManager.getInstance().addBlack(uid);

                if (clickListener != null) {
                    clickListener.onUserInfoClick();
                }
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object o) {
            }
        });
        blockDialog.show();
    }

    /**
     * Told about wine rate changes, called only when the rate differs from the displayed value.
     */
    public interface OnUpdateLinkUserInfoListener {
        void onWineRateChanged(int wineRate);
    }

    /**
     * onUserInfoClick follows a confirmed block; onUserClick carries the current user, which may
     * be null before the fetch completes.
     */
    public interface OnClickUserInfoListener {
        void onUserInfoClick();
        void onUserClick(UserInfo.User user);//点击用户头像或信息区域
    }

}
