package com.zego.zegoavkit2.copyrightedmusic;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Has only static members, so all request state is shared process-wide across every caller.
 */
final class ZegoCopyrightedMusicJNI {
    /**
     * Holds callbacks for initCopyrightedMusic keyed by the sequence number the native call
     * returned; an entry leaves the map when its result is delivered or when clearCallback runs.
     */
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicInitCallback> initCallbackHashMap = new ConcurrentHashMap<>();
    /**
     * This map and the ones below follow the same pattern, one map per request type, so sequence
     * numbers from different request types never collide in a lookup.
     */
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicSendExtendedRequestCallback> sendExtendedRequestCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetLrcLyricCallback> getLrcLyricCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetKrcLyricByTokenCallback> getKrcLyricByTokenCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicRequestSongCallback> requestSongCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicRequestAccompanimentCallback> requestAccompanimentCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicRequestAccompanimentClipCallback> requestAccompanimentClipCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetMusicByTokenCallback> getMusicByTokenCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicRequestResourceCallback> requestResourceCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetSharedResourceCallback> getSharedResourceCallbackHashMap = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicDownloadCallback> downloadCallbackHashMap = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap lets wrappers insert from caller threads while the main thread reads and
     * removes entries in posted runnables.
     */
    private static volatile ConcurrentHashMap<Integer, IZegoCopyrightedMusicGetStandardPitchCallback> getStandardPitchCallbackHashMap = new ConcurrentHashMap<>();

    /**
     * Single listener for progress and pitch events; null means those events are dropped, and
     * volatile makes a replacement visible to the posting thread and the main thread.
     */
    private static volatile IZegoCopyrightedMusicEventHandler mHandler = null;

    // The on*Callback methods are invoked from native code; each result is delivered on the main thread
    // to the callback registered under the request's sequence number, which is then removed.
    public static void onSendExtendedRequestCallback(int seq, int errorCode, String command, String result) {
        if (sendExtendedRequestCallbackHashMap != null) {
            // A new Handler bound to the main looper is created per result, so the callback always
            // runs on the main thread, and the lookup is deferred until that runnable executes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // An unknown or already-cleared sequence number yields null, and the result is
                    // then discarded without any error.
                    IZegoCopyrightedMusicSendExtendedRequestCallback callback = sendExtendedRequestCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onSendExtendedRequestCallback(errorCode, command, result);
                        // Removal comes after the callback returns, so an exception thrown inside
                        // the callback leaves the entry in the map.
                        sendExtendedRequestCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * The init result carries only an error code; the callback is found the same way as every
     * other request, by the number initCopyrightedMusic returned.
     */
    public static void onInitCallback(int seq, int errorCode) {
        if (initCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicInitCallback callback = initCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onInitCallback(errorCode);
                        initCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Delivers LRC lyrics text fetched by getLrcLyric to the callback stored for that request.
     */
    public static void onGetLrcLyricCallback(int seq, int errorCode, String lyrics) {
        if (getLrcLyricCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicGetLrcLyricCallback callback = getLrcLyricCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onGetLrcLyricCallback(errorCode, lyrics);
                        getLrcLyricCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Delivers KRC lyrics obtained with a token, matched through the map filled by
     * getKrcLyricByToken.
     */
    public static void onGetKrcLyricByTokenCallback(int seq, int errorCode, String lyrics) {
        if (getKrcLyricByTokenCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicGetKrcLyricByTokenCallback callback = getKrcLyricByTokenCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onGetKrcLyricByTokenCallback(errorCode, lyrics);
                        getKrcLyricByTokenCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * The resource string from a song request is passed through unchanged; parsing it is left to
     * the callback.
     */
    public static void onRequestSongCallback(int seq, int errorCode, String resource) {
        if (requestSongCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicRequestSongCallback callback = requestSongCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onRequestSongCallback(errorCode, resource);
                        requestSongCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Same flow as onRequestSongCallback, but looks in the accompaniment map.
     */
    public static void onRequestAccompanimentCallback(int seq, int errorCode, String resource) {
        if (requestAccompanimentCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicRequestAccompanimentCallback callback = requestAccompanimentCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onRequestAccompanimentCallback(errorCode, resource);
                        requestAccompanimentCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Same flow, using the accompaniment-clip map filled by requestAccompanimentClip.
     */
    public static void onRequestAccompanimentClipCallback(int seq, int errorCode, String resource) {
        if (requestAccompanimentClipCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicRequestAccompanimentClipCallback callback = requestAccompanimentClipCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onRequestAccompanimentClipCallback(errorCode, resource);
                        requestAccompanimentClipCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Resolves the callback registered by getMusicByToken and passes on the resource string as
     * received.
     */
    public static void onGetMusicByTokenCallback(int seq, int errorCode, String resource) {
        if (getMusicByTokenCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicGetMusicByTokenCallback callback = getMusicByTokenCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onGetMusicByTokenCallback(errorCode, resource);
                        getMusicByTokenCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Completes a requestResource call; the resource type chosen at request time is not repeated
     * here.
     */
    public static void onRequestResourceCallback(int seq, int errorCode, String resource) {
        if (requestResourceCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicRequestResourceCallback callback = requestResourceCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onRequestResourceCallback(errorCode, resource);
                        requestResourceCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * The capitalised method name differs from the interface method it forwards to,
     * onGetSharedResourceCallback.
     */
    public static void OnGetSharedResourceCallback(int seq, int errorCode, String resource) {
        if (getSharedResourceCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicGetSharedResourceCallback callback = getSharedResourceCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onGetSharedResourceCallback(errorCode, resource);
                        getSharedResourceCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Download completion reports only an error code; intermediate progress goes through
     * onDownloadProgressUpdate instead.
     */
    public static void onDownloadCallback(int seq, int errorCode) {
        if (downloadCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicDownloadCallback callback = downloadCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onDownloadCallback(errorCode);
                        downloadCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Completes the callback-taking getStandardPitch wrapper and passes the pitch data along as a
     * string.
     */
    public static void onGetStandardPitchCallback(int seq, int errorCode, String pitch) {
        if (getStandardPitchCallbackHashMap != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IZegoCopyrightedMusicGetStandardPitchCallback callback = getStandardPitchCallbackHashMap.get(seq);
                    if (callback != null) {
                        callback.onGetStandardPitchCallback(errorCode, pitch);
                        getStandardPitchCallbackHashMap.remove(seq);
                    }
                }
            });
        }
    }

    /**
     * Progress is sent to the shared event handler rather than to a per-request callback, so it
     * reaches whichever handler is set when the runnable runs.
     */
    public static void onDownloadProgressUpdate(int seq, String resourceID, float progressRate) {
        if (mHandler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // mHandler is read again on the main thread because setEventHandler may have
                    // replaced it or set it to null after the post.
                    if (mHandler != null) {
                        mHandler.onDownloadProgressUpdate(resourceID, progressRate);
                    }
                }
            });
        }
    }

    /**
     * Pitch updates for a resource are routed like download progress: through the shared handler,
     * with a second null check at run time.
     */
    public static void onCurrentPitchValueUpdate(String resourceID, int currentDuration, int pitchValue) {
        if (mHandler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.onCurrentPitchValueUpdate(resourceID, currentDuration, pitchValue);
                    }
                }
            });
        }
    }

    /**
     * Empties every callback map, so results still in flight find no callback and are dropped.
     */
    public static void clearCallback() {
        // mHandler is not touched here, so progress and pitch events keep arriving until
        // setEventHandler(null) is called.
        initCallbackHashMap.clear();
        sendExtendedRequestCallbackHashMap.clear();
        getLrcLyricCallbackHashMap.clear();
        getKrcLyricByTokenCallbackHashMap.clear();
        requestSongCallbackHashMap.clear();
        requestAccompanimentCallbackHashMap.clear();
        requestAccompanimentClipCallbackHashMap.clear();
        getMusicByTokenCallbackHashMap.clear();
        requestResourceCallbackHashMap.clear();
        getSharedResourceCallbackHashMap.clear();
        downloadCallbackHashMap.clear();
        getStandardPitchCallbackHashMap.clear();
    }

    /**
     * Replaces the shared listener; runnables already posted use whatever value is current when
     * they execute, not the one present when they were queued.
     */
    public static void setEventHandler(IZegoCopyrightedMusicEventHandler eventHandler){
        mHandler = eventHandler;
    }

    /**
     * These native methods return their result directly to the caller, with no sequence number and
     * no callback map involved.
     */
    public static native void clearCache();
    public static native long getCacheSize();
    public static native boolean queryCache(String resourceID, int req_type, int vendor_id);
    public static native int resetScore(String resourceID);
    public static native int startScore(String resourceID, int lyric_finished);
    public static native int getCurrentPitch(String resourceID);
    public static native int getStandardPitch(String resourceID);
    public static native int stopScore(String resourceID);
    public static native int getTotalScore(String resourceID);
    public static native int getAverageScore(String resourceID);
    public static native int getFullScore(String resourceID);
    /**
     * The native call runs first and its return value becomes the key; for example, a return of 7
     * stores the callback under 7, and onRequestAccompanimentClipCallback(7, ...) later delivers
     * to it.
     */
    public static void requestAccompanimentClip(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config, IZegoCopyrightedMusicRequestAccompanimentClipCallback callback) {
        int seq = requestAccompanimentClip(config);
        // ConcurrentHashMap.put throws NullPointerException for a null callback, and this happens
        // after the native request has already been issued, so callers must pass a non-null
        // callback.
        requestAccompanimentClipCallbackHashMap.put(seq, callback);
    }
    public static native int requestAccompanimentClip(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config);
    public static void download(String resourceID, IZegoCopyrightedMusicDownloadCallback callback) {
        // Only completion is tied to this callback; progress for the same download goes to the
        // shared event handler.
        int seq = download(resourceID);
        downloadCallbackHashMap.put(seq, callback);
    }
    public static native int download(String resourceID);
    public static native void setScoringLevel(int level);
    public static void getSharedResource(ZegoCopyrightedMusic.ZegoCopyrightedMusicGetSharedConfig config,
                                  ZegoCopyrightedMusic.ZegoCopyrightedMusicResourceType type, IZegoCopyrightedMusicGetSharedResourceCallback callback) {
        // The enum is converted to its int value before crossing into native code, which takes a
        // plain int type.
        int seq = getSharedResource(config, type.value());
        getSharedResourceCallbackHashMap.put(seq, callback);
    }
    public static native int getSharedResource(ZegoCopyrightedMusic.ZegoCopyrightedMusicGetSharedConfig config, int type);
    public static void requestResource(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config,
                                ZegoCopyrightedMusic.ZegoCopyrightedMusicResourceType type, IZegoCopyrightedMusicRequestResourceCallback callback) {
        // A repeated sequence number would overwrite the callback stored earlier under it, because
        // put replaces existing entries.
        int seq = requestResource(config, type.value());
        requestResourceCallbackHashMap.put(seq, callback);
    }
    public static native int requestResource(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config, int type);
    public static void getStandardPitch(String resourceID, IZegoCopyrightedMusicGetStandardPitchCallback callback) {
        // The single-argument call resolves to the native getStandardPitch(String), whose return
        // value is the sequence number used as the key here.
        int seq = getStandardPitch(resourceID);
        getStandardPitchCallbackHashMap.put(seq, callback);
    }
    public static void getMusicByToken(String token, IZegoCopyrightedMusicGetMusicByTokenCallback callback) {
        // The token is passed straight to native code; the callback is stored only once the native
        // call has returned.
        int seq = getMusicByToken(token);
        getMusicByTokenCallbackHashMap.put(seq, callback);
    }
    public static native int getMusicByToken(String token);
    public static native void unsetCallback();
    public static native int getPreviousScore(String resourceID);
    public static native long getDuration(String resourceID);
    public static native int resumeScore(String resourceID);
    public static void requestAccompaniment(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config, IZegoCopyrightedMusicRequestAccompanimentCallback callback) {
        // Follows the same register-after-call pattern as requestSong, but uses the accompaniment
        // map.
        int seq = requestAccompaniment(config);
        requestAccompanimentCallbackHashMap.put(seq, callback);
    }
    public static native int requestAccompaniment(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config);
    public static void requestSong(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config, IZegoCopyrightedMusicRequestSongCallback callback) {
        // The returned number keys requestSongCallbackHashMap, which onRequestSongCallback later
        // reads and clears.
        int seq = requestSong(config);
        requestSongCallbackHashMap.put(seq, callback);
    }
    public static native int requestSong(ZegoCopyrightedMusic.ZegoCopyrightedMusicRequestConfig config);
    public static native int pauseScore(String resourceID);
    public static void getKrcLyricByToken(String token, IZegoCopyrightedMusicGetKrcLyricByTokenCallback callback) {
        // The sequence number links this token request to onGetKrcLyricByTokenCallback.
        int seq = getKrcLyricByToken(token);
        getKrcLyricByTokenCallbackHashMap.put(seq, callback);
    }
    public static native int getKrcLyricByToken(String token);
    public static void getLrcLyric(String resourceID, ZegoCopyrightedMusic.ZegoCopyrightedMusicVendorID vendorID,
                            IZegoCopyrightedMusicGetLrcLyricCallback callback) {
        // The vendor enum is reduced to its int value for the native signature, which takes an int
        // vendor ID.
        int seq = getLrcLyric(resourceID, vendorID.value());
        getLrcLyricCallbackHashMap.put(seq, callback);
    }
    public static native int getLrcLyric(String resourceID, int vendorID);
    public static void sendExtendedRequest(String command, String param, IZegoCopyrightedMusicSendExtendedRequestCallback callback) {
        // Command and param are forwarded unchanged; the command string comes back in the callback
        // next to the result.
        int seq = sendExtendedRequest(command, param);
        sendExtendedRequestCallbackHashMap.put(seq, callback);
    }
    public static native int sendExtendedRequest(String command, String param);
    public static void initCopyrightedMusic(ZegoCopyrightedMusic.ZegoCopyrightedMusicConfig config, IZegoCopyrightedMusicInitCallback callback) {
        // Initialization is asynchronous like the other requests; its outcome arrives only through
        // onInitCallback with this sequence number.
        int seq = initCopyrightedMusic(config);
        initCallbackHashMap.put(seq, callback);
    }
    public static native int initCopyrightedMusic(ZegoCopyrightedMusic.ZegoCopyrightedMusicConfig config);
    public static native void setCallback();
}
