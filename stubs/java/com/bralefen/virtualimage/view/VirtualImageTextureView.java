package com.bralefen.virtualimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.bralefen.info.AniConfigInfo;
import com.bralefen.video_render.IGiftShowListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the virtual-image renderer: a texture view that plays the guard's image frames with
 * the native renderer, which the build can't have. Nothing is drawn: a scene handed to it fails at
 * once (the listener hears onShowGiftError) and its frame array stays empty.
 */
public class VirtualImageTextureView extends TextureView {
    /** The rendered frames of one virtual image, as image file paths. */
    public static class PngVirtualArray {
        public final List<String> frames = new ArrayList<>();
        /** The image's animations by name; empty, since nothing is rendered. */
        public Map<String, Object> aniInfoMap;
        public String imageId;
        public String screenshot;
    }

    /** Told the view's size once its surface is there to draw on. */
    public interface OnReadyListener {
        void onReady(int width, int height);
    }

    private final PngVirtualArray pngArray = new PngVirtualArray();

    public VirtualImageTextureView(Context context) {
        super(context);
    }

    public VirtualImageTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playScene(String imageId, String sceneConfig, AniConfigInfo aniConfig, long endTime, int width, int height,
                          String outConfigPath, String screenshot, IGiftShowListener listener) {
        if (listener != null) {
            listener.onShowGiftError(null);
        }
    }

    public void setOnReadyListener(final OnReadyListener listener) {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (listener != null) {
                    listener.onReady(width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setVirtualArray(PngVirtualArray array, long endTime) {
    }

    public void playVirtual(int width, int height, PngVirtualArray array, long endTime) {
    }

    public void stopVirtual() {
        pngArray.frames.clear();
    }

    public PngVirtualArray getPngArray() {
        return pngArray;
    }

    public void release() {
        pngArray.frames.clear();
    }

    public void clearPlayback() {
        pngArray.frames.clear();
    }

    public void setFrame(long time) {
    }

    public void setFrameAt(PngVirtualArray array, long time) {
    }
}
