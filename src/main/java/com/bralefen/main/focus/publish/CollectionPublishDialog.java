/*
 * Shows a modal progress dialog for one publish task: once the dialog is shown it starts the task
 * through DynamicPublishManager, and the manager's listener callbacks, filtered by task id and
 * moved to the UI thread, drive updateView. The dialog registers as a listener while attached to a
 * window and unregisters on detach. Success shows a toast and closes it; failure switches it to
 * the failed look and lets retry through; the cancel button asks for confirmation before
 * cancelling the task. setTaskId must be called before show, since the show callback starts
 * whatever id is stored.
 */
package com.bralefen.main.focus.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicpublish.DynamicPublishListener;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.dynamicpublish.task.PublishTask;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HorizonalProgressView;

public class CollectionPublishDialog extends Dialog implements DynamicPublishListener {
    /**
     * Holds the last state passed to updateView; onRetryClick reads it, so retry works only after
     * onTaskFailed has set STATE_DONE.
     */
    public int state = STATE_IDLE;
    /**
     * Without an initializer STATE_IDLE is 0, so the three values are 0, 1 and 2.
     */
    public static int STATE_IDLE;
    public static int STATE_UPLOADING = 1;
    public static int STATE_DONE = 2;

    private TextView titleView;
    private TextView statusView;
    private ImageView iconView;
    private HorizonalProgressView progressView;
    private View cancelView;

    int normalColor;
    int highlightColor;
    private String taskId;
    private CustomDialogNew cancelDialog;

    /**
     * isCurrentTask compares against this static value, which is shared by all instances.
     */
    public static String currentTaskId;

    public CollectionPublishDialog(Context context) {
        super(context, R.style.g);
        // Both back press and outside touches are ignored, so the dialog closes only through
        // success or the cancel confirmation.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(LayoutInflater.from(context).inflate(R.layout.collection_publish_dialog, null));
        initViews();
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    private void initViews() {
        titleView = findViewById(R.id.ha);
        statusView = findViewById(R.id.eM);
        iconView = findViewById(R.id.cM);
        cancelView = findViewById(R.id.bM);
        progressView = findViewById(R.id.dM);
        View retry = findViewById(R.id.T9);
        retry.setOnClickListener(this::onRetryClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onRetryClick(View v) {
        // Clicks during upload are ignored; only the failed look, which uses STATE_DONE, lets the
        // retry through.
        if (state == STATE_DONE) {
            DynamicPublishManager.getInstance().retryTask(taskId);
        }
    }

    private void onCancelClick(View v) {
        showCancelConfirm();
    }

    // Starts the task as soon as the dialog becomes visible
    private void onDialogShow(DialogInterface dialog) {
        // Progress 1 shows the uploading look with a small value before the first onTaskProgress
        // arrives.
        updateView(STATE_IDLE, 1);
        DynamicPublishManager.getInstance().startTask(taskId);
    }

    private void onProgress(int p) {
        updateView(STATE_IDLE, p);
    }

    private void dismissWithToast() {
        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.publish_success), false);
        // Closes a pending cancel confirmation so it is not left on screen over a dismissed dialog
        // when the task succeeds.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach ties the callbacks to the window's
        // lifetime, so a dismissed dialog stops receiving task events.
        DynamicPublishManager.getInstance().addListener(this);
    }

    public static boolean isCurrentTask(String taskId) {
        // TextUtils.equals treats two nulls as equal, so a null taskId matches while currentTaskId
        // is also null.
        return TextUtils.equals(taskId, currentTaskId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.CENTER;
        window.setAttributes(attr);

        normalColor = getContext().getResources().getColor(com.bralefen.resources.R.color.B);
        highlightColor = getContext().getResources().getColor(com.bralefen.resources.R.color.I);

        // onCreate runs during the first show() before the show listener fires, so setting it here
        // still catches that first show.
        setOnShowListener(this::onDialogShow);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DynamicPublishManager.getInstance().removeListener(this);
    }

    private void showCancelConfirm() {
        // A new confirmation dialog is built on each click; the field keeps the latest one so
        // dismissWithToast can close it.
        cancelDialog = new CustomDialogNew(getContext());
        cancelDialog.setContent(StringUtils.getString(R.string.publish_cancel_confirm));
        cancelDialog.setConfirmText("确认");
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                // The task is cancelled before this dialog is dismissed; the confirmation's own
                // cancel path does nothing here.
                DynamicPublishManager.getInstance().cancelTask(taskId);
                CollectionPublishDialog.this.dismiss();
            }
        });
        cancelDialog.show();
    }

    private void updateView(int state, int progress) {
        this.state = state;
        // STATE_DONE renders the failed look and leaves the progress bar at its last value; every
        // other state renders the uploading look.
        if (state == STATE_DONE) {
            if (titleView != null) {
                titleView.setText(R.string.publish_failed_title);
            }
            if (iconView != null) {
                iconView.setImageResource(R.drawable.publish_state_failed);
            }
            if (statusView != null) {
                statusView.setTextColor(highlightColor);
                statusView.setText(R.string.publish_failed_title);
            }
        } else {
            if (progressView != null) {
                progressView.setProgress(progress);
            }
            if (iconView != null) {
                iconView.setImageResource(R.drawable.publish_state_uploading);
            }
            if (titleView != null) {
                titleView.setText(R.string.publish_uploading);
            }
            if (statusView != null) {
                statusView.setTextColor(normalColor);
                // The progress value fills the placeholder of the publish_progress string, so a
                // progress of 40 shows 40 in that text.
                statusView.setText(StringUtils.getString(R.string.publish_progress, progress));
            }
        }
    }

    @Override
    public void onTaskAdded(final PublishTask task) {
    }

    @Override
    public void onTaskProgress(final PublishTask task, final int progress) {
        // Only events whose publish id equals this dialog's taskId are handled; the rest are
        // dropped.
        if (TextUtils.equals(taskId, task.getPubId())) {
            ThreadUtils.runOnUiThread(() -> {
                onProgress(progress);
            });
        }
    }

    @Override
    public void onTaskSuccess(final PublishTask task) {
        if (TextUtils.equals(taskId, task.getPubId())) {
            // Leaves STATE_DONE and dismisses on the main thread, where the views live, as the
            // callback may arrive off it.
            ThreadUtils.runOnUiThread(() -> {
                updateView(STATE_UPLOADING, 0);
                dismissWithToast();
            });
        }
    }

    @Override
    public void onTaskFailed(PublishTask task, String errorMessage) {
        if (TextUtils.equals(taskId, task.getPubId())) {
            // The anonymous Runnable copies the task's type, progress and error message through
            // setValues when it is posted, so run uses those values rather than reading the task
            // later.
            ThreadUtils.runOnUiThread(new Runnable() {
                int type = 0;
                int progress = 0;
                String message = "";
                public Runnable setValues(int type, int progress, String message) {
                    this.type = type;
                    this.progress = progress;
                    this.message = message;
                    return this;
                }
                @Override
                public void run() {
                    // refreshState switches to the failed look before any toast is shown.
                    refreshState(CollectionPublishDialog.this, STATE_DONE, 0);
                    // A non-empty error message from the callback is shown as is; otherwise type 1
                    // with LocalVideoManager disabled shows publish_video_unavailable, and any
                    // other case shows publish_failed.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), message, false);
                    } else {
                        int failResId = R.string.publish_failed;
                        if (type == 1 && !LocalVideoManager.isEnabled()) {
                            failResId = R.string.publish_video_unavailable;
                        }
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(failResId), false);
                    }
                }
            }.setValues(task.getPubType(), task.getProgress(), errorMessage));
        }
    }

    /**
     * Static helper that lets the anonymous Runnable call the private updateView on a given
     * dialog.
     */
    static void refreshState(CollectionPublishDialog dialog, int state, int progress) {
        dialog.updateView(state, progress);
    }
}
