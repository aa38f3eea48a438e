package com.qihoo.qchat.thumbnails;

import android.content.Context;
import android.util.LruCache;

import com.qihoo.qchat.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Where the chat SDK keeps the pictures it makes from a message's picture: each conversation has
 * its own folder in the app's cache (thumbnails in "image", tiny previews in "tiny"), and each new
 * file gets a name that no other file of the process has. It also remembers, per source picture,
 * the files already made for it (so a picture is compressed once), and keeps the bytes of recently
 * shown tiny previews in memory.
 */
public class ImageCacheManager {

    private static final String TAG = "ImageCacheManager";

    /** Source picture path to its thumbnail, tiny local preview and tiny preview paths. */
    public static final Map<String, String> mThumbnailsCaches = new ConcurrentHashMap<>();
    public static final Map<String, String> mTinyLocalCaches = new ConcurrentHashMap<>();
    public static final Map<String, String> mTinyCaches = new ConcurrentHashMap<>();

    private static final LruCache<String, byte[]> tinyBytes = new LruCache<String, byte[]>(2 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    private static final AtomicLong sequence = new AtomicLong();
    private static final ExecutorService saver = Executors.newSingleThreadExecutor();

    /** A new file path for a thumbnail of a picture of this conversation. */
    public static String genImageCachePath(Context context, long conversationId) {
        return newFile(context, conversationId, "image", ".jpg");
    }

    /** A new file path for a tiny preview of a picture of this conversation. */
    public static String genTinyImageCachePath(Context context, long conversationId) {
        return newFile(context, conversationId, "tiny", ".webp");
    }

    private static String newFile(Context context, long conversationId, String kind, String suffix) {
        File dir = new File(new File(new File(context.getCacheDir(), "qchat"), String.valueOf(conversationId)), kind);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.i(TAG, "cannot create " + dir);
        }
        String name = System.currentTimeMillis() + "_" + sequence.incrementAndGet() + suffix;
        return new File(dir, name).getAbsolutePath();
    }

    /** The bytes of a tiny preview kept in memory under key, or null. */
    public static byte[] getTinyCaches(String key) {
        return key == null ? null : tinyBytes.get(key);
    }

    public static void setTinyCaches(String key, byte[] data) {
        if (key != null && data != null) {
            tinyBytes.put(key, data);
        }
    }

    /** Writes the bytes of a tiny preview to path off the calling thread and keeps them in memory. */
    public static void asyncSaveTinyImage(final String path, final byte[] data) {
        if (path == null || data == null || data.length == 0) {
            return;
        }
        setTinyCaches(path, data);
        saver.execute(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(data);
                } catch (Exception e) {
                    Logger.i(TAG, "saving tiny image failed: " + e);
                }
            }
        });
    }
}
