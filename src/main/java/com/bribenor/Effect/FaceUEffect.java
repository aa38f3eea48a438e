/*
 * Manages two independent face effects on one target: a 2D one built on FaceUBaseSurface and a 3D
 * one built on FaceU3DBaseSurface, each drawn by its own render with its own priority. init
 * records the face detectors from the pipeline, which the two anonymous callback objects at the
 * end query for per-frame face data. Each open method runs only on the work thread, first closes
 * the previous effect of its kind, and on any failure closes it again so no partly built surface
 * or render remains. unInit drops the detectors and closes both effects before the base teardown.
 */
package com.bribenor.Effect;

import android.content.Context;

import com.zalnenix.MPUtils;
import com.welsatix.utils.MTFileUtils;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.Node.FaceU3DBaseSurface;
import com.bribenor.Pipeline.PipelineUtils;

import net.melraro.gdxImpl.GXSceneManagerInfo;
import net.melraro.gdxImpl.RDBaseFile;
import net.melraro.gdxImpl.RDDetectConstant;

public class FaceUEffect extends BaseEffect implements EffectUtils.FaceUEffectInterface {
    private static final String TAG = "bribenor.Effect.FaceUEffect";

    public final static int FACEU_3D_PRIORITY = 10;
    public final static int FACEU_2D_PRIORITY = 20;

    private BaseRender mFaceURender;
    private FaceUBaseSurface mFaceUBaseSurface;
    private FaceUBaseSurface.FaceUBaseSurfaceListener mFaceUListener;

    private BaseRender mFaceU3DRender;
    private FaceU3DBaseSurface mFaceU3DBaseSurface;
    private FaceU3DListener mFaceU3DListener;

    /**
     * Detector interfaces taken from the pipeline in init. Both may stay null, and the callbacks
     * below then report no face data.
     */
    DetectorUtils.RIFaceDetectorInterface mRIFaceDetector;
    MPUtils.LandmarksInterface mMPFaceMeshDetector;

    public FaceUEffect(Context context, BaseGLRenderer renderer) {
        super(context, renderer);
    }

    @Override
    public void close2DFaceU() {
        if (onWorkThread()) {
            if (mFaceURender != null) {
                mFaceURender.release();
                mFaceURender = null;
            }

            if (mFaceUBaseSurface != null) {
                mRenderer.releaseBaseSurface(mFaceUBaseSurface);
                mFaceUBaseSurface = null;
            }

            mFaceUListener = null;
        }
    }

    @Override
    public void close3DFaceU() {
        if (onWorkThread()) {
            if (mFaceU3DRender != null) {
                mFaceU3DRender.release();
                mFaceU3DRender = null;
            }

            if (mFaceU3DBaseSurface != null) {
                mRenderer.releaseBaseSurface(mFaceU3DBaseSurface);
                mFaceU3DBaseSurface = null;
            }

            if (mFaceU3DListener != null) {
                // The caller's listener is told to switch detection off (first flag false) before
                // it is dropped. This mirrors the true sent when the 3D surface asks for
                // detection.
                mFaceU3DListener.openFaceDetection(false, true);
                mFaceU3DListener = null;
            }
        }
    }

    @Override
    protected void unInit() {
        // Detectors are cleared and both effects closed before super.unInit, because the close
        // methods act only while onWorkThread still holds.
        mRIFaceDetector = null;
        mMPFaceMeshDetector = null;
        close2DFaceU();
        close3DFaceU();
        super.unInit();
    }

    /**
     * Source is passed as null and no default render is created. The step always returns 0, so the
     * result is 0 on first success, 1 if already initialised, or -1 from the base checks. The mesh
     * landmarks interface is taken only when the pipeline has a mesh detector.
     */
    public int init(BaseSurface target, PipelineUtils.DetectorsInterface detectors) {
        return init(null, target, () -> {
            if (detectors != null) {
                mRIFaceDetector = detectors.getRIFaceDetectorInterface();
                if (detectors.getMPFaceMeshDetectorInterface() != null) {
                    mMPFaceMeshDetector = detectors.getMPFaceMeshDetectorInterface().getMPFaceMeshLandmarksInterface();
                }
            }

            return 0;
        });
    }

    @Override
    public int open2DFaceU(String path, int rotate, boolean l, boolean h, boolean crop, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "open2DFaceU() error! (!onWordThread()())");
            return -1;
        }

        // Closing first lets a second open replace the running 2D effect.
        close2DFaceU();

        // The lambda builds the surface, then the render. Any false return leads to close2DFaceU
        // below, which releases whatever part was built.
        if (((OpenEffect) () -> {
            mFaceUListener = listener;

            mFaceUBaseSurface = new FaceUBaseSurface();
            // The surface gets the internal listener, not the caller's, so face data can come from
            // mRIFaceDetector while state and instruction callbacks are forwarded.
            if (mFaceUBaseSurface.init(path, rotate, mFaceUBaseSurfaceListener, l, h, crop) < 0)
                return false;
            else if ((mFaceURender = mRenderer.addBaseRender(mFaceUBaseSurface, mTarget, true)) == null) {
                LogDebug.e(TAG, "open2DFaceU() error! (mFaceURender == null)");
                return false;
            }

            mFaceURender.setRenderPriority(FACEU_2D_PRIORITY);
            mFaceURender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, mTarget.getSurfaceWidth(), mTarget.getSurfaceHeight());
            // Whenever the render calls this listener, the current target size is read again and
            // applied to both the surface and the viewport, so the effect keeps covering the whole
            // target.
            mFaceURender.setListener(() -> {
                int surfaceWidth = mTarget.getSurfaceWidth();
                int surfaceHeight = mTarget.getSurfaceHeight();
                mFaceUBaseSurface.setSurfaceSize(surfaceWidth, surfaceHeight);
                mFaceURender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, surfaceWidth, surfaceHeight);
            });
            return true;
        }).openEffect())
            return 0;
        else
            close2DFaceU();
        return -1;
    }

    @Override
    public int open3DFaceU(final String path, final String envpath, final FaceU3DListener listener) {
        if (!onWorkThread()) {
            LogDebug.e(TAG, "open3DFaceU() error! (!onWordThread())");
            return -1;
        }

        close3DFaceU();

        if (((OpenEffect) () -> {
            // The scene must exist as scene.config inside path and hold non-empty JSON that
            // deserialises; otherwise the open fails.
            String sceneStr = RDBaseFile.JoinString(path, "scene.config");
            if (!RDBaseFile.IsExist(sceneStr)) {
                LogDebug.e(TAG, "open3DFaceU() error! (!RDBaseFile.IsExist(sceneStr))");
                return false;
            }

            String sceneStrJson = MTFileUtils.readFile(sceneStr);
            if (sceneStrJson == null || sceneStrJson.equals("")) {
                LogDebug.e(TAG, "open3DFaceU() error! (sceneStrJson == null || sceneStrJson.equals(\"\"))");
                return false;
            }

            GXSceneManagerInfo mSceneInfo = GXSceneManagerInfo.deserialInfo(sceneStrJson);
            if (mSceneInfo == null) {
                LogDebug.e(TAG, "open3DFaceU() error! (sceneInfo == null)");
                return false;
            }

            // The scene is rewritten with the work and environment paths and with the debug skybox
            // off, then serialised again for the surface.
            mSceneInfo.setWorkpath(path);
            mSceneInfo.setEnvpath(envpath);
            mSceneInfo.setDebugSkybox(false);

            sceneStrJson = GXSceneManagerInfo.serialInfo(mSceneInfo);
            mFaceU3DListener = listener;

            int surfaceWidth = mTarget.getSurfaceWidth();
            int surfaceHeight = mTarget.getSurfaceHeight();

            mFaceU3DBaseSurface = new FaceU3DBaseSurface();
            // mWeakContext.get() yields null if the context has already been collected.
            if (mFaceU3DBaseSurface.init(mWeakContext.get(), sceneStrJson, surfaceWidth, surfaceHeight, mFaceU3DInterface) < 0)
                return false;
            else if ((mFaceU3DRender = mRenderer.addBaseRender(mFaceU3DBaseSurface, mTarget, true)) == null) {
                LogDebug.e(TAG, "open3DFaceU() error! (mFaceU3DRender == null)");
                return false;
            }

            mFaceU3DRender.setRenderPriority(FACEU_3D_PRIORITY);
            mFaceU3DRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, surfaceWidth, surfaceHeight);
            mFaceU3DRender.setListener(() -> {
                int width = mTarget.getSurfaceWidth();
                int height = mTarget.getSurfaceHeight();
                mFaceU3DBaseSurface.setSurfaceSize(width, height);
                mFaceU3DRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, width, height);
            });
            return true;
        }).openEffect())
            return 0;
        else
            close3DFaceU();
        return -1;
    }

    /**
     * Callbacks the 3D surface uses to share the renderer's EGL context, report errors, request
     * face detection and pull per-frame face mesh data.
     */
    private final FaceU3DBaseSurface.FaceU3DBaseSurfaceInterface mFaceU3DInterface = new FaceU3DBaseSurface.FaceU3DBaseSurfaceInterface() {
        // Matrix and refine buffers are reused on every frame instead of being allocated per call.
        private final float[] mMatrix = new float[16];
        private final MPUtils.MPWapper mRefine = new MPUtils.MPWapper();
        private float[] mLandmarks;

        @Override
        public Object getEGLContext() {
            return mRenderer != null ? mRenderer.getEGLContext() : null;
        }

        @Override
        public void onError(int i, String s) {
            LogDebug.e(TAG, "FaceU3DBaseSurfaceInterface onError()");
            if (mFaceU3DListener != null)
                mFaceU3DListener.onError(i, s);
        }

        @Override
        public void openFaceDetection() {
            if (mFaceU3DListener != null)
                mFaceU3DListener.openFaceDetection(true, true);
        }

        @Override
        public byte[] getFaceInfo(long timestamp) {
            if (mMPFaceMeshDetector == null)
                return null;

            // Sized once, at three floats per landmark: a size of 100 gives 300 floats. The buffer
            // is kept for later frames.
            if (mLandmarks == null)
                mLandmarks = new float[mMPFaceMeshDetector.getLandmarksSize() * 3];

            // A nonzero result means data for that timestamp was written. The matrix, landmarks
            // and refine flag are then packed into bytes; otherwise null is returned.
            if (mMPFaceMeshDetector.getLandmarks(timestamp, mLandmarks, mMatrix, mRefine, 0) != 0)
                return RDDetectConstant.SetFaceMeshProtobuf(mMatrix, mLandmarks, mRefine.isAttention());
            return null;
        }
    };

    /**
     * Listener given to the 2D surface. It forwards state and instruction callbacks to the
     * caller's listener while one is set. It answers face queries from mRIFaceDetector and returns
     * -1 when there is none.
     */
    private final FaceUBaseSurface.FaceUBaseSurfaceListener mFaceUBaseSurfaceListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {
        @Override
        public void onFaceUStateChanged(FaceUBaseSurface faceUBaseSurface, int code, int message) {
            if (mFaceUListener != null)
                mFaceUListener.onFaceUStateChanged(faceUBaseSurface, code, message);
        }

        @Override
        public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] facesInfo, long timestamp) {
            LogDebug.e(TAG, "FaceU onGetFaceInfo() timestamp: " + timestamp);

            return mRIFaceDetector != null ? mRIFaceDetector.getRIFacesInfo(timestamp, facesInfo, false) : -1;
        }

        @Override
        public String onGetFaceUInstructions(String lastInstruction) {
            return mFaceUListener != null ? mFaceUListener.onGetFaceUInstructions(lastInstruction) : null;
        }
    };

    /**
     * Caller's hooks for the 3D effect: errors from the surface, and requests to switch face
     * detection on or off.
     */
    public interface FaceU3DListener {
        void onError(int code, String msg);

        void openFaceDetection(boolean debug, boolean faceMesh);
    }
}
