/*
 * Renders frames from an Android SurfaceTexture as a RenderObj. create builds a copy shader and a
 * texture, then makes the SurfaceTexture on a worker thread and registers itself for frame
 * callbacks. onFrameAvailable counts arriving frames under a lock, drawSelf_child latches at most
 * one pending frame per call into the texture, and drawDst_child draws that texture into the
 * destination viewport with its transform matrix. create must succeed before any draw call, and
 * release_child tears down the texture, the SurfaceTexture and the shader.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.SurfaceTextureCb;
import com.utils.thread.BaseThreadEx;

public class SurfaceTextureBaseRender extends RenderObj implements SurfaceTexture.OnFrameAvailableListener
{
	private final static String TAG = "SurfaceTextureRender";
	private final static int SHADER_STYLE = 0;
	private CopyShaderEx m_copy_shader= null;
	private int[] m_texture_id= new int[1];
	/**
	 * Starts non-positive so release_child only deletes a texture that create actually generated.
	 */
	private int mTextureID=-12345;
	private SurfaceTexture	m_surfaceTexture;
	/**
	 * Counts frames reported by onFrameAvailable, while m_nUpdateCnt counts frames latched with
	 * updateTexImage. Both are guarded by m_obj because the frame callback and the draw calls can
	 * run on different threads.
	 */
	private int m_nReadCnt=0;
	private boolean m_bIsReady = false;
	private int m_nUpdateCnt=0;

	private BaseThreadEx mThread=null;

	private static final int MSG_SURFACETEXTURE_CREATE=1;
	private static final int MSG_SURFACETEXTURE_RELEASE=2;
	private Object m_obj= new Object();
	private float[] mTextureMat=new float[16];
	private SurfaceTextureCb m_surfacetex_cb=null;

	private int m_copy_style;
	private int m_coord_style=1;
	private ShaderCb m_shader_cb=null;
	public SurfaceTextureBaseRender(int copy_style)
	{
		m_copy_style=copy_style;
	}

	public void setShaderListener(ShaderCb shader_cb)
	{
		m_shader_cb=shader_cb;
	}
	/**
	 * Consumes one pending frame per call: with m_nReadCnt 3 and m_nUpdateCnt 1, two calls return
	 * true and the third returns false.
	 */
	private boolean IsUpdate()
	{
		boolean bIsUpdate=false;
		synchronized (m_obj)
		{
			if(m_nUpdateCnt<m_nReadCnt)bIsUpdate=true;
			if(bIsUpdate)m_nUpdateCnt++;
		}
		return bIsUpdate;
	}
	protected boolean IsFrameReady()
	{
		synchronized (m_obj)
		{
			return m_bIsReady;
		}
	}
	/**
	 * Needs two frame callbacks, whereas IsFrameReady needs only one. reset zeroes the count but
	 * leaves m_bIsReady as it is, so after a reset this stays false until two more frames arrive.
	 */
	@Override
	public boolean IsReady()
	{
		synchronized (m_obj)
		{
			return m_nReadCnt >= 2;
		}
	}

	@Override public int create(int frame_flag)
	{
		LogDebug.i(TAG, "20171027 surfacetexture haschode create " + hashCode());
		int ret=	super.create(frame_flag);
		if(ret<0)return ret;

		m_copy_shader =new CopyShaderEx(m_coord_style);

			m_copy_shader.setShaderListener(m_shader_cb);
			ret = m_copy_shader.init(0, m_copy_style);
		if(ret<0)return ret;

		mTextureID=ShaderUtils.s_genTexId(0, m_texture_id);

		if( mTextureID<0) return -1;
		ret=ShaderUtils.s_setTexParam(0);
		if(ret<0)return ret;

		mThread= new BaseThreadEx();
		mThread.start();


				// Create the SurfaceTexture on the worker thread.
				mThread.SyncQueueEvent(MSG_SURFACETEXTURE_CREATE, new Runnable()
				{
					@Override public void run()
					{
						m_surfaceTexture = new SurfaceTexture(mTextureID);
					}
				});

				// Depends on the queued Runnable having assigned m_surfaceTexture before
				// SyncQueueEvent returns.
				m_surfaceTexture.setOnFrameAvailableListener(this);
		return ret;
	}


	@Override public int drawDst_child()
	{
		if(!IsFrameReady())
			return 0;

		GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
		// Uses the matrix of the last frame latched in drawSelf_child.
		m_surfaceTexture.getTransformMatrix(mTextureMat);
		m_copy_shader.setTextureMat(mTextureMat);

		int ret=m_copy_shader.draw(mTextureID);
		return ret;
	}
	@Override public int drawSelf_child()
	{
		// When the callback refuses the update, the frame stays counted, so a later call still
		// latches it.
		if( m_surfacetex_cb!=null &&  !m_surfacetex_cb.isUpdateTexImage() )
			return 0;
		if(!IsFrameReady())
			return 0;
		if(!IsUpdate())
			return 0;
		// Must run on the thread whose GL context owns the texture, which is the thread that makes
		// the draw calls.
		m_surfaceTexture.updateTexImage();
		if(m_surfacetex_cb!=null )
		{
			m_surfaceTexture.getTransformMatrix(mTextureMat);

			m_surfacetex_cb.onUpdateTexImage(mTextureMat);
		}
		return 0;
	}


	public SurfaceTexture getSurfaceTexture()
	{
		return m_surfaceTexture;
	}

	@Override public int getTextureId()
	{
		return mTextureID;
	}

	@Override public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		// The callback runs while m_obj is held, so IsUpdate and reset on the draw thread wait
		// until it returns.
		synchronized (m_obj)
		{
			m_bIsReady = true;
			m_nReadCnt++;
			if(m_surfacetex_cb!=null)
				m_surfacetex_cb.onFrameAvaiable();
		}
	}

	@Override public void release_child()
	{
		if(mTextureID>0)
		{
			GLES20.glDeleteTextures(1, m_texture_id, 0);
		}

		if(mThread!=null)
		{
			mThread.SyncQueueEvent(MSG_SURFACETEXTURE_RELEASE, new Runnable()
			{
				@Override public void run()
				{
					if (m_surfaceTexture != null)
					{
						m_surfaceTexture.release();
						m_surfaceTexture = null;
					}
				}
			});


			mThread.release();
			mThread=null;
		}

		if(m_copy_shader!=null)
		{
			m_copy_shader.release();
			m_copy_shader=null;
		}
	}



	public void reset()
	{
		synchronized (m_obj)
		{
			m_nReadCnt = 0;
			m_nUpdateCnt = 0;
			LogDebug.i(TAG, "20170509 resetReadyCnt cnt=0  hashcode " + this.hashCode());
		}

	}

	public void setSurfaceTextureCb(SurfaceTextureCb cb)
	{
		m_surfacetex_cb=cb;
	}



}
