package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.FBOCtrl;

/**
 * A BaseRectShader that draws into a framebuffer of its own: render(texture) draws the texture
 * into the framebuffer (after the DrawCall's drawBefore, before its drawEnd) and returns the
 * framebuffer's texture, the input of the next pass. Subclasses set the shader's listener through
 * getBaseRectShader() before init. Int results are 0 or a texture id on success, negative on an
 * error.
 */
public class BaseRectShaderFBO {

    /** Extra drawing into the framebuffer around the main draw. */
    public interface DrawCall {
        void drawBefore();

        void drawEnd();
    }

    private final BaseRectShader m_shader = new BaseRectShader(1);
    private FBOCtrl m_fbo;
    private DrawCall m_draw_call;

    public BaseRectShader getBaseRectShader() {
        return m_shader;
    }

    public FBOCtrl getFBO() {
        return m_fbo;
    }

    public void setDrawCall(DrawCall drawCall) {
        m_draw_call = drawCall;
    }

    public void setTextureMat(float[] mat) {
        m_shader.setTextureMat(mat);
    }

    /** The texture type (0 OES, 1 2D) that init uses instead of the one it is given. */
    public void setTextureStyle(int style) {
        m_shader.setTextureStyle(style);
    }

    public void setVertexMat(float[] mat) {
        m_shader.setVertexMat(mat);
    }

    /** type is the input texture's type (0 OES, 1 2D); width and height the framebuffer size. */
    public int init(int type, int width, int height) {
        int ret = m_shader.init(type);
        if (ret < 0) {
            return ret;
        }
        if (m_fbo == null) {
            m_fbo = new FBOCtrl();
        }
        ret = m_fbo.init(1, width, height);
        if (ret < 0) {
            m_shader.release();
            m_fbo = null;
        }
        return ret;
    }

    public int render(int textureId) {
        if (m_fbo == null) {
            return -1;
        }
        int ret = m_fbo.attach(0);
        if (ret < 0) {
            return ret;
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (m_draw_call != null) {
            m_draw_call.drawBefore();
        }
        ret = m_shader.draw(textureId);
        if (m_draw_call != null) {
            m_draw_call.drawEnd();
        }
        m_fbo.detach();
        return ret < 0 ? ret : m_fbo.get_tex_id(0);
    }

    public int release() {
        m_shader.release();
        if (m_fbo != null) {
            m_fbo.release();
            m_fbo = null;
        }
        return 0;
    }
}
