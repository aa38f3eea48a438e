/*
 * Renders a SurfaceTexture's frames onto one EGL window surface, with optional bitmap overlays.
 * open runs the base open and creates the EGL core and surface. Depending on the inherited render
 * info, it then sets up the SurfaceTexture manager with two copy shaders and loads each listed
 * bitmap into a texture with its own viewport rectangle. Each draw latches the newest
 * SurfaceTexture frame, copies it over the whole view, draws every overlay into its rectangle and
 * swaps. close frees the GL objects before the EGL surface and core.
 */
package com.lorriro.render;

import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.ralrito.utils.LogDebug;
import com.alberen.shader.BitmapTexture;
import com.alberen.shader.SurfaceTextureManager;
import com.alberen.utils.CopyShaderEx;
import com.lorriro.base.LorriRoInfo;
import com.lorriro.render.EGL.SLEglCoreProxy;

import java.util.ArrayList;

public class SLRenderEnvSimple extends SLRenderEnvBase {
    private static final String TAG= SLRenderEnvSimple.class.getSimpleName();

    /**
     * Pairs a loaded bitmap texture with the pixel rectangle, in glViewport's lower-left
     * coordinates, into which draw copies it.
     */
    public static class BitmapTextureCtr{
        private BitmapTexture m_bitmapTexture = null;
        int m_viewOffX = 0;
        int m_viewOffY = 0;
        int m_viewWidth = 0;
        int m_viewHeight = 0;

        public BitmapTextureCtr(BitmapTexture bitmapTex,
                                int i_offx,int i_offy,
                                int i_width,int i_height){
            m_bitmapTexture = bitmapTex;
            m_viewOffX = i_offx;
            m_viewOffY = i_offy;
            m_viewWidth = i_width;
            m_viewHeight = i_height;
        }

        int getHeight() {
            return m_viewHeight;
        }

        /**
         * Gives -1 once released or when built without a texture.
         */
        int getTextureId() {
            if( m_bitmapTexture!=null )
                return m_bitmapTexture.getTextureId();
            return -1;
        }

        int getWidth() {
            return m_viewWidth;
        }

        int getX() {
            return m_viewOffX;
        }

        int getY(){
            return m_viewOffY;
        }

        void release(){
            if(m_bitmapTexture!=null) {
                m_bitmapTexture.release();
                m_bitmapTexture = null;
            }
        }
    }

    private SLEglCoreProxy mEglCore = null;
    private EGLSurface m_eglSurface = null;
    private SurfaceTextureManager m_surfaceMgr = null;
    private CopyShaderEx m_shaderOES = null;
    private CopyShaderEx m_shader2D = null;
    private ArrayList<BitmapTextureCtr> m_bitmapTextureList = new ArrayList<>();
    /**
     * Reused on every frame to receive the SurfaceTexture's 4x4 transform for the OES shader.
     */
    private final float[] m_texMatrix = new float[16];
    private int m_statIdx = 0;

    public SLRenderEnvSimple(){
    }

    @Override
    public int close(){
        // The GL objects go first, while the EGL core and its context still exist; the EGL surface
        // and the core are released last.
        if( m_surfaceMgr!=null){
            m_surfaceMgr.release();
            m_surfaceMgr = null;
        }

        for(BitmapTextureCtr bitmapCtr : m_bitmapTextureList){
            bitmapCtr.release();
        }
        m_bitmapTextureList.clear();

        if( m_shader2D!=null ){
            m_shader2D.release();
            m_shader2D = null;
        }

        if( m_shaderOES!=null){
            m_shaderOES.release();
            m_shaderOES = null;
        }

        if(m_eglSurface!=null){
            mEglCore.releaseSurface(m_eglSurface);
            m_eglSurface = null;
        }

        if(mEglCore!=null) {
            mEglCore.release();
            mEglCore = null;
        }
        return 0;
    }

    @Override
    public int draw( long timeMs ){
        long t0 = System.currentTimeMillis();
        long t1 = 0,t2=0,t3=0,t4=0,t5=0;
        // With no surface (before open or after close) this reports 0 and draws nothing.
        if( m_eglSurface==null)
            return 0;
        t1 = System.currentTimeMillis();
        int res = mEglCore.makeCurrent(m_eglSurface);
        if(res<0)
            return res;
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glViewport(0, 0, m_renderInfo.getViewWidth(), m_renderInfo.getViewHeight());
        t2 = System.currentTimeMillis();
        // Until the manager reports ready, nothing is drawn and the cleared frame is still
        // swapped. Overlays are drawn only in this branch, so they depend on the SurfaceTexture
        // path.
        if( m_surfaceMgr!=null && m_surfaceMgr.IsReady() ) {
            // updateTexImage latches the newest producer frame into the texture. The transform is
            // read after it because the matrix belongs to the latched frame.
            m_surfaceMgr.getSurfaceTexture().updateTexImage();
            t3 = System.currentTimeMillis();
            m_surfaceMgr.getSurfaceTexture().getTransformMatrix(m_texMatrix);
            m_shaderOES.setTextureMat(m_texMatrix);
            res = m_shaderOES.draw(m_surfaceMgr.getTextureId());
            if (res < 0)
                return res;

            for(BitmapTextureCtr ctr : m_bitmapTextureList){
                // Each overlay narrows the viewport to its own rectangle, so the shader's
                // full-viewport copy lands there. The first failing draw returns without swapping.
                GLES20.glViewport(ctr.getX(), ctr.getY(), ctr.getWidth(), ctr.getHeight());
                res = m_shader2D.draw(ctr.getTextureId());
                if( res < 0 )
                    return res;
            }
            t4 = System.currentTimeMillis();
        }

        // presentation time in nanoseconds
        if( timeMs>=0 )
            mEglCore.setPresentationTime(m_eglSurface,1000000L*timeMs);
        mEglCore.swap(m_eglSurface);
        t5 = System.currentTimeMillis();
        // t3 and t4 stay 0 when no frame is ready, which skews the last three differences in this
        // log.
        LogDebug.i(TAG,"20230215t draw statIdx "+m_statIdx+" t1-t0 "+(t1-t0)+" t2-t1 "+(t2-t1)+" t3-t2 "+(t3-t2)+" t4-t3 "+(t4-t3)+" t5-t4 "+(t5-t4));
        m_statIdx++;
        return res;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public int open( Object i_surface ){
        // A negative base result stops here, before any EGL objects are made.
        int ret = super.open(i_surface);
        if( ret<0 )
            return ret;
        mEglCore = new SLEglCoreProxy(null,2);
        m_eglSurface = (EGLSurface)mEglCore.createWindowSurface(i_surface);
        mEglCore.makeCurrent(m_eglSurface);

        if( m_renderInfo.isUseSurfaceTexture() ){
            m_surfaceMgr = new SurfaceTextureManager();
            ret = m_surfaceMgr.init();
            // An early error return keeps whatever was built so far, and close frees those
            // non-null objects.
            if( ret<0 )
                return ret;
            m_surfaceTexture = m_surfaceMgr.getSurfaceTexture();

            m_shaderOES = new CopyShaderEx(1);
            m_shaderOES.init(0,1);

            m_shader2D = new CopyShaderEx(2);
            m_shader2D.init(1,10);
        }

        if( m_renderInfo.IsHasBitmaps() ) {
            for (LorriRoInfo.SLRenderInfo.SLRenderBitmapInfo bitmapInfo : m_renderInfo.getBitmapList()) {
                BitmapTexture bitmapTexture = new BitmapTexture();
                ret = bitmapTexture.init(bitmapInfo.getUrl());
                if (ret < 0)
                    return ret;
                // Bitmap geometry is given as fractions of the view, and the casts truncate. For
                // example, a 1000x800 view with offx 0.1, offy 0.25, width 0.5 and height 0.2
                // gives x 100, y 800*(1-0.25)=600, width 500 and height 160.
                final int width = m_renderInfo.getViewWidth();
                final int height = m_renderInfo.getViewHeight();
                BitmapTextureCtr bitmapTextureCtr = new BitmapTextureCtr(bitmapTexture,
                        (int) (width * bitmapInfo.getOffx()),
                        (int) (height * (1.0f - bitmapInfo.getOffy())),
                        (int) (width * bitmapInfo.getWidth()),
                        (int) (height * bitmapInfo.getHeight()));
                m_bitmapTextureList.add(bitmapTextureCtr);
            }
        }
        return ret;
    }
}
