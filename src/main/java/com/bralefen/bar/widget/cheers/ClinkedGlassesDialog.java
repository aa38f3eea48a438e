/*
 * Full-screen, non-cancelable dialog that plays the clinked-glasses frame animation once and then
 * dismisses itself. bindViews takes the AnimationDrawable from BarResManager at 76 ms per frame
 * and sets the display time to frames × 76. onViewCreated starts the animation and posts
 * dismissDialog after that time. dismissDialog stops and drops the animation, and a later show
 * builds a new one when the view is created again.
 */
package com.bralefen.bar.widget.cheers;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;

/**
 * 酒馆干杯成功弹框
 */
public class ClinkedGlassesDialog extends DialogFragment {

    private static final String TAG = "ClinkedGlassesDialog";
    /**
     * Per-frame time in ms, used both to build the animation and to compute how long the dialog
     * stays up.
     */
    private static final int FRAME_DURATION = 76;

    private AnimationDrawable animation;

    /**
     * Display time in ms, set in bindViews; e.g. 16 frames × 76 = 1216.
     */
    private int delayMillis;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.barclinkedglassDialog);
    }

    @Override
    public void onStart() {
        Log.d("bar-cheer", "onStart");
        // Sized to the full window before super.onStart shows it, and made non-cancelable so it
        // closes through dismissDialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("bar-cheer", "onStop");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("bar-cheer", "onCreateView");
        View contentView = inflater.inflate(R.layout.dialog_bar_clinked_glasses, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playAnimation();
        // A zero-frame animation gives 0 here, which falls back to 1216 ms, that is 16 ×
        // FRAME_DURATION.
        if (delayMillis == 0) {
            delayMillis = 1216;
        }

        // Dismisses once the one-shot animation has had time to play through.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        }, delayMillis);
    }

    private void bindViews(View contentView) {
        ImageView glassesImg = contentView.findViewById(R.id.bar_glasses_img);

        animation = BarResManager.getInstance().getCheersAnimation(FRAME_DURATION);
        delayMillis = animation.getNumberOfFrames() * FRAME_DURATION;

        glassesImg.setImageDrawable(animation);
    }

    private void playAnimation() {
        if (animation != null) {
            // One-shot, so the last frame holds instead of looping until the dismissal fires.
            animation.setOneShot(true);
            animation.start();
        }
    }

    /**
     * A null manager shows nothing; the fragment is added under TAG only if not already added, and
     * commit exceptions are printed and swallowed.
     */
    public void showDialog(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (!isAdded()) {
            ft.add(this, TAG);
        }
        try {
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and clears the animation before dismissing; when getDialog is null no dismiss is
     * issued.
     */
    public void dismissDialog() {
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }

}
