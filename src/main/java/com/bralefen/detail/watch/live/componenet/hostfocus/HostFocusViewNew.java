/*
 * Renders the host header of a live room: the host's name, avatar, an info line, a level badge and
 * a follow control that becomes a fans-group icon once the host is followed. setFeed binds the
 * author, and bindClubState or showMemberState records membership and sign state and may start a
 * guide loop. The loop runs on a WeakHandler tied to the main looper and replays a Lottie guide
 * while fading guideLayout out and in. resetState ends that loop and restores the follow controls
 * from the author's followed flag. Clicks are routed by view id to login, the follow request and
 * event reporting, or the listener callbacks.
 */
package com.bralefen.detail.watch.live.componenet.hostfocus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.glide.GlideImageLoader;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.subscribe.HuaWeiSubscribeManager;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.live.LiveChoujiangManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.DynamicAvatarScene;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.live.WatchesGuideView;

/**
 * Implements WeakHandler.IHandler so that the handler field delivers its delayed messages back to
 * handleMessage.
 */
public class HostFocusViewNew extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    private Context viewContext;

    private TextView nameView, infoView;

    private GoldBorderRoundedView avatarView;

    private TextView followText;

    private ImageView followIcon;

    private BaseFocusFeed feed;

    private OnHostFocusClickListener clickListener;

    private RelativeLayout guideLayout;

    private LinearLayout badgeLayout;

    private boolean levelBadgeEnabled = true;

    private ImageView badgeIcon;

    private View levelBadgeView;

    private LottieAnimationView guideAnimView;

    private int defaultMaxWidth = DisplayUtils.dip2px(70.0F);

    /**
     * Built on the main looper, so every message reaches handleMessage on the UI thread, where the
     * views may be touched.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    /**
     * Set by refreshFollowViews and read by updateFollowState; when false, follow-state updates
     * leave both follow views as they are.
     */
    private boolean showFollowButton = true;
    /**
     * Cleared by reset; while true, updateFollowState still stores the followed flag but returns
     * before changing any view.
     */
    private boolean followLocked = false;

    /**
     * Copied from ClubBean in bindClubState; startFansGroupClock starts the daka guide loop only
     * when the user is a member who has not signed.
     */
    private boolean isMember = false;
    private boolean isSigned = false;


    public HostFocusViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HostFocusViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TypedArray is read before recycle() is called, which is required because a recycled
        // array must not be used again.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HostFocusViewNew);
        levelBadgeEnabled = a.getBoolean(R.styleable.HostFocusViewNew_levelBadgeEnabled, true);
        // In the layout editor initViews returns early, so every view field stays null there.
        initViews(context);

        a.recycle();
    }


    /**
     * Sends CLOCK1 at once to start the repeating daka loop. Otherwise it sets animationCanceled,
     * so any CLOCK1 still queued counts its tick without playing the guide; resetState clears the
     * flag again.
     */
    private void startFansGroupClock() {
        if (isMember && !isSigned) {
            handler.sendEmptyMessage(MSG_SHOW_FANSGROUP_CLOCK1);
        } else {
            animationCanceled = true;
        }
    }

    /**
     * Only level 1 with an accepted verify text gets the badge, a bold name and the highlight
     * colours. Any other level hides the badge and restores host_focus_bg. For example, level 2
     * takes the else branch.
     */
    private void updateChannelLevel(int level, String verifyText) {
        new StringBuilder().append("主播达人等级: ").append(level);
        if (level == 1 && isValidVerifyText(verifyText)) {
            levelBadgeView.setVisibility(VISIBLE);
            badgeIcon.setVisibility(VISIBLE);
            GlideImageLoader.Companion.getInstance().loadResource(R.drawable.host_level_badge, badgeIcon, GlideImageLoader.ImageFitType.Default, 0, 0, 1);
            nameView.setTextColor(getResources().getColor(R.color.host_level_name));
            nameView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            infoView.setTextColor(getResources().getColor(R.color.host_level_info));
            // Drops the layout background while the badge is showing; the else branch puts
            // host_focus_bg back.
            badgeLayout.setBackground(null);
        } else {
            levelBadgeView.setVisibility(GONE);
            badgeIcon.setVisibility(GONE);
            badgeLayout.setBackgroundResource(R.drawable.host_focus_bg);
        }
    }

    /**
     * With a null feed or author nothing is rebound, so the previous author's name, avatar and
     * badge stay on screen.
     */
    private void bindAuthor(BaseFocusFeed feed) {
        if (feed != null && feed.author != null) {
            AuchorBean a = feed.author;
            setNameText(a.getVerifiedName());
            avatarView.setAuthor(feed.author, DynamicAvatarScene.SHOW_ANCHOR_BADGE, null, 0, null, true, false);
            updateChannelLevel(a.channel_level, a.channel_verify_text);
        }
    }

    /**
     * Sets a repeat count of 0, so each animator runs once and repeatMode has no effect. The
     * animator is returned so the call can be passed inline to playTogether; a null animator
     * passes through unchanged.
     */
    private ObjectAnimator configureAnimator(ObjectAnimator animator, long duration, int repeatMode) {
        if (animator != null) {
            animator.setRepeatCount(0);
            animator.setRepeatMode(repeatMode);
            animator.setDuration(duration);
        }
        return animator;
    }

    public void setInfoText(String remark) {
        if (this.infoView != null) {
            infoView.setText(remark);
        }
    }

    /**
     * Returns false for null or empty text or text containing either keyword, and true otherwise.
     * For example, "" gives false, so updateChannelLevel shows no badge.
     */
    public boolean isValidVerifyText(String s) {
        return TextUtils.isEmpty(s)
                || s.contains("游戏")
                || s.contains("户外") ? false : true;
    }

    /**
     * Changes only the image; the callers decide whether followIcon is visible.
     */
    public void setFollowIcon(boolean isMember) {
        int res = isMember ? R.drawable.fansgroup_member_icon : R.drawable.fansgroup_join_icon;
        followIcon.setImageResource(res);
    }

    /**
     * onHostInfoClicked fires for taps on the avatar, name or info line. onFollowClicked fires
     * after every follow-text tap, whether or not the user is logged in. onActionClicked fires
     * only for a logged-in user when the author uid is non-empty and the context is an Activity.
     */
    public interface OnHostFocusClickListener {
        void onFollowClicked();

        void onHostInfoClicked();

        void onActionClicked();

    }

    /**
     * Clears the name, avatar and follow views but keeps feed and any pending handler messages, so
     * a queued guide tick can still make views visible again.
     */
    public void reset() {
        followLocked = false;
        setNameText("");
        followText.setVisibility(GONE);
        followIcon.setVisibility(GONE);
        guideAnimView.setVisibility(GONE);
        avatarView.setAvatar(null, null, 0, null);
    }

    /**
     * The listener is dropped after reset, so later clicks reach no callback.
     */
    public void release() {
        reset();
        clickListener = null;
    }

    /**
     * Walks down the ContextWrapper chain until it finds an Activity. It returns null for a
     * context that is not a wrapper or that unwraps to no Activity, such as the application
     * context.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public String getAuthorUid() {
        if (feed != null && feed.author != null) {
            return feed.author.getUid();
        }
        return null;
    }

    /**
     * Public and called from the constructor; the child lookups below depend on the inflate that
     * comes first.
     */
    public void initViews(Context context) {
        if (isInEditMode()) {
            return;
        }
        viewContext = context;
        // Inflates with this view as the root, so the layout's children become children of this
        // view and findViewById can locate them.
        View.inflate(context, R.layout.view_host_focus_new, this);

        setBackgroundResource(com.bralefen.resources.R.color.host_focus_background);
        nameView = (TextView) findViewById(R.id.host_name);
        nameView.setOnClickListener(this);

        avatarView = (GoldBorderRoundedView) findViewById(R.id.host_avatar);
        avatarView.setOnClickListener(this);

        infoView = (TextView) findViewById(R.id.host_info);
        infoView.setTypeface(GlobalFunctionsLite.getTypeface());
        infoView.setOnClickListener(this);

        followText = (TextView) findViewById(R.id.host_follow_text);
        followText.setOnClickListener(this);

        followIcon = (ImageView) findViewById(R.id.host_follow_icon);
        followIcon.setOnClickListener(this);

        badgeIcon = (ImageView) findViewById(R.id.level_badge_icon);
        levelBadgeView = findViewById(R.id.level_badge_view);

        guideAnimView = (LottieAnimationView) findViewById(R.id.host_guide_anim);
        guideAnimView.setOnClickListener(this);

        guideLayout = findViewById(R.id.host_guide_layout);
        badgeLayout = findViewById(R.id.host_badge_layout);

    }

    // Replays a fans-group guide every 9 seconds until it has run a few times or is stopped.
    @Override
    public void handleMessage(Message msg) {
        // Trace of the CLOCK1 branch: ticks 1 to 3 play the guide and reschedule after 9000 ms.
        // Tick 4 exceeds 3 and calls resetState. That gives up to four plays over about 27
        // seconds, or fewer if clockStopped is set.
        if (msg.what == MSG_SHOW_FANSGROUP_CLOCK1) {
            clock1Ticks++;

            if (!animationCanceled) {
                new StringBuilder().append("animCanceled").append(clockStopped);
                playGuideAnimation(GUIDE_ANIM_JOIN_DAKA);
            }
            new StringBuilder().append("MSG_SHOW_FANSGROUP_CLOCK1").append(clock1Ticks);
            // Removes any duplicate CLOCK1 already queued, for example from a second
            // startFansGroupClock call, so only one loop keeps running.
            handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK1);
            if (clock1Ticks > 3 || clockStopped) {
                clock1Ticks = 0;
                // resetState also zeroes both counters and removes all three message types, which
                // ends the CLOCK3 loop as well.
                resetState();
            } else {
                new StringBuilder().append("MSG_SHOW_FANSGROUP_CLOCK2").append(clock1Ticks);
                handler.sendEmptyMessageDelayed(MSG_SHOW_FANSGROUP_CLOCK1, 9000L);
            }
        } else if (msg.what == MSG_SHOW_FANSGROUP_CLOCK3) {
            clock3Ticks++;
            new StringBuilder().append("MSG_SHOW_FANSGROUP_CLOCK3").append(clock3Ticks);
            if (!guideShown) {
                playGuideAnimation(GUIDE_ANIM_JOIN_FANS);
            }
            handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK3);
            if (clock3Ticks > 3 || clockStopped) {
                clock3Ticks = 0;
                resetState();
            } else {
                new StringBuilder().append("MSG_SHOW_FANSGROUP_CLOCK4").append(clock3Ticks);
                handler.sendEmptyMessageDelayed(MSG_SHOW_FANSGROUP_CLOCK3, 9000L);
            }
        } else if (msg.what == MSG_CLEAR_GUIDE) {
            resetState();
        }
    }

    /**
     * Returns false when there is no feed or author, so resetState then shows the follow text.
     */
    public boolean isFollowed() {
        if (feed == null || feed.author == null) {
            return false;
        }
        return feed.author.followed;
    }

    /**
     * The state is applied only when no author is bound yet or the uids match. For example, with
     * author "a" bound, a club bean for author "b" is ignored.
     */
    public void bindClubState(AuchorBean author, ClubBean clubBean) {
        if (author == null || clubBean == null) {
            return;
        }
        String id = getAuthorUid();
        if (id == null || id.equals(author.getUid())) {
            isMember = clubBean.isMember;
            isSigned = clubBean.isSign;
            setFollowIcon(isMember);
            startFansGroupClock();
        }
    }

    /**
     * Forces member state; whether the daka loop then starts still depends on isSigned.
     */
    public void showMemberState() {
        isMember = true;
        setFollowIcon(true);
        startFansGroupClock();
    }

    public void hideMemberState() {
        isMember = false;
        resetState();
    }

    /**
     * Stops every guide timer and animation and returns the follow controls to their resting
     * state; several flows call it when they finish.
     */
    public void resetState() {
        guideShown = false;
        animationCanceled = false;
        clock1Ticks = 0;
        clock3Ticks = 0;
        // Jumps the Lottie to its last frame before hiding it, so the next time it is shown it
        // does not flash an intermediate frame.
        guideAnimView.setProgress(1f);
        guideAnimView.setVisibility(INVISIBLE);
        // end() rather than cancel() makes the alpha animators apply their end values instead of
        // stopping partway through.
        if (currentAnimator != null) {
            currentAnimator.end();
        }

        handler.removeMessages(MSG_CLEAR_GUIDE);
        handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK1);
        handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK3);
        // INVISIBLE keeps the hidden control's layout space, so the header width does not change
        // when the two controls swap.
        if (isFollowed()) {
            setFollowIcon(isMember);
            followIcon.setVisibility(VISIBLE);
            followText.setVisibility(INVISIBLE);
        } else {
            followText.setVisibility(VISIBLE);
            followIcon.setVisibility(INVISIBLE);
        }

    }

    public void setNameText(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * When re-attached, any leftover animator is ended and the Lottie is set to its final frame,
     * so no half-played guide remains.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (currentAnimator != null) {
            currentAnimator.end();
        }
        if (guideAnimView != null) {
            guideAnimView.setProgress(1f);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.host_avatar || id == R.id.host_name || id == R.id.host_info) {
            if (clickListener != null) {
                clickListener.onHostInfoClicked();
            }
        } else if (id == R.id.host_follow_text) {
            // A follow tap clears clockStopped, so guide loops started afterwards can run their
            // full count.
            clockStopped = false;
            // When the user is not logged in, only the login screen opens; onFollowClicked is
            // still called below.
            if (!UserUtilsLite.isLogin()) {
                Activity loginActivity = findActivity(viewContext);
                if (loginActivity != null) {
                    ActivityJumpUtils.jumpLoginActivity(loginActivity);
                }
            } else {
                if (feed != null && feed.author != null) {
                    UserNetHelper.follow(feed.author.uid, feed.relateid);

                    if (!WatchesGuideView.isGuideShown()) {
                        WatchesGuideView.setGuideShown();
                    }
                    HuaWeiSubscribeManager.Companion.getInstance()
                            .trySubscribePush(view.getContext(), feed.author.uid, feed.author.tryGetAvatarM(), false);
                }
                // The local followed flag is set at once, without waiting for the network result,
                // so isFollowed and resetState treat the host as followed.
                markFollowed();
                followText.setVisibility(GONE);
                // Enter-guide timing: guideLayout fades out from 170 to 330 ms and back in from
                // 1700 to 1900 ms, well before MSG_CLEAR_GUIDE fires at 3700 ms.
                playJoinGuide();
                handler.sendEmptyMessageDelayed(MSG_CLEAR_GUIDE, 3700L);
                if (feed != null && feed.author != null) {
                    String level1 = "";
                    String level2 = "";
                    String level3 = "";
                    // Business levels exist only on LiveFeed; other feed types report three empty
                    // strings.
                    if (feed instanceof LiveFeed) {
                        level1 = ((LiveFeed) feed).business_level_1;
                        level2 = ((LiveFeed) feed).business_level_2;
                        level3 = ((LiveFeed) feed).business_level_3;
                    }
                    FinderEventsManager.reportFollow(feed.author.uid, feed.relateid, "直播间内", level1, level2, level3);
                }
                // Falls back to an empty avatar string when no author is bound.
                OpenAppNotificationApi.getInstance().showNotificationGuide(getContext(), "livingRoom", true, (feed != null && feed.author != null) ? feed.author.avatar : "");
            }

            if (clickListener != null) {
                clickListener.onFollowClicked();
            }
        } else if (id == R.id.host_follow_icon || id == R.id.host_guide_anim) {
            if (viewContext == null) {
                return;
            }

            if (!UserUtilsLite.isLogin()) {
                Activity loginActivity = findActivity(viewContext);
                if (loginActivity != null) {
                    ActivityJumpUtils.jumpLoginActivity(loginActivity);
                }
                return;
            }

            // A missing author or an empty uid stops the tap before the listener is called.
            if (feed == null || feed.author == null || TextUtils.isEmpty(feed.author.uid)) {
                return;
            }

            // Unlike the login path, which unwraps with findActivity, this check requires
            // viewContext to be an Activity itself.
            if (!(viewContext instanceof Activity)) {
                return;
            }

            if (UserUtilsLite.getUserId().equals(feed.author.uid)) {
                Boolean bo = LiveChoujiangManager.isRunning();
                bo.booleanValue();
            }

            if (clickListener != null) {
                clickListener.onActionClicked();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK1);
        handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK3);
        if (guideLayout != null) {
            guideLayout.clearAnimation();
        }
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        if (guideAnimView != null) {
            guideAnimView.cancelAnimation();
        }
    }

    /**
     * When both the old and new feeds exist and their author ids differ, an open fans-group dialog
     * is dismissed before the new author is bound. This applies only when getContext() is a
     * FragmentActivity.
     */
    public void setFeed(BaseFocusFeed feed) {
        BaseFocusFeed old = this.feed;
        if (old != null && feed != null) {
            if (!TextUtils.equals(old.getAuthorId(), feed.getAuthorId())) {
                Context context = getContext();
                if (context instanceof FragmentActivity) {
                    FansGroupDialogFragment.dismiss((FragmentActivity) context);
                }
            }
        }
        this.feed = feed;
        bindAuthor(this.feed);
    }

    /**
     * Message ids handled by handleMessage: one delayed clear and two repeating guide clocks.
     */
    private static final int MSG_CLEAR_GUIDE = 101;
    private static final int MSG_SHOW_FANSGROUP_CLOCK1 = 102;
    private static final int MSG_SHOW_FANSGROUP_CLOCK3 = 103;

    /**
     * Values accepted by playGuideAnimation; each one picks a Lottie asset and a fade timing.
     */
    private static final int GUIDE_ANIM_ENTER = 1;
    private static final int GUIDE_ANIM_JOIN_DAKA = 2;
    private static final int GUIDE_ANIM_JOIN_FANS = 3;

    /**
     * The AnimatorSet last started by playGuideAnimation. It is ended on attach, in resetState and
     * before a new guide starts, and cancelled on detach.
     */
    Animator currentAnimator;
    int clock3Ticks = 0;
    int clock1Ticks = 0;
    /**
     * Checked at each clock tick; when true, the next tick resets instead of rescheduling. A
     * follow tap sets it back to false.
     */
    boolean clockStopped = false;
    boolean animationCanceled = false;
    boolean guideShown = false;

    /**
     * Ends the previous set and hides both follow controls, then fades guideLayout out and in
     * while the chosen Lottie asset plays once. An unknown status only hides the controls.
     */
    public void playGuideAnimation(int animStatus) {
        if (currentAnimator != null)
            currentAnimator.end();
        followText.setVisibility(INVISIBLE);
        followIcon.setVisibility(INVISIBLE);
        switch (animStatus) {
            case GUIDE_ANIM_ENTER:
                AnimatorSet enterAnimatorSet = new AnimatorSet();
                ObjectAnimator enterOutAlphaAnim = ObjectAnimator.ofFloat(guideLayout, "alpha", 1f, 0f);
                enterOutAlphaAnim.setStartDelay(170);
                ObjectAnimator enterInAlphaAnim = ObjectAnimator.ofFloat(guideLayout, "alpha", 0f, 1f);
                enterInAlphaAnim.setStartDelay(1700);
                // Both animators start together, but their start delays make them run in sequence:
                // the fade-out finishes long before the fade-in begins.
                enterAnimatorSet.playTogether(configureAnimator(enterOutAlphaAnim, 160, ValueAnimator.RESTART), configureAnimator(enterInAlphaAnim, 200, ValueAnimator.RESTART));
                enterAnimatorSet.start();
                currentAnimator = enterAnimatorSet;
                guideAnimView.setVisibility(VISIBLE);
                guideAnimView.setAnimation("guide_join_fansgroup.json");
                guideAnimView.setRepeatCount(0);
                guideAnimView.playAnimation();
                break;
            case GUIDE_ANIM_JOIN_DAKA:

                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator outAlphaAnim = ObjectAnimator.ofFloat(guideLayout, "alpha", 1f, 0f);
                outAlphaAnim.setStartDelay(460);
                ObjectAnimator inAlphaAnim = ObjectAnimator.ofFloat(guideLayout, "alpha", 0f, 1f);
                inAlphaAnim.setStartDelay(3700);
                // Daka timing: the fade-out runs from 460 to 630 ms and the fade-in from 3700 to
                // 3900 ms.
                animatorSet.playTogether(configureAnimator(outAlphaAnim, 170, ValueAnimator.RESTART), configureAnimator(inAlphaAnim, 200, ValueAnimator.RESTART));
                animatorSet.start();
                currentAnimator = animatorSet;
                guideAnimView.setVisibility(VISIBLE);
                guideAnimView.setAnimation("guide_fansgroup_daka.json");
                guideAnimView.setRepeatCount(0);
                guideAnimView.playAnimation();
                break;
            case GUIDE_ANIM_JOIN_FANS:
                AnimatorSet fansAnimatorSet = new AnimatorSet();
                ObjectAnimator fansOutAlphaAnim = ObjectAnimator.ofFloat(guideLayout, "alpha", 1f, 0f);
                fansOutAlphaAnim.setStartDelay(500);
                ObjectAnimator fansInAlphaAnim = ObjectAnimator.ofFloat(guideLayout, "alpha", 0f, 1f);
                fansInAlphaAnim.setStartDelay(4100);
                // Join-fans timing: the fade-out runs from 500 to 660 ms and the fade-in from 4100
                // to 4300 ms.
                fansAnimatorSet.playTogether(configureAnimator(fansOutAlphaAnim, 160, ValueAnimator.RESTART), configureAnimator(fansInAlphaAnim, 200, ValueAnimator.RESTART));
                fansAnimatorSet.start();
                currentAnimator = fansAnimatorSet;
                guideAnimView.setVisibility(VISIBLE);
                guideAnimView.setAnimation("guide_fansgroup_5min.json");
                guideAnimView.setRepeatCount(0);
                guideAnimView.playAnimation();
                break;
        }
    }

    public void markFollowed() {
        if (feed != null && feed.author != null) {
            feed.author.followed = true;
        }
    }

    /**
     * Takes the width in pixels, as TextView.setMaxWidth does.
     */
    public void setNameMaxWidth(int maxWidth) {
        nameView.setMaxWidth(maxWidth);
    }

    public void setClickListener(OnHostFocusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Starts the CLOCK3 loop at once without checking membership, unlike startFansGroupClock.
     */
    public void startGuideClock() {
        handler.sendEmptyMessage(MSG_SHOW_FANSGROUP_CLOCK3);
    }

    /**
     * The first branch handles only an unfollow of another user's host and shows the follow text.
     * Every other case shows the icon. For example, when the host is the current user and followed
     * is false, the else branch leaves the flag unchanged and shows the icon.
     */
    public void updateFollowState(boolean followed) {
        if (feed != null && feed.author != null && !UserUtilsLite.getUserId().equals(feed.author.uid)
                && !followed) {
            feed.author.followed = followed;
            if (followLocked) {
                return;
            }
            if (showFollowButton) {
                followText.setVisibility(View.VISIBLE);
                followIcon.setVisibility(View.GONE);
            }

        } else {
            if (feed != null && feed.author != null && !UserUtilsLite.getUserId().equals(feed.author.uid)) {
                feed.author.followed = followed;
            }
            if (followLocked) {
                return;
            }
            if (showFollowButton) {
                followText.setVisibility(View.GONE);
                followIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    public void refreshFollowButton(boolean showFollowButton) {
        refreshFollowViews(showFollowButton, false);
    }

    /**
     * When the host is the current user and forceHide is false, it returns after storing
     * showFollowButton and changes no view. With forceHide it shows either the member icon or
     * nothing. Otherwise the author's followed flag chooses between the follow text and the icon.
     */
    public void refreshFollowViews(boolean showFollowButton, boolean forceHide) {
        this.showFollowButton = showFollowButton;
        AuchorBean auchorBean = null;
        if (feed != null && (auchorBean = feed.author) != null) {
            String useId = UserUtilsLite.getUserId();
            if (!forceHide && TextUtils.equals(auchorBean.getUid(), useId)) {
                return;
            }
            if (forceHide) {
                if (showFollowButton) {
                    followText.setVisibility(View.GONE);
                    followIcon.setImageResource(R.drawable.fansgroup_member_icon);
                    followIcon.setVisibility(View.VISIBLE);
                } else {
                    followText.setVisibility(View.GONE);
                    followIcon.setVisibility(View.GONE);
                }
            } else {
                if (!feed.author.followed) {
                    boolean isAnchor = TextUtils.equals(auchorBean.getUid(), useId);
                    if (showFollowButton && !isAnchor) {
                        followText.setVisibility(View.VISIBLE);
                    } else {
                        followText.setVisibility(View.GONE);
                    }
                    followIcon.setVisibility(View.GONE);
                    guideAnimView.setVisibility(GONE);
                } else {
                    if (showFollowButton) {
                        followText.setVisibility(View.GONE);
                        followIcon.setVisibility(View.VISIBLE);
                        guideAnimView.setVisibility(GONE);
                    } else {
                        followText.setVisibility(View.GONE);
                        followIcon.setVisibility(View.GONE);
                        guideAnimView.setVisibility(GONE);
                    }
                }


            }
        }
    }

    /**
     * Plays the enter guide; onClick pairs it with a MSG_CLEAR_GUIDE posted 3700 ms later.
     */
    public void playJoinGuide() {
        playGuideAnimation(GUIDE_ANIM_ENTER);
    }

}
