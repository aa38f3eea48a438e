/*
 * Renders into an offscreen framebuffer and copies its texture to the destination viewport.
 * setFBOWH builds a one-target FBOCtrl; draw_bind_child attaches target 0 and sets the viewport to
 * its size, draw_unbind_child detaches it, and drawDst_child draws the texture id recorded at bind
 * time with a CopyShader built in create.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShader;
import com.alberen.utils.FBOCtrl;

public class FBORender extends RenderObj {
    private static final String TAG = "FBORender";
    private CopyShader m_copy_shader = null;
	private FBOCtrl m_tex_list = null;
	private int mTextureId = -1;
	private int mFBOW = 0;
	private int mFBOH = 0;
	private int m_copy_style = 1;
	private int m_coord_style = 1;

	public FBORender (int copy_style){
		this.m_copy_style  = copy_style;
	}

	public FBORender() {

	}

    @Override
	public int create(int isDoubleDraw) {
		int err = super.create(isDoubleDraw);
		if (err >= 0) {
            m_copy_shader = new CopyShader(m_coord_style);
            err = m_copy_shader.init(1, m_copy_style);
		}
		return err;
	}

	@Override
	public int drawDst_child(){
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);

        return m_copy_shader.draw(mTextureId);
	}

	@Override 
	public void draw_bind_child(){
        // While disabled, nothing is attached, so drawDst_child reuses the last recorded texture
        // id.
        if (!super.is_enable()) return;
        if (m_tex_list != null) {
            mTextureId = m_tex_list.attach(0);
            GLES20.glViewport(0, 0, mFBOW, mFBOH);
        }
	}
	
	@Override 
	public void draw_unbind_child(){
        if (!super.is_enable()) return;
        if (m_tex_list != null) {
            m_tex_list.detach();
        }
	}
	
	@Override 
	public int drawSelf_child(){
		return 0;
	}

	@Override
	public int getTextureId() {
        // Needs a framebuffer list, so setFBOWH must run before this is called.
        return m_tex_list.get_tex_id(0);
	}
	
	@Override 
	public void release_child(){
		if (m_tex_list != null) {
            m_tex_list.release();
            m_tex_list = null;
        }
        if (m_copy_shader != null) {
            m_copy_shader.release();
            m_copy_shader = null;
        }
	}

	public int setFBOWH(int fboW , int fboH){
		int err = -1;
		// Sizes of zero or less return -1 and keep the existing target; the old target is released
		// before the new one is built, and the size is stored only when init succeeds.
		if(fboW > 0 && fboH > 0){
			if (m_tex_list != null) {
				m_tex_list.release();
                m_tex_list = null;
			}

            m_tex_list = new FBOCtrl(5);
            err = m_tex_list.init(1, fboW, fboH);

			if(err >= 0){
				mFBOW = fboW;
				mFBOH = fboH;
			}
		}		
		return err;
	}
}
