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
    private int generation;

    public void load(final PkSegmentationView view, String leftUrl, String rightUrl) {
        if (view == null) {
            return;
        }
        view.setDefaultLoading();
        pending = 2;
        left = null;
        right = null;
        final int gen = ++generation;
        GlideImageLoader.Companion.getInstance().loadBitmap(view.getContext(), leftUrl, new BitmapLoadListener() {
            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                if (gen != generation) return;
                left = bitmap;
                done(view);
            }

            @Override
            public void onError() {
                if (gen != generation) return;
                done(view);
            }
        });
        GlideImageLoader.Companion.getInstance().loadBitmap(view.getContext(), rightUrl, new BitmapLoadListener() {
            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                if (gen != generation) return;
                right = bitmap;
                done(view);
            }

            @Override
            public void onError() {
                if (gen != generation) return;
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
