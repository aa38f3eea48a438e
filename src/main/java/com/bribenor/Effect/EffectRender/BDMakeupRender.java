/*
 * Applies makeup effects to camera frames through a native RenderManager that draws from the
 * source texture into the target texture. onInitEffect loads the native library, initialises the
 * manager and creates a copy shader; onDrawEffect then processes each new frame, and
 * onReleaseEffect frees both. The setter methods change effect parameters on the live manager and
 * raise mParametersUpdated, which makes the next frame render even if the camera timestamp has not
 * advanced. Every ten seconds onDrawEffect logs skipped and processed frame counts and the average
 * processing time, and also reports them to the listener.
 */
package com.bribenor.Effect.EffectRender;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.RenderManager;
import com.ralrito.utils.LogDebug;
import com.bribenor.Pipeline.PipelineUtils;
import com.bribenor.SourceBaseSurface;
import com.bribenor.Utils.BaseUtils;
import com.alberen.utils.CopyShaderEx;

import java.lang.ref.WeakReference;

public class BDMakeupRender extends MakeupRender {
    private static final String TAG = "bribenor.Effect.BDMakeupRender";
    private final String mLicensePath;
    private final String mModelCachePath;
    private final String mModelPath;
    /**
     * Held weakly so this render does not keep the Context alive, which means init may receive
     * null if the Context has already been collected.
     */
    private final WeakReference<Context> mWeakContext;
    private RenderManager mRenderManager;
    private CopyShaderEx mShader2D = null;
    /**
     * True after init and after a source size change, so the next drawn frame also copies the
     * source into the target framebuffer once.
     */
    private boolean mReset = true;
    private long mInitTime = 0;
    /**
     * Set by every parameter setter, whether it succeeds or fails, so a frozen preview still shows
     * the change on the next draw.
     */
    private boolean mParametersUpdated = false;
    /**
     * Starts at -1 so the first frame is never treated as a repeat.
     */
    private long mLastTimestamp = -1;
    private int mSkiped = 0;
    private int mProcessed = 0;
    private long mTimeProcessed = 0;

    public BDMakeupRender(Context context, String modelPath, String licensePath, String cachePath,
                          PipelineUtils.DetectorsInterface detectorsInterface, BaseUtils.OnErrorListener listener) {
        super(detectorsInterface, listener);
        mWeakContext = new WeakReference<>(context);
        mModelPath = modelPath;
        mLicensePath = licensePath;
        mModelCachePath = cachePath;
    }

    private BytedEffectConstants.Rotation getRotation(BaseUtils.SourceSurface source) {
        // Adding 45 before the integer division rounds the combined angle to the nearest multiple
        // of 90, for example 80 + 0 + 45 = 125, which gives 125 / 90 * 90 = 90, and 270 + 90 + 45
        // = 405, which gives 360 % 360 = 0.
        int rotate = (source.senserOrientation + source.displayRotation + 45) / 90 * 90 % 360;

        switch (rotate) {
            case 90:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
            case 180:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
            case 270:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
            default:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        }
    }

    @Override
    protected boolean renderToTexture() {
        return true;
    }

    @Override
    protected void getTextureMatrix(float[] matrix) {
        // In column-major layout, element 5 scales y and element 13 translates it, so texture y
        // becomes 1 - y and the output is flipped vertically.
        Matrix.setIdentityM(matrix, 0);
        matrix[5] = -1.0f;
        matrix[13] = 1.0f;
    }

    @Override
    protected int errorType() {
        return 2;
    }

    @Override
    protected int onDrawEffect(BaseUtils.SourceSurface source, BaseUtils.TargetSurface target) {
        if (mRenderManager == null) {
            return -3;
        }
        if (source == null || target == null) {
            return -3;
        }

        long now = System.currentTimeMillis();

        long timestamp = source.timestamp;
        // A frame is skipped only when its timestamp repeats and no parameter has changed since
        // the last processed frame.
        if (timestamp == mLastTimestamp && !mParametersUpdated) {
            // avoid processing serveral times when preview freezed.
            ++mSkiped;
        } else {
            mLastTimestamp = timestamp;
            mParametersUpdated = false;
            // A failed processTexture is only logged, and the frame still counts as processed in
            // the statistics.
            if (!mRenderManager.processTexture(source.texture, target.texture, source.width, source.height,
                    getRotation(source), System.nanoTime())) {
                LogDebug.e(TAG, "processTexture error source: " + source.texture + " target: " + target.texture +
                        " w " + source.width +
                        " h " + source.height +
                        " rotate " + getRotation(source) +
                        " timestamp " + source.timestamp
                );
            }
            ++mProcessed;
            mTimeProcessed += System.currentTimeMillis() - now;
        }

        // calculate the average duration.
        if (now - mInitTime > 10000) {
            mInitTime = now;
            long averageDuration = -1;
            if (mProcessed != 0) {
                // Integer division in milliseconds, for example 4500 ms over 300 frames gives 15;
                // the value stays -1 when no frame was processed in the window.
                averageDuration = mTimeProcessed / mProcessed;
            }
            String message = "skiped: " + mSkiped + " frames, processed: " + mProcessed  +
                    " frames, total: " + (mSkiped + mProcessed) +
                    " frames, average processTexture duration: "+ averageDuration + " ms";
            LogDebug.i(TAG, message);
            if (mListener != null) {
                mListener.onError(3,
                        errorType(), 0, message);
            }
            // The counters restart so that each report covers only its own ten-second window.
            mSkiped = 0;
            mProcessed = 0;
            mTimeProcessed = 0;
        }

        if (mReset) {
            mReset = false;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.framebuffer);
            // Runs after processTexture in the same frame, drawing the raw source texture into the
            // target framebuffer.
            mShader2D.draw(source.texture);
        }

        return 0;
    }

    @Override
    protected int onInitEffect() {
        // The library load and manager init run only once, so repeated init calls only recreate
        // the shader if needed and re-arm the reset and statistics timer.
        if (mRenderManager == null) {
            // 加载so库
            try {
                RenderManager.loadLib();
            } catch (UnsatisfiedLinkError e) {
                LogDebug.e(TAG, "link render manager libs error");
                e.printStackTrace();
                return -1;
            }

            mRenderManager = new RenderManager();
            int ret = mRenderManager.init(mWeakContext.get(), mModelPath, mLicensePath, mModelCachePath,
                    true, false, 1);
            if (ret != 0) {
                LogDebug.e(TAG, "mRenderManager.init() Error! ret = " + ret);
                // Cleared on failure so onDrawEffect returns -3 and a later init attempts the
                // setup again.
                mRenderManager = null;
                return -2;
            }
            LogDebug.i(TAG, "RenderManager init success"
                    + " mModelPath: " + mModelPath
                    + " mLicensePath: " + mLicensePath
                    + " mModelCachePath " + mModelCachePath);
            mRenderManager.set3Buffer(false);
        }
        if (mShader2D == null) {
            mShader2D = new CopyShaderEx(1);
            mShader2D.init(1, 1);
        }
        mReset = true;
        mInitTime = System.currentTimeMillis();
        return 0;
    }

    @Override
    protected void onReleaseEffect() {
        if (mShader2D != null) {
            mShader2D.release();
            mShader2D = null;
        }
        if (mRenderManager != null) {
            mRenderManager.release();
            mRenderManager = null;
        }
    }

    /**
     * Returns 0 without doing anything when the manager is not initialised; returns -1 when the
     * manager reports a nonzero code.
     */
    public int setComposerNodes(String[] nodes) {
        if (mRenderManager != null) {
            int ret = mRenderManager.setComposerNodes(nodes);
            if (ret != 0) {
                LogDebug.e(TAG, "mRenderManager.setComposerNodes() Error! ret = " + ret);
                mParametersUpdated = true;
                return -1;
            }
            mParametersUpdated = true;
            return 0;
        }
        return 0;
    }

    public boolean setFilter(String filterName) {
        boolean res = false;
        if (mRenderManager != null) {
            res = mRenderManager.setFilter(filterName);
            if (!res) {
                LogDebug.e(TAG, "mRenderManager.setFilter() Error!");
            }
            mParametersUpdated = true;
        }
        return res;
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface surface) {
        mReset = true;
        // The flag is raised before delegating, so a frame drawn at the new size performs the
        // one-time copy.
        super.sourceSurfaceSizeChanged(surface);
    }

    /**
     * Follows the same pattern as setComposerNodes, returning 0 when the manager is absent, -1 on
     * a nonzero code and 0 on success.
     */
    public int updateComposerNodes(String parameter, String path, float value) {
        if (mRenderManager != null) {
            int ret = mRenderManager.updateComposerNodes(parameter, path, value);
            if (ret != 0) {
                LogDebug.e(TAG, "mRenderManager.updateComposerNodes() Error! ret = " + ret);
                mParametersUpdated = true;
                return -1;
            }
            mParametersUpdated = true;
            return 0;
        }
        return 0;
    }

    public boolean updateIntensity(float value) {
        boolean res = false;
        if (mRenderManager != null) {
            // Changes only the intensity of the filter type, and returns false when the manager is
            // absent or rejects the value.
            res = mRenderManager.updateIntensity(BytedEffectConstants.IntensityType.Filter.getId(), value);
            if (!res) {
                LogDebug.e(TAG, "mRenderManager.setFilter() Error!");
            }
            mParametersUpdated = true;
        }
        return res;
    }
}
