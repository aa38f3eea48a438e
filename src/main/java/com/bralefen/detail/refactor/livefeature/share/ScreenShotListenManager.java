package com.bralefen.detail.refactor.livefeature.share;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Watches the device's image store while a live room is open and tells its listeners when a new
 * screenshot is saved. startListen registers a ContentObserver on the external and internal
 * MediaStore images; on each change the newest image is read, and it counts as a screenshot when
 * its path or name holds one of the usual screenshot words and it was added within the last
 * {@link #MAX_AGE_SECONDS} seconds. The same image is reported once.
 */
public class ScreenShotListenManager {

    private static final String TAG = "ScreenShotListenManager";

    static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap",
            "screen_cap", "screen-cap", "screen cap", "截屏"};

    static final long MAX_AGE_SECONDS = 10;

    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED};

    /**
     * Told of every screenshot seen while the manager listens, on the main thread.
     */
    public interface OnScreenShotListener {
        default void onShot(String imagePath) {
        }
    }

    private static volatile ScreenShotListenManager instance;

    public static ScreenShotListenManager getInstance() {
        if (instance == null) {
            synchronized (ScreenShotListenManager.class) {
                if (instance == null) {
                    instance = new ScreenShotListenManager(AppEnvLite.getContext());
                }
            }
        }
        return instance;
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnScreenShotListener> listeners = new ArrayList<>();
    private MediaObserver externalObserver;
    private MediaObserver internalObserver;
    private String lastPath;

    ScreenShotListenManager(Context context) {
        this.context = context;
    }

    public boolean isListening() {
        return externalObserver != null;
    }

    public void startListen() {
        if (externalObserver != null || context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
    }

    public void stopListen() {
        if (externalObserver == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(externalObserver);
        resolver.unregisterContentObserver(internalObserver);
        externalObserver = null;
        internalObserver = null;
    }

    /**
     * Makes the listener the only one; null removes them all.
     */
    public void setListener(OnScreenShotListener listener) {
        synchronized (listeners) {
            listeners.clear();
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    public void addListener(OnScreenShotListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OnScreenShotListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void onMediaChanged(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            long added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
            handleImage(path != null ? path : name, name, added, System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            LivingLog.e(TAG, "query " + uri + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reports the image when it looks like a fresh screenshot that was not reported before.
     */
    boolean handleImage(String path, String name, long addedSeconds, long nowSeconds) {
        if (path == null || Math.abs(nowSeconds - addedSeconds) > MAX_AGE_SECONDS) {
            return false;
        }
        if (!isScreenShot(path) && !isScreenShot(name)) {
            return false;
        }
        if (path.equals(lastPath)) {
            return false;
        }
        lastPath = path;
        List<OnScreenShotListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (OnScreenShotListener listener : copy) {
            listener.onShot(path);
        }
        return true;
    }

    static boolean isScreenShot(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaObserver extends ContentObserver {
        private final Uri uri;

        MediaObserver(Uri uri) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onMediaChanged(uri);
        }
    }
}
