package com.alberen.effect;

import com.ralrito.utils.LogDebug;

/**
 * An axis-aligned box in frame fractions (0..1 on each axis); the default box is the whole frame.
 */
public class ETFaceAABB {
    private static final String TAG = "ETFaceAABB";
    private float m_minX;
    private float m_maxX;
    private float m_minY;
    private float m_maxY;

    public ETFaceAABB() {
        setDefault();
    }

    public void setDefault() {
        m_minX = 0.f;
        m_maxX = 1.f;
        m_minY = 0.f;
        m_maxY = 1.f;
    }

    public float getMinX() { return m_minX; }
    public float getMaxX() { return m_maxX; }
    public float getMinY() { return m_minY; }
    public float getMaxY() { return m_maxY; }
    public void setMinX(float v) { m_minX = v; }
    public void setMaxX(float v) { m_maxX = v; }
    public void setMinY(float v) { m_minY = v; }
    public void setMaxY(float v) { m_maxY = v; }

    public void copy(ETFaceAABB other) {
        m_minX = other.m_minX;
        m_maxX = other.m_maxX;
        m_minY = other.m_minY;
        m_maxY = other.m_maxY;
    }

    /** Keeps the box inside the frame. */
    public void clamp() {
        m_minX = Math.max(0.f, Math.min(1.f, m_minX));
        m_maxX = Math.max(0.f, Math.min(1.f, m_maxX));
        m_minY = Math.max(0.f, Math.min(1.f, m_minY));
        m_maxY = Math.max(0.f, Math.min(1.f, m_maxY));
    }

    public void printLog(String step) {
        LogDebug.i(TAG, step + " x " + m_minX + ".." + m_maxX + " y " + m_minY + ".." + m_maxY);
    }
}
