/*
 * Base for OpenGL ES face makeup effects with an optional Gaussian blur pass over the result.
 * preDrawTargetSurface copies face landmarks from the detector into mPointFace and mBeautyPt and
 * counts those inside a quarter-size source area. onDrawTargetSurface turns that count into a blur
 * strength and picks either the offscreen framebuffer or the currently bound one as target. It
 * then calls onDrawEffect, restores the binding, and blurs or copies the result to the target.
 */
package com.bribenor.Effect.EffectRender;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseSurface;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.FramebufferCore;
import com.bribenor.GaussianBlurRender;
import com.bribenor.Node.SourceSurfaceBaseSurface;
import com.bribenor.Pipeline.PipelineUtils;
import com.bribenor.SourceBaseSurface;
import com.bribenor.Utils.BaseUtils;
import com.alberen.base.RenderManager;

public abstract class MakeupRender extends BaseEffectRender {
	public static final int ERROR_INVALID_DETECTOR = -1;
	public static final int ERROR_INVALID_MODEL = -2;
	public static final int ERROR_DRAW_ERROR = -3;
	
	private static final String TAG = "bribenor.Effect.MakeupRender";
	
	private static final float MAX_BULR_SIZE = 10.0f;
	
	private final PipelineUtils.DetectorsInterface mDetectors;
	
	private final GaussianBlurRender mBlurRender;
	private boolean mUseGaussianBlur = false;
	private boolean mBlurStarted = false;
	private float mBlurSize = MAX_BULR_SIZE;
	private RenderManager.GaussianBlurCallback mGaussianBlurCallback;
	/**
	 * Count left by preDrawTargetSurface; it is 0 when no face was found.
	 */
	private int mDetectedPoints;
	
	protected final PointF[] mPointFace = new PointF[95];	//人脸点,像素坐标
	/**
	 * Null when no face was detected, otherwise the mBeautyPt array itself.
	 */
	protected float[] mPts;
	protected final float[] mBeautyPt = new float[190];	//人脸坐标, x 与 y 交替存放
	
	protected MakeupRender(PipelineUtils.DetectorsInterface detectors, BaseUtils.OnErrorListener listener) {
		super(listener);
		
		mDetectors = detectors;

		mBlurRender = new GaussianBlurRender();

		for (int i = 0; i < mPointFace.length; ++i) {
			mPointFace[i] = new PointF();
		}
	}

	@Override
	protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface targetBaseSurface) {
		final int ret = super.onConfigGLResource(sources, targetBaseSurface);
		if (ret < 0)
			return ret;
		
		// onDrawTargetSurface casts sources[0] to this type, so any other source is rejected here.
		if (!(sources[0] instanceof SourceSurfaceBaseSurface)) {
			LogDebug.e(TAG, "onConfigGLResource() error! (!(sources[0] instanceof SourceSurfaceBaseSurface))");
			return -1;
		}

		return 0;
	}

	@Override
	protected void onDrawTargetSurface(long timestamp) {

		// Fewer than 60 counted points snaps the blur back to full strength. Otherwise it drops by
		// 1 per frame, so a steady face takes it from 10 to 0 in ten frames, which ends the blur
		// pass.
		if (mDetectedPoints < 60) {
			mBlurSize = MAX_BULR_SIZE;
		} else if (mBlurSize > 0.0f) {
			mBlurSize += -1.0f;
		}
			
		// The callbacks fire only on transitions, which mBlurStarted tracks, not on every frame.
		if (mUseGaussianBlur && mBlurSize > 0.0f) {
			if (!mBlurStarted) {
				mBlurStarted = true;
				if (mGaussianBlurCallback != null)
					mGaussianBlurCallback.onBlurStarted();
			}
		} else if (mBlurStarted) {
			mBlurStarted = false;
			if (mGaussianBlurCallback != null)
				mGaussianBlurCallback.onBlurStoped();
		}

		// The binding in effect on entry is the direct-draw target and is restored after the
		// effect.
		final int[] oldFramebuffer = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFramebuffer, 0);
		
		// Blurring needs the effect output in a texture, so it forces the offscreen framebuffer
		// even when renderToTexture() is false.
		if (renderToTexture() || 
				(mUseGaussianBlur && mBlurSize > 0.0f)) {
			mTargetSurface.texture = mFramebuffer.getTextureID();
			mTargetSurface.framebuffer = mFramebuffer.getFramebufferID();
			mTargetSurface.width = mFramebuffer.getFramebufferWidth();
			mTargetSurface.height = mFramebuffer.getFramebufferHeight();
		} else {
			mTargetSurface.texture = 0;
			mTargetSurface.framebuffer = oldFramebuffer[0];
			mTargetSurface.width = mTargetBaseSurface.getSurfaceWidth();
			mTargetSurface.height = mTargetBaseSurface.getSurfaceHeight();
		}
		
		final BaseUtils.SourceSurface inputTexture = ((SourceSurfaceBaseSurface)mSourceBaseSurfaces[0]).getSourceSurface();

		final int outputTexture = onDrawEffect(inputTexture, mTargetSurface);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFramebuffer[0]);
		
		// A negative onDrawEffect result goes to the listener, and nothing reaches the target.
		if (outputTexture < 0) {
			mListener.onError(3, errorType(), outputTexture, null);
			return;
		}
		
		if (mUseGaussianBlur && mBlurSize > 0.0f) {
			onDrawTextureToTarget(outputTexture);
		} else if (renderToTexture()) {
			super.onDrawTextureToTarget(outputTexture);
		}
	}

	@Override
	protected void onDrawTextureToTarget(int texture) {
		// A texture of 0 is taken to mean the offscreen framebuffer's texture.
		if (texture == 0)
			texture = mFramebuffer.getTextureID();
		mBlurRender.setBlurSize(mBlurSize);

		Matrix.setIdentityM(mVertexMatrix, 0);
		// After setIdentityM only index 5 of these is nonzero, so the net effect scales y by -1.
		if (isVerticalFlip()) {
			mVertexMatrix[1] = -mVertexMatrix[1];
			mVertexMatrix[5] = -mVertexMatrix[5];
			mVertexMatrix[9] = -mVertexMatrix[9];
			mVertexMatrix[13] = -mVertexMatrix[13];
		}
		getTextureMatrix(mTextureMatrix);
		mBlurRender.onDraw(mVertexMatrix, texture, mTextureMatrix, 
				mTargetBaseSurface.getSurfaceWidth(), mTargetBaseSurface.getSurfaceHeight());
	}

	@Override
	protected void onInitGLResource() {
		super.onInitGLResource();
		
		mBlurRender.init(false);
	}

	@Override
	protected int onInitRender() {
		int ret = super.onInitRender();
		if (ret < 0)
			return ret;

		if (mDetectors == null) {
			return ERROR_INVALID_DETECTOR;
		}

		// Created once at the target surface size and kept on later calls.
		if (mFramebuffer == null) {
			mFramebuffer = new FramebufferCore();
			mFramebuffer.init(mTargetBaseSurface.getSurfaceWidth(), 
					mTargetBaseSurface.getSurfaceHeight());
		}

		return 0;
	}

	@Override
	protected void onReleaseGLResource() {
		mBlurRender.release();
		
		super.onReleaseGLResource();
	}

	@Override
	protected void preDrawTargetSurface(long timestamp) {
		
		// Cleared first so that each early return marks the frame as having no face.
		mPts = null;
		mDetectedPoints = 0;
		final DetectorUtils.RIFaceDetectorInterface detector = mDetectors.getRIFaceDetectorInterface();
		if (detector == null) {
			return;
		}

		final boolean detected = detector.getFace(timestamp, 0, mPointFace);
		if (!detected) {
			return;
		}
		
		for(int i=0; i<mPointFace.length; i++)
		{
			mBeautyPt[i*2] = mPointFace[i].x;
			mBeautyPt[i*2+1] = mPointFace[i].y;
			// A point counts only inside [0, width/4) by [0, height/4) of the source; a 720x1280
			// source accepts x below 180 and y below 320.
			if(mPointFace[i].x >= 0 && mPointFace[i].x < mSourceBaseSurfaces[0].getSurfaceWidth()/4.0f
					&& mPointFace[i].y >= 0 && mPointFace[i].y < mSourceBaseSurfaces[0].getSurfaceHeight()/4.0f)
				++mDetectedPoints;
		}
		
		mPts = mBeautyPt;
	}
	
	/**
	 * The callback may be null; each use checks it.
	 */
	public void setUseGaussianBlur(boolean useGaussianBlur, RenderManager.GaussianBlurCallback callback) {
		mUseGaussianBlur = useGaussianBlur;
		mGaussianBlurCallback = callback;
	}
}
