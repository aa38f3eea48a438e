package com.engine.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images into Fresco's SimpleDraweeView and fetches bitmaps through the Fresco image
 * pipeline (started by AppInitializer). Addresses are strings: http(s) urls, "file://" paths and
 * "res:///ID" drawable resources, which the static helpers build. The tag names the kind of image
 * (it goes to the pipeline as caller context).
 */
public class FrescoImageLoader {

    private static final FrescoImageLoader INSTANCE = new FrescoImageLoader();

    private FrescoImageLoader() {
    }

    public static FrescoImageLoader getInstance() {
        return INSTANCE;
    }

    // ---- addresses ----

    /** "res:///ID", the address of a drawable resource. */
    public static String buildResourceUri(int resId) {
        return "res:///" + resId;
    }

    public static String getResourceUri(int resId) {
        return buildResourceUri(resId);
    }

    public static String getResUri(int resId) {
        return buildResourceUri(resId);
    }

    /** A resource file's address: a local path as file address. */
    public static String getResUri(String path) {
        return toUri(path);
    }

    /** "file://PATH" for a local path. */
    public static String toFileUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    /** An address as given, a local path as file address ("" for none). */
    public static String toUri(String urlOrPath) {
        if (TextUtils.isEmpty(urlOrPath)) {
            return "";
        }
        return urlOrPath.startsWith("/") ? toFileUri(urlOrPath) : urlOrPath;
    }

    public static String buildUri(String urlOrPath) {
        return toUri(urlOrPath);
    }

    public static String toImageUri(String urlOrPath) {
        return toUri(urlOrPath);
    }

    public static String toImageUrl(String urlOrPath) {
        return toUri(urlOrPath);
    }

    public static String create(String urlOrPath) {
        return toUri(urlOrPath);
    }

    private static Uri uri(String address) {
        return Uri.parse(toUri(address));
    }

    // ---- into views ----

    private void show(SimpleDraweeView view, String address, int width, int height, Object tag, boolean autoPlay) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(address)) {
            view.setController(null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri(address));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(builder.build())
                .setCallerContext(tag)
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public void loadImage(SimpleDraweeView view, String address) {
        show(view, address, 0, 0, null, true);
    }

    /** Shows the picture at {@code address} in any image view (see displayImage). */
    public void loadImage(android.widget.ImageView view, String address) {
        displayImage(view, address, null);
    }

    /** Shows a drawable of the app's own resources. */
    public void loadImage(SimpleDraweeView view, int resId) {
        if (view != null) {
            view.setActualImageResource(resId);
        }
    }

    public void loadImage(SimpleDraweeView view, String address, String tag) {
        show(view, address, 0, 0, tag, true);
    }

    /** Decoded at most width x height. */
    public void loadImage(SimpleDraweeView view, String address, int width, int height) {
        show(view, address, width, height, null, true);
    }

    /** With placeholder, failure and retry images and with or without a fade-in. */
    public void loadImage(SimpleDraweeView view, String address, int placeholder, int failure, int retry, boolean fade) {
        if (view == null) {
            return;
        }
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (placeholder > 0) {
            hierarchy.setPlaceholderImage(placeholder);
        }
        if (failure > 0) {
            hierarchy.setFailureImage(failure);
        }
        if (retry > 0) {
            hierarchy.setRetryImage(retry);
        }
        hierarchy.setFadeDuration(fade ? 300 : 0);
        show(view, address, 0, 0, null, true);
    }

    public void displayImage(SimpleDraweeView view, String address) {
        loadImage(view, address);
    }

    public void displayImage(SimpleDraweeView view, String address, String tag) {
        loadImage(view, address, tag);
    }

    /** Shows the picture and tells listener when it is set or fails. */
    public void displayImage(SimpleDraweeView view, String address,
                             com.facebook.drawee.controller.ControllerListener<? super com.facebook.imagepipeline.image.ImageInfo> listener) {
        if (view == null) {
            return;
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri(address))
                .setControllerListener(listener)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    public void displayImage(android.widget.ImageView view, String address) {
        displayImage(view, address, null);
    }

    /**
     * Puts the picture at {@code address} in place of the "[图片]" mark at the start of the text
     * view's text, a line high, once it has loaded; a view whose tag is no longer {@code key}
     * (recycled for another item) is left as it is. viewId and tag only name the request.
     */
    public void loadTextViewImage(final android.widget.TextView view, String address, final String key, int viewId,
                                  String tag) {
        if (view == null || TextUtils.isEmpty(address)) return;
        com.engine.glide.GlideImageLoader.Companion.getInstance().loadToTarget(address, view.getContext(), null,
                new com.bumptech.glide.request.target.CustomTarget<android.graphics.drawable.Drawable>() {
                    @Override
                    public void onResourceReady(android.graphics.drawable.Drawable drawable,
                                                com.bumptech.glide.request.transition.Transition<? super android.graphics.drawable.Drawable> transition) {
                        CharSequence text = view.getText();
                        if (!TextUtils.equals(String.valueOf(view.getTag()), key) || text == null
                                || !text.toString().startsWith("[图片]")) return;
                        int height = view.getLineHeight();
                        int width = drawable.getIntrinsicHeight() > 0
                                ? height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : height;
                        drawable.setBounds(0, 0, width, height);
                        android.text.SpannableString spanned = new android.text.SpannableString(text);
                        spanned.setSpan(new android.text.style.ImageSpan(drawable, android.text.style.ImageSpan.ALIGN_BOTTOM),
                                0, 4, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        view.setText(spanned);
                    }

                    @Override
                    public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                    }
                });
    }

    /** A plain ImageView (no drawee hierarchy) is loaded through Glide. */
    public void displayImage(android.widget.ImageView view, String address, String tag) {
        if (view instanceof SimpleDraweeView) {
            loadImage((SimpleDraweeView) view, address, tag);
        } else if (view != null) {
            com.engine.glide.GlideImageLoader.Companion.getInstance().displayImage(address, view);
        }
    }

    /** Shows a drawable resource: through the drawee for a drawee view, else set directly. */
    public void displayResource(android.widget.ImageView view, int resId) {
        if (view instanceof SimpleDraweeView) {
            loadResource((SimpleDraweeView) view, resId);
        } else if (view != null) {
            view.setImageResource(resId);
        }
    }

    public void load(SimpleDraweeView view, String address) {
        loadImage(view, address);
    }

    public void loadUrl(SimpleDraweeView view, String address) {
        loadImage(view, address);
    }

    public void loadResource(SimpleDraweeView view, int resId) {
        loadImage(view, buildResourceUri(resId));
    }

    public void loadDrawableRes(SimpleDraweeView view, int resId) {
        loadImage(view, buildResourceUri(resId));
    }

    /** A GIF or animated WebP, playing at once when autoPlay is set. */
    public void loadAnimatedImage(SimpleDraweeView view, String address, boolean autoPlay) {
        show(view, address, 0, 0, null, autoPlay);
    }

    // ---- pipeline ----

    /** Fetches the decoded bitmap; the subscriber hears the result on the main thread. */
    public void loadBitmap(String address, Context context, DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        loadBitmap(address, 0, 0, subscriber, context);
    }

    public void loadBitmap(String address, int width, int height, DataSubscriber<CloseableReference<CloseableImage>> subscriber) {
        loadBitmap(address, width, height, subscriber, null);
    }

    private void loadBitmap(String address, int width, int height,
                            DataSubscriber<CloseableReference<CloseableImage>> subscriber, Object callerContext) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri(address));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DataSource<CloseableReference<CloseableImage>> source =
                Fresco.getImagePipeline().fetchDecodedImage(builder.build(), callerContext);
        source.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    /** Fetches the image into the caches without showing it. */
    public void prefetch(String address, Object callerContext) {
        if (!TextUtils.isEmpty(address)) {
            Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri(address)), callerContext);
        }
    }

    public void prefetchImage(String address, Context context) {
        prefetch(address, context);
    }

    /** Drops the image from every cache, so the next load fetches it again. */
    public void evictFromCache(String address) {
        if (!TextUtils.isEmpty(address)) {
            Fresco.getImagePipeline().evictFromCache(uri(address));
        }
    }
}
