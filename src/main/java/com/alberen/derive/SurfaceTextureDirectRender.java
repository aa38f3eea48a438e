/*
 * Stand-alone SurfaceTexture renderer that manages its own lifecycle instead of extending
 * RenderObj. create sets up the copy shader, a texture and a SurfaceTexture made on a worker
 * thread. draw can first latch the newest frame and then copies the texture with the shader. Frame
 * arrival is a single flag rather than a count, so several frames that arrive between draws
 * collapse into one updateTexImage call.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.ShaderUtils;
import com.alberen.utils.SurfaceTextureCb;
import com.utils.thread.BaseThreadEx;

public class SurfaceTextureDirectRender implements SurfaceTexture.OnFrameAvailableListener
{
	private final static String TAG = "SurfaceTextureRender";
	private final static int SHADER_STYLE = 0;
	private CopyShaderEx m_copy_shader= null;
	private int[] m_texture_id= new int[1];
	private int mTextureID=-12345;
	private SurfaceTexture	m_surfaceTexture;
	/**
	 * Set by the first frame callback and never cleared, so draw stays enabled from then on.
	 */
	private boolean m_bReady=false;
	private boolean m_bIsUpdate=false;

	private BaseThreadEx mThread=null;
	private static final int MSG_SURFACETEXTURE_CREATE=1;
	private static final int MSG_SURFACETEXTURE_RELEASE=2;
	private Object m_sync_obj=new Object();
	private float[] mTextureMat=new float[16];
	private SurfaceTextureCb m_surfacetex_cb=null;

	private int m_copy_style;
	private int m_coord_style=1;
	private ShaderCb m_shader_cb=null;
	private int frameIdx=0;
	public SurfaceTextureDirectRender(int copy_style)
	{
		m_copy_style=copy_style;
	}

	public void setShaderListener(ShaderCb shader_cb)
	{
		m_shader_cb=shader_cb;
	}
	private  boolean IsReady()
	{
		synchronized (m_sync_obj)
		{
			return m_bReady;
		}
	}
	/**
	 * Reads and clears the pending flag in one locked step, so no frame callback can set it
	 * between the read and the clear without being seen.
	 */
	private boolean IsUpdate()
	{
		synchronized (m_sync_obj)
		{
			boolean bIsUpdate= m_bIsUpdate;
			if(bIsUpdate)m_bIsUpdate=false;
			return bIsUpdate;
		}
	}

	public int create()
	{
		int ret;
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

		// Relies on SyncQueueEvent having run the Runnable that assigns m_surfaceTexture before it
		// returns.
		m_surfaceTexture.setOnFrameAvailableListener(this);
		return ret;
	}

	public void setViewPort(int x,int y,int w,int h)
	{
		GLES20.glViewport(x, y, w, h);
	}

	/**
	 * Returns 0 without drawing until the first frame has arrived. When bUpdateTexImage is false,
	 * it redraws whatever frame was last latched.
	 */
	public int draw(boolean bUpdateTexImage)
	{

		if( !IsReady())
			return 0;

		if(bUpdateTexImage)
			updateTexImage();

		m_surfaceTexture.getTransformMatrix(mTextureMat);
		m_copy_shader.setTextureMat(mTextureMat);


		int ret=m_copy_shader.draw(mTextureID);
		// frameIdx counts only draws that returned a non-negative result, and is used only for
		// logging.
		if(ret>=0)
		{
			LogDebug.i(TAG, "draw the frame " + frameIdx);
			frameIdx++;
		}

		return ret;
	}

	public int updateTexImage()
	{
		// When the callback refuses the update, m_bIsUpdate stays set, so the pending frame is
		// latched on a later call.
		if( m_surfacetex_cb!=null &&  !m_surfacetex_cb.isUpdateTexImage() )
			return 0;

		if(!IsUpdate())return 0;
		m_surfaceTexture.updateTexImage();
		if(m_surfacetex_cb!=null)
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

	public int getTextureId()
	{
		return mTextureID;
	}

	@Override public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		synchronized (m_sync_obj)
		{
			m_bReady = true;
			m_bIsUpdate = true;
			if(m_surfacetex_cb!=null)
				m_surfacetex_cb.onFrameAvaiable();
		}
	}

	public void release()
	{

		// Releases the SurfaceTexture on the worker thread that created it, and only then stops
		// that thread.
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


		if(mTextureID>0)
		{
			GLES20.glDeleteTextures(1, m_texture_id, 0);
		}

		if(m_copy_shader!=null)
		{
			m_copy_shader.release();
			m_copy_shader=null;
		}
	}

	public void setSurfaceTextureCb(SurfaceTextureCb cb)
	{
		m_surfacetex_cb=cb;
	}



}
