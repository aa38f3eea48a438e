/*
 * Hosts the voice recording panel in a full-screen dialog fragment and reports its lifecycle to an
 * OnAudioRecordListener. showRecord records the mode, resets the dismiss result and calls
 * onRecordShown. onCreateView builds a RecordButtonGroup, which does the recording and upload work
 * and disables the close button while a recording runs. The close button, the back key and
 * dismiss() all go through a confirmation prompt, and only dismissDialog performs the real
 * DialogFragment dismissal. When the dialog goes away, onDismiss reports onRecordCompleted if a
 * saved recording file exists, and onRecordDismissed with the dismiss result otherwise.
 */
package com.bralefen.bar.audiorecord;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bralefen.bar.R;
import com.bralefen.bar.audiorecord.view.AudioRecordGuide;
import com.bralefen.bar.audiorecord.view.AudioRecordView;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.widget.BarConfirmDialog;
import com.bralefen.bar.widget.helper.BarBitmapHelper;

/**
 * 语音录制弹窗
 */

public class BarAudioRecordDialog extends DialogFragment implements DialogInterface.OnKeyListener,
        View.OnClickListener {

    /**
     * Each callback receives the type passed to showRecord. onRecordDismissed also receives
     * dismissResult as it stands when the dialog goes away.
     */
    public interface OnAudioRecordListener {
        void onRecordShown(int type);

        void onRecordDismissed(int type, int result);

        void onRecordCompleted(int type);
    }

    private RecordButtonGroup buttonGroup;

    private OnAudioRecordListener listener;

    public BarAudioRecordDialog() {
    }

    private final String GUIDE_TAG = "record_guide";

    private int mode;
    private AudioRecordGuide guide;
    private AudioRecordView recordView;
    private View closeButton;
    /**
     * Passed to RecordButtonGroup as its hasTopic flag, so only the value held when onCreateView
     * runs reaches the button group. applyState sets it from the mode.
     */
    private boolean audioReady = false;

    /**
     * Reported through onRecordDismissed. showRecord resets it to 2, and in mode 0 the exit
     * confirmation can change it to 4, 5 or 6.
     */
    private int dismissResult = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.CustomDialog, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.bar_audiorecord_layout, container);
        final String bgPath = BarResManager.getInstance().getResPath("bar_voicerecord_bg");
        // The background bitmap loads asynchronously. The callback looks up the image view on root
        // only when the bitmap arrives.
        BarBitmapHelper.getInstance().loadBitmap(bgPath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(root, bgPath) {

            @Override
            public void onBitmapLoaded(String filePath, Bitmap bitmap) {
                ImageView bg = root.findViewById(R.id.bar_audiorecord_bg);
                bg.setImageBitmap(bitmap);
            }
        });
        guide = root.findViewById(R.id.bar_audiorecord_guide);
        recordView = root.findViewById(R.id.bar_audiorecord);
        closeButton = root.findViewById(R.id.bar_audiorecord_close);
        closeButton.setOnClickListener(this);
        guide.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        // Back key presses go to onKey, which routes them to the same confirmation as the close
        // button.
        getDialog().setOnKeyListener(this);
        buttonGroup = new RecordButtonGroup(recordView, audioReady);
        // Disabling the close button during a recording also blocks the back key, because onKey
        // checks isEnabled. A publish skips the confirmation and closes the dialog directly.
        buttonGroup.setGroupListener(new RecordButtonGroup.onRecordGroupListener() {
            @Override
            public void onRecordingStarted() {
                closeButton.setEnabled(false);
            }

            @Override
            public void onRecordingStopped() {
                closeButton.setEnabled(true);
            }

            @Override
            public void onPublished() {
                dismissDialog();
            }
        });
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The outcome depends only on whether the saved-file path exists on disk. A file kept from
        // earlier therefore also counts, unless the button group deleted it when it was built.
        if (buttonGroup.hasSavedRecord()) {
            if (listener != null) {
                listener.onRecordCompleted(mode);
            }
        } else {
            if (listener != null) {
                listener.onRecordDismissed(mode, dismissResult);
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only after the dialog has been created, so its size is set here
        // to fill the screen in both directions.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_audiorecord_close) {
            dismiss();
        }
    }

    /**
     * 打开语音窗口
     */
    public void showRecord(FragmentManager manager, int type) {
        try {
            // Removing this fragment first lets show() add it again when the same instance is
            // shown twice. If either step throws, the method returns early, so mode, dismissResult
            // and the listener are left as they were.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, "audiorecord");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }
        // Reset on every successful show, so a result set in an earlier session is not reported
        // again.
        dismissResult = 2;
        mode = type;
        applyState(type);
        if (listener != null) {
            listener.onRecordShown(type);
        }
    }

    /**
     * Types 0 and 2 only set audioReady. Types 1 and 3 also force the record panel visible. Any
     * other type changes nothing.
     */
    private void applyState(int type) {
        switch (type) {
            case 0:
            case 2:
                audioReady = true;
                break;
            case 1:
                audioReady = false;
                showRecordPanel();
                break;
            case 3:
                audioReady = true;
                showRecordPanel();
                break;
            default:
                break;
        }
    }

    /**
     * guide and recordView are null until onCreateView has run, hence the null checks.
     */
    private void showRecordPanel() {
        if (guide != null) {
            guide.setVisibility(View.GONE);
        }
        if (recordView != null) {
            recordView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // In mode 1 the prompt depends on whether a temporary recording exists. If one does,
        // cancel discards it and closes, while confirm starts the upload, which closes the dialog
        // through onPublished once the server accepts it. If none exists, cancel only hides the
        // prompt and confirm clears the recording and closes.
        if (mode == 1) {
            // Captured once, so both button handlers act on the state as it was when the prompt
            // opened, not when a button is clicked.
            final boolean hasNotUploaded = buttonGroup.hasRecording();
            final BarConfirmDialog dialog = new BarConfirmDialog(getContext());
            dialog.setMessage(hasNotUploaded ? "录制好的声音还没有上传哦" : "确定不重新录制了吗？");
            dialog.cancelButton.setText(hasNotUploaded ? "先不传了" : "再等等");
            dialog.confirmButton.setText(hasNotUploaded ? "立即上传" : "不录了");
            dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (hasNotUploaded) {
                        buttonGroup.clearRecording();
                        dismissDialog();
                    }
                }
            });
            dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (hasNotUploaded) {
                        buttonGroup.upload();
                    } else {
                        buttonGroup.clearRecording();
                        dismissDialog();
                    }
                }
            });
            dialog.show();
            return;
        }

        // Every mode other than 1 gets a plain exit confirmation. Cancelling it keeps the
        // recording dialog open.
        final BarConfirmDialog dialog = new BarConfirmDialog(getContext());
        dialog.setMessage("确定要退出吗？");
        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guide.releasePlayer();
                dialog.dismiss();
                // 清除录音前先记下是否有录音
                boolean hadRecording = buttonGroup.hasRecording();
                buttonGroup.clearRecording();
                dismissDialog();
                // Only mode 0 refines the result: 4 if the guide is visible, otherwise 6 or 5
                // depending on whether a recording existed before it was cleared.
                if (mode == 0) {
                    if (guide.getVisibility() == View.VISIBLE) {
                        dismissResult = 4;
                    } else {
                        if (hadRecording) {
                            dismissResult = 6;
                        } else {
                            dismissResult = 5;
                        }
                    }
                }
            }
        });
        dialog.show();

    }

    private void dismissDialog() {
        // Calls DialogFragment.dismiss directly, skipping the confirmation in the override above.
        // It is used once the user has confirmed or a publish has finished.
        super.dismiss();
    }

    public void setOnAudioRecordListener(OnAudioRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // While a recording runs the close button is disabled, so Back is consumed without showing
        // a prompt. Other keys and key-up events fall through to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeButton != null && closeButton.isEnabled()) {
                dismiss();
            }
            //消费掉返回键
            return true;
        }
        return false;
    }
}
