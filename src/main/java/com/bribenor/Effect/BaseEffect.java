/*
 * Base for effects that draw a source surface onto a target through renders added to a shared GL
 * renderer. init binds the effect to the renderer's work thread, stores source and target, and
 * runs a subclass step, and a negative step result undoes the binding through unInit. After that,
 * closeEffect and release act only on that thread: closeEffect falls back to a DefaultRender from
 * source to target, and release tears everything down.
 */
package com.bribenor.Effect;

import android.content.Context;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.Effect.EffectRender.DefaultRender;
import com.bribenor.SourceBaseSurface;
import com.bribenor.Utils.BaseUtils;

import java.lang.ref.WeakReference;

public abstract class BaseEffect implements EffectUtils.EffectInterface {
    private static final String TAG = "bribenor.Effect.BaseEffect";

    /**
     * Thread captured by init. It is null before init and after unInit, so onWorkThread is then
     * false on every thread and closeEffect and release do nothing.
     */
    private Thread mWorkThread;
    protected final WeakReference<Context> mWeakContext;
    protected final BaseGLRenderer mRenderer;
    protected SourceBaseSurface mSource;
    protected BaseSurface mTarget;
    protected BaseRender mDefaultRender;

    protected BaseEffect(Context context, BaseGLRenderer renderer) {
        mWeakContext = new WeakReference<>(context);
        mRenderer = renderer;
    }

    /**
     * Creates the DefaultRender only when none exists, so repeated calls keep a single render;
     * returns false if the renderer could not add it.
     */
    protected boolean createDefaultRender() {
        if (mDefaultRender == null) {
            mDefaultRender = mRenderer.addBaseRender(mSource, new DefaultRender(), mTarget, false);
            if (mDefaultRender == null) {
                LogDebug.e(TAG, "createDefaultRender() error! (mDefaultRender == null)");
                return false;
            }
        }

        return true;
    }

    @Override
    public void closeEffect() {
        if (onWorkThread())
            createDefaultRender();
    }

    protected void destroyDefaultRender() {
        if (mDefaultRender != null) {
            mDefaultRender.release();
            mDefaultRender = null;
        }
    }

    public int init(SourceBaseSurface source, BaseSurface target) {
        return init(source, target, () -> {
            if (source == null) {
                LogDebug.e(TAG, "init() error! (source == null)");
                return -1;
            } else if (!createDefaultRender())
                return -1;

            return 0;
        });
    }

    protected boolean onWorkThread() {
        return Thread.currentThread() == mWorkThread;
    }

    public void release() {
        if (onWorkThread())
            unInit();
    }

    /**
     * Subclasses release their own objects before calling this, since their close methods check
     * onWorkThread, which needs mWorkThread still set.
     */
    protected void unInit() {
        destroyDefaultRender();
        mSource = null;
        mTarget = null;
        mWorkThread = null;
    }

    /**
     * Returns -1 with no renderer, off the renderer's work thread, or with a null target. Returns
     * 1 without touching state if already initialised, so a second init keeps the first source and
     * target. Otherwise it returns the step's result, and a negative one is rolled back through
     * unInit.
     */
    protected int init(SourceBaseSurface source, BaseSurface target, BaseUtils.Run run) {
        if (mRenderer == null || (mRenderer != null && mRenderer.getWorkThread() != Thread.currentThread())) {
            LogDebug.e(TAG, "init() error! " + "(mRenderer == null || mRenderer.getWorkThread() != Thread.currentThread())");
            return -1;
        } else if (target == null) {
            LogDebug.e(TAG, "init() error! (target == null)");
            return -1;
        } else if (mWorkThread != null)
            return 1;

        // State is stored before the step runs so that the step can use mSource and mTarget, and
        // onWorkThread already holds inside it.
        mWorkThread = mRenderer.getWorkThread();
        mSource = source;
        mTarget = target;

        int result = 0;
        if (run != null) {
            if ((result = run.run()) < 0)
                unInit();
        }
        return result;
    }

    protected interface OpenEffect {
        public boolean openEffect();
    }
}
