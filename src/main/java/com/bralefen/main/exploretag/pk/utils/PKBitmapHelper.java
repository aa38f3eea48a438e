package com.bralefen.main.exploretag.pk.utils;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.engine.glide.BitmapLoadListener;
import com.engine.glide.GlideImageLoader;
import com.bralefen.main.exploretag.pk.PkSegmentationView;

/**
 * Loads the two pictures of a PK card into its segmentation view: the view shows its loading look
 * until both have arrived, then the left and the right picture. A failed picture is drawn as none.
 */
public class PKBitmapHelper {

    private Bitmap left;
    private Bitmap right;
    private int pending;

    public void load(final PkSegmentationView view, String leftUrl, String rightUrl) {
        if (view == null) {
            return;
        }
        view.setDefaultLoading();
        pending = 2;
        GlideImageLoader.Companion.getInstance().loadBitmap(view.getContext(), leftUrl, new BitmapLoadListener() {
            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                left = bitmap;
                done(view);
            }

            @Override
            public void onError() {
                done(view);
            }
        });
        GlideImageLoader.Companion.getInstance().loadBitmap(view.getContext(), rightUrl, new BitmapLoadListener() {
            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                right = bitmap;
                done(view);
            }

            @Override
            public void onError() {
                done(view);
            }
        });
    }

    private void done(PkSegmentationView view) {
        if (--pending == 0) {
            view.setBitmap(left, right);
        }
    }
}
