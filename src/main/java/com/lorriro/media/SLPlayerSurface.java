/*
 * Keeps two surface wrappers, a "soft" one and a "HW" one, and forwards each public getter to
 * whichever one the current style selects. Each wrapper pairs a SurfaceTextureManager with a
 * Surface built on that manager's SurfaceTexture. init must run before the getters return anything
 * useful. It sets up the soft wrapper first, then the HW one.
 */
package com.lorriro.media;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ralrito.utils.LogDebug;
import com.alberen.shader.SurfaceTextureManager;

public class SLPlayerSurface
{
	private final static String TAG = "SLPlayerSurface";
    /**
     * Selects the wrapper the getters use: 0 picks the soft one, 1 the HW one. Any other value
     * makes the getters return false, null or -1.
     */
    private int m_style=0;

    public static class SurfaceWapper
	{    
        private SurfaceTextureManager m_surfaceTexturMgr;
        private Surface m_surface;

        /**
         * Stays false until init has created the manager, then reports whatever the manager
         * reports.
         */
        public boolean IsReady() {
            if(m_surfaceTexturMgr!=null){
                return m_surfaceTexturMgr.IsReady();
            }
            return false;
        }

        public Surface getSurface() {
	    	return m_surface;
	    }
	    
	    public SurfaceTexture getSurfaceTexture(){
	    	SurfaceTexture st = null;
	        if(m_surfaceTexturMgr != null){
	        	st = m_surfaceTexturMgr.getSurfaceTexture();
	        }
	    	return st;
	    }
	    
	    public int getTextureId(){
	    	int ret = -1;
	    	if(m_surfaceTexturMgr != null){
	    		ret = m_surfaceTexturMgr.getTextureId();
	    	}
	    	return ret;
	    }
	    
	    /**
	     * Latches the newest frame into the texture and writes its 4x4 transform into transMat,
	     * which needs at least 16 floats. It then returns the texture id. updateTexImage must run
	     * on the thread whose GL context owns the texture.
	     */
	    public int getTextureName(float []transMat){
	    	int textureName = -1;
	        if(m_surfaceTexturMgr != null){
				final SurfaceTexture st = m_surfaceTexturMgr.getSurfaceTexture();
				st.updateTexImage();
				st.getTransformMatrix(transMat);
				st.getTimestamp();
				textureName = m_surfaceTexturMgr.getTextureId();
	        }
	        return textureName;
	    }
	    
	    /**
	     * The Surface is created only when the manager's init returns a non-negative code. On
	     * failure the manager field stays set but getSurface keeps returning null.
	     */
	    public int init()
	    {
	    	int ret = -1;
	        m_surfaceTexturMgr  = new SurfaceTextureManager();
	        ret = m_surfaceTexturMgr.init();
	        if(ret>=0)
	        {
	        	m_surface = new Surface(m_surfaceTexturMgr.getSurfaceTexture());
	        }
	        return ret;
	    	
	    }
	    
	    /**
	     * The Surface is released before the manager whose SurfaceTexture it wraps, and each field
	     * is nulled after its release.
	     */
	    public void release(){
	    	if(m_surface != null){
	    		m_surface.release();
	    		m_surface = null;
	    	}
	    	
	    	if(m_surfaceTexturMgr != null){
	    		m_surfaceTexturMgr.release();
	    		m_surfaceTexturMgr = null;
	    	}
	    }
	}
    
    private  SurfaceWapper mSurfaceSoft  = new SurfaceWapper();
    private  SurfaceWapper mSurfaceHW  = new SurfaceWapper();

    /**
     * Maps the style to a wrapper and returns null for any value other than 0 or 1.
     */
    private SurfaceWapper priGetSurfaceWapper(int sT) {
        SurfaceWapper ret = null;
        switch (sT) {
            case 0:
                ret = mSurfaceSoft;
                break;
            case 1:
                ret = mSurfaceHW;
                break;
        }

        return ret;

    }


    private int priInitSurface(SurfaceWapper sw) {
        return sw.init();
    }

//===public function
    public boolean IsReady(){
        SurfaceWapper sw = priGetSurfaceWapper(m_style);
        if (sw == null) return false;
        return sw.IsReady();
    }

	public Surface getSurface() {
        SurfaceWapper sw = priGetSurfaceWapper(m_style);
        return sw == null ? null : sw.getSurface();
	}
	
	public int getSurfaceStyle(){
		return m_style;
	}
	
    public SurfaceTexture getSurfaceTexture(){
        SurfaceWapper sw = priGetSurfaceWapper(m_style);
        return sw == null ? null : sw.getSurfaceTexture();
    }
    
    public int getTextureId(){
        SurfaceWapper sw = priGetSurfaceWapper(m_style);
        return sw == null ? -1 :  sw.getTextureId();
    }
    
    public int getTextureName(float []transMat){
        SurfaceWapper sw = priGetSurfaceWapper(m_style);
        return sw == null ? -1 : sw.getTextureName(transMat);
    }
    
    /**
     * HW is initialised only if soft succeeded, so the first negative code is returned. For
     * example, if soft returns -1, HW is never touched and -1 comes back.
     */
    public int init() {
        int ret = priInitSurface(mSurfaceSoft);
        if (ret >= 0) {
            ret = priInitSurface(mSurfaceHW);
            if (ret >= 0)
                LogDebug.i(TAG, " m_surfaceWapper create sussess");
        }
        return ret;
    }
    
    /**
     * Both fields are nulled afterwards, so the style lookup yields null and the getters fall back
     * to null or -1.
     */
    public void release(){
        LogDebug.i(TAG, " m_surfaceWapper release");
        mSurfaceSoft.release();
        mSurfaceSoft = null;
        mSurfaceHW.release();
        mSurfaceHW = null;

    }

	/**
	 * The style is not validated and takes effect on the next getter call.
	 */
	public void  setSurfaceStyle(int style)
	{
		m_style = style;
	}
}
