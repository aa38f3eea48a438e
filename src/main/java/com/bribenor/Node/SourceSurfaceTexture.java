/*
 * Feeds the base class from a SurfaceTexture bound to an external OES texture, which is created
 * when an EGL context exists and then handed to the listener. Each accepted setBuffer call latches
 * the newest image and stores its transform in the producer buffer. updateFramebuffer draws that
 * texture through a BaseFilter2 into the framebuffer the base class supplies. resetSurfaceTexture
 * tears the GL objects down and recreates them, clearing both image buffers in between.
 */
package com.bribenor.Node;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter2;
import com.bribenor.BaseGLUtils;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.SurfaceTextureBaseSurface;

public class SourceSurfaceTexture extends SourceSurfaceBaseSurface {
	private static final String TAG = "bribenor.Node.SourceSurfaceTexture";
	
	private final BaseFilter2 mBaseFilter;
	private SurfaceTexture mSurfaceTexture;
	private int[] mTextures;
	private final boolean useSurfaceTexture;
	
	public SourceSurfaceTexture() {
		useSurfaceTexture = false;
		mBaseFilter = new BaseFilter2(true);
	}
	
	/**
	 * The texture and SurfaceTexture are created only when missing, so this can run from both init
	 * and onInitGLResource. A filter init failure throws.
	 */
	private void initGLResource() {
		if (mTextures == null) mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
		if (mSurfaceTexture == null && mTextures != null) {
			mSurfaceTexture = new SurfaceTexture(mTextures[0]);
			mListener.onSurfaceTextureCreated(mSurfaceTexture);
		}
		if (mBaseFilter.init() < 0) throw new RuntimeException("mBaseFilter.init() Error!");
	}
	
	private void releaseGLResource() {
		mBaseFilter.release();
		if (mSurfaceTexture != null) {
			// The SurfaceTexture is released here only when the listener returns true; otherwise
			// it is just dropped and its release is left to the listener.
			if (mListener.onSurfaceTextureDestroyed(mSurfaceTexture)) mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		if (mTextures != null) {
			BaseGLUtils.deleteTextures(mTextures);
			mTextures = null;
		}
	}
	
	@Override
	public int init(boolean needDrawing, int frameRate, SurfaceTextureBaseSurface.SurfaceTextureListener listener) {
		int re = super.init(needDrawing, frameRate, listener);
		if (re < 0) return re;
		
		// Without a current EGL context, GL objects are created later through onInitGLResource.
		if (EglCoreProxy.haveEGLContext()) initGLResource();
		return 0;
	}
	
	@Override
	protected void onInitGLResource() {
		initGLResource();
	}
	
	@Override
	protected void onReleaseGLResource() {
		releaseGLResource();
		// This class's own objects go first, then the base class clears texture state and
		// framebuffers.
		super.onReleaseGLResource();
	}
	
	@Override
	public void release() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		
		// This class's GL objects are freed before the base release clears listeners and buffers.
		releaseGLResource();
		super.release();
	}
	
	@Override
	public int resetSurfaceTexture() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "getRenderingTimestamp() error! (getWorkThread() != Thread.currentThread())");
			return -1;
		}
		
		// Without an EGL context nothing is reset, but 0 is still returned.
		if (EglCoreProxy.haveEGLContext()) {
			for (DetectorUtils.OnDetectingTextureStateListener l : mDetectingTextureListeners) {
				// Texture listeners are told before the textures they may hold are deleted.
				l.onDetectingTextureReset();
			}
			onReleaseGLResource();
			// Both buffers are cleared so runOnDraw does not hand off a frame from the old
			// SurfaceTexture. The detecting buffer is reset under the lock because other threads
			// may be reading it.
			mDetectingBufferLock.serverUpdate(() -> {
				mDetectingBuffer.reset();
			});
			mProducerBuffer.reset();
			initGLResource();
		}
		return 0;
	}
	
	@Override
	public byte[] setBuffer(byte[] bufferData, int imageWidth, int imageHeight, long timestampUs, int cameraId, int senserOrientation, int displayRotation) {
		byte[] temp = super.setBuffer(bufferData, imageWidth, imageHeight, timestampUs, cameraId, senserOrientation, displayRotation);
		// A returned array different from the caller's means the base setBuffer accepted the
		// frame. Only then is the newest image latched and its transform stored for runOnDraw to
		// pass to updateFramebuffer.
		if (temp != bufferData) {
			if (mSurfaceTexture != null) {
				mSurfaceTexture.updateTexImage();
				mSurfaceTexture.getTransformMatrix(mProducerBuffer.imageMatrix);
			}
		}
		return temp;
	}
	
	@Override
	protected boolean updateFramebuffer(Framebuffers.Framebuffer framebuffer, float[] imageMatrix) {
		if (!mBaseFilter.isInitialized()) {
			LogDebug.e(TAG, "updateFramebuffer() error! (!mBaseFilter.isInitialized())");
			return false;
		} else if (framebuffer.framebuffer() <= 0) {
			LogDebug.e(TAG, "updateFramebuffer() error! (framebuffer.framebuffers[0] <= 0)");
			return false;
		}
		
		// The viewport is set to the framebuffer size and is not restored afterwards.
		GLES20.glViewport(0, 0, framebuffer.width(), framebuffer.height());
		BaseGLUtils.checkGLError("glViewport()");
		
		//绘制前保存当前绑定的帧缓冲，绘制后恢复
		final int[] oldFramebuffers = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFramebuffers, 0);
		BaseGLUtils.checkGLError("glGetIntegerv()");
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.framebuffer());
		BaseGLUtils.checkGLError("glBindFramebuffer()");
		
		// The OES texture is drawn with the flipping vertex matrix from init and the
		// SurfaceTexture transform passed in imageMatrix.
		mBaseFilter.onDraw(mTextures[0], BaseGLUtils.getDefaultPosition(), mVertexMatrix, BaseGLUtils.getDefaultTextureCoordinate(), imageMatrix);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFramebuffers[0]);
		BaseGLUtils.checkGLError("glBindFramebuffer(0)");
		
		return true;
	}
	
	@Override
	protected void updateSourceSurface() {
		super.updateSourceSurface();
	}
}
