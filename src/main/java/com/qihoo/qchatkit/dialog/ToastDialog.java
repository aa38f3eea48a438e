package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Animatable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ImageView;

/**
 * A small dialog that only shows a picture (the kit's loading mark) while a request runs; the
 * size is given in dp.
 */
public class ToastDialog extends Dialog {

    private final ImageView imageView;

    private final TextView contentView;

    /** The picture takes its own size until setImageView gives one. */
    public ToastDialog(Context context) {
        this(context, -1);
    }

    public ToastDialog(Context context, int sizeDp) {
        super(context);
        imageView = new ImageView(context);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        contentView.setGravity(Gravity.CENTER);
        contentView.setVisibility(View.GONE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int size = sizeDp < 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : px(sizeDp);
        root.addView(imageView, new LinearLayout.LayoutParams(size, size));
        root.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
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
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = px(sizeDp);
        lp.height = px(sizeDp);
        imageView.setLayoutParams(lp);
        Drawable d = imageView.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    /** The text shown under the picture. */
    public void setContent(String content) {
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
    }
}
