package com.bralefen.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;

/** The image loader of the early screens: loads a url into an ImageView through Glide. */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Loads the url; the listener (may be null) hears how it went. */
    public void displayImage(String url, ImageView view, RequestListener<Drawable> listener) {
        if (view == null) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(view).load(url);
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(view);
    }

    /** Loads the url, showing the placeholder meanwhile and when it fails. */
    public void displayImage(String url, ImageView view, int placeholderRes) {
        if (view == null) {
            return;
        }
        Glide.with(view).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    public void load(String url, ImageView view, RequestListener<Drawable> listener) {
        displayImage(url, view, listener);
    }
}
