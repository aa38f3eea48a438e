/*
 * Holds two texture shaders, one for camera frames and one for player frames, both built with one
 * style value that init stores and display later passes to the shader's proc call. display picks a
 * shader by type, sets the viewport to the caller's size and draws with the caller's scale ratios.
 */
package com.seldavel;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.renroza.BaseShader;

public class BaseSubOverlay
{
    private static final String TAG = "BaseSubOverlay";
    
    public static final int OVERLAY_CAMERA = 1;
    public static final int OVERLAY_PLAYER = 2;

    private BaseShader m_camera_baseShader = null;
    private BaseShader m_player_baseShader = null;
    private int m_shader_style = 0;

    /**
     * If the camera shader's init fails, the player shader is never created, and the camera shader
     * stays in its field for release to free.
     */
    public int
    init(int i_nStyle)
    {
    	m_shader_style = i_nStyle;
    	m_camera_baseShader = new BaseShader();
    	int nResult = m_camera_baseShader.init(m_shader_style);
    	if (nResult < 0) {
            return nResult;
        }

        m_player_baseShader = new BaseShader();
        nResult = m_player_baseShader.init(m_shader_style);
        return nResult;
    }

    public int get_texture_id(int i_nType)
    {
        if (i_nType == OVERLAY_CAMERA)
        {
            return m_camera_baseShader.getTextureId();
        }
        else
        {
            return m_player_baseShader.getTextureId();
        }
    }

    public int
    display(int i_type, SurfaceTexture i_Intf, int width, int height, float ratio_x, float ratio_y)
    {
        BaseShader texturecls;
        int textureId;
        // Any type other than OVERLAY_CAMERA selects the player shader.
        if (i_type == OVERLAY_CAMERA)
        {
            texturecls = m_camera_baseShader;
            textureId = m_camera_baseShader.getTextureId();
        }
        else
        {
            texturecls = m_player_baseShader;
            textureId = m_player_baseShader.getTextureId();
        }

        GLES20.glViewport(0, 0, width, height);
        return texturecls.proc(i_Intf, m_shader_style, textureId, true, ratio_x, ratio_y);
    }

    /**
     * Each field is null-checked and nulled, so init must run again before display or
     * get_texture_id.
     */
    public void
    release()
    {
        if (m_camera_baseShader != null)
        {
            m_camera_baseShader.release();
            m_camera_baseShader = null;
        }

        if (m_player_baseShader != null)
        {
            m_player_baseShader.release();
            m_player_baseShader = null;
        }
    }
}
