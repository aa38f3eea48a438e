/*
 * Runs thumbnail compression off the main thread with a shared cache and delivers every result to
 * the caller's listener on the main thread. compress first looks up the source file's absolute
 * path in three ImageCacheManager maps. A full hit is posted straight back; otherwise a Compressor
 * job runs on a four-thread pool, stores its three paths in those maps and posts them.
 * handleMessage unpacks the Object array carried by each message and calls onSuccess or onError.
 */
package com.qihoo.qchat.thumbnails;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.qchat.config.GlobalConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CompressorManager implements Handler.Callback {
    private static final int MSG_COMPRESS_SUCCESS = 0;
    private static final int MSG_COMPRESS_START = 1;
    private static final int MSG_COMPRESS_ERROR = 2;
    private static CompressorManager mInstance;

    /**
     * Bound to the main looper, so every listener callback runs on the main thread even when the
     * message is sent from a pool thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    private ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private CompressorManager() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static CompressorManager getInstance() {
        if (mInstance == null) {
            mInstance = new CompressorManager();
        }
        return mInstance;
    }

     public void  compress(final File srcImg, final long conversationId, final CompressListener listener) {
        String thumbnailPath = ImageCacheManager.mThumbnailsCaches.get(srcImg.getAbsolutePath());
        String tinyLocalPath = ImageCacheManager.mTinyLocalCaches.get(srcImg.getAbsolutePath());
        String tinyPath = ImageCacheManager.mTinyCaches.get(srcImg.getAbsolutePath());
        // A hit needs all three paths non-empty; a job that stops early stores null paths, so that
        // image is compressed again on the next request.
        if (!TextUtils.isEmpty(thumbnailPath) && !TextUtils.isEmpty(tinyLocalPath) && !TextUtils.isEmpty(tinyPath)) {
            Message msg = mHandler.obtainMessage(MSG_COMPRESS_SUCCESS, new Object[]{listener, thumbnailPath, tinyLocalPath, tinyPath});
            mHandler.sendMessage(msg);
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String srcImgPath = srcImg.getAbsolutePath();
                Compressor.with(GlobalConfig.appContext, conversationId)
                        .load(srcImg)
                        .setCompressListener(new CompressListener() {
                            @Override
                            public void onError(Throwable e) {
                                // Error arrays carry two elements, listener then throwable, and
                                // handleMessage checks that length before casting.
                                Message msg = mHandler.obtainMessage(MSG_COMPRESS_ERROR, new Object[]{listener, e});
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(String thumbnailPath, String tinyLocalPath, String tinyPath) {
                                ImageCacheManager.mThumbnailsCaches.put(srcImgPath, thumbnailPath);
                                ImageCacheManager.mTinyLocalCaches.put(srcImgPath, tinyLocalPath);
                                ImageCacheManager.mTinyCaches.put(srcImgPath, tinyPath);
                                // The array layout must match handleMessage: the listener, then
                                // three path strings, four elements in all.
                                Message msg = mHandler.obtainMessage(MSG_COMPRESS_SUCCESS, new Object[]{listener, thumbnailPath, tinyLocalPath, tinyPath});
                                mHandler.sendMessage(msg);
                            }
                        })
                        .launch();
            }
        });
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_COMPRESS_SUCCESS:
                Object[] obj = (Object[]) msg.obj;
                if (obj != null && obj.length == 4) {
                    ((CompressListener) obj[0]).onSuccess((String) obj[1], (String) obj[2], (String) obj[3]);
                }
                break;
            // The start message has no handling and is ignored.
            case MSG_COMPRESS_START:
                break;
            case MSG_COMPRESS_ERROR:
                obj = (Object[]) msg.obj;
                if (obj != null && obj.length == 2) {
                    ((CompressListener) obj[0]).onError((Throwable) obj[1]);
                }
                break;
        }
        return false;
    }
}
