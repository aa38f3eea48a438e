/*
 * Shows frames that arrive through an Android SurfaceTexture as a textured quad placed in 3D.
 * create makes a GL texture, a Shader3D and, on a helper thread, the SurfaceTexture bound to that
 * texture. onFrameAvailable raises flags under m_obj, and Android may call it on another thread.
 * drawSelf_child consumes the pending flag and latches the frame, and drawDst_child builds a
 * model, camera and projection matrix and draws once a first frame exists. The camera combines a
 * default camera with the inverse of the matrix given to setViewMatrix.
 */
package com.alberen.derive;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dimension.matrix.DefaultCamera;
import com.dimension.matrix.TransMatrix;
import com.dimension.matrix.Zoom;
import com.ralrito.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.Shader3D;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.SurfaceTextureCb;
import com.utils.thread.BaseThreadEx;

public class SurfaceTexture3DRender extends RenderObj implements SurfaceTexture.OnFrameAvailableListener {
    private static final int MSG_SURFACETEXTURE_CREATE = 1;
    private static final int MSG_SURFACETEXTURE_RELEASE = 2;
    private static final String TAG = "SurfaceTexture3DRender";
    private static final boolean m_bOriginCamera = true;
    private static final boolean m_bTrackCamera = true;
    private static final boolean m_bZoom = false;
    private static final int SHADER_STYLE = 0;

    private SurfaceTexture m_surfaceTexture;
    private Shader3D m_copy_shader = null;
    /**
     * Receives the generated texture name; release_child deletes through this array.
     */
    private int[] m_texture_id = new int[1];
    /**
     * Negative until create generates a texture; release_child only deletes when it is positive.
     */
    private int mTextureID = -12345;
    /**
     * Frames seen since construction or the last reset; IsReady needs at least two.
     */
    private int m_nReadCnt = 0;
    /**
     * Set by the first frame and never cleared in this class, so drawing continues after reset.
     */
    private boolean m_bIsReady = false;
    /**
     * Pending-frame flag, raised by onFrameAvailable and consumed by IsUpdate.
     */
    private boolean m_bIsUpdate = false;
    private BaseThreadEx mThread = null;
    /**
     * Guards the frame flags and counter that the frame-available callback thread shares with the
     * drawing thread.
     */
    private Object m_obj = new Object();
    private int m_copy_style = 1;
    private float[] mTextureMat = new float[16];
    private SurfaceTextureCb m_surfacetex_cb = null;
    private int m_coord_style = 1;
    private ShaderCb m_shader_cb = null;
    private DefaultCamera m_default_camera = new DefaultCamera();
    private Zoom m_zoom_proc = null;
    private int nFrameCnt = 0;
    private long m_preFrameTime = 0;
    private int nUpdateCnt = 0;
    private long m_preUpdateTime = 0;
    private float[] mEyeMatrix = new float[16];
    private float[] mInvEyeMatrix = new float[16];
    private float[] mMVPMat = new float[16];
    /**
     * Marks the default camera as initialised, so initialisation happens only once per renderer.
     */
    private boolean m_bConstructMatrix = false;
    private PointF m_pt = new PointF();

    public SurfaceTexture3DRender(int style){
        m_copy_style = style;
    }

    /**
     * Tests and clears the pending flag in one locked step, so several frames arriving between
     * draws lead to a single updateTexImage.
     */
    private boolean IsUpdate(){
        boolean ret = false;
        synchronized (m_obj) {
            ret = m_bIsUpdate;
            if(ret){
                m_bIsUpdate = false;
            }
        }
        return ret;
    }

    /**
     * Combines the default origin camera with the inverse eye matrix through TransMatrix.multiple
     * and returns a fresh array on each call.
     */
    private float[] getCamera(){
        float[] m_OriginCamera = m_default_camera.getOriginCamera();
        float[] camera = new float[16];
        TransMatrix.multiple(camera, m_OriginCamera, mInvEyeMatrix);
        return camera;
    }

    /**
     * Initialises the default camera with the size of the first draw. A failure leaves the flag
     * false so the next draw retries, and size changes after success are not applied.
     */
    private int pri_default_matrix(int width, int height){
        int ret = 0;
        if(!m_bConstructMatrix){
            ret = m_default_camera.init(width, height);
            if(ret >= 0){
                m_bConstructMatrix = true;
            }
        }
        return ret;
    }

    protected boolean IsFrameReady(){
        synchronized (m_obj){
            return m_bIsReady;
        }
    }

    @Override
    public boolean IsReady() {
        synchronized (m_obj) {
            if (m_nReadCnt >= 2) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public int create(int coord_stype){
        int ret = super.create(coord_stype);
        if(ret >= 0){
            Matrix.setIdentityM(mMVPMat, 0);
            m_zoom_proc = new Zoom();
            m_copy_shader = new Shader3D(m_coord_style);
            m_copy_shader.setShaderListener(m_shader_cb);
            ret = m_copy_shader.init(0, m_copy_style);
            if(ret >= 0) {
                // s_genTexId writes the name into m_texture_id. A negative result fails create
                // with -1 and skips the thread and the SurfaceTexture.
                mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
                if (mTextureID < 0) {
                    ret = -1;
                } else {
                    ret = ShaderUtils.s_setTexParam(SHADER_STYLE);
                    if(ret >= 0){
                        mThread = new BaseThreadEx();
                        mThread.start();
                        // The SurfaceTexture is constructed on the helper thread; the next line
                        // dereferences it, so construction must be finished when this queue call
                        // returns.
                        mThread.SyncQueueEvent(MSG_SURFACETEXTURE_CREATE, new Runnable() {
                            @Override
                            public void run() {
                                m_surfaceTexture = new SurfaceTexture(mTextureID);
                            }
                        });
                        // Frame callbacks land in onFrameAvailable, which marks a frame as pending
                        // for drawSelf_child.
                        m_surfaceTexture.setOnFrameAvailableListener(this);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public int drawDst_child(){
        int ret = 0;
        // Nothing is drawn and 0 is returned until the first frame has arrived.
        if(!IsFrameReady()){
            return ret;
        }
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        ret = pri_default_matrix(m_dst_width - m_dst_offx, m_dst_height - m_dst_offy);
        if(ret >= 0){
            // The quad is scaled by half the destination size, then combined with the camera and
            // then with the perspective projection. The texture transform is reread each draw so
            // it matches the latest latched frame.
            float[] m_model = TransMatrix.scale(m_dst_width/2.0f, m_dst_height/2.0f, 1.f);
            TransMatrix.copy(mMVPMat, m_model);
            TransMatrix.multiple(mMVPMat, getCamera(), mMVPMat);
            TransMatrix.multiple(mMVPMat, m_default_camera.getPerspectiveProj(), mMVPMat);
            m_copy_shader.setVertexMat(mMVPMat);
            m_surfaceTexture.getTransformMatrix(mTextureMat);
            m_copy_shader.setTextureMat(mTextureMat);
            ret = m_copy_shader.draw(mTextureID);
        }

        return ret;
    }

    @Override
    public int drawSelf_child(){
        // With no callback, every pending frame is latched. With one, latching waits until
        // isUpdateTexImage returns true, and because IsUpdate is not reached in that case, the
        // pending flag survives for a later call.
        if(m_surfacetex_cb == null
                || m_surfacetex_cb.isUpdateTexImage()){
            if(IsFrameReady() && IsUpdate()){
                // updateTexImage binds the newest frame to the texture and must run on the thread
                // that owns the GL context.
                m_surfaceTexture.updateTexImage();
                ++nUpdateCnt;
                long curtime = System.currentTimeMillis();
                LogDebug.i(TAG, "20170707 update this " + hashCode() + " nUpdateCnt "+ nUpdateCnt + " curTime " + curtime +" diff " + (curtime - m_preUpdateTime));
                m_preUpdateTime = curtime;
                if(m_surfacetex_cb != null){
                    // The callback receives the transform of the frame just latched.
                    m_surfaceTexture.getTransformMatrix(mTextureMat);
                    m_surfacetex_cb.onUpdateTexImage(mTextureMat);
                }
            }
        }
        return 0;
    }

    public SurfaceTexture getSurfaceTexture(){
        return m_surfaceTexture;
    }

    @Override
    public int getTextureId(){
        return mTextureID;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture arg0) {
        // Runs on whatever thread the SurfaceTexture delivers callbacks on, so the shared state
        // changes under m_obj; the user callback is also invoked while this lock is held.
        synchronized (m_obj){
            m_bIsUpdate = true;
            m_bIsReady = true;
            m_nReadCnt ++;
            if(null != m_surfacetex_cb){
                m_surfacetex_cb.onFrameAvaiable();
            }

            ++nFrameCnt;
            long curtime = System.currentTimeMillis();
            LogDebug.i(TAG, "20170707 onframe this " + this.hashCode() + " frameCnt " + nFrameCnt + " curTime " + curtime + " diff " + (curtime - m_preFrameTime));
            m_preFrameTime = curtime;
        }
    }

    @Override
    public void release_child() {
        // The GL texture is deleted on the calling thread. The SurfaceTexture is released on the
        // helper thread that created it, before that thread is shut down.
        if(mTextureID > 0){
            GLES20.glDeleteTextures(1, m_texture_id, 0);
        }
        if(mThread != null){
            mThread.SyncQueueEvent(MSG_SURFACETEXTURE_RELEASE, new Runnable(){
                @Override
                public void run() {
                    if(m_surfaceTexture != null){
                        m_surfaceTexture.release();
                        m_surfaceTexture = null;
                    }
                }
            });
            mThread.release();
            mThread = null;
        }
        if(m_copy_shader != null){
            m_copy_shader.release();
            m_copy_shader = null;
        }
    }

    /**
     * Clears only the frame count, so IsReady stays false until two more frames arrive; the ready
     * and pending flags are left as they are.
     */
    public void reset(){
        synchronized (m_obj) {
            m_nReadCnt = 0;
            LogDebug.i(TAG, "20170509 resetReadyCnt cnt=0  hashcode " + hashCode());
        }
    }

    /**
     * Read only in create, so it must be set before create to reach the shader.
     */
    public void setShaderListener(ShaderCb cb){
        m_shader_cb = cb;
    }

    public void setSurfaceTextureCb(SurfaceTextureCb cb){
        m_surfacetex_cb = cb;
    }

    /**
     * A null matrix is ignored. Otherwise the 16 values are copied and their inverse is stored for
     * getCamera, taking effect on the next drawDst_child.
     */
    public void setViewMatrix(float[] mat){
        if(mat != null){
            for (int i=0; i< 16; ++i) {
                mEyeMatrix[i] = mat[i];
            }

            Matrix.invertM(mInvEyeMatrix, 0, mEyeMatrix, 0);
        }
    }
}
