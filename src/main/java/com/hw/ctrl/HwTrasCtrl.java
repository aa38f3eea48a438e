/*
 * Runs a hardware transcode: a decoder renders frames onto a SurfaceTexture, a shader draws that
 * texture into the encoder's input surface through EGL, and the encoder consumes what is drawn.
 * The inner listener is handed to native code and exposes create, process and destroy steps.
 * Creation must run in the order EGL, encoder, texture, decoder, because each step uses what the
 * one before it built. A worker thread from threadpool hosts a Handler that creates and releases
 * the SurfaceTexture, and callers block by polling volatile flags. A frame-available flag guarded
 * by objsync is set by the texture callback and consumed by the processing step.
 */
package com.hw.ctrl;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.ixnovia.player.AbstractHW;
import com.hw.filter.BaseDecoder;
import com.hw.filter.BaseEncoder;
import com.hw.filter.CreateFactory;
import com.hw.filter.DecodeCache;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.hw.watermark.CycleBlur;
import com.interf.HwTrasInterf;
import com.ralrito.utils.LogDebug;
import com.renroza.BaseShader;
import com.utils.thread.threadinterf;
import com.utils.thread.threadpool;

import java.lang.ref.WeakReference;

/**
 * 硬编硬解控制类
 * */
@SuppressLint("NewApi")
public class HwTrasCtrl extends AbstractHW {
	private static final String 	TAG 					= "HwTrasCtrl";
	/**
	 * Message codes for Handle_proc; the create message carries the GL texture id in arg1.
	 */
	private static final int		CREATE_SURFACETEXTURE	= 1;
	private static final int		RELEASE_SURFACETEXTURE	= 2;
	
	private HWListen				m_listen				= null;	
	private EglCore					mEglCore				= null;
	private WindowSurface			mEncoderSurface			= null;
	private BaseShader				m_baseShader			= null;
	private SurfaceTexture			m_surTextrue			= null;
	private Surface					m_surface				= null;
	private BaseDecoder 			m_decode				= null;			// 硬编硬解编解码器
	private BaseEncoder 			m_encode				= null;	
	private DecodeCache 			m_dec_cache				= null;
	private Handle_proc				m_handler				= null;
	private threadpool				m_threadpool			= null;
	private RegistInterf			m_regist				= null;
	/**
	 * Guards m_is_avai, which onFrameAvailable sets and stx_is_avail reads and clears.
	 */
	private Object					objsync					= new Object();
	private boolean					m_is_avai				= false;
	private CycleBlur				m_cycleblur				= null;
	/**
	 * GL texture id from the shader; it backs the SurfaceTexture and is passed back to the shader
	 * on every draw.
	 */
	private int						m_texture_id			= 0;
	/**
	 * Counts frames swapped into the encoder surface. It is only ever incremented, so after the
	 * first drawn frame every process call also calls encode.
	 */
	private int						m_avaicnt				= 0;
	
	private int						mEncoderType			= 0;
	private int 					mItemIdx;
	
	// 解码器配置相关
	private int                     nMine					= 0;                    // 解码类型
	private int                     nDecWidth				= 0;                    // 解码视频图像宽度
	private int                     nDecHeight				= 0;                    // 解码视频图像高度
	private int                     nExtraSize				= 0;                    // 视频扩展数据长度
	private int                     nSpsSize				= 0;
	private int                     nPpsSize				= 0;
	/**
	 * When 1, DrawProc uses the decode cache's timing to decide how many times to draw a frame;
	 * any other value draws each frame once at the decoder pts.
	 */
	private int						bFbrConst				= 0;

	// 编码器参数相关
	private int                     nEncWidth				= 0;                    // 编码的图像宽度
	private int                     nEncHeight				= 0;                    // 编码的图像高度
	private int                     nEncBitsRate			= 0;                    // 编码比特率
	private int                     nEncFrameRate			= 0;                    // 编码帧率
	private int						nEncKeyVal				= 0;					// 编码器关键帧间隔
	
	// 循环模糊效果设置
	private int						bIsImgBlur				= 0;
	
	// 角标效果
	private int						bIsWater				= 0;
	private int						nLogoCnt				= 0;
	
	/**
	 * Reaches the controller through a weak reference in create. The flags track three phases:
	 * decoder reached its end, end handling pending, and the whole run finished.
	 */
	private class HWListen implements HwTrasInterf {
		WeakReference<HwTrasCtrl>	m_reference				= null;
		
		boolean						m_bIsDecEof				= false;
		boolean						m_bIsEncProc			= false;
		boolean						m_bIsTotalEof			= false;
		private long				m_end_time				= 0;
		
		/**
		 * 构造函数
		 * */
		public HWListen(HwTrasCtrl tras) {
			m_reference = new WeakReference<HwTrasCtrl>(tras);
		}
		
		// for native pass information
		/*
		 * HW_TRAS_CREATE				创建硬编硬解编解码器
		 **/
		public int HwTrasCreate(int decodetype, int encodetype) {
			int					ret					=	0;
			HwTrasCtrl			tras				=	m_reference.get();
			
			if (tras == null)
				return -1;
			
			m_bIsDecEof = false;
			m_bIsEncProc = false;
			m_bIsTotalEof = false;
			
			ret = createEgl(tras);
			if (ret < 0)
				return ret;
			
			ret = createEncoder(tras, encodetype);
			if (ret < 0)
				return ret;
			
			ret = createTexture(tras);
			if (ret < 0)
				return ret;
			
			ret = createDecoder(tras, decodetype);
			if (ret < 0)
				return ret;
			
			return ret;
		}
		
		/**
		 * HW_TRAS_RELEASE	 释放编解码器
		 * */
		public int HwTrasDetroy() {
			if (getDecoder(HwTrasCtrl.this) != null) {
				getDecoder(HwTrasCtrl.this).release();
				setDecoder(HwTrasCtrl.this, null);
			}
			
			if (getHandler(HwTrasCtrl.this) != null)
				getHandler(HwTrasCtrl.this).release_surface();
			
			if (getThreadpool(HwTrasCtrl.this) != null) {
				if (getHandler(HwTrasCtrl.this) != null) {
					getThreadpool(HwTrasCtrl.this).un_regist(getHandler(HwTrasCtrl.this));
					setHandler(HwTrasCtrl.this, null);
				}
				
				try {
					getThreadpool(HwTrasCtrl.this).stop_thread();
					getThreadpool(HwTrasCtrl.this).interrupt();
					getThreadpool(HwTrasCtrl.this).join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setThreadpool(HwTrasCtrl.this, null);
			}
			
			if (getEncoder(HwTrasCtrl.this) != null) {
				getEncoder(HwTrasCtrl.this).release();
				setEncoder(HwTrasCtrl.this, null);
			}
			
			if (getBaseShader(HwTrasCtrl.this) != null) {
				getBaseShader(HwTrasCtrl.this).release();
				setBaseShader(HwTrasCtrl.this, null);
			}
			
			if (getEncoderSurface(HwTrasCtrl.this) != null) {
				getEncoderSurface(HwTrasCtrl.this).release();
				setEncoderSurface(HwTrasCtrl.this, null);
			}
			
			if (getEglCore(HwTrasCtrl.this) != null) {
				getEglCore(HwTrasCtrl.this).release();
				setEglCore(HwTrasCtrl.this, null);
			}
			
			return 0;
		}
		
		/**
		 * HW_TRAS_PROC					处理数据
		 * */
		public int HwTrasProc(int not_usdinfo) {
			int					ret				= 0;
			
			if (m_bIsTotalEof)
				return 1;
			
			// Encoding starts only after a frame has been drawn. An encode result of 1 marks the
			// whole run finished, but the rest of this call still runs.
			if (getAvailCount(HwTrasCtrl.this) > 0) {
				ret = getEncoder(HwTrasCtrl.this).encode();
				if (ret < 0) {
					return ret;
				} else if (ret == 1)
					m_bIsTotalEof = true;
			}
			
			// After the decoder ends, end_proc gates the encoder's end-of-stream signal. Because
			// end_proc returns 1, set_eof is sent on the first call after the decoder ends, and
			// only once.
			if (m_bIsEncProc) {
				ret = end_proc();
				if (ret == 1) {
					getEncoder(HwTrasCtrl.this).set_eof();
					m_bIsEncProc = false;
					LogDebug.i(TAG, "20160531 blur eof diff " + (System.currentTimeMillis() - m_end_time));
					ret = 0;
				}
			}
			
			// Once the decoder has ended, only the encoder side runs, and its result is returned.
			if (m_bIsDecEof)
				return ret;
			
			// A decode result of 18 gives 0 with nothing drawn. A result of 1 starts the end
			// phase. A result of 6 waits for a frame and draws it at the decoder pts. Any other
			// value is returned unchanged.
			ret = getDecoder(HwTrasCtrl.this).decode();
			if (ret < 0)
				return ret;
			else if (ret == 18)
				return 0;
			else if (ret == 1) {
				m_bIsDecEof = true;
				m_bIsEncProc = true;
				m_end_time = System.currentTimeMillis();
				LogDebug.i(TAG, "20160531 hw tras decode proc eof");
				return 0;
			} else if (ret == 6) {
				long		t0			= System.currentTimeMillis();
				// 等待获取texture surface数据有效
				while (!isAvailable(HwTrasCtrl.this)) {
					try {
						Thread.currentThread().sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				long		tm			= System.currentTimeMillis() - t0;
				t0 = System.currentTimeMillis();
				ret = drawFrame(HwTrasCtrl.this, getDecoder(HwTrasCtrl.this).get_pts());
				if (ret < 0)
					return ret;
				tm = System.currentTimeMillis() - t0;
				return 0;
			}
			
			return ret;
		}
		
		private int end_proc() {
			return 1;
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private class Handle_proc extends Handler implements SurfaceTexture.OnFrameAvailableListener{
		private volatile boolean	m_bIsCreated			= false;
		private volatile boolean	m_bIsReleased			= false;
		
		
		@Override
		public void onFrameAvailable(SurfaceTexture surface) {
			// The flag is set under the same lock that stx_is_avail uses, so a signal is not lost
			// between its read and its clear.
			synchronized(getSyncLock(HwTrasCtrl.this)) {
				setAvailable(HwTrasCtrl.this, true);
			}
		}
		
		
		public void create_surface(int texture) {
			Message		msg = null;
			
			setSurfaceTexture(HwTrasCtrl.this, null);
			msg = obtainMessage();
			msg.what = CREATE_SURFACETEXTURE;
			msg.arg1 = texture;
			getHandler(HwTrasCtrl.this).sendMessage(msg);
			// If interrupted, it returns before creation finishes; the texture may then still be
			// null, and get_surface checks for that.
			while (!m_bIsCreated) {
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return ;
				}
			}
		}
		
		
		public void release_surface() {
			Message		msg		= null;
			
			msg = obtainMessage();
			msg.what = RELEASE_SURFACETEXTURE;
			getHandler(HwTrasCtrl.this).sendMessage(msg);
			while (!m_bIsReleased) {
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return ;
				}
			}
		}

		
		public SurfaceTexture get_texture() {
			return getSurfaceTexture(HwTrasCtrl.this);
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CREATE_SURFACETEXTURE:
				{
					int		texture_id	= msg.arg1;
					
					// Binds the SurfaceTexture to the GL texture. Registering this handler as
					// listener routes each new decoded frame into the available flag.
					setSurfaceTexture(HwTrasCtrl.this, new SurfaceTexture(texture_id));
					if (getSurfaceTexture(HwTrasCtrl.this) == null)
						return ;
					
					getSurfaceTexture(HwTrasCtrl.this).setOnFrameAvailableListener(this);
					m_bIsCreated = true;
					break;
				}
				case RELEASE_SURFACETEXTURE:
				{
					// The released flag is set even when there was no texture, so the waiting
					// caller always returns.
					if (getSurfaceTexture(HwTrasCtrl.this) != null) {
						getSurfaceTexture(HwTrasCtrl.this).release();
						setSurfaceTexture(HwTrasCtrl.this, null);
					}
					
					m_bIsReleased = true;
					break;
				}
			}
		}
	}
	
	/**
	 * create_pool passes this object to threadpool.regist and polls is_regist. regist builds the
	 * Handle_proc and reports that it is done through a volatile flag.
	 */
	private class RegistInterf implements threadinterf{
		private volatile boolean m_bIsRegist = false;
		
		@Override
		public int regist() {
			setHandler(HwTrasCtrl.this, new Handle_proc());
			if (getHandler(HwTrasCtrl.this) == null)
				return -1;
			
			m_bIsRegist = true;
			return 0;
		}
		
		public boolean is_regist() {
			return m_bIsRegist;
		}
	}
	
	/**
	 * These static accessors take the instance explicitly; the inner classes reach the
	 * controller's fields through them.
	 */
	private static EglCore getEglCore(HwTrasCtrl tras) {
		return tras.mEglCore;
	}
	
	private static void setEglCore(HwTrasCtrl tras, EglCore eglCore) {
		tras.mEglCore = eglCore;
	}
	
	private static WindowSurface getEncoderSurface(HwTrasCtrl tras) {
		return tras.mEncoderSurface;
	}
	
	private static void setEncoderSurface(HwTrasCtrl tras, WindowSurface wind) {
		tras.mEncoderSurface = wind;
	}
	
	private static BaseShader getBaseShader(HwTrasCtrl tras) {
		return tras.m_baseShader;
	}
	
	private static void setBaseShader(HwTrasCtrl tras, BaseShader shader) {
		tras.m_baseShader = shader;
	}
	
	private static Object getSyncLock(HwTrasCtrl tras) {
		return tras.objsync;
	}
	
	private static void setAvailable(HwTrasCtrl tras, boolean is_avail) {
		tras.m_is_avai = is_avail;
	}
	
	private static int getAvailCount(HwTrasCtrl tras) {
		return tras.m_avaicnt;
	}
	
	private static SurfaceTexture getSurfaceTexture(HwTrasCtrl tras) {
		return tras.m_surTextrue;
	}
	
	private static void setSurfaceTexture(HwTrasCtrl tras, SurfaceTexture surtex) {
		tras.m_surTextrue = surtex;
	}
	
	private static threadpool getThreadpool(HwTrasCtrl tras) {
		return tras.m_threadpool;
	}
	
	private static void setThreadpool(HwTrasCtrl tras, threadpool thread) {
		tras.m_threadpool = thread;
	}
	
	private static Handle_proc getHandler(HwTrasCtrl tras) {
		return tras.m_handler;
	}
	
	private static void setHandler(HwTrasCtrl tras, Handle_proc proc) {
		tras.m_handler = proc;
	}
	
	private static BaseDecoder getDecoder(HwTrasCtrl tras) {
		return tras.m_decode;
	}
	
	private static void setDecoder(HwTrasCtrl tras, BaseDecoder decoder) {
		tras.m_decode = decoder;
	}
	
	private static BaseEncoder getEncoder(HwTrasCtrl tras) {
		return tras.m_encode;
	}
	
	private static void setEncoder(HwTrasCtrl tras, BaseEncoder encoder) {
		tras.m_encode = encoder;
	}
	
	private static boolean isAvailable(HwTrasCtrl tras) {
		return tras.stx_is_avail();
	}
	
	private static int drawFrame(HwTrasCtrl tras, long preTime) {
		return tras.DrawProc(preTime);
	}
	
	private static int createDecoder(HwTrasCtrl tras, int decodeType) {
		return tras.create_decoder(decodeType);
	}
	
	private static int createEgl(HwTrasCtrl tras) {
		return tras.create_egl();
	}
	
	private static int createEncoder(HwTrasCtrl tras, int encodeType) {
		return tras.create_encoder(encodeType);
	}
	
	private static int createTexture(HwTrasCtrl tras) {
		return tras.create_texture();
	}
	
	/**
	 * Tests and clears the flag under the lock, so it returns true at most once per signal.
	 * Several callbacks that arrive before a check count as one.
	 */
	private boolean stx_is_avail() {
		boolean is_avaible = false;
		
		synchronized(objsync) {
			if (m_is_avai) {
				is_avaible = true;
				m_is_avai = false;
			}
		}
		
		return is_avaible;
	}
	
	/**
	 * Draws the latched image at the encoder's size, stamps it with dstTime scaled by 1000 (33333
	 * becomes 33333000), tells the cache a frame was delivered, then swaps the buffers to submit
	 * it to the encoder.
	 */
	private int detail_draw(long dstTime) {
		BaseEncoder 	enc 			= null;
		int				ret				= 0;
		
		
		enc = getEncoder(HwTrasCtrl.this);
		// 讲图像绘制到离屏的surface texture中
		GLES20.glViewport(0, 0, enc.get_width(), enc.get_height());
		ret = getBaseShader(HwTrasCtrl.this).proc(getSurfaceTexture(HwTrasCtrl.this), 0, m_texture_id, true, 1.0f, 1.0f);
		if (ret < 0)
			return ret;
		
		// 将编码器的surface window设置当前线程位硬编输入, 绘制当前视频图像到离屏编码surface上
		getEncoderSurface(HwTrasCtrl.this).setPresentationTime(dstTime * 1000);
		m_dec_cache.after_deliver();
		getEncoderSurface(HwTrasCtrl.this).swapBuffers();
		m_avaicnt++;
		return ret;
	}
	
	/**
	 * 绘制图像
	 * */
	private int DrawProc(long preTime) {
		int			ret 			= 0;
		long		dstTime			= 0;
		long		postTime		= 0;
		
		ret = getEncoderSurface(HwTrasCtrl.this).makeCurrent();
		if (ret < 0)
			return ret;
		
		getSurfaceTexture(this).updateTexImage();
		if (bFbrConst != 1) {
			ret = detail_draw(preTime);
			return ret;
		}
		
		while (true) {
			dstTime = m_dec_cache.get_dst_time();
			postTime = m_dec_cache.get_cache_time();
			if (dstTime > postTime)
				break;
			
			if (dstTime <= preTime) {
				ret = detail_draw(dstTime);
				if (ret < 0)
					return ret;
				LogDebug.i(TAG, "20170215 draw the last time dstTime " + dstTime + " preTime " + preTime);
			} else {
				if ((dstTime - preTime) < (postTime - dstTime)) {
					ret = detail_draw(dstTime);
					if (ret < 0)
						return ret;
					LogDebug.i(TAG, "20170215 draw dist pre near, draw now, preTime " + preTime + " dstTime " + dstTime + " postTime " + postTime);
				} else {
					LogDebug.i(TAG, "20170215 no draw dist post near, next draw, preTime " + preTime + " dstTime " + dstTime + " postTime " + postTime);
					break;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * 创建可以显示的texture view
	 * */
	private Surface get_surface() {
		Surface			surface = null;
		int				ret		= 0;
		
		m_texture_id = getBaseShader(HwTrasCtrl.this).getTextureId();
		if (m_texture_id < 0)
			return surface;
		
		ret = create_pool();
		if (ret < 0)
			return surface;
		
		getHandler(HwTrasCtrl.this).create_surface(m_texture_id);
		setSurfaceTexture(HwTrasCtrl.this, getHandler(HwTrasCtrl.this).get_texture());
		if (getSurfaceTexture(HwTrasCtrl.this) == null)
			return surface;
		
		surface = new Surface(getSurfaceTexture(HwTrasCtrl.this));
		return surface;
	}
	
	/**
	 * 创建线程池，并且等待主线程创建texture view
	 * */
	private int create_pool() {
		threadpool			thread		= null;
		int					ret			= 0;
		
		setThreadpool(HwTrasCtrl.this, new threadpool());
		thread = getThreadpool(HwTrasCtrl.this);
		thread.start();
		while (!thread.is_started()) {
			try {
				Thread.currentThread().sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		
		m_regist = new RegistInterf();
		ret = thread.regist((threadinterf)m_regist);
		if (ret < 0)
			return ret;
		
		while (!m_regist.is_regist()) {
			try {
				Thread.currentThread().sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return ret;
			}
		}
		
		return ret;
	}

	/**
	 * OpenGL创建
	 * */
	private int create_egl() {
		setEglCore(this, new EglCore(null, 1));
		return 0;
	}
	
	/**
	 * 创建textureview
	 * */
	private int create_texture() {
		int				ret 	= 0;
		
		setBaseShader(HwTrasCtrl.this, new BaseShader());
		ret = getBaseShader(HwTrasCtrl.this).init(0);
		if (ret < 0)
			return ret;
		
		m_surface = get_surface();
		if (m_surface == null)
			return -1;
		
		return ret;
	}
	
	/**
	 * 创建编码器
	 * */
	private int create_encoder(int encodeType) {
		int						ret					= -1;
		WindowSurface			window				= null;
		
		setEncoder(this, CreateFactory.get_encode(encodeType, mItemIdx, mEncoderType));
		if (getEncoder(HwTrasCtrl.this) == null)
			return ret;
		
		getEncoder(HwTrasCtrl.this).tras_enc_param(nEncWidth, nEncHeight, nEncBitsRate, nEncFrameRate, nEncKeyVal);
		ret = getEncoder(HwTrasCtrl.this).init();
		if (ret < 0)
			return ret;
		
		// 开始录制
		getEncoder(HwTrasCtrl.this).start_record();
		// 创建OpenGL离屏渲染
		setEncoderSurface(HwTrasCtrl.this, new WindowSurface(getEglCore(HwTrasCtrl.this), getEncoder(HwTrasCtrl.this).getInputSurface(), false));
		window = getEncoderSurface(HwTrasCtrl.this);
		
		ret = window.makeCurrent();
		return ret;
	}
	
	/**
	 * 创建硬解编解码器
	 * */
	private int create_decoder(int decodeType) {
		BaseDecoder					dec				= null;
		int							ret				= -1;
		
		setDecoder(this, CreateFactory.get_decode(decodeType, mItemIdx));
		dec = getDecoder(this);
		if (dec == null)
			return ret;
		
		dec.tras_dec_info(nMine, nDecWidth, nDecHeight, nExtraSize, nSpsSize, nPpsSize, bFbrConst);
		m_dec_cache = new DecodeCache();
		m_dec_cache.set_fps(nEncFrameRate);
		
		// 设置视频解码器相关的配置信息
		return dec.create(m_surface, m_dec_cache);												
	}
	
	/**
	 * 硬编硬解控制类
	 * */
	public HwTrasCtrl(int idx) {
		mItemIdx = idx;
	}
	
	@Override
	public int init() {
		m_listen = new HWListen(this);
		return 0;
	}

	@Override
	public int release() {
		m_listen = null;
		return 0;
	}

	
	@Override
	public int setSurface(Surface surface) {
		return 0;
	}

	@Override
	public int SethwListener() {
		if (m_listen == null)
			return -1;
		
		return SetHWTrasListen(m_listen);
	}

	/**
	 * Fixes the output at 360x640 and 30 fps. Bitrate and key-frame interval keep their current
	 * values, which default to 0.
	 */
	public int test_create(int decodetype, int encodetype) {
		nEncWidth = 360;
		nEncHeight = 640;
		nEncFrameRate = 30;
		return m_listen.HwTrasCreate(decodetype, encodetype);
	}
	
	public void test_destory() {
		m_listen.HwTrasDetroy();
	}
	
	public int test_proc() {
		return m_listen.HwTrasProc(0);
	}
	
	private native int SetHWTrasListen(HWListen tarns_interf);
	
}
