package com.utils.base;

import android.view.MotionEvent;

import com.bribenor.BaseRender;

/**
 * Turns touches on a view into points of the surface that the view shows: the drawing lies in the
 * viewport (view pixels; the whole view when none is set) and stands for a surface of the given
 * size. The callback hears down, move (with the touch's pressure) and up, in surface pixels.
 */
public class BaseTouch2 {
    public interface TouchCallback {
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y, float p);

        void onTouchUp();
    }

    private TouchCallback mCallback;
    private int mSurfaceWidth, mSurfaceHeight;
    private int mViewWidth, mViewHeight;
    private int mViewportX, mViewportY, mViewportWidth, mViewportHeight;

    public int init(TouchCallback callback) {
        if (callback == null) {
            return -1;
        }
        mCallback = callback;
        return 0;
    }

    public int setSurfaceSize(int width, int height) {
        if (width < 0 || height < 0) {
            return -1;
        }
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        return 0;
    }

    public void setViewLayout(int x, int y, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public void setViewport(BaseRender.DisplayMode mode, int x, int y, int width, int height) {
        mViewportX = x;
        mViewportY = y;
        mViewportWidth = width;
        mViewportHeight = height;
    }

    public void onTouchEvent(MotionEvent e) {
        if (mCallback == null || e == null) {
            return;
        }
        int x0 = mViewportX, y0 = mViewportY, w = mViewportWidth, h = mViewportHeight;
        if (w <= 0 || h <= 0) {
            x0 = 0;
            y0 = 0;
            w = mViewWidth;
            h = mViewHeight;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        float x = (e.getX() - x0) / w * mSurfaceWidth;
        float y = (e.getY() - y0) / h * mSurfaceHeight;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCallback.onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mCallback.onTouchMove(x, y, e.getPressure());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCallback.onTouchUp();
                break;
            default:
                break;
        }
    }

    public void release() {
        mCallback = null;
    }
}
