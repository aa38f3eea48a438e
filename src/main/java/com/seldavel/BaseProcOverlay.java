/*
 * Composites a camera frame and a player frame with OpenGL ES into a video encoder's input
 * surface, and can also draw either source alone for on-screen display. Callers build the shaders
 * with init_shader, open an encoder with open_encode, and pass sizes through verify_param.
 * verify_param derives separate cover-scaling ratios for the display and for the encoder, which
 * display and record_overlay then use. Each record_overlay call makes the encoder context current,
 * draws the camera over the whole encoder frame, blends the player into the rectangle from
 * set_player_record_area, then stamps and submits the frame. close_encode and release tear down
 * the encoder and GL objects and reset the end-of-recording flags.
 */
package com.seldavel;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.hw.gles.EglCore;
import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;
import com.renroza.BaseShader;
import com.renroza.DstShader;
import com.renroza.EffectEncode;
import com.renroza.EffectTexList;
import com.renroza.FadeMixShader;
import com.renroza.LastBlurFadeShader;

import java.nio.ByteBuffer;

public class BaseProcOverlay {
private static final String TAG = "BaseProcOverlay";
    
    /**
     * Type codes for display and get_texture_id; any value other than DISPLAY_CAMERA is treated as
     * the player.
     */
    public static final int DISPLAY_CAMERA = 1;
    public static final int DISPLAY_PLAYER = 2;
    
    private EffectTexList m_com_list = null;
    private EffectTexList m_last_img_list = null;
    /**
     * Encoder that owns the recording surface; it is null until open_encode and after
     * close_encode, and record_overlay, adjust_bitrate and get_vid_extra each check it first.
     */
    private EffectEncode m_eff_enc = null;
    private LastBlurFadeShader m_blur_fade_shader = null;
    
    private boolean m_bDebug = false;
    
    /**
     * Last camera size, rotation, display size and encoder size passed to verify_param, compared
     * on the next call to decide what to recompute; the camera size ends up stored unrotated.
     */
    private int m_nCameraW = 0;
    private int m_nCameraH = 0;
    private int m_nCameraRotate = 0;
    private int m_nDisW = 0;
    private int m_nDisH = 0;
    private int m_nEncW = 0;
    private int m_nEncH = 0;
    /**
     * Scratch output of the five-argument pri_set_window_scale, read back right after each call.
     */
    private float m_x_ratio = 0.0f;
    private float m_y_ratio = 0.0f;
    
    private int m_nCameraTextureW = 0;
    private int m_nCameraTextureH = 0;
    
    private int m_nPlayerTextureW = 0;
    private int m_nPlayerTextureH = 0;
    
    /**
     * Cover-scaling ratios for the on-screen camera view and for the encoded camera frame, both
     * set by verify_param and starting at 1.
     */
    private float m_display_ratio_x = 1.0f;
    private float m_display_ratio_y = 1.0f;
    
    private float m_enc_ratio_x = 1.0f;
    private float m_enc_ratio_y = 1.0f;
    
    private BaseShader m_camera_baseShader = null;
    private BaseShader m_player_baseShader = null;
    
    private DstShader m_dst_shader = null;
    
    
    private int m_logo_off_x = 0;
    private int m_logo_off_y = 0;
    private Bitmap m_log_bitmap = null;
    
    private int m_fade_img_off_x = 0;
    private int m_fade_img_off_y = 0;
    private Bitmap m_fade_img_bitmap = null;
    
    
    private int m_lyric_off_x = 0;
    private int m_lyric_off_y = 0;
    private Bitmap m_lyric_bitmap = null;
    
    private FadeMixShader m_fade_shader = null;
    private int m_title_off_x = 0;
    private int m_title_off_y = 0;
    private float m_title_alpha = 0.0f;
    private Bitmap m_title_bitmap = null;
    
    /**
     * Player rectangle inside the encoded frame, with the offset measured from the top-left
     * corner; detail_overlay flips it into GL's bottom-left origin.
     */
    private int m_player_off_x = 0;
    private int m_player_off_y = 0;
    private int m_player_rec_w = 0;
    private int m_player_rec_h = 0;
    
    /**
     * Presentation time of the last submitted encoder frame, written by post_overlay.
     */
    private long m_last_time = 0;
    private SurfaceTexture m_last_texture = null;
    /**
     * End-of-recording flags; set_last_flag raises the first, and pri_reset_record_val clears all
     * of them whenever an encoder is opened or closed.
     */
    private boolean m_Record_last_frame = false;
    private boolean m_Record_wait_eof = false;
    private boolean m_Record_last_end = false;

    private boolean m_bMakeLastTex = false;

    
    
	private float pri_get_ratio_x()
	{
		return m_x_ratio;
	}

	private float pri_get_ratio_y()
	{
		return m_y_ratio;
	}

	// Scales the (rotated) video so it covers the whole destination; one ratio may exceed 1.
	private int pri_set_window_scale(int i_nDstW,int i_nDstH,int i_nVideoW,int i_nVideoH,int i_nRotate)
	{
		int nListWidth  = 0;
		int nListHeight = 0;
		
		// Rotations of 90 and 270 swap width and height so the aspect matches the upright picture;
		// a rotation other than 0, 90, 180 or 270 leaves both at zero, frame_affect becomes NaN,
		// the comparison below is false, and the result is an x ratio of 1 and a y ratio of 0.
		switch(i_nRotate)
		{
			case 0:
			{
				nListWidth = i_nVideoW;
				nListHeight = i_nVideoH;
			}
				break;
			case 90:
			{
				nListWidth = i_nVideoH;
				nListHeight = i_nVideoW;
			}
				break;
			case 180:
			{
				nListWidth = i_nVideoW;
				nListHeight = i_nVideoH;
			}
				break;
			case 270:
			{
				nListWidth = i_nVideoH;
				nListHeight = i_nVideoW;
			}
				break;
				
			default:
				break;
		}
		double frame_affect = nListWidth*1.0/nListHeight;
		
		
		int show_width = i_nDstW;
        int show_height = i_nDstH;
        
        double window_ratio = show_width/(double)show_height;
        
        int target_width ;
        int target_height;
        
        // A destination narrower than the picture keeps full height and grows wider; otherwise it
        // keeps full width and grows taller. Example: destination 1280x720, video 640x480 at 90
        // degrees gives 480x640 and ratio 0.75; 1.78 is not below 0.75, so width 1280, height
        // (int)(1280/0.75)=1706, giving ratios 1.0 and about 2.37.
        if(window_ratio < frame_affect)
        {
        	target_height = show_height;
        	target_width = (int)(target_height*frame_affect);
        }
        else
        {
	        target_width = show_width;
	        target_height = (int)(target_width/frame_affect);
        }

		m_x_ratio = (float)target_width/(float)i_nDstW;
		m_y_ratio = (float)target_height/(float)i_nDstH;
		return 0;
	}
	
	private int pri_record_draw_last(SurfaceTexture i_Intf, int i_nFlag, boolean i_Backward) {
		return 0;
	}

	/**
	 * Draws one composited frame into the current encoder context: the camera fills the full
	 * encoder size with the encoder cover ratios, i_Mirror choosing the mirrored shader path, then
	 * the player is blended on top in its record rectangle. A negative camera result is returned
	 * at once and the player pass is skipped.
	 */
	private int
    detail_overlay(SurfaceTexture i_Camera,SurfaceTexture i_Player,boolean i_Mirror)
    {
    	int enc_width = 0;
		int enc_height = 0;
		int nResult = -1;
		
		enc_width = m_eff_enc.enc_width();
		enc_height = m_eff_enc.enc_height();

        nResult = pri_camera_proc_ex(i_Camera,0,i_Mirror,m_camera_baseShader.getTextureId(),enc_width,enc_height,m_enc_ratio_x,m_enc_ratio_y);
        if (nResult < 0)
        {
			return nResult;
		}
        
        // GL viewports count y from the bottom, so the top-based offset is flipped: with encoder
        // height 1280, offset 100 and height 300, the viewport starts at y=880.
        GLES20.glViewport(m_player_off_x, enc_height-(m_player_off_y+m_player_rec_h), m_player_rec_w, m_player_rec_h);
        nResult = m_dst_shader.proc_blend_texture(i_Player, 0, false, 0, m_player_baseShader.getTextureId());
        return nResult;
    }
	
    private SurfaceTexture get_last_texture()
    {
    	return m_last_texture;
    }
    
    private long get_last_time()
    {
    	return m_last_time;
    }
    
    /**
     * Makes the encoder's context current; record_overlay runs this before any drawing so the GL
     * calls land on the encoder surface.
     */
    private int pri_overlay()
    {
   	return m_eff_enc.make_ctx();
    }
    
    /**
     * Reads the encoder's timestamp, keeps it as the last time, then swaps the drawn frame into
     * the encoder with that same time.
     */
    private int post_overlay()
    {
    	long time = m_eff_enc.enc_time();
    	save_last_time(time);
    	int nResult = m_eff_enc.swap_enc(time);
   	return nResult;
    }
    
    
    /**
     * Stores the given size as the camera size when it differs and returns 0; verify_param passes
     * the rotated size here and afterwards stores the unrotated size itself.
     */
    private int pri_update_frame_buf(int i_nCameraW,int i_nCameraH)
    {
    	if (m_nCameraW != i_nCameraW || m_nCameraH != i_nCameraH)
        {
        	m_nCameraW = i_nCameraW;
        	m_nCameraH = i_nCameraH;
        }

    	return 0;
    }    

    
    
    private void save_last_texture(SurfaceTexture i_texture)
    {
    	m_last_texture = i_texture;
    }
    
    private void save_last_time(long i_time)
    {
    	m_last_time = i_time;
    }
    
    /**
     * Returns 0 and draws nothing when no encoder is open. Otherwise the context, drawing and
     * submit steps run in that order, and the first negative result is returned without the later
     * steps, so a failed draw submits no frame.
     */
    public int record_overlay(SurfaceTexture i_Camera,SurfaceTexture i_Player,boolean i_Mirror)
    {
    	if (m_eff_enc == null)
    	{
    		return 0;
    	}
    	int nResult = pri_overlay();
    	if (nResult < 0)
    	{
    		return nResult;
    	}
    	
    	nResult = detail_overlay(i_Camera,i_Player,i_Mirror);
    	if (nResult < 0)
    	{
    		return nResult;
    	}
    	
    	nResult = post_overlay();
    	return nResult;    	
    }

	/**
	 * Sets the viewport to the full target size and draws the camera through either the mirrored
	 * or the plain shader path, chosen by i_lastCamera; the ratios go straight to the shader.
	 */
	private int 
	pri_camera_proc_ex(SurfaceTexture i_Intf,int i_nIndex,boolean i_lastCamera,int i_nVertexTextureId,int i_nTextureW,int i_TextureH,float i_x_ratio,float i_y_ratio)
	{
		int nResult = -1;
		
		GLES20.glViewport(0, 0, i_nTextureW, i_TextureH);
		
		if(i_lastCamera)
		{
			nResult = m_camera_baseShader.proc_mirror(i_Intf, i_nIndex, i_nVertexTextureId,true, i_x_ratio, i_y_ratio);
		}
		else
		{
			nResult = m_camera_baseShader.proc(i_Intf, i_nIndex, i_nVertexTextureId,true, i_x_ratio, i_y_ratio);
		}
		
		return nResult;
	}
	
	/**
	 * Draws one source to the current surface for preview. The camera uses the size from
	 * set_display_area and the display cover ratios from verify_param; any other type uses the
	 * player size with both ratios at 1.
	 */
	public int display(SurfaceTexture i_Intf,int i_type)
    {
		BaseShader texturecls = m_camera_baseShader;
		int width = m_nCameraTextureW;
		int height = m_nCameraTextureH;
		float ratio_x = m_display_ratio_x;
		float ratio_y = m_display_ratio_y;
		if(i_type != DISPLAY_CAMERA)
		{
			width = m_nPlayerTextureW;
			height = m_nPlayerTextureH;
        	texturecls = m_player_baseShader;
        	ratio_x = 1.0f;
    		ratio_y = 1.0f;
		}
		
		GLES20.glViewport(0, 0, width, height);
		return texturecls.proc(i_Intf,0, texturecls.getTextureId(),true,ratio_x,ratio_y);
    }
	
	/**
	 * Forwards the animation settings to the blur-fade shader, which exists only after init_shader
	 * has run.
	 */
	public void
	set_animation(String i_file,int i_duration,int i_stride,int i_width,int i_height)
	{
		m_blur_fade_shader.set_animation(i_file, i_duration, i_stride, i_width, i_height);
	}
    
    /**
     * Only raises the flag and returns 0; the next open_encode or close_encode clears it again.
     */
    public int
    set_last_flag()
    {
    	m_Record_last_frame = true;
    	return 0;
    }
    
    private int set_fade_bitmap(SurfaceTexture i_Intf,int i_nIndex,boolean i_lastCamera,int i_nVertexTextureId,int i_nEncodeH)
    {
		int nResult = 0;
    	if (m_title_bitmap != null)
    	{
    		nResult = create_fade_shader();
    		if (nResult != 0)
    		{
    			return nResult;
    		}
    		GLES20.glViewport(m_title_off_x, i_nEncodeH-(m_title_off_y+m_title_bitmap.getHeight()), m_title_bitmap.getWidth(), m_title_bitmap.getHeight());
        	nResult = m_fade_shader.proc(i_Intf,i_nIndex,i_lastCamera,1,m_title_bitmap,m_title_alpha);
    	}
    	else
    	{
    		release_fade_shader();
    	}
    	return nResult;
    }
    

    
    private int create_com_framebuf(int i_x_size,int i_y_size)
    {
    	int nResult = 0;
    	
    	if (m_com_list == null)
    	{
    		m_com_list = new EffectTexList();
        	LogDebug.i(TAG, "20161011 create_com_framebuf frame buffer" + m_com_list.hashCode());
    		nResult = m_com_list.init(1, i_x_size, i_y_size);
    		
    	}

    	return nResult;
    }
    
    private int create_fade_shader()
    {
    	if (m_fade_shader == null)
    	{
    		m_fade_shader = new FadeMixShader();
    		return m_fade_shader.init(1);
    	}
    	return 0;
    }
    
    /**
     * Releases and nulls the fade shader so a later creation starts fresh; does nothing when none
     * exists.
     */
    private void release_fade_shader()
    {
    	if (m_fade_shader != null)
    	{
    		m_fade_shader.release();
    		m_fade_shader = null;
    	}
    }
    
    /**
     * Stores the player rectangle that detail_overlay uses on every recorded frame; the values are
     * kept as given and not checked against the encoder size.
     */
    public int
    set_player_record_area(int i_x_offset,int i_y_offset,int i_width,int i_height)
    {
    	m_player_off_x = i_x_offset;	
    	m_player_off_y = i_y_offset;	
    	m_player_rec_w = i_width;
    	m_player_rec_h = i_height;
    	return 0;
    }
    
    /**
     * Alpha is clamped into 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the bitmap reference
     * is stored as given.
     */
    public int
    set_title_info(int i_x_offset,int i_y_offset,Bitmap i_title_bitmap,float i_alpha)
    {  	
    	m_title_off_x = i_x_offset;	
    	m_title_off_y = i_y_offset;
    	m_title_bitmap = i_title_bitmap;
    	m_title_alpha = i_alpha;
    	
    	if (m_title_alpha > 1.0f)
    	{
    		m_title_alpha = 1.0f;
    	}
    	if (m_title_alpha < 0.0f)
    	{
    		m_title_alpha = 0.0f;
    	}
    	return 0;
    }
    
    /**
     * Stores the viewport sizes that display uses for each source; the ratios from verify_param
     * are not touched.
     */
    public int
    set_display_area(int i_camera_w,int i_camera_h,int i_player_w,int i_player_h)
    {
    	m_nCameraTextureW = i_camera_w;
    	m_nCameraTextureH = i_camera_h;
    	
    	m_nPlayerTextureW = i_player_w;
    	m_nPlayerTextureH = i_player_h;

    	return 0;
    	
    }
    
    /**
     * i_nFlag is only logged; the result is -1 without an open encoder, otherwise whatever the
     * encoder returns.
     */
    public int
    adjust_bitrate(int i_nFlag,int i_nTargetBitrate)
    {
    	LogDebug.i(TAG, "adjust bitrate encode flag " + i_nFlag + " targetBitrate "
				+ i_nTargetBitrate);
		if (m_eff_enc == null)
		{
			LogDebug.e(TAG, "adjust bitrate encode null i_nFlag " + i_nFlag);
			return -1;
		}
		return m_eff_enc.adjust_bitrate(i_nTargetBitrate);
		
    }
    
    
    /**
     * Replaces any open encoder: the old one is released, the end-of-recording flags are cleared
     * and the blur-fade shader flushed, then a new encoder is created. The field holds the new
     * encoder whatever init returns, so close_encode or release still frees it.
     */
    public int
    open_encode(EglCore i_core,video_cap_interf i_interf,int i_width,int i_height,int i_bitrate,int i_framerate,int i_flag)
    {
    	if (m_eff_enc != null)
    	{
    		m_eff_enc.release();
    		m_eff_enc = null;
    	}
    	
    	pri_reset_record_val();
    	
        m_eff_enc = new EffectEncode();
        return m_eff_enc.init(i_core, i_interf, i_width, i_height, i_bitrate, i_framerate, i_flag);
    	
    }
    
    /**
     * Creates the blur-fade shader, the last-image texture list, both base shaders and the
     * destination shader in that order, returning at the first negative result with the earlier
     * objects left in their fields for release to free. The base and destination shaders are all
     * initialised with style 0.
     */
    public int 
    init_shader(int i_width,int i_height,int i_fade_frames,int i_fade_alpha,int i_duration)
    {
    	int nResult = -1;
    	
    	m_blur_fade_shader = new LastBlurFadeShader(i_fade_frames, i_fade_alpha, i_duration);
    	nResult = m_blur_fade_shader.init(i_width, i_height);
    	if (nResult < 0)
    	{
    		return nResult;
    	}
    	
    	m_last_img_list = new EffectTexList();
    	nResult = m_last_img_list.init(1, i_width, i_height);
    	if (nResult < 0)
    	{
    		return nResult;
    	}
    	
    	m_camera_baseShader = new BaseShader();
    	nResult = m_camera_baseShader.init(0);
    	if (nResult < 0)
    	{
    		return nResult;
    	}
    	
    	m_player_baseShader = new BaseShader();
    	nResult = m_player_baseShader.init(0);
    	if (nResult < 0)
    	{
    		return nResult;
    	}
    	
    	m_dst_shader = new DstShader();
    	nResult = m_dst_shader.init(0);
    	if (nResult<0) {
			return nResult;
		}
    	
    	return nResult;
    }
    
    /**
     * Frees the shaders, then calls close_encode while the blur-fade shader still exists so its
     * flush can run, and only then frees the texture list and the blur-fade shader. Each field is
     * null-checked and nulled, so a second call does nothing beyond resetting flags; the result is
     * always 0.
     */
    public int 
    release()
    {
    	if(m_camera_baseShader != null)
    	{
    		m_camera_baseShader.release();
    		m_camera_baseShader = null;
    	}
    	
    	if(m_player_baseShader != null)
    	{
    		m_player_baseShader.release();
    		m_player_baseShader = null;
    	}

      
        if(m_dst_shader != null)
        {
        	m_dst_shader.release();
        	m_dst_shader = null;
        }
        
        close_encode();
        
        if (m_last_img_list != null)
    	{
    		m_last_img_list.release();
    		m_last_img_list = null;
    	}
    	
    	if (m_blur_fade_shader != null)
    	{
    		m_blur_fade_shader.release();
    		m_blur_fade_shader = null;
    	}
    	
    	return 0;
    }
	
    /**
     * Clears every end-of-recording flag and flushes the blur-fade shader when it exists, so the
     * next recording starts with no leftover state.
     */
    private int
    pri_reset_record_val()
    {
    	m_Record_last_frame =false;
    	m_Record_last_end = false;
    	m_Record_wait_eof = false;
    	m_bMakeLastTex = false;
    	
    	if (m_blur_fade_shader != null)
    	{
    		m_blur_fade_shader.flush();
    	}
    	return 0;
    }
    
    /**
     * Releases the encoder and the fade shader and resets the flags; each step is null-checked, so
     * with nothing open it only resets the flags.
     */
    public int close_encode()
    {
    	if (m_eff_enc != null)
    	{
    		m_eff_enc.release();
    		m_eff_enc = null;
    	}
    	
    	release_fade_shader();
    	pri_reset_record_val();
    	
    	return 0;
    }
    
    /**
     * Returns the encoder's extra video data, or null when no encoder is open; i_nFlag is only
     * logged.
     */
    public ByteBuffer
    get_vid_extra(int i_nFlag)
    {
    	LogDebug.i(TAG, "get_vid_extra flag " + i_nFlag);
		
		if (m_eff_enc == null)
		{
			LogDebug.e(TAG, "adjust bitrate encode null i_nFlag " + i_nFlag);
			return null;
		}
		
		return  m_eff_enc.get_vid_extra();    	
    }
    
    /**
     * Any type other than DISPLAY_CAMERA returns the player texture; both shaders come from
     * init_shader and are null before it.
     */
    public int get_texture_id(int i_nType)
    {
    	if (i_nType == DISPLAY_CAMERA)
    	{
    		return m_camera_baseShader.getTextureId();
    	}
    	else
    	{
    		return m_player_baseShader.getTextureId();
    	}
    }
    
    /**
     * Compares the new sizes with the stored ones and recomputes only what changed: a camera size
     * change triggers both the frame-buffer update and the ratio recompute, while a rotation,
     * display or encoder change alone recomputes only the ratios. Stored values are written after
     * both checks, so each check sees the previous call's values. Always returns 0.
     */
    public int verify_param(int i_nDisW,int i_nDisH,int i_nEncW,int i_nEncH,
			int i_nCameraW,int i_nCameraH,int i_nCameraRotate) {

		boolean restartFrameBuf = false;
		boolean restartZoom = false;

		if (m_nCameraW != i_nCameraW || m_nCameraH != i_nCameraH) {
			restartFrameBuf = true;
		}

		if (restartFrameBuf || m_nCameraRotate != i_nCameraRotate
				|| m_nDisW != i_nDisW || m_nDisH != i_nDisH
				|| m_nEncW != i_nEncW || m_nEncH != i_nEncH) {
			restartZoom = true;
		}
		
		if (restartFrameBuf)
		{
			int x = i_nCameraW;
			int y = i_nCameraH;
			// With a 90 or 270 rotation the frame buffer gets the rotated size, so a 640x480
			// camera gives 480x640.
			if (i_nCameraRotate == 90 || i_nCameraRotate == 270)
			{
				x = i_nCameraH;
				y = i_nCameraW;
			}
			pri_update_frame_buf(x, y);
			LogDebug.i(TAG, "20161010 verify_param restartFb, cameraW " + i_nCameraW
					+ " cameraH " + i_nCameraH);
		}
		 

		if (restartZoom) {
			pri_set_window_scale(i_nDisW, i_nDisH, i_nEncW, i_nEncH, i_nCameraW,
					i_nCameraH, i_nCameraRotate);
			m_nCameraRotate = i_nCameraRotate;
			m_nDisW = i_nDisW;
			m_nDisH = i_nDisH;
			m_nEncW = i_nEncW;
			m_nEncH = i_nEncH;
		}
		
		// Stores the unrotated camera size so the next comparison against raw camera dimensions
		// matches.
		if (restartFrameBuf)
		{ 
			m_nCameraW = i_nCameraW;
			m_nCameraH = i_nCameraH;
		}

		return 0;
	}
    
    /**
     * Calls the five-argument overload once for the display size and once for the encoder size,
     * reading the shared scratch ratios after each call before the next one overwrites them. The
     * encoder ratios feed detail_overlay and the display ratios feed display.
     */
    private void pri_set_window_scale(int i_nDisW,int i_nDisH,int i_nEncW,int i_nEncH,int i_nCameraW,int i_nCameraH,int i_nCameraRotate)
    {
		pri_set_window_scale(i_nDisW, i_nDisH, i_nCameraW, i_nCameraH, i_nCameraRotate);
		m_display_ratio_x = pri_get_ratio_x();
		m_display_ratio_y = pri_get_ratio_y();
		pri_set_window_scale(i_nEncW, i_nEncH, i_nCameraW, i_nCameraH, i_nCameraRotate);
		m_enc_ratio_x  =  pri_get_ratio_x();
	    m_enc_ratio_y  =  pri_get_ratio_y();

	    
	    LogDebug.i(TAG, "20161010 set scale disw " + i_nDisW  + " dish " + i_nDisH + " encw " + i_nEncW + " ench " + i_nEncH);
	    LogDebug.i(TAG, "20161010 set scale cameraw " + i_nCameraW  + " camerah " + i_nCameraH + " rotate " + i_nCameraRotate);
	    LogDebug.i(TAG, "20161010 set scale disx_ratio " + m_display_ratio_x  + " dis_y_ratio " + m_display_ratio_y + " enc_x_ratio " + m_enc_ratio_x + " enc_y_ratio " + m_enc_ratio_y);
	}
    
    public int 
    set_logo_info(int i_x_offset,int i_y_offset,Bitmap i_bitmap)
    {
    	m_logo_off_x = i_x_offset;	
    	m_logo_off_y = i_y_offset;	
    	m_log_bitmap = i_bitmap;
    	return 0;
    }
    
    public int
    set_fade_info(int i_x_offset,int i_y_offset,Bitmap i_bitmap)
    {
    	m_fade_img_off_x = i_x_offset;
    	m_fade_img_off_y = i_y_offset;
    	m_fade_img_bitmap = i_bitmap;
    	return 0;
    }
    
    public int 
    set_lyric_info(int i_x_offset,int i_y_offset,Bitmap i_bitmap)
    {
    	m_lyric_off_x = i_x_offset;	
    	m_lyric_off_y = i_y_offset;	
    	m_lyric_bitmap = i_bitmap;
    	return 0;
    }
    
    private int h264_last_frame(SurfaceTexture i_Intf,boolean i_Backward,int i_nPass)
    {
    	if (m_Record_last_end)
    	{
    		return 0;
    	}
    	
    	int nResult = 0;
    	
    	nResult = pri_record_draw_last(i_Intf, i_nPass, i_Backward);
    	if (nResult == 0)
    	{
    		long time = get_last_time() + 66000000L;

    		save_last_time(time);
        	
    		nResult = m_eff_enc.swap_enc(time);
    	}
    	
    	return nResult;
    }
}
