/*
 * Feeds an external OES texture from a SurfaceTexture and tells an optional listener when that
 * SurfaceTexture is created, about to be updated, destroyed or has a frame. Frame callbacks set a
 * volatile flag, and onDrawSurface consumes it by calling updateTexImage; after that,
 * getTextureMatrix can return the SurfaceTexture's transform. Listener calls run inline, or are
 * posted to the Handler given to init, in which case they may run after the state that triggered
 * them has changed. BaseSurfaceTexture guards its overridden calls with a lock and an init flag,
 * so those calls do nothing once it is released.
 */
package com.bribenor;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;

@SuppressLint("Recycle")
public class SurfaceTextureBaseSurface extends SourceBaseSurface {
	private static final String TAG = "BaseRender.SurfaceTextureBaseSurface";

	protected SurfaceTexture mSurfaceTexture;
	private int[] mTextures;
	/**
	 * Volatile because onFrameAvailable may run on a different thread from the draw that reads and
	 * clears the flag.
	 */
	private volatile boolean mFrameAvailable;
	private SurfaceTextureListener mListener;
	//用于显示上一个有效画面
	private boolean mHasTexture;
	/**
	 * When non-null, the created, updating and destroyed notifications are posted here;
	 * onFrameAvailable is always called directly on the thread that delivers the frame.
	 */
	private Handler mListenerHandler;

	/**
	 * A released instance can still be called without reaching the platform object: getTimestamp
	 * returns 0 and the other overrides return without effect. The lock keeps a release on one
	 * thread from interleaving with an update or query on another.
	 */
	public static class BaseSurfaceTexture extends SurfaceTexture {
		private final Object mLock = new Object();
		private boolean mInited;

		BaseSurfaceTexture(int texName) {
			super(texName);
			this.mInited = true;
		}

		@Override
		public long getTimestamp() {
			synchronized (mLock) {
				return mInited ? super.getTimestamp() : 0;
			}
		}

		@Override
		public void getTransformMatrix(float[] mtx) {
			synchronized (mLock) {
				if (mInited) {
					super.getTransformMatrix(mtx);
				}
			}
		}

		@Override
		public void release() {
			synchronized (mLock) {
				if (mInited) {
					super.release();
					// Cleared only after the platform release succeeds, so a second release call
					// does nothing.
					mInited = false;
				}
			}
		}

		@Override
		public void setDefaultBufferSize(int width, int height) {
			synchronized (mLock) {
				if (mInited) {
					super.setDefaultBufferSize(width, height);
				}
			}
		}

		@Override
		public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
			synchronized (mLock) {
				if (mInited) {
					super.setOnFrameAvailableListener(listener);
				}
			}
		}

		@Override
		public void updateTexImage() {
			synchronized (mLock) {
				if (mInited) {
					super.updateTexImage();
				}
			}
		}
	}

	/**
	 * The identity check ignores late frames from a SurfaceTexture that has already been replaced
	 * or released.
	 */
	private final SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener =
			new SurfaceTexture.OnFrameAvailableListener() {
				@Override
				public void onFrameAvailable(SurfaceTexture surfaceTexture) {
					if (surfaceTexture == mSurfaceTexture) {
						mFrameAvailable = true;

						if (null != mListener) {
							mListener.onFrameAvailable(mSurfaceTexture);
						}
					}
				}
			};

	/**
	 * The texture comes first because the SurfaceTexture is bound to its name. Each step is
	 * skipped when its object already exists, so a repeated call creates nothing and sends no
	 * second onSurfaceTextureCreated.
	 */
	private void initGLResource() {
		if (null == mTextures) {
			//创建OpenGL纹理
			mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
		}

		//创建SurfaceTexture
		if (null == mSurfaceTexture && null != mTextures) {

			mSurfaceTexture = new BaseSurfaceTexture(mTextures[0]);
			mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);

			if (null != mListener) {
				if (null != mListenerHandler) {
					// Captured into finals so the posted task still sees this pair even if release
					// or a reset nulls the fields before the task runs.
					final SurfaceTextureListener listener = mListener;
					final SurfaceTexture surfaceTexture = mSurfaceTexture;
					mListenerHandler.post(() -> {
						listener.onSurfaceTextureCreated(surfaceTexture);
					});
				} else {
					mListener.onSurfaceTextureCreated(mSurfaceTexture);
				}
			}
		}
	}

	private void releaseGLResource() {
		//不能先销毁OpenGL纹理，再销毁SurfaceTexture对象
		if (null != mSurfaceTexture) {
			// The frame listener is detached before the notification. If onSurfaceTextureDestroyed
			// returns false, the SurfaceTexture is not released here and stays with the listener;
			// with a handler, that choice and the release happen later on the handler's thread.
			mSurfaceTexture.setOnFrameAvailableListener(null);

			if (null != mListener) {
				if (null != mListenerHandler) {
					final SurfaceTextureListener listener = mListener;
					final SurfaceTexture surfaceTexture = mSurfaceTexture;
					mListenerHandler.post(() -> {
						if (listener.onSurfaceTextureDestroyed(surfaceTexture)) {
							surfaceTexture.release();
						}
					});
				} else {
					if (mListener.onSurfaceTextureDestroyed(mSurfaceTexture)) {
						mSurfaceTexture.release();
					}
				}
			} else {
				mSurfaceTexture.release();
			}

			// The field is cleared whoever releases the object, so the identity check in
			// onFrameAvailable rejects any further frames from it.
			mSurfaceTexture = null;
		}

		mFrameAvailable = false;

		if (null != mTextures) {
			BaseGLUtils.deleteTextures(mTextures);

			mTextures = null;
			// Resetting this makes getTextureMatrix return -1 and draws report 2 until a new frame
			// is latched.
			mHasTexture = false;
		}

	}

	@Override
	public int getTextureID() {
		if (null != mTextures) {
			return mTextures[0];
		} else {
			return 0;
		}
	}

	@Override
	public int getTextureMatrix(float[] mtx) {
		// Valid only after onDrawSurface has latched a frame; before that, or after teardown, -1
		// is returned and mtx is left untouched.
		if (null != mSurfaceTexture && mHasTexture) {
			mSurfaceTexture.getTransformMatrix(mtx);
			return 0;
		} else {
			LogDebug.e(TAG, "getTextureMatrix() error! mSurfaceTexture = " + mSurfaceTexture +
					", mHasTexture = " + mHasTexture);
			return -1;
		}
	}

	@Override
	public BaseGLUtils.TextureType getTextureType() {
		return BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES;
	}

	public interface SurfaceTextureListener {
		/**
		 * @brief 创建SurfaceTexture
		 * @param surfaceTexture
		 */
		void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

		/**
		 * @brief 销毁SurfaceTexture
		 * @param surfaceTexture
		 * @return boolean true：释放SurfaceTexture
		 */
		boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

		/**
		 * @brief 在updateTexImage()之前调用
		 * @param surfaceTexture
		 */
		void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture);

		/**
		 * @brief 帧可用
		 * @param surfaceTexture
		 */
		void onFrameAvailable(SurfaceTexture surfaceTexture);
	}

	/**
	 * @brief 初始化(外部上下文)
	 * @param handler
	 * @param listener
	 * @return int 0: success; others: failed
	 */
	public int init(Handler handler, SurfaceTextureListener listener) {

		// super.init must succeed first; a negative result becomes -1 here before any field is
		// changed.
		int ret;

		//super.init()放头部，预防基础初始化失败，但实例却无效
		ret = super.init();
		if (ret < 0) {
			return -1;
		}

		mHasTexture = false;

		mListenerHandler = handler;
		mListener = listener;

		//在初始化的时候置为默认值（而不是构造函数）
		mFrameAvailable = false;

		//渲染线程(OpenGL线程)直接初始化(开放上下文)
		if (EglCoreProxy.haveEGLContext()) {
			//初始化GL资源(在更新/初始化线程(OpenGL线程处于同一个线程))
			this.initGLResource();
		}

		// 0 is returned whether or not an EGL context was current; without one, this call creates
		// no texture or SurfaceTexture.
		return 0;
	}

	/**
	 * @brief 在此渲染
	 * @return int 0：成功；1：失败，使用上一次画面；2：失败，需处理画面
	 */
	@Override
	protected int onDrawSurface(long elapseTimeMs) {

		int ret;

		if (mFrameAvailable) {
			// Cleared before updateTexImage, so a frame arriving during the update sets the flag
			// again and is latched on the next draw.
			mFrameAvailable = false;

			//在updateTexImage()之前通知监听者
			if (null != mListener) {
				// When the notification is posted, onSurfaceTextureUpdating can run after the
				// updateTexImage below, so the before-update order holds only when no handler is
				// set.
				if (null != mListenerHandler) {
					final SurfaceTextureListener listener = mListener;
					final SurfaceTexture surfaceTexture = mSurfaceTexture;
					mListenerHandler.post(() -> {
						listener.onSurfaceTextureUpdating(surfaceTexture);
					});
				} else {
					mListener.onSurfaceTextureUpdating(mSurfaceTexture);
				}
			}

			try {
				mSurfaceTexture.updateTexImage();
			} catch (Exception e) {
				LogDebug.e(TAG, "onDrawSurface() mSurfaceTexture.updateTexImage() error! " +
						"surfaceTexture = " + mSurfaceTexture);

				// Throw an exception with more information
				RuntimeException exception = new RuntimeException(
						e.getMessage() + " (surfaceTexture = " + mSurfaceTexture + ")", e.getCause());
				exception.setStackTrace(e.getStackTrace());
				throw exception;
			}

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

		this.releaseGLResource();

		// The listener and handler are dropped only after releaseGLResource has sent or posted
		// onSurfaceTextureDestroyed, which needs them.
		mListener = null;
		mListenerHandler = null;

		//super.release()最后，保证销毁流程初始化时的初始化相反
		super.release();
	}

	/**
	 * @brief 重置(在此线程初始化GL资源)
	 */
	public void resetSurfaceTexture() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "resetSurfaceTexture() error! (getWorkThread() != Thread.currentThread())");
			return;
		}

		// Nothing happens without a current EGL context. Otherwise the listener gets
		// onSurfaceTextureDestroyed for the old SurfaceTexture and onSurfaceTextureCreated for a
		// new one on a new texture, and pending frames and mHasTexture are cleared.
		if (EglCoreProxy.haveEGLContext()) {
			this.releaseGLResource();
			this.initGLResource();
		}
	}
}
