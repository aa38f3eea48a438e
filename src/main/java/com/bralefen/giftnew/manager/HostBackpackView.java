/*
 * Shows a backpack panel as an overlay: it inflates a BackpackView, slides it in and out with
 * portrait or landscape animations, and hides it when the overlay itself is tapped. Its own
 * GiftEventCenter is handed to the BackpackView, and the setters post their values as events on
 * that center instead of calling the BackpackView directly. The view also observes the same
 * center, so a SHOW_BACKPACK_SEARCH event can lift the panel above the soft keyboard. After
 * destroy, the animation callbacks check isUnavailable and stop touching the view.
 */
package com.bralefen.giftnew.manager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftViewCheckUserCallback;
import com.bralefen.detail.gift.KeyboardHeightObserver;
import com.bralefen.detail.gift.KeyboardHeightProvider;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ViewUtilsLite;

/**
 * 主播直播间背包面板
 */
public class HostBackpackView extends RelativeLayout implements View.OnClickListener, GiftEventObserver {
    /**
     * Set in init and nulled in destroy; isUnavailable reports true once it is null.
     */
    private Context context;
    private BackpackView backpackView;
    /**
     * Read by show and hide to pick the landscape or portrait animation, and by createLayoutParams
     * for the panel's size.
     */
    private boolean landscape;
    /**
     * Kept for show, which passes it to createLayoutParams as the platform that decides whether
     * the wide landscape width is used.
     */
    private int source;

    /**
     * Created only when the context is an Activity. When it is null, search events leave the
     * margins alone.
     */
    private KeyboardHeightProvider keyboardProvider;

    /**
     * Shared by this view and the BackpackView. Events posted here reach the BackpackView, and
     * this view also receives them through onGiftEvent.
     */
    private GiftEventCenter eventCenter = new GiftEventCenter();

    private Animation showAnimation;
    private Animation hideAnimation;
    private Animation showLandscapeAnimation;
    private Animation hideLandscapeAnimation;
    /**
     * Both listeners are shared by the portrait and landscape animations of the same kind.
     */
    private AnimationListener showListener;
    private AnimationListener hideListener;
    /**
     * Set when a hide animation starts and cleared when it ends, or when show replaces it. While it
     * is set, hide does not start a new animation.
     */
    private boolean animating = false;

    /**
     * Set first in destroy, so animation callbacks that end afterwards return without touching the
     * view.
     */
    private boolean destroyed;

    public HostBackpackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Landscape uses the backpack_width_landscape width, or the wide dimension on platforms
     * GiftBaseCache reports as wide, with full height, pinned right. Portrait uses full width and
     * backpack_height, pinned to the bottom. These are RelativeLayout params, which addRule needs.
     */
    private ViewGroup.LayoutParams createLayoutParams(int platform, boolean landscape) {
        ViewGroup.LayoutParams layoutParams;
        if (landscape) {
            int backpackWidthLandscape = AppEnvLite.getContext().getResources().getDimensionPixelOffset(com.bralefen.gift.R.dimen.backpack_width_landscape);
            if (GiftBaseCache.isWideLandscapePlatform(platform)) {
                backpackWidthLandscape = AppEnvLite.getContext().getResources().getDimensionPixelOffset(com.bralefen.gift.R.dimen.backpack_width_landscape_wide);
            }
            layoutParams = new LayoutParams(backpackWidthLandscape, ViewGroup.LayoutParams.MATCH_PARENT);
            ((LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            int height = AppEnvLite.getContext().getResources().getDimensionPixelOffset(com.bralefen.gift.R.dimen.backpack_height);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            ((LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        }

        return layoutParams;
    }


    private AnimationListener createHideListener() {
        return new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Returns here after destroy or once the activity is finishing, so a late end
                // callback does not change visibility.
                if (isViewUnavailable(HostBackpackView.this)) {
                    return;
                }
                // Clearing the flag lets a later hide animate again.
                setVisibility(View.INVISIBLE);
                animating = false;
                clearAnimation();
            }
        };
    }

    private static boolean isViewUnavailable(HostBackpackView view) {
        return view.isUnavailable();
    }

    /**
     * The start callback makes the panel visible with no check; the end callback does so only
     * while the view is still available.
     */
    private AnimationListener createShowListener() {
        return new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isViewUnavailable(HostBackpackView.this)) {
                    return;
                }
                setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The four animations are loaded once with the application context and reused on every show
     * and hide.
     */
    private void loadAnimations() {
        showListener = createShowListener();
        hideListener = createHideListener();

        showAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), com.bralefen.localvideosdk.R.anim.panel_show_portrait);
        showAnimation.setAnimationListener(showListener);

        hideAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), com.bralefen.R.anim.panel_hide_portrait);
        hideAnimation.setAnimationListener(hideListener);

        showLandscapeAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), com.bralefen.baseui.R.anim.panel_show_landscape);
        showLandscapeAnimation.setAnimationListener(showListener);

        hideLandscapeAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), com.bralefen.baseui.R.anim.panel_hide_landscape);
        hideLandscapeAnimation.setAnimationListener(hideListener);

    }

    /**
     * The BackpackView gets the event center before this view registers as an observer and before
     * any event is posted, and it starts in its hidden state.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_host_backpack_view, this);
        backpackView = (BackpackView) findViewById(R.id.backpack_view);

        backpackView.setEventSubject(eventCenter);

        eventCenter.addObserver(this);

        backpackView.onHide();

        setOnClickListener(this);

        loadAnimations();

        // Starting INVISIBLE means a hide call before the first show only pauses the BackpackView.
        setVisibility(View.INVISIBLE);

        // KeyboardHeightProvider takes an Activity, so other contexts get no provider.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            keyboardProvider = new KeyboardHeightProvider(activity);
        }

    }

    /**
     * Checks for finishing only when the context is an Activity. Reports true after destroy
     * or once the activity is finishing.
     */
    private boolean isUnavailable() {
        if (destroyed) {
            // 礼物面板已经被销毁
            return true;
        }

        if (context == null) {
            // 上下文为空
            return true;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            // activity已经finish
            return true;
        }

        return false;
    }

    private void checkAvailability() {
        if (isUnavailable()) {
            return;
        }
    }

    /**
     * Runs only for a logged-in user; GiftViewCheckUserCallback receives the result of checkUser.
     */
    private static void requestCheckUser() {
        if (UserUtilsLite.isLoggedIn()) {
            UserHttpManager userHttpManager = new UserHttpManager();
            userHttpManager.checkUser(new GiftViewCheckUserCallback(), true);
        }
    }

    /**
     * Called from show, which hands the check to JobWorker.submit_IO instead of running it inside
     * show.
     */
    private void requestCheckUserAsync() {
        JobWorker.submit_IO(() -> requestCheckUser());
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        // Only SHOW_BACKPACK_SEARCH is handled; every other event type is ignored here.
        switch (event.type) {
            case SHOW_BACKPACK_SEARCH:
                // The event's data must be a Boolean; null or any other type throws on this cast.
                final boolean show = (boolean) event.data;
                if (null != keyboardProvider) {
                    if (show) {
                        keyboardProvider.start();
                        // While search is open, each keyboard height change becomes the panel's
                        // bottom margin. For example, a 600 px keyboard gives a 600 px bottom
                        // margin, keeping the panel above it.
                        keyboardProvider.setKeyboardHeightObserver(new KeyboardHeightObserver() {
                            @Override
                            public void onKeyboardHeightChanged(int keyboardHeight, int orientation) {
                                ViewUtilsLite.setMargins(HostBackpackView.this, 0, 0, 0, keyboardHeight);
                            }
                        });
                    } else {
                        // Closing search puts the bottom margin back to 0, then stops the provider
                        // and drops its observer.
                        ViewUtilsLite.setMargins(HostBackpackView.this, 0, 0, 0, 0);
                        keyboardProvider.close();
                        keyboardProvider.setKeyboardHeightObserver(null);
                    }
                }
                break;
        }
    }

    /**
     * Leaves visibility alone when the panel is already INVISIBLE. With fast set, or animations
     * skipped, it goes INVISIBLE at once. Otherwise a hide animation starts unless one is flagged
     * as running, and the animation's end callback hides the panel. The BackpackView is paused on
     * every call, whether or not the panel was shown.
     */
    public void hide(boolean fast) {
        if (getVisibility() != View.INVISIBLE) {
            if (!DeviceUtils.shouldSkipAnimation() && !fast) {
                if (!animating) {
                    if (landscape) {
                        startAnimation(hideLandscapeAnimation);
                    } else {
                        startAnimation(hideAnimation);
                    }
                }
            } else {
                setVisibility(View.INVISIBLE);
            }
        }

        if (null != backpackView) {
            backpackView.onPause();
        }
    }

    /**
     * destroyed is set before anything is released, so callbacks arriving during or after this see
     * the view as unavailable.
     */
    public void destroy() {
        destroyed = true;

        context = null;

        if (backpackView != null) {
            backpackView.destroy();
        }

        if (null != keyboardProvider) {
            keyboardProvider.close();
            keyboardProvider.setKeyboardHeightObserver(null);
        }

        eventCenter.destroy();
    }


    @Override
    public void onClick(View v) {
        // A tap on this view itself closes the panel, with the animation where animations are not
        // skipped.
        hide(false);
    }

    public void setLiveAuthor(AuchorBean liveAuthor) {
        // The value reaches the BackpackView only through the event center, sent as
        // "HostBackpack".
        eventCenter.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_LIVE_AUTHOR, "HostBackpack", (Object)liveAuthor));
    }

    public void setUseListener(BackpackView.BackpackUseListener useListener) {
        if (null != backpackView) {
            backpackView.setUseListener(useListener);
        }
    }

    public void setFeedId(String feedId) {
        eventCenter.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_FEED_ID, "HostBackpack", (Object)feedId));
    }

    public void setLandscape(boolean landscape) {
        // Stored here as well as posted, since show, hide and createLayoutParams read it locally.
        this.landscape = landscape;
        eventCenter.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_LANDSCAPE, "HostBackpack", (Object) landscape));
    }

    public void switchPlatform(int platform) {
        eventCenter.postEvent(GiftEvent.create(GiftEvent.TYPE.SWITCH_PLATFORM, "HostBackpack", (Object)platform));
    }

    public void setRewardExtra(String reward_extra) {
        eventCenter.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_REWARD_EXTRA, "HostBackpack", (Object)reward_extra));
    }

    public void selectItem(BackpackItem item) {
        // The sender here is "scheme", unlike the other setters, which send as "HostBackpack".
        eventCenter.postEvent(GiftEvent.create(GiftEvent.TYPE.SELECT_BACKPACK_ITEM, "scheme", item));
    }

    public void setSource(int source) {
        // Stored for the layout params built in show, and also posted to the BackpackView.
        this.source = source;
        eventCenter.postEvent(GiftEvent.create(GiftEvent.TYPE.SET_SOURCE, "HostBackpack", (Object)source));
    }

    /**
     * Becomes visible at once, then animates in unless animations are skipped. Layout params are
     * rebuilt on every show from source and landscape, so a change to either takes effect on the
     * next show. For example, landscape on a wide platform gives the wide width pinned to the
     * right. The BackpackView is then marked visible and resumed.
     */
    public void show() {
        requestCheckUserAsync();

        setVisibility(View.VISIBLE);

        // With animations skipped, no animation runs; the panel is already visible from the
        // setVisibility call just before.
        if (DeviceUtils.shouldSkipAnimation()) {
            postDelayed(() -> checkAvailability(),300);
        } else {
            // A running hide animation is replaced by the show animation, so its end callback
            // does not run and the panel stays visible.
            animating = false;
            if (landscape) {
                startAnimation(showLandscapeAnimation);
            } else {
                startAnimation(showAnimation);
            }
        }
        if (null != backpackView) {
            backpackView.setLayoutParams(createLayoutParams(source, landscape));
            backpackView.setPanelVisible(true);
            backpackView.onResume();
        }
    }

}
