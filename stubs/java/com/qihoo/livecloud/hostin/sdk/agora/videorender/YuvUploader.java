package com.qihoo.livecloud.hostin.sdk.agora.videorender;

import android.opengl.GLES20;

import io.agora.base.VideoFrame;

import java.nio.ByteBuffer;

/**
 * Stand-in for the co-hosting (host-in) SDK's YUV texture uploader (the SDK is not served by any
 * registry): each plane of an I420 frame goes into its own luminance texture on the current GL
 * context, which the remote-video surface then draws. No textures exist before the first upload.
 */
public class YuvUploader {
    private int[] yuvTextures;
    private ByteBuffer copyBuffer;

    public int[] uploadFromBuffer(VideoFrame.I420Buffer buffer) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        int[] strides = {buffer.getStrideY(), buffer.getStrideU(), buffer.getStrideV()};
        ByteBuffer[] planes = {buffer.getDataY(), buffer.getDataU(), buffer.getDataV()};
        int[] widths = {width, (width + 1) / 2, (width + 1) / 2};
        int[] heights = {height, (height + 1) / 2, (height + 1) / 2};
        if (yuvTextures == null) {
            yuvTextures = new int[3];
            GLES20.glGenTextures(3, yuvTextures, 0);
            for (int texture : yuvTextures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        for (int i = 0; i < 3; i++) {
            ByteBuffer packed = planes[i];
            if (strides[i] != widths[i]) {
                // Rows are padded: copy them into one tight buffer first.
                int size = widths[i] * heights[i];
                if (copyBuffer == null || copyBuffer.capacity() < size) {
                    copyBuffer = ByteBuffer.allocateDirect(size);
                }
                copyBuffer.clear();
                for (int row = 0; row < heights[i]; row++) {
                    ByteBuffer line = planes[i].duplicate();
                    line.position(row * strides[i]);
                    line.limit(row * strides[i] + widths[i]);
                    copyBuffer.put(line);
                }
                copyBuffer.flip();
                packed = copyBuffer;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, widths[i], heights[i], 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, packed);
        }
        return yuvTextures;
    }

    public int[] getYuvTextures() {
        return yuvTextures;
    }

    public void release() {
        copyBuffer = null;
        if (yuvTextures != null) {
            GLES20.glDeleteTextures(3, yuvTextures, 0);
            yuvTextures = null;
        }
    }
}
