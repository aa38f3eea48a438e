package com.alberen.utils;

import android.graphics.PointF;

import com.alberen.shader.BaseRectShader;

/**
 * The face-shape pass (thin face, big eyes) after the beauty pass: draws the frame into the bound
 * framebuffer. The liquify file that would move the face points is kept; with no shape engine
 * the frame is drawn as it is, with or without face points.
 */
public class FaceShapeFatShader {
    private final BaseRectShader m_shader;
    private String m_liquify_path = "";

    public FaceShapeFatShader(int coordStyle) {
        m_shader = new BaseRectShader(coordStyle);
    }

    public void setShaderListener(ShaderCb listener) {
        m_shader.setShaderListener(listener);
    }

    /** type: the input texture's type (0 OES, 1 2D); pointCount: the face points the pass reads. */
    public int init(int type, int pointCount) {
        return m_shader.init(type);
    }

    /** An empty path turns the shape off. */
    public int reloadLiquifyShader(String path) {
        m_liquify_path = path == null ? "" : path;
        return 0;
    }

    public int draw(int texture, PointF[] facePoints, int detectWidth, int detectHeight) {
        return m_shader.draw(texture);
    }

    public int release() {
        m_shader.release();
        return 0;
    }
}
