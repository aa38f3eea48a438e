/*
 * Records the device screen to an MP4 file with H.264 video and AAC audio. init() starts a worker
 * thread, and start() refuses to run without it. start() builds the chain in order: the muxer,
 * then the hardware encoder, then a render environment that draws into the encoder's input
 * surface, then a SurfaceTexture-backed Surface, then the screen recorder that draws into that
 * Surface. Each rendered frame copies the latest screen texture into the encoder, whose output
 * comes back through m_vid_upload_interf to the muxer. Audio reaches the same muxer from outside
 * through onCapAAC and set_extra.
 */
package com.lorriro.media;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.view.Surface;

import com.interf.video_cap_interf;
import com.ralrito.utils.LogDebug;
import com.alberen.shader.SurfaceTextureManager;
import com.alberen.utils.CopyShaderEx;
import com.lorriro.codec.SLHWEncodeAsyncCtrl;
import com.lorriro.render.SLRenderEnv;
import com.utils.base.BaseRecord;
import com.utils.thread.BaseThreadEx;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SLScreenRecordMgr {
	private static final String TAG = SLScreenRecordMgr.class.getSimpleName();
    
    private SLScreenRecord m_record = null;
    private BaseThreadEx m_thread = null;
    private SLRenderEnv m_render = null;
    private SurfaceTextureManager m_surfaceMgr = null;	
	private Surface m_surface = null;
	    
    /**
     * The encoder is created with this object's video callback, so its encoded frames reach
     * m_mp4_recoder.
     */
    private SLHWEncodeAsyncCtrl mVideoEncoder = null;
    private BaseRecord m_mp4_recoder = null;
    

	/**
	 * These are passed to begin_h264_aac as the channel count and the audio sample rate.
	 */
	private static final int s_nChannels = 1;
	private static final int s_nAudSampleRt = 44100;
	private static final int s_aac_style = 1;
	
	
	private boolean		m_bIsTestUpload = true;	
	//test upload data to check data is valid
	private FileOutputStream m_outputStream = null;
	private String m_strFile = "";
	private byte[] m_upload_data = null;
	private int m_upload_size = 0;

    /*
     * 构造
     */
    public SLScreenRecordMgr() {
    }
    
    private void test_upload_h264(ByteBuffer buff, int nUploadSize) {
		try {
			if(m_bIsTestUpload == false) {
				return;
			}
			
			if(m_outputStream == null) {
				m_strFile = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+".264";	
				m_outputStream = new FileOutputStream(m_strFile);
			}
				
			if(m_outputStream != null) {
				if(nUploadSize > m_upload_size) {
					m_upload_data = null; //clear old				
					m_upload_data = new byte[nUploadSize];
					m_upload_size = nUploadSize;
					LogDebug.i(TAG, "upload size "+nUploadSize);
				}
					
				LogDebug.i(TAG, "get m_upload_data "+nUploadSize+" capability "+buff.capacity());
				buff.get(m_upload_data, 0, nUploadSize);				
				m_outputStream.write(m_upload_data, 0, nUploadSize);
				//reset pos
				buff.rewind();
			}
				
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    }
    
    
    /**
     * The result is the thread's start result, and a negative value means failure. start() returns
     * -1 if this was not called first.
     */
    public int init() {
    	LogDebug.i(TAG, "init enter");
    	//start thread
        m_thread = new BaseThreadEx();
		int nRet = m_thread.start();	
		if(nRet >= 0) {	    	
			LogDebug.i(TAG, "init success");
		}		
		return nRet;
    }
    
	/*
	 * 开始
	 */
	public int start(final MediaProjectionManager i_projection_mgr, final Intent i_intent, final int i_nWidth, final int i_nHeight, final String i_strPath) {
		LogDebug.i(TAG, "start enter");
		
		// This stays -1 when init() has not created the thread. Otherwise it holds the last step's
		// result, so the first negative step is what the caller sees.
		int nRet = -1;
		if(m_thread != null) {
			//create muxer
			m_mp4_recoder = new BaseRecord();
			// The muxer has to exist before the encoder, because encoded frames are forwarded to
			// it as soon as they arrive. On a later failure it stays assigned and is freed by
			// release().
			nRet = m_mp4_recoder.init(m_record_listen);
			if (nRet >= 0) {
				nRet = m_mp4_recoder.begin_h264_aac(s_nChannels, 0, i_nWidth, i_nHeight, s_nAudSampleRt, i_strPath);
				if (nRet >= 0) {
					//create encoder
					mVideoEncoder = new SLHWEncodeAsyncCtrl();
					nRet = mVideoEncoder.init(m_vid_upload_interf, i_nWidth, i_nHeight, 1843200, 15, 1, 0);
					if (nRet < 0) {
						LogDebug.e(TAG,"openLiveEncodeInternal() error! mLiveEncoder.init() = " + nRet);
						// Only the encoder is released here; the muxer is left for release().
						mVideoEncoder.release();
						mVideoEncoder = null;
						return -1;
					}

				    m_render = new SLRenderEnv();
					// The render target is the encoder's input surface, so whatever the callback
					// draws becomes encoder input.
					m_render.init(true, i_nWidth, i_nHeight, mVideoEncoder.getSurface());
					// The SurfaceTexture and its Surface are created inside a render-environment
					// event. The m_surface handed to m_record.start below is the one set here, and
					// it is null unless this runnable has finished by then.
					m_render.SyncQueueEvent(0, new Runnable() {
						@Override
						public void run() {
							m_surfaceMgr = new SurfaceTextureManager();
							m_surfaceMgr.init();
							m_surfaceMgr.getSurfaceTexture().setDefaultBufferSize(i_nWidth, i_nHeight);

							m_surface = new Surface(m_surfaceMgr.getSurfaceTexture());
						}
					});

					// These callbacks draw each frame. The shader is created in init(), used in
					// draw() and freed in release(), together with the shared surface objects.
					m_render.addCallback(new SLRenderEnv.glDrawCallback() {
						private CopyShaderEx	m_shader = null;
						private final float[]	m_texMatrix = new float[16];

						@Override
						public int nodraw() {
							return 0;
						}
						
						@Override
						public int init() {
							m_shader = new CopyShaderEx(1);
							m_shader.init(0, 1);
							return 0;
						}
						
						@Override
						public int draw() {
							//render surface bmp
							if(m_surfaceMgr.IsReady()) {					
								m_surfaceMgr.getSurfaceTexture().updateTexImage();
	                            m_surfaceMgr.getSurfaceTexture().getTransformMatrix(m_texMatrix);
	                            
	                            m_shader.setTextureMat(m_texMatrix);
	                            m_shader.draw(m_surfaceMgr.getTextureId());
							}
							return 0;
						}
						
						 @Override
				         public int release() {
							if(m_shader != null) {
								m_shader.release();
								m_shader = null;
							}

							if(m_surfaceMgr != null) {
								if(m_surface != null)
								{
									m_surface.release();
									m_surface = null;
								}
								m_surfaceMgr.release();
								m_surfaceMgr = null;
							}
							return 0;
						}
					});

					//begin
					m_record = new SLScreenRecord();
					// The recorder runs on the worker thread's handler and draws into m_surface,
					// which closes the loop from the screen to the texture, the encoder and the
					// file.
					nRet = m_record.start(i_projection_mgr,m_thread.getHandler(), i_intent, i_nWidth, i_nHeight, m_surface);
					if(nRet >= 0) {
						LogDebug.i(TAG, "start end====");
					}
				}
			}
		}		
		
		return nRet;
	}    
    
    
    
    /*
     * 释放
     */
    public void release() {
    	// Teardown goes from producer to consumer: recorder, renderer, encoder, muxer and last the
    	// thread. Each field is set to null, so the callbacks' null checks stop forwarding and a
    	// second call does nothing.
    	LogDebug.i(TAG, "release enter");
    	if(m_record != null) {
    		m_record.release();
    		m_record = null;
    	}
    	
    	if(m_render != null) {
			m_render.release();
			m_render = null;
		}
    	
    	
    	if(mVideoEncoder != null) {
            mVideoEncoder.release();
			mVideoEncoder = null;
		}
	     
		
		if(m_mp4_recoder != null) {//muxer
			m_mp4_recoder.release();
			m_mp4_recoder = null;
		}

    	if(m_thread != null) {
		  m_thread.release();
		  m_thread = null;
		}

		LogDebug.i(TAG, "release end");
    }
    
 	
 	////////////// 替换为ts 的cap系列函数/////////////////////////
    
    /**
     * 回调 数据
	 *  @param data_buff 数据
	 *  @param offset 偏移
	 *  @param data_len 数据长度
	 *  @param pts 时间戳
	 *  @param flags 标志
     *  */
    public int onCapAAC(ByteBuffer data_buff, int offset, int data_len, long pts, int flags) {

		// Audio that arrives before start() or after release() is dropped, and the result is 0 in
		// every case.
		if(m_mp4_recoder != null) {
			LogDebug.i(TAG, "capcb audio cap aac size "+data_len+" time "+pts);
			m_mp4_recoder.onCapAAC(data_buff, offset, data_len, pts, flags);
		}
		return 0;
	}
	
	/**
	 * 设置配置帧
	 * @param data_buff
	 * @param data_len
	 */
	public int set_extra(ByteBuffer data_buff, int data_len) {
		// The audio configuration frame is forwarded only while a muxer exists; otherwise it is
		// ignored.
		if(m_mp4_recoder != null) {
			LogDebug.i(TAG, "20170630 audio cap set extra size "+data_len);
			m_mp4_recoder.set_extra(data_buff, data_len);
		}		
		return 0;
	}	
	
	/**
   	 * 视频采集上报回调
	 * @param buff 数据
	 * @param data_len 数据长度
	 * @param sys_pts 系统时间戳
	 * @param pts 帧对应的时间戳
	 * @param frame_type 帧类型
     *  */	
    private video_cap_interf m_vid_upload_interf = new video_cap_interf()
    {
		@Override
		public int onCapEs(final ByteBuffer buff, final int data_len, final long sys_pts, final long pts,
				final int i_frame_type) {
			// Encoded video is forwarded only while a muxer exists, and the result is 0 either
			// way. Encoder errors are only logged, and EOF and flag events are ignored.
			if(m_mp4_recoder != null) {
				m_mp4_recoder.onCapEs(buff, data_len, sys_pts, pts, i_frame_type);
			}
			LogDebug.i(TAG, "capcb video onCap time flag "+i_frame_type+" size "+data_len+" systime "+sys_pts);
			return 0;
		}

		@Override
		public int onEof() {
			return 0;
		}

		@Override
		public int onErr(int err) {
			LogDebug.e(TAG,"capture video err  err "+err);
			return 0;
		}
		
		@Override
		public int onFlag(int flag) {
			return 0;
		}

		@Override
		public void onPreEncodeNotify(long ptsUsec) {
		}

    };
    
	/*
     * 文件回调
     */
    private BaseRecord.record_listen m_record_listen = new BaseRecord.record_listen() {
		
		@Override
		public void onRecordErr(int enum_mux_error, int extra) {
			// Muxer errors are only logged and completion is ignored, so a failed recording is not
			// stopped or reported to the caller.
			LogDebug.e(TAG, "onRecordErr what "+enum_mux_error);
			
		}
		
		@Override
		public void onRecordComplete() {
			
		}
	};
}
