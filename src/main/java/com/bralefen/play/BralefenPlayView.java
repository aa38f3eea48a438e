package com.bralefen.play;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.bralefen.utils.LivingLog;
import com.engine.glide.GlideImageLoader;

import java.io.File;

/**
 * Video and live-stream player view: a TextureView the picture is drawn on, with an optional cover
 * image above it. Playback goes through Media3's ExoPlayer. A video is given as a path or URL
 * (setVideoPath, setPlayUrl, setDataSource, play(url)); a live stream as sn, usign, pull URL and
 * encode (setLiveSource, setLiveInfo, setVideoSource, setPlaySource), and is played from its pull
 * URL. Player events reach the OnPlayStateListener on the main thread.
 */
public class BralefenPlayView extends FrameLayout {

    private static final String TAG = "BralefenPlayView";

    /** onError's what when a live source has no pull URL to play. */
    public static final int ERROR_NO_SOURCE = -1;

    private static final int SCALE_CROP = 0;
    private static final int SCALE_FIT = 1;

    private static final long PROGRESS_INTERVAL_MS = 500;

    public interface OnPlayStateListener {
        default void onPrepared() {
        }

        default void onProgress(int total, int progress) {
        }

        default void onError(int what, int extra) {
        }

        default void onBufferingStart() {
        }

        default void onBufferingStop() {
        }

        /** Playback was stopped through stop(). */
        default void onPlayStopped() {
        }

        /** An information event of the player (what, extra); this player reports none. */
        default void onInfo(int what, int extra) {
        }

        default void onPlayCompelete() {
        }

        default void onCompletion() {
        }

        default void onVideoSizeChanged(int width, int height) {
        }

        default void onPlayFirstFrame() {
        }

        default void onRenderStart() {
        }

        default void onSeekCompelete() {
        }
    }

    /** An OnPlayStateListener for subclasses that override only some events. */
    public static class SimpleOnPlayStateListener implements OnPlayStateListener {
    }

    /** SEI data of a live stream: payload type, timestamp and payload. */
    public interface OnSeiListener {
        void onSei(int type, long timestamp, byte[] data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;
    private final ImageView coverView;
    /** The button image in the middle of the picture (setCenterButtonRes); hidden while it has none. */
    private final ImageView centerButtonView;

    @Nullable
    private ExoPlayer player;
    @Nullable
    private OnPlayStateListener playStateListener;
    @Nullable
    private OnSeiListener seiListener;

    private String videoPath;
    private String liveSn;
    private String liveUsign;
    private String livePullUrl;
    private String liveEncode;

    private boolean muted;
    private int volume = 100;
    private boolean looping;
    private int audioFocusMode;
    private int seekPosition;
    private boolean paused;
    private boolean autoPlay;
    private boolean buffering;

    private int scaleMode = SCALE_CROP;
    private float pictureRatio = -1f;
    private int videoWidth;
    private int videoHeight;

    private int playerType;
    private int renderMode;
    private int playMode;
    private int prepareType;
    private int loadingStyle;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            ExoPlayer p = player;
            if (p == null) {
                return;
            }
            OnPlayStateListener l = playStateListener;
            if (l != null && p.isPlaying()) {
                l.onProgress(getDuration(), getCurrentPosition());
            }
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /** Whether onPrepared was delivered for the current player; reset when it is released or goes idle. */
    private boolean preparedSent;

    private final Player.Listener playerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int state) {
            OnPlayStateListener l = playStateListener;
            if (state == Player.STATE_BUFFERING) {
                buffering = true;
                if (l != null) {
                    l.onBufferingStart();
                }
            } else if (state == Player.STATE_READY) {
                if (!preparedSent) {
                    preparedSent = true;
                    if (l != null) {
                        l.onPrepared();
                    }
                }
                if (buffering) {
                    buffering = false;
                    if (l != null) {
                        l.onBufferingStop();
                    }
                }
            } else if (state == Player.STATE_ENDED) {
                mainHandler.removeCallbacks(progressTask);
                if (l != null) {
                    l.onPlayCompelete();
                    l.onCompletion();
                }
            } else if (state == Player.STATE_IDLE) {
                preparedSent = false;
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            coverView.setVisibility(GONE);
            OnPlayStateListener l = playStateListener;
            if (l != null) {
                l.onPlayFirstFrame();
                l.onRenderStart();
            }
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
            videoWidth = videoSize.width;
            videoHeight = videoSize.height;
            applyScale();
            OnPlayStateListener l = playStateListener;
            if (l != null) {
                l.onVideoSizeChanged(videoSize.width, videoSize.height);
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            LivingLog.e(TAG, "play error: " + error.getErrorCodeName());
            mainHandler.removeCallbacks(progressTask);
            OnPlayStateListener l = playStateListener;
            if (l != null) {
                l.onError(error.errorCode, 0);
            }
        }

        @Override
        public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition,
                                            @NonNull Player.PositionInfo newPosition, int reason) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                OnPlayStateListener l = playStateListener;
                if (l != null) {
                    l.onSeekCompelete();
                }
            }
        }
    };

    public BralefenPlayView(@NonNull Context context) {
        this(context, null);
    }

    public BralefenPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BralefenPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        centerButtonView = new ImageView(context);
        centerButtonView.setVisibility(GONE);
        addView(centerButtonView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // ---- listeners ----

    /**
     * Writes the frame of videoPath at timeUs to jpgPath as a JPEG, scaled to width x height when
     * both are positive. Returns false when no frame could be read or written.
     */
    public static boolean saveVideoFrame(String videoPath, String jpgPath, long timeUs, int width, int height) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            android.graphics.Bitmap frame = retriever.getFrameAtTime(timeUs);
            if (frame == null) {
                return false;
            }
            if (width > 0 && height > 0) {
                frame = android.graphics.Bitmap.createScaledBitmap(frame, width, height, true);
            }
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpgPath)) {
                return frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void setOnPlayStateListener(@Nullable OnPlayStateListener listener) {
        playStateListener = listener;
    }

    public void setPlayStateListener(@Nullable OnPlayStateListener listener) {
        setOnPlayStateListener(listener);
    }

    public void setOnSeiListener(@Nullable OnSeiListener listener) {
        seiListener = listener;
    }

    // ---- sources ----

    /** Same as setVideoPath. */
    public void setVideo(@Nullable String path) {
        setVideoPath(path);
    }

    public void setVideoPath(@Nullable String path) {
        videoPath = path;
        liveSn = null;
        liveUsign = null;
        livePullUrl = null;
        liveEncode = null;
        releasePlayer();
    }

    public void setPlayUrl(@Nullable String url) {
        setVideoPath(url);
    }

    public void setDataSource(@Nullable String url) {
        setVideoPath(url);
    }

    public void setLiveSource(@Nullable String sn, @Nullable String usign, @Nullable String pullUrl,
                              @Nullable String encode) {
        videoPath = null;
        liveSn = sn;
        liveUsign = usign;
        livePullUrl = pullUrl;
        liveEncode = encode;
        releasePlayer();
    }

    public void setLiveSource(@Nullable String sn, @Nullable String usign) {
        setLiveSource(sn, usign, null, null);
    }

    public void setLiveInfo(@Nullable String sn, @Nullable String usign, @Nullable String pullUrl,
                            @Nullable String encode) {
        setLiveSource(sn, usign, pullUrl, encode);
    }

    public void setVideoSource(@Nullable String sn, @Nullable String usign) {
        setLiveSource(sn, usign, null, null);
    }

    public void setPlaySource(@Nullable String sn, @Nullable String usign, @Nullable String pullUrl,
                              @Nullable String encode) {
        setLiveSource(sn, usign, pullUrl, encode);
    }

    public void setCoverUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            coverView.setVisibility(GONE);
            return;
        }
        coverView.setVisibility(VISIBLE);
        GlideImageLoader.getInstance().loadImage(url, coverView);
    }

    /** The URI this view plays: the video path, or the live stream's pull URL; null when there is none. */
    @Nullable
    Uri sourceUri() {
        String source = videoPath != null ? videoPath : livePullUrl;
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (source.startsWith("/")) {
            return Uri.fromFile(new File(source));
        }
        return Uri.parse(source);
    }

    // ---- settings ----

    public void setMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    public void setMuted(boolean mute) {
        setMute(mute);
    }

    /** Volume 0..100. */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        applyVolume();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    public void setLoop(boolean loop) {
        setLooping(loop);
    }

    /** 1: the player takes audio focus; 0: it plays without asking for it. */
    public void setAudioFocusMode(int mode) {
        audioFocusMode = mode;
        if (player != null) {
            player.setAudioAttributes(audioAttributes(), audioFocusMode == 1);
        }
    }

    /** true: the player takes audio focus (setAudioFocusMode 1); false: it plays without asking for it. */
    public void needStartAudio(boolean start) {
        setAudioFocusMode(start ? 1 : 0);
    }

    /** Shows this image in the middle of the picture; 0 shows none. */
    public void setCenterButtonRes(int resId) {
        if (resId == 0) {
            centerButtonView.setVisibility(GONE);
            return;
        }
        centerButtonView.setImageResource(resId);
        centerButtonView.setVisibility(VISIBLE);
    }

    public void setFitCenter() {
        scaleMode = SCALE_FIT;
        pictureRatio = -1f;
        applyScale();
    }

    /** Shows the part of the picture given by ratio (0..1) of its width, centred and filling the view. */
    public void setPictureRatio(float ratio) {
        scaleMode = SCALE_CROP;
        pictureRatio = ratio;
        applyScale();
    }

    /** 0: fill the view, cropping the picture; 1: fit the whole picture into the view. */
    public void setVideoScaleType(int type) {
        scaleMode = type == SCALE_FIT ? SCALE_FIT : SCALE_CROP;
        applyScale();
    }

    /** Same values as setVideoScaleType. */
    public void setScaleType(int type) {
        setVideoScaleType(type);
    }

    /** Same values as setVideoScaleType. */
    public void setDisplayMode(int mode) {
        setVideoScaleType(mode);
    }

    /** With auto play, prepare() starts playback as soon as the source is ready. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPlayerType(int type) {
        playerType = type;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setPrepareType(int type) {
        prepareType = type;
    }

    public void setLoadingStyle(int style) {
        loadingStyle = style;
    }

    /** Position (ms) the next start begins at. */
    public void setSeekPosition(int positionMs) {
        seekPosition = Math.max(0, positionMs);
    }

    // ---- control ----

    /** Loads the source without playing it; start() then plays. Returns false when there is no source. */
    public boolean prepare() {
        Uri uri = sourceUri();
        if (uri == null) {
            LivingLog.e(TAG, "prepare without source, sn=" + liveSn);
            OnPlayStateListener l = playStateListener;
            if (l != null) {
                l.onError(ERROR_NO_SOURCE, 0);
            }
            return false;
        }
        if (player == null) {
            ExoPlayer p = new ExoPlayer.Builder(getContext()).build();
            p.addListener(playerListener);
            p.setVideoTextureView(textureView);
            p.setAudioAttributes(audioAttributes(), audioFocusMode == 1);
            player = p;
        }
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        applyVolume();
        player.setMediaItem(MediaItem.fromUri(uri), seekPosition);
        player.setPlayWhenReady(autoPlay);
        player.prepare();
        paused = false;
        if (autoPlay) {
            mainHandler.removeCallbacks(progressTask);
            mainHandler.post(progressTask);
        }
        return true;
    }

    public void start() {
        // A player stopped with stopPlay(false) is kept without media and is prepared again;
        // one left idle by an error keeps its media and is prepared again with it.
        if ((player == null || player.getMediaItemCount() == 0) && !prepare()) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        }
        paused = false;
        player.play();
        mainHandler.removeCallbacks(progressTask);
        mainHandler.post(progressTask);
    }

    public void startPlay() {
        startPlay(seekPosition);
    }

    public void startPlay(int positionMs) {
        seekPosition = Math.max(0, positionMs);
        if (player != null) {
            player.seekTo(seekPosition);
        }
        start();
    }

    public void play() {
        start();
    }

    public void play(@Nullable String url) {
        setVideoPath(url);
        startPlay(0);
    }

    public void pause() {
        if (player != null && player.getPlayWhenReady()) {
            player.pause();
            paused = true;
            mainHandler.removeCallbacks(progressTask);
        }
    }

    public void resume() {
        if (paused) {
            start();
        }
    }

    public void replay() {
        startPlay(0);
    }

    public void seekTo(int positionMs) {
        if (player != null) {
            player.seekTo(Math.max(0, positionMs));
        }
    }

    public void stop() {
        stopPlay(true);
        OnPlayStateListener l = playStateListener;
        if (l != null) {
            l.onPlayStopped();
        }
    }

    public void stopPlay() {
        stopPlay(true);
    }

    /** Stops playback; with release the player is freed, otherwise it is kept for the next source. */
    public void stopPlay(boolean release) {
        if (release) {
            releasePlayer();
        } else if (player != null) {
            mainHandler.removeCallbacks(progressTask);
            player.stop();
            player.clearMediaItems();
            paused = false;
        }
    }

    /** Whether this view is a list's active player; one made inactive pauses. */
    public void setActive(boolean active) {
        if (!active) {
            pause();
        }
    }

    public void stopPlayback() {
        stopPlay(true);
    }

    public void release() {
        releasePlayer();
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }

    public boolean isPaused() {
        return player != null && paused;
    }

    public int getDuration() {
        if (player == null) {
            return 0;
        }
        long d = player.getDuration();
        return d == C.TIME_UNSET ? 0 : (int) d;
    }

    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    // ---- internals ----

    private void releasePlayer() {
        mainHandler.removeCallbacks(progressTask);
        paused = false;
        buffering = false;
        preparedSent = false;
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    private AudioAttributes audioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build();
    }

    private void applyVolume() {
        if (player != null) {
            player.setVolume(muted ? 0f : volume / 100f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::applyScale);
    }

    /** Scales the TextureView's content to crop (optionally to pictureRatio of its width) or to fit. */
    private void applyScale() {
        int viewW = textureView.getWidth();
        int viewH = textureView.getHeight();
        if (viewW == 0 || viewH == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float srcW = videoWidth;
        if (scaleMode == SCALE_CROP && pictureRatio > 0f && pictureRatio <= 1f) {
            srcW = videoWidth * pictureRatio;
        }
        float scaleToView = scaleMode == SCALE_FIT
                ? Math.min(viewW / srcW, viewH / (float) videoHeight)
                : Math.max(viewW / srcW, viewH / (float) videoHeight);
        // The TextureView stretches the picture to the view; undo that and apply the chosen scale.
        float sx = videoWidth * scaleToView / viewW;
        float sy = videoHeight * scaleToView / viewH;
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, viewW / 2f, viewH / 2f);
        textureView.setTransform(matrix);
    }
}
