package com.bralefen.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.bralefen.ninepatch.NinePatchChunk;
import com.bralefen.utils.FileUtils;

/**
 * Chat bubble backgrounds from a url: the image (usually a nine-patch) is downloaded once into the
 * cache, made stretchable and set as the view's background. The url is kept in the view's tag
 * under the given key, so a recycled view that meanwhile shows another message keeps its own.
 */
public class ChatBgManager {

    private static final ChatBgManager INSTANCE = new ChatBgManager();

    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(32);

    public static ChatBgManager getInstance() {
        return INSTANCE;
    }

    /** Sets the bubble of the url as the view's background; tagKey holds the url on the view. */
    public void setChatBg(final View view, final String url, final int tagKey) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        view.setTag(tagKey, url);
        Bitmap cached = bitmaps.get(url);
        if (cached != null) {
            apply(view, cached, url);
            return;
        }
        FileUtils.downloadImage(url, new FileUtils.ImageDownloadListener() {
            @Override
            public void onSuccess(String path) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                bitmaps.put(url, bitmap);
                if (url.equals(view.getTag(tagKey))) {
                    apply(view, bitmap, url);
                }
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    public void setChatBubble(View view, String url, int tagKey) {
        setChatBg(view, url, tagKey);
    }

    public void loadBackground(View view, String url, int tagKey) {
        setChatBg(view, url, tagKey);
    }

    private static void apply(View view, Bitmap bitmap, String url) {
        Drawable drawable = NinePatchChunk.createNinePatchDrawable(view.getContext(), bitmap, url);
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }
}
