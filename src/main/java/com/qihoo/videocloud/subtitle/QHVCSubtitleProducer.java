/*
 * Produces subtitle textures through a native library that owns one handle at a time, built and
 * destroyed on a dedicated handler thread. initThread loads the native libraries and starts that
 * thread. setSubtitles and setFontConfig store paths, then create posts MSG_CREATE, which frees
 * any previous handle, reads the video's display size, and builds a new handle from the paths,
 * that size and maxCacheNum. getTextureByTime runs on the caller's thread and reads the handle
 * under the instance lock, so the destroy paths cannot free it mid-call. unInitThread queues
 * MSG_DESTORY before MSG_QUIT so the handle is freed before the looper stops.
 */
package com.qihoo.videocloud.subtitle;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <br>类描述: jni接口类
 */
public class QHVCSubtitleProducer implements Handler.Callback{

    //请求缓存消息类型
    private static final int MSG_CREATE  = 1;
    /**
     * Message codes handled by handleMessage on the producer thread; MSG_CHECK_BUFFER has no case
     * there and falls to default.
     */
    private static final int MSG_DESTORY = 2;
    private static final int MSG_CHECK_BUFFER = 3;
    private static final int MSG_QUIT = 100;

    /**
     * Static, so the native libraries are loaded once per process no matter how many producers
     * exist.
     */
    private static AtomicBoolean isSoLoaded = new AtomicBoolean(false);
    private static final String TAG = "QHVCSubtitleProducer";

    private String mVideoPath, mSubTitlePath, mFontConfigPath;
    /**
     * Zero means no native instance; the destroy and lookup paths read and clear it while holding
     * this object's lock.
     */
    private long mNativeHandle;
    private int mWidth, mHeight;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
	/**
	 * Cache size passed to the native create call.
	 */
	private final int maxCacheNum = 5;
    /**
     * True only after the native create returned a nonzero handle; destrory clears it at once,
     * before the queued destroy has run.
     */
    private boolean mIsCreate;

    /**
     * initThread must run first, because mHandler is null until then. The return value is always
     * 0; whether creation worked is known only later through isCreate.
     */
    public int create(String videoPath){
        mVideoPath = videoPath;
        mHandler.sendEmptyMessage(MSG_CREATE);
        return 0;
    }


    /**
     * Synchronized so concurrent first calls load the libraries once. The flag is set only after
     * loadSo returns, so if loading throws, the next call tries again.
     */
    private static synchronized void checkSoLoad(){
        if (isSoLoaded.get())
            return;

        //需要依赖顺序加载
        LocalSoLoadManager.getInstance().loadSo("transcore", "viewer", "qhffmpeg", "subtitle");
        isSoLoaded.set(true);
    }

    /**
     * Can be called before initThread, in which case only the flag is cleared.
     */
    public int destrory(){
        if (mHandler != null){
            mHandler.sendEmptyMessage(MSG_DESTORY);
        }
        mIsCreate = false;
        return 0;
    }

    /**
     * Stores the display size in mWidth and mHeight, swapping them for 90 or 270 degree rotation.
     * For example, 1920x1080 metadata with rotation 90 gives mWidth 1080 and mHeight 1920. Missing
     * or non-numeric metadata makes Integer.valueOf throw; the inner catch only prints it, leaving
     * the zeros set by handleMessage.
     */
    private void getVideoWidthAndHeight(){
        try {
            MediaMetadataRetriever m_retriever = new MediaMetadataRetriever();
            try {
                if (mVideoPath != null) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");

                    // Paths starting with "/" are opened as local files; anything else goes to the
                    // overload that sends the request headers.
                    if (mVideoPath.startsWith("/")){
                        m_retriever.setDataSource(mVideoPath);
                    } else {
                        m_retriever.setDataSource(mVideoPath, headers);
                    }

                }
                String sourceStreamWidth = m_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String sourceStreamHeight = m_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String rotate = m_retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                int rotate_i = Integer.valueOf(rotate);
                //竖屏
                if (rotate_i == 90 || rotate_i == 270){
                    mWidth = Integer.valueOf(sourceStreamHeight);
                    mHeight = Integer.valueOf(sourceStreamWidth);
                } else { //横屏或其它
                    mWidth = Integer.valueOf(sourceStreamWidth);
                    mHeight = Integer.valueOf(sourceStreamHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally{
                // In finally so the retriever is released even when parsing throws. Since API 29
                // release() may throw IOException; a failed release is only printed.
                try {
                    m_retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Returns -1 if initThread never ran, -2 if no native handle exists yet or it was destroyed,
     * otherwise the native result for the given time.
     */
    public int getTextureByTime(long seekTime) {
        if (mHandler == null)
            return -1;

        //若未创建
        synchronized (this) {
            if (mNativeHandle != 0)
            {
                SystemClock.elapsedRealtime();
                int ret = getTextureByTime(mNativeHandle, seekTime);
                SystemClock.elapsedRealtime();
                return ret;
            }
        }
        return -2;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the producer thread, so create and destroy never overlap one another.
        switch (msg.what){
            case MSG_CREATE: {
                //先销毁handle
                long localHandle = 0;
                // The old handle is detached under the lock, but the slow native destroy runs
                // outside it; a concurrent getTextureByTime meanwhile sees 0 and returns -2 rather
                // than blocking.
                synchronized (this) {
                    if (mNativeHandle != 0) {
                        localHandle = mNativeHandle;
                        mNativeHandle = 0;
                    }
                }

                if (localHandle != 0){
                    PlayerLogger.i(TAG, "QHVCSubtitleProducer destory before create");
                    destory(localHandle);
                }
                if (TextUtils.isEmpty(mVideoPath))
                {
                    break;
                }
                // Reset so that a failed metadata read leaves 0 and is rejected by the check
                // below.
                mWidth = 0;
                mHeight = 0;
                getVideoWidthAndHeight();
                // All four inputs are required; any missing one leaves no handle and mIsCreate
                // unchanged.
                if (TextUtils.isEmpty(mSubTitlePath) || TextUtils.isEmpty(mFontConfigPath) || mWidth <= 0 || mHeight <= 0) {
                    PlayerLogger.e(TAG, String.format(Locale.US, "create failed %s %s %d %d", mSubTitlePath, mFontConfigPath, mWidth, mHeight));
                    break;
                }
                // Output size equals the input size, so both size pairs in the log lines match.
                int outWidth = mWidth;
                int outHeight = mHeight;
                long nativeHandle = create(mSubTitlePath, mFontConfigPath, mWidth, mHeight, maxCacheNum);
                mNativeHandle = nativeHandle;
                if (nativeHandle == 0){
                    mIsCreate = false;
                    PlayerLogger.e(TAG, String.format(Locale.US, "create failed %s %s %dx%d -> %dx%d", mSubTitlePath, mFontConfigPath, mWidth, mHeight, outWidth, outHeight));
                }else
                {
                    mIsCreate = true;
                    PlayerLogger.i(TAG, String.format(Locale.US, "create success %s %s %dx%d -> %dx%d", mSubTitlePath, mFontConfigPath, mWidth, mHeight, outWidth, outHeight));
                }
            }
                break;
            case MSG_DESTORY: {
                synchronized (this){
                    if (mNativeHandle != 0)
                    {
                        destory(mNativeHandle);
                        mNativeHandle = 0;
                    }
                }
                PlayerLogger.i(TAG, "destory");
            }
                break;
            // Quitting the looper drops any messages queued after this one.
            case MSG_QUIT: {
                mHandler.getLooper().quit();
                PlayerLogger.i(TAG, "MSG_QUIT");
            }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Loads the libraries first so the native methods can be resolved. While mHandlerThread is
     * non-null, repeat calls do not start another thread.
     */
    public void initThread()
    {
        checkSoLoad();
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("QHVCSubtitleProducerThread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(), this);
        }
    }

    public boolean isCreate()
    {
        return mIsCreate;
    }

    /**
     * Package-private setter; the value is read on the producer thread when MSG_CREATE is handled,
     * so it must be set before create is called.
     */
    int setFontConfig(String fontConfigPath){
        mFontConfigPath = fontConfigPath;
        return 0;
    }

    int setSubtitles(String subtitlePath){
        mSubTitlePath = subtitlePath;
        return 0;
    }
    /**
     * Sets mHandlerThread to null, so a later initThread starts a new thread and handler.
     */
    public void unInitThread()
    {
        if (mHandlerThread != null) {
            mHandler.sendEmptyMessage(MSG_DESTORY);
            mHandler.sendEmptyMessage(MSG_QUIT);
            mHandlerThread = null;
        }
    }

    /**
     * The second parameter receives mFontConfigPath; a return of 0 means creation failed.
     */
    private native long create(
            String inputPath, String assetsFolder, int width, int height, int maxCacheNum);

    private native int destory(long handle);

    private native int getCurrentCacheNum(long handle);

    private native int requestCacheBuffer(long handle);

    private native int getTextureByTime(long handle, long seekTime);
}
