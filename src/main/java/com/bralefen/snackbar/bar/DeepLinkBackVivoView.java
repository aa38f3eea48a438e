package com.bralefen.snackbar.bar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;

/**
 * The back button at the screen's left edge that returns to the app a deep link came from: a
 * label (the source's button name), or a picture when the page gives one. A tap goes to the
 * callback.
 */
public class DeepLinkBackVivoView {

    public interface DeepLinkVivoCallback {
        void onClick();
    }

    private final FrameLayout view;
    private final TextView nameView;
    private final ImageView imageView;
    private DeepLinkVivoCallback callback;

    public DeepLinkBackVivoView(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(0xCC333333);
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        view.addView(nameView, new FrameLayout.LayoutParams(-1, -1));
        view.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        view.setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick();
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setButtonName(String name) {
        nameView.setText(TextUtils.isEmpty(name) ? "返回" : name);
        nameView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    public void setImageUrl(String url) {
        GlideImageLoader.getInstance().loadImage(url, imageView);
        imageView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.GONE);
    }

    public void setCallback(DeepLinkVivoCallback callback) {
        this.callback = callback;
    }
}
