package com.alberen.utils;

/**
 * Maps the mesh of a face feature onto its picture in an emoji sheet: the sheet holds count
 * pictures side by side; feature idx takes picture idx % count, its mesh's bounding box spans the
 * picture, scaled by sx about the picture's centre and moved by (tx, ty) (both in parts of a
 * picture). The result is one texture coordinate (u, v) per vertex (x, y).
 */
public class EmojiCoordMap {
    private final float[][] m_coords;
    private float m_scale = 1.0f;
    private int m_count = 1;
    private float m_tx = 0.0f;
    private float m_ty = 0.0f;
    private int m_emoji_w = 0;
    private int m_emoji_h = 0;

    public EmojiCoordMap(int featureCnt) {
        m_coords = new float[Math.max(0, featureCnt)][];
    }

    public void setEmojiFeatures(float sx, float count, float tx, float ty) {
        m_scale = sx > 0.0f ? sx : 1.0f;
        m_count = Math.max(1, (int) count);
        m_tx = tx;
        m_ty = ty;
    }

    /** The sheet's size in pixels; without one nothing is mapped. */
    public void setEmojiWH(int w, int h) {
        m_emoji_w = w;
        m_emoji_h = h;
    }

    /** The texture coordinates of feature idx's vertices, or null without a sheet or a mesh. */
    public float[] mapTexture(float[] coord, int idx) {
        if (coord == null || coord.length < 2 || idx < 0 || idx >= m_coords.length || m_emoji_w <= 0 || m_emoji_h <= 0) {
            return null;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < coord.length; i += 2) {
            minX = Math.min(minX, coord[i]);
            maxX = Math.max(maxX, coord[i]);
            minY = Math.min(minY, coord[i + 1]);
            maxY = Math.max(maxY, coord[i + 1]);
        }
        float w = maxX - minX, h = maxY - minY;
        if (w <= 0.0f || h <= 0.0f) {
            return null;
        }
        float[] out = m_coords[idx];
        if (out == null || out.length != (coord.length & ~1)) {
            out = m_coords[idx] = new float[coord.length & ~1];
        }
        int picture = idx % m_count;
        for (int i = 0; i + 1 < coord.length; i += 2) {
            float u = ((coord[i] - minX) / w - 0.5f) * m_scale + 0.5f + m_tx;
            float v = 0.5f - ((coord[i + 1] - minY) / h - 0.5f) * m_scale + m_ty;
            out[i] = (picture + u) / m_count;
            out[i + 1] = v;
        }
        return out;
    }

    public void release() {
        for (int i = 0; i < m_coords.length; i++) {
            m_coords[i] = null;
        }
    }
}
