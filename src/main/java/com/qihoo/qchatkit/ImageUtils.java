package com.qihoo.qchatkit;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bralefen.R;
import com.engine.glide.GlideImageLoader;
import com.qihoo.qchat.model.ImageMessageBody;

/**
 * Pictures of the group chat: avatars and the size of a received picture.
 */
public class ImageUtils {

    /** Loads an avatar into the view, the default avatar while loading or without one. */
    public static void showAvator(String url, ImageView view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.default_avatar);
            return;
        }
        GlideImageLoader.getInstance().load(url, view, R.drawable.default_avatar);
    }

    /**
     * Fills in a picture's width and height, when the body has none, from its preview file on
     * this device (read without decoding the pixels).
     */
    public static void calcWidthHeight(ImageMessageBody body) {
        if (body == null || (body.getWidth() > 0 && body.getHeight() > 0)) {
            return;
        }
        String path = !TextUtils.isEmpty(body.getTinyLocalPath()) ? body.getTinyLocalPath() : body.getTinyPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            body.setSize(options.outWidth, options.outHeight);
        }
    }
}
