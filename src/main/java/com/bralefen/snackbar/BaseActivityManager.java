/*
 * Manages two overlays placed inside a host container: a floating back button and a timed award
 * banner. showDeepLinkBack first syncs the float-button state through
 * onEventMainThread(BackBtnFloatViewEventBusBean), which takes precedence. Only when that button
 * is not showing does it add the deep-link variant, gated by BaseDeepLinkManager's static state.
 * Both variants share one back view, so a scan of the container's children keeps it from being
 * added twice. showBanner inflates the banner once, rebinds it for each bean, sets its top margin
 * from the orientation and schedules a hide after AUTO_HIDE_MS; cancelAutoHide or release removes
 * that pending hide.
 */
package com.bralefen.snackbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.basecomponent.R;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.snackbar.bar.DeepLinkBackVivoView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;

public class BaseActivityManager {
    /**
     * Delay before hideRunnable hides the banner; each showBanner call restarts the countdown.
     */
    private static final long AUTO_HIDE_MS = 10_000L;
    private Activity activity;
    /**
     * The layout params passed to addView here are FrameLayout.LayoutParams, and
     * updateBannerMargin casts the banner's params back to that type.
     */
    public ViewGroup container;
    /**
     * One back-button view, created in the constructor and shared by the deep-link and
     * float-button variants.
     */
    private DeepLinkBackVivoView deepLinkBackView;
    private boolean deepLinkShown = false;
    /**
     * Float-button state last applied by onEventMainThread; showDeepLinkBack compares it with the
     * static isShow to detect a change made elsewhere.
     */
    private boolean backBtnShown = false;
    /**
     * Last orientation seen by onConfigurationChanged; it stays 0 until the first change, and
     * updateBannerMargin treats 0 as non-landscape (110dp).
     */
    private int orientation = 0;
    /**
     * Inflated on the first showBanner and reused afterwards; while it is null, hiding and
     * cancelling do nothing.
     */
    private View bannerView;
    private ImageView iconView;
    private TextView messageView;
    private View clickableView;
    //延时隐藏奖励横幅
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips hiding once the activity is finishing.
            if (activity != null && !activity.isFinishing() && bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        }
    };

    public BaseActivityManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        deepLinkBackView = new DeepLinkBackVivoView(activity.getApplicationContext());
    }

    /**
     * Opens the URL as an in-app web page, then hides the banner; an empty URL returns early, so
     * the banner stays visible.
     */
    private void openH5Page(String url) {
        if (TextUtils.isEmpty(url)) return;
        JumpUtils.H5Inner
                .create(url)
                .setMode(1)
                .setOption(false)
                .start();
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
    }

    private void scheduleAutoHide() {
        // Removing the earlier hide first makes a repeated show restart the window. For example, a
        // second banner shown 7s after the first stays for a full 10s instead of vanishing 3s
        // later.
        cancelAutoHide();
        if (bannerView != null) {
            bannerView.postDelayed(hideRunnable, AUTO_HIDE_MS);
        }
    }

    private void updateAwardViews(GlobalShareAwardsEventBean bean) {
        if (bean == null) return;
        // An unmatched type leaves 0, and setImageResource(0) leaves the icon empty.
        int iconRes = 0;
        switch (bean.type) {
            case "golden":
                iconRes =  R.drawable.share_award_golden;
                break;
            case "silver":
                iconRes =  R.drawable.share_award_silver;
                break;
            case "copper":
                iconRes =  R.drawable.share_award_copper;
                break;
        }
        if (iconView != null) {
            iconView.setImageResource(iconRes);
        }
        if (messageView != null) {
            messageView.setText(bean.text);
        }
    }

    /**
     * Looks up the child views again and replaces the click listener on every call, so a click
     * opens the URL of the latest bean. updateAwardViews still runs when view is null, using views
     * from an earlier bind.
     */
    private void bindBannerView(View view, GlobalShareAwardsEventBean bean) {
        if (view != null) {
            iconView = view.findViewById(R.id.share_award_icon);
            messageView = view.findViewById(R.id.share_award_text);
            clickableView = view.findViewById(R.id.share_award_layout);
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean != null) {
                        openH5Page(bean.url);
                    }
                }
            });
        }
        updateAwardViews(bean);
    }

    private void updateBannerMargin() {
        if (bannerView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            if (params != null) {
                // 80dp from the top in landscape, 110dp in any other orientation.
                params.topMargin = DisplayUtils.dpToPx(orientation == Configuration.ORIENTATION_LANDSCAPE ? 80F : 110F);
                // Setting the params back is what makes the view lay out again with the changed
                // margin.
                bannerView.setLayoutParams(params);
            }
        }
    }

    /**
     * show false returns without removing anything. If the float button's static state changed, it
     * is synced first; if that button is showing, the method stops here. A blocked back view, or a
     * custom source with no button name, also suppresses it. The view is added only when deep
     * links are enabled, one exists and showDeeplink is true.
     */
    public void showDeepLinkBack(boolean show, boolean showDeeplink) {
        boolean isShow = false;
        if (show) {
            if (backBtnShown != BackBtnFloatViewEventBusBean.isShow) {
                onEventMainThread(new BackBtnFloatViewEventBusBean());
            }
            // Read after the sync so it reflects the state just applied.
            isShow = BackBtnFloatViewEventBusBean.isShow;
            if (isShow) {
                return;
            }
        } else {
            return;
        }
        if (BaseDeepLinkManager.isBackViewBlocked()) {
            return;
        }
        if (BaseDeepLinkManager.isCustomSource(BaseDeepLinkManager.source) && TextUtils.isEmpty(BaseDeepLinkManager.buttonName)) {
            return;
        }
        if (BaseDeepLinkManager.isEnabled() && BaseDeepLinkManager.hasDeepLink() && showDeeplink) {
            //避免重复添加返回按钮
            boolean isViewAdded = false;
            // Compares by identity; adding a view that already has a parent would throw, so a
            // second add must be avoided.
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) == deepLinkBackView.getView()) {
                    isViewAdded = true;
                }
            }

            if (!isViewAdded) {
                // 85x36dp, pinned to the left edge and centred vertically.
                int w = BaseDeepLinkManager.dpToPx(85F);
                int h = BaseDeepLinkManager.dpToPx(36F);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                if (BaseDeepLinkManager.isCustomSource(BaseDeepLinkManager.source)) {
                    // buttonName is non-empty here, because the earlier check returned when a
                    // custom source had no name.
                    deepLinkBackView.setButtonName(BaseDeepLinkManager.buttonName);
                }
                container.addView(deepLinkBackView.getView(), params);
                // The callback is set only when the view is newly added.
                deepLinkBackView.setCallback(new DeepLinkBackVivoView.DeepLinkVivoCallback() {
                    @Override
                    public void onClick() {
                        notifyDeepLinkClicked();
                    }
                });
            }
        }
    }

    /**
     * Opens the stored deep link while it is still enabled, then always posts a
     * DeepLinkEventBusBean. onEventMainThread(DeepLinkEventBusBean) handles that bean by removing
     * the back view and clearing BaseDeepLinkManager.
     */
    public void notifyDeepLinkClicked() {
        if (BaseDeepLinkManager.isEnabled() && BaseDeepLinkManager.hasDeepLink()) {
            openDeepLink(BaseDeepLinkManager.deepLinkUrl);
        }
        DeepLinkEventBusBean bean = new DeepLinkEventBusBean(BaseDeepLinkManager.source,
                BaseDeepLinkManager.deepLinkUrl);
        EventBusManager.getInstance().getBus().post(bean);
    }

    public void openDeepLink(String deeplink) {
        if (TextUtils.isEmpty(deeplink))
            return;
        try {
            // Adding the BROWSABLE category and clearing the component and selector means the
            // parsed intent is resolved only through browsable intent filters, not by a component
            // it names itself.
            Intent targetIntent = Intent.parseUri(deeplink, 0);
            targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            targetIntent.setComponent(null);
            targetIntent.setSelector(null);
            // Request code -1 asks for no result.
            activity.startActivityIfNeeded(targetIntent, -1);
        } catch (Exception e) {
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Margins are rewritten only on a real orientation change.
        if (orientation == newConfig.orientation) {
            return;
        }
        orientation = newConfig.orientation;
        updateBannerMargin();
    }

    public void showBanner(GlobalShareAwardsEventBean bean, boolean isLandscape, boolean landscape) {
        // Both flags must be true; otherwise nothing is shown.
        if (!landscape || !isLandscape) {
            return;
        }
        if (container == null) {
            return;
        }
        if (bannerView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with a null root, so its layout params come from the addView call below.
            bannerView = inflater.inflate(R.layout.layout_share_award_banner, null);
        }

        bindBannerView(bannerView, bean);

        // Decides between the first add and simply making the view visible again after the
        // auto-hide set it GONE.
        boolean isViewAdded = false;
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (container.getChildAt(i) == bannerView) {
                isViewAdded = true;
                break;
            }
        }

        if (!isViewAdded) {
            // 214x48dp, centred horizontally at the top; updateBannerMargin then sets its top
            // margin.
            int w = DisplayUtils.dpToPx(214F);
            int h = DisplayUtils.dpToPx(48F);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            container.addView(bannerView, params);
        } else {
            bannerView.setVisibility(View.VISIBLE);
        }
        // Applied on every show so that the current orientation is used even if no rotation event
        // arrived since the last show.
        updateBannerMargin();
        scheduleAutoHide();
    }

    /**
     * Only cancels the pending hide; both overlays stay in the container.
     */
    public void release() {
        cancelAutoHide();
    }

    public void cancelAutoHide() {
        if (bannerView != null) {
            bannerView.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Removes the shared back view, which also takes away the float button if that button is using
     * it, then clears the static deep-link state. removeView does nothing when the view is not a
     * child.
     */
    public void onEventMainThread(DeepLinkEventBusBean bean) {
        if (bean != null) {
            if (container != null && deepLinkBackView != null) {
                deepLinkShown = false;
                container.removeView(deepLinkBackView.getView());
            }
            BaseDeepLinkManager.clear();
        }
    }

    /**
     * When the static isShow is false, clears the float-button state and removes the shared view.
     * Otherwise it adds the view once: sized from width and height when an image URL is given with
     * both sizes, otherwise 85x36dp. In image mode it shows the image; otherwise it shows
     * backBtnName. backBtnShown becomes true even when the view was already present.
     */
    public void onEventMainThread(BackBtnFloatViewEventBusBean bean) {
        if (!BackBtnFloatViewEventBusBean.isShow) {
            BackBtnFloatViewEventBusBean.clear();
            if (container != null && deepLinkBackView != null) {
                container.removeView(deepLinkBackView.getView());
            }
            backBtnShown = false;
            return;
        }
        boolean isViewAdded = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) == deepLinkBackView.getView()) {
                isViewAdded = true;
            }
        }

        if (!isViewAdded) {
            FrameLayout.LayoutParams params;
            if (!TextUtils.isEmpty(BackBtnFloatViewEventBusBean.backImageUrl)) {
                // Both sizes must be non-zero; for example, width 100 with height 0 falls back to
                // 85x36dp.
                if (BackBtnFloatViewEventBusBean.width != 0 && BackBtnFloatViewEventBusBean.height != 0) {
                    int w = BaseDeepLinkManager.dpToPx(BackBtnFloatViewEventBusBean.width);
                    int h = BaseDeepLinkManager.dpToPx(BackBtnFloatViewEventBusBean.height);
                    params = new FrameLayout.LayoutParams(w, h);
                } else {
                    params = new FrameLayout.LayoutParams(BaseDeepLinkManager.dpToPx(85F),
                            BaseDeepLinkManager.dpToPx(36F));
                }
                deepLinkBackView.setImageUrl(BackBtnFloatViewEventBusBean.backImageUrl);
            } else {
                params = new FrameLayout.LayoutParams(BaseDeepLinkManager.dpToPx(85F),
                        BaseDeepLinkManager.dpToPx(36F));
                deepLinkBackView.setButtonName(BackBtnFloatViewEventBusBean.backBtnName);
            }
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            container.addView(deepLinkBackView.getView(), params);
            deepLinkBackView.setCallback(new DeepLinkBackVivoView.DeepLinkVivoCallback() {
                @Override
                public void onClick() {
                    // backUrl is read when the button is clicked, not when it is added.
                    openDeepLink(BackBtnFloatViewEventBusBean.backUrl);
                }
            });
        }
        backBtnShown = true;
    }

}
