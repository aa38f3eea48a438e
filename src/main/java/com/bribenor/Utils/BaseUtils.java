package com.bribenor.Utils;

import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralrito.utils.LogDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Shared types of the render pipeline (a task that reports a result, error listeners, camera image
 * buffers, source and target surfaces of an effect) and the camera rotation and file helpers.
 */
public class BaseUtils {
    private static final String TAG = "BribeNor.BaseUtils";

    /** A task run on a render or work thread; its result is returned to the caller that queued it. */
    public interface Run {
        int run();
    }

    public interface OnRuntimeExceptionListener {
        void onRuntimeException(RuntimeException e);
    }

    public interface OnErrorListener extends OnRuntimeExceptionListener {
        void onError(int tag, int type, int id, String desc);
    }

    /**
     * One camera image. format 1 is NV21 in bufferData (or nativeBufferData), format 2 raw RGB in
     * nativeBufferData; bufferDataSize is the number of valid bytes. senserOrientation and
     * displayRotation are in degrees; imageMatrix is the texture transform of the image.
     */
    public static class ImageBuffer implements RefObjectPool.PoolValue {
        public int format;
        public byte[] bufferData;
        public int bufferDataSize;
        public ByteBuffer nativeBufferData;
        public long timestamp;
        public int imageWidth;
        public int imageHeight;
        public int cameraId;
        public int senserOrientation;
        public int displayRotation;
        public boolean mirrored;
        public final float[] imageMatrix = new float[16];

        public ImageBuffer() {
            reset();
        }

        public void reset() {
            format = 0;
            bufferData = null;
            bufferDataSize = 0;
            if (nativeBufferData != null) {
                nativeBufferData.clear();
            }
            timestamp = 0;
            imageWidth = 0;
            imageHeight = 0;
            cameraId = 0;
            senserOrientation = 0;
            displayRotation = 0;
            mirrored = false;
            Matrix.setIdentityM(imageMatrix, 0);
        }

        /** Clears what the last frame left, keeping the allocated byte arrays for the next one. */
        @Override
        public void resetForReuse() {
            byte[] data = bufferData;
            reset();
            bufferData = data;
        }
    }

    /** The texture an effect reads: its target (2D or external OES), size, matrix and camera data. */
    public static class SourceSurface {
        public int texture;
        public int target = GLES20.GL_TEXTURE_2D;
        public int width;
        public int height;
        public final float[] textureMatrix = new float[16];
        public long timestamp = Long.MIN_VALUE;
        public int cameraId;
        public int senserOrientation;
        public int displayRotation;

        public SourceSurface() {
            Matrix.setIdentityM(textureMatrix, 0);
        }
    }

    /** The framebuffer an effect draws into, with its texture and size. */
    public static class TargetSurface {
        public int framebuffer;
        public int texture;
        public int width;
        public int height;
    }

    private static Camera.CameraInfo cameraInfo(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * Clockwise rotation (0..359) that turns the camera image upright for the buffer's display
     * rotation; a front camera's angle is mirrored.
     */
    public static int getCameraDisplayOrientation(ImageBuffer imageBuffer) {
        Camera.CameraInfo info = cameraInfo(imageBuffer.cameraId);
        int degrees = (imageBuffer.displayRotation % 360 + 360) % 360;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Rotation from the camera image to the device sensor's orientation; the sensor orientation is
     * rounded to the nearest multiple of 90.
     */
    public static int getRotationFromCameraToSenser(ImageBuffer imageBuffer) {
        int rotation = (imageBuffer.senserOrientation + 45) / 90 * 90;
        Camera.CameraInfo info = cameraInfo(imageBuffer.cameraId);
        int degrees = info.orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (degrees - rotation + 360) % 360;
        }
        return (degrees + rotation) % 360;
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] readFileToByteArray(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            LogDebug.e(TAG, "readFileToByteArray() error! (" + path + " is no file)");
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogDebug.e(TAG, "readFileToByteArray() error! " + e);
            return null;
        }
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readFileToString(String path) {
        byte[] bytes = readFileToByteArray(path);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
