package com.welsatix.ogre;

import android.view.MotionEvent;

import com.welsatix.utils.MTSize;

import org.cocos2dx.lib.MTMotionInfo;

/**
 * Hands the touches on a render's view to its engine. Points of the view (realSize) are mapped to
 * the engine's size: scale mode 0 stretches each axis, 1 fits the engine area into the view and 2
 * fills the view with it (both keeping its aspect, centred). A pointer going down or up becomes
 * handleAction(action, pointer id, x, y) with the event's masked action; a move gives every pointer
 * to handleActionMove. While touch is disabled nothing is handed on.
 */
public class MTOgreRenderTouch {
    private final MTOgreRender m_Render;
    private boolean m_Enable = true;
    private int m_ScaleMode;

    public MTOgreRenderTouch(MTOgreRender render) {
        m_Render = render;
    }

    public boolean IsEnable() {
        return m_Enable;
    }

    public void setEnalbe(boolean enable) {
        m_Enable = enable;
    }

    public void setScaleMode(int scaleMode) {
        m_ScaleMode = scaleMode;
    }

    /** Returns whether the event was handed on. */
    public boolean onTouchEvent(MotionEvent ev, MTMotionInfo motionInfo, MTSize realSize, int width, int height) {
        if (!m_Enable || ev == null || realSize == null || realSize.getWidth() <= 0 || realSize.getHeight() <= 0) {
            return false;
        }
        float sx = (float) width / realSize.getWidth();
        float sy = (float) height / realSize.getHeight();
        float dx = 0f;
        float dy = 0f;
        if (m_ScaleMode == 1 || m_ScaleMode == 2) {
            float s = m_ScaleMode == 1 ? Math.max(sx, sy) : Math.min(sx, sy);
            dx = (width - realSize.getWidth() * s) / 2f;
            dy = (height - realSize.getHeight() * s) / 2f;
            sx = s;
            sy = s;
        }
        int count = ev.getPointerCount();
        int[] ids = new int[count];
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            boolean fromInfo = motionInfo != null && motionInfo.ids != null && i < motionInfo.ids.length
                    && motionInfo.xs != null && i < motionInfo.xs.length && motionInfo.ys != null && i < motionInfo.ys.length;
            ids[i] = fromInfo ? motionInfo.ids[i] : ev.getPointerId(i);
            xs[i] = (fromInfo ? motionInfo.xs[i] : ev.getX(i)) * sx + dx;
            ys[i] = (fromInfo ? motionInfo.ys[i] : ev.getY(i)) * sy + dy;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            m_Render.handleActionMove(count, ids, xs, ys);
        } else {
            int index = ev.getActionIndex();
            if (motionInfo != null && !motionInfo.mMultipleTouchEnabled && index != 0) {
                return false;
            }
            m_Render.handleAction(action, ids[index], xs[index], ys[index]);
        }
        return true;
    }
}
