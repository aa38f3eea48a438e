package com.welsatix.glesutils;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.hw.gles.EglCore;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one EGL context (shared with the caller's context when one is given) made current on an
 * offscreen surface of the requested size, and a pool of GL textures per index that the image
 * loader reuses.
 */
public class MTGLESManager {
    private static final String TAG = "MTGLESManager";

    private EglCore mEglCore;
    private EGLSurface mOffscreen = EGL14.EGL_NO_SURFACE;
    private final SparseArray<List<Integer>> mUnused = new SparseArray<>();
    private final SparseArray<List<Integer>> mAll = new SparseArray<>();
    private int mTextureNum = 1;

    /** 0 when the context is made and current, -1 on failure (logged). */
    public int createEglContext(Object sharedContext, MTSize size) {
        release();
        try {
            mEglCore = new EglCore(sharedContext, 0);
            int w = size == null ? 1 : Math.max(1, size.getWidth());
            int h = size == null ? 1 : Math.max(1, size.getHeight());
            mOffscreen = mEglCore.createOffscreenSurface(w, h);
            return mEglCore.makeCurrent(mOffscreen) ? 0 : -1;
        } catch (RuntimeException e) {
            MTLog.e(TAG, "createEglContext failed: " + e.getMessage());
            release();
            return -1;
        }
    }

    public EglCore getEglCore() {
        return mEglCore;
    }

    /** How many texture indexes the pool keeps. */
    public void initTextures(int textureNum) {
        clearTextures();
        mTextureNum = Math.max(1, textureNum);
    }

    /** An unused texture of this index, taken out of the pool, or -1 when there is none. */
    public int getUnusedTexture(int index) {
        List<Integer> list = mUnused.get(index);
        if (list == null || list.isEmpty()) {
            return -1;
        }
        return list.remove(list.size() - 1);
    }

    /** A texture made for this index; the pool deletes it when cleared. */
    public void addTexture(int index, int textureId) {
        if (textureId < 0) {
            return;
        }
        List<Integer> all = mAll.get(index);
        if (all == null) {
            all = new ArrayList<>();
            mAll.put(index, all);
        }
        if (!all.contains(textureId)) {
            all.add(textureId);
        }
    }

    /** Gives a texture of this index back for reuse. */
    public void unusedTexture(int index, int textureId) {
        if (textureId < 0) {
            return;
        }
        addTexture(index, textureId);
        List<Integer> list = mUnused.get(index);
        if (list == null) {
            list = new ArrayList<>();
            mUnused.put(index, list);
        }
        if (!list.contains(textureId)) {
            list.add(textureId);
        }
    }

    /** Deletes every texture of the pool. */
    public void clearTextures() {
        for (int i = 0; i < mAll.size(); i++) {
            List<Integer> all = mAll.valueAt(i);
            int[] ids = new int[all.size()];
            for (int j = 0; j < ids.length; j++) {
                ids[j] = all.get(j);
            }
            if (ids.length > 0 && mEglCore != null) {
                GLES20.glDeleteTextures(ids.length, ids, 0);
            }
        }
        mAll.clear();
        mUnused.clear();
    }

    public void release() {
        if (mEglCore != null) {
            clearTextures();
            if (mOffscreen != EGL14.EGL_NO_SURFACE) {
                mEglCore.releaseSurface(mOffscreen);
                mOffscreen = EGL14.EGL_NO_SURFACE;
            }
            mEglCore.release();
            mEglCore = null;
        }
    }
}
