/*
 * Owns one OpenGL texture and a SurfaceTexture bound to it, so that frames streamed into the
 * SurfaceTexture arrive in that texture. init generates and configures the texture, then creates
 * the SurfaceTexture on a private BaseThreadEx worker. release deletes the texture and tears down
 * the SurfaceTexture and the worker, while reset rebuilds only the SurfaceTexture around the
 * existing texture id. When a frame arrives, a ready flag guarded by m_obj is set and the frame is
 * forwarded to the optional listener.
 */
package com.alberen.shader;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.ShaderUtils;
import com.utils.thread.BaseThreadEx;

public class SurfaceTextureManager implements SurfaceTexture.OnFrameAvailableListener{
	private final static String TAG = "SurfaceTextureManager";
	private final static int MSG_CREATE_SURFACETEXTURE = 0;//create texture for surface
	private final static int MSG_RELEASE_SURFACETEXTURE = 1;//release texture for surface
	private final static int SHADER_STYLE = 0; 
	private BaseThreadEx mThread = null;
	
	private int m_texture_id[] = new int[1];
	/**
	 * init and release test mTextureID > 0, so this starting value counts as having no texture.
	 */
	private int mTextureID = -12345;
	private SurfaceTexture m_surfaceTexture;
	private SurfaceOnavaiable m_listener;
	private Object m_obj = new Object();
	private boolean m_bIsReady = false;
	
	public interface SurfaceOnavaiable{
		public void onFrameAvaiable(SurfaceTexture surface);
	}
	
	/*
	 * create surface for surfacetexture	
	 */
	private void pri_create_surfacetexture(){
		// The worker's existence doubles as the already-created flag, so repeated calls create at
		// most one SurfaceTexture until pri_release_surfacetexture clears mThread.
		if(mThread == null){
			mThread = new BaseThreadEx();
			mThread.start();
			mThread.SyncQueueEvent(MSG_CREATE_SURFACETEXTURE, new Runnable(){
				@Override
				public void run() {
					//创建SurfaceTexture，此时会对外部mTextureID纹理进行associate
					m_surfaceTexture = new SurfaceTexture(mTextureID);
					LogDebug.i("test", "20171027 SyncQueueEvent createSurfaceTexture");
				}
			});
			// m_surfaceTexture is dereferenced right after queuing, so this depends on the queued
			// creation having finished before SyncQueueEvent returns.
			m_surfaceTexture.setOnFrameAvailableListener(SurfaceTextureManager.this);
		}
	}
	
	/*
	 * release surface for surfacetexture
	 */
	private void pri_release_surfacetexture(){
		if(mThread != null){
			//判断如果已经存在对应的SurfaceTexture，进行相应的release处理
			mThread.SyncQueueEvent(MSG_RELEASE_SURFACETEXTURE, new Runnable(){
				@Override
				public void run() {
					if(m_surfaceTexture != null){
						LogDebug.i("test", "20171027 SyncQueueEvent releaseSurfaceTexture");
						m_surfaceTexture.release();
						m_surfaceTexture = null;
					}
				}
			});
			// The worker is released only after the release event is queued, so the SurfaceTexture
			// is released on the same worker that created it.
			mThread.release();
			mThread = null;
		}
	}
	
	public boolean IsReady(){
		boolean ret = false;
		synchronized(m_obj){
			ret = m_bIsReady;
		}
		return ret;
	}
	
	public SurfaceTexture getSurfaceTexture(){
		return m_surfaceTexture;
	}
	
	public int getTextureId(){
		return mTextureID;
	}
	
	public int init(){
		int ret = -1;
		// When a texture and SurfaceTexture already exist, init returns 0 without generating a
		// second texture.
		if(mTextureID > 0 && m_surfaceTexture != null){
			return 0;
		}
		mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
		if(mTextureID < 0){
			return ret;
		}
		ret = ShaderUtils.s_setTexParam(SHADER_STYLE);
		if(ret < 0){
			return ret;
		}
		//以下代码用于实现SurfaceTexture一定的复用性，当surfaceTexture有效时，直接使用
		//当无效时，根据当前的条件创建相应的SurfaceTexture
		pri_create_surfacetexture();
		return ret;
	}
	
	/*
	 * for surfacetexture.
	 * after m_surfaceTexture.updateTexImage, call the IsReady
	 * interface to get if data is valid!
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surface) {
		synchronized(m_obj){
			m_bIsReady = true;
		}
		if(m_listener != null ){
			m_listener.onFrameAvaiable(surface);
		}
	}
	
	public void release(){
		if(mTextureID > 0){
			// Deletes through m_texture_id, the array init passed to s_genTexId.
			GLES20.glDeleteTextures(1, m_texture_id, 0);
			mTextureID = -12345;
		}
		//以下代码用于实现SurfaceTexture一定的复用性,主要和当前过滤效果有关联
		//当前发现每次需要release并create新的SurfaceTexture，否则新效果无法正常显示
		pri_release_surfacetexture();
	}
	
	/**
	 * release nulls mThread, so the create call that follows starts a fresh worker and a new
	 * SurfaceTexture bound to the unchanged mTextureID.
	 */
	public void reset(){
		//new effective need release and create new surfacetexture
		pri_release_surfacetexture();
		pri_create_surfacetexture();
	}
	
	public void setFrameAvaiable(SurfaceOnavaiable lis){
		m_listener = lis;
	}
}
