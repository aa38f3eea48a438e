package com.bralefen.video_render;

import android.graphics.Rect;

/**
 * The render view's plugin that its items report to: it holds the view's render, warning and
 * recorder listeners and the audio mixer, and starts and stops recording of what it shows. The
 * view's video encoder is part of the render engine, which is not in the build, so a video
 * recording fails at once (ERROR_OPEN_RECORDER_ERR to the record listener).
 */
public class VideoRenderSurfaceViewPlugin {
    private IVideoRenderListener videoRenderListener;
    private IWarningListener warningListener;
    private RenderRecorderListener renderRecorderListener;
    private IVideoRecordListener videoRecordListener;
    private AudioMixer audioMixer;
    private int recordVideoWidth;
    private int recordVideoHeight;

    public void setRenderListener(IVideoRenderListener listener) {
        videoRenderListener = listener;
    }

    public IVideoRenderListener getVideoRenderListener() {
        return videoRenderListener;
    }

    public IWarningListener getWarningListener() {
        return warningListener;
    }

    public RenderRecorderListener getRenderRecorderListener() {
        return renderRecorderListener;
    }

    public void setRenderRecorderListener(RenderRecorderListener listener) {
        renderRecorderListener = listener;
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }

    public void setVideoRecordListener(IVideoRecordListener listener) {
        videoRecordListener = listener;
    }

    public int getRecordVideoWidth() {
        return recordVideoWidth;
    }

    public int getRecordVideoHeight() {
        return recordVideoHeight;
    }

    /** An item's picture changed size: the render listener learns the item's new area. */
    public void onItemSizeChanged(int index, int width, int height) {
        IVideoRenderListener listener = videoRenderListener;
        if (listener != null) {
            listener.onItemSizeChanged(index, new Rect(0, 0, width, height));
        }
    }

    /** The items' audio goes to the recorder's listener through the mixer from now on. */
    public void startRecordAudio() {
        synchronized (AudioMixer.LOCK) {
            if (audioMixer == null) {
                audioMixer = new AudioMixer();
            }
        }
    }

    public void stopRecordAAC() {
        synchronized (AudioMixer.LOCK) {
            audioMixer = null;
        }
    }

    public void startRecordVideo(int bitrate, int fps, int gop, int offsetY, int encoderType) {
        IVideoRecordListener listener = videoRecordListener;
        if (listener != null) {
            listener.onError(IVideoRecordListener.ERROR_OPEN_RECORDER_ERR);
        }
    }

    public void stopRecordVideo(boolean save) {
        IVideoRecordListener listener = videoRecordListener;
        if (listener != null && save) {
            listener.onEof();
        }
    }
}
