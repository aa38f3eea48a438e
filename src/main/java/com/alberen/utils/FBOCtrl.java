package com.alberen.utils;

import android.opengl.GLES20;

import com.renroza.GlUtil;

/**
 * A set of framebuffers of one size, each with an RGBA texture as colour attachment. attach(i)
 * makes framebuffer i the render target (viewport set to its size) and returns its texture id; detach() restores the
 * framebuffer and viewport that were bound before. Results are 0 on success, negative on an error.
 */
public class FBOCtrl {
    private int[] m_frame_buffers;
    private int[] m_textures;
    private int m_width;
    private int m_height;
    private final int[] m_saved_fbo = new int[1];
    private final int[] m_saved_viewport = new int[4];
    private boolean m_attached;
    private final int m_max_count;

    public FBOCtrl() {
        this(Integer.MAX_VALUE);
    }

    /** At most maxCount framebuffers: an init that asks for more fails. */
    public FBOCtrl(int maxCount) {
        m_max_count = maxCount;
    }

    public int init(int count, int width, int height) {
        if (count <= 0 || count > m_max_count || width <= 0 || height <= 0) {
            return -1;
        }
        release();
        m_frame_buffers = new int[count];
        m_textures = new int[count];
        GLES20.glGenFramebuffers(count, m_frame_buffers, 0);
        GLES20.glGenTextures(count, m_textures, 0);
        int ret = GlUtil.checkGlError("glGenFramebuffers/glGenTextures");
        if (ret < 0) {
            release();
            return ret;
        }
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_frame_buffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m_textures[i], 0);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                release();
                return -1;
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        m_width = width;
        m_height = height;
        return GlUtil.checkGlError("FBOCtrl.init");
    }

    public int attach(int index) {
        if (m_frame_buffers == null || index < 0 || index >= m_frame_buffers.length) {
            return -1;
        }
        if (!m_attached) {
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_saved_fbo, 0);
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, m_saved_viewport, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_frame_buffers[index]);
        GLES20.glViewport(0, 0, m_width, m_height);
        m_attached = true;
        int ret = GlUtil.checkGlError("FBOCtrl.attach");
        return ret < 0 ? ret : m_textures[index];
    }

    public int detach() {
        if (!m_attached) {
            return 0;
        }
        m_attached = false;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_saved_fbo[0]);
        GLES20.glViewport(m_saved_viewport[0], m_saved_viewport[1], m_saved_viewport[2], m_saved_viewport[3]);
        return GlUtil.checkGlError("FBOCtrl.detach");
    }

    /** Framebuffer id of index, or -1. */
    public int get_frame_buffer(int index) {
        return m_frame_buffers != null && index >= 0 && index < m_frame_buffers.length ? m_frame_buffers[index] : -1;
    }

    /** Texture id of framebuffer index, or -1. */
    public int get_tex_id(int index) {
        return m_textures != null && index >= 0 && index < m_textures.length ? m_textures[index] : -1;
    }

    /** Same as get_tex_id. */
    public int get_fbo_texture(int index) {
        return get_tex_id(index);
    }

    public int width() {
        return m_width;
    }

    public int height() {
        return m_height;
    }

    public void release() {
        if (m_attached) {
            detach();
        }
        if (m_frame_buffers != null) {
            GLES20.glDeleteFramebuffers(m_frame_buffers.length, m_frame_buffers, 0);
            m_frame_buffers = null;
        }
        if (m_textures != null) {
            GLES20.glDeleteTextures(m_textures.length, m_textures, 0);
            m_textures = null;
        }
        m_width = 0;
        m_height = 0;
    }
}
