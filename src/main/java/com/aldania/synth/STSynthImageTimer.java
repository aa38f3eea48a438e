/*
 * Drives frame-by-frame image synthesis through an IMSynthTimer and reports completion or errors
 * to a user listener on a Looper thread. begin() starts the image synth; when this instance owns
 * the clock it also starts a pool thread that calls SynthRunProc, and when audio mixing is on it
 * creates a silence PCM source. Each SynthRunProc call either waits on the external time-sync
 * callback or advances one frame, publishing its time and pulling silence PCM. Listeners and the
 * main-ref and audio-mix flags are read inside begin(), so they must be set before it. clean()
 * stops the thread, clears both state flags and drops pending messages.
 */
package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.aldania.image.IMSynthTimer;
import com.aldania.utils.SUSilencePCM;
import com.aldania.utils.SUSpeedCb;
import com.ralrito.utils.LogDebug;
import com.utils.base.UrlAttr;
import com.utils.thread.BaseThreadPool;

import java.nio.ByteBuffer;

//===================================================================
/*图像时间长度特征合成，需要一个独立的合成线程*/

public class STSynthImageTimer extends STAbstractSynth{
	
	private final static String TAG = "STSynthImageTimer";
	
	/**
	 * Message codes posted from the synthesis thread to EventHandler, which turns them into
	 * listener callbacks.
	 */
	private final static int IMG_MSG_COMPLETE				   =  2;
	private final static int IMG_MSG_ERR					   =  3;
	
	private boolean m_bMainRef					   = false;//是否引用播放器挂钟
	private STTimeSyncCb    m_timesync_cb           =   null;
	private STSingleListen 	    m_ui_synth_listen       =   null;//对用户层的listen
	private BaseThreadPool						m_thread						=   null;//合成线程
	private IMSynthTimer		 m_synth_img			= null;
	private SUSilencePCM m_silenc_pcm = null;//当画面单独合成时，利用回调给ui层做静音数据。

	private boolean m_bReady						=   false;//合成准备完毕
	/**
	 * Keeps IMG_MSG_COMPLETE to one post per begin; clean() clears it.
	 */
	private boolean	m_bSendComplete					=   false;//合成完成是否已经给出了信息
	private boolean  m_bAudMix					   =   false;//是否需要音频输出
	private pcm_cap_interf  m_ui_pcm_listen			  =  null;//对用户的pcm响应
	/**
	 * Passes PCM from the silence source to the UI listener only while audio mixing is on; onErr
	 * is forwarded regardless of that flag.
	 */
	private pcm_cap_interf  m_inner_pcm_interf = new pcm_cap_interf() {
		
		@Override
		public int onPCMInfoReady(int nb_channel, int samplert, int depth) {
			int nRet = 0;
			if (STSynthImageTimer.this.is_aud_mix()) {
				nRet = STSynthImageTimer.this.m_ui_pcm_listen.onPCMInfoReady(nb_channel, samplert, depth);
			}
			LogDebug.i(TAG, "pcm info channels " + nb_channel + " samplert " + samplert + " bits " + depth);
			return nRet;
		}
		@Override
		public int onCapPCM(ByteBuffer cap_buf, int nbyte_len, long time_pts,
				int b_end) {
			int nRet = 0;
			if (STSynthImageTimer.this.is_aud_mix()) {
				return STSynthImageTimer.this.m_ui_pcm_listen.onCapPCM(cap_buf, nbyte_len, time_pts, b_end);
			}
			return nRet;
		}
		@Override
		public int onErr(int nErr) {
			return STSynthImageTimer.this.m_ui_pcm_listen.onErr(nErr);
		}
	};
	/**
	 * Both speed queries go straight to m_timesync_cb, so it must be set whenever the silence
	 * source can call them.
	 */
	private SUSpeedCb		m_inner_speed_interf = new SUSpeedCb() {
		
		@Override
		public int GetSpeedTempo(long time_pts) {
			return STSynthImageTimer.this.m_timesync_cb.GetSpeedTempo(time_pts);
		}
		
		@Override
		public int GetSpeedTempoRatio(long time_pts) {			
			return  STSynthImageTimer.this.m_timesync_cb.GetSpeedTempoRatio(time_pts);
		}
	};
	private EventHandler					mEventHandler					=   null;//一样要用于消息交换
	
	//////////////////////
	public STSynthImageTimer(){
		m_synth_img = new IMSynthTimer();
		pri_init_handler();
	}
	
	private void clean(){
		if (m_thread != null) {
			m_thread.release();
			m_thread = null;
		}	
		setReady(false);
		sendComplete(false);
		// Drops queued complete or error messages so a stale callback is not delivered after reset
		// or release.
		mEventHandler.removeCallbacksAndMessages(null);
	}
	private int init_aud_silence(){
		int nRet = 0;
		// Without both listeners no silence source is built and -1 is returned; begin() does not
		// check this result.
		if (m_ui_pcm_listen == null || m_timesync_cb == null) {
			LogDebug.e(TAG, "listen null not create aud silence");
			nRet = -1;
		}else {
			if (this.is_aud_mix()) {
				m_silenc_pcm = new SUSilencePCM();
				m_silenc_pcm.setPcmListen(m_inner_pcm_interf);
				m_silenc_pcm.setSpeedListen(m_inner_speed_interf);
			}
		}
		return nRet;
	}
	private boolean  isReady()
	{
		return m_bReady;
	}
	private boolean isSendComplete(){
		return m_bSendComplete;
	}
	private boolean is_aud_mix(){
		return m_bAudMix;
	}
	
	private class thread_im implements BaseThreadPool.thread_pool_listen{
        public thread_im(){

        }		
		public int onProc() {
			int nRet = 0;
			nRet  = SynthRunProc();
			// Only negative results are logged as failures.
			if(nRet != 3 && nRet < 0){
				LogDebug.e(TAG, "run proc fail");
			}
			return nRet;
		};		
	}
	@Override
	public void changeToMain() {
		 
		
	}
	private void pri_init_handler(){
		Looper looper             = null;
		// Prefers the calling thread's looper, falling back to the main looper, so listener
		// callbacks run on that thread.
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler     = new EventHandler(looper);
		}else if((looper = Looper.getMainLooper()) != null){
			mEventHandler     = new EventHandler(looper);
		}
	}
	
	private void pri_send_msg(int what){
		Message m = mEventHandler.obtainMessage();
		m.what     = what;
		if (mEventHandler != null) {
		    mEventHandler.sendMessage(m);
		}
	}
	@Override
	public void SetRendSyncValid() {
		
	}
	
	private void sendComplete(boolean  bcomplete){
		m_bSendComplete = bcomplete;
	}
	private void setReady(boolean bReady){
		m_bReady  =   bReady;
	}
	@Override
	public int SynthRunProc() {
		// 3 is the idle result, returned when not ready, when rendering would block, or after
		// completion.
		int nRet = 3;
		if (this.isReady()) {
			int nRend = 0;
			// Without the main clock the external sync decides pacing: if IsRend for the previous
			// render time returns 3, no frame is processed this round.
			if (!this.is_main_ref() && (nRend = m_timesync_cb.IsRend(m_synth_img.getPreRendTime(), 0)) == 3) {
				 LogDebug.i(TAG, "20171018 IsRend would block ");
			}else {
	  		     nRet = m_synth_img.procFrame();
	  		     // procFrame returning 1 means all frames are done; completion is posted once and
	  		     // later calls keep returning 3.
	  		     if (nRet == 1) {//完成解码 等待
	  		    	 if (!isSendComplete()) {
		  		    	 pri_send_msg(IMG_MSG_COMPLETE);
		  		    	 sendComplete(true);
					 }				
					 nRet = 3;
				}else if (nRet < 0) {
					pri_send_msg(IMG_MSG_ERR);
				}   
				else {
					long time_proc = 0;
					// Frame time is published only when this instance is the main clock; otherwise
					// time_proc stays 0 and silence PCM is queried at 0.
					if((nRet == 0) && this.is_main_ref())
					{
					    time_proc = m_synth_img.getCurTime();
					    int frameId = m_synth_img.getFrameIdx();
					    m_timesync_cb.VidRenderTime(frameId, time_proc, time_proc);
					}
					if (m_silenc_pcm != null) {
						m_silenc_pcm.queryPCM(time_proc);
					}
				}
			}
		}	
		return nRet;
	}
	@Override
	public int begin(int nNoUse, UrlAttr attr, STSynthInfo syn_info) {
		// The image listener must reach the image synth before its begin().
		m_synth_img.setImgListen(syn_info.getImgListen());
		int nRet = m_synth_img.begin();
		if (nRet >= 0) {
			// Only the main-clock instance gets its own thread; otherwise SynthRunProc runs only
			// when something else calls it.
			if (this.is_main_ref()) {
				m_thread      = new BaseThreadPool();
				m_thread.start(new thread_im());
			}
			this.init_aud_silence();
			// Ready is set last, so the already-started thread returns 3 until setup finishes.
			setReady(true);
		}
		return nRet;
	}

	@Override
	public int getCurrentPosition() {
		 return m_synth_img.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return m_synth_img.getDuration();
	}

	@Override
	public boolean is_main_ref() {
		return m_bMainRef;
	}

	@Override
	public int release() {
		// Unlike reset(), this discards the image synth entirely.
		this.clean();
		if (m_synth_img != null) {
			m_synth_img.release();
			m_synth_img = null;
		}
		return 0;
	}

	@Override
	public int reset() {
		// Keeps the image synth instance so begin() can be called again.
		this.clean();
		if (m_synth_img != null) {
			m_synth_img.reset();
		}
		return 0;
	}

	@Override
	public void set_audmix(boolean bAudmix) {
		m_bAudMix  = bAudmix;	
	}

	@Override
	public void set_mainref(boolean bMainRef) {
		this.m_bMainRef = bMainRef;
	}

	@Override
	public void set_pcm_listen(pcm_cap_interf pcm_listen) {
		this.m_ui_pcm_listen = pcm_listen;
	}

	@Override
	public void set_synth_listen(STSingleListen ui_synth_listen) {
		this.m_ui_synth_listen = ui_synth_listen;
	}

	@Override
	public void set_timesync_listen(STTimeSyncCb timesync_listen) {
		this.m_timesync_cb = timesync_listen;
	}

	@Override
	public void setSurface(Surface surface) {
	}
    private class EventHandler extends Handler{
		 
		public EventHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the handler's looper; errors reach the listener as (-1, -1).
			switch (msg.what) {
			case IMG_MSG_COMPLETE:
				if (STSynthImageTimer.this.m_ui_synth_listen != null) {
					STSynthImageTimer.this.m_ui_synth_listen.onComplete();
				}				
				break;
			case IMG_MSG_ERR:
			    if (STSynthImageTimer.this.m_ui_synth_listen != null) {
					STSynthImageTimer.this.m_ui_synth_listen.onErr(-1, -1);
				}
			    break;
			default: break;
			}
		}
    };

	@Override
	public void setSurfaceTexture(SurfaceTexture texture) {
	}
}
