package com.bralefen.base.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bralefen.base.CustomBaseDialog;

/**
 * Builds a {@link CustomBaseDialog} with the given theme, gravity, window size and cancelability
 * (by default: no theme, centred, wrap content, cancelable).
 */
public class HJDialogBuilder {

    private final Activity activity;
    private int theme;
    private int gravity = Gravity.CENTER;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean cancelable = true;

    private HJDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public static HJDialogBuilder newBuilder(Activity activity) {
        return new HJDialogBuilder(activity);
    }

    public static HJDialogBuilder create(Activity activity) {
        return newBuilder(activity);
    }

    public HJDialogBuilder setTheme(int themeResId) {
        this.theme = themeResId;
        return this;
    }

    public HJDialogBuilder setStyle(int themeResId) {
        return setTheme(themeResId);
    }

    public HJDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Width in px or a ViewGroup.LayoutParams constant. */
    public HJDialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    /** Height in px or a ViewGroup.LayoutParams constant. */
    public HJDialogBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public HJDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CustomBaseDialog build() {
        final int w = width;
        final int h = height;
        final int g = gravity;
        CustomBaseDialog dialog = new CustomBaseDialog(activity, theme) {
            @Override
            protected int getDialogWidth() {
                return w;
            }

            @Override
            protected int getDialogHeight() {
                return h;
            }

            @Override
            protected int getDialogGravity() {
                return g;
            }
        };
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public CustomBaseDialog create() {
        return build();
    }
}
