package com.welsatix.glesutils;

import android.opengl.Matrix;

/**
 * Stand-in for the media library's sprite: a shape placed on the screen. It keeps its position,
 * scale, rotation and anchor and gives their model-view matrix (translate to the position, rotate,
 * scale, then move the anchor to the origin); draw draws nothing.
 */
public class Sprite2d {
    private final Drawable2d mDrawable;
    private float mPosX, mPosY;
    private float mScaleX = 1f, mScaleY = 1f;
    private float mRotX, mRotY, mRotZ;
    private float mAnchorX, mAnchorY;
    private int mScreenWidth, mScreenHeight;
    private boolean mPerspective;
    private int mTextureId = -1;
    private final float[] mModelView = new float[16];

    public Sprite2d(Drawable2d drawable) {
        mDrawable = drawable;
    }

    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    /** The point of the shape (in its own unit coordinates) that sits at the position. */
    public void setAnchorPosition(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
    }

    public void setIsPerspective(boolean perspective) {
        mPerspective = perspective;
    }

    /** Degrees about the x, y and z axes. */
    public void setRotation(float x, float y, float z) {
        mRotX = x;
        mRotY = y;
        mRotZ = z;
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    public float[] getModelViewMatrix() {
        Matrix.setIdentityM(mModelView, 0);
        Matrix.translateM(mModelView, 0, mPosX, mPosY, 0f);
        if (mRotZ != 0f) {
            Matrix.rotateM(mModelView, 0, mRotZ, 0f, 0f, 1f);
        }
        if (mRotY != 0f) {
            Matrix.rotateM(mModelView, 0, mRotY, 0f, 1f, 0f);
        }
        if (mRotX != 0f) {
            Matrix.rotateM(mModelView, 0, mRotX, 1f, 0f, 0f);
        }
        Matrix.scaleM(mModelView, 0, mScaleX, mScaleY, 1f);
        Matrix.translateM(mModelView, 0, -mAnchorX, -mAnchorY, 0f);
        return mModelView;
    }

    public void draw(Texture2dProgram program, float[] projectionMatrix) {
    }
}
