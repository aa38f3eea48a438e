package com.bralefen.main;

import android.content.Context;
import android.graphics.Bitmap;

import com.bralefen.detail.BitmapLoadTask;
import com.enrique.stackblur.StackBlurManager;

/**
 * Written for the build: the first commit lacks it. The avatar loaded in the background becomes
 * the me page's blurred background, as a cached avatar does at once (MeFragment.loadBackground).
 */
final class MeBackgroundCallback implements BitmapLoadTask.Callback {

    private final MeFragment fragment;
    private final Context context;
    private final String avatar;

    MeBackgroundCallback(MeFragment fragment, Context context, String avatar) {
        this.fragment = fragment;
        this.context = context;
        this.avatar = avatar;
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bitmap) {
        if (fragment.destroyed || bitmap == null) {
            return;
        }
        fragment.blurer = new StackBlurManager(bitmap);
        fragment.backgroundImage.setImageBitmap(fragment.blurer.process(fragment.blurRadius));
    }
}
