/*
 * Switches the effect between a default render and BD or RI makeup renders on the shared GL
 * renderer, keeping at most one attached. init checks the source, attaches the default render and
 * stores the detectors and error listener. The BD and RI open methods return -1 off the work
 * thread, replace the active render with the requested one and fall back to the default render on
 * failure. Filter, composer and parameter calls act only on the matching attached render. The blur
 * protection setting is stored so renders built later inherit it, and unInit drops the makeup
 * renders and listeners before the base teardown.
 */
package com.bribenor.Effect;

import android.content.Context;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.Effect.EffectRender.BDMakeupRender;
import com.bribenor.Effect.EffectRender.MakeupRender;
import com.bribenor.Effect.EffectRender.RIMakeupRender;
import com.bribenor.Pipeline.PipelineUtils;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.Utils.BaseUtils;
import com.alberen.base.RenderManager;
import com.alberen.utils.EffectParams;
import com.alberen.utils.RenderErrCb;

public class MakeupEffect extends BaseEffect implements EffectUtils.MakeupEffectInterface {
    private final static String TAG = "bribenor.Effect.MakeupEffect";

    /**
     * At most one of these two, or mDefaultRender, is attached at a time, because each create
     * method first destroys the others.
     */
    private RIMakeupRender mRIMakeupRender;
    private BDMakeupRender mBDMakeupRender;

    BaseUtils.OnErrorListener mListener;
    /**
     * Receives BD render errors other than the one routed to mListener; set by openBDMakeup and
     * openRIMakeup, cleared by createDefaultRender, openFUMakeup and unInit.
     */
    private RenderErrCb mRenderErrListener = null;

    /**
     * Kept apart from any live render so that createBDMakeupRender and createRIMakeupRender can
     * start a new render with the current protection setting.
     */
    private boolean mUseGaussianBlur = false;
    private RenderManager.GaussianBlurCallback mGaussianBlurCallback = null;

    private PipelineUtils.DetectorsInterface mDetectors;

    public MakeupEffect(Context context, BaseGLRenderer renderer){
        super(context,renderer);
    }

    private final static String INTERNAL_DEFORM_FACE = "Internal_Deform_Face";
    private final static String INTERNAL_DEFORM_ZOOM_JAWBONE = "Internal_Deform_Zoom_Jawbone";
    private final static String INTERNAL_DEFORM_ZOOM_CHEEKBONE = "Internal_Deform_Zoom_Cheekbone";
    private final static String INTERNAL_DEFORM_CHIN = "Internal_Deform_Chin";
    private final static String INTERNAL_DEFORM_NOSE = "Internal_Deform_Nose";
    private final static String INTERNAL_DEFORM_FOREHEAD = "Internal_Deform_Forehead";
    private final static String INTERNAL_DEFORM_ROTATEEYE = "Internal_Deform_RotateEye";
    private final static String INTERNAL_DEFORM_CUTFACE = "Internal_Deform_CutFace";
    private final static String INTERNAL_DEFORM_EYE_MOVE = "Internal_Deform_Eye_Move";
    private final static String INTERNAL_DEFORM_MOUTHCORNER = "Internal_Deform_MouthCorner";
    private final static String INTERNAL_DEFORM_ZOOMMOUTH = "Internal_Deform_ZoomMouth";
    private final static String INTERNAL_DEFORM_MOVMOUTH = "Internal_Deform_MovMouth";
    private final static String INTERNAL_DEFORM_MOVNOSE = "Internal_Deform_MovNose";
    private final static String INTERNAL_DEFORM_SPACING = "Internal_Eye_Spacing";

    private final static String BEF_BEAUTY_WHITEN_TEETH = "BEF_BEAUTY_WHITEN_TEETH";
    private final static String BEF_BEAUTY_SMILES_FOLDS = "BEF_BEAUTY_SMILES_FOLDS";
    private final static String BEF_BEAUTY_REMOVE_POUCH = "BEF_BEAUTY_REMOVE_POUCH";
    private final static String BEF_BEAUTY_BRIGHTEN_EYE = "BEF_BEAUTY_BRIGHTEN_EYE";

    /**
     * Destroys the other makeup renders and the default render, then attaches a BD render between
     * mSource and mTarget. An existing BD render is reused and the new paths are ignored. A new
     * one gets a viewport of the target's current size and the stored blur settings.
     */
    private boolean createBDMakeupRender(String composerPath, String colorPath,
                                         String animation) {
        destroyRIMakeupRender();
        destroyFUMakeupRender();
        destroyDefaultRender();
        if (mBDMakeupRender == null) {
            mBDMakeupRender = (BDMakeupRender) mRenderer.addBaseRender(mSource,
                    new BDMakeupRender(mWeakContext.get(), composerPath, colorPath, animation, mDetectors,
                            new BaseUtils.OnErrorListener() {
                                @Override
                                public void onError(int cTag, int cType, int cId, String cDesc) {
                                    // Only the exact triple tag 3, type 2, id 0 goes to mListener
                                    // with its details: onError(3, 2, 0, d) reaches
                                    // mListener.onError(3, 2, 0, d), while onError(3, 1, 0, d)
                                    // becomes onErr(-1000, 0) on mRenderErrListener and is dropped
                                    // when that is null.
                                    if (cTag == 3 && cType == 2 && cId == 0) {
                                        if (mListener != null) {
                                            mListener.onError(cTag, cType, cId, cDesc);
                                        }
                                    } else {
                                        if (getRenderErrListener(MakeupEffect.this) != null) {
                                            getRenderErrListener(MakeupEffect.this).onErr(-1000, 0);
                                        }
                                    }
                                }

                                @Override
                                public void onRuntimeException(RuntimeException cException) {
                                    // Runtime exceptions go only to mListener, never to the error
                                    // callback.
                                    if (mListener != null) {
                                        mListener.onRuntimeException(cException);
                                    }
                                }
                            }), mTarget, false);
            if (mBDMakeupRender == null) {
                LogDebug.e(TAG, "createRIMakeupRender() error! (mRIMakeupRender == null)");
                return false;
            }
            mBDMakeupRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                    mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            mBDMakeupRender.setUseGaussianBlur(mUseGaussianBlur, mGaussianBlurCallback);
        }
        return true;
    }

    private boolean createFUMakeupRender(String makeupPath, byte[] hairMask, EffectUtils.OnTrackingListener listener) {
        destroyRIMakeupRender();
        destroyBDMakeupRender();
        destroyDefaultRender();
        return true;
    }

    /**
     * Same pattern as createBDMakeupRender, but the RI render is handed mListener directly as it
     * is at creation rather than a routing listener.
     */
    private boolean createRIMakeupRender(String makeupPath) {
        destroyBDMakeupRender();
        destroyFUMakeupRender();
        destroyDefaultRender();
        if (mRIMakeupRender == null) {
            mRIMakeupRender = (RIMakeupRender) mRenderer.addBaseRender(mSource,
                    new RIMakeupRender(makeupPath, mDetectors, mListener), mTarget, false);
            if (mRIMakeupRender == null) {
                LogDebug.e(TAG, "createRIMakeupRender() error! (mRIMakeupRender == null)");
                return false;
            }
            mRIMakeupRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                    mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            mRIMakeupRender.setUseGaussianBlur(mUseGaussianBlur, mGaussianBlurCallback);
        }
        return true;
    }

    private void destroyBDMakeupRender() {
        if (mBDMakeupRender != null) {
            mBDMakeupRender.release();
            mBDMakeupRender = null;
        }
    }

    private void destroyFUMakeupRender() {
    }

    private void destroyRIMakeupRender() {
        if (mRIMakeupRender != null) {
            mRIMakeupRender.release();
            mRIMakeupRender = null;
        }
    }

    /**
     * Tears down any makeup render and clears the error callback before attaching the default
     * render, so a makeup session's callback does not outlive it.
     */
    @Override
    protected boolean createDefaultRender() {
        destroyBDMakeupRender();
        destroyRIMakeupRender();
        destroyFUMakeupRender();
        mRenderErrListener = null;
        if (mDefaultRender == null) {
            mDefaultRender = mRenderer.addBaseRender(mSource,
                    new SquareTexturesBaseRender() {
                        @Override
                        protected void targetSurfaceSizeChanged() {
                            super.targetSurfaceSizeChanged();
                            this.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                                    MakeupEffect.this.mTarget.getSurfaceWidth(),
                                    MakeupEffect.this.mTarget.getSurfaceHeight());
                        }
                    }, mTarget, false);
            if (mDefaultRender == null) {
                LogDebug.e(TAG, "createDefaultRender() error! (mDefaultRender == null)");
                return false;
            }
            mDefaultRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0,
                    mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
        }
        return true;
    }

    public int init(SourceBaseSurface source, BaseSurface target, PipelineUtils.DetectorsInterface di,
                    BaseUtils.OnErrorListener ol) {
        // Setup run through the base init: a null source fails with -1 before any render is
        // attached, and detectors and listener are stored only after the default render succeeds.
        return super.init(source, target, () -> {
            if (source == null) {
                LogDebug.e(TAG, "init() error! (source == null)");
                return -1;
            }

            if (!createDefaultRender()) {
                return -1;
            }

            mDetectors = di;
            mListener = ol;

            return 0;
        });
    }

    @Override
    public int openBDMakeup(String composerPath, String colorPath, String animation, RenderErrCb cb) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "openBDMakeup() error! (!onWordThread())");
            return -1;
        }

        // Stored before the render is built so the BD error listener can reach it; if creation
        // fails, createDefaultRender clears it again and restores the default render.
        mRenderErrListener = cb;

        if (!createBDMakeupRender(composerPath, colorPath, animation)) {
            createDefaultRender();
            return -1;
        }

        return 0;
    }

    @Override
    public int openFUMakeup(String path, byte[] hairMask, EffectUtils.OnTrackingListener faceListener) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "openFUMakeup() error! (!onWordThread())");
            return -1;
        }

        mRenderErrListener = null;

        if (!createFUMakeupRender(path, hairMask, faceListener)) {
            createDefaultRender();
            return -1;
        }

        return 0;
    }

    @Override
    public int openRIMakeup(String path, RenderErrCb cb) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "openRIMakeup() error! (!onWordThread())");
            return -1;
        }

        // Stored before creation; a failed creation clears it again through createDefaultRender.
        mRenderErrListener = cb;

        if (!createRIMakeupRender(path)) {
            createDefaultRender();
            return -1;
        }

        return 0;
    }

    @Override
    public boolean setBDFilter(String filterPath) {
        // Returns false off the work thread or when no BD render is attached, for example after
        // openRIMakeup replaced it.
        if (onWorkThread() && mBDMakeupRender != null) {
            return mBDMakeupRender.setFilter(filterPath);
        }
        return false;
    }

    @Override
    public int setComposerNodes(String[] nodes) {
        // -1 covers both the wrong thread and no active BD render; otherwise the render's own
        // result is returned.
        if (onWorkThread() && mBDMakeupRender != null) {
            return mBDMakeupRender.setComposerNodes(nodes);
        }
        return -1;
    }

    @Override
    public void setFUFilter(String name, double value) {
        onWorkThread();
    }

    @Override
    public void setMakeupProtection(boolean enabled, RenderManager.GaussianBlurCallback callback) {
        // Saved before the thread check so the setting survives even when it cannot be applied
        // now.
        mUseGaussianBlur = enabled;
        mGaussianBlurCallback = callback;
        if (onWorkThread()) {
            // Only the attached makeup render is updated; with the default render active nothing
            // changes until a makeup render is created.
            if (mBDMakeupRender != null) {
                mBDMakeupRender.setUseGaussianBlur(mUseGaussianBlur, mGaussianBlurCallback);
            } else if (mRIMakeupRender != null) {
                mRIMakeupRender.setUseGaussianBlur(mUseGaussianBlur, mGaussianBlurCallback);
            }
        }
    }

    @Override
    public void setRIMakeupParameters(EffectParams params) {
        // Ignored unless an RI render is attached and the call is on the work thread.
        if (onWorkThread() && mRIMakeupRender != null) {
            mRIMakeupRender.setEffectParams(params);
        }
    }

    @Override
    protected void unInit() {
        // Makeup renders are released and every listener dropped before the base teardown; the
        // default render is not destroyed here.
        destroyBDMakeupRender();
        destroyRIMakeupRender();
        destroyFUMakeupRender();
        mRenderErrListener = null;
        mDetectors = null;
        mListener = null;
        super.unInit();
    }

    @Override
    public boolean updateBDFilterIntensity(float intensity) {
        // Same guard as setBDFilter, returning false when it fails.
        if (onWorkThread() && mBDMakeupRender != null) {
            return mBDMakeupRender.updateIntensity(intensity);
        }
        return false;
    }

    @Override
    public int updateComposerNodes(String composerPath, String colorPath, float intensity) {
        // Returns -1 without an attached BD render or off the work thread.
        if (onWorkThread() && mBDMakeupRender != null) {
            return mBDMakeupRender.updateComposerNodes(composerPath, colorPath, intensity);
        }
        return -1;
    }

    /**
     * Static accessor used by the BD error listener; it returns the field's current value, which
     * may be null.
     */
    static RenderErrCb getRenderErrListener(MakeupEffect makeupEffect) {
        return makeupEffect.mRenderErrListener;
    }
}
