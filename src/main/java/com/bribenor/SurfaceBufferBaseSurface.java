/*
 * Uploads frames handed over by a SurfaceBuffer into one GL_TEXTURE_2D texture and supplies the
 * texture matrix that orients that texture for drawing. A buffer callback, accepted only on the
 * work thread, marks a frame as pending; onDrawSurface then copies mByteBuffer into the texture
 * and reports whether a new frame, an earlier frame or no frame is available. GL resources are
 * created lazily by onInitGLResource and freed by onReleaseGLResource or release. release also
 * drops the pixel buffers and the mLibYuv2 instance before the base class cleans up.
 */
package com.bribenor;

import android.hardware.Camera;
import android.opengl.Matrix;

import com.zalnenix.SurfaceBuffer;
import com.ralrito.utils.LogDebug;
import com.lorriro.libyuv2.SLEntryLibYuv2;

import java.nio.ByteBuffer;

/**
 * <p>渲染SurfaceBuffer</p>
 * SurfaceBufferBaseSurface功能和SurfaceTextureBaseSurface接近，
 * 渲染方面是一样的（和BaseSurface配合完成渲染），
 * 所以还是从SourceBaseSurface继承。
 */
@SuppressWarnings({"WeakerAccess"})
public class SurfaceBufferBaseSurface extends SourceBaseSurface {
	private static final String TAG = "bribenor.SurfaceBufferBaseSurface";

	//Identity Matrix
	// (Used to reset matrix)
	@SuppressWarnings("FieldCanBeLocal")
	private static final float[] mtxIdentity = new float[]{
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1
	};

	//Flip Horizontally Matrix
	// (Used for front-camera)
	@SuppressWarnings("FieldCanBeLocal")
	private static final float[] mtxFlipH = new float[]{
			-1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			1, 0, 0, 1
	};
	//Flip Vertically Matrix
	@SuppressWarnings("FieldCanBeLocal")
	private static final float[] mtxFlipV = new float[]{
			1, 0, 0, 0,
			0, -1, 0, 0,
			0, 0, 1, 0,
			0, 1, 0, 1
	};

	//90 Degrees Rotation Matrix
	@SuppressWarnings("FieldCanBeLocal")
	private static final float[] mtxRot90 = new float[]{
			0, 1, 0, 0,
			-1, 0, 0, 0,
			0, 0, 1, 0,
			1, 0, 0, 1
	};
	//180 Degrees Rotation Matrix
	@SuppressWarnings("FieldCanBeLocal")
	private static final float[] mtxRot180 = new float[]{
			-1, 0, 0, 0,
			0, -1, 0, 0,
			0, 0, 1, 0,
			1, 1, 0, 1
	};
	//270 Degrees Rotation Matrix
	@SuppressWarnings("FieldCanBeLocal")
	private static final float[] mtxRot270 = new float[]{
			0, -1, 0, 0,
			1, 0, 0, 0,
			0, 0, 1, 0,
			0, 1, 0, 1
	};

	private static int getCameraDisplayOrientation(SurfaceBuffer.ImageBuffer imageBuffer) {
		int result = 0;
		if (SurfaceBuffer.EXTRA_CAMERA_ORIENTATION.isValid(imageBuffer)) {
			int extra = SurfaceBuffer.EXTRA_CAMERA_ORIENTATION.getValue(imageBuffer);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(extra, info);
			int rotation = DisplayProxy.getDefaultDisplayRotation();
			int degrees = 0;
			switch (rotation) {
				case DisplayProxy.ROTATION_0:
					degrees = 0;
					break;

				case DisplayProxy.ROTATION_90:
					degrees = 90;
					break;

				case DisplayProxy.ROTATION_180:
					degrees = 180;
					break;

				case DisplayProxy.ROTATION_270:
					degrees = 270;
					break;
			}

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;  // compensate the mirror
			} else {  // back-facing
				result = (info.orientation - degrees + 360) % 360;
			}
		}

		return result;
	}

	// Scratch output for Matrix.multiplyMM, whose result must not overlap its inputs; each product
	// is written here and then copied back into the caller's array.
	private float[] mTempMatrix = new float[16];
	private long mTimestamp;

	private byte[] mBuffer;
	// Read from position 0 by updateTexImage together with mImageWidth and mImageHeight; it must
	// be set whenever a frame is pending.
	private ByteBuffer mByteBuffer;
	private int mImageWidth;
	private int mImageHeight;
	// Only 0, 90, 180 or 270 add a rotation in getTextureMatrix; any other value leaves the
	// flipped matrix unrotated.
	private int mDisplayOrientation;
	private int mCameraId;
	private SurfaceBuffer mSurfaceBuffer;
	private int[] mTextures;
	private SLEntryLibYuv2 mLibYuv2;

	private int getRenderingBuffer(SurfaceBuffer surfaceBuffer) {
		return 0;
	}

	// Set by the buffer listener, and cleared by onDrawSurface after the upload or by
	// releaseGLResource.
	private boolean mFrameAvailable;
	//用于显示上一个有效画面
	private boolean mHasTexture;
	// Callbacks arriving on any thread other than the work thread are dropped, so the pending flag
	// is only written from the work thread.
	private SurfaceBuffer.OnBufferAvailableListener mOnBufferAvailableListener = new SurfaceBuffer.OnBufferAvailableListener() {
		@Override
		public void onBufferAvailable(SurfaceBuffer surfaceBuffer) {
			if (getWorkThread() != Thread.currentThread()) {
				return;
			}

			LogDebug.i(TAG, "Rendering onBufferAvailable()");

			int ret = getRenderingBuffer(surfaceBuffer);
			if (ret == 0) {
				mFrameAvailable = true;
			}
		}
	};

	// The null check makes a repeated call keep the existing texture instead of creating a second
	// one.
	private void initGLResource() {
		if (null == mTextures) {
			mTextures = BaseGLUtils.genTextures(1,
					BaseGLUtils.TextureType.TEXTURE_2D);
		}
	}

	private int logBufferTimestamp(SurfaceBuffer.ImageBuffer param) {
		StringBuilder builder = new StringBuilder();
		builder.append("Rendering onBuffer(), timestamp: ");

		return 0;
	}

	// Clearing the pending flag first stops a later draw from uploading into a texture that no
	// longer exists; mHasTexture also drops, so draws report 2 until a new frame arrives.
	private void releaseGLResource() {
		mFrameAvailable = false;

		if (null != mTextures) {
			BaseGLUtils.deleteTextures(mTextures);

			mTextures = null;
			mHasTexture = false;
		}
	}

	// Rewinds the buffer so the upload always starts at the first byte, wherever an earlier read
	// left the position; needs both mTextures and mByteBuffer to be set.
	private void updateTexImage() {
		mByteBuffer.position(0);
		BaseGLUtils.texImage2D(mTextures[0], mImageWidth, mImageHeight, mByteBuffer);
	}

	@Override
	public int getTextureID() {
		// 0 stands for no texture, because GL never hands out 0 as a texture name.
		if (null != mTextures) {
			return mTextures[0];
		} else {
			return 0;
		}
	}

	@Override
	public int getTextureMatrix(float[] mtx) {
		// Builds identity x FlipV x optional FlipH x rotation. Because each multiplyMM puts the
		// new matrix on the right, a texture coordinate is rotated first, then mirrored, then
		// flipped vertically. For 90, the column-major mtxRot90 maps (s, t) to (1 - t, s), and
		// FlipV then gives (1 - t, 1 - s).
		System.arraycopy(mtxIdentity, 0,
				mtx, 0, 16);

		//flip the viewer's up and down coordinate system
		Matrix.multiplyMM(mTempMatrix, 0,
				mtx, 0, mtxFlipV, 0);
		System.arraycopy(mTempMatrix, 0,
				mtx, 0, 16);

		float[] mtxRotate = null;

		//generate rotation matrix
		if (Camera.CameraInfo.CAMERA_FACING_FRONT == mCameraId) {
			Matrix.multiplyMM(mTempMatrix, 0,
					mtx, 0, mtxFlipH, 0);
			System.arraycopy(mTempMatrix, 0,
					mtx, 0, 16);
		}

		switch (mDisplayOrientation) {
			case 0:
				break;
			case 90:
				mtxRotate = mtxRot90;
				break;
			case 180:
				mtxRotate = mtxRot180;
				break;
			case 270:
				mtxRotate = mtxRot270;
				break;
		}

		//if necessary, generate final matrix
		if (null != mtxRotate) {
			Matrix.multiplyMM(mTempMatrix, 0,
					mtx, 0, mtxRotate, 0);
			System.arraycopy(mTempMatrix, 0,
					mtx, 0, 16);
		}

		// Always returns 0; unlike the SurfaceTexture variant, it does not wait for a received
		// frame.
		return 0;
	}

	@Override
	public BaseGLUtils.TextureType getTextureType() {
		return BaseGLUtils.TextureType.TEXTURE_2D;
	}

	@Override
	protected int onDrawSurface(long elapseTimeMs) {

		int ret;

		// Returns 0 when a new frame was uploaded, 1 when no new frame came but an earlier one is
		// still in the texture, and 2 when nothing has been uploaded since the texture was
		// created.
		if (mFrameAvailable) {

			//updateTexImage
			updateTexImage();
			mFrameAvailable = false;

			mHasTexture = true;
			ret = 0;
		} else if (mHasTexture) {
			ret = 1;
		} else {
			ret = 2;
		}

		return ret;
	}

	/**
	 * @brief 初始化/重置/创建
	 */
	@Override
	protected BaseRender newDefaultBaseRender() {
		return new SquareTexturesBaseRender();
	}

	/**
	 * @brief 初始化所有GL资源
	 */
	@Override
	protected void onInitGLResource() {
		this.initGLResource();
	}

	/**
	 * @brief 释放所有GL资源
	 */
	@Override
	protected void onReleaseGLResource() {
		this.releaseGLResource();
	}

	/**
	 * @brief 释放
	 */
	@Override
	public void release() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}

		// Frees the texture and the pending flag first, then the pixel buffers and mLibYuv2. A
		// call from any thread other than the work thread is logged and ignored, which leaves
		// everything allocated.
		this.releaseGLResource();

		mBuffer = null;
		mByteBuffer = null;

		if (null != mLibYuv2) {
			mLibYuv2.release();
			mLibYuv2 = null;
		}

		//super.release()最后，保证销毁流程初始化时的初始化相反
		super.release();
	}

	public int init(SurfaceBuffer surfaceBuffer) {
		return -1;
	}
}
