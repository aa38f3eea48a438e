package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Animatable;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A small dialog that only shows a picture (the kit's loading mark) while a request runs; the
 * size is given in dp.
 */
public class ToastDialog extends Dialog {

    private final ImageView imageView;

    public ToastDialog(Context context, int sizeDp) {
        super(context);
        imageView = new ImageView(context);
        FrameLayout root = new FrameLayout(context);
        root.addView(imageView, new FrameLayout.LayoutParams(px(sizeDp), px(sizeDp)));
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private int px(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the drawable at the given size; an animated drawable starts running. */
    public void setImageView(int resId, int sizeDp) {
        imageView.setImageResource(resId);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = px(sizeDp);
        lp.height = px(sizeDp);
        imageView.setLayoutParams(lp);
        Drawable d = imageView.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }
}
