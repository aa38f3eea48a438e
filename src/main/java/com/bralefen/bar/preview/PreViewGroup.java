/*
 * Drives the camera-preview overlay inside a ConstraintLayout. It finds the camera view, the
 * wine-status labels and level icons, the setting button and the background by id, and routes all
 * their clicks through one shared click handler. Layout changes of the camera view are copied into
 * a shared Rect and reported to an OnPreViewListener. Wine values arrive through setWineValue (on
 * entry) and updateWineValue (live): each updates the labels, maps the value to a stage with
 * BarResManager and swaps the level icons, with a pulse when the stage rises. hidePreview lazily
 * creates a PreViewSettingDialog, fills it from the listener and forwards the dialog's callbacks
 * back to that listener, so the listener and setPreviewMatrix should be set before the dialog is
 * first opened.
 */
package com.bralefen.bar.preview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;

/**
 * 预览界面相关布局动画的处理
 */
public class PreViewGroup {

    // 预览界面，默认显示1级
    private int wineLevel = 1;
    /**
     * Root layout used for view lookups, resources, the context for the dialog and animations, and
     * as the target of the ConstraintSet in adjustCameraPosition.
     */
    private ConstraintLayout container;
    private final View cameraView;
    /**
     * One Rect instance is mutated in place and handed to the listener on every change, so a
     * listener that keeps the reference sees later values.
     */
    private Rect previewRect;

    /**
     * Receives layout, beauty and virtual-room callbacks, and also supplies the bar id, wine title
     * and wine level that the dialog and background loading read.
     */
    private OnPreViewListener listener;

    // 醉酒等级和醉酒等级的动画
    private final TextView wineStatusText;
    private final TextView barWineStatusText;
    private final ImageView wineStatusAnim;
    private final ImageView barWineStatusAnim;
    /**
     * Stage 2 is the only level icon loaded from a file path supplied by BarResManager; it is
     * decoded once here and reused for both icon views.
     */
    private Drawable levelDrawable;
    private final TextView wineAnimText;
    // 控制边框
    private final View wineStatusBg;
    // 底部控制设置按钮
    private final TextView settingView;
    // 设置界面
    private PreViewSettingDialog settingDialog;
    // 底部视图背景
    private final SimpleDraweeView previewBg;
    /**
     * Stored by setPreviewMatrix and passed to the dialog only when the dialog is first created,
     * so changes made after that point do not reach an existing dialog.
     */
    private Matrix matrix;
    private int settingMode;


    public PreViewGroup(ConstraintLayout container) {
        this.container = container;
        previewRect = new Rect(0, 0, 0, 0);

        cameraView = container.findViewById(R.id.preview_camera);
        // The clickListener field initializer runs before this constructor body, so the shared
        // handler is already non-null here.
        cameraView.setOnClickListener(clickListener);
        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout pass overwrites the bounds; for example, a camera laid out at
                // (600,100)-(700,250) reports exactly that Rect to the listener.
                previewRect.left = left;
                previewRect.top = top;
                previewRect.right = right;
                previewRect.bottom = bottom;
                if (listener != null) {
                    listener.onPreviewRectChanged(previewRect);
                }
            }
        });

        wineStatusText = container.findViewById(R.id.preview_wine_status);
        barWineStatusText = container.findViewById(R.id.bar_wine_status);
        wineStatusAnim = container.findViewById(R.id.preview_wine_status_anim);
        barWineStatusAnim = container.findViewById(R.id.bar_wine_status_anim);
        wineAnimText = container.findViewById(R.id.bar_wine_animation);
        wineStatusBg = container.findViewById(R.id.preview_wine_status_bg);

        settingView = container.findViewById(R.id.preview_setting);
        settingView.setOnClickListener(clickListener);
        wineStatusText.setOnClickListener(clickListener);
        wineStatusAnim.setOnClickListener(clickListener);
        barWineStatusText.setOnClickListener(clickListener);
        barWineStatusAnim.setOnClickListener(clickListener);

        previewBg = container.findViewById(R.id.preview_bg);
        // The stage 2 bitmap is read once at construction, so a later change to that resource file
        // is not picked up by this instance.
        levelDrawable = new BitmapDrawable(this.container.getResources(), BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_wine_status_2")));
    }

    /**
     * Mode and matrix are kept only until the dialog is created in showSettingDialog.
     */
    public void setPreviewMatrix(Matrix matrix, int mode) {
        this.matrix = matrix;
        this.settingMode = mode;
    }

    /**
     * 预览模式
     * <p>
     * 隐藏
     * cameraView隐藏
     * wineStatusText醉酒等级隐藏
     * previewBg隐藏
     * wineStatusBg隐藏
     * wineStatusAnim隐藏
     * settingView隐藏
     * <p>
     * 然后：
     * settingDialog显示
     * 修改previewRect
     */
    public void hidePreview(String from) {
        // The preview area becomes the whole screen, e.g. (0,0,1080,1920) on a 1080x1920 display;
        // this happens even without a listener, but it is only reported, and the dialog only
        // shown, when a listener is set.
        previewRect.left = 0;
        previewRect.top = 0;
        previewRect.right = DisplayUtils.getScreenWidth();
        previewRect.bottom = DisplayUtils.getScreenHeight();
        if (listener != null) {
            showSettingDialog(matrix, settingMode);
            wineStatusText.setVisibility(View.GONE);
            wineStatusAnim.setVisibility(View.GONE);
            barWineStatusText.setVisibility(View.GONE);
            barWineStatusAnim.setVisibility(View.GONE);
            previewBg.setVisibility(View.GONE);
            wineStatusBg.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
            listener.onPreviewRectChanged(previewRect);
            // The from value tags the analytics event with the entry point; the setting button
            // passes "1".
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_vitualsetting_bar", "from", from);
        }
    }

    /**
     * 恢复预览
     */
    public void updateViewsVisibility(boolean show, boolean isBackground) {
        // isBackground takes precedence over show: in that case the overlay views are shown while
        // previewBg is INVISIBLE. The bar status views depend only on show; for example,
        // show=false with isBackground=true makes both the camera and the bar status views
        // visible.
        if (isBackground) {
            previewBg.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.VISIBLE);
            wineStatusText.setVisibility(View.VISIBLE);
            wineStatusBg.setVisibility(View.VISIBLE);
            wineStatusAnim.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.VISIBLE);
        } else if (show) {
            wineStatusText.setVisibility(View.VISIBLE);
            previewBg.setVisibility(View.VISIBLE);
            wineStatusBg.setVisibility(View.VISIBLE);
            wineStatusAnim.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.VISIBLE);
            cameraView.setVisibility(View.VISIBLE);
        } else {
            wineStatusText.setVisibility(View.INVISIBLE);
            previewBg.setVisibility(View.INVISIBLE);
            wineStatusBg.setVisibility(View.INVISIBLE);
            wineStatusAnim.setVisibility(View.INVISIBLE);
            settingView.setVisibility(View.INVISIBLE);
            cameraView.setVisibility(View.INVISIBLE);
        }
        if (show) {
            barWineStatusText.setVisibility(View.GONE);
            barWineStatusAnim.setVisibility(View.GONE);
        } else {
            barWineStatusText.setVisibility(View.VISIBLE);
            barWineStatusAnim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog and its callback bridge are built once and reused; later calls only reshow it and
     * resync its selections with current values.
     */
    private void showSettingDialog(Matrix matrix, int mode) {
        if (settingDialog == null) {
            settingDialog = new PreViewSettingDialog(container.getContext());
            // The matrix and mode reach the dialog only here, at creation time.
            settingDialog.updateVirtualBackground(matrix, mode);
            settingDialog.setSettingListener(new PreViewSettingDialog.OnPreViewSettingListener() {

                @Override
                public void onVirtualModeChanged(boolean virtual) {
                    if (listener != null) {
                        listener.onSettingToggled(virtual);
                    }
                }

                @Override
                public void onVirtualNumberChanged(String virtualName) {

                }

                @Override
                public void onBeautyChanged(float whitenFace, float mattingFace, float bigEye, float face) {
                    if (listener != null) {
                        listener.onPreviewRangeChanged(whitenFace, mattingFace, bigEye, face);
                    }
                }

                @Override
                public void onMengyanChanged(boolean enable, String beautyName) {
                    if (listener != null) {
                        listener.onSettingChanged(enable, beautyName);
                    }
                }

                @Override
                public void onEffectChanged(boolean enable, String effectName) {
                    if (listener != null) {
                        listener.onSettingConfirmed(enable, effectName);
                    }
                }

                @Override
                public void onSettingsClosed(String mode, boolean virtualOn, String virtualName) {
                    if (listener != null) {
                        listener.onSettingSubmitted(mode, virtualOn, virtualName);
                    }
                }
            });
        }
        // The listener is non-null here because the only caller, hidePreview, checks it before
        // calling.
        settingDialog.showWithSettings(listener.isPreviewActive(), listener.getBarId(), listener.getWineTitle(), listener.getWineLevel());
        // The selections are synced as type 3, using the stored level from BarStateManager as the
        // before value and the listener's level as the current one.
        settingDialog.syncSelections(3, BarStateManager.getInstance().getWineLevel(), listener.getWineLevel());
        settingDialog.refreshSelections();
        if (listener != null) {
            // The listener is told the preview is dismissed right after the dialog is shown, since
            // the dialog now covers the preview.
            listener.onPreviewDismissed();
        }

    }

    /**
     * 预览相关监听送设置监听
     */
    public void setOnPreViewListener(OnPreViewListener listener) {
        this.listener = listener;
    }

    /**
     * 直播间进来显示的醉酒值
     *
     * @param wineTitle 品牌
     * @param wineValue 醉酒度
     */
    public void setWineValue(String wineTitle, String wineName, int wineValue) {
        // The background loads asynchronously, while the labels and icons update immediately. The
        // stage icon is set without the pulse that updateWineValue plays when the stage rises.
        loadBackground(wineTitle, wineName, wineValue);
        if (settingDialog != null) {
            // The dialog is synced whenever it exists, even if hidden, unlike in updateWineValue.
            settingDialog.syncSelections(3, BarStateManager.getInstance().getWineLevel(), wineValue);
        }
        wineStatusText.setText("醉酒值 " + wineValue);
        barWineStatusText.setText(String.valueOf(wineValue));

        // Resets the remembered stage, so the next updateWineValue compares against this value.
        wineLevel = BarResManager.getInstance().getStageIndex(wineValue);
        setLevelBackground(wineLevel, wineStatusAnim);
        setLevelBackground(wineLevel, barWineStatusAnim);
    }

    public void loadBackground(String wineTitle, String wineName, int wineValue) {
        // The path is keyed by title, name and value as a string; an empty result skips loading
        // and leaves the current background in place.
        String url = BarResManager.getInstance().getVirtualPath(wineTitle, wineName, String.valueOf(wineValue));
        if (!TextUtils.isEmpty(url)) {
            JobWorker.submit(new JobWorker.Task() {

                @Override
                public Object doInBackground() {
                    // Decoding runs in JobWorker's background step, and the result is handed to
                    // onComplete for display.
                    return decodeUrl();
                }

                @Override
                public void onComplete(Object o) {
                    showBitmap((Bitmap) o);
                }

                public Bitmap decodeUrl() {
                    return BitmapUtilsLite.loadBitmapFromPath(url);
                }

                public void showBitmap(Bitmap bitmap) {
                    // A failed decode (null) keeps the previous background instead of clearing it.
                    if (bitmap != null) {
                        previewBg.setImageBitmap(bitmap);
                    }
                }

            });
        }
    }

    /**
     * 更新醉酒值
     */
    public void updateWineValue(int type, int beforeValue, int wineValue) {
        // The dialog is synced only while it is visible, using the caller's type and before value.
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.syncSelections(type, beforeValue, wineValue);
        }
        wineStatusText.setText("醉酒值 " + wineValue);
        barWineStatusText.setText(String.valueOf(wineValue));

        int level = BarResManager.getInstance().getStageIndex(wineValue);
        // A rising stage, e.g. from 1 to 2, pulses both icons and swaps the image mid-pulse; an
        // equal or lower stage, e.g. from 3 to 2, swaps the image directly.
        if (wineLevel < level) {
            wineLevel = level;
            playPulseAnimation(level, wineStatusAnim);
            playPulseAnimation(level, barWineStatusAnim);
        } else if (wineLevel >= level) {
            wineLevel = level;
            setLevelBackground(wineLevel, wineStatusAnim);
            setLevelBackground(wineLevel, barWineStatusAnim);
        }
    }

    /**
     * 更新酒吧底部醉酒动画
     */
    public void setBarStatusVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the views' layout space, so the surrounding bar layout
        // does not shift.
        if (barWineStatusText != null) {
            barWineStatusText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (barWineStatusAnim != null) {
            // Stops any view Animation running on the icon before its visibility changes.
            barWineStatusAnim.clearAnimation();
            barWineStatusAnim.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 醉酒动画
     */
    private void playPulseAnimation(final int level, final View view) {

        // No properties are set on the ViewPropertyAnimator, so it only waits 200 ms. Its end
        // callback then swaps the image and plays a 100 ms fade-in together with a scale to 3x
        // that repeats in reverse, so the icon returns to 1x about 200 ms later.
        view.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator p1) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setLevelBackground(level, view);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0, 1});
                objectAnimator.setDuration(100);

                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 3.0f});
                objectAnimator2.setRepeatCount(1);
                objectAnimator2.setRepeatMode(ObjectAnimator.REVERSE);
                objectAnimator2.setDuration(100);

                ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 3.0f});
                objectAnimator3.setRepeatCount(1);
                objectAnimator3.setRepeatMode(ObjectAnimator.REVERSE);
                objectAnimator3.setDuration(100);

                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.play(objectAnimator3).with(objectAnimator2).with(objectAnimator);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator p1) {

            }

            @Override
            public void onAnimationRepeat(Animator p1) {

            }
        }).setDuration(200).start();
    }

    /**
     * 设置背景图片
     */
    private void setLevelBackground(int level, View view) {
        // Stages outside 1 to 4 leave the current background unchanged.
        switch (level) {
            case 1:
                view.setBackgroundResource(R.drawable.bar_wine_status_1);
                break;
            case 2:
                view.setBackgroundDrawable(levelDrawable);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.bar_wine_status_3);
                break;
            case 4:
                view.setBackgroundResource(R.drawable.bar_wine_status_4);
                break;
        }
    }

    /**
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Camera taps are consumed with no action. The setting button opens the setting
            // dialog. Any of the four wine-status views opens the wine-status web page, or shows a
            // no-network toast when offline.
            int id = view.getId();
            if (id == R.id.preview_camera) {
                return;
            }

            if (id == R.id.preview_setting) {
                hidePreview("1");
                return;
            }

            if (id == R.id.preview_wine_status || id == R.id.preview_wine_status_anim
                    || id == R.id.bar_wine_status || id == R.id.bar_wine_status_anim) {
                if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                    return;
                }
                JumpUtils.H5Dialog.create(HttpConstant.Bar.WINE_STATUS_PAGE).setFullScreen(false).show();
            }
        }
    };

    /**
     * 显示醉酒值动画
     */
    public void showWineAnimation(int value) {
        // A zero change shows nothing. The text gets an explicit plus sign only for positive
        // values, e.g. 5 becomes "醉酒值+5" and -3 becomes "醉酒值-3".
        if (value == 0) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(container.getContext(), R.anim.bar_drink_wine);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation p1) {
                wineAnimText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation p1) {
                wineAnimText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation p1) {

            }
        });
        // Clearing the previous animation first lets rapid successive changes restart the float-up
        // instead of stacking on top of it.
        wineAnimText.clearAnimation();
        wineAnimText.setText("醉酒值" + (value > 0 ? "+" : "") + value);
        wineAnimText.startAnimation(animation);
    }

    /**
     * 横竖屏切换到相机底部位置适配
     */
    public void adjustCameraPosition(boolean isOnPause, int top) {
        // The existing constraints are cloned, then the camera is pinned to the parent's right and
        // bottom (id 0 is the parent).
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        constraintSet.connect(R.id.preview_camera, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT);
        if (isOnPause) {
            // When paused, the bottom margin is top plus 8dp; e.g. top=200 on a 3x density screen
            // gives 200+24=224 px. Otherwise the margin is a fixed 70dp.
            constraintSet.connect(R.id.preview_camera, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, top + DisplayUtils.dip2px(8.0F));
        } else {
            constraintSet.connect(R.id.preview_camera, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, DisplayUtils.dip2px(70.0F));
        }
        constraintSet.applyTo(container);
    }

    /**
     * 通知资源加锁
     */
    public void onResourceLockChanged(BarResourceLock lock) {
        // The lock is forwarded only to a visible dialog. A type 3 lock reloads the background,
        // and in that case the listener is read, so it must be set.
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.onResourceLocked(lock);
        }
        if (lock != null && lock.type == 3) {
            // The listener's bar id is passed in the wine-name slot and its wine level in the
            // value slot of loadBackground.
            loadBackground(listener.getWineTitle(), listener.getBarId(), listener.getWineLevel());
        }
    }

    /**
     * 是否显示设置
     */
    public boolean isSettingShowing() {
        // Reports false before the dialog has been created.
        return settingDialog != null && settingDialog.isShowing();
    }

    public void dismissSetting() {
        if (isSettingShowing()) {
            settingDialog.dismiss();
        }
    }

    /**
     * Reports false unless the dialog is visible; otherwise returns the dialog's current
     * virtual-mode state.
     */
    public boolean isSettingToggled() {
        if (isSettingShowing()) {
            return settingDialog.isVirtualMode();
        }
        return false;
    }

    /**
     * Reports false unless the dialog is visible; otherwise returns the result of the dialog's
     * applyVirtualSettings.
     */
    public boolean isSettingCancelable() {
        if (isSettingShowing()) {
            return settingDialog.applyVirtualSettings();
        }
        return false;
    }

    /**
     * Affects only a dialog that has not yet been created, because the matrix is handed over at
     * creation.
     */
    public void clearMatrix() {
        matrix = null;
    }

    /**
     * Only refreshes the selections of a visible dialog; it does not dismiss it.
     */
    public void hideSettingDialog(int modePreview) {
        if (isSettingShowing()) {
            settingDialog.refreshSelections();
        }
    }

    /**
     * 预览相关监听
     */
    public interface OnPreViewListener {

        /* 设置 */
        void onSettingSubmitted(String mode, boolean virtualOn, String virtualName);

        /**
         * Passed as the first argument to showWithSettings each time the dialog opens.
         */
        boolean isPreviewActive();

        /**
         * 预览界面区域大小改变
         */
        void onPreviewRectChanged(Rect previewRect);

        /* 开启/关闭虚拟房间 */
        void onSettingToggled(boolean virtual);

        /* 预览调整 */
        void onPreviewRangeChanged(float whitenFace, float mattingFace, float bigEye, float face);

        /* 选择美颜 */
        void onSettingChanged(boolean enable, String beautyName);

        /* 选择滤镜 */
        void onSettingConfirmed(boolean enable, String effectName);

        /**
         * Called immediately after the setting dialog is shown.
         */
        void onPreviewDismissed();

        /* 品牌 */
        String getWineTitle();

        /* 醉酒值 */
        int getWineLevel();

        /**
         * Used as the bar id when opening the dialog, and as the wine name when a type 3 lock
         * reloads the background.
         */
        String getBarId();
    }

}
