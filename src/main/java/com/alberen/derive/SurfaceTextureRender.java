/*
 * Renders from a SurfaceTexture as a RenderObj, or from an external TextureInterface instead. With
 * no interface set, create makes its own texture and a SurfaceTexture on a worker thread.
 * onFrameAvailable then counts frames under m_obj, drawSelf_child latches one pending frame per
 * call, and drawDst_child copies the texture into the destination viewport. With an interface set,
 * every readiness check passes, and the shader style, texture id and transform matrix all come
 * from the interface. setTextureInterface must be called before create for create to skip making
 * the texture, and release_child clears the interface again.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.Pelnotec.PelnotecManager;
import com.ralrito.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.FrameAvaiableCb;
import com.alberen.utils.ShaderUtils;
import com.utils.thread.BaseThreadEx;

public class SurfaceTextureRender extends RenderObj implements SurfaceTexture.OnFrameAvailableListener {
    private final static String TAG = "SurfaceTextureRender";
    private CopyShader m_copy_shader = null;
    private int[] m_texture_id = new int[1];
    private int mTextureID = -12345;
    private SurfaceTexture m_surfaceTexture;
    private int m_nReadCnt = 0;
    private boolean m_bIsReady = false;
    private int m_nUpdateCnt = 0;

    private BaseThreadEx mThread = null;

    private static final int MSG_CREATE_SURFACETEXTURE = 0;
    private static final int MSG_RELEASE_SURFACETEXTURE = 1;
    private Object m_obj = new Object();
    private float[] mTextureMat = new float[16];
    private FrameAvaiableCb m_avail_cb = null;

    private int m_copy_style;
    private int m_coord_style = 1;
    /**
     * When non-null, it replaces the SurfaceTexture as the source of the texture id, the transform
     * matrix and the shader style.
     */
    protected TextureInterface mTextureInterface;

    public SurfaceTextureRender(int copy_style) {
        m_copy_style = copy_style;
    }

    /**
     * With an interface, every call reports an update. Otherwise one pending frame is consumed per
     * call: with m_nReadCnt 2 and m_nUpdateCnt 0, the first two calls return true and the third
     * returns false.
     */
    private boolean IsUpdate() {

        if (mTextureInterface != null)
            return true;


        boolean bIsUpdate = false;
        synchronized (m_obj) {
            if (m_nUpdateCnt < m_nReadCnt) bIsUpdate = true;
            if (bIsUpdate) m_nUpdateCnt++;
        }
        return bIsUpdate;
    }


    private void getTransformMatrix() {
        if (mTextureInterface != null)
            mTextureInterface.getTransformMatrix(mTextureMat);
        else
            m_surfaceTexture.getTransformMatrix(mTextureMat);
    }

    protected boolean IsFrameReady() {
        if (mTextureInterface != null)
            return true;
        synchronized (m_obj) {
            return m_bIsReady;
        }
    }

    /**
     * Without an interface, this needs two frame callbacks, while IsFrameReady needs only one.
     */
    @Override
    public boolean IsReady() {
        if (mTextureInterface != null)
            return true;

        synchronized (m_obj) {
            return m_nReadCnt >= 2;
        }
    }

    public void setTextureInterface(TextureInterface textureInterface) {
        mTextureInterface = textureInterface;
    }

    /**
     * Guarded by mThread, so calling it again while a SurfaceTexture exists does nothing. The new
     * SurfaceTexture wraps mTextureID, which must already have been generated.
     */
    private void pri_create_surfacetexture() {
        if (mThread == null) {
            mThread = new BaseThreadEx();
            mThread.start();

            mThread.SyncQueueEvent(MSG_CREATE_SURFACETEXTURE, new Runnable() {
                @Override
                public void run() {
                    m_surfaceTexture = new SurfaceTexture(mTextureID);
                    LogDebug.i("test", "20171027 SyncQueueEvent createSurfaceTexture");

                }
            });

            // Depends on the queued Runnable having assigned m_surfaceTexture before
            // SyncQueueEvent returns.
            m_surfaceTexture.setOnFrameAvailableListener(this);
        }
    }

    /**
     * Releases the SurfaceTexture on its worker thread, then stops the thread and clears mThread,
     * so that pri_create_surfacetexture can build a new pair.
     */
    private void pri_release_surfacetexture() {
        if (mThread != null) {
            mThread.SyncQueueEvent(MSG_RELEASE_SURFACETEXTURE, new Runnable() {
                @Override
                public void run() {
                    if (m_surfaceTexture != null) {
                        LogDebug.i("test", "20171027 SyncQueueEvent releaseSurfaceTexture");
                        m_surfaceTexture.release();
                        m_surfaceTexture = null;
                    }
                }
            });


            mThread.release();
            mThread = null;
        }
    }

    @Override
    public int create(int frame_flag) {
        LogDebug.i(TAG, "20171027 surfacetexture haschode create " + hashCode());
        int ret = super.create(frame_flag);
        if (ret < 0) return ret;

        m_copy_shader = new CopyShader(m_coord_style);


        // The shader style is 0 unless an interface is set. The same style is also used below for
        // the texture id and its parameters.
        ret = m_copy_shader.init(getShaderStyle(), m_copy_style);

        if (ret < 0)
            return ret;


        // Skipped when an interface is set, which leaves mTextureID at its initial value, so
        // release_child deletes nothing.
        if (mTextureInterface == null) {

            mTextureID = ShaderUtils.s_genTexId(getShaderStyle(), m_texture_id);
            if (mTextureID < 0) return -1;

            ret = ShaderUtils.s_setTexParam(getShaderStyle());
            if (ret < 0)
                return ret;
        }

        if (mTextureInterface == null) {
            pri_create_surfacetexture();
        }


        return ret;
    }

    public SurfaceTexture getSurfaceTexture() {
        return m_surfaceTexture;
    }

    public int getShaderStyle() {
        if (mTextureInterface != null)
            return mTextureInterface.getShaderStyle();

        return 0;
    }

    @Override
    public int drawDst_child() {
        if (!IsFrameReady())
            return 0;

        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        getTransformMatrix();
        m_copy_shader.setTextureMat(mTextureMat);

        int ret = m_copy_shader.draw(getTextureId());
        return ret;
    }

    @Override
    public int drawSelf_child() {
        // updateTexImage must run on the thread whose GL context owns the texture. With an
        // interface set, only the callback runs, and it runs on every call because IsUpdate then
        // always returns true.
        if (IsFrameReady() && IsUpdate()) {
            LogDebug.i(TAG, "20171027 haschode " + hashCode() + " updateTexImageCnt " + m_nUpdateCnt);
            if (mTextureInterface == null)
                m_surfaceTexture.updateTexImage();
            if (m_avail_cb != null) {
                getTransformMatrix();
                m_avail_cb.onUpdateTexImage(mTextureMat);
            }
        }

        return 0;
    }

    @Override
    public int getTextureId() {
        if (mTextureInterface != null)
            return mTextureInterface.getTextureId();

        return mTextureID;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (m_obj) {
            m_bIsReady = true;
            m_nReadCnt++;
            if (m_avail_cb != null)
                m_avail_cb.onFrameAvaiable();
            LogDebug.i(TAG, "20171027 haschode " + hashCode() + " onFrameAvailable " + m_nReadCnt);
        }
    }

    @Override
    public void release_child() {
        if (mTextureID > 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
            // Resetting the id keeps a second release from deleting the texture again.
            mTextureID = -12345;
        }
        pri_release_surfacetexture();
        if (m_copy_shader != null) {
            m_copy_shader.release();
            m_copy_shader = null;
        }
        m_avail_cb = null;
        // Clearing the interface means a later create generates its own texture and
        // SurfaceTexture.
        mTextureInterface = null;
    }

    /**
     * Replaces the SurfaceTexture with a new one on the same texture id and a new worker thread,
     * then zeroes the counters so that IsReady needs two new frames. m_bIsReady is left as it was.
     */
    public void reset() {
        if (mTextureInterface == null) {
            pri_release_surfacetexture();
            pri_create_surfacetexture();
        }

        synchronized (m_obj) {
            m_nReadCnt = 0;
            m_nUpdateCnt = 0;
            LogDebug.i(TAG, "20171027 resetReadyCnt cnt=0  hashcode " + this.hashCode());
        }

    }

    public void setFrameAvaiableCb(FrameAvaiableCb cb) {
        m_avail_cb = cb;
    }

    public void setVertexMat(float[] aVer) {
        if (m_copy_shader != null)
            m_copy_shader.setVertexMat(aVer);
    }

    /**
     * Source that create and the draw methods use in place of the SurfaceTexture. getShaderStyle
     * also selects the style for shader init and texture parameters.
     */
    public interface TextureInterface {
        public int getShaderStyle();

        public PelnotecManager.PelnotecMask onDetectPelnotec();


        public void getTransformMatrix(float[] mat);

        public int getTextureId();
    }


}
