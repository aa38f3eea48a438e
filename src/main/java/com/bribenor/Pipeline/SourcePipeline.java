/*
 * Builds and runs a per-frame processing chain. A source node feeds a makeup stage, a filter
 * stage, a liquify stage and a lighting stage, and each stage writes into a framebuffer that the
 * next stage reads. The last framebuffer is shared by the face-prop effect, the optional landmark
 * overlays and the live effect, which draws it to an on-screen or off-screen target. All building,
 * resizing and teardown runs through the pipeline-thread helpers of the base class, and the source
 * node's size callback keeps every framebuffer at the source resolution. Face detectors are
 * attached to the source node after the chain is built and are detached before teardown.
 */
package com.bribenor.Pipeline;

import android.content.Context;

import com.zalnenix.MPLandmarksBaseRender;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.Detector.FUFaceDetector2;
import com.bribenor.Detector.MPDetector;
import com.bribenor.Detector.RIFaceDetector;
import com.bribenor.Effect.AWLightingEffect;
import com.bribenor.Effect.EffectUtils;
import com.bribenor.Effect.FaceUEffect;
import com.bribenor.Effect.FilterEffect;
import com.bribenor.Effect.LiquifyEffect;
import com.bribenor.Effect.LiveEffect;
import com.bribenor.Effect.MakeupEffect;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FaceUPointBaseRender;
import com.bribenor.FramebufferBaseSurface;
import com.bribenor.Node.NodeUtils;
import com.bribenor.Node.SourceNode;
import com.bribenor.SourceBaseSurface;

public class SourcePipeline extends BasePipeline implements PipelineUtils.DetectorsInterface {

    private static final String TAG = "bribenor.Pipeline.SourcePipeline";

    /**
     * Render priorities given to the two landmark overlays that are added onto mLiveEffectSource,
     * so that the two overlays get distinct values.
     */
    public static final int FACEU_2D_POINTS_PRIORITY = 5;
    public static final int FACEU_3D_POINTS_PRIORITY = 6;

    public static final int MSG_ID_CLEAN_TOUCH_EVENT = 201;
    /**
     * Fixed at construction. They decide whether init adds the 2D face-point overlay and the 3D
     * face-mesh overlay.
     */
    private final boolean draw2DPoints;
    private final boolean draw3DPoints;

    private SourceNode mSourceNode;
    // 滤镜特效的输入 FBO（美妆特效的输出）
    private FramebufferBaseSurface mFilterEffectSource;
    // 美型特效的输入 FBO（滤镜特效的输出）
    private FramebufferBaseSurface mLiquifyEffectSource;
    /**
     * Input of the lighting stage, written by the liquify stage.
     */
    private FramebufferBaseSurface mAWLightingEffectSource;
    // 美颜特效的输入 FBO
    private FramebufferBaseSurface mLiveEffectSource;
    // 离屏目标 FBO
    private FramebufferBaseSurface mOffScreenTarget;
    // 屏幕目标
    private Object mOnScreenTarget;

    /**
     * Both CPU detectors are created with the pipeline and live until unInit. The interface
     * getters below return them whether or not init has run.
     */
    private final RIFaceDetector mRIFaceDetector = new RIFaceDetector();
    private final FUFaceDetector2 mFUFaceDetector = new FUFaceDetector2();
    /**
     * Assigned in the constructor rather than here because it needs the context argument and the
     * mRenderer set by the superclass constructor.
     */
    private final MPDetector mMPDetector;

    // 美妆
    private MakeupEffect mMakeupEffect;
    // 一次滤镜
    private FilterEffect mFilterEffect;
    // 美型
    private LiquifyEffect mLiquifyEffect;
    // 光照特效
    private AWLightingEffect mAWLightingEffect;
    // 人脸道具
    private FaceUEffect mFaceUEffect;
    // 最终输出到目标 surface 的特效
    private LiveEffect mLiveEffect;
    // 人脸 2D 点绘制
    private BaseRender mFaceUPoints;
    // 人脸网格 3D 点绘制
    private MPLandmarksBaseRender mFaceMeshLandmarks;


    public SourcePipeline(Context context) {
        // Defaults are applied step by step through these constructors: no renderer, no 2D point
        // overlay and no 3D mesh overlay.
        this(context, null);
    }

    public SourcePipeline(Context context, BaseGLRenderer renderer) {
        this(context, renderer, false);
    }

    public SourcePipeline(Context context, BaseGLRenderer renderer, boolean draw2DPoints) {
        this(context, renderer, draw2DPoints, false);
    }

    public SourcePipeline(Context context, BaseGLRenderer renderer, boolean draw2DPoints, boolean draw3DPoints) {
        super(context, renderer);
        mMPDetector = new MPDetector(context, mRenderer);
        this.draw2DPoints = draw2DPoints;
        this.draw3DPoints = draw3DPoints;
    }

    // 设置目标 surface
    public void setTargetSurface(Object surface) {
        runOnPipelineThreadSynchronously(() -> {
            // This only has an effect in on-screen mode. With an off-screen target mOnScreenTarget
            // stays null and the new surface is ignored.
            if (mOnScreenTarget != null) {
                mRenderer.setScreenSurface(mOnScreenTarget, surface);
            }
        });
    }

    // 设置目标帧率
    public void setFrameRate(int frameRate) {
        runOnPipelineThread(() -> {
            // The requested rate is first normalised by BaseGLRenderer.getFrameRate. The stored
            // value is then pushed to each part that exists, and any part that is still null
            // (before init or after unInit) is skipped.
            mFrameRate = BaseGLRenderer.getFrameRate(frameRate);
            if (mSourceNode != null) {
                mSourceNode.setSourceFrameRate(mFrameRate);
            }
            if (mLiveEffect != null) {
                mLiveEffect.setFrameRate(mFrameRate);
            }
            if (mOnScreenTarget != null) {
                mRenderer.setScreenSurfaceFrameRate(mOnScreenTarget, mFrameRate);
            }
        });
    }

    public int init(PipelineUtils.PipelineListener listener, int frameRate) {
        // Convenience overloads. The defaults are audio enabled and on-screen output.
        return init(listener, frameRate, true);
    }

    public int init(PipelineUtils.PipelineListener listener, int frameRate, boolean enableAudio) {
        return init(listener, frameRate, enableAudio, false);
    }

    // 处理链：SourceNode -> MakeupEffect -> FilterEffect -> LiquifyEffect -> AWLightingEffect
    // -> FaceUEffect / LiveEffect -> 目标 surface（离屏 FBO 或屏幕）
    public int init(PipelineUtils.PipelineListener listener, int frameRate, boolean enableAudio, boolean offScreen) {
        // The callback handed to super.init always returns 0. A failure while building the chain
        // is reported only through onError, never through this return value.
        return super.init(listener, frameRate, () -> {
            runOnPipelineThread(() -> {
                mSourceNode = new SourceNode(mRenderer, enableAudio);
                // onError does not stop the build. Each later stage is still created, so a single
                // failure can be followed by further errors from stages that depend on it.
                if (mSourceNode.init(true, mFrameRate, mSourceNodeListener) < 0) {
                    onError(2, 1, -1, "mSourceNode.init() error!");
                }

                // The four intermediate framebuffers are created with size 0 x 0. They receive
                // their real size only when mSourceNodeListener reports the source size.
                mFilterEffectSource = new FramebufferBaseSurface(true, false);
                if (mFilterEffectSource.init(null, 0 ,0) < 0) {
                    onError(2, 1, -1, "mFilterEffectSource.init() error!");
                }

                mLiquifyEffectSource = new FramebufferBaseSurface(true, false);
                if (mLiquifyEffectSource.init(null, 0 ,0) < 0) {
                    onError(2, 1, -1, "mLiquifyEffectSource.init() error!");
                }

                mAWLightingEffectSource = new FramebufferBaseSurface(true, false);
                if (mAWLightingEffectSource.init(null, 0 ,0) < 0) {
                    onError(2, 1, -1, "mAWLightingEffectSource.init() error!");
                }

                mLiveEffectSource = new FramebufferBaseSurface(true, false);
                if (mLiveEffectSource.init(null, 0 ,0) < 0) {
                    onError(2, 1, -1, "mLiveEffectSource.init() error!");
                }

                // This stays null if creating the target fails. In that case mLiveEffect.init
                // below receives null as its output.
                BaseSurface targetSurface = null;
                if (offScreen) {
                    mOffScreenTarget = new FramebufferBaseSurface(true, false);
                    if (mOffScreenTarget.init(null, 0, 0) < 0) {
                        onError(2, 1, -1, "mOffScreenTarget.init() error!");
                    } else {
                        targetSurface = mOffScreenTarget;
                    }
                } else {
                    mOnScreenTarget = mRenderer.newScreenSurface(mFrameRate, null);
                    if (mOnScreenTarget == null) {
                        onError(2, 1, -1,
                                "mRenderer.newScreenSurface() error!");
                    } else {
                        // In on-screen mode, mOnScreenTarget is the handle used for size,
                        // frame-rate and release calls, while its BaseSurface form is what the
                        // live effect draws into.
                        targetSurface = mRenderer.getScreenBaseSurface(mOnScreenTarget);
                    }
                }

                mMakeupEffect = new MakeupEffect(mWeakContext.get(), mRenderer);
                // Start of the chain. The makeup stage reads the source node's surface and writes
                // mFilterEffectSource. Each following init takes the previous stage's output
                // framebuffer as its input.
                if (mMakeupEffect.init(mSourceNode.getSurfaceForSource(), mFilterEffectSource, this, mListener) < 0) {
                    onError(2, 1, -1, "mMakeupffect2.init() error!");
                }

                mFilterEffect = new FilterEffect(mRenderer);
                if (mFilterEffect.init(mFilterEffectSource, mLiquifyEffectSource) < 0) {
                    onError(2, 1, -1, "mFilterEffect.init() error!");
                }

                mLiquifyEffect = new LiquifyEffect(mWeakContext.get(), mRenderer);
                if (mLiquifyEffect.init(mLiquifyEffectSource, mAWLightingEffectSource, this) < 0) {
                    onError(2, 1, -1, "mLiquifyEffect.init() error!");
                }

                mAWLightingEffect = new AWLightingEffect(mRenderer);
                if (mAWLightingEffect.init(mAWLightingEffectSource, mLiveEffectSource) < 0) {
                    onError(2, 1, -1, "mAWLightingEffect.init() error!");
                }

                mFaceUEffect = new FaceUEffect(mWeakContext.get(), mRenderer);
                // The face-prop effect is given only mLiveEffectSource. It therefore works on the
                // same framebuffer that the live effect then reads.
                if (mFaceUEffect.init(mLiveEffectSource, this) < 0) {
                    onError(2, 1, -1, "mFaceUEffect.init() error!");
                }

                mLiveEffect = new LiveEffect(mRenderer);
                // The live effect is the only stage that writes to the final target. It also
                // receives mFrameRate, which setFrameRate later updates.
                if (mLiveEffect.init(mLiveEffectSource, targetSurface, this, mFrameRate) < 0) {
                    onError(2, 1, -1, "mLiveEffect.init() error!");
                }

                if (draw2DPoints) {
                    BaseSurface baseSurface = mLiveEffectSource;
                    // The overlay is attached to mLiveEffectSource, so the points are drawn into
                    // the frame before the live effect copies it to the target.
                    mFaceUPoints = mRenderer.addBaseRender(new FaceUPointBaseRender(new float[]{
                            0, 1,
                            0, 1,
                    }, mFaceUBaseSurfaceListener), baseSurface, true);
                    if (mFaceUPoints != null) {
                        mFaceUPoints.setRenderPriority(FACEU_2D_POINTS_PRIORITY);
                        mFaceUPoints.setViewport(BaseRender.DisplayMode.FULL, 0, 0, baseSurface.getSurfaceWidth(), baseSurface.getSurfaceHeight());
                        // The listener reads the surface size again each time it fires. This lets
                        // the viewport follow later resizes instead of keeping the 0 x 0 size the
                        // framebuffer had at creation.
                        mFaceUPoints.setListener(() -> mFaceUPoints.setViewport(BaseRender.DisplayMode.FULL, 0, 0, baseSurface.getSurfaceWidth(), baseSurface.getSurfaceHeight()));
                    }
                }

                if (draw3DPoints) {
                    BaseSurface baseSurface = mLiveEffectSource;
                    // The mesh overlay reads landmarks from the MediaPipe face-mesh interface of
                    // mMPDetector, so it only shows data that detector produces.
                    mFaceMeshLandmarks = (MPLandmarksBaseRender) mRenderer.addBaseRender(new MPLandmarksBaseRender(mMPDetector.getMPFaceMeshDetectorInterface().getMPFaceMeshLandmarksInterface(), true), baseSurface, true);
                    if (mFaceMeshLandmarks != null) {
                        mFaceMeshLandmarks.setRenderPriority(FACEU_3D_POINTS_PRIORITY);
                        mFaceMeshLandmarks.setSurfaceSize(baseSurface.getSurfaceWidth(), baseSurface.getSurfaceHeight());
                        mFaceMeshLandmarks.setViewport(BaseRender.DisplayMode.FULL, 0, 0, baseSurface.getSurfaceWidth(), baseSurface.getSurfaceHeight());
                        // Both the landmark surface size and the viewport are refreshed from the
                        // current size of mLiveEffectSource each time the listener fires.
                        mFaceMeshLandmarks.setListener(() -> {
                            mFaceMeshLandmarks.setSurfaceSize(baseSurface.getSurfaceWidth(), baseSurface.getSurfaceHeight());
                            mFaceMeshLandmarks.setViewport(BaseRender.DisplayMode.FULL, 0, 0, baseSurface.getSurfaceWidth(), baseSurface.getSurfaceHeight());
                        });
                    }
                }

                // These calls are made from inside the pipeline-thread runnable, after mSourceNode
                // has been assigned, so the null check in the add methods passes. The RI and FU
                // detectors take CPU buffers, while the MP detector takes textures.
                addCPUDetector(mRIFaceDetector);
                addCPUDetector(mFUFaceDetector);
                addGPUDetector(mMPDetector);
            });
            return 0;
        });
    }

    @Override
    protected void unInit() {
        // unInit runs on the pipeline thread after release closed the request gate, so the
        // detectors are detached from mSourceNode here directly, before they are released.
        if (mSourceNode != null) {
            mSourceNode.removeOnDetectingTextureStateListener(mMPDetector);
            mSourceNode.removeOnDetectingBufferStateListener(mFUFaceDetector);
            mSourceNode.removeOnDetectingBufferStateListener(mRIFaceDetector);
        }
        // The detectors are released only after they have been detached, so the source node can no
        // longer deliver frames to a released detector.
        mMPDetector.release();
        mFUFaceDetector.release();
        mRIFaceDetector.release();
        // Overlays and effects are released in reverse order of creation, before any framebuffer.
        // As a result, nothing that was handed a surface outlives that surface.
        if (mFaceMeshLandmarks != null) {
            mFaceMeshLandmarks.release();
            mFaceMeshLandmarks = null;
        }
        if (mFaceUPoints != null) {
            mFaceUPoints.release();
            mFaceUPoints = null;
        }
        if (mLiveEffect != null) {
            mLiveEffect.release();
            mLiveEffect = null;
        }
        if (mFaceUEffect != null) {
            mFaceUEffect.release();
            mFaceUEffect = null;
        }
        if (mAWLightingEffect != null) {
            mAWLightingEffect.release();
            mAWLightingEffect = null;
        }
        if (mLiquifyEffect != null) {
            mLiquifyEffect.release();
            mLiquifyEffect = null;
        }
        if (mFilterEffect != null) {
            mFilterEffect.release();
            mFilterEffect = null;
        }
        if (mMakeupEffect != null) {
            mMakeupEffect.release();
            mMakeupEffect = null;
        }
        // Only one of the two targets is ever non-null, depending on the offScreen flag given to
        // init. Each kind is released through its own renderer call.
        if (mOffScreenTarget != null) {
            mRenderer.releaseBaseSurface(mOffScreenTarget);
            mOffScreenTarget = null;
        }
        if (mOnScreenTarget != null) {
            mRenderer.releaseScreenSurface(mOnScreenTarget);
            mOnScreenTarget = null;
        }
        if (mLiveEffectSource != null) {
            mRenderer.releaseBaseSurface(mLiveEffectSource);
            mLiveEffectSource = null;
        }
        if (mAWLightingEffectSource != null) {
            mRenderer.releaseBaseSurface(mAWLightingEffectSource);
            mAWLightingEffectSource = null;
        }
        if (mLiquifyEffectSource != null) {
            mRenderer.releaseBaseSurface(mLiquifyEffectSource);
            mLiquifyEffectSource = null;
        }
        if (mFilterEffectSource != null) {
            mRenderer.releaseBaseSurface(mFilterEffectSource);
            mFilterEffectSource = null;
        }
        // The source node is released last because it owns the input surface the makeup stage
        // read. super.unInit runs only after all local resources are gone.
        if (mSourceNode != null) {
            mSourceNode.release();
            mSourceNode = null;
        }
        super.unInit();
    }

    // ----------------------------------------------------------------------------------------
    public EffectUtils.MakeupEffectInterface getMakeupEffectInterface() {
        // Each effect getter returns its effect only when onWorkThread() is true and returns null
        // otherwise. Callers must handle null, which is also what they get before init and after
        // unInit.
        if (onWorkThread()) {
            return mMakeupEffect;
        }
        return null;
    }

    public EffectUtils.FilterEffectInterface getFilterEffectInterface() {
        if (onWorkThread()) {
            return mFilterEffect;
        }
        return null;
    }

    public EffectUtils.LiquifyInterface getLiquifyInterface() {
        if (onWorkThread()) {
            return mLiquifyEffect;
        }
        return null;
    }

    public EffectUtils.AWLightingInterface getAWLightingInterface() {
        if (onWorkThread()) {
            return mAWLightingEffect;
        }
        return null;
    }

    public EffectUtils.FaceUEffectInterface getFaceUEffectInterface() {
        if (onWorkThread()) {
            return mFaceUEffect;
        }
        return null;
    }

    public EffectUtils.LiveEffectInterface getLiveEffectInterface() {
        if (onWorkThread()) {
            return mLiveEffect;
        }
        return null;
    }


    @Override
    public DetectorUtils.RIFaceDetectorInterface getRIFaceDetectorInterface() {
        // Unlike the effect getters, the detector getters are not gated by thread. The RI and FU
        // detectors are returned directly, while the MP interfaces are forwarded from the single
        // mMPDetector.
        return mRIFaceDetector;
    }

    @Override
    public DetectorUtils.FUFaceDetectorInterface getFUFaceDetectorInterface() {
        return mFUFaceDetector;
    }

    @Override
    public DetectorUtils.MPHandsDetectorInterface getMPHandsDetectorInterface() {
        return mMPDetector.getMPHandsDetectorInterface();
    }

    @Override
    public DetectorUtils.MPFaceMeshDetectorInterface getMPFaceMeshDetectorInterface() {
        return mMPDetector.getMPFaceMeshDetectorInterface();
    }

    public NodeUtils.SourceNodeInterface getSourceNodeInterface() {
        if (onWorkThread()) {
            return mSourceNode;
        }
        return null;
    }

    /**
     * Non-null only in off-screen mode and on the work thread. In on-screen mode the output goes
     * to a screen surface, so this returns null.
     */
    public SourceBaseSurface getTargetSurface() {
        if (onWorkThread()) {
            return mOffScreenTarget;
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------
    public void addCPUDetector(DetectorUtils.OnDetectingBufferStateListener listener) {
        // Every add/remove method ignores a null listener. It also does nothing while mSourceNode
        // is null, that is, before init has built the chain or after unInit has cleared it.
        runOnPipelineThread(() -> {
            if (listener != null && mSourceNode != null) {
                mSourceNode.addOnDetectingBufferStateListener(listener);
            }
        });
    }

    public void removeCPUDetector(DetectorUtils.OnDetectingBufferStateListener listener) {
        // Removal of CPU-buffer and raw-RGB listeners goes through
        // runOnPipelineThreadSynchronously, whereas every add method and removeGPUDetector use
        // runOnPipelineThread.
        runOnPipelineThreadSynchronously(() -> {
            if (listener != null && mSourceNode != null) {
                mSourceNode.removeOnDetectingBufferStateListener(listener);
            }
        });
    }

    public void addGPUDetector(DetectorUtils.OnDetectingTextureStateListener listener) {
        runOnPipelineThread(() -> {
            if (listener != null && mSourceNode != null) {
                mSourceNode.addOnDetectingTextureStateListener(listener);
            }
        });
    }

    public void removeGPUDetector(DetectorUtils.OnDetectingTextureStateListener listener) {
        runOnPipelineThread(() -> {
            if (listener != null && mSourceNode != null) {
                mSourceNode.removeOnDetectingTextureStateListener(listener);
            }
        });
    }

    public void addRawRgbCPUDetector(DetectorUtils.OnDetectingRawRgbBufferStateListener listener) {
        runOnPipelineThread(() -> {
            if (listener != null && mSourceNode != null) {
                mSourceNode.addOnDetectingRawRgbBufferStateListener(listener);
            }
        });
    }

    public void removeRawRgbCPUDetector(DetectorUtils.OnDetectingRawRgbBufferStateListener listener) {
        runOnPipelineThreadSynchronously(() -> {
            if (listener != null && mSourceNode != null) {
                mSourceNode.removeOnDetectingRawRgbBufferStateListener(listener);
            }
        });
    }

    // ----------------------------------------------------------------------------------------
    private final SourceNode.SourceNodeListener mSourceNodeListener = new SourceNode.SourceNodeListener() {
        // Called with the source's frame size. Example: a 720 x 1280 source resizes the target and
        // all four intermediate framebuffers to 720 x 1280, so every stage runs at the source
        // resolution before the listener is told.
        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            if (mOffScreenTarget != null) {
                mOffScreenTarget.setSurfaceSize(width, height);
            }
            if (mOnScreenTarget != null) {
                // The on-screen target is resized through the renderer using its handle, while
                // framebuffers are resized directly.
                mRenderer.setScreenSurfaceSize(mOnScreenTarget, width, height);
            }
            if (mLiveEffectSource != null) {
                mLiveEffectSource.setSurfaceSize(width, height);
            }
            if (mAWLightingEffectSource != null) {
                mAWLightingEffectSource.setSurfaceSize(width, height);
            }
            if (mLiquifyEffectSource != null) {
                mLiquifyEffectSource.setSurfaceSize(width, height);
            }
            if (mFilterEffectSource != null) {
                mFilterEffectSource.setSurfaceSize(width, height);
            }
            // The external listener is notified last, after every internal surface already has the
            // new size.
            if (mListener != null) {
                mListener.onSourceSurfaceSizeChanged(width, height);
            }
        }
    };

    private final FaceUBaseSurface.FaceUBaseSurfaceListener mFaceUBaseSurfaceListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {

        @Override
        public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfo, long localTimeStamp) {
            LogDebug.i(TAG, "Points onGetFaceInfo() timestamp: " + localTimeStamp);
            // Fills the overlay's face array from the RI detector's results for the given
            // timestamp, passing false, and returns that call's int result unchanged.
            return mRIFaceDetector.getRIFacesInfo(localTimeStamp, faceUFaceInfo, false);
        }

        @Override
        public void onFaceUStateChanged(FaceUBaseSurface baseSurface, int event, int status) {
        }

        @Override
        public String onGetFaceUInstructions(String lastInstructions) {
            return null;
        }
    };

}
