package com.bralefen.imchat.dealing;

import android.text.TextUtils;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Loads chat images: a local file by its path, anything else as an address.
 */
public class ImageDealing {

    private static final ImageDealing INSTANCE = new ImageDealing();

    public static ImageDealing getInstance() {
        return INSTANCE;
    }

    public void loadImage(SimpleDraweeView view, String path) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        if (path.startsWith("/") && new File(path).exists()) {
            FrescoImageLoader.getInstance().loadImage(view, "file://" + path);
        } else {
            FrescoImageLoader.getInstance().loadImage(view, path);
        }
    }
}
