/*
 * Exposes one video frame either as I420 planes with per-plane strides or as a texture with its
 * EGL context and transform matrix, plus size, rotation, codec type and a nanosecond timestamp.
 * Frames are reference counted: retain and release count references to the texture resource, and
 * i420retain and i420release form a second pair.
 */
package com.bralefen.video_render;

import android.graphics.Matrix;
import android.opengl.EGLContext;

import java.nio.ByteBuffer;

public interface ITencentVideoFrame
{
    int TYPE_HARD=1;
    int TYPE_I420=2;
    /**
     * 获取这一帧图像数据
     * @return
     */
    ByteBuffer getDataY();
    ByteBuffer getDataU();
    ByteBuffer getDataV();
    int getStrideY();
    int getStrideU();
    int getStrideV();
    long getTimestampNs();

    EGLContext getEGLContext();

    /**
     * 获取编码器
     * @return
     */
    int getCodecType();

    /**
     * 原有参考计数没变，内部增加参考计数
     */
    void retain();
    /**
     * 当前参考计数减一，如果归零调用实际纹理资源释放
     */
    void release();

    void i420retain();
    void i420release();
    /**
     * 获取这一帧的纹理id
     * @return
     */
    int getTextureID();
    /**
     * 纹理转换矩阵
     * @return
     */
    Matrix getTransformMatrix();

    /**
     * 裸帧图像宽度
     * @return
     */
    int getWidth();

    /**
     * 裸帧图像高度
     * @return
     */
    int getHeight();

    /**
     * 帧旋转角度 ，默认无需旋转为0
     * @return
     */
    int getRotation();

}
