/*
 * A source surface whose texture is produced by an RDGdx render engine loaded from a config
 * string. init stores the context weakly, along with the config and a callback interface, and
 * builds the engine at once if an EGL context is current; otherwise onInitGLResource builds it
 * later. onDrawSurface records the frame timestamp and renders, and the engine pulls face data for
 * that timestamp through getDetectInfo. Resizing rebuilds the engine, and release frees it on the
 * work thread only.
 */
package com.bribenor.Node;

import android.content.Context;

import com.hw.gles.EglCoreProxy;
import com.ralrito.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;

import java.lang.ref.WeakReference;

import net.melraro.gdxImpl.RDGdxNotify;
import net.melraro.gdxImpl.RDGdxRender;
import net.melraro.gdxImpl.RDGdxRenderManager;

public class FaceU3DBaseSurface extends SourceBaseSurface {

	private static final String TAG = "bribenor.Node.FaceU3DBaseSurface";
	
	private WeakReference<Context> mWeakContext;
	private String mConfig;
	private FaceU3DBaseSurfaceInterface mFaceUInterface;
	private long mRenderingTimestamp;
	
	private RDGdxRenderManager mGdxRenderManager;
	private RDGdxRender mGdxRender;
	
	public FaceU3DBaseSurface() {
		super(false);
	}
	
	private void initGLResource() {
		// Does nothing once the engine is built. It also returns silently when the EGL context,
		// the context or a positive size is missing, leaving a later call to retry.
		if (mGdxRenderManager != null)
			return;

		final Object eglContext = mFaceUInterface.getEGLContext();
		final Context context = mWeakContext.get();
		final int width = getSurfaceWidth();
		final int height = getSurfaceHeight();
		
		if (eglContext == null || context == null || width <= 0 || height <= 0)
			return;
		
	    mGdxRenderManager = new RDGdxRenderManager();
	    
		if (mGdxRenderManager.init(eglContext, context, width, height, new RDGdxNotify.LibGdxManagerListen() {  
	        @Override public void notifyMsg(int type, int error_code, String error_msg) {
	        	
	        }  

	        @Override public void notifyRenderComplete(Object param) { 
	        }  

	        // Reads mRenderingTimestamp, which onDrawSurface sets just before it calls render.
	        @Override public byte[] getDetectInfo(int type) {
	        	// 1: 人脸检测信息
	        	if (type == 1)
	        		return mFaceUInterface.getFaceInfo(mRenderingTimestamp);
	        	else 
	        		return null;
	        }  
	    }, null) < 0) {
	        // A failed engine init is released and nulled so the next initGLResource call starts
	        // over.
	        mGdxRenderManager.release();
	        mGdxRenderManager = null;
	        
	        return;
		}
		
		mGdxRender = new RDGdxRender(TAG);
		// The load is asynchronous. Code 101 logs and reports any nonzero error, and code 103 with
		// bit 0 of error set turns face detection on.
		mGdxRender.asyLoad(mGdxRenderManager, mConfig, (uniqueName, code, error, msg) -> {
                if(code == 101){
                	LogDebug.i(TAG, "notifyMsg uniqueName " + uniqueName);
                	if (error != 0)
                		mFaceUInterface.onError(error, msg);
                }else if(code == 103){
                    // 需要进行人脸识别的风格
                    if((error & 1) != 0){
                    	LogDebug.i(TAG, "DetectStyle facemesh");
                    	mFaceUInterface.openFaceDetection();
                    }
                }
		});
	}
	
	private void releaseGLResource() {
		if (mGdxRender != null) {
			mGdxRender.release();
			mGdxRender = null;
		}
		
		if (mGdxRenderManager != null) {
			mGdxRenderManager.release();
			mGdxRenderManager = null;
		}
	}
	
	@Override
	public int getTextureID() {
		// Returns 0 until the engine and its render object exist.
		if (mGdxRender != null)
			return mGdxRender.getTextureName();
		else
			return 0;
	}

	@Override
	public BaseGLUtils.TextureType getTextureType() {
		return BaseGLUtils.TextureType.TEXTURE_2D;
	}

	public int init(Context context, String config, int width, int height, FaceU3DBaseSurfaceInterface faceUInterface) {
		if (context == null || config == null || faceUInterface == null) {
			LogDebug.e(TAG, "init() error! context == null || config == null || faceUInterface == null");
			return -1;
		}
		
		if (super.init() < 0)
			return -1;
		
		mWeakContext = new WeakReference<Context>(context);
		mConfig = config;
		mFaceUInterface = faceUInterface;

		// Calls the base setter directly, skipping this class's override, which would rebuild GL
		// resources.
		super.setSurfaceSize(width, height);
		
		if (EglCoreProxy.haveEGLContext())
			initGLResource();
		
		return 0;
	}
	
	@Override
	protected BaseRender newDefaultBaseRender() {
		return new SquareTexturesBaseRender();
	}

	@Override
	protected int onDrawSurface(long timestamp) {
		mRenderingTimestamp = timestamp;
		
		LogDebug.i(TAG, "onDrawSurface enter");
		// Returns 2 without rendering until the engine exists and the asynchronous load reports it
		// is ready.
		if (mGdxRenderManager == null || !mGdxRender.isRenderReady()) {
			return 2;
		}
		mGdxRenderManager.render(true, null);	
		LogDebug.i(TAG, "onDrawSurface leave");
		
		return 0;
	}

	@Override
	protected void onInitGLResource() {
		initGLResource();
	}

	@Override
	protected void onReleaseGLResource() {
		releaseGLResource();
	}

	@Override
	public void release() {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
			return;
		}
		
		// GL objects are freed before the callback interface and config are dropped.
		releaseGLResource();

		mWeakContext = null;
		mConfig = null;
		mFaceUInterface = null;

		super.release();
	}
	
	@Override
	public int setSurfaceSize(int width, int height) {
		final int ret = super.setSurfaceSize(width, height);
		// Only a successful resize with a current EGL context rebuilds the engine at the new size.
		if (ret == 0 && EglCoreProxy.haveEGLContext()) {
			releaseGLResource();
			initGLResource();
		}
		
		return ret;
	}

	public interface FaceU3DBaseSurfaceInterface {
		byte[] getFaceInfo(long timestamp);
		void openFaceDetection();
		void onError(int error, String msg);
		
		Object getEGLContext();
	}
}
