/*
 * Defines the contracts between a source node and the detectors that use its frames. The two pull
 * interfaces pass a caller's listener the current frame. The source interface registers buffer,
 * raw RGB and texture state listeners and feeds frames in. The texture hook lets outside code
 * manage GL resources and texture updates. SourceNode implements the source contract and builds
 * the pull interfaces once per frame.
 */
package com.bribenor.Node;

import android.graphics.SurfaceTexture;

import com.bribenor.Detector.DetectorUtils;

public class NodeUtils {

    /**
     * SourceNode builds one of these for each frame; a negative result means the listener received
     * no buffer.
     */
    public interface GetDetectingBufferInterface {
        int getDetectingBuffer(DetectorUtils.OnDetectingBufferListener listener);
    }

    public interface GetDetectingRawRgbBufferInterface {
        int getDetectingRawRgbBuffer(DetectorUtils.OnDetectingRawRgbBufferListener listener);
    }

    /**
     * In SourceNode each of these methods does nothing, or returns null or its input, when
     * onWordThread() is false.
     */
    public interface SourceNodeInterface {
        void addOnDetectingBufferStateListener(DetectorUtils.OnDetectingBufferStateListener listener);
        void addOnDetectingRawRgbBufferStateListener(DetectorUtils.OnDetectingRawRgbBufferStateListener listener);
        void addOnDetectingTextureStateListener(DetectorUtils.OnDetectingTextureStateListener listener);
        SurfaceTexture getSourceSurfaceTexture();
        void removeOnDetectingBufferStateListener(DetectorUtils.OnDetectingBufferStateListener listener);
        void removeOnDetectingRawRgbBufferStateListener(DetectorUtils.OnDetectingRawRgbBufferStateListener listener);
        void removeOnDetectingTextureStateListener(DetectorUtils.OnDetectingTextureStateListener listener);
        SurfaceTexture resetSourceSurfaceTexture();
        /**
         * SourceNode passes the frame data to its source surface and returns that surface's array,
         * or the input array unchanged when called off its thread.
         */
        byte[] setSourceBuffer(byte[] buffer, int length, int bufferDataSize, long timestamp, int cameraId, int senserOrientation, int displayRotation);
        void setSourceDrawing(boolean needDrawing);
        void setTextureInterface(TextureInterface textureInterface);
    }

    public interface TextureInterface {
        void onInitGLResource();
        void onReleaseGLResource();
        boolean updateTexImage(int texture, long timestamp);
    }
}
