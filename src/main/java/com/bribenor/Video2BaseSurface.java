/*
 * Plays a video through a caller-supplied player into a SurfaceTexture owned by the base surface,
 * and draws each frame with a shader that takes color from the right half of the frame and alpha
 * from the green channel of the left half. init(localPath, ...) reads a config with
 * MTGiftInfoManager to find the video URL or file name and a repeat count, then hands off to
 * initWithUrl, which sets up the base surface, listener, data source, looping and async prepare.
 * Player callbacks are moved onto the looper of the constructing thread by callRunnable, and
 * mPlayerState tracks the player's lifecycle so each player* wrapper skips calls the current state
 * does not allow. Playback starts from onPrepared or from texture creation, whichever finds the
 * player ready. release, setBlendSrcType and setViewportOnTarget only act on the base surface's
 * work thread.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

import com.welsatix.image.MTGiftInfoManager;
import com.welsatix.utils.MTFileUtils;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;

import java.io.File;

public class Video2BaseSurface extends SurfaceTextureBaseSurface {
    private static final String             TAG = "BaseRender.Video2BaseSurface";

    /**
     * Values passed as the state argument of onVideoStateChanged; EOF is also passed as the error
     * argument, where 0 equals VIDEO2_ERROR_CODE_OK.
     */
    public  static final int VIDEO2_STATE_EOF = 0;
    public  static final int VIDEO2_STATE_ERROR = -1;

    /**
     * Results returned by init and initWithUrl; PLAYER_ERROR is also the error argument reported
     * with VIDEO2_STATE_ERROR.
     */
    public  static final int VIDEO2_ERROR_CODE_OK = 0;
    public  static final int VIDEO2_ERROR_CODE_INIT_ERROR = -1;
    public  static final int VIDEO2_ERROR_CODE_FILE_NOT_EXIST = -101;
    public  static final int VIDEO2_ERROR_CODE_BAT_CONFIG = -102;
    public  static final int VIDEO2_ERROR_CODE_PLAYER_ERROR = -103;

    /**
     * Lifecycle values held in mPlayerState; END is the value before any init and after release,
     * and no player* wrapper acts in it.
     */
    public  static final int PLAYER_STATE_ERROR = -1;
    public  static final int PLAYER_STATE_END = -2;
    public  static final int PLAYER_STATE_IDLE = 0;
    public  static final int PLAYER_STATE_INITIALIZED = 1;
    public  static final int PLAYER_STATE_PREPARING = 2;
    public  static final int PLAYER_STATE_PREPARED = 3;
    public  static final int PLAYER_STATE_STARTED = 4;
    public  static final int PLAYER_STATE_PAUSED = 5;
    public  static final int PLAYER_STATE_STOPPED = 6;
    public  static final int PLAYER_STATE_PLAYBACK_COMPLETED = 7;

    private static final String             FILE_SEPARATOR = "/";

    /**
     * Applies vertexMatrix to positions and textureMatrix to texture coordinates before passing
     * them to the fragment stage.
     */
    private static final String             MATRIX_VERTEX_SHADER =
            "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}";

    /**
     * For an output x of 0.4, color comes from x 0.7 in the right half and alpha from the green
     * channel at x 0.2, so each source frame is twice as wide as the drawn image.
     */
    private static final String             ALPHA_FRAGMENT_SHADER_OES_2 =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    "void main() {\n" +
                    // Alpha is stored in left of Texture.
                    "    gl_FragColor = vec4(texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y)).rgb, \n" +
                    "        texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y)).g);\n" +
                    "}";

    /**
     * Bound to the looper of the constructing thread; null when that thread has no looper, which
     * makes both init methods fail.
     */
    private final Handler                   mHandler;

    /**
     * Non-null only while a successful init(localPath, ...) is in effect; the LANDSCAPE and
     * PORTRAIT viewport modes need it.
     */
    private MTGiftInfoManager               mGiftInfoManager;

    private PlayerInterface                 mPlayerInterface;
    private SurfaceTexture                  mSurface;
    /**
     * Zero means loop forever; otherwise the number of plays still left, decremented on each
     * completion.
     */
    private int                             mRepeats;
    /**
     * Last size reported by onVideoSizeChanged; zeroed in initWithUrl so the first report after
     * init is always applied.
     */
    private int                             mVideoWidth;
    private int                             mVideoHeight;
    private int                             mPlayerState = PLAYER_STATE_END;

    private Video2BaseSurfaceListener       mListener;
    private Handler                         mListenerHandler;

    private BaseGLUtils.BlendSrcType        mBlendSrcType = BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA;

    public Video2BaseSurface() {
        final Looper looper = Looper.myLooper();
        if (null != looper) {
            mHandler = new Handler(looper);
        } else {
            mHandler = null;
        }
    }

    @Override
    public BaseGLUtils.BlendSrcType getBlendSrcType() {
        return mBlendSrcType;
    }

    /**
     * The plain base init is disabled here; callers must use init(localPath, ...) or initWithUrl.
     */
    @Override
    public int init(final Handler handler, final SurfaceTextureListener textureListener) {
        return -1;
    }
    /**
     * Order matters: the listener is set before reset and data source, and prepareAsync must
     * follow setDataSource so the state moves IDLE to INITIALIZED to PREPARING.
     */
    public int initWithUrl(final String playerUrl, final int repeats, final PlayerInterface playerInterface,
        final Handler listenerHandler, final Video2BaseSurfaceListener listener) {
        if (null == playerUrl || null == playerInterface || null == mHandler) {
            LogDebug.e(TAG, "init() error! (playerUrl == null || playerInterface == null || mHandler == null)");
            return -1;
        }

        // BaseSurface init
        final int baseSurfaceInitRet = super.init(null, mSurfaceTextureListener);
        // The inner texture listener passed to super.init attaches the player and starts it once
        // the texture exists.
        if (0 > baseSurfaceInitRet) {
            return -1;
        }

        mVideoWidth = mVideoHeight = 0;
        // Negative counts and counts above 100 both become 0, meaning endless looping: 150 gives 0
        // and loops forever, 3 plays three times.
        mRepeats = Math.max(repeats,0);
        mRepeats = mRepeats > 100 ? 0 : mRepeats;
        mPlayerInterface = playerInterface;
        mPlayerState = PLAYER_STATE_IDLE;
        mListenerHandler = listenerHandler;
        mListener = listener;

        playerSetListener(mPlayerListener);

        // Reset also runs from IDLE, leaving the player in IDLE, which playerSetDataSource
        // requires.
        playerReset();

        // A failed data source tears down the base surface and player state through release before
        // returning PLAYER_ERROR.
        if (false == playerSetDataSource(playerUrl)) {
            // Release.
            release();

            return VIDEO2_ERROR_CODE_PLAYER_ERROR;
        }

        // Only the endless case uses the player's own looping; finite counts are counted in
        // onCompletion.
        playerSetLooping(mRepeats == 0);

        playerPrepareAsync();

        // When a texture was already delivered, it is attached now; otherwise
        // onSurfaceTextureCreated attaches it later.
        if (null != mSurface) {
            playerSetSurface(mSurface);
        }

        return 0;
    }

    /**
     * Treats localPath as a directory holding the config: the config's video URL is preferred,
     * otherwise a file named by the config plus ".mp4" inside that directory is played.
     */
    public int init(final String localPath, final int repeats, final PlayerInterface playerInterface,
        final Handler listenerHandler, final Video2BaseSurfaceListener listener) {
        if (null == localPath || null == playerInterface || null == mHandler) {
            LogDebug.e(TAG, "init() error! (playerUrl == null || playerInterface == null || mHandler == null)");
            return -1;
        }

        if (false == MTFileUtils.isPathExists(localPath)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return VIDEO2_ERROR_CODE_FILE_NOT_EXIST;
        }
        mGiftInfoManager = new MTGiftInfoManager();

        final int callInitWithLocalConfig = mGiftInfoManager.initWithLocalVideoConfig(localPath);

        String videoUrl = null;

        int error = VIDEO2_ERROR_CODE_OK;

        if (0 == callInitWithLocalConfig) {
            // Only the first entry of the config, index 0, is used here and in
            // setViewportOnTarget.
            videoUrl = mGiftInfoManager.getVideoUrl(0);
            if (null != videoUrl && !videoUrl.equals("")) {
                // Use the video url from the config.

                // Modify the repeats.
                int repeatsNum = Math.max(repeats,0);
                // The effective count is the caller's repeats times the config's count, each
                // floored at 0: 2 times 3 gives 6 plays, while a config count of 0 gives 0 and so
                // endless looping.
                final int repeatCount = Math.max(mGiftInfoManager.getRepeatNum(0,0),0);
                repeatsNum *= repeatCount;

                error = initWithUrl(videoUrl, repeatsNum, playerInterface, listenerHandler, listener);
            } else {
                // Get local video name.
                final String videoName = mGiftInfoManager.getVideoName(0);
                if (null == videoName || videoName.equals("")) {
                    error = VIDEO2_ERROR_CODE_BAT_CONFIG;
                } else {
                    // For a directory "dir" and a name "clip" this builds "dir/clip.mp4".
                    videoUrl = localPath + FILE_SEPARATOR + videoName + ".mp4";
                    if (!new File(videoUrl).exists()) {
                        error = VIDEO2_ERROR_CODE_BAT_CONFIG;
                    } else {
                        // Modify the repeats.
                        int repeatsNum = Math.max(repeats,0);
                        final int repeatCount = Math.max(mGiftInfoManager.getRepeatNum(0,0),0);
                        repeatsNum *= repeatCount;

                        error = initWithUrl(videoUrl, repeatsNum, playerInterface, listenerHandler, listener);
                    }
                }
            }
        } else {
            LogDebug.e(TAG, "init() error! mGiftInfoManager.initWithLocalConfig() = " + callInitWithLocalConfig);

            // A config result of -23 is reported as FILE_NOT_EXIST; every other nonzero result is
            // reported as a bad config.
            if (-23 == callInitWithLocalConfig) {
                error = VIDEO2_ERROR_CODE_FILE_NOT_EXIST;
            } else {
                error = VIDEO2_ERROR_CODE_BAT_CONFIG;
            }
        }

        // The config manager is dropped whenever a negative error was set, including a failed
        // initWithUrl.
        if (error < 0) {
            releaseGiftInfoManager();
        }

        return error;
    }

    /**
     * Calls from other threads are logged and ignored.
     */
    public void setBlendSrcType(BaseGLUtils.BlendSrcType blendSrcType) {
        // Check thread.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        mBlendSrcType = blendSrcType;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        // Pairs the matrix vertex shader with the split-frame alpha fragment shader.
        return new SquareTexturesBaseRender(new BaseFilter(MATRIX_VERTEX_SHADER, ALPHA_FRAGMENT_SHADER_OES_2));
    }

    @Override
    public void release() {
        // Check thread.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // Base surface first, then the player is stopped and detached; the listener is cleared
        // while mPlayerInterface is still set, because playerSetListener does nothing once it is
        // null.
        super.release();

        playerStop();

        playerSetListener(null);
        mPlayerInterface = null;
        // END makes every later player* wrapper a no-op, including ones triggered by callbacks
        // still queued on mHandler.
        mPlayerState = PLAYER_STATE_END;
        mListenerHandler = null;
        mListener = null;
        mSurface = null;

        releaseGiftInfoManager();
    }

    @Override
    public int setViewportOnTarget(BaseSurface externalSurface, BaseRender.DisplayMode displayMode, int x, int y, int width, int height) {
        // Check thread.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // For LANDSCAPE and PORTRAIT the rectangle is replaced by one computed from the config's
        // gift size and start position; other modes pass through unchanged.
        if (displayMode == BaseRender.DisplayMode.LANDSCAPE || displayMode == BaseRender.DisplayMode.PORTRAIT) {
            if (null == mGiftInfoManager) {
                return -1;
            }
            final int giftImageWidth = mGiftInfoManager.getGiftImageWidth(0);
            final int giftImageHeight = mGiftInfoManager.getGiftImageHeight(0);
            final int giftImageType = mGiftInfoManager.getGiftImageType(0);

            double yDouble = 0;
            int videoWidth = 0; int videoHeight = 0;

            // Type 0 fits the target height in landscape or the target width in portrait, keeping
            // the config's aspect: height 720 with a 1080 by 1920 gift gives width 1080*720/1920 =
            // 405.
            if (giftImageType == 0) {
                yDouble = mGiftInfoManager.getGiftImageStartY(0);

                if (displayMode == BaseRender.DisplayMode.LANDSCAPE) {
                    videoHeight = height;
                    videoWidth = giftImageWidth * videoHeight / giftImageHeight;
                } else {
                    videoWidth = width;
                    videoHeight = giftImageHeight * videoWidth / giftImageWidth;
                }
            } else {
                if (displayMode == BaseRender.DisplayMode.LANDSCAPE) {
                    yDouble = mGiftInfoManager.getGiftLandscapeStartY(0);
                } else {
                    yDouble = mGiftInfoManager.getGiftPortraitStartY(0);
                }
                // Types 1 and 2 scale the width to the shorter or longer side of the target: a
                // 1080 by 1920 target with type 1 and a 750 by 1334 gift gives width 1080 and
                // height 1334*1080/750 = 1920 after integer truncation.
                if (1 == giftImageType) { // MIN
                    videoWidth = Math.min(width, height);
                } else if (2 == giftImageType) { // MAX
                    videoWidth = Math.max(width, height);
                } else {
                    // Other
                    return -1;
                }

                videoHeight = giftImageHeight * videoWidth / giftImageWidth;
            }

            // Centers horizontally; x goes negative when the computed width exceeds the target
            // width, as type 2 can produce.
            x = (width - videoWidth) / 2;

            // With height 1920, start 0.25 and video height 600, inverse 0 gives y = 1920*0.75-600
            // = 840, and any other inverse value gives y = 480.
            if (0 == mGiftInfoManager.getGiftImageInverse(0)) {
                // Up bottom
                y = (int)(height * (1 - yDouble) - videoHeight);
            }else {
                // Bottom up
                y = (int)(height * yDouble);
            }

            width = videoWidth; height = videoHeight;
            // After the override the computed rectangle is passed on with FULL mode.
            displayMode = BaseRender.DisplayMode.FULL;
        }

        return super.setViewportOnTarget(externalSurface, displayMode, x, y, width, height);
    }

    private final SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        // Never reset, so onFirstFrame fires at most once per Video2BaseSurface, even across
        // repeated init calls.
        private boolean mFirstFrame = false;

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surface) {
            mSurface = surface;
            playerSetSurface(surface);
            // Does nothing unless the player already reached PREPARED or later; otherwise
            // onPrepared starts it.
            playerStart();
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surface) {
            if (!mFirstFrame) {
                mFirstFrame = true;
                if (null != mListener) {
                    if (null != mListenerHandler) {
                        // The listener is captured locally so a release that clears mListener
                        // before the post runs still delivers to the original listener.
                        final Video2BaseSurfaceListener listener = mListener;
                        mListenerHandler.post(listener::onFirstFrame);
                    } else {
                        mListener.onFirstFrame();
                    }
                }
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Playback is paused before the surface is detached, and mSurface is cleared so a
            // later initWithUrl does not attach this texture; the result is setSurface's return,
            // or true with no player.
            playerPause();
            final boolean ret = playerSetSurface(null);
            mSurface = null;
            return ret;
        }
    };

    private final PlayerListener mPlayerListener = new PlayerListener() {
        // Runs inline when already on mHandler's thread, otherwise posts there, so all player
        // state changes happen on one thread; callbacks are dropped when mHandler is null.
        private void callRunnable(final Runnable runnable) {
            if (null != mHandler) {
                if (mHandler.getLooper() == Looper.myLooper()) {
                    runnable.run();
                } else {
                    mHandler.post(runnable);
                }
            }
        }

        @Override
        public void onCompletion() {
            callRunnable(() -> {
                if (null != mPlayerInterface && PLAYER_STATE_STARTED == mPlayerState) {
                    mPlayerState = PLAYER_STATE_PLAYBACK_COMPLETED;
                }

                // With mRepeats 3 the first completion leaves 2 and restarts, the second leaves 1
                // and restarts, the third leaves 0, stops and reports EOF, so three plays in
                // total.
                if (0 == mRepeats) {
                    playerRestart();
                } else {
                    mRepeats--;
                    if (mRepeats > 0) {
                        playerRestart();
                    } else {
                        playerStop();

                        // Callback to user
                        if (null != mListener) {
                            if (null != mListenerHandler) {
                                final Video2BaseSurfaceListener listener = mListener;
                                mListenerHandler.post(() -> listener.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_EOF, VIDEO2_STATE_EOF));
                            } else {
                                mListener.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_EOF, VIDEO2_STATE_EOF);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public boolean onError(int what, int extra) {
            // The player's what and extra values are not forwarded; listeners always get
            // PLAYER_ERROR.
            callRunnable(() -> {
                if (null != mPlayerInterface) {
                    mPlayerState = PLAYER_STATE_ERROR;
                }

                if (null != mListener) {
                    if (null != mListenerHandler) {
                        final Video2BaseSurfaceListener listener = mListener;
                        mListenerHandler.post(() -> listener.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_ERROR, VIDEO2_ERROR_CODE_PLAYER_ERROR));
                    } else {
                        mListener.onVideoStateChanged(Video2BaseSurface.this, VIDEO2_STATE_ERROR, VIDEO2_ERROR_CODE_PLAYER_ERROR);
                    }
                }
            });

            // Returns false at once, since the state change and listener call happen
            // asynchronously in callRunnable.
            return false;
        }

        // The annotation covers SurfaceTexture.setDefaultBufferSize.
        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onVideoSizeChanged(int width, int height) {
            callRunnable(() -> {
                if (mVideoWidth != width || mVideoHeight != height) {
                    mVideoWidth  = width;
                    mVideoHeight = height;
                    // The drawn surface is half the video width because each frame holds color and
                    // alpha side by side: a 1440 by 1280 video gives a 720 by 1280 surface, while
                    // the texture buffer keeps the full 1440.
                    setSurfaceSize(width / 2, height);
                    if (null != mSurface) {
                        mSurface.setDefaultBufferSize(width, height);
                    }
                }
            });
        }

        @Override
        public void onPrepared() {
            callRunnable(() -> {
                if (null != mPlayerInterface && PLAYER_STATE_PREPARING == mPlayerState) {
                    mPlayerState = PLAYER_STATE_PREPARED;
                }

                // Starts even if no texture is attached yet; onSurfaceTextureCreated attaches it
                // later.
                playerStart();
            });
        }
    };

    /**
     * Each player* wrapper checks mPlayerInterface and mPlayerState and silently skips calls the
     * state does not allow.
     */
    private void playerPause() {
        if (null != mPlayerInterface && (PLAYER_STATE_STARTED == mPlayerState || PLAYER_STATE_PAUSED == mPlayerState || PLAYER_STATE_PLAYBACK_COMPLETED == mPlayerState)) {
            mPlayerInterface.pause();
            mPlayerState = PLAYER_STATE_PAUSED;
        }
    }

    private void playerPrepareAsync() {
        if (null != mPlayerInterface && (PLAYER_STATE_INITIALIZED == mPlayerState || PLAYER_STATE_STOPPED == mPlayerState)) {
            mPlayerInterface.prepareAsync();
            mPlayerState = PLAYER_STATE_PREPARING;
        }
    }

    /**
     * Skipped while PREPARING, and END is not listed, so reset does nothing after release.
     */
    private void playerReset() {
        if (null != mPlayerInterface) {
            switch (mPlayerState) {
                case PLAYER_STATE_IDLE:
                case PLAYER_STATE_INITIALIZED:
                case PLAYER_STATE_PREPARED:
                case PLAYER_STATE_STARTED:
                case PLAYER_STATE_PAUSED:
                case PLAYER_STATE_STOPPED:
                case PLAYER_STATE_PLAYBACK_COMPLETED:
                case PLAYER_STATE_ERROR: {
                    mPlayerInterface.reset();
                    mPlayerState = PLAYER_STATE_IDLE;
                } break;
                case PLAYER_STATE_PREPARING:
                    break;
            }
        }
    }

    /**
     * Allowed from PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETED, and always leaves the state
     * STARTED.
     */
    private void playerRestart() {
        if (null != mPlayerInterface && (PLAYER_STATE_PREPARED == mPlayerState ||
                PLAYER_STATE_STARTED == mPlayerState || PLAYER_STATE_PAUSED == mPlayerState ||
                PLAYER_STATE_PLAYBACK_COMPLETED == mPlayerState)) {
            mPlayerInterface.restart();
            mPlayerState = PLAYER_STATE_STARTED;
        }
    }

    /**
     * Succeeds only from IDLE and only when the player accepts the URL; otherwise the state is
     * unchanged.
     */
    private boolean playerSetDataSource(final String url) {
        if (null != mPlayerInterface && PLAYER_STATE_IDLE == mPlayerState &&
                mPlayerInterface.setDataSource(url)) {
            mPlayerState = PLAYER_STATE_INITIALIZED;
            return true;
        }
        return false;
    }

    private void playerSetListener(final PlayerListener listener) {
        if (null != mPlayerInterface) {
            mPlayerInterface.setListener(listener);
        }
    }

    /**
     * Skipped while PREPARING, in ERROR and in END.
     */
    private void playerSetLooping(final boolean looping) {
        if (null != mPlayerInterface) {
            switch (mPlayerState) {
                case PLAYER_STATE_IDLE:
                case PLAYER_STATE_INITIALIZED:
                case PLAYER_STATE_STOPPED:
                case PLAYER_STATE_PREPARED:
                case PLAYER_STATE_STARTED:
                case PLAYER_STATE_PAUSED:
                case PLAYER_STATE_PLAYBACK_COMPLETED:{
                    mPlayerInterface.setLooping(looping);
                } break;
            }
        }
    }

    /**
     * Reports true when no player is set, so detaching with no player counts as success.
     */
    private boolean playerSetSurface(final SurfaceTexture surface) {
        if (null != mPlayerInterface) {
            return mPlayerInterface.setSurface(surface);
        }

        return true;
    }

    /**
     * Calls from IDLE, INITIALIZED or PREPARING are ignored, which is why both onPrepared and
     * texture creation call this.
     */
    private void playerStart() {
        if (null != mPlayerInterface) {
            switch (mPlayerState) {
                case PLAYER_STATE_PREPARED:
                case PLAYER_STATE_STARTED:
                case PLAYER_STATE_PAUSED:
                case PLAYER_STATE_PLAYBACK_COMPLETED:{
                    mPlayerInterface.start();
                    mPlayerState = PLAYER_STATE_STARTED;
                } break;
            }
        }
    }

    /**
     * STOPPED is allowed, so stopping twice calls the player's stop again.
     */
    private void playerStop() {
        if (null != mPlayerInterface && (PLAYER_STATE_PREPARED == mPlayerState || PLAYER_STATE_STARTED == mPlayerState
                || PLAYER_STATE_STOPPED == mPlayerState || PLAYER_STATE_PAUSED == mPlayerState || PLAYER_STATE_PLAYBACK_COMPLETED == mPlayerState)) {
            mPlayerInterface.stop();
            mPlayerState = PLAYER_STATE_STOPPED;
        }
    }

    private void releaseGiftInfoManager() {
        if (null != mGiftInfoManager) {
            mGiftInfoManager.release();
            mGiftInfoManager = null;
        }
    }

    /**
     * Callbacks the player sends to mPlayerListener; they may arrive on any thread because the
     * implementation moves them onto mHandler.
     */
    public interface PlayerListener {
        void onPrepared();
        void onCompletion();
        void onVideoSizeChanged(final int width, final int height);
        boolean onError(final int what, final int extra);
    }

    /**
     * Adapter through which all playback is driven; the boolean results report whether the player
     * accepted the data source or surface.
     */
    public interface PlayerInterface {
        boolean setDataSource(final String dataUrl);
        boolean setSurface(final SurfaceTexture surfaceTexture);
        void setListener(final PlayerListener listener);
        void setLooping(final boolean looping);

        void start();
        void pause();
        void stop();

        void prepareAsync();

        void reset();
        void restart();
    }

    /**
     * Receives end-of-playback and error reports and the first frame, on mListenerHandler when one
     * was given, otherwise on the thread that raised them.
     */
    public interface Video2BaseSurfaceListener {
        void onVideoStateChanged(final Video2BaseSurface video2BaseSurface, final int state, final int error);
        void onFirstFrame();
    }
}
