/*
 * Switches the effect's drawing between the default render and a liquify render on the shared GL
 * renderer, keeping at most one of them attached. init checks the source, attaches the default
 * render and stores the detectors. openLiquify runs only on the work thread and swaps in a liquify
 * render. unInit releases that render and the detectors before the base teardown.
 */
package com.bribenor.Effect;

import android.content.Context;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.Effect.EffectRender.LiquifyRender;
import com.bribenor.Pipeline.PipelineUtils;
import com.bribenor.SourceBaseSurface;

public class LiquifyEffect extends BaseEffect implements EffectUtils.LiquifyInterface {
    private final static String TAG = "bribenor.Effect.LiquifyEffect";

    /**
     * Non-null only while a liquify render is attached in place of the default render.
     */
    private LiquifyRender mLiquifyRender;
    private PipelineUtils.DetectorsInterface mDetectors;

    public LiquifyEffect(Context context, BaseGLRenderer renderer){
        super(context,renderer);
    }

    /**
     * Destroys the default render first, then attaches a liquify render between mSource and
     * mTarget with a viewport covering the target's current size. An existing liquify render is
     * kept and extra is not applied, so a second openLiquify with another path still draws the
     * first one.
     */
    private boolean createLiquifyRender(String extra) {
        destroyDefaultRender();
        if (mLiquifyRender == null) {
            mLiquifyRender = (LiquifyRender) mRenderer.addBaseRender(mSource,
                    new LiquifyRender(extra, mDetectors, null), mTarget, false);
            if (mLiquifyRender == null) {
                LogDebug.e(TAG, "createLiquifyRender() error! (mLiquifyRender == null)");
                return false;
            }
            mLiquifyRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                    mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
        }
        return true;
    }

    private void destroyLiquifyRender() {
        if (mLiquifyRender != null) {
            mLiquifyRender.release();
            mLiquifyRender = null;
        }
    }

    @Override
    protected boolean createDefaultRender() {
        destroyLiquifyRender();
        return super.createDefaultRender();
    }

    public int init(SourceBaseSurface source, BaseSurface target, PipelineUtils.DetectorsInterface di) {
        return super.init(source, target, () -> {
            if (source == null) {
                LogDebug.e(TAG, "init() error! (source == null)");
                return -1;
            }

            if (!createDefaultRender()) {
                return -1;
            }

            // Stored only after the default render succeeds, so just renders built later by
            // openLiquify receive these detectors.
            mDetectors = di;

            return 0;
        });
    }

    @Override
    public int openLiquify(String specialEffectPath) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "openLiquify() error! (!onWordThread())");
            return -1;
        }

        if (!createLiquifyRender(specialEffectPath)) {
            // The default render was already destroyed by createLiquifyRender, so it is rebuilt
            // here to keep a render attached.
            createDefaultRender();
            return -1;
        }

        return 0;
    }

    @Override
    protected void unInit() {
        destroyLiquifyRender();
        mDetectors = null;
        super.unInit();
    }
}
