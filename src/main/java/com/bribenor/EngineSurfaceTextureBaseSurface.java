/*
 * Turns a SurfaceTexture into an engine render target. When the texture is created, it is wrapped
 * in an MTSurfaceTextureEx, and an engine render window is created or reattached through
 * BaseEngineRenderer. The size is fixed at construction, and later resizing is rejected. Layers
 * created through this surface are tagged with it, recorded, and destroyed when it is released.
 * The caller's listener and Handler are held aside while the base class gets an internal listener.
 * That listener does the engine work first, then forwards each callback, posted to the Handler
 * when one exists or called directly otherwise.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.MotionEvent;

import com.welsatix.ogre.MTOgreGestureLayer;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.ogre.base.MTOgreBaseLayer;
import com.welsatix.ogre.base.MTOgreBaseListener;
import com.welsatix.utils.MTSize;
import com.welsatix.view.MTSurfaceTextureEx;
import com.ralrito.utils.LogDebug;

import java.util.ArrayList;

import org.cocos2dx.lib.MTMotionInfo;

public class EngineSurfaceTextureBaseSurface extends SurfaceTextureBaseSurface {
	private static final String TAG = "BaseRender.EngineSurfaceTextureBaseSurface";

	private static final int DEFAULT_OGRE_SURFACETEXTURE_WIDTH = 720;
	private static final int DEFAULT_OGRE_SURFACETEXTURE_HEIGHT = 1280;
	
	private int mSurfaceTextureWidth = DEFAULT_OGRE_SURFACETEXTURE_WIDTH;
	private int mSurfaceTextureHeight = DEFAULT_OGRE_SURFACETEXTURE_HEIGHT;
	private BaseEngineRenderer mBaseEngineRenderer;
	private MTOgreRenderWindow mOgreRenderWindow;
	private MTSurfaceTextureEx mSurfaceTextureEx;
	private SurfaceTextureListener mSurfaceTextureListener;
	private Handler mSurfaceTextureHandler; // 记录开发者设置的Handler。将自己设置的mSurfaceTextureListener设置给SurfaceTextureBaseSurface，在onFrameAvailable时回调Handler和SurfaceTextureListener进行转换

	private ArrayList<MTOgreBaseLayer> mOgreLayerList = new ArrayList<MTOgreBaseLayer>(); // 该表面中的图层集合。该表面销毁时，自动销毁所属图层

	public EngineSurfaceTextureBaseSurface(int width, int height, BaseEngineRenderer ber) {
		// If either dimension is non-positive, both defaults are kept; for example, (0, 1080)
		// yields 720x1280.
		if (width > 0 && height > 0) {
			mSurfaceTextureWidth = width;
			mSurfaceTextureHeight = height;
		}
		
		mBaseEngineRenderer = ber;
	}
	
	public int getLayersSize() {
		// Returns -1 off the work thread, otherwise the number of layers still owned.
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "addGestureResourceInfo() error! (getWorkThread() != Thread.currentThread() || layer == null)");
			return -1;
		}
		return mOgreLayerList.size();
	}
	
	public int addGestureResourceInfo(MTOgreBaseLayer gestureLayer, String gestureFileList) {
		if (getWorkThread() != Thread.currentThread() ||
			gestureLayer == null) {
			LogDebug.e(TAG, "addGestureResourceInfo() error! (getWorkThread() != Thread.currentThread() || layer == null)");
			return -1;
		}
		// The cast assumes a gesture layer; any other layer type throws ClassCastException.
		return ((MTOgreGestureLayer)gestureLayer).addResInfo(gestureFileList);
	}

	public MTOgreBaseLayer createOgreBaseLayer(String jsonLayerInfo, String jsonRE, MTOgreBaseListener listener) {
		if (getWorkThread() != Thread.currentThread()) {
			LogDebug.e(TAG, "createOgreBaseLayer() error! (getWorkThread() != Thread.currentThread())");
			return null;
		}

		// The render window exists only after onSurfaceTextureCreated has run, so layers cannot be
		// created before the texture.
		if (mBaseEngineRenderer == null || mOgreRenderWindow == null) {
			LogDebug.e(TAG, "createOgreBaseLayer() error! (mBaseEngineRenderer == null || mOgreRenderWindow == null)");
			return null;
		}
		
		MTOgreBaseLayer layer = mBaseEngineRenderer.createOgreBaseLayer(jsonLayerInfo, jsonRE, mOgreRenderWindow, listener);
		if (layer == null) {
			return null;
		}

		// The tag lets destroyOgreBaseLayer accept only layers belonging to this surface.
		layer.setEngineSurfaceTextureBaseSurface(this);
		mOgreLayerList.add(layer);

		return layer;
	}

	public void  destroyOgreBaseLayer(MTOgreBaseLayer layer) {
		if (getWorkThread() != Thread.currentThread() ||
			layer == null ||
			layer.getEngineSurfaceTextureBaseSurface() != this) {
			return;
		}
		layer.setEngineSurfaceTextureBaseSurface(null);
		mOgreLayerList.remove(layer);
		
		if (mBaseEngineRenderer == null) {
			return;
		}
		mBaseEngineRenderer.destroyOgreBaseLayer(layer);
	}
	
	public boolean onTouchEvent(MotionEvent motionEvent, MTMotionInfo motionInfo, MTSize displaySize) {
		if (mBaseEngineRenderer != null) {
			// The fixed texture size is passed as the render size next to the display size.
			return mBaseEngineRenderer.onTouchEvent(motionEvent, motionInfo, displaySize, new MTSize(mSurfaceTextureWidth, mSurfaceTextureHeight));
		}
		return false;
	}

    /**
     * 初始化SurfaceTexture。参见{@link SurfaceTextureBaseSurface#init(Handler, SurfaceTextureListener)}方法
     * @param handler Handler实例。用于投递监听器回调
     * @param listener 监听器，用于返回状态
     * @return 成功，返回0；失败，返回-1
     */
	@Override
	public int init(Handler handler, SurfaceTextureListener listener) {
		// A second init is rejected while a work thread is set, and a renderer is required.
		if (getWorkThread() != null ||
			mBaseEngineRenderer == null) {
			LogDebug.e(TAG, "init() error! (getWorkThread() != null || mBaseEngineRenderer == null)");
			return -1;
		}
		
		mSurfaceTextureHandler = handler;
		mSurfaceTextureListener = listener;
        // The base class gets no Handler, only the internal listener; the caller's Handler is used
        // only when forwarding.
        if (super.init(null, new EngineSurfaceTextureListener()) < 0) {
            return -1;
        }
        
        return 0;
	}
	
	@Override
    public void release() {
		if (getWorkThread() != Thread.currentThread()) {
			return;
		}
		
		// Every recorded layer is removed from the list, even when no renderer exists to destroy
		// it.
		super.release();
	
		mSurfaceTextureListener = null;
		mSurfaceTextureHandler = null;
		while (mOgreLayerList.size() > 0) {
			MTOgreBaseLayer layer = mOgreLayerList.remove(0);
			if (mBaseEngineRenderer == null) {
				continue;
			}
			mBaseEngineRenderer.destroyOgreBaseLayer(layer);
		}
		
		// The render window is destroyed only after its layers.
		if (mOgreRenderWindow != null) {
			if (mBaseEngineRenderer != null) {
		    	mBaseEngineRenderer.destroyRenderWindow(mOgreRenderWindow);
			}
			mOgreRenderWindow = null;
		}
    }
	
	@Override
    public int setSurfaceSize(int width, int height) {
		// Always fails, because the size is fixed at construction.
		return -1;
    }
	
	private class EngineSurfaceTextureListener implements SurfaceTextureListener {
		
        /**
         * EngineSurfaceTextureBaseSurface类不支持实时修改宽高比。
         */
		@Override
		public void onSurfaceTextureCreated(final SurfaceTexture surfaceTexture) {
			
			// Calls the base setSurfaceSize directly, bypassing this class's override, which
			// always returns -1.
			EngineSurfaceTextureBaseSurface.super.setSurfaceSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
			surfaceTexture.setDefaultBufferSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
			
			// A wrapper left from an earlier texture is released before a new one replaces it.
			if (mSurfaceTextureEx != null) {
				mSurfaceTextureEx.release();
				mSurfaceTextureEx = null;
			}

			// 1. 准备SurfaceTextureEx和OgreRenderWindow
			mSurfaceTextureEx = new MTSurfaceTextureEx(surfaceTexture);
			mSurfaceTextureEx.setDefaultBufferSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
			if (mBaseEngineRenderer != null) {
				// An existing window is reused with the new texture and re-enabled rather than
				// recreated, so its layers survive texture recreation.
				if (mOgreRenderWindow != null) {
					mOgreRenderWindow.setSurfaceTexture(mSurfaceTextureEx);
					mBaseEngineRenderer.enableRenderWindow(mSurfaceTextureEx);
				} else {
					mOgreRenderWindow = mBaseEngineRenderer.createRenderWindow(mSurfaceTextureEx);
				}
			}

			// 2. 回调参数
			if (mSurfaceTextureListener != null) {
				if (mSurfaceTextureHandler != null) {
					// The listener is copied into a final local so the posted runnable still has
					// it if release clears the field before it runs.
					final SurfaceTextureListener listener = mSurfaceTextureListener;
					mSurfaceTextureHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onSurfaceTextureCreated(surfaceTexture);
						}
					});
				} else {
					mSurfaceTextureListener.onSurfaceTextureCreated(surfaceTexture);
				}
			}
		}

		@Override
		public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
			
			if (mSurfaceTextureListener != null) {
				if (mSurfaceTextureHandler != null) {
					final SurfaceTextureListener listener = mSurfaceTextureListener;
					mSurfaceTextureHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onFrameAvailable(surfaceTexture);
						}
					});
				} else {
					mSurfaceTextureListener.onFrameAvailable(surfaceTexture);
				}
				
			}
			
		}

		@Override
		public void onSurfaceTextureUpdating(final SurfaceTexture surfaceTexture) {
			if (mSurfaceTextureListener != null) {
				// 回调参数
				if (mSurfaceTextureListener != null) {
					if (mSurfaceTextureHandler != null) {
						final SurfaceTextureListener listener = mSurfaceTextureListener;
						mSurfaceTextureHandler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onSurfaceTextureUpdating(surfaceTexture);
							}
						});
					} else {
						mSurfaceTextureListener.onSurfaceTextureUpdating(surfaceTexture);
					}
				}
				
				return;
			}
			
			return;
		}

		@Override
		public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
			
			// The render window is disabled before its wrapper is released; the window itself is
			// kept for the next texture.
			if (mSurfaceTextureEx != null) {

				if (mBaseEngineRenderer != null) {
					mBaseEngineRenderer.disableRenderWindow(mSurfaceTextureEx);
				}
				mSurfaceTextureEx.release();
				mSurfaceTextureEx = null;
			}
				
			if (mSurfaceTextureListener != null) {
				if (mSurfaceTextureHandler != null) {
					final SurfaceTextureListener listener = mSurfaceTextureListener;
					mSurfaceTextureHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The texture is released only if the caller's listener returns true.
							if (listener.onSurfaceTextureDestroyed(surfaceTexture)) {
								surfaceTexture.release();
							}
						}
					});
				} else {
					if (mSurfaceTextureListener.onSurfaceTextureDestroyed(surfaceTexture)) {
						surfaceTexture.release();
					}
				}
				// Returning false leaves the texture's release to the listener's answer; with no
				// listener set, true is returned instead.
				return false;
			}
			
			return true;
		}
	}
}
