/*
 * Loads bitmaps for views on a thread pool and keeps recent ones in a memory cache shared through
 * a singleton. A caller subclasses BarLoadBitmapTaskCallBack, whose constructor tags the view with
 * the path, and passes it to loadBitmap for submission. The task's loadBitmap tries the cache,
 * then the file, then an optional default resource. onComplete delivers the bitmap and caches it
 * only while the view still carries that path tag.
 */
package com.bralefen.bar.widget.helper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BarBitmapHelper {
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * sizeOf reports KB, so the 10 * 1024 budget is about 10 MB of pixel data before least
     * recently used entries are evicted.
     */
    public final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(10 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return getBitmapSize(key, value);
        }

        // size in KB
        protected int getBitmapSize(String key, Bitmap bitmap) {
            if (bitmap == null) {
                return 0;
            }
            // Integer division: a 200x200 ARGB_8888 bitmap holds 160000 bytes and counts as 156
            // KB, and a bitmap under 1024 bytes counts as 0.
            return bitmap.getByteCount() / 1024;
        }
    };

    public static abstract class BarLoadBitmapTaskCallBack extends JobWorker.Task {
        View view;
        String filePath;
        String defaultGroup;
        String defaultName;

        @Override
        public Object doInBackground() {
            return loadBitmap();
        }

        public BarLoadBitmapTaskCallBack(View view, String filePath) {
            this(view, filePath, "", "");
        }

        public abstract void onBitmapLoaded(String filePath, Bitmap bitmap);


        public BarLoadBitmapTaskCallBack(View view, String filePath, String defaultGroup, String defaultName) {

            this.view = view;
            this.filePath = filePath;
            this.defaultGroup = defaultGroup;
            this.defaultName = defaultName;
            // Each new task on the same view overwrites the tag, so only the newest task's path
            // matches in onComplete.
            if (view != null) {
                view.setTag(filePath);
            }

        }

        /**
         * Sources are tried in order: cache, file, then the default resource when both default
         * group and name are non-empty. s names the source for the log line, and a null result is
         * also written to LogManagerLite.
         */
        public Bitmap loadBitmap() {
            Bitmap bitmap = BarBitmapHelper.getInstance().getCachedBitmap(filePath);
            String s = "cache";

            if (bitmap == null) {
                bitmap = BitmapUtilsLite.loadBitmapFromPath(filePath);
                s = "disk";
            }
            if (bitmap == null && !TextUtils.isEmpty(defaultGroup) && !TextUtils.isEmpty(defaultName)) {
                bitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath(defaultGroup, defaultName));
                s = "default";
            }
            String log = "bar filePath:" + filePath + " ,bitmap :" + bitmap + " , from " + s;
            if (bitmap == null) {
                LogManagerLite.getInstance().log("BarBitmapHelper", log);
            }
            LivingLog.d("BarBitmapHelper", log);
            return bitmap;
        }

        @Override
        public void onComplete(Object result) {
            // With a null view nothing is delivered or cached, even after a successful load.
            if (view == null || result == null) {
                return;
            }
            Bitmap bitmap = (Bitmap) result;
            // only deliver if the view has not been rebound to another path
            if (TextUtils.equals(filePath, (String) view.getTag()) && BitmapUtilsLite.isBitmapAvailable(bitmap)) {
                onBitmapLoaded(filePath, bitmap);
                BarBitmapHelper.getInstance().putCachedBitmap(filePath, bitmap);
            }
        }
    }


    private static volatile BarBitmapHelper sInstance;

    private BarBitmapHelper() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static BarBitmapHelper getInstance() {
        if (sInstance == null) {
            synchronized (BarBitmapHelper.class) {
                if (sInstance == null) {
                    sInstance = new BarBitmapHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only this emptiness check uses the argument; the task loads the path it was built with.
     */
    public void loadBitmap(String filePath, BarLoadBitmapTaskCallBack callSelf) {
        if (TextUtils.isEmpty(filePath)) {
            LivingLog.d("BarBitmapHelper", "filePath is null");
            return;
        }
        mExecutor.submit(callSelf);
    }

    private Bitmap getCachedBitmap(String filePath) {
        if (bitmapCache == null) {
            return null;
        }
        Bitmap bitmap = bitmapCache.get(filePath);
        // Recycled bitmaps are dropped on read, so the task goes on to reload from disk instead of
        // getting unusable pixels.
        if (bitmap != null && bitmap.isRecycled()) {
            LogManagerLite.getInstance().log("BarBitmapHelper", "filePath:" + filePath + ",bitmap:" + bitmap + "- isRecycled");
            bitmapCache.remove(filePath);
            bitmap = null;
        }
        return bitmap;
    }

    private void putCachedBitmap(String filePath, Bitmap bitmap) {
        if (bitmapCache == null) {
            return;
        }
        bitmapCache.put(filePath, bitmap);
    }

    public void clearCache() {
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }


}
