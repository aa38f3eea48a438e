/*
 * Renders onto an EGL window surface that an IEGLProxy builds from a caller-supplied surface
 * object. The target interface installed in the constructor drives each draw. beforeDrawSurface
 * makes the EGL surface current, onDrawSurface clears to the background colour and draws, and
 * afterDrawSurface can stamp a presentation time before swapping. The EGL surface is created when
 * GL resources are initialised and rebuilt when the surface object or size changes while an EGL
 * context exists.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.ralrito.utils.LogDebug;

public class EGLSurfaceBaseSurface extends BaseSurface {

	private static final String TAG = "BaseRender.EGLSurfaceBaseSurface";
	private Object mSurface;
	private Object mEglSurface;
	protected IEGLProxy mEglProxy;
    protected long mPts;
    protected boolean mSetPts;

    protected EGLSurfaceBaseSurface(){
    	// Draw codes used here: 0 means drawn, 2 means skipped, 4 means drawing failed but the
    	// frame is still swapped, and -1 is an EGL error.
    	setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(false) {

			@Override
			int beforeDrawSurface() {
				if (!isReadyToDrawSurface()) {
					// A missing or invalid EGL surface skips the frame, and afterDrawSurface then
					// only logs a warning, because 2 is neither 0 nor 4.
					return 2;
				}
				if (mEglProxy.makeCurrent(mEglSurface) < 0) {
					LogDebug.e(TAG, "beforeDrawSurface() error! (mEglCore.makeCurrent() < 0)");
					return -1;
				}
				
				return 0;
			}

			@Override
			int afterDrawSurface(int ret) {
				// 0: drawn, 4: drawing failed but the surface still gets swapped
				if (ret == 0
					|| ret == 4) {
					// The presentation time is set only when init(true) was called, and mPts is
					// whatever setPts last stored.
					if (mSetPts) {
						mEglProxy.setPresentationTime(mEglSurface, mPts);
					}
					if (mEglProxy.swap(mEglSurface) < 0) {
						LogDebug.e(TAG, "afterDrawSurface() error! (mEglCore.swap() < 0)");
						ret = -1;
					}
				} else {
					LogDebug.w(TAG, "afterDrawSurface() warning! drawSurfaceRet = " + ret, new Exception(TAG));
				}
				return ret;
			}

			@Override
			int onDrawSurface(long timestampNanos) {
				// A timestamp of Long.MIN_VALUE skips the frame without clearing it.
				if (timestampNanos == Long.MIN_VALUE) {
					return 2;
				}
				BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);
				// A nonzero result from the inherited draw becomes 4, so the cleared frame is
				// still swapped.
				if (super.onDrawSurface(timestampNanos) != 0) {
					return 4;
				}
				return 0;
			}

    	});
    }

	public int init(boolean setPts) {
		int ret = super.init();
		if (ret < 0) {
			return ret;
		}
		
		mSetPts = setPts;
		
		return 0;
	}

	@Override
	public void release() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		
		// The surface is cleared while mEglProxy is still set, because destroyEglSurface needs the
		// proxy; nulling the context first would leave the EGL surface unreleased.
		setSurface(null);
		setEglContext(null);

		super.release();
	}

	protected void setEglContext(IEGLProxy eglProxy) {
    	// With no work thread set, the proxy is left unchanged.
    	if (getWorkThread() == null) {
    		return;
    	}

		mEglProxy = eglProxy;
	}

	protected void setSurface(Object surface) {
		if (mSurface != surface) {
			mSurface = surface;
			
            setSurfaceTextureSize();
            
    		// Without a live context nothing is rebuilt here; onInitGLResource creates the surface
    		// later.
    		if (EglCoreProxy.haveEGLContext()) {
    			destroyEglSurface();
    			createEglSurface();
    		}
		}
	}

    @Override
	protected int onDrawSurface(long timestampNanos) {
		TargetBaseSurfaceInterface tbsi = getTargetBaseSurfaceInterface();
		return tbsi.drawSurfaceOnTarget(tbsi, timestampNanos);
	}
	
	@Override
	public int setSurfaceSize(int width, int height) {
		int ret = super.setSurfaceSize(width, height);
		if (ret < 0) {
			return -1;
		} else if (ret == 0) {
			setSurfaceTextureSize();
    		if (EglCoreProxy.haveEGLContext()) {
    			destroyEglSurface();
    			createEglSurface();
    		}
		}
		return 0;
	}

	@Override
	protected void onInitGLResource() {
		createEglSurface();
	}

	@Override
	protected void onReleaseGLResource() {
		destroyEglSurface();
	}

	protected boolean isReadyToDrawSurface() {
		if (mEglProxy != null && mEglSurface != null && mEglProxy.isValid(mEglSurface)) {
			return true;
		}
		return false;
	}
	
	private void createEglSurface() {
		// An existing EGL surface is kept, so callers destroy it first to force recreation.
		if (mEglProxy == null || mSurface == null || mEglSurface != null) {
			return;
		}
		
		if (getSurfaceWidth() <= 0 ||
			getSurfaceHeight() <= 0) {
			return;
		}
		
		mEglSurface = mEglProxy.createWindowSurface(mSurface);
		if (mEglSurface == null) {
			return;
		}
		// A surface that is invalid or cannot be made current is discarded, so
		// isReadyToDrawSurface reports false.
		if (!mEglProxy.isValid(mEglSurface) || mEglProxy.makeCurrent(mEglSurface) < 0) {
			destroyEglSurface();
		}
	}
    
	private void destroyEglSurface() {
		if (mEglProxy != null && mEglSurface != null && mEglProxy.isValid(mEglSurface)) {
			// Detaches the surface before releasing it, then calls makeCurrent with null.
			mEglProxy.makeNothingCurrent();
			mEglProxy.releaseSurface(mEglSurface);
			mEglProxy.makeCurrent(null);
		}
		
		mEglSurface = null;
	}
	
	private void setSurfaceTextureSize() {
		int w = getSurfaceWidth();
		int h = getSurfaceHeight();
		if (mSurface != null &&
			mSurface instanceof SurfaceTextureBaseSurface.BaseSurfaceTexture) {
			// The buffer size is applied only to BaseSurfaceTexture targets, and only when both
			// dimensions are positive.
			if (w > 0 && h > 0) {
				((SurfaceTextureBaseSurface.BaseSurfaceTexture)mSurface).setDefaultBufferSize(w, h);
			}
		}
	}

	protected void setPts(long pts) {
		mPts = pts;
	}

}
