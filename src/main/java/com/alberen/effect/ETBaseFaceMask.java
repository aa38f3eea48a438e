package com.alberen.effect;

/**
 * The bounding box of a face's points: reset empties it, each computeX/computeY widens it to take
 * the coordinate in.
 */
public class ETBaseFaceMask {
    private final ETFaceAABB m_baseAABB = new ETFaceAABB();

    public void reset() {
        m_baseAABB.setMinX(Float.MAX_VALUE);
        m_baseAABB.setMaxX(-Float.MAX_VALUE);
        m_baseAABB.setMinY(Float.MAX_VALUE);
        m_baseAABB.setMaxY(-Float.MAX_VALUE);
    }

    public void computeX(float x) {
        m_baseAABB.setMinX(Math.min(m_baseAABB.getMinX(), x));
        m_baseAABB.setMaxX(Math.max(m_baseAABB.getMaxX(), x));
    }

    public void computeY(float y) {
        m_baseAABB.setMinY(Math.min(m_baseAABB.getMinY(), y));
        m_baseAABB.setMaxY(Math.max(m_baseAABB.getMaxY(), y));
    }

    public ETFaceAABB getBaseAABB() {
        return m_baseAABB;
    }
}
