/*
 * A RelativeLayout overlay that records a short clip from a live stream, then watermarks it, saves
 * it to the gallery, uploads it and opens a publish dialog. The record button and click handlers
 * start and stop capture, but the listener does the capture itself and reports back through
 * onRecordStopped and onRecordResult. A Timer posts ticks to a main-looper handler, which updates
 * the elapsed time and stops at the maximum; upload callbacks reach the same handler as messages
 * 30 to 33. The flags isRecording, isStopping, isProcessing, isWaiting, isCancelled and uploadDone
 * carry the shared state. setListener and setRecordArgs must be called before recording, because
 * listener and anchorView are dereferenced without null checks.
 */
package com.bralefen.views.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import com.rallavel.lib.asocial.utils.ShareUtil;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.cloudcontrol.config.RecordScreenConfig;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.VideoWaterMarkManager;
import com.bralefen.effvideo.view.VideoRecordButton;
import com.bralefen.env.AppEnvLite;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.screenrecorder.UploadVideoHelper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MediaStoreCompat;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HorizonalProgressView;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.record.views.LiveRecordPublishView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveRecordView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Static, so every constructor overwrites it from RecordScreenConfig seconds times 1000 and
     * all instances share the last value; 5000 holds only until the first view is built.
     */
    public static int minRecordMs = 5000;
    /**
     * Timer period, so the elapsed display and progress ring update about twice per second.
     */
    private static int timerIntervalMs = 500;
    /**
     * Static like minRecordMs and replaced by the constructor; a tick at or past this many
     * milliseconds stops the recording in handleMessage.
     */
    public static int maxRecordMs = 30000;
    /**
     * Read once at class load. Index 0 is the seconds a recording must run before a stop tap
     * counts (stopRecordOnClick); index 1 is the seconds that must pass after stopTime before a
     * new start is allowed (checkCanRecord).
     */
    private static final int[] recordTimeLimits = RecordScreenConfig.getCoolTime();
    private View restartButton;
    private View anchorView;
    private TextView statusText;
    private View finishButton;
    private View cancelButton;
    private View topBar;
    private View blinkView;
    private TextView timeText;
    private HorizonalProgressView progressView;
    private View recordPanel;
    private VideoRecordButton recordButton;
    private BundleData bundle;
    private LiveRecordPublishView publishView;
    private View doneButton;
    /**
     * Set from the clock on each tick and at stop, and zeroed by resetState; cancelVideoRecord
     * compares this stored value, not a fresh reading, with minRecordMs.
     */
    private long elapsedMs;
    private RecordViewListener listener;
    private boolean isPortrait = true;
    private int videoWidth;
    private int videoHeight;
    /**
     * Bound to the main looper, so messages sent from the Timer thread and the upload worker
     * threads are handled in handleMessage on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private Timer timer = null;
    private TimerTask timerTask = null;
    private int textColor;
    private String videoId;
    private UploadVideoHelper uploadHelper = null;
    private boolean isActivityStopped = false;
    /**
     * True once the clip has gone down the upload path (kept stop, message 30, retry); it blocks
     * new recordings and sends cancel requests to showUploadTips.
     */
    private boolean isProcessing = false;
    /**
     * True after an upload failure until the retry button is pressed; it makes showUploadTips
     * offer the cancel-upload dialog and stops onRecordStopped from overwriting the retry text via
     * resetState.
     */
    private boolean isWaiting = false;
    /**
     * Atomic because onUploadSuccess sets it on a worker thread and UI code consumes it with
     * compareAndSet, so message 32 goes out at most once per success.
     */
    private AtomicBoolean uploadDone = new AtomicBoolean(false);
    /**
     * When true, goShareVideo returns early, stopRecordVideo keeps the recording widgets as they
     * are, and message 32 does not open the publish dialog.
     */
    private boolean isCancelled = false;
    /**
     * Stream position read from the listener in startRecord and stored in the upload bundle.
     */
    private long streamTime = 0L;
    /**
     * Set in startRecordVideo and set again in startRecord, so elapsed time counts from the later
     * call; resetState sets it to 0.
     */
    private long startTime = 0L;
    private long lastStartTime = 0L;
    private long stopTime = 0L;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    /**
     * Switches the panel into upload mode: record panel, restart and done buttons hidden, a
     * disabled retry button and the progress bar shown, top bar hidden.
     */
    private void resetRecordingViews() {
        if (recordPanel != null) {
            recordPanel.setVisibility(View.INVISIBLE);
        }
        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        setBottomVisible(false);
        if (finishButton != null) {
            finishButton.setEnabled(false);
            finishButton.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        topBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Set by stopRecordVideo and cleared only in resetState, so a kept clip that is not reset
     * stays in the stopping state until onRecordStopped runs.
     */
    private boolean isStopping = false;
    /**
     * Returns true when the click must be swallowed because another click was accepted less than
     * 1000 ms earlier. While stopping it returns false without arming the lock, so checkCanRecord
     * and stopRecordOnClick test isStopping themselves.
     */
    private boolean guardClick(View view) {
        if (isStopping){
            return false;
        }
        if (isClickBlocked) {
            return true;
        } else {
            isClickBlocked = true;
            postUnlockClick (view);
            return false;
        }
    }

    /**
     * No-op unless recording. A clip is kept only when elapsed >= minRecordMs and force is false:
     * isProcessing is set, the view switches to upload mode unless cancelled, and
     * onRecordStop(true, status) follows. Otherwise state is reset, an optional toast or retry
     * timer is chosen, and onRecordStop(false, status) follows. Example: with min 5000, an
     * unforced stop at 3200 ms shows the too-short toast with 5 and reports false.
     */
    private void stopRecordVideo(boolean force, boolean showToast, int status, String message) {
        if (!isRecording) {
            return;
        }
        isStopping = true;
        // Feeds the cooldown check in checkCanRecord, which measures from the last stop.
        stopTime = System.currentTimeMillis();

        isRecording = false;
        // Read while startTime is still set, because resetState later zeroes it.
        elapsedMs = getElapsedTime();
        // -6: restart, the recording widgets stay as they are
        if (status != -6) {
            topBar.setVisibility(View.INVISIBLE);
            blinkView.clearAnimation();
            recordButton.setRecording(false);
            recordButton.setProgress(0, false);
            recordButton.setTouching(false);
        }
        // In this kept branch resetState runs only when not cancelled; a cancelled keep, such as
        // status -8 from cancelVideoRecord, leaves the widgets and the timer as they are.
        if (elapsedMs >= minRecordMs && !force) {
            isProcessing = true;
            isWaiting = false;
            if (!isCancelled) {
                resetRecordingViews();
                resetState();
            }
            if (listener != null) {
                LogManager.getInstance ().d ("LiveRecordView" + "stopRecordVideo()" + " mRecorderListener.onStopRecord(true," + status + ");");
                listener.onRecordStop(true, status);
            }
        } else {
            resetState();
            if (TextUtils.isEmpty(message)) {
                if (!force && showToast) {
                    // Integer division turns milliseconds into whole seconds for the message, so
                    // 5000 becomes 5.
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_too_short, minRecordMs / 1000));
                }
                if (force && showToast) {
                    // The pending callback is removed first so only one retryRunnable is queued;
                    // after 3 s it clears hasReachedLimit if no new recording has begun.
                    removeCallbacks(retryRunnable);
                    postDelayed(retryRunnable, 3000);
                }
            } else if (showToast) {
                ToastUtils.showToast(AppEnvLite.getContext(), message);
            }
            if (listener != null) {
                LogManager.getInstance ().d ("LiveRecordView" + "stopRecordVideo()" + " mRecorderListener.onStopRecord(false," + status + ");");
                listener.onRecordStop(false, status);
            }
        }
    }

    private String shareFrom = "";
    private String shareTag = "";
    private String shareExtra = "";

    /**
     * A forced stop with a toast request and status -3; when not recording it does nothing, so
     * dismissRecordView can call it at any time.
     */
    private void cancelRecord() {
        LogManager.getInstance ().d ("LiveRecordView" + "cancelRecord()" + " stopRecordVideo");
        stopRecordVideo(true, true, -3, null);
    }

    private boolean isViewShown = false;
    private boolean isFullScreen = false;
    private boolean hasReachedLimit = false;

    /**
     * Restores the idle layout: record panel visible, restart and retry hidden, and the done
     * button shown again only if setShowBottomBar enabled it.
     */
    private void resetViews() {
        if (recordPanel != null) {
            recordPanel.setVisibility(View.VISIBLE);
        }
        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        if (finishButton != null) {
            finishButton.setEnabled(false);
            finishButton.setVisibility(View.INVISIBLE);
        }
        if (doneButton != null) {
            updateBottomBar();
        }
    }

    /**
     * Builds the publish view and, for a BaseFragmentActivity, registers it for activity events.
     * If setData rejects the bundle, the registration is undone, the view is recycled and no
     * dialog opens. Otherwise a full-size bottom dialog hosts it; dismissing unregisters and
     * recycles, back presses go to the publish view and are consumed, and init waits until the
     * dialog is attached to a window. listener must be non-null here for isBusy.
     */
    private void showPublishDialog(Activity activity, BundleData bundleData, boolean fullScreen) {
        isPublishShowing = true;
        HJDialogBuilder builder = HJDialogBuilder.create(activity);
        publishView = new LiveRecordPublishView();
        if(activity instanceof BaseFragmentActivity ){
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)activity;
            baseFragmentActivity.registerActEventListener(publishView);
        }
        publishView.setNobleInvisibleCallBack(invisibleCallBack);
        publishView.setContentView(activity, fullScreen?R.layout.new_layout_video_publish_pop_window_fullscreen:R.layout.new_layout_video_publish_pop_window);
        boolean result = publishView.setData(activity, bundleData,listener.isBusy());
        if (!result) {
            isPublishShowing = false;
            if(activity instanceof BaseFragmentActivity ){
                ((BaseFragmentActivity)activity).unRegisterActEventListener(publishView);
            }
            publishView.recycle();
            return;
        }
        final CustomBaseDialog dialog = builder.setCancelable(true)
                .setStyle(R.style.live_record_dialog).setGravity(Gravity.BOTTOM)
                .setWidth(-1).setHeight(-1).build();

        dialog.setContentView(publishView.getContentView());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isPublishShowing = false;
                if(activity instanceof BaseFragmentActivity ){
                    BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)activity;
                    baseFragmentActivity.unRegisterActEventListener(publishView);
                }
                publishView.recycle();
            }
        });
        dialog.setOnBackPressedListener(new CustomBaseDialog.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                publishView.onBackPressed();
                return true;
            }
        });
        publishView.setLiveRecordCallback(new LiveRecordPublishView.LiveRecordCallback() {
            @Override
            public void close() {
                dialog.dismiss();
            }
        });
        dialog.setAttachListener(new CustomBaseDialog.AttachListener() {
            @Override
            public void onAttachedToWindow() {
                publishView.init();
            }

            @Override
            public void onDetachedFromWindow() {

            }
        });
        dialog.show();
    }

    /**
     * Cancels and nulls the Timer and its task so startTimer builds fresh ones, since
     * java.util.Timer and TimerTask cannot be scheduled again once cancelled; queued tick messages
     * 22 are dropped too.
     */
    private void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (handler != null) {
            handler.removeMessages(22);
        }
    }

    /**
     * Below Android Q, writing to shared storage needs WRITE_EXTERNAL_STORAGE, so without it the
     * method returns false and saves nothing. The result is a lookup of the display name in
     * MediaStore after the save, not the save call's own outcome. It runs on a JobWorker
     * background thread.
     */
    private boolean saveVideoToGallery(String path,String displayName) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(BaseApplication.getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        MediaStoreCompat.INSTANCE.saveToMediaStore(path,MediaStoreCompat.DIR_TYPE.VIDEO, displayName);
        boolean isSuccess = MediaStoreCompat.INSTANCE.existsInMediaStore(MediaStoreCompat.DIR_TYPE.VIDEO, displayName);
        return isSuccess;
    }

    /**
     * Relative to startTime, which resetState sets to 0; callers read it only while isRecording is
     * true.
     */
    private long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // The recording check keeps a new recording's limit flag from being cleared by a retry
            // posted for an older one.
            if (!isRecording) {
                resetLimitFlag();
            }
        }
    };

    /**
     * Set true in startRecordVideo before the listener has begun capturing, and false in
     * stopRecordVideo and resetState.
     */
    private boolean isRecording;

    /**
     * A forced, silent stop with status -6 that leaves the recording widgets in place; when
     * onRecordStopped later gets -6, it posts startRecordVideo(true).
     */
    private void restartRecordVideo() {
        LogManager.getInstance ().d ("LiveRecordView" + "restartRecordVideo" + " stopRecordVideo ScreenVideoRecorder.Status.USER_RESTART");
        stopRecordVideo(true, false, -6, null);
    }

    /**
     * One lock for all clicks handled here and for the record button; an accepted click holds it
     * for 1000 ms.
     */
    protected boolean isClickBlocked = false;
    private String saveDir;

    /**
     * Returns early when cancelled or when the listener reports busy. For a non-empty path it
     * starts watermarking into path + ".water.mp4" and saves the result to the gallery in the
     * background. Without waiting for that, it builds the upload bundle with both paths and starts
     * the upload. Example: "/tmp/video_1.mp4" gets watermark path "/tmp/video_1.mp4.water.mp4"; an
     * empty path leaves the watermark path "" and skips watermarking.
     */
    private void goShareVideo(String videoPath, String videoName) {

        if (isCancelled) {
            return;
        }
        if (listener!= null &&listener.isBusy()) {
            return;
        }

        String shareUrl = "";
        if (!TextUtils.isEmpty(videoPath)) {
            shareUrl = videoPath + ".water.mp4";
            String waterMarkText = ShareUtil.getWaterMarkText(this.shareFrom);
            VideoWaterMarkManager.getInstance().addWaterMark(waterMarkText, videoPath, shareUrl, videoWidth, videoHeight, 0, new VideoWaterMarkManager.VideoWaterMarkListener() {
                @Override
                public void onSuccess(final String path) {
                    JobWorker.submit(new JobWorker.Task<Object>() {

                        @Override
                        public Object doInBackground() {
                            // The gallery entry is named after the original recording, while its
                            // content is the watermarked file.
                            String displayName = FileUtilsLite.getFileName(videoPath);
                            return saveVideoToGallery(path, displayName);
                        }

                        @Override
                        public void onComplete(Object result) {
                            super.onComplete(result);
                            // Boolean.TRUE.equals also handles a null result, so the toast appears
                            // only after a confirmed save.
                            if (Boolean.TRUE.equals(result)) {
                                ToastUtils.showToastRes(BaseApplication.getContext(), com.bralefen.localvideosdk.R.string.video_saved_to_gallery);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int progress, int count) {

                }

            });
        }

        bundle = BundleData.create().setVideoPath(videoPath)
                .setVideoName(videoName).setWaterMarkPath(shareUrl).setUserId(UserUtilsLite.getUserId())
                .setShareTag(shareTag).setShareExtra(shareExtra).setUserName(UserUtilsLite.getUserName())
                .setVideoId(videoId).setAuthorInfo(UserUtils.getMyAuthor());
        bundle.setStreamTime(streamTime);
        // 1 is stored for portrait and 2 for any other orientation.
        bundle.setOrientation(isPortrait?1:2);
        // Every callback runs on a worker thread and only relays to the handler: progress goes out
        // as message 31, errors as 33, and success sets uploadDone and posts to the UI thread to
        // send 32.
        uploadHelper = new UploadVideoHelper(new UploadVideoHelper.UploadVideoListener() {

            @Override
            public boolean shouldCancel() {
                // Lets the helper abort the upload while the host reports busy, the same test
                // goShareVideo makes before starting.
                return listener != null && listener.isBusy();
            }

            @Override
            @WorkerThread
            public void onStartUpload(String srcPathOfVideo) {
            }

            @Override
            @WorkerThread
            public void onProgress(float i) {
                Message message = handler.obtainMessage(31);
                // The fraction becomes a whole percent for the bar, whose max is 100; 0.427
                // becomes 42.
                message.arg1 = (int) (i * 100);
                handler.sendMessage(message);
            }

            @Override
            @WorkerThread
            public void onUploadSuccess() {
                LogManager.getInstance ().d ("mUploadVideoHelper onUpLoadSuccess");
                // Set before the UI hop, so if the upload-tip dialog is open, its OK button can
                // consume the flag later and deliver the result.
                uploadDone.set(true);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the upload-tip dialog is showing, the result is left in uploadDone
                        // for that dialog's OK handler.
                        if (isActivityStopped || (uploadTipDialog != null && uploadTipDialog.isShowing())) {
                            return;
                        }
                        // compareAndSet makes this path and the dialog's OK handler mutually
                        // exclusive, so only one message 32 is sent.
                        if (uploadDone.compareAndSet(true, false)) {
                            Message message = handler.obtainMessage(32);
                            message.obj = bundle;
                            handler.sendMessage(message);
                        }
                    }
                });

            }

            @Override
            @WorkerThread
            public void onUploadError(String error) {
                handler.sendEmptyMessage(33);
            }
        }, false);
        ArrayList<String> whoCanSee = new ArrayList<String>();
        // Message 30 is queued before the upload begins, so the view enters upload mode before any
        // progress message.
        handler.sendEmptyMessage(30);
        uploadHelper.setTitle("").setVisibleUsers(whoCanSee).upload(bundle);

    }

    private long lastClickTime = -1L;

    private TextView tipText;
    private View tipView;

    public LiveRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the shared static limits with config seconds times 1000, so a configured minimum of
     * 3 becomes 3000 ms for all instances.
     */
    public LiveRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minRecordMs = RecordScreenConfig.getMinTime() * 1000;
        maxRecordMs = RecordScreenConfig.getMaxTime() * 1000;
        initView(context);
    }

    private void initView(Context context) {
        // The layout must contain every id looked up below; most are used without null checks.
        inflate(context, R.layout.layout_live_video_record_view, this);

        cancelButton = findViewById(R.id.live_record_cancel);
        cancelButton.setOnClickListener(this);
        recordPanel = findViewById(R.id.live_record_panel);
        topBar = findViewById(R.id.live_record_top_bar);
        // the top bar grows by the status bar inset
        int topPadding = context.getResources().getDimensionPixelOffset(R.dimen.live_record_top_bar_height) + MarginWindowInsetsKt.getStatusBarHeight();
        topBar.getLayoutParams().height = topPadding;
        topBar.setPadding(0, MarginWindowInsetsKt.getStatusBarHeight(), 0, 0);
        topBar.requestLayout();
        timeText = (TextView) findViewById(R.id.live_record_time);
        blinkView = findViewById(R.id.live_record_blink);
        findViewById(R.id.live_record_close).setOnClickListener(this);
        recordButton = (VideoRecordButton) findViewById(R.id.live_record_button);
        recordButton.setRecordEnabled(true);
        // Passes the same millisecond minimum to the button that stopRecordVideo uses.
        recordButton.setMinDuration (minRecordMs);
        recordButton.setOnEventListener(new VideoRecordButton.OnEventListener() {
            @Override
            public boolean onStartRecord(boolean capturePhoto, boolean longPress) {
                hideTip();
                boolean result = checkCanRecord();
                if (result && longPress) {
                    cancelButton.setVisibility(INVISIBLE);
                    restartButton.setVisibility(INVISIBLE);
                }
                return result;
            }

            @Override
            public void onShowTip(int hintResId) {
                showCountdownTip(StringUtils.getString(hintResId), 1);
            }

            @Override
            public boolean onStopRecord(boolean singleTap, boolean capturePhoto) {
                hideTip();
                cancelButton.setVisibility(View.VISIBLE);
                boolean result = stopRecordOnClick(singleTap, capturePhoto);

                if (!result){
                    restartButton.setVisibility(VISIBLE);
                }

                return result;
            }

            @Override
            public void onTouchChanged(boolean capturePhoto) {
                hideTip();
            }

        });
        restartButton = findViewById (R.id.live_record_restart);
        doneButton = findViewById(R.id.live_record_confirm);
        doneButton.setOnClickListener(this);
        finishButton = findViewById(R.id.live_record_upload_retry);
        progressView = (HorizonalProgressView) findViewById(R.id.live_record_upload_progress);
        statusText = (TextView) findViewById(R.id.live_record_upload_status);

        finishButton.setVisibility(INVISIBLE);
        finishButton.setOnClickListener(this);
        progressView.setMax(100.0F);
        progressView.setRounded(true);
        // Reapplied to the status text when an upload fails.
        textColor = getResources().getColor(com.qihoo.qchatkit.R.color.white);
        progressView.setProgressColor(getResources().getColor(com.bralefen.localvideosdk.R.color.video_progress));

        // Clears any limit flag before the first recording, then wires the restart button.
        resetLimitFlag();
        initTipsButton();
    }

    private void resetLimitFlag() {
        hasReachedLimit = false;
    }

    /**
     * Views are looked up when a tip is shown, so hideTip does nothing until the first tip.
     */
    private void initTipViews() {
        if (getContext() == null) {
            return;
        }
        tipText = (TextView) findViewById(R.id.live_record_tip_text);
        tipView = findViewById(R.id.live_record_tip_layout);
    }

    /**
     * The close button acts only when idle; during recording or upload the click is ignored, while
     * the cancel button always reaches cancelVideoRecord.
     */
    private void onCancelClick() {
        if (isRecording || isProcessing) {
        } else {
            cancelVideoRecord(null);
        }
    }

    /**
     * Retry after a failed upload: the helper re-sends, the waiting state ends and the panel
     * returns to upload mode at 0 percent.
     */
    private void onFinishClick() {
        if (uploadHelper != null) {
            uploadHelper.retry();
        }
        isWaiting = false;
        isProcessing = true;
        resetRecordingViews();
        progressView.setProgress(0);
        if (statusText != null) {
            statusText.setText(StringUtils.getString(R.string.live_record_uploading));
        }
    }

    /**
     * Set by the host through setCanRecord; false makes each start attempt show the disabled
     * toast.
     */
    boolean canRecord = true;

    /**
     * The checks run in order: click lock, stopping, processing or waiting, host permission, then
     * the cooldown since stopTime. When idle and the cooldown has passed, it starts recording
     * before returning true; when already recording it returns true without starting. Example:
     * with recordTimeLimits[1] = 10, a start 8000 ms after stopTime gets the too-frequent toast.
     */
    private boolean checkCanRecord() {
        if (guardClick(recordButton)) {
            return false;
        }
        if (isStopping){
            return false;
        }
        if (isProcessing || isWaiting) {
            return false;
        }
        if (!canRecord) {
            ToastUtils.showToastMessage (AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_disabled), false);
            return false;
        }
        if (!isRecording) {
            if (System.currentTimeMillis() - stopTime > recordTimeLimits[1] * 1000) {
                startRecordDelayed();
            } else {
                ToastUtils.showToastMessage (AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_too_frequent), false);
                return false;
            }
        }
        return true;
    }

    /**
     * While recording, a tap before recordTimeLimits[0] seconds does nothing and still returns
     * true. Past that, status -3 is used above minRecordMs and -7 otherwise, with singleTap passed
     * as force and capturePhoto as showToast. Example: limit 2 s, min 5000 ms: 1500 ms is ignored,
     * 3000 ms stops with -7, 6000 ms stops with -3. When not recording, the listener is told
     * onRecordStop(false, -7) unless stopping or processing.
     */
    private boolean stopRecordOnClick(boolean singleTap, boolean capturePhoto) {
        if (guardClick(recordButton)) {
            return false;
        }
        if (isRecording) {
            long timePassed = getElapsedTime();
            if (timePassed > recordTimeLimits[0] * 1000) {

                if (timePassed > minRecordMs) {
                    resetLimitFlag();
                    LogManager.getInstance ().d ("LiveRecordView" + "onClickStopRecord" + " stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
                    stopRecordVideo(singleTap, capturePhoto, -3, null);
                } else {
                    LogManager.getInstance ().d ("LiveRecordView" + "onClickStopRecord" + " stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
                    stopRecordVideo(singleTap, capturePhoto, -7, null);
                    resetBottomViews();
                }
            }
        } else {
            if (isStopping){
                return false;
            }
            if (isProcessing || isWaiting) {
                return false;
            }
            resetBottomViews();
            if (listener != null) {
                LogManager.getInstance ().d ("LiveRecordView" + "onClickStopRecord()" + " mRecorderListener.onStopRecord(false,ScreenVideoRecorder.Status.USER_STOP)");
                listener.onRecordStop(false, -7);
            }
        }
        return true;
    }

    public boolean isCancelled(){
        return isCancelled;
    }

    public boolean isViewShowing(){
        return isViewShown;
    }

    /**
     * Enters the waiting state: the retry button is enabled, the progress bar is hidden and
     * cleared, and the status shows the retry prompt.
     */
    private void onUploadFailed() {
        isWaiting = true;
        if (finishButton != null) {
            finishButton.setEnabled(true);
            finishButton.setVisibility(View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(INVISIBLE);
            progressView.setProgress(0);
        }
        if (statusText != null) {
            statusText.setTextColor(textColor);
            statusText.setText(StringUtils.getString(R.string.live_record_upload_retry));
        }
    }

    /**
     * Hides the view after a successful upload without stopping capture or cancelling the upload
     * helper, unlike dismissRecordView.
     */
    private void dismissView() {
        if(listener!= null){
            listener.onDismiss();
        }
        if (recordButton != null) {
            recordButton.setShowing(false);
        }
        setVisibility(INVISIBLE);
        isViewShown = false;
        resetLimitFlag();
        resetViews();
    }

    private void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    private CustomDialogNew stopDialog = null;
    /**
     * OK clears isCancelled first, because goShareVideo returns early while it is set. If the
     * upload has already finished, message 32 is sent with a new bundle that has no watermark
     * path, stream time or orientation; otherwise sharing starts. Cancel and back delete both
     * files and tear down the view.
     */
    private void showStopDialog(final String videoPath, final String videoName) {
        stopDialog = new CustomDialogNew(getContext());
        stopDialog.setTitleText(StringUtils.getString(R.string.live_record_stop_title));
        stopDialog.setContentText(StringUtils.getString(R.string.live_record_stop_message));
        stopDialog.setCanceledOnTouchOutside(false);
        stopDialog.setAutoDismiss(true);
        stopDialog.setOkText(StringUtils.getString(R.string.live_record_upload_ok));
        stopDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                isCancelled = false;
                if (uploadDone.get()) {
                    BundleData data = BundleData.create().setVideoPath(videoPath)
                            .setVideoName(videoName).setUserId(UserUtilsLite.getUserId())
                            .setShareTag(shareTag).setShareExtra(shareExtra).setUserName(UserUtilsLite.getUserName())
                            .setVideoId(videoId).setAuthorInfo(UserUtils.getMyAuthor());
                    Message message = handler.obtainMessage(32);
                    message.obj = data;
                    handler.sendMessage(message);
                } else {
                    goShareVideo(videoPath, videoName);
                }
            }

            @Override
            public void onClickCancel() {
                FileUtilsLite.deleteRecursive(videoPath);
                FileUtilsLite.deleteRecursive(videoName);
                dismissRecordView();
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onBackPressed() {
                onClickCancel();
                if(stopDialog!=null) {
                    stopDialog.dismiss();
                }
            }
        });
        stopDialog.show();

    }

    private CustomDialogNew uploadTipDialog = null;
    /**
     * Shown while waiting after a failed upload. Both buttons mark the view cancelled so a late
     * result opens no publish dialog; OK keeps the files, while cancel and back delete the
     * bundle's files.
     */
    private void showCancelUploadDialog(){
        uploadTipDialog = new CustomDialogNew(getContext());
        uploadTipDialog.setTitleText(StringUtils.getString(R.string.live_record_cancel_upload_title));
        uploadTipDialog.setContentText(StringUtils.getString(R.string.live_record_cancel_upload_message));
        uploadTipDialog.setCanceledOnTouchOutside(false);
        uploadTipDialog.setOkText(StringUtils.getString(R.string.live_record_cancel_upload_ok));
        uploadTipDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                isCancelled = true;
                dismissRecordView();
            }

            @Override
            public void onClickCancel() {
                isCancelled = true;
                FileUtilsLite.deleteRecursive(bundle.getVideoPath());
                FileUtilsLite.deleteRecursive(bundle.getVideoName());
                dismissRecordView();
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onBackPressed() {
                onClickCancel();
            }
        });
        uploadTipDialog.show();
    }

    /**
     * Has effect only during upload. While waiting, it shows the cancel-upload dialog instead.
     * During an upload, OK delivers a success that onUploadSuccess held back while this dialog was
     * open; cancel aborts the upload; back only tears down the view, which also cancels the
     * helper.
     */
    private void showUploadTips() {
        if (!isProcessing) {
            return;
        }

        if (isWaiting){
            showCancelUploadDialog();
            return;
        }

        uploadTipDialog = new CustomDialogNew(getContext());
        uploadTipDialog.setTitleText(StringUtils.getString(R.string.live_record_upload_tip_title));
        uploadTipDialog.setContentText(StringUtils.getString(R.string.live_record_upload_tip_message));
        uploadTipDialog.setCanceledOnTouchOutside(false);
        uploadTipDialog.setOkText(StringUtils.getString(R.string.live_record_upload_ok));
        uploadTipDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                if (uploadDone.compareAndSet(true, false)) {
                    Message message = handler.obtainMessage(32);
                    message.obj = bundle;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onClickCancel() {
                isCancelled = true;
                dismissRecordView();
                if (uploadHelper != null) {
                    uploadHelper.cancel();
                }
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onBackPressed() {
                dismissRecordView();
            }
        });
        uploadTipDialog.show();
    }

    private boolean isPublishShowing = false;
    private boolean showBottomBar = false;
    /**
     * Shows the view ready to record: widgets in the idle layout, cancel flag and upload result
     * cleared, start tip shown, and the done button shown only if enabled and not full screen.
     */
    public void showRecordView(boolean fullscreen) {
        isFullScreen = fullscreen;
        if(listener!=null){
            listener.onShow();
        }
        if (recordButton != null) {
            recordButton.setShowing(true);
        }
        setVisibility(VISIBLE);
        if (recordPanel != null) {
            recordPanel.setVisibility(View.VISIBLE);
        }
        if (restartButton != null) {
            restartButton.setVisibility(View.INVISIBLE);
        }
        if (finishButton != null) {
            finishButton.setEnabled(false);
            finishButton.setVisibility(INVISIBLE);
        }
        resetLimitFlag();
        isViewShown = true;
        isCancelled = false;
        uploadDone.set(false);
        topBar.setVisibility(INVISIBLE);
        showCountdownTip(StringUtils.getString(R.string.live_record_start_tip), 0);
        updateBottomBar();
        if(cancelButton!= null){
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timer is started only here, so ticks, the time display and the stop at maxRecordMs
     * depend on this call; listener must be set for the stream time read.
     */
    public void startRecord(){
        startTime = System.currentTimeMillis();
        streamTime = listener.getCurrentStreamTime();
        startTimer();
    }

    public void startRecordDelayed(){
        startRecordVideo(false);
    }

    /**
     * restart = true leaves the top bar, blink animation and button state as they were, matching
     * the widgets that stopRecordVideo keeps for status -6. The output path is a new mp4 in the
     * temp dir named with the current milliseconds, handed to listener.onRecordStart.
     */
    public void startRecordVideo(boolean restart) {
        // Drops a pending retry so it cannot clear the limit flag of this new recording.
        removeCallbacks(retryRunnable);

        if (isRecording) {
            return;
        }

        isRecording = true;
        startTime = System.currentTimeMillis();

        ToastUtils.cancelToast();
        hideTip();
        if (!restart) {
            topBar.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            blinkView.setAnimation(animation);
            recordButton.setRecording(true);
            recordButton.setProgress(0, false);
        }
        restartButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        setBottomVisible(false);

        saveDir = FileUtilsLite.getTempDir();

        int[] coord = new int[]{-1, -1};
        anchorView.getLocationOnScreen(coord);

        if(listener!= null) {
            File file = new File(saveDir, "video_" + System.currentTimeMillis() + ".mp4");
            listener.onRecordStart(file.getAbsolutePath());
        }
    }

    /**
     * Ticks start at once and repeat every timerIntervalMs on the Timer thread; each only posts
     * message 22, so UI work stays on the handler.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(22);
                }
            };
        }
        timer.schedule(timerTask, 0, timerIntervalMs);
    }

    /**
     * Host feedback after a stop. -2 and -1 toast, and -1 also tears down the view. -4 and 2 reset
     * the button and, if shown, rebuild the view fresh. -5 tears down. -6 posts a restart that
     * runs after this call's resetState has cleared timers and isStopping.
     */
    public void onRecordStopped(boolean force, int status) {
        if (status == -2) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_incorrect_time));
        }
        if (status == -1) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_failed));
            dismissRecordView();
        }
        if (status == -4 || status == 2) {

            recordButton.reset();
            resetBottomViews();
            if (isShown()) {
                dismissRecordView();
                showRecordView(isFullScreen);
            }
        }

        if (status == -5) {
            dismissRecordView();
        } else if (status == -6) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRecordVideo(true);
                }
            });
            resetState();
            return;
        }

        // Skipping resetState while waiting keeps the retry text and button, which resetState
        // would replace with the uploading text.
        if (isWaiting){
            return;
        }

        resetState();
    }

    /**
     * Hides without stopping capture or upload; setting isCancelled makes goShareVideo return
     * early and message 32 skip the publish dialog.
     */
    public void hideView() {
        setVisibility(INVISIBLE);
        isPublishShowing = false;
        isCancelled = true;
    }

    public void hideTip() {
        if (tipView == null) {
            return;
        }
        tipView.setVisibility(View.GONE);
    }
    /**
     * Each call adds one to a stored preference count; the tip's text is set and its view made
     * visible.
     */
    private void showCountdownTip(String tip, int direction) {
        int showTime = PreferenceManagerLite.getIntPref("live_record_video_start_show", 0);
        initTipViews();
        PreferenceManagerLite.putIntPref("live_record_video_start_show", showTime + 1);

        tipText.setText(tip);
        int[] coord = new int[2];
        recordButton.getLocationOnScreen(coord);
        DisplayUtils.dpToPx(15.0F);
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * Calls within 500 ms of the last one are ignored. During upload it shows the tips dialog. A
     * clip below minRecordMs is force-stopped with -3 (toast only when a message is given), marked
     * cancelled and torn down. A longer clip gets a notice and an unforced -8 stop, which keeps
     * the file. Example: min 5000 with elapsedMs 7000 takes the -8 path; idle, elapsedMs is 0 and
     * takes the short path.
     */
    public void cancelVideoRecord(String message) {
        if (-1L != lastClickTime && System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (isProcessing){
            showUploadTips();
            return;
        }
        recordButton.reset();
        if (elapsedMs < minRecordMs) {
            LogManager.getInstance ().d ("LiveRecordView" + "cancelVideoRecord()" + " stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
            if (TextUtils.isEmpty(message)) {
                stopRecordVideo(true, false, -3, null);
            } else {
                stopRecordVideo(true, true, -3, message);
            }
            isCancelled = true;
            dismissRecordView();
        } else {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.live_record_stop_notify));
            isCancelled = true;
            LogManager.getInstance ().d ("LiveRecordView" + "cancelVideoRecord()" + " stopRecordVideo ScreenVideoRecorder.Status.USER_STOP_NOTIFY");
            stopRecordVideo(false, false, -8, null);
        }
    }

    /**
     * Always returns false, after running the cancel logic.
     */
    public boolean handleBackKey(String message) {
        cancelVideoRecord(message);
        return false;
    }

    public void setVideoId(String videoId) {
        // Assigns only when the id differs, which ends with the same value a plain assignment
        // would give.
        if (this.videoId == null || !this.videoId.equals(videoId)) {
            this.videoId = videoId;
        }
    }

    /**
     * Only ever shows the done button; setBottomVisible(false) and setShowBottomBar(false) hide
     * it.
     */
    private void updateBottomBar() {
        if (doneButton == null) {
            return;
        }
        if (!showBottomBar) {
            return;
        }
        setBottomVisible(true);
    }

    private void setBottomVisible(boolean visible) {
        if (doneButton == null) {
            return;
        }
        if (visible) {
            // In full screen the done button stays hidden even when asked to show.
            if (isFullScreen) {
                doneButton.setVisibility(GONE);
            } else {
                doneButton.setVisibility(VISIBLE);
            }
        } else {
            doneButton.setVisibility(GONE);
        }
    }

    /**
     * Returns this for chaining; anchorView must be non-null before startRecordVideo reads its
     * screen position.
     */
    public LiveRecordView setRecordArgs(View anchorView, String videoId, String shareFrom, String shareTag, String shareExtra) {
        setVideoId(videoId);
        this.anchorView = anchorView;
        this.shareFrom = shareFrom;
        this.shareTag = shareTag;
        this.shareExtra = shareExtra;
        return this;
    }

    /**
     * Closes any stop or upload-tip dialog and finishes the publish view; called before showing a
     * new publish dialog.
     */
    public void dismissDialogs() {
        if (stopDialog != null) {
            stopDialog.dismiss();
        }
        if (uploadTipDialog != null) {
            uploadTipDialog.dismiss();
        }
        if (publishView != null) {
            publishView.finish();
        }
    }

    /**
     * 22 is a timer tick, 30 means an upload started, 31 carries a progress percent in arg1, 32
     * carries a finished BundleData in obj and 33 means the upload failed.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 22: {
                // A tick queued before the timer was cancelled can arrive after the stop; it then
                // just resets state.
                if (!isRecording) {
                    resetState();
                } else {
                    elapsedMs = getElapsedTime();
                    if (elapsedMs >= maxRecordMs) { // 停止录制，进入待处理状态
                        LogManager.getInstance ().d ("LiveRecordView" + "handleMessage" + " stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
                        // This stop is not forced, and maxRecordMs is at least minRecordMs here,
                        // so the clip takes the kept branch.
                        stopRecordVideo(false, true, -7, null);
                        recordButton.reset();
                        cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        if (elapsedMs >= minRecordMs && !hasReachedLimit) {
                            // Set once when the minimum is passed and cleared by resetLimitFlag.
                            hasReachedLimit = true;
                        }
                        // Example: 12345 ms gives 12 and "00:12", 7800 ms gives "00:07", and the
                        // ring gets 12345 / 30000, about 0.41.
                        long elapsedSec = elapsedMs / 1000;
                        if (elapsedSec < 10) {
                            timeText.setText("00:0" + elapsedSec);
                        } else {
                            timeText.setText("00:" + elapsedSec);
                        }
                        float fraction = (float) elapsedMs / maxRecordMs;
                        recordButton.setProgress(fraction, true);
                        // Toggling the selected state each tick makes the blink view alternate
                        // every 500 ms.
                        blinkView.setSelected(!blinkView.isSelected());
                    }
                }

                break;
            }
            case 30:
                isProcessing = true;
                isWaiting = false;
                resetRecordingViews();
                resetState();
                break;
            case 31:
                setProgress(msg.arg1);
                break;
            case 32:
                // Dialogs close and the view hides before publishing, and uploadDone is cleared so
                // no second 32 follows.
                dismissDialogs();
                isProcessing = false;
                isWaiting = false;
                dismissView();
                uploadDone.set(false);
                BundleData bundle = (BundleData) msg.obj;
                // The bundle gets the uploaded video and cover URLs and the upload info from the
                // helper before width and height are added.
                if (uploadHelper != null) {
                    bundle.setVideoUrl(uploadHelper.getVideoUrl());
                    bundle.setCoverUrl(uploadHelper.getCoverUrl());
                    bundle.setUploadInfo(uploadHelper.getUploadInfo(true));
                }
                bundle.setWidth(videoWidth);
                bundle.setHeight(videoHeight);
                if (!isCancelled) {
                    // The cast requires the view to live in an Activity context.
                    showPublishDialog((Activity) getContext(), bundle, isFullScreen);
                    if(listener!= null){
                        listener.onPublishShown();
                    }
                }
                break;
            case 33:
                onUploadFailed();
                break;
        }
    }

    /**
     * Runs the cancel logic only while the view is shown, so a hidden view ignores host cancel
     * requests.
     */
    public void cancelIfShowing(){
        if(isViewShown){
            cancelVideoRecord(null);
        }
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // Clears timers, counters and isStopping, but leaves isProcessing, isWaiting and
        // isCancelled for the upload flow to manage.
        isRecording = false;
        cancelTimers();
        elapsedMs = 0;
        timeText.setText("00:00");
        blinkView.setSelected(false);
        lastStartTime = startTime;
        startTime = 0;
        progressView.setProgress(0);
        if (statusText != null) {
            statusText.setText(StringUtils.getString(R.string.live_record_uploading));
        }
        isStopping = false;
    }

    /**
     * Hides restart and shows the done button again if enabled.
     */
    void resetBottomViews() {
        restartButton.setVisibility(View.INVISIBLE);
        updateBottomBar();
    }

    /**
     * onRecordStart receives the output path; onRecordStop's first argument is true when the clip
     * is kept for upload; isBusy gates sharing and cancels uploads; getCurrentStreamTime is read
     * in startRecord.
     */
    public interface RecordViewListener {
        void onShow();
        void onPublishShown();
        void onConfirm();
        void onRecordStart(String path);
        void onRecordStop(boolean record, int status);
        boolean isBusy();
        long getCurrentStreamTime();
        void onDismiss();
    }
    /**
     * Restart starts hidden and shows only while recording; its click goes through onClick.
     */
    private void initTipsButton(){
        restartButton.setVisibility(View.INVISIBLE);
        updateBottomBar();
        restartButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Every click first passes the shared 1000 ms lock.
        if (guardClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.live_record_restart) {
            restartRecordVideo();
        }
        else if (id == R.id.live_record_cancel) {
            cancelVideoRecord(null);
        }else if (id == R.id.live_record_close) {
            onCancelClick();
        } else if (id == R.id.live_record_upload_retry) {
            onFinishClick();
        }else if(id == R.id.live_record_confirm){
            if(listener!=null){
                listener.onConfirm();
            }
        }
    }

    /**
     * Releasing the lock on the clicked view's queue ties it to that view being attached.
     */
    private void postUnlockClick(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClickBlocked = false;
            }
        },1000);
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        this.invisibleCallBack = callBack;
    }


    public void setListener(RecordViewListener listener) {
        this.listener = listener;
    }

    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setCanRecord(boolean canRecord){
        this.canRecord = canRecord;
    }

    /**
     * Used for the watermark and for the width and height in the published bundle.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Turning it off hides the done button at once; turning it on waits for the next
     * updateBottomBar.
     */
    public void setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
        if (!showBottomBar && doneButton != null) {
            setBottomVisible(false);
        }
    }

    /**
     * Full teardown: the listener hears onDismiss first, processing flags are cleared, and a
     * forced stop runs (a no-op when idle). Then the view hides and resets, the tip hides and any
     * upload is cancelled.
     */
    public void dismissRecordView(){
        if(listener!= null){
            listener.onDismiss();
        }
        if (recordButton != null) {
            recordButton.setShowing(false);
        }
        isProcessing = false;
        isWaiting =false;
        cancelRecord();
        setVisibility(INVISIBLE);
        isViewShown = false;
        resetLimitFlag();
        resetViews();
        resetState();
        hideTip();
        if (uploadHelper != null) {
            uploadHelper.cancel();
        }
    }

    /**
     * Same debounce and upload check as cancelVideoRecord, but the stop runs on the UI thread. A
     * long clip here uses status -3 with isCancelled false, so the kept branch switches to upload
     * mode.
     */
    public void cancelRecordAsync() {
        if (-1L != lastClickTime && System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (isProcessing){
            showUploadTips();
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordButton.reset();
                if (elapsedMs < minRecordMs) {
                    LogManager.getInstance().d("LiveRecordView" + "cancelVideoRecord()" + " stopRecordVideo ScreenVideoRecorder.Status.USER_CANCEL");
                    isCancelled = true;
                    stopRecordVideo(true, false, -3, null);
                    dismissRecordView();
                } else {
                    LogManager.getInstance().d("LiveRecordView" + "cancelVideoRecord()" + " stopRecordVideo ScreenVideoRecorder.Status.USER_STOP");
                    isCancelled = false;
                    stopRecordVideo(false, false, -3, null);
                }

            }
        });
    }

    /**
     * Result -8 asks the user through the stop dialog before uploading; any other code goes
     * straight to watermarking and upload.
     */
    public void onRecordResult(String originVideoPage, String savedVideoPage, int resultCode) {
        if (resultCode == -8) {
            showStopDialog(originVideoPage, savedVideoPage);
        } else {
            goShareVideo(originVideoPage, savedVideoPage);
        }
    }

}
