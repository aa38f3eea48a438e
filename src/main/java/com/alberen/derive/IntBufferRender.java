/*
 * Shows a CPU-side integer pixel buffer as a texture. update_buf stores the buffer, its size and a
 * texture matrix, and flags an upload. drawSelf_child uploads the buffer once per update.
 * drawDst_child copies the texture to the destination viewport with the stored matrix, and does
 * nothing before the first update.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.ShaderUtils;

import java.nio.IntBuffer;

public class IntBufferRender extends RenderObj {
    private static final String TAG = "IntBufferRender";
    private static final int SHADER_STYLE = 1;    // shader style

    private CopyShader m_copy_shader = null;
    private int[] m_texture_id = new int[1];
    /**
     * Placeholder until create generates a texture; a negative id from generation makes create
     * fail.
     */
    private int mTextureID = -12345;
    private int m_copy_style = SHADER_STYLE;
    private float[] mMat ;

    private IntBuffer m_buf = null;
    private boolean m_bIsUpdate = false;
    private boolean m_bIsReady = false;
    private int m_buf_w = 0;
    private int m_buf_h = 0;

    private int m_coord_style = 1;
    private int idx = 0;


    public IntBufferRender(int style)
    {
        m_copy_style = style;
    }

    @Override
    public int create(int idx)
    {
        int i_err = super.create(idx);
        if(i_err>=0)
        {
            m_copy_shader = new CopyShader(m_coord_style);
            i_err = m_copy_shader.init(SHADER_STYLE,m_copy_style);
        }
        if(i_err>=0)
        {
            mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);
            if(mTextureID<0)
            {
                i_err = -1;
            }
            else
            {
                i_err = ShaderUtils.s_setTexParam(SHADER_STYLE);
            }
        }

        return i_err;
    }

    @Override
    public int drawDst_child()
    {
        int i_err = 0;
       // False until update_buf runs, so no draw happens with a null matrix or an empty texture.
       if(m_bIsReady)
       {
           GLES20.glViewport(m_dst_offx,m_dst_offy,m_dst_width,m_dst_height);
           m_copy_shader.setTextureMat(mMat);
           i_err = m_copy_shader.draw(mTextureID);
       }
        return   i_err;
    }

    @Override
    public int drawSelf_child()
    {
        int i_err  = 0;
        {
            if(m_bIsUpdate==true)
            {
                // The flag is cleared before the upload, so each buffer is uploaded once even if
                // the upload fails; frames without new data reuse the texture.
                m_bIsUpdate = false;
                i_err = ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, m_buf_w, m_buf_h, m_buf);
            }
        }
        return   i_err;
    }

    @Override
    public int getTextureId()
    {
        return mTextureID;
    }

    @Override
    public void release_child() {
        // Only ids above 0 are deleted, so the placeholder and a failed generation are skipped.
        if (mTextureID > 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
        }

        if (m_copy_shader != null) {
            m_copy_shader.release();
            m_copy_shader = null;
        }
    }

    /**
     * Keeps references to buf and texture_mat rather than copies, so the caller must leave them
     * unchanged until the next upload has read them.
     */
    public  void update_buf(IntBuffer buf,int w,int h,float[] texture_mat)
    {
        m_buf = buf;
        m_buf_w = w;
        m_buf_h =h;
        mMat = texture_mat;
        m_bIsUpdate = true;
        m_bIsReady = true;
    }

}
