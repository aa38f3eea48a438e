/*
 * Shows push banners ("snackbars") and guide bars on top of any FragmentActivity subclass, and
 * sets up window immersion and lifecycle hooks that subclasses override. setContentView appends an
 * inflated container as the last child of the content frame. Its followLayout child is the one
 * parent that every banner type attaches to, and BaseActivityManager receives the whole container
 * for its deep-link back button and share banners. Push data arrives through the shared EventBus,
 * which is registered on the first window focus change and unregistered in onDestroy, so no banner
 * appears before the window has had focus once. Each handler checks the showSnakBar switch, the
 * top-task test and any guide bar already on screen before it builds a single banner.
 */
package com.bralefen.snackbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.engine.glide.BitmapLoadListener;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManagerLite;
import com.bralefen.XpackConfig;
import com.bralefen.basecomponent.R;
import com.bralefen.bean.event.SwitchAccountEvent;
import com.bralefen.bean.feed.NewUserLiveData;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicloader.ShareReflectUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.immerse.ImmerseUtil;
import com.bralefen.immerse.PaddingWindowInsets;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.PushGameOrderBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.EnterRoomGuideSnackBarEvent;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.push.bean.LiveGuideSnackBarEvent;
import com.bralefen.push.bean.PushNewUserWatchLiveNewBean;
import com.bralefen.push.bean.PushPopWindowBean;
import com.bralefen.snackbar.bar.EnterRoomSnackBar;
import com.bralefen.snackbar.bar.GameOrderSnackBar;
import com.bralefen.snackbar.bar.LiveGuideSnackBar;
import com.bralefen.snackbar.bar.LiveGuideVideoSnackBar;
import com.bralefen.snackbar.bar.TSnackbar;
import com.bralefen.snackbar.event.SnackBarCheckBoxClickEvent;
import com.bralefen.snackbar.event.SnackBarSceneChangedEvent;
import com.bralefen.snackbar.manager.Push274Report;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ColorUtil;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.RomUtil;
import com.bralefen.utils.StringUtilsLite;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses override the hook methods below (immersion config, server-driven scenes, half scheme,
 * focus dialog, show/hide callbacks) to tune which banners appear and how the window is laid out.
 */
public class SnackBarBaseFragmentActivity extends FragmentActivity {
    public static final String TAG = "SnackBarBaseFragmentActivity";
    /**
     * The most recent generic push banner. Each showSnackbar(PushPopWindowBean) call overwrites
     * it. It is dismissed on an account switch and after an action click.
     */
    private TSnackbar snackbar;
    private LiveGuideSnackBar liveGuideSnackBar;
    private LiveGuideVideoSnackBar liveGuideVideoSnackBar;
    /**
     * Kept alongside liveGuideVideoSnackBar and cleared with it when that bar's countdown reaches
     * zero.
     */
    private PushNewUserWatchLiveNewBean.LiveGuideBarListener liveGuideBarListener;
    /**
     * Set through setShowRedPacketStatus and setMyTabInletFlowViewVisible. showLiveGuideSnackBar
     * reads both flags to decide whether the floating video guide uses its raised placement.
     */
    private boolean isShowRedPacket = false;
    private boolean isShowInletFlowView = false;
    private EnterRoomSnackBar enterRoomSnackBar;
    /**
     * Null until a setContentView overload runs, so every banner path checks it or followLayout
     * before attaching anything.
     */
    public ViewGroup snackbsrLayout;
    /**
     * Shared parent of all banner types. Several dismiss paths call removeAllViews on it, which
     * removes whatever banner is attached there, not only the one being dismissed.
     */
    public ViewGroup followLayout;
    public ViewGroup playWithLayout;
    private GameOrderSnackBar gameOrderSnackBar;
    /**
     * Makes onWindowFocusChanged register with the EventBus only on the first focus change.
     */
    private boolean isFirstFocus = true;
    /**
     * True once the container has been added to the content frame. onResume passes it to
     * BaseActivityManager.
     */
    private boolean isAddSnackbsrLayout = false;

    public BaseActivityManager mBaseActivityManager;
    /**
     * Defaults to -1. Subclasses set one of the ACTIVITY_INDEX values. onDestroy runs the EMUI
     * gesture-manager context reset only for the watch-list and live-fragment values.
     */
    public int activityIndex = -1;
    public static int ACTIVITY_INDEX_WATCHLIST = 100;
    public static int ACTIVITY_INDEX_LIVEFRAGMENT = 101;
    public static int ACTIVITY_INDEX_IMCHAT_ACTIVITY = 102;

    /**
     * Immutable immersion settings read in onCreate and setContentView. enabled turns on
     * ImmerseUtil.setImmerse. fitSystemWindows is passed to ImmerseUtil and also makes the banner
     * container pad itself by the window insets. color goes to ImmerseUtil unchanged. Among the
     * presets, STATUS_BAR_ONLY is the one that uses -1 as its color.
     */
    public static class ImmerseConfig {
        public static final ImmerseConfig DEFAULT = new ImmerseConfig(false, false, 0);
        public static final ImmerseConfig FULL_IMMERSE = new ImmerseConfig(true, true, 0);
        public static final ImmerseConfig STATUS_BAR_ONLY = new ImmerseConfig(true, false, -1);
        /** The page draws under the status bar and places its own views below it. */
        public static final ImmerseConfig CUSTOM_IMMERSE = new ImmerseConfig(true, false, 0);
        private boolean enabled;
        private boolean fitSystemWindows;
        private int color;
        public ImmerseConfig(boolean enabled, boolean fitSystemWindows, int color) {
            this.enabled = enabled;
            this.fitSystemWindows = fitSystemWindows;
            this.color = color;
        }
        public boolean isEnabled() {
            return enabled;
        }

        public boolean isFitSystemWindows() {
            return fitSystemWindows;
        }

        public int getColorValue() {
            return color;
        }

        static boolean getFitSystemWindows(ImmerseConfig config) {
            return config.fitSystemWindows;
        }

        static boolean getEnabled(ImmerseConfig config) {
            return config.enabled;
        }

        static int getColor(ImmerseConfig config) {
            return config.color;
        }

    }
    /**
     * Replaced in onCreate by a non-null getImmerseConfig() result before super.onCreate runs. A
     * subclass override therefore cannot rely on fields that its own onCreate sets up.
     */
    private ImmerseConfig immerseConfig = ImmerseConfig.DEFAULT;

    /**
     * Subclasses override this to return a preset or their own instance. A null result keeps
     * DEFAULT.
     */
    public ImmerseConfig getImmerseConfig() {
        return ImmerseConfig.DEFAULT;
    }


    public boolean isJiaoyouRoom() {
        return false;
    }

    /**
     * When a subclass returns true, getSnackbarToggle asks getShowSnackBarByScene about each
     * push's scene instead of allowing every scene.
     */
    public boolean isShowSnackBarByServer() {
        return false;
    }

    /** Off while a page's filter is open over the screen (setSnackBarEnabled): no snackbar shows then. */
    private boolean snackBarEnabled = true;

    public void setSnackBarEnabled(boolean enabled) {
        snackBarEnabled = enabled;
    }

    /**
     * Unless snackbars are off or the server drives visibility, every scene is allowed.
     */
    private boolean getSnackbarToggle(int scene) {
        if (!snackBarEnabled) {
            return false;
        }
        if (isShowSnackBarByServer()) {
            return getShowSnackBarByScene(scene);
        }
        return true;
    }

    public boolean getShowSnackBarByScene(int scene) {
        return true;
    }

    /**
     * When this returns true, showSnackbar uses the bean's schemeHalf in place of its scheme, as
     * long as schemeHalf is non-empty.
     */
    public boolean isShowHalfScheme() {
        return false;
    }

    /**
     * Called from the TSnackbar callback when a generic push banner appears and when it is
     * dismissed. Empty by default.
     */
    protected void onSnackBarShown() {
    }

    protected void onSnackBarHide() {
    }

    public void clickToPortait() {
    }

    public String getLiveId() {
        return null;
    }

    public String getProomId() {
        return null;
    }

    public void hideEnterProom() {
    }

    /**
     * Gates the enter-room guide branch of the SnackBarBean handler on the XpackConfig switch.
     * Subclasses may override it.
     */
    public boolean isCanShowEnterProom() {
        if (XpackConfig.isEnterProomEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the view's private mContext field by reflection. Returns true when that context's
     * mBase is this activity. A missing field or any reflection error yields false.
     */
    private static boolean isNeedClearByContext(Context activity, View v) {
        try {
            Field field = ShareReflectUtil.findField(v, "mContext");
            if (field != null) {
                field.setAccessible(true);
                Object mContext = field.get(v);
                if (mContext != null) {
                    Field field2 = ShareReflectUtil.findField(mContext, "mBase");
                    if (field2 != null) {
                        field2.setAccessible(true);
                        Object base = field2.get(mContext);
                        if (base instanceof Context && base == activity) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reflectively reads an mContentRoot field from the object. Returns true only when that field
     * holds a View whose context is the activity.
     */
    private static boolean isNeedClearByContentRoot(Context activity, View v) {
        try {
            Field field = ShareReflectUtil.findField(v, "mContentRoot");
            if (field != null) {
                field.setAccessible(true);
                Object view = field.get(v);
                if (view instanceof View && ((View) view).getContext() == activity) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks only views created with the application-level context from AppEnvLite. It walks up
     * the parent chain and returns true at the first ViewGroup whose context is the activity.
     */
    private static boolean isNeedClearByParent(Context activity, View v) {
        try {
            if (v.getContext() != AppEnvLite.getContext()) {
                return false;
            }
            ViewParent parent = v.getParent();
            while (parent != null) {
                if (parent instanceof ViewGroup) {
                    if (((ViewGroup) parent).getContext() == activity) {
                        return true;
                    }
                }
                parent = parent.getParent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads an mActivityContext field from the view's context. It matches only when the field is a
     * WeakReference whose referent is the activity itself.
     */
    private static boolean isNeedClearByActivityContext(Context activity, View v) {
        try {
            Context context = v.getContext();
            Field field = ShareReflectUtil.findField(context, "mActivityContext");
            if (field != null) {
                field.setAccessible(true);
                Object obj = field.get(context);
                if (obj instanceof WeakReference) {
                    obj = ((WeakReference) obj).get();
                    if (obj instanceof Context && obj == activity) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void clearLeak(Context activity) {
    }

    /**
     * Returns the first entry of getRunningTasks(1), or null when the list is null or empty.
     */
    public ActivityManager.RunningTaskInfo getTopTask() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty())
            return tasks.get(0);
        return null;
    }

    @SuppressLint("NewApi")
    public boolean isTopActivity(ActivityManager.RunningTaskInfo taskInfo, final String PackageName, final String TopActivityClassName) {
        if (taskInfo != null) {
            ComponentName topActivity = taskInfo.topActivity;
            if (topActivity.getPackageName().equals(PackageName) && topActivity.getClassName().equals(TopActivityClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the top task with this instance's runtime class, so a subclass matches only its own
     * class name. Push events are ignored while another activity is in front.
     */
    private boolean isTopActivity() {
        return isTopActivity(getTopTask(), getPackageName(), SnackBarBaseFragmentActivity.this.getClass().getCanonicalName());
    }

    @Override
    public void startActivity(Intent intent) {
        // Every intent started here first goes through ActivityUtils.redirectBralefenIntent, and
        // the redirected intent is the one started.
        intent = ActivityUtils.redirectBralefenIntent(intent);
        super.startActivity(intent);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 a translucent activity ignores orientation requests here. onCreate resets its
        // orientation on that same version instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityUtils.isTranslucent(this)) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Last title passed to setH5Title. Null means no title was ever set, which isTitleNull tells
     * apart from an empty title.
     */
    private String h5Title = null;

    /**
     * Returns true when the title is empty or contains none of the three fixed keywords that
     * setH5Title also checks. The SnackBarBean handler shows the live guide only when this is
     * true.
     */
    public boolean checkH5Title() {
        if (TextUtils.isEmpty(h5Title) || (!h5Title.contains("花椒台") && !h5Title.contains("主播课堂") && !h5Title.contains("节目广场"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTitleNull() {
        if (h5Title == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts a SnackBarSceneChangedEvent for scene "h5" on every call. Its last argument is true
     * exactly when checkH5Title would now return false.
     */
    public void setH5Title(String title) {
        this.h5Title = title;
        if (!TextUtils.isEmpty(title) && (title.contains("花椒台") || title.contains("主播课堂") || title.contains("节目广场"))) {
            EventBusManager.getInstance().getEventBus().post(new SnackBarSceneChangedEvent("h5", false, true));
        } else {
            EventBusManager.getInstance().getEventBus().post(new SnackBarSceneChangedEvent("h5", false, false));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // EventBus registration waits for the first focus change. isRegistered prevents a second
        // register call, which greenrobot EventBus rejects with an exception.
        if (isFirstFocus) {
            isFirstFocus = false;
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Before stopping, each guide bar that exists is notified and the shared followLayout is
        // emptied, so no banner stays attached while the activity is hidden.
        if (liveGuideSnackBar != null) {
            liveGuideSnackBar.notifyShown();
        }
        if (liveGuideVideoSnackBar != null) {
            liveGuideVideoSnackBar.onAction();
        }
        if (enterRoomSnackBar != null) {
            enterRoomSnackBar.notifyGuideCancelled();
        }
        if (followLayout != null && followLayout.getChildCount() > 0) {
            followLayout.removeAllViews();
        }
        super.onStop();
    }

    /**
     * Hook for the focus-dialog branch. Returning false suppresses the dialog when the push list
     * is empty.
     */
    protected boolean processFocusDialog() {
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBaseActivityManager != null) {
            mBaseActivityManager.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so the immersion setup and the API 26 orientation reset take
        // place before fragments are restored or any content view is set.
        ImmerseConfig config = getImmerseConfig();
        if (config != null) {
            this.immerseConfig = config;
        }
        // Only on API 26, and only for translucent activities: the orientation is reset and the
        // result is logged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (ActivityUtils.isTranslucent(this)) {
                boolean ret = ActivityUtils.resetScreenOrientation(this);
                LogManagerLite.getInstance().logEvent(toString(), "fixOrientation", 59, Build.VERSION.CODENAME, String.valueOf(ret));
            }
        }
        if (ImmerseConfig.getEnabled(immerseConfig)) {
            ImmerseUtil.setImmerse(getWindow(),
                    ImmerseConfig.getFitSystemWindows(immerseConfig),
                    ImmerseConfig.getColor(immerseConfig));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The container is appended at index childCount, after the page content, so it is drawn
        // above the page.
        snackbsrLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.snackbar_container, null);
        followLayout = snackbsrLayout.findViewById(R.id.follow_layout);
        if (getRootView(this) != null) {
            int index = getRootView(this).getChildCount();
            getRootView(this).addView(snackbsrLayout, index);
            isAddSnackbsrLayout = true;
        }
        // The manager is created only once. A later setContentView call still replaces
        // snackbsrLayout and followLayout, while the manager keeps the first container.
        if (mBaseActivityManager == null && snackbsrLayout != null) {
            mBaseActivityManager = new BaseActivityManager(this, snackbsrLayout);
        }
        // With fitSystemWindows, the container takes the window insets as padding so banners stay
        // clear of the system bars.
        if (ImmerseConfig.getFitSystemWindows(immerseConfig)) {
            makSnackImmersive();
        }
    }

    @Override
    public void setContentView(View view) {

        super.setContentView(view);
        // Same steps as the layout-ID overload, so either way of setting content gets the banner
        // container.
        snackbsrLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.snackbar_container, null);
        followLayout = snackbsrLayout.findViewById(R.id.follow_layout);
        if (getRootView(this) != null) {
            int index = getRootView(this).getChildCount();
            getRootView(this).addView(snackbsrLayout, index);
            isAddSnackbsrLayout = true;
        }
        if (mBaseActivityManager == null && snackbsrLayout != null) {
            mBaseActivityManager = new BaseActivityManager(this, snackbsrLayout);
        }
        if (ImmerseConfig.getFitSystemWindows(immerseConfig)) {
            makSnackImmersive();
        }
    }


    protected void makSnackImmersive() {
        if (snackbsrLayout != null) {
            snackbsrLayout.setFitsSystemWindows(true);
            ViewCompat.setOnApplyWindowInsetsListener(snackbsrLayout, new PaddingWindowInsets());
        }
    }

    /**
     * True only while the generic banner from showSnackbar is on screen. Guide bars and game-order
     * bars are not counted.
     */
    public boolean isSnackBarShown() {
        return snackbar != null && snackbar.isShown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBaseActivityManager != null) {
            // Runs on every resume with the current showSnakBar switch and whether the container
            // was attached.
            mBaseActivityManager.showDeepLinkBack(showSnakBar, isAddSnackbsrLayout);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SnackBarBean bean) {
        if (bean != null && isTopActivity()) {
            if (!showSnakBar) {
                return;
            }
            ArrayList<BasePushMessage> messages = bean.snackbar;
            if (messages != null && messages.size() > 0) {
                BasePushMessage message = bean.snackbar.get(0);
                if (message instanceof PushNewUserWatchLiveNewBean) {
                    PushNewUserWatchLiveNewBean liveNewBean = (PushNewUserWatchLiveNewBean) message;
                    PushNewUserWatchLiveNewBean.LiveGuideBarListener listener = liveNewBean.listener;
                    // The live guide needs a listener that allows it and an H5 title outside the
                    // excluded pages. The return keeps the generic banner from stacking on top of
                    // it.
                    if (listener != null && listener.canShowGuide() && checkH5Title()) {
                        showLiveGuideSnackBar(liveNewBean.listener, liveNewBean.duration, true, liveNewBean.dialogInfo);
                        return;
                    }
                }
            }
            // A live guide that is still current blocks every lower-priority banner.
            if (liveGuideSnackBar != null && liveGuideSnackBar.isCurrent()) {
                return;
            }
            if (isCanShowEnterProom()) {
                DialogPopOutHoleBean popOutHoleBean = bean.newUserWatchLiveNewBean;
                if (popOutHoleBean != null && bean.newUserLiveData != null) {
                    DialogPopOutHoleBean.EnterRoomGuideListener listener = popOutHoleBean.listener;
                    if (listener != null && listener.shouldShowGuide()) {
                        // The enter-room guide always gets a duration of 5. It needs both the
                        // pop-out bean and the new-user data to be present.
                        showEnterRoomGuideSnackBar(bean.newUserWatchLiveNewBean, 5, bean.newUserLiveData);
                        return;
                    }
                }
            }
            if (enterRoomSnackBar != null && enterRoomSnackBar.isQueued()) {
                return;
            }
            LogManagerLite.getInstance().log("SnackBarBaseFragmentActivity:" + getLocalClassName());
            messages = bean.snackbar;
            if (messages != null && messages.size() > 0) {
                BasePushMessage message = bean.snackbar.get(0);
                if (message == null) {
                    return;
                }
                // Only PushPopWindowBean messages become generic banners, and only when
                // getSnackbarToggle allows their scene. Any other message type shows nothing.
                if (message instanceof PushPopWindowBean) {
                    PushPopWindowBean popWindowBean = (PushPopWindowBean) message;
                    if (getSnackbarToggle(popWindowBean.scene)) {
                        showSnackbar(popWindowBean);
                    }
                }
            } else if (bean.focusDialogBean != null && processFocusDialog()) {
                CustomDialogNew dialog = new CustomDialogNew(this);
                dialog.setTitleText(bean.focusDialogBean.msgTitle);
                dialog.setContentText(bean.focusDialogBean.msg);
                dialog.setShowCancel(true);
                dialog.setOkText(StringUtilsLite.getString(R.string.focus_dialog_ok));
                dialog.setCancelText(StringUtilsLite.getString(R.string.focus_dialog_cancel));
                dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        // Confirming delegates to the shared handler on SnackBarBaseActivity's
                        // companion. Cancel and Trigger do nothing.
                        SnackBarBaseActivity.Companion.onFocusDialogConfirm(SnackBarBaseFragmentActivity.this);
                    }

                    @Override
                    public void Trigger(Object o) {
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                dialog.show();
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(SwitchAccountEvent event) {
        // An account switch dismisses only the generic banner. Guide bars and game-order bars
        // stay.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeepLinkEventBusBean bean) {
        if (mBaseActivityManager != null) {
            mBaseActivityManager.onEventMainThread(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackBtnFloatViewEventBusBean bean) {
        if (mBaseActivityManager != null) {
            mBaseActivityManager.onEventMainThread(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalShareAwardsEventBean bean) {
        if (mBaseActivityManager != null) {
            // The manager receives the top-activity test and the showSnakBar switch and decides on
            // its own whether to show the share-award banner.
            mBaseActivityManager.showBanner(bean, isTopActivity(), showSnakBar);
        }
    }

    /**
     * Builds one TSnackbar inside followLayout from the bean's texts, colors, images and schemes,
     * wires its clicks and show/hide callbacks, then shows it. Nothing happens unless both the
     * container and followLayout exist.
     */
    private void showSnackbar(final PushPopWindowBean dialogBean) {
        if (dialogBean != null) {
            if (snackbsrLayout != null) {
                if (followLayout != null) {
                    snackbar = TSnackbar.make(this, followLayout, dialogBean.subTitle, dialogBean.getDismissTimeout());
                    TSnackbar.SnackbarLayout snackbarLayout = (TSnackbar.SnackbarLayout) snackbar.getView();

                    // A non-empty image URL wins. Otherwise the bean's drawable resource is used.
                    if (!TextUtils.isEmpty(dialogBean.image)) {
                        snackbar.setIconUrl(dialogBean.image);
                    } else {
                        snackbar.setIconResource(dialogBean.imageRes);
                    }
                    if (!TextUtils.isEmpty(dialogBean.actionViewText)) {
                        snackbarLayout.getActionButton().setVisibility(View.VISIBLE);
                        snackbarLayout.getActionButton().setText(dialogBean.actionViewText);
                    } else {
                        snackbarLayout.getActionButton().setVisibility(View.GONE);
                    }
                    // The title is set as the action text. subTitle, already passed to make as the
                    // message, is also written into the subtitle view.
                    snackbar.setActionText(dialogBean.title);
                    snackbarLayout.getSubtitleView().setText(dialogBean.subTitle);

                    // With showImageWhenNon false, the icon view is hidden whenever there is no
                    // image URL, even if a resource icon was set above.
                    if (!dialogBean.showImageWhenNon) {
                        ImageView left = snackbarLayout.getIconView();
                        if (left != null) {
                            left.setVisibility(TextUtils.isEmpty(dialogBean.image) ? View.GONE : View.VISIBLE);
                        }
                    }
                    // The checkbox layout applies only when showRemindLastTime is true and
                    // checkboxText is non-empty. The message is hidden, the extra container is
                    // shown and the subtitle is replaced by checkboxText. Each click on the
                    // container sets the checked icon and posts a SnackBarCheckBoxClickEvent
                    // carrying the bean. The click does not toggle, so repeated clicks post
                    // repeated events.
                    if (!dialogBean.showRemindLastTime) {
                        TextView messageView = snackbarLayout.getMessageView();
                        if (messageView != null && TextUtils.isEmpty(dialogBean.subTitle)) {
                            messageView.setVisibility(View.GONE);
                        }
                        View extraContainer = snackbarLayout.getExtraContainer();
                        if (dialogBean.showRemindLastTime) {
                            extraContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(dialogBean.checkboxText)) {
                            TextView tv = snackbarLayout.getMessageView();
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                            View extraContainer = snackbarLayout.getExtraContainer();
                            if (extraContainer != null)
                                extraContainer.setVisibility(dialogBean.showRemindLastTime ? View.VISIBLE : View.GONE);
                            final TextView subtitleView = snackbarLayout.getSubtitleView();
                            // 左侧的checkbox
                            final ImageView leftIcon = snackbarLayout.getLeftIconView();
                            extraContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    leftIcon.setImageResource(com.bralefen.resources.R.drawable.ic_checkbox_checked);
                                    SnackBarCheckBoxClickEvent checkBoxClickEvent = new SnackBarCheckBoxClickEvent();
                                    checkBoxClickEvent.setPushPopWindowBean(dialogBean);
                                    EventBusManager.getInstance().getEventBus().post(checkBoxClickEvent);
                                }
                            });
                            if (subtitleView != null) {
                                subtitleView.setText(dialogBean.checkboxText);
                            }
                        }
                    }

                    String scheme = dialogBean.scheme;
                    Uri uri = scheme != null ? Uri.parse(scheme) : null;
                    if (uri != null) {
                        if (TextUtils.equals(uri.getPath(), "/goto/live")) {
                            scheme = uri.buildUpon().appendQueryParameter("firstTab", "横幅通知-开播提醒").build().toString();
                        }
                    }
                    // The half scheme replaces the result above, including any appended firstTab
                    // parameter.
                    if (isShowHalfScheme()) {
                        String schemeHalf = dialogBean.schemeHalf;
                        if (!TextUtils.isEmpty(schemeHalf)) {
                            scheme = schemeHalf;
                        }
                    }
                    final String targetScheme = scheme;

                    final View actionView = snackbarLayout.getActionButton();
                    // While the action button is visible, only the button navigates and a tap
                    // elsewhere on the banner does nothing. Both paths lead to the same
                    // onActionClick with the same scheme.
                    snackbarLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionView != null) { // 这里只做所有区域的点击处理，其他各区域由其自行处理
                                if (actionView.getVisibility() == View.VISIBLE) {
                                    return;
                                }
                            }
                            onActionClick(targetScheme, dialogBean);
                        }
                    });

                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActionClick(targetScheme, dialogBean);
                        }
                    });
                    // Forwards banner visibility to the onSnackBarShown and onSnackBarHide hooks
                    // after TSnackbar's own handling.
                    snackbar.setCallback(new TSnackbar.Callback() {
                        @Override
                        public void onDismissed(TSnackbar transientBottomBar, int event) {
                            super.onDismissed(transientBottomBar, event);
                            onSnackBarHide();
                        }

                        @Override
                        public void onShown(TSnackbar sb) {
                            super.onShown(sb);
                            onSnackBarShown();
                        }
                    });

                    try {
                        // ColorUtil's -1 is treated as "no color". If only one end parses, it is
                        // copied to the other. For example, start "#FF0000" with an unparseable
                        // end gives a solid red left-to-right gradient with 10dp corners. If both
                        // are -1, the default background stays.
                        int startColor = ColorUtil.parseColor(dialogBean.getBgStartColor());
                        int endColor = ColorUtil.parseColor(dialogBean.getBgEndColor());
                        if (startColor != -1 && endColor == -1) {
                            endColor = startColor;
                        } else if (startColor == -1 && endColor != -1) {
                            startColor = endColor;
                        }
                        if (startColor != -1 || endColor != -1) {
                            int[] linearColors = new int[]{startColor, endColor};
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                            gradientDrawable.setColors(linearColors);
                            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                            gradientDrawable.setCornerRadius(DisplayUtils.dip2px(10f));
                            if (((TSnackbar.SnackbarLayout) snackbar.getView()).getContentLayout() != null)
                                ((TSnackbar.SnackbarLayout) snackbar.getView()).getContentLayout().setBackground(gradientDrawable);
                        }
                    } catch (Exception e) {
                        // invalid colors keep the default background
                    }

                    // The same one-sided fallback builds the action button's gradient, with
                    // GradientDrawable's default orientation and 15dp corners.
                    try {
                        try {
                            int actionViewStartColor = ColorUtil.parseColor(dialogBean.getActionViewStartColor());
                            int actionViewEndColor = ColorUtil.parseColor(dialogBean.getActionViewEndColor());
                            if (actionViewStartColor != -1 && actionViewEndColor == -1) {
                                actionViewEndColor = actionViewStartColor;
                            } else if (actionViewStartColor == -1 && actionViewEndColor != -1) {
                                actionViewStartColor = actionViewEndColor;
                            }
                            if (actionViewStartColor != -1 || actionViewEndColor != -1) {
                                int[] linearColors = new int[]{actionViewStartColor, actionViewEndColor};
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setColors(linearColors);
                                gradientDrawable.setCornerRadius(DisplayUtils.dip2px(15f));
                                if (((TSnackbar.SnackbarLayout) snackbar.getView()).getActionButton() != null)
                                    ((TSnackbar.SnackbarLayout) snackbar.getView()).getActionButton().setBackground(gradientDrawable);
                            }
                        } catch (Exception e) {
                            // invalid colors keep the default button background
                        }

                        // The background image is loaded only when both background color strings
                        // are empty. It is applied asynchronously when Glide delivers the bitmap,
                        // and a load error changes nothing.
                        if (TextUtils.isEmpty(dialogBean.getBgStartColor())
                                && TextUtils.isEmpty(dialogBean.getBgEndColor())
                                && !TextUtils.isEmpty(dialogBean.bgImage)) {
                            GlideImageLoader.Companion.getInstance().loadBitmap(SnackBarBaseFragmentActivity.this, dialogBean.bgImage, new BitmapLoadListener() {
                                @Override
                                public void onSuccess(@Nullable Bitmap _bitmap) {
                                    if (_bitmap != null) {
                                        Bitmap bitmap = Bitmap.createBitmap(_bitmap);
                                        if (((TSnackbar.SnackbarLayout) snackbar.getView()).getContentLayout() != null)
                                            ((TSnackbar.SnackbarLayout) snackbar.getView()).getContentLayout().setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    }
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                        // Each of the three text colors is applied only when it parses to
                        // something other than -1: the button text, the title (action view) and
                        // the message.
                        int tempColor = ColorUtil.parseColor(dialogBean.actionViewTextColor);
                        if (((TSnackbar.SnackbarLayout) snackbar.getView()).getActionButton() != null && tempColor != -1) {
                            ((TSnackbar.SnackbarLayout) snackbar.getView()).getActionButton().setTextColor(tempColor);
                        }
                        tempColor = ColorUtil.parseColor(dialogBean.titleColor);
                        if (((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView() != null && tempColor != -1) {
                            ((TSnackbar.SnackbarLayout) snackbar.getView()).getActionView().setTextColor(tempColor);
                        }
                        tempColor = ColorUtil.parseColor(dialogBean.contentColor);
                        if (((TSnackbar.SnackbarLayout) snackbar.getView()).getMessageView() != null && tempColor != -1) {
                            ((TSnackbar.SnackbarLayout) snackbar.getView()).getMessageView().setTextColor(tempColor);
                        }
                    } catch (Exception e) {
                        // invalid styles keep the default look
                    }

                    TextUtils.isEmpty(getDotType(dialogBean));
                    snackbar.show();
                }
            }
        }
    }

    /**
     * An empty scheme returns at once and leaves the banner on screen. Otherwise the non-empty
     * bean fields are sent as extra parameters to the in-app H5 page, the banner is dismissed, and
     * the click is reported.
     */
    private void onActionClick(String scheme, PushPopWindowBean dialogBean) {
        if (TextUtils.isEmpty(scheme))
            return;
        Map<String, String> extraParams = new HashMap<>();
        if (!TextUtils.isEmpty(dialogBean.tipText)) {
            extraParams.put("tipText", dialogBean.tipText);
        }
        if (!TextUtils.isEmpty(dialogBean.pushFrom)) {
            extraParams.put("pushFrom", dialogBean.pushFrom);
        }
        if (!TextUtils.isEmpty(dialogBean.slideAction)) {
            extraParams.put("slideAction", dialogBean.slideAction);
        }
        if (!TextUtils.isEmpty(dialogBean.authorId)) {
            extraParams.put("uid", dialogBean.authorId);
        }
        JumpUtils.H5Inner.create(scheme).setShowShare(false).setDefaultContent(ActivityUtils.defaultContent).setDefaultTitle(ActivityUtils.defaultTitle).startWithParams(this, extraParams);
        snackbar.dismiss();

        // The go-live click event, carrying the reward id and the current user id, is reported
        // only for msgId 373.
        if (dialogBean.msgId != 2 && dialogBean.msgId != 201 && dialogBean.msgId == 373) {
            FinderEventsManager.reportEvent(AppEnvLite.getContext(), "click_go_living", dialogBean.rewardId, UserUtilsLite.getUserId());
        }
        TextUtils.isEmpty(getDotType(dialogBean));
        if (!TextUtils.isEmpty(scheme)) {
            // Every non-empty scheme is reported to Push274Report together with the bean's from
            // value.
            Push274Report.Companion.getInstance().reportClick(dialogBean.from, scheme);
        }
    }

    /**
     * Maps bean types 0 to 4 to fixed labels. Any other type gives an empty string.
     */
    private String getDotType(PushPopWindowBean dialogBean) {
        String dotType = "";
        if (dialogBean.type == 0) {
            dotType = "others";
        } else if (dialogBean.type == 1) {
            dotType = "wgzdr";
        } else if (dialogBean.type == 2) {
            dotType = "jxwgzr";
        } else if (dialogBean.type == 3) {
            dotType = "activity";
        } else if (dialogBean.type == 4) {
            dotType = "messagegift";
        }
        return dotType;
    }

    /**
     * Hides a persistent text live guide and a showing video live guide, passing isClose through.
     * After each hide, the shared followLayout is emptied.
     */
    public void dismissLiveGuideSnackBar(boolean isClose) {
        if (liveGuideSnackBar != null && liveGuideSnackBar.isPersistent()) {
            liveGuideSnackBar.hide(isClose);
            if (followLayout != null && followLayout.getChildCount() > 0) {
                followLayout.removeAllViews();
            }
        }
        if (liveGuideVideoSnackBar != null && liveGuideVideoSnackBar.isShowing()) {
            liveGuideVideoSnackBar.hide(isClose);
            if (followLayout != null && followLayout.getChildCount() > 0) {
                followLayout.removeAllViews();
            }
        }
    }

    /**
     * Only on EMUI: reflectively reads the static GestureBoostManager instance and, if one exists,
     * sets its mContext to the given context. onDestroy passes AppEnvLite's application-level
     * context. Any reflection error is printed and ignored.
     */
    private static void fixLeakCanary696(Context context) {
        if (!RomUtil.isEmui())
            return;
        try {
            Class<?> clazz = Class.forName("android.gestureboost.GestureBoostManager");
            Field manager = clazz.getDeclaredField("sGestureBoostManager");
            manager.setAccessible(true);
            Field context1 = clazz.getDeclaredField("mContext");
            context1.setAccessible(true);
            Object manager1 = manager.get(null);
            if (manager1 != null) {
                context1.set(manager1, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the enter-room bar reports isAccepted(). It then hides the bar and empties
     * followLayout.
     */
    public void dismissPRoomGuideSnackBar(boolean isClose) {
        if (enterRoomSnackBar != null && enterRoomSnackBar.isAccepted()) {
            enterRoomSnackBar.hide(isClose);
            if (followLayout != null && followLayout.getChildCount() > 0) {
                followLayout.removeAllViews();
            }
        }
    }

    /**
     * Acts only when the current game-order bar reports isDismissed(). It is called before each
     * new game-order bar is built and from that bar's listener.
     */
    public void dismissGameOrderSnackBar() {
        if (gameOrderSnackBar != null) {
            if (gameOrderSnackBar.isDismissed()) {
                gameOrderSnackBar.dismiss();
                if (followLayout != null && followLayout.getChildCount() > 0) {
                    followLayout.removeAllViews();
                }
            }
        }
    }

    /**
     * Stores the flag for showLiveGuideSnackBar. Only a true value makes an existing video guide
     * reapply its bottom margin.
     */
    public void setShowRedPacketStatus(boolean isShow) {
        this.isShowRedPacket = isShow;
        if (isShow) {
            if (liveGuideVideoSnackBar != null) {
                liveGuideVideoSnackBar.applyBottomMargin();
            }
        }
    }

    public void setMyTabInletFlowViewVisible(boolean isShow) {
        this.isShowInletFlowView = isShow;
        if (isShow) {
            if (liveGuideVideoSnackBar != null) {
                liveGuideVideoSnackBar.applyBottomMargin();
            }
        }
    }

    /**
     * Returns the activity's android.R.id.content frame, the parent of both the page content and
     * the banner container.
     */
    private static ViewGroup getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content));
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes first, so no event handler runs while the activity is being torn
        // down.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        clearLeak(this);
        if (activityIndex == ACTIVITY_INDEX_WATCHLIST || activityIndex == ACTIVITY_INDEX_LIVEFRAGMENT) {
            fixLeakCanary696(AppEnvLite.getContext());
        }
        // Guide bars are hidden and dropped only when they are still current or queued. Otherwise
        // the reference is kept.
        if (liveGuideSnackBar != null) {
            if (liveGuideSnackBar.isCurrent()) {
                liveGuideSnackBar.hide(false);
                liveGuideSnackBar = null;
            }
        }
        if (enterRoomSnackBar != null) {
            if (enterRoomSnackBar.isQueued()) {
                enterRoomSnackBar.hide(false);
                enterRoomSnackBar = null;
            }

        }
        super.onDestroy();
        // The manager is released only after super.onDestroy has run.
        if (mBaseActivityManager != null) {
            mBaseActivityManager.release();
        }

    }

    /**
     * Takes its starting value from SnackBarBaseActivity's companion when the instance is
     * constructed. After that, only showSnakBar(boolean) changes it.
     */
    private boolean showSnakBar = SnackBarBaseActivity.Companion.isShowSnackBar();

    public void showSnakBar(boolean show) {
        this.showSnakBar = show;
    }

    /**
     * followLayout must exist. EnterRoomSnackBar.obtain may return null, and in that case the
     * field is still overwritten and nothing is shown.
     */
    public void showEnterRoomGuideSnackBar(DialogPopOutHoleBean popOutHoleBean, int duration, NewUserLiveData newUserLiveData) {
        if (followLayout == null) {
            return;
        }
        enterRoomSnackBar = EnterRoomSnackBar.obtain(this, followLayout, newUserLiveData, duration, popOutHoleBean);
        if (enterRoomSnackBar != null)
            enterRoomSnackBar.showLayout();
    }

    /**
     * A float-window dialogInfo gets the video guide, and anything else gets the text guide. From
     * a push, the raised placement follows the red-packet or inlet-flow flag. Otherwise one of
     * those flags must be set and marginBottom must be above 0. For example, red packet shown with
     * marginBottom 0 gives true from a push but false otherwise.
     */
    public void showLiveGuideSnackBar(PushNewUserWatchLiveNewBean.LiveGuideBarListener listener, int duration, boolean isFromPush, PushNewUserWatchLiveNewBean.DialogInfo dialogInfo) {
        if (dialogInfo != null && dialogInfo.isFloatWindow()) {
            boolean isShowRedPacketGuide = false;
            if (isFromPush) {
                isShowRedPacketGuide = isShowRedPacket;
                if (isShowInletFlowView) {
                    isShowRedPacketGuide = true;
                }
            } else {
                if (isShowRedPacket || isShowInletFlowView) {
                    if (dialogInfo.marginBottom > 0) {
                        isShowRedPacketGuide = true;
                    }
                }
            }
            liveGuideVideoSnackBar = LiveGuideVideoSnackBar.make(this, followLayout, dialogInfo, duration, isShowRedPacketGuide, listener);
            liveGuideBarListener = listener;
        } else {
            liveGuideSnackBar = LiveGuideSnackBar.create(this, followLayout, dialogInfo, duration, listener);
            liveGuideSnackBar.attachView();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(LiveGuideSnackBarEvent bean) {
        if (liveGuideSnackBar != null) {
            liveGuideSnackBar.updateCountdown(bean.countDownTime);
            if (bean.countDownTime == 0) {
                liveGuideSnackBar.hide(false);
                liveGuideSnackBar.cancel();
                liveGuideSnackBar = null;
            }
        }
        if (liveGuideVideoSnackBar != null) {
            liveGuideVideoSnackBar.setCountdown(bean.countDownTime);
            if (bean.countDownTime == 0) {
                liveGuideVideoSnackBar.hide(false);
                liveGuideVideoSnackBar.closeLayout();
                liveGuideVideoSnackBar = null;
                liveGuideBarListener = null;
            }
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(EnterRoomGuideSnackBarEvent bean) {
        if (enterRoomSnackBar != null) {
            enterRoomSnackBar.updateCountdown(bean.countDownTime);
            if (bean.countDownTime == 0) {
                enterRoomSnackBar.hide(false);
                enterRoomSnackBar.closeSnackBar();
                enterRoomSnackBar = null;
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(PushGameOrderBean bean) {
        if (bean != null) {
            showSnackbar(bean);
        }
    }

    /**
     * Replaces any dismissable previous game-order bar. The bar is built with the application
     * context, while its listener opens the selected scheme through this activity and then tries
     * to dismiss the bar.
     */
    private void showSnackbar(PushGameOrderBean bean) {
        if (bean == null) {
            return;
        }

        if (snackbsrLayout == null) {
            return;
        }

        if (followLayout == null) {
            return;
        }

        dismissGameOrderSnackBar();

        gameOrderSnackBar = GameOrderSnackBar.makeSnackBar(getApplicationContext(), followLayout, bean,
                new PushGameOrderBean.GameOrderListener() {
                    @Override
                    public void onSelected(String scheme) {
                        JumpUtils.H5Inner.create(scheme).setShowShare(false).setDefaultContent(ActivityUtils.defaultContent).setDefaultTitle(ActivityUtils.defaultTitle).start(SnackBarBaseFragmentActivity.this);

                        dismissGameOrderSnackBar();
                    }

                    @Override
                    public void dismiss() {
                        dismissGameOrderSnackBar();
                    }
                });

        gameOrderSnackBar.attachAndAnimate();
    }


}
