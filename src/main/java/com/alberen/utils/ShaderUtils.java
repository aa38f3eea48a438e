package com.alberen.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.renroza.GlUtil;

import java.nio.Buffer;

/**
 * Texture and geometry helpers of the shaders. A shader style names the texture target: 0 is an
 * external OES texture (a SurfaceTexture's), 1 a 2D texture. Int results are a texture id or 0 on
 * success and negative on an error.
 */
public class ShaderUtils {

    private static int target(int style) {
        return style == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    /** Generates texIds[0] and binds it to the style's target; returns the id, or a negative error. */
    public static int s_genTexId(int style, int[] texIds) {
        GLES20.glGenTextures(1, texIds, 0);
        int ret = GlUtil.checkGlError("glGenTextures");
        if (ret < 0) {
            return ret;
        }
        GLES20.glBindTexture(target(style), texIds[0]);
        ret = GlUtil.checkGlError("glBindTexture");
        return ret < 0 ? ret : texIds[0];
    }

    /** Linear filtering and edge clamping for the texture bound to the style's target. */
    public static int s_setTexParam(int style) {
        int target = target(style);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return GlUtil.checkGlError("glTexParameter");
    }

    /** Uploads width x height RGBA pixels into texture. */
    public static int s_texImage2D(int style, int texture, int width, int height, Buffer pixels) {
        GLES20.glBindTexture(target(style), texture);
        GLES20.glTexImage2D(target(style), 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return GlUtil.checkGlError("glTexImage2D");
    }

    /** Uploads the bitmap into texture. */
    public static int s_texImage2D(int style, int texture, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        GLES20.glBindTexture(target(style), texture);
        GLUtils.texImage2D(target(style), 0, bitmap, 0);
        return GlUtil.checkGlError("texImage2D(bitmap)");
    }

    /** Direction of the vector (dx, dy) in degrees, in [0, 360). */
    public static float s_getRotation(double dx, double dy) {
        double degrees = Math.toDegrees(Math.atan2(dy, dx));
        if (degrees < 0) {
            degrees += 360.0;
        }
        return (float) (degrees % 360.0);
    }

    /**
     * Rotates every point of src by degrees about center into dst (same length); scratch holds the
     * point being rotated, so src and dst may be the same array.
     */
    public static void s_rotate_point(PointF[] src, PointF center, float degrees, PointF scratch, PointF[] dst) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        int n = Math.min(src.length, dst.length);
        for (int i = 0; i < n; i++) {
            scratch.set(src[i].x - center.x, src[i].y - center.y);
            dst[i].set(center.x + scratch.x * cos - scratch.y * sin,
                    center.y + scratch.x * sin + scratch.y * cos);
        }
    }

    /**
     * Scale of a full-window quad that shows a src_w x src_h image in a dst_w x dst_h window at its
     * own aspect: mode 0 fits the whole image inside the window (one axis below 1), mode 1 fills the
     * window (one axis above 1, cropped). Other modes and empty sizes give 1,1.
     */
    public static void s_get_window_scale(int mode, int dst_w, int dst_h, int src_w, int src_h, PointF scale) {
        s_get_window_scale(mode, dst_w, dst_h, src_h > 0 ? (float) src_w / src_h : 0.0f, scale);
    }

    /** The same for a source known by its aspect (width over height) only. */
    public static void s_get_window_scale(int mode, int dst_w, int dst_h, float src_aspect, PointF scale) {
        scale.x = 1.0f;
        scale.y = 1.0f;
        if ((mode != 0 && mode != 1) || dst_w <= 0 || dst_h <= 0 || src_aspect <= 0.0f) {
            return;
        }
        float ratio = src_aspect / ((float) dst_w / dst_h);
        if (mode == 0) {
            if (ratio > 1.0f) {
                scale.y = 1.0f / ratio;
            } else {
                scale.x = ratio;
            }
        } else if (ratio > 1.0f) {
            scale.x = ratio;
        } else {
            scale.y = 1.0f / ratio;
        }
    }
}
