/*
 * Turns frames pushed by a producer into a published GL texture and a CPU image buffer that other
 * threads can read. setBuffer fills mProducerBuffer on the work thread and returns a spare array
 * to the caller. runOnDraw then asks the subclass to render that frame into a framebuffer from
 * mFramebuffers, publishes the rendering framebuffer through mSourceSurface, and swaps the
 * producer buffer into mDetectingBuffer under mDetectingBufferLock. onDrawSurface tells the base
 * surface whether a new frame, an old texture or nothing is available. Most public methods refuse
 * to run off the work thread. getDetectingBuffer has no such check and reads the buffer only
 * inside the lock.
 */
package com.bribenor.Node;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.zalnenix.MPUtils;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.Detector.DetectorUtils;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.SurfaceTextureBaseSurface;
import com.bribenor.Utils.BaseUtils;
import com.bribenor.Utils.ServiceLock;

import java.util.ArrayList;

public abstract class SourceSurfaceBaseSurface extends SourceBaseSurface
		implements BaseGLRenderer.RunOnDraw,
		BaseGLRenderer.GetRenderingTimestampInterface,
		MPUtils.DetectingBufferInterface {
	/**
	 * Set by updateSourceSurface when a framebuffer is published and cleared by the next
	 * onDrawSurface, so each frame is reported as new only once.
	 */
	protected boolean mFrameAvailable;
	protected int mFrameRate;
	/**
	 * Describes the currently published frame; texture 0 and timestamp Long.MIN_VALUE mean no
	 * frame is available.
	 */
	protected final BaseUtils.SourceSurface mSourceSurface = new BaseUtils.SourceSurface();
	protected NodeUtils.TextureInterface mTextureInterface;
	
	private static final String TAG = "bribenor.Node.SourceSurfaceBaseSurface";
	private static final long MICRO_PER_MILLI = 1000;
	protected final ArrayList<DetectorUtils.OnDetectingTextureStateListener> mDetectingTextureListeners = new ArrayList<>();
	protected SurfaceTextureBaseSurface.SurfaceTextureListener mListener;
	/**
	 * Guards mDetectingBuffer: runOnDraw swaps it through serverUpdate while getDetectingBuffer
	 * reads it through userRequest.
	 */
	protected final ServiceLock mDetectingBufferLock = new ServiceLock();
	protected boolean mNeedDrawing;
	
	private final Framebuffers mFramebuffers = new Framebuffers();
	private final ArrayList<MPUtils.OnBufferAvailableListener> mDetectingBufferListenerList = new ArrayList<>();
	/**
	 * True once onDrawSurface has consumed a frame, so later draws can reuse that texture until GL
	 * resources are released.
	 */
	private boolean mHasTexture;
	
	/**
	 * Buffer last handed off for readers; it and mProducerBuffer trade places on each new frame,
	 * so the two objects are reused instead of reallocated.
	 */
	protected BaseUtils.ImageBuffer mDetectingBuffer = new BaseUtils.ImageBuffer();
	protected BaseUtils.ImageBuffer mProducerBuffer = new BaseUtils.ImageBuffer();
	/**
	 * Built in init; subclasses pass it when drawing so the image comes out vertically flipped.
	 */
	protected final float[] mVertexMatrix = new float[16];
	
	/**
	 * Clears texture state and frees the framebuffers, leaving listeners and image buffers for
	 * release to clear.
	 */
	private void releaseGLResource() {
		mHasTexture = false;
		mFrameAvailable = false;
		mSourceSurface.texture = 0;
		mSourceSurface.timestamp = Long.MIN_VALUE;
		mFramebuffers.release();
	}
	
	@Override
	protected BaseRender newDefaultBaseRender() {
		return new SquareTexturesBaseRender();
	}
	
	@Override
	protected int onDrawSurface(long timestampUs) {
		if (mNeedDrawing) {
			if (mFrameAvailable) {
				mFrameAvailable = false;
				mHasTexture = true;
				return 0;
			} else if (mHasTexture) {
				return 1;
			}
		}
		return 2;
	}
	
	@Override
	protected void onReleaseGLResource() {
		releaseGLResource();
	}
	
	public void addDetectingBufferListener(MPUtils.OnBufferAvailableListener listener) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "addDetectingBufferListener() error! (getWorkThread() != Thread.currentThread())");
			return;
		} else if (listener == null) {
			LogDebug.e(TAG, "addDetectingBufferListener() error! (listener == null)");
			return;
		}
		
		// Duplicates are ignored by identity, so a listener is notified once per frame however
		// often it is added.
		for (MPUtils.OnBufferAvailableListener l : mDetectingBufferListenerList) {
			if (l == listener) return;
		}
		mDetectingBufferListenerList.add(listener);
	}
	
	public void addDetectingTextureListener(DetectorUtils.OnDetectingTextureStateListener listener) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "addDetectingTextureListener() error! (getWorkThread() != Thread.currentThread())");
			return;
		} else if (listener == null) {
			LogDebug.e(TAG, "addDetectingTextureListener() error! (listener == null)");
			return;
		}
		
		for (DetectorUtils.OnDetectingTextureStateListener l : mDetectingTextureListeners) {
			if (l == listener) return;
		}
		this.mDetectingTextureListeners.add(listener);
	}
	
	@Override
	public int frameRate() {
		return mFrameRate;
	}
	
	@Override
	public int getDetectingBuffer(final MPUtils.OnBufferListener listener) {
		if (listener == null) {
			LogDebug.e(TAG, "getDetectingBuffer() error! (listener == null)");
			return -1;
		}
		return mDetectingBufferLock.userRequest(() -> {
			BaseUtils.ImageBuffer buffer = null;
			if (mDetectingBuffer.bufferData != null) buffer = mDetectingBuffer;
			return listener.onBuffer(buffer);
		});
	}
	
	@Override
	public long getRenderingTimestamp() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "getRenderingTimestamp() error! (getWorkThread() != Thread.currentThread())");
			return -1;
		}
		return mSourceSurface.timestamp;
	}
	
	public BaseUtils.SourceSurface getSourceSurface() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "getSourceTexture() error! (getWorkThread() != Thread.currentThread())");
			return null;
		}
		return mSourceSurface;
	}
	
	@Override
	public int getTextureID() {
		return mSourceSurface.texture;
	}
	
	@Override
	public int getTextureMatrix(float[] textureMatrix) {
		// A texture of 0 means no frame has been published yet, so there is no matrix to copy.
		if (mSourceSurface.texture <= 0 || textureMatrix == null || textureMatrix.length < 16) {
			LogDebug.e(TAG, "getTextureMatrix() error! (mSourceSurface.texture <= 0 || textureMatrix == null || textureMatrix.length < 16)");
			return -1;
		}
		System.arraycopy(mSourceSurface.textureMatrix, 0, textureMatrix, 0, 16);
		return 0;
	}
	
	@Override
	public BaseGLUtils.TextureType getTextureType() {
		// init sets the target to GL_TEXTURE_2D and nothing in this class changes it.
		return mSourceSurface.target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES ? BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES : BaseGLUtils.TextureType.TEXTURE_2D;
	}
	
	public int init(boolean needDrawing, int frameRate, SurfaceTextureBaseSurface.SurfaceTextureListener listener) {
		// A non-positive frame rate or a null listener fails before any state changes.
		// updateSourceSurface calls the listener without a null check, so it must be set.
		if (frameRate <= 0 || listener == null) return -1;
		if (super.init() < 0) return -1;
		
		this.mNeedDrawing = needDrawing;
		setFrameRate(frameRate);
		this.mListener = listener;
		mFrameAvailable = false;
		mHasTexture = false;
		
		//单位矩阵取反第二行，即上下翻转
		Matrix.setIdentityM(mVertexMatrix, 0);
		// In column-major order these are the row-1 entries of each column. In the identity only
		// index 5 is non-zero, so the result maps y to -y and leaves x, z and w unchanged.
		mVertexMatrix[1] = -mVertexMatrix[1];
		mVertexMatrix[5] = -mVertexMatrix[5];
		mVertexMatrix[9] = -mVertexMatrix[9];
		mVertexMatrix[13] = -mVertexMatrix[13];
		
		// Opening the lock lets getDetectingBuffer reach the buffer; release closes it again.
		mDetectingBufferLock.open();
		
		mSourceSurface.texture = 0;
		mSourceSurface.target = GLES20.GL_TEXTURE_2D;
		mSourceSurface.width = 0;
		mSourceSurface.height = 0;
		Matrix.setIdentityM(mSourceSurface.textureMatrix, 0);
		// Long.MIN_VALUE marks that no frame has been rendered; getRenderingTimestamp returns it
		// until one is.
		mSourceSurface.timestamp = Long.MIN_VALUE;
		return 0;
	}
	
	@Override
	public void release() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		
		// GL state is dropped first, then the lock closes and the buffers reset, and the base
		// class releases last.
		releaseGLResource();
		mListener = null;
		mTextureInterface = null;
		this.mNeedDrawing = false;
		
		mDetectingBufferLock.close();
		mDetectingBuffer.reset();
		mDetectingBufferListenerList.clear();
		mDetectingTextureListeners.clear();
		mProducerBuffer.reset();
		
		super.release();
	}
	
	public void removeDetectingBufferListener(MPUtils.OnBufferAvailableListener listener) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "removeDetectingBufferListener() error! (getWorkThread() != Thread.currentThread())");
			return;
		} else if (listener == null) {
			LogDebug.e(TAG, "removeDetectingBufferListener() error! (listener == null)");
			return;
		}
		
		// Removal uses the list's equals-based remove, while adding checks identity.
		mDetectingBufferListenerList.remove(listener);
	}
	
	public void removeDetectingTextureListener(DetectorUtils.OnDetectingTextureStateListener listener) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "removeDetectingTextureListener() error! (getWorkThread() != Thread.currentThread())");
			return;
		} else if (listener == null) {
			LogDebug.e(TAG, "removeDetectingTextureListener() error! (listener == null)");
			return;
		}
		
		this.mDetectingTextureListeners.remove(listener);
	}
	
	@Override
	public void runOnDraw() {
		// Does nothing unless setBuffer stored a frame newer than the last one handed off. The
		// swap below makes both timestamps equal, so each frame is processed once.
		if (mProducerBuffer.timestamp <= mDetectingBuffer.timestamp) return;
		// Rendering is skipped when nothing draws or watches textures, but the CPU buffer is still
		// handed off below.
		if (mNeedDrawing || mDetectingTextureListeners.size() > 0) {
			final Framebuffers.Framebuffer framebuffer = mFramebuffers.getNewFramebuffer(mProducerBuffer);
			if (framebuffer != null) {
				// Texture listeners hear only about frames the subclass actually rendered.
				if (updateFramebuffer(framebuffer, mProducerBuffer.imageMatrix)) {
					for (DetectorUtils.OnDetectingTextureStateListener listener: mDetectingTextureListeners) {
						listener.onDetectingTextureAvailable(framebuffer);
					}
				}
			}
			
			// Runs even if rendering failed. It publishes whatever framebuffer mFramebuffers now
			// reports as rendering, or clears the texture if there is none.
			updateSourceSurface();
		}
		
		// The filled producer buffer becomes the detecting buffer inside the lock, and the old
		// detecting buffer becomes the next producer.
		final BaseUtils.ImageBuffer buffer = mDetectingBuffer;
		mDetectingBufferLock.serverUpdate(() -> {
			mDetectingBuffer = mProducerBuffer;
		});
		mProducerBuffer = buffer;
		// Copying the timestamp makes setBuffer refuse any frame not newer than the one just
		// handed off. For example, after a frame at 33000 is handed off, another at 33000 is
		// refused.
		mProducerBuffer.timestamp = mDetectingBuffer.timestamp;
		
		for (MPUtils.OnBufferAvailableListener listener : mDetectingBufferListenerList) {
			listener.onBufferAvailable(this);
		}
	}
	
	public byte[] setBuffer(byte[] bufferData, int imageWidth, int imageHeight, long timestampUs, int cameraId, int senserOrientation, int displayRotation) {
		// Off the work thread the caller gets its own array back, the same result as a rejected
		// frame.
		if (getWorkThread() != Thread.currentThread()) return bufferData;
		
		// Incoming timestamps are multiplied by 1000 before use, so 33 becomes 33000; every stored
		// timestamp is on that scale.
		timestampUs *= MICRO_PER_MILLI;
		if (imageWidth <= 0 || imageHeight <= 0 || timestampUs <= mProducerBuffer.timestamp) return bufferData;
		
		if (mProducerBuffer.imageWidth != imageWidth || mProducerBuffer.imageHeight != imageHeight) {
			mProducerBuffer.imageWidth = imageWidth;
			mProducerBuffer.imageHeight = imageHeight;
			// On a size change a fresh array of the caller's length is allocated, so the caller
			// gets back an array of the new size. With null data nothing is allocated.
			if (bufferData != null) mProducerBuffer.bufferData = new byte[bufferData.length];
		}
		// The caller's array is kept and the previous producer array is returned for the caller to
		// fill next, so no pixel data is copied.
		byte[] temp = mProducerBuffer.bufferData;
		mProducerBuffer.bufferData = bufferData;
		mProducerBuffer.timestamp = timestampUs;
		mProducerBuffer.cameraId = cameraId;
		mProducerBuffer.senserOrientation = senserOrientation;
		mProducerBuffer.displayRotation = displayRotation;
		mProducerBuffer.format = 1;
		mProducerBuffer.mirrored = false;
		return temp;
	}
	
	@Override
	public void setFrameRate(int frameRate) {
		// The requested rate is normalized by BaseGLRenderer.getFrameRate before being stored.
		mFrameRate = BaseGLRenderer.getFrameRate(frameRate);
	}
	
	public void setNeedDrawing(boolean needDrawing) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setNeedDrawing() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		this.mNeedDrawing = needDrawing;
	}
	
	public void setTextureInterface(NodeUtils.TextureInterface textureInterface) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "setTextureInterface() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		mTextureInterface = textureInterface;
		// A newly set interface gets onInitGLResource immediately.
		if (mTextureInterface != null) mTextureInterface.onInitGLResource();
	}
	
	/**
	 * Renders the current frame into framebuffer using imageMatrix. Returning false keeps texture
	 * listeners from being told about the frame.
	 */
	protected abstract boolean updateFramebuffer(Framebuffers.Framebuffer framebuffer, float[] imageMatrix);
	
	protected void updateSourceSurface() {
		// Whichever framebuffer mFramebuffers reports as rendering becomes the published source
		// texture.
		final Framebuffers.Framebuffer renderingFramebuffer = mFramebuffers.getRenderingFramebuffer();
		if (renderingFramebuffer != null) {
			setSurfaceSize(renderingFramebuffer.width(), renderingFramebuffer.height());
			mFrameAvailable = true;
			mSourceSurface.texture = renderingFramebuffer.texture();
			mSourceSurface.width = renderingFramebuffer.width();
			mSourceSurface.height = renderingFramebuffer.height();
			// The base-class matrix is used because this class's own getTextureMatrix reads
			// mSourceSurface, the struct being filled here.
			super.getTextureMatrix(mSourceSurface.textureMatrix);
			mSourceSurface.timestamp = renderingFramebuffer.timestamp();
			mSourceSurface.cameraId = renderingFramebuffer.cameraId();
			mSourceSurface.senserOrientation = renderingFramebuffer.senserOrientation();
			mSourceSurface.displayRotation = renderingFramebuffer.displayRotation();
			mListener.onFrameAvailable(null);
		} else {
			mSourceSurface.texture = 0;
			mSourceSurface.timestamp = Long.MIN_VALUE;
		}
	}
	
	public int resetSurfaceTexture() {
		// Not supported by this class; SourceSurfaceTexture overrides it.
		return -1;
	}
}
