package com.bralefen.embroidered.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * Plays a video gift effect (a file path or a URL) over the room on a transparent TextureView
 * through Android's MediaPlayer, a given number of times, and tells its state listener when the
 * first frame shows, when the playing ends and when it fails. One effect plays at a time: a new
 * playVideo stops the one before it.
 */
public class VideoGiftPlayView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public interface IVideoGiftStateListener {
        void onFirstFrame();

        void onComplete();

        void onError();

        /** The effect at path is ready and starts playing. */
        default void onLoaded(String path) {
        }

        /** The effect at path was stopped before it had played through. */
        default void onPlayEnd(String path) {
        }

        /** The effect's file at path is not on the device; by default an error like any other. */
        default void onFileNotExist(String path) {
            onError();
        }
    }

    /** Display mode 4: the video fills the view (cut at the sides); the others fit it inside. */
    public static final int DISPLAY_MODE_FILL = 4;

    private final TextureView textureView;
    private IVideoGiftStateListener stateListener;
    private MediaPlayer player;
    private Surface surface;
    private String playingPath;
    private int playsLeft;
    private int displayMode;
    private int videoWidth;
    private int videoHeight;

    public VideoGiftPlayView(Context context) {
        this(context, null);
    }

    public VideoGiftPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGiftPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        layoutVideo();
    }

    public void setVideoGiftStateListener(IVideoGiftStateListener listener) {
        stateListener = listener;
    }

    public boolean isPlaying() {
        return playingPath != null;
    }

    /**
     * Plays the effect at path count times (at least once); width and height are the video's size,
     * which sets the shape of the picture in the view. md5 names the file the caller downloaded.
     */
    public void playVideo(String path, String md5, int count, int width, int height) {
        stop();
        if (path == null || path.isEmpty()) {
            notifyError();
            return;
        }
        playingPath = path;
        playsLeft = Math.max(count, 1);
        videoWidth = width;
        videoHeight = height;
        layoutVideo();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            if (p != player) return;
            p.start();
            if (stateListener != null) stateListener.onLoaded(playingPath);
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (p == player && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && stateListener != null) {
                stateListener.onFirstFrame();
            }
            return false;
        });
        mp.setOnCompletionListener(p -> {
            if (p != player) return;
            playsLeft--;
            if (playsLeft > 0) {
                p.seekTo(0);
                p.start();
            } else {
                release();
                if (stateListener != null) stateListener.onComplete();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == player) notifyError();
            return true;
        });
        try {
            mp.setDataSource(path);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            notifyError();
        }
    }

    /** Stops the effect that is playing; its listener hears onPlayEnd with its path. */
    /** Holds the effect on its current frame; a new playVideo starts over. */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        String path = playingPath;
        if (path == null) return;
        release();
        if (stateListener != null) stateListener.onPlayEnd(path);
    }

    private void notifyError() {
        release();
        if (stateListener != null) stateListener.onError();
    }

    private void release() {
        playingPath = null;
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            mp.release();
        }
    }

    private void layoutVideo() {
        int viewW = getWidth();
        int viewH = getHeight();
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        if (viewW <= 0 || viewH <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else {
            float scaleW = viewW / (float) videoWidth;
            float scaleH = viewH / (float) videoHeight;
            float scale = displayMode == DISPLAY_MODE_FILL ? Math.max(scaleW, scaleH) : Math.min(scaleW, scaleH);
            lp.width = Math.round(videoWidth * scale);
            lp.height = Math.round(videoHeight * scale);
        }
        textureView.setLayoutParams(lp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::layoutVideo);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
