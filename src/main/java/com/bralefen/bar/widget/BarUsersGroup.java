/*
 * Drives the bar lobby screen: a paged carousel of users fed by a polling loader, the slide-right
 * guide, a filter dialog, and the animated hand-off into and out of a link with a chosen user.
 * Data flows from the BarUsersLooper callbacks, posted onto the pager's thread, into
 * BarUserAdapter; taps come back through BarUserListener.onUserClick and are routed to
 * startLinkAnim or to the OnUserActionListener. startLinkAnim hides the lobby and shows the
 * partner's avatar, and stopLinkAnim restores the lobby. startUsersLoop must run before reload or
 * a filter choice, since both use the looper it creates, and release sets isDestroyed so late
 * callbacks do nothing.
 */
package com.bralefen.bar.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.BarConstant;
import com.bralefen.bar.BarLiveActivity;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.Users;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.manager.BarUsersLooper;
import com.bralefen.bar.view.FixedImageView;
import com.bralefen.bar.widget.filter.BarFilterDialog;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Also serves as the adapter's BarUserListener: holders report clicks, focus changes and voice
 * settings back through the overridden methods near the end of the class.
 */
public class BarUsersGroup implements View.OnClickListener, BarUserListener {

    private static final String TAG = "BarUsersGroup";
    private Context context;

    private BarTopRightGroup topRightGroup;

    /**
     * Receives user, link and top-bar events; every call site checks it for null, so the group
     * works without a listener.
     */
    public OnUserActionListener actionListener;

    private View fakeRenderView;
    private View userMaskView;
    private View usersLayout;

    private FixedImageView linkUserImageView;
    private View disableClickView;
    private LottieAnimationView linkingSpeakAnim;
    private LottieAnimationView linkingRightSpeakAnim;
    private TextView linkingMakeupText;

    private LinearLayout topLayout;
    private final SimpleDraweeView topIcon;
    private TextView topicText;
    private BarUserViewPager userViewPager;
    BarUserAdapter userAdapter;
    /**
     * Preference key whose value defaults to true and means the slide-right guide is still to be
     * shown; once it is stored as false, stopLinkAnim, showUsersLayout and showSlideGuide no
     * longer show the guide.
     */
    public static final String hasNotifySlideRightKey = "has_notify_slide_right";
    final View guideSlideNextArrow;
    final View guideSlideNextHand;
    final View guideSlideNextText;
    private BarFilterDialog filterDialog;
    /**
     * Posts loadMoreTask on the main thread so that repeated checkLoadMore calls run one shared
     * check.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by release; the loader and bitmap callbacks test it so they do not touch views after
     * teardown.
     */
    private boolean isDestroyed;
    private BarUsersLooper usersLooper;
    /**
     * Keeps holders and stacking order in step with the selected page, and toggles touch scrolling
     * with the scroll state.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {

            super.onPageSelected(position);
            // Only attached children are visited; with the offscreen limit of 3 that is at most
            // the selected page plus three on each side.
            int count = userViewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = userViewPager.getChildAt(i);
                if (child != null && child.getTag() instanceof BarBaseUserHolder) {
                    BarBaseUserHolder holder = (BarBaseUserHolder) child.getTag();
                    // A holder is "prev" only when it is two or more pages behind the selection;
                    // for position 3, the holder at 1 gets prev=true (1 < 2) but the holder at 2
                    // gets prev=false, so the nearest left neighbour is treated like a following
                    // page.
                    boolean current = (holder.getPosition() == position);
                    boolean prev = (holder.getPosition() < position - 1);
                    holder.changeContent(current, prev);
                    if (holder.getPosition() == position) {
                        // On API 21 and later the selected page is raised to Z 1 and the others
                        // set to 0, so the transformer's overlapping pages draw the current one on
                        // top.
                        if (Build.VERSION.SDK_INT >= 21) {
                            child.setZ(1);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 21) {
                            child.setZ(0);
                        }
                    }

                }
            }
            // Reaching any page past the first means the user has found the swipe, so the guide is
            // hidden and the preference is stored as seen.
            if (position != 0) {
                PreferenceManagerLite.putBooleanPref(hasNotifySlideRightKey, false);
                guideSlideNextArrow.setVisibility(View.INVISIBLE);
                guideSlideNextHand.setVisibility(View.INVISIBLE);
                guideSlideNextText.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            super.onPageScrollStateChanged(state);
            // The cases are ViewPager's scroll states: 0 idle, 1 dragging, 2 settling.
            switch (state) {
                case 0:
                    // At rest, touch scrolling is allowed again and the current item's scroll
                    // offset is recorded for later use by the pager.
                    userViewPager.setCanTouchScroll(true);
                    userViewPager.setItemScrollMap(userViewPager.getCurrentItem(), userViewPager.getScrollX());
                    break;
                case 1:
                    break;
                case 2:
                    // While settling toward a page, touch scrolling is blocked so a new drag
                    // cannot interrupt the fling.
                    userViewPager.setCanTouchScroll(false);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Asks the looper for more users when fewer than 6 items remain after the current one; with 10
     * items and page 5 showing, for example, the adapter would report 4 and a refresh starts. It
     * uses usersLooper, so it must run only after startUsersLoop.
     */
    final Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (userAdapter.getRemainingCount() < 6) {
                usersLooper.refresh();
            }
        }
    };
    /**
     * The user currently being linked with; set by startLinkAnim and updateLinkUserVirtual.
     */
    private Users.User linkUser;
    /**
     * Path of the avatar image last requested for linkUser; updateLinkUserVirtual compares against
     * it to skip a reload of the same image.
     */
    private String linkImagePath;
    /**
     * True until the first applyUsers after creation, reload or a filter change; it gates the
     * manual page-0 selection and the elapsed-time start.
     */
    private boolean isFirstLoad = true;
    private long firstLoadTimeMillis = 0;
    /**
     * Cleared for 200 ms after showSlideGuide so that a swipe still in progress does not hide the
     * guide at once.
     */
    private boolean isSlideGuideEnabled = true;

    /**
     * Looks up every view it manages under rootView and wires the pager, adapter and touch
     * forwarding; rootView's context is later cast to BarLiveActivity in isVoiceAutoPlay, so it
     * must be that activity.
     */
    public BarUsersGroup(View rootView, BarTopRightGroup topRightGroup) {
        this.context = rootView.getContext();
        this.topRightGroup = topRightGroup;
        fakeRenderView = rootView.findViewById(R.id.bar_fake_render_view);
        userMaskView = rootView.findViewById(R.id.bar_user_mask_view);
        usersLayout = rootView.findViewById(R.id.bar_users_layout);

        linkUserImageView = (FixedImageView) rootView.findViewById(R.id.bar_link_user_virtual_iv);
        disableClickView = rootView.findViewById(R.id.bar_start_link_disable_click_view);
        linkingSpeakAnim = (LottieAnimationView) rootView.findViewById(R.id.bar_linking_speak_anim);
        linkingRightSpeakAnim = (LottieAnimationView) rootView.findViewById(R.id.bar_linking_right_speak_anim);
        linkingMakeupText = (TextView) rootView.findViewById(R.id.bar_linking_makeup_tv);


        topLayout = (LinearLayout) rootView.findViewById(R.id.bar_top_layout);

        String topResPath = BarResManager.getInstance().getResPath("bar_user_bg");
        // The top bar background is loaded asynchronously and set when ready; the callback is
        // given a detached View because only onBitmapLoaded is used here.
        BarBitmapHelper.getInstance().loadBitmap(topResPath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(new View(AppEnvLite.getContext()), topResPath) {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                topLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        });


        topLayout.setOnClickListener(this);

        topIcon = (SimpleDraweeView) rootView.findViewById(R.id.bar_top_icon);
        topIcon.setOnClickListener(this);
        loadTopIcon();


        topicText = (TextView) topLayout.findViewById(R.id.bar_top_topic_tv);


        userViewPager = (BarUserViewPager) rootView.findViewById(R.id.bar_user_view_pager);
        // Keeps three pages on each side alive so neighbouring cards stay built for the
        // transformer and for onPageSelected.
        userViewPager.setOffscreenPageLimit(3);
        userViewPager.addOnPageChangeListener(pageChangeListener);
        userViewPager.setPageTransformer(false, new BarUserPagerTransformer(rootView.getContext(), userViewPager));
        userAdapter = new BarUserAdapter(this, userViewPager);
        userViewPager.setAdapter(userAdapter);
        // Shared by view_1 and view_2: forwards their touches into the pager so swipes that start
        // on them still move the carousel.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            float rawDownX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A locked pager consumes the event without forwarding it, so the overlay views
                // swallow touches during that time.
                if (userViewPager.isLocked()) {
                    return true;
                }
                boolean result = userViewPager.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rawDownX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // rawDownX minus the lift-off X is positive for a leftward swipe; for a
                        // down at 500 px, an up at 440 px and a slop of 24 px, 60 > 24 hides the
                        // guide. Right swipes and taps within the slop leave it.
                        if (rawDownX - event.getRawX() > ViewConfiguration.get(context).getScaledTouchSlop()) {
                            hideSlideGuide();
                        }
                        break;
                }
                return result;
            }
        };
        // Watches every event the pager dispatches, including touches made on the pager itself,
        // with the same left-swipe test; it only observes and never consumes.
        userViewPager.setMDispatchTouchEventListener(new TouchEventListener() {
            float rawDownX;
            @Override
            public void onDispatchTouchEvent(@Nullable MotionEvent motionEvent) {
                if (motionEvent == null) {
                    return;
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rawDownX = motionEvent.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (rawDownX - motionEvent.getRawX() > ViewConfiguration.get(context).getScaledTouchSlop()) {
                            hideSlideGuide();
                        }
                        break;
                }
            }
        });

        rootView.findViewById(R.id.view_1).setOnTouchListener(touchListener);
        rootView.findViewById(R.id.view_2).setOnTouchListener(touchListener);


        guideSlideNextArrow = rootView.findViewById(R.id.bar_guide_slide_next_arrow);
        guideSlideNextHand = rootView.findViewById(R.id.bar_guide_slide_next_hand);
        guideSlideNextText = rootView.findViewById(R.id.bar_guide_slide_next_tv);


        linkTipsText = (TextView) rootView.findViewById(R.id.bar_link_tips);


        // The constraint Group makes the tip background, animation and text show and hide
        // together; it starts hidden until a link begins.
        linkingTipGroup = (android.support.constraint.Group) rootView.findViewById(R.id.bar_linking_tip_group);
        linkingTipGroup.setReferencedIds(new int[]{R.id.bar_linking_tip_bg, R.id.bar_linking_tip_anim, R.id.bar_linking_tip});
        linkingTipGroup.setVisibility(View.GONE);
        linkingTipAnim = (LottieAnimationView) rootView.findViewById(R.id.bar_linking_tip_anim);
    }

    public Users.User getLinkUser() {
        return linkUser;
    }

    /**
     * Builds the header avatar from the current player's virtual look and gender held by
     * BarStateManager; call again after either changes.
     */
    public void loadTopIcon() {
        String resPath = BarResManager.getInstance().buildVirtualHeadPath(BarStateManager.getInstance().getVirtual(), BarStateManager.getInstance().getGender());
        FrescoImageLoader.getInstance().loadImage(topIcon, FrescoImageLoader.toUri(resPath));
    }

    public void setTopicText(String topic) {
        if (topicText != null) {
            topicText.setText(topic);
        }
    }

    /**
     * Creates the looper and its listener only on the first call; later calls reuse that looper
     * with its first barId and only trigger another load.
     */
    public void startUsersLoop(String barId, String liveid) {
        if (usersLooper == null) {
            usersLooper = new BarUsersLooper(barId, new BarUsersLooper.LoadListener<Users>() {
                @Override
                public void onUsersUpdated(final Users users) {
                    if (isDestroyed) {
                        return;
                    }
                    if (users == null) {
                        return;
                    }
                    userViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            userAdapter.updateData(users.res);
                        }
                    });

                }

                @Override
                public void onSuccess(final Users users) {
                    if (isDestroyed) {
                        return;
                    }
                    if (users == null) {
                        return;
                    }
                    userViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            applyUsers(users);
                        }
                    });


                }

                @Override
                public void onAsyncResult(Users users) {
                }

                @Override
                public void onError(HttpError error, int errno, String strerror, Users data) {
                    // On failure the mask is hidden, then onFocusChanged shows it again only if
                    // the adapter still has items, so earlier users stay covered as before.
                    ToastUtils.showToast(AppEnvLite.getContext(), "小伙伴们还没上线呢，稍后试试");
                    userMaskView.setVisibility(View.INVISIBLE);
                    onFocusChanged(!userAdapter.isEmpty(), userAdapter.isEmpty());
                }
            });
        }
        usersLooper.load();
    }

    /**
     * Removing before posting collapses any number of calls in one main-loop turn into a single
     * loadMoreTask run.
     */
    public void checkLoadMore() {
        mainHandler.removeCallbacks(loadMoreTask);
        mainHandler.post(loadMoreTask);
    }

    public void showTopLayout() {
        topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the adapter data unless BarStateManager reports an update in progress, in which
     * case the whole result is dropped.
     */
    private void applyUsers(Users users) {
        if (BarStateManager.getInstance().updating.get()) {
            return;
        }
        // Captured before setData, because afterwards the adapter is no longer empty.
        boolean showFirst = userAdapter.isEmpty();
        // A null list from the server is replaced by an empty one, so the adapter never receives
        // null.
        userAdapter.setData(users.res == null ? new ArrayList<Users.Res>() : users.res);
        if (showFirst) {
            if (isFirstLoad) {
                // ViewPager does not report selection of its initial page, so page 0 is selected
                // by hand to give its holder the current state and the top Z; this runs only when
                // the adapter was empty before this load.
                pageChangeListener.onPageSelected(0);
            }
        }
        if (isFirstLoad) {
            firstLoadTimeMillis = System.currentTimeMillis();
        }
        isFirstLoad = false;
    }

    /**
     * Whole seconds since the first successful load, truncated; 2.9 s reads as 2.
     */
    public long getElapsedSeconds() {
        return (System.currentTimeMillis() - firstLoadTimeMillis) / 1000;
    }

    /**
     * Stops the load-more check and the tips timer, drops the looper, releases the adapter, and
     * marks the group destroyed so pending callbacks return early.
     */
    public void release() {
        mainHandler.removeCallbacks(loadMoreTask);
        if (usersLooper != null) {
            usersLooper = null;
        }
        if (linkTipsText != null) {
            linkTipsText.clearAnimation();
            linkTipsText.removeCallbacks(hideLinkTipsTask);
        }
        if (linkUserImageView != null) {
            linkUserImageView.clearAnimation();
        }
        userAdapter.release();
        isDestroyed = true;
    }

    /**
     * linkState 0 means linking with user and 1 another link phase; the state is stored in
     * BarConstant.sPendingState even when user is null, but only a non-null user changes the
     * screen.
     */
    public void startLinkAnim(final Users.User user, int linkState, boolean isShowCamera) {
        LogManagerLite.getInstance().log(TAG, "bar-startLinkAnim-user:" + user + ",linkRole:" + linkState);

        BarConstant.sPendingState = linkState;
        boolean isLinking = (linkState == 0);
        if (user != null) {
            if (isLinking) {
                if (actionListener != null) {
                    // If the listener reports the link already joined, the method returns before
                    // any view changes, so the lobby stays as it is.
                    if (actionListener.isLinkJoined()) {
                        LogManagerLite.getInstance().log(TAG, "bar-startLinkAnim-join");
                        return;
                    }
                    // isShowCamera is passed through as the listener's unUpadte argument.
                    actionListener.onLinkUser(user, isShowCamera);
                }

                if (linkingTipGroup != null) {
                    linkingTipGroup.setVisibility(View.VISIBLE);
                    linkingTipAnim.playAnimation();
                }
            }
            if (actionListener != null) {
                actionListener.onLinkStarted();
            }
            // The lobby, header and guide are hidden, and the fake render view covers the stage,
            // while the disable-click view blocks further taps.
            if (usersLayout != null) {
                usersLayout.setVisibility(View.INVISIBLE);
                topLayout.setVisibility(View.INVISIBLE);
                guideSlideNextArrow.setVisibility(View.INVISIBLE);
                guideSlideNextHand.setVisibility(View.INVISIBLE);
                guideSlideNextText.setVisibility(View.INVISIBLE);
            }
            if (fakeRenderView != null) {
                fakeRenderView.setVisibility(View.VISIBLE);
            }
            showDisableClickView();
            showLinkTips(linkState);
            linkUser = user;

            linkImagePath = BarResManager.getInstance().getVirtualPath(user.virtual, user.gender, String.valueOf(user.wine_rate));
            if (linkUserImageView != null) {
                BarBitmapHelper.getInstance().loadBitmap(linkImagePath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(linkUserImageView, linkImagePath, user.gender, String.valueOf(user.wine_rate)) {
                    @Override
                    public void onBitmapLoaded(String tag, Bitmap bitmap) {
                        // The avatar is shown only while BarStateManager's updating flag is set; a
                        // bitmap arriving after the link ended is dropped.
                        if (isDestroyed || !BarStateManager.getInstance().updating.get()) {
                            return;
                        }
                        if (bitmap != null && bitmap.isRecycled()) {
                            LogManagerLite.getInstance().log(TAG, "startLinkAnimm-mLinkUserIv-filePath:" + tag + ",bitmap:" + bitmap);
                        }
                        linkUserImageView.setImageBitmap(bitmap);
                        showLinkUserImage();
                    }
                });
            }
        }

    }


    /**
     * Switches the linked avatar to user's look; if the view is already shown with the same image
     * path, nothing is reloaded.
     */
    public void updateLinkUserVirtual(final Users.User user, final boolean loadNext) {
        if (user != null) {
            linkUser = user;
            final String nextLinkImagePath = BarResManager.getInstance().getVirtualPath(user.virtual, user.gender, String.valueOf(user.wine_rate));
            if (linkUserImageView.isShown() && TextUtils.equals(nextLinkImagePath, linkImagePath)) {
                return;
            }
            linkImagePath = nextLinkImagePath;
            if (linkUserImageView != null) {
                BarBitmapHelper.getInstance().loadBitmap(nextLinkImagePath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(linkUserImageView, nextLinkImagePath, user.gender, String.valueOf(user.wine_rate)) {
                    @Override
                    public void onBitmapLoaded(String tag, Bitmap bitmap) {
                        if (isDestroyed) {
                            return;
                        }
                        if (bitmap != null && bitmap.isRecycled()) {
                            LogManagerLite.getInstance().log(TAG, "updateLinkUserVirtual-mLinkUserIv-filePath:" + tag + ",bitmap:" + bitmap);
                        }
                        // The view is hidden after setting the bitmap so that showLinkUserImage,
                        // which returns when already shown, plays its pop-in again.
                        linkUserImageView.setImageBitmap(bitmap);
                        if (linkUserImageView != null) {
                            linkUserImageView.clearAnimation();
                            linkUserImageView.setVisibility(View.INVISIBLE);
                        }
                        // A user with the camera on keeps the avatar hidden unless loadNext forces
                        // it to show.
                        if (user.isShowCamera() && !loadNext) {
                            return;
                        }
                        showLinkUserImage();
                    }
                });
            }
        }

    }

    /**
     * Pops the linked avatar in by scaling from 0 to 1 and fading in over 200 ms; returns when the
     * view is already shown, which also counts ancestor visibility.
     */
    public void showLinkUserImage() {
        if (linkUserImageView == null) {
            return;
        }
        if (linkUserImageView.isShown()) {
            return;
        }
        linkUserImageView.setVisibility(View.VISIBLE);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(linkUserImageView, "scaleX", 0, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(linkUserImageView, "scaleY", 0, 1f);
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(linkUserImageView, "alpha", 0, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(animatorX, animatorY, animatorA);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * A card count of 0 sends the user to login instead of linking; otherwise the network is
     * checked, click events are logged, and startLinkAnim runs with state 0.
     */
    private void onClickUser(Users.User user, boolean unUpdate) {
        if (BarStateManager.getInstance().getCardNum() == 0) {
            if (actionListener != null) {
                actionListener.onNeedLogin();
            }
        } else {
            if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
                ToastUtils.showResToast(AppEnvLite.getContext(), R.string.bar_net_error_tips);
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("status", "0");
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_ChatClick", map);
            LogManagerLite.getInstance().log(TAG, "onClickUser-tag:" + user);
            startLinkAnim(user, 0, unUpdate);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_vitual_bar");
        }
    }

    /**
     * Swaps which indicator is active: true plays the right-side animation and shows the makeup
     * text while hiding the left animation; false does the reverse, so one of the two animations
     * is playing.
     */
    public void setLinkingSpeakView(boolean visible) {
        if (visible) {


            if (linkingRightSpeakAnim != null) {
                linkingRightSpeakAnim.playAnimation();
                linkingRightSpeakAnim.setVisibility(View.VISIBLE);
            }
            if (linkingMakeupText != null) {
                linkingMakeupText.setVisibility(View.VISIBLE);
            }
            if (linkingSpeakAnim != null) {
                linkingSpeakAnim.pauseAnimation();
                LogManagerLite.getInstance().log("setOtherEditingView GONE");
                linkingSpeakAnim.setVisibility(View.GONE);
            }
        } else {
            if (linkingRightSpeakAnim != null) {
                linkingRightSpeakAnim.pauseAnimation();
                linkingRightSpeakAnim.setVisibility(View.GONE);
            }
            if (linkingMakeupText != null) {
                linkingMakeupText.setVisibility(View.GONE);
            }
            if (linkingSpeakAnim != null) {
                linkingSpeakAnim.playAnimation();
                linkingSpeakAnim.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears every link-only visual: the avatar, both speaking animations, the makeup text and the
     * linking tip group.
     */
    public void hideLinkUserImageView() {
        if (linkUserImageView != null) {
            linkUserImageView.clearAnimation();
            linkUserImageView.setVisibility(View.INVISIBLE);
        }
        if (linkingSpeakAnim != null) {
            linkingSpeakAnim.pauseAnimation();
            LogManagerLite.getInstance().log("hideLinkUserImageView GONE");
            linkingSpeakAnim.setVisibility(View.GONE);
        }
        if (linkingRightSpeakAnim != null) {
            linkingRightSpeakAnim.pauseAnimation();
            linkingRightSpeakAnim.setVisibility(View.GONE);
        }
        if (linkingMakeupText != null) {
            linkingMakeupText.setVisibility(View.GONE);
        }
        hideLinkingTip();
    }

    /**
     * Reverses startLinkAnim: unblocks taps, notifies the listener, restores the lobby and header,
     * and shows the guide again only while its preference is still true.
     */
    public void stopLinkAnim() {

        hideDisableClickView();
        if (actionListener != null) {
            actionListener.onLinkStopped();
        }
        if (usersLayout != null) {
            usersLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            if (PreferenceManagerLite.getBooleanPref(hasNotifySlideRightKey, true)) {
                guideSlideNextArrow.setVisibility(View.VISIBLE);
                guideSlideNextHand.setVisibility(View.VISIBLE);
                guideSlideNextText.setVisibility(View.VISIBLE);
            }
        }
        hideLinkUserImageView();
        hideLinkTips();
        if (fakeRenderView != null) {
            fakeRenderView.setVisibility(View.GONE);
        }
        LogManagerLite.getInstance().log(TAG, "bar-stopLinkAnim");
    }

    public void setOnUserActionListener(OnUserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Routes header taps by view id; topLayout and topIcon are the two views registered here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_top_layout) {
            if (actionListener != null) {
                actionListener.onTopBarClick();
            }
            return;
        }
        if (id == R.id.bar_top_icon) {
            if (actionListener != null) {
                actionListener.onTopIconClick();
            }
        }
    }

    /**
     * Returns to page 0, empties the adapter and marks a first load, so the next success reselects
     * page 0 and restarts the elapsed timer; usersLooper must already exist from startUsersLoop.
     */
    public void reload() {
        userViewPager.setCurrentItem(0);
        userAdapter.clear();
        isFirstLoad = true;
        usersLooper.load();
    }

    /**
     * res.type selects the action: 1 starts a link, 2 hands the user to the listener, 4 opens the
     * banner URL, 6 starts voice if voiceInfo is set; other types are ignored.
     */
    @Override
    public void onUserClick(@NotNull Users.Res res) {
        if (res == null) return;
        switch (res.type) {
            case 1:
                onClickUser(res.getUser(), false);
                break;
            case 2:
                if(actionListener != null){
                    actionListener.onUserClick(res.getUser());
                }
                break;
            case 4:
                if (res.bannerInfo != null && !TextUtils.isEmpty(res.bannerInfo.url)) {
                    // The banner URL opens with a generic VIEW intent; if no app can handle it,
                    // the exception is caught and nothing happens on screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(res.bannerInfo.url));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6:
                if (res.voiceInfo == null) {
                    return;
                }
                if(actionListener != null){
                    actionListener.onVoiceClick();
                }
                break;
        }

    }


    /**
     * Shows the guide only while its preference is unset or true, and blocks hideSlideGuide for
     * 200 ms so the gesture that triggered the guide cannot hide it immediately.
     */
    public void showSlideGuide() {
        if (PreferenceManagerLite.getBooleanPref(hasNotifySlideRightKey, true)) {
            isSlideGuideEnabled = false;
            guideSlideNextHand.setVisibility(View.VISIBLE);
            guideSlideNextArrow.setVisibility(View.VISIBLE);
            guideSlideNextText.setVisibility(View.VISIBLE);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSlideGuideEnabled = true;
                }
            }, 200);
        }
    }

    /**
     * Persists the guide as seen and hides it; it does nothing during the 200 ms window after
     * showSlideGuide.
     */
    public void hideSlideGuide() {
        if (!isSlideGuideEnabled) {
            return;
        }
        PreferenceManagerLite.putBooleanPref(hasNotifySlideRightKey, false);
        guideSlideNextHand.setVisibility(View.INVISIBLE);
        guideSlideNextArrow.setVisibility(View.INVISIBLE);
        guideSlideNextText.setVisibility(View.INVISIBLE);
    }

    public void pauseUserPager() {
        userViewPager.pause();
    }

    public void resumeUserPager() {
        userViewPager.resume();
    }

    /**
     * Only isEmpty is used: the mask over the carousel is visible when there are users and hidden
     * when there are none.
     */
    @Override
    public void onFocusChanged(boolean isDestroyed, boolean isEmpty) {
        userMaskView.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean isVoiceEnabled() {
        return topRightGroup.isMusicEnabled();
    }

    /**
     * Uses isShown, so the guide counts as hidden when the guide hand or an ancestor of it is
     * hidden.
     */
    public boolean isSlideGuideShown() {
        return guideSlideNextHand.isShown();
    }

    /**
     * Voice plays automatically when the activity is stopped or its record dialog is showing; the
     * cast requires the context to be BarLiveActivity.
     */
    @Override
    public boolean isVoiceAutoPlay() {
        return ((BarLiveActivity)context).isStopped() || ((BarLiveActivity)context).isRecordDialogAdded();
    }

    /**
     * The dialog and its listener are built once and reused; each open logs a screen event before
     * showing.
     */
    public void showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = new BarFilterDialog(context);
            filterDialog.setOnFilterClickListener(new BarFilterDialog.OnFilterClickListener() {
                @Override
                public void onFilterSelected(String gender, String time, String relation) {
                    if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
                        ToastUtils.showResToast(AppEnvLite.getContext(), R.string.bar_net_error_tips);
                        return;
                    }
                    // A new filter resets the carousel like reload, stores the filters on the
                    // existing looper and loads again with the same barId, so startUsersLoop must
                    // have run first.
                    userViewPager.setCurrentItem(0);
                    userAdapter.clear();
                    isFirstLoad = true;
                    usersLooper.setFilters(gender, time, relation);
                    startUsersLoop(usersLooper.getBarId(), "all");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("gender", gender);
                    map.put("time", time);
                    map.put("relation", relation);
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_ScreenOptionsClick", map);
                }
            });
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_ScreenClick");
        filterDialog.show();
    }


    public void dismissFilterDialog() {
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
    }

    /**
     * Refreshes only the page in view, and only if its holder is an online-user holder; other
     * pages update when rebuilt.
     */
    public void refreshOnlineUser() {
        if (userAdapter == null) {
            return;
        }
        View currentView = userAdapter.getCurrentView();
        if (currentView == null) {
            return;
        }
        BarBaseUserHolder holder = (BarBaseUserHolder) currentView.getTag();
        if (holder instanceof BarUserOnlineHolder) {
            holder.refresh();
        }
    }

    /**
     * Updates the adapter's data first so every page sees the new follow state, then refreshes the
     * visible page if it is a follow holder.
     */
    public void refreshFollowUser(UserBean userBean) {
        if (userAdapter == null) {
            return;
        }
        userAdapter.updateFollowUser(userBean);
        View currentView = userAdapter.getCurrentView();
        if (currentView == null) {
            return;
        }
        BarBaseUserHolder holder = (BarBaseUserHolder) currentView.getTag();
        if (holder instanceof BarUserFollowHolder) {
            holder.refresh();
        }
    }


    /**
     * Posted on linkTipsText to hide the tip banner automatically.
     */
    private final Runnable hideLinkTipsTask = new Runnable() {
        @Override
        public void run() {
            hideLinkTips();
        }
    };
    private TextView linkTipsText;

    /**
     * State 0 and 1 pick their tip strings; any other state shows an empty banner. The banner
     * slides in and hides after 5300 ms, and clearing the earlier post first restarts that timer
     * on each call.
     */
    private void showLinkTips(int state) {
        String tips = "";
        switch (state) {
            case 0:
                tips = StringUtilsLite.getString(R.string.bar_link_tips_text1);
                break;
            case 1:
                tips = StringUtilsLite.getString(R.string.bar_link_tips_text2);
                break;
        }


        Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        if (linkTipsText != null) {
            linkTipsText.setText(tips);
            linkTipsText.setVisibility(View.VISIBLE);
            linkTipsText.startAnimation(inAnim);
        }
        linkTipsText.removeCallbacks(hideLinkTipsTask);
        linkTipsText.postDelayed(hideLinkTipsTask, 5300);
    }


    private android.support.constraint.Group linkingTipGroup;
    private LottieAnimationView linkingTipAnim;

    /**
     * Hides the tip banner at once and cancels its pending hide.
     */
    public void cancelHideLinkTips() {
        linkTipsText.removeCallbacks(hideLinkTipsTask);
        hideLinkTips();
    }


    private void hideLinkTips() {
        if (linkTipsText != null) {
            linkTipsText.setVisibility(View.GONE);
        }
    }

    public void hideDisableClickView() {
        if (disableClickView != null) {
            disableClickView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the linking tip group and cancels its animation so it does not keep running while
     * hidden.
     */
    public void hideLinkingTip(){
        if (linkingTipGroup != null) {
            linkingTipGroup.setVisibility(View.GONE);
            if(linkingTipAnim != null){
                linkingTipAnim.cancelAnimation();
            }
        }
    }


    public void showDisableClickView() {
        if (disableClickView != null) {
            disableClickView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the lobby carousel, guide and header without the other link-state changes made by
     * startLinkAnim.
     */
    public void hideUsersLayout() {
        if (usersLayout != null) {
            usersLayout.setVisibility(View.INVISIBLE);
            guideSlideNextArrow.setVisibility(View.INVISIBLE);
            guideSlideNextHand.setVisibility(View.INVISIBLE);
            guideSlideNextText.setVisibility(View.INVISIBLE);
            topLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the lobby again; the guide reappears only while its preference is still true.
     */
    public void showUsersLayout() {
        if (usersLayout != null) {
            usersLayout.setVisibility(View.VISIBLE);
            if (PreferenceManagerLite.getBooleanPref(hasNotifySlideRightKey, true)) {
                guideSlideNextArrow.setVisibility(View.VISIBLE);
                guideSlideNextHand.setVisibility(View.VISIBLE);
                guideSlideNextText.setVisibility(View.VISIBLE);
            }
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callbacks to the hosting screen; isLinkJoined is checked before a link starts, and
     * onLinkStarted and onLinkStopped bracket the link from startLinkAnim to stopLinkAnim.
     */
    public interface OnUserActionListener {
        void onUserClick(Users.User user);

        void onLinkUser(Users.User user, boolean unUpadte);

        boolean isLinkJoined();

        void onLinkStarted();

        void onLinkStopped();

        void onTopBarClick();

        void onTopIconClick();

        void onVoiceClick();

        void onNeedLogin();
    }

}
