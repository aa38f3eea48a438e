/*
 * Exposes one video frame's size and rotation, a GL texture with its EGL context and transform
 * matrix, and nullable Y, U and V plane buffers with their strides, plus retain and release calls,
 * including i420 variants.
 */
package com.bralefen.rtc

import android.graphics.Matrix
import android.opengl.EGLContext
import java.nio.ByteBuffer

interface IRtcVideoFrame {
    val width: Int
    val height: Int
    val rotation: Int
    val textureID: Int
    fun getEGLContext(): EGLContext?
    val transformMatrix: Matrix?
    val strideY: Int
    val strideU: Int
    val strideV: Int
    val dataY: ByteBuffer?
    val dataU: ByteBuffer?
    val dataV: ByteBuffer?
    fun i420retain()
    fun i420release()
    fun retain()
    fun release()
    val codecType: Int
}
