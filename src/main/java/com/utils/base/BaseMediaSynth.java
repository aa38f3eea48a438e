/*
 * Runs a UIControl player as an STAbstractSynth and routes its callbacks to the synth, PCM and
 * time-sync listeners set from outside. begin checks that all three listeners are set, starts a
 * worker thread, creates the control and prepares the source asynchronously. onCtrlPrepared
 * records which streams exist, decides in pri_just_sound whether the original audio is discarded
 * and whether an SUSilencePCM is made, then starts playback. Info type 19 installs
 * m_inner_synth_cb and enables SynthRunProc; info type 3 opens PCM capture and schedules
 * RendDataTask to poll rendered video into mRendBuffer. reset and release undo these steps, and
 * m_sync guards the run flag that SynthRunProc reads.
 */
package com.utils.base;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.pcm_cap_interf;
import com.welsatix.thread.MTThread;
import com.aldania.synth.STAbstractSynth;
import com.aldania.synth.STSingleListen;
import com.aldania.synth.STSynthInfo;
import com.aldania.synth.STTimeSyncCb;
import com.aldania.utils.SUSilencePCM;
import com.aldania.utils.SUSpeedCb;
import com.ralrito.utils.LogDebug;
import com.seldavel.UIControl;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BaseMediaSynth extends STAbstractSynth {
    private static final String TAG = "BaseMediaSynth";
	
	/**
	 * Created in the constructor and cleared by release; getRendVData is the only caller here that
	 * checks it for null.
	 */
	private UIControl m_ui_ctrl = null;
	/**
	 * Stored by begin and passed back to the control by setSurface, so setSurface called before
	 * begin passes 0.
	 */
	private int m_nCodecStyle = 0;
	
	private Surface m_surface = null;
	private BaseGainPCM m_gain_pcm = null;
	private STTimeSyncCb m_timesync_cb = null;
	
	private pcm_cap_interf m_ui_pcm_listen 		= null;
	private STSingleListen m_ui_synth_listen	= null;
	
	private SUSilencePCM m_silenc_pcm = null;
	
	/**
	 * Both stream flags start true and are replaced with JustStream(1) and JustStream(2) in
	 * onCtrlPrepared.
	 */
	private boolean		m_bVidStream = true;
	private boolean		m_bAudStream = true;
	/**
	 * Gates pcm_cap_interfim: captured data and format reach m_ui_pcm_listen only while this is
	 * true.
	 */
	private boolean		m_bAudMix = false;
	/**
	 * While true, IsRend answers 0 and never consults the external time-sync callback.
	 */
	private boolean     m_bMainRef = false;
	
	private Object m_sync = new Object();
	/**
	 * Written only through set_run_valid under m_sync; it becomes true on info type 19 and false
	 * in reset and release.
	 */
	private boolean	m_is_run_vaild = false;

	/**
	 * Buffer and cache dimensions are read by RendDataTask and handed to onRendVideoData; the
	 * defaults hold until setCacheVRendInfo is called.
	 */
	public ByteBuffer				mRendBuffer = null;
	public boolean					mIsCacheVRend = false;
	public int						mCacheVRendWidth = 180;
	public int						mCacheVRendHeight = 320;
	public int						mCacheVRendPixFmt = ImageFormat.NV21;
	/**
	 * Created and started lazily by begin, then released and cleared by release.
	 */
	private MTThread				m_GetRendDataThread;
	private RendDataTask			m_RendDataTask;

	/**
	 * Speed callbacks given to SUSilencePCM; both delegate to m_timesync_cb, which begin requires
	 * to be non-null.
	 */
	private SUSpeedCb m_inner_speed_interf = new SUSpeedCb() {
		@Override
		public int GetSpeedTempo(long iTime) {
			return getTimeSyncCb(BaseMediaSynth.this).GetSpeedTempo(iTime);
		}

		@Override
		public int GetSpeedTempoRatio(long iTime) {
			return getTimeSyncCb(BaseMediaSynth.this).GetSpeedTempoRatio(iTime);
		}
	};

	/**
	 * Handed to the control on info type 19; each method delegates to m_timesync_cb, except the
	 * cases that IsRend and VidRenderTime handle themselves.
	 */
	public STTimeSyncCb m_inner_synth_cb = new STTimeSyncCb(){
		@Override
		public long GetReferenceTime(int iType) {
			return getTimeSyncCb(BaseMediaSynth.this).GetReferenceTime(iType);
		}
		
		@Override
		public int GetSpeedTempo(long iTime) {
			return getTimeSyncCb(BaseMediaSynth.this).GetSpeedTempo(iTime);
		}
		
		@Override
		public int GetSpeedTempoRatio(long iTime) {
			return getTimeSyncCb(BaseMediaSynth.this).GetSpeedTempoRatio(iTime);
		}
		
		@Override
		public int IsRend(long iTime, int iType) {
		    // type 1 is the video stream
		    if(false == is_main_ref() && !(1 == iType && true == isVidStream(BaseMediaSynth.this)))
		    {	
		        return getTimeSyncCb(BaseMediaSynth.this).IsRend(iTime,iType);
		    }
		    else
		    {
		        return 0;
		    }
		}

    @Override
    public int VidRenderTime(int iType, long iTime, long iSysTime) {
      // When a silence PCM exists, each video render time is also passed to it as a query time
      // before the external callback answers.
      if(getSilencePcm(BaseMediaSynth.this) != null) {
        getSilencePcm(BaseMediaSynth.this).queryPCM(iTime);
      }
      return getTimeSyncCb(BaseMediaSynth.this).VidRenderTime(iType, iTime, iSysTime);
    }
	};

	/**
	 * Taken from synth_info in begin; pri_just_sound turns it into m_bDiscardOriSound, which
	 * open_pcm_query then passes to the capture callback.
	 */
	private boolean m_bRemoveOriSound = false;
	private boolean m_bDiscardOriSound = false;
	private ControlInterf m_inner_ctrlisten = new ControlInterf(){
		private void pri_err(int iType, int iExtra)
		{
			if(getUiSynthListen(BaseMediaSynth.this) != null)
			{
				getUiSynthListen(BaseMediaSynth.this).onErr(iType, iExtra);
			}
		}

		// Capture opens only on info type 3 and only when an audio stream was found; a negative
		// result is reported to the synth listener as an error.
		private void pri_open_query_pcm(int iType)
		{
			if(3 == iType)
			{
				if(BaseMediaSynth.isAudStream(BaseMediaSynth.this))
				{
					if(0 > openPcmQuery(BaseMediaSynth.this))
					{
						pri_err(-1, 0xFFFFFFFF);
						LogDebug.e(TAG, "open pcm query err");
					}
				}
			}
		}
		
		// After this, SynthRunProc stops returning 3 and starts calling into the control.
		private void pri_set_synth_cb(int iType)
		{
			if(19 == iType)
			{
				getUiCtrl(BaseMediaSynth.this).set_synth_ui_cb(m_inner_synth_cb);
				setRunValid(BaseMediaSynth.this, true);
				LogDebug.i(TAG, "set synth cb");
			}
		}
		
		@Override
		public boolean onCtrlInfo(int iType, int iExtra) {
			// Both helpers run only when a synth listener is set, so without one neither the
			// time-sync callback nor PCM capture is installed.
			if(getUiSynthListen(BaseMediaSynth.this) != null) {
				if(getUiSynthListen(BaseMediaSynth.this) != null) {
					LogDebug.i(TAG, "20170609 ctrInfo hash " + hashCode());
					getUiSynthListen(BaseMediaSynth.this).onInfo(iType, iExtra);
				}

				pri_set_synth_cb(iType);
				pri_open_query_pcm(iType);
			}

			// Runs on every info type 3, but a task is created only when none is scheduled, so
			// repeated events add no duplicates.
			if(3 == iType) {
				if(m_RendDataTask == null) {
					// NV21 size, e.g. 180x320 gives 180*320*3/2 = 86400 bytes. The buffer is
					// allocated again when a larger cache size no longer fits in it.
					int iRendBufferSize =
							(mCacheVRendWidth * mCacheVRendHeight * 3) / 2;
					if(mRendBuffer == null || mRendBuffer.capacity() < iRendBufferSize) {
						mRendBuffer = ByteBuffer.allocateDirect(iRendBufferSize);
						mRendBuffer.order(ByteOrder.nativeOrder());
						((Buffer) mRendBuffer).position(0);
					}

					m_RendDataTask = new RendDataTask(BaseMediaSynth.this);
					// The worker thread thread runs the task repeatedly; the sleep time set next
					// spaces out the polls.
					m_GetRendDataThread.addTask(m_RendDataTask);
					m_GetRendDataThread.setSleepTime(5L);
				}
			}
			return true;
		}
		
		@Override
		public boolean onCtrlError(int iType, int iExtra) {
			pri_err(iType ,iExtra);
			return true;
		}
		
		@Override
		public boolean onCtrlIsCanStart() {
			return true;
		}
		
		@Override
		public void onCtrlBufferingUpdate(int percent) {
		}
		
		@Override
		public void onCtrlCompletion() {
			// Removing the task stops polling, and nulling it lets the next info type 3 schedule a
			// fresh one.
			if(m_GetRendDataThread != null) {
				m_GetRendDataThread.removeTask(m_RendDataTask);
				m_RendDataTask = null;
			}
			
			if(getUiSynthListen(BaseMediaSynth.this) != null)
			{
				LogDebug.i(TAG, "20170609 complete");
				getUiSynthListen(BaseMediaSynth.this).onComplete();
			}
		}
		
		@Override
		public void onCtrlEditInfo(int iType, int iTimes, long lDstPos,
				long lSrcPos) {
		}
		
		@Override
		public void onCtrlPlayerOpen(SurfaceHolder surfaceHolder) {
		}
		
		@Override
		public void onCtrlPrepared() {
			if(getUiSynthListen(BaseMediaSynth.this) != null) {
				int width = getUiCtrl(BaseMediaSynth.this).getVideoWidth();
				int height = getUiCtrl(BaseMediaSynth.this).getVideoHeight();
				BaseMediaSynth.setVidStream(BaseMediaSynth.this,
						getUiCtrl(BaseMediaSynth.this).JustStream(1));
				BaseMediaSynth.setAudStream(BaseMediaSynth.this,
						getUiCtrl(BaseMediaSynth.this).JustStream(2));
				priJustSound(BaseMediaSynth.this);
				getUiSynthListen(BaseMediaSynth.this).onPrepared(width, height);
				LogDebug.i(TAG, "20170609 prepared width " + width + " height " + height);
			}
			getUiCtrl(BaseMediaSynth.this).start();
		}
		
		@Override
		public void onCtrlSeekComplete() {
		}
		
		@Override
		public void onCtrlSubtileInfo(int iType, int iTimes, int iParam1,
				int iParm2) {
		}
		
		@Override
		public void onCtrlVideoSizeChanged(int i_width, int i_height) {
			// A reported 0x0 size makes the listener get onQuerySurface.
			if(0 == i_width && 0 == i_height) {
			    if(getUiSynthListen(BaseMediaSynth.this) != null) {
				    getUiSynthListen(BaseMediaSynth.this).onQuerySurface();
			    }
			}
		}
	};

	/**
	 * The listener is registered before begin can run, so every control callback reaches
	 * m_inner_ctrlisten.
	 */
	public BaseMediaSynth(int i_code_style) {
	    m_ui_ctrl = new UIControl();
	    m_ui_ctrl.set_listen(m_inner_ctrlisten);
	}

	private boolean is_aud_mix() {
		return m_bAudMix;
	}
	
	private void close_pcm_query() {
		if(null != m_gain_pcm) {
			m_gain_pcm.release();
			m_gain_pcm = null;
		}
	}

	/**
	 * Starts a BaseGainPCM on the control's current item index; a negative return is treated as
	 * failure by pri_open_query_pcm.
	 */
	private int open_pcm_query() {
		int i_item_idx = m_ui_ctrl.get_item_idx();
		m_gain_pcm = new BaseGainPCM();
		int iRet =
		m_gain_pcm.begin(i_item_idx,
		new pcm_cap_interfim(m_bDiscardOriSound));
		return iRet;
	}

	/**
	 * With audio and remove set, original sound is discarded and silence is made; with audio and
	 * no remove, neither happens; without audio, nothing is discarded but silence is made. The
	 * silence PCM gets a non-discarding callback, so its data can still reach the PCM listener
	 * while mixing is on.
	 */
	private int pri_just_sound() {
		boolean bSilence = false;
		if(true == m_bAudStream) {
			if(true == m_bRemoveOriSound) {
				m_bDiscardOriSound = true;
				bSilence = true;
			} else {
				m_bDiscardOriSound = false;
				bSilence = false;
			}
		} else {
			m_bDiscardOriSound = false;
			bSilence = true;
		}

		LogDebug.i(TAG, "m_bAudStream " + m_bAudStream +
				" m_bRemoveOriSound " + m_bRemoveOriSound +
				" m_bDiscardOriSound " + m_bDiscardOriSound +
				" bSilence " + bSilence);

		if(true == bSilence)
		{
			m_silenc_pcm = new SUSilencePCM();
			m_silenc_pcm.setPcmListen(new pcm_cap_interfim(false));
			m_silenc_pcm.setSpeedListen(m_inner_speed_interf);
		}
		return 0;
	}

	private void reset_info() {
		if(m_RendDataTask != null) {
			m_GetRendDataThread.removeTask(m_RendDataTask);
			m_RendDataTask = null;
		}
	}

	private void set_run_valid(boolean bValid) {
		synchronized (m_sync) {
			m_is_run_vaild = bValid;
		}
	}

	//------------------------------------------开放给外部业务端的接口-------------------------------------------
	@Override
	public void set_timesync_listen(STTimeSyncCb interf) {
		m_timesync_cb = interf;
	}

	@Override
	public void set_mainref(boolean bMainRef) {
		m_bMainRef = bMainRef;
	}	
	
	@Override
	public boolean is_main_ref() {
		return m_bMainRef;
	}
	
	@Override
	public void set_audmix(boolean bAudMix) {
		m_bAudMix = bAudMix;
	}

	@Override
	public void set_pcm_listen(pcm_cap_interf cb) {
		m_ui_pcm_listen = cb;
	}


	@Override
	public void set_synth_listen(STSingleListen cb) {
		m_ui_synth_listen = cb;
	}
	
	@Override
	public void SetRendSyncValid()
	{
	    m_ui_ctrl.SetRendSyncValid();
	}

	@Override
	public void changeToMain() {
		m_ui_ctrl.changeToMain();
	}

	/**
	 * Returns -1 without side effects if any listener is missing; otherwise returns create_ex's
	 * code, where 0 leads to prepareAsync and later onCtrlPrepared.
	 */
	@Override
	public int begin(int i_code_style, UrlAttr url, STSynthInfo synth_info) {
		int i_err = -1;

		if ((m_ui_synth_listen == null) ||
				(m_ui_pcm_listen == null) ||
				(m_timesync_cb == null))
		{
			return -1;
		}

		m_bRemoveOriSound = synth_info.IsRemoveOriSound();
		if(m_GetRendDataThread == null) {
			m_GetRendDataThread = new MTThread();
			m_GetRendDataThread.begin();
		}

		m_nCodecStyle = i_code_style;
		i_err = m_ui_ctrl.create_ex(null, 10,
				i_code_style);
		if(0 != i_err) {
			LogDebug.e(TAG, "create i_err: " + i_err);
		} else {
			m_ui_ctrl.setDataSource(url.getUrl(), url.getAttr(),url.getStartTime());
			m_ui_ctrl.prepareAsync();
		}

		return i_err;
	}

	@Override
	public void setSurface(Surface surface) {
		m_surface = surface;
		m_ui_ctrl.setSurface(m_nCodecStyle, surface, 0,0,0);
	}
	
	/**
	 * Kept locally to size mRendBuffer and to report the frame format, and also passed to the
	 * control. The buffer is resized only when the next info type 3 creates a task.
	 */
	@Override
	public void setCacheVRendInfo(boolean bIsCacheVRend, int iCacheVRendWidth, int iCacheVRendHeight, int iCacheVRendPixFmt) {
		this.mIsCacheVRend = bIsCacheVRend;
		this.mCacheVRendWidth = iCacheVRendWidth;
		this.mCacheVRendHeight = iCacheVRendHeight;
		this.mCacheVRendPixFmt = iCacheVRendPixFmt;
		m_ui_ctrl.setCacheVRendInfo(bIsCacheVRend, iCacheVRendWidth, iCacheVRendHeight, iCacheVRendPixFmt);
	}
	
	/**
	 * Order matters: stop polling, disable SynthRunProc, drop the silence PCM, close capture, then
	 * reset the control. The worker thread and buffer are kept for the next begin.
	 */
	@Override
	public int reset() {
	  reset_info();
	  set_run_valid(false);
	  m_silenc_pcm = null;
	  if(null != m_ui_ctrl) {
	    close_pcm_query();
	    m_ui_ctrl.reset();
	  }
	  return 0;
	}

	/**
	 * Does what reset does, and also drops the buffer, stops the worker thread and releases the
	 * control.
	 */
	@Override
	public int release() {
		reset_info();
		
		if(null != mRendBuffer) {
			mRendBuffer = null;
		}
	
		if(m_GetRendDataThread != null) {
			m_GetRendDataThread.release();
			m_GetRendDataThread = null;
		}
		
		set_run_valid(false);
		
		if(null != m_ui_ctrl) {
	        close_pcm_query();
	        m_ui_ctrl.release();
	        m_ui_ctrl = null;
	    }
		
		m_inner_ctrlisten = null;

		return 0;
	}
	
	@Override
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
	}

	/**
	 * Returns 3 while not enabled. Calling the control while holding m_sync makes
	 * set_run_valid(false) in reset and release wait for a call in progress.
	 */
	@Override
	public int SynthRunProc()
	{
		int ret = 3;
		synchronized (m_sync) {
			if(m_is_run_vaild) {
				ret = m_ui_ctrl.SynthRunProc();
			}
		}
		return ret;
	}

	@Override
	public int getCurrentPosition()
	{
		return m_ui_ctrl.getCurrentPosition();
	}

	@Override
	public int getDuration()
	{
		return m_ui_ctrl.getDuration();
	}
	
	/**
	 * Returns 0 when no control exists; RendDataTask treats only a positive result as a new frame.
	 */
	public int getRendVData(ByteBuffer byteBuffer) {
		int result = 0;
		if (m_ui_ctrl != null) {
			result = m_ui_ctrl.getRendVData(byteBuffer);
		}
		return result;
	}

	/**
	 * Holds the synth weakly, so a queued task does nothing once the synth has been collected.
	 */
	private class RendDataTask implements Runnable {
		private WeakReference<BaseMediaSynth> mBaseMediaSynth;

		public RendDataTask(BaseMediaSynth baseMediaSynth) {
			mBaseMediaSynth = new WeakReference<BaseMediaSynth>(baseMediaSynth);
		}

		@Override
		public void run() {
			BaseMediaSynth baseMediaSynth = mBaseMediaSynth.get();
			if(baseMediaSynth != null) {
				int ret = baseMediaSynth.getRendVData(baseMediaSynth.mRendBuffer);
				if (ret > 0 && getUiSynthListen(BaseMediaSynth.this) != null) {
					getUiSynthListen(BaseMediaSynth.this).onRendVideoData(mRendBuffer, mCacheVRendWidth, mCacheVRendHeight, mCacheVRendPixFmt);
				}
			}
		}
	}


	/**
	 * Format info and data are forwarded only when not discarding and mixing is on; errors are
	 * always forwarded.
	 */
	private class pcm_cap_interfim implements pcm_cap_interf {
		private boolean m_bDiscard;
		
		public pcm_cap_interfim(boolean bDiscard) {
			m_bDiscard = bDiscard;
		}

	  @Override
	  public int onCapPCM(ByteBuffer pcm_data, int pcm_len, long pts, int frm_sz) {
		  int ret = 0;
		  if(false == m_bDiscard && true == is_aud_mix()) {
			  ret = getUiPcmListen(BaseMediaSynth.this).onCapPCM(pcm_data, pcm_len, pts, frm_sz);
		  }
		  return ret;
	  }

	  @Override
	  public int onErr(int err_code) {
	      return getUiPcmListen(BaseMediaSynth.this).onErr(err_code);
	  }

	  @Override
	  public int onPCMInfoReady(int channels, int samplert, int bits_per_sample) {
		  int ret = 0;
		  if(false == m_bDiscard && true == is_aud_mix()) {
			  ret = getUiPcmListen(BaseMediaSynth.this).onPCMInfoReady(channels, samplert, bits_per_sample);
		  }

		  LogDebug.i(TAG, "pcm info channels " + channels +
				  " samplert " + samplert +
				  " bits " + bits_per_sample);
		  return ret;
	  }
	}


	//---------------------------------------获取全局参数的映射接口-------------------------------------------
	private static boolean isAudStream(BaseMediaSynth instance) {
		return instance.m_bAudStream;
	}

	private static boolean isVidStream(BaseMediaSynth instance) {
		return instance.m_bVidStream;
	}
	/**
	 * These static helpers take the instance explicitly; the anonymous callbacks and inner classes
	 * pass BaseMediaSynth.this to reach its state.
	 */
	private static int openPcmQuery(BaseMediaSynth instance) {
		return instance.open_pcm_query();
	}

	private static STSingleListen getUiSynthListen(BaseMediaSynth instance) {
		return instance.m_ui_synth_listen;
	}
	private static pcm_cap_interf getUiPcmListen(BaseMediaSynth instance) {
		return instance.m_ui_pcm_listen;
	}

	private static void setRunValid(BaseMediaSynth instance, boolean val) {
		instance.set_run_valid(val);
	}
	private static SUSilencePCM getSilencePcm(BaseMediaSynth instance) {
		return instance.m_silenc_pcm;
	}
	private static UIControl getUiCtrl(BaseMediaSynth instance) {
		return instance.m_ui_ctrl;
	}
	private static STTimeSyncCb getTimeSyncCb(BaseMediaSynth instance) {
		return instance.m_timesync_cb;
	}
	private static int priJustSound(BaseMediaSynth instance) {
		return instance.pri_just_sound();
	}
	private static void setAudStream(BaseMediaSynth instance, boolean val) {
		instance.m_bAudStream = val;
	}
	private static void setVidStream(BaseMediaSynth instance, boolean val) {
		instance.m_bVidStream = val;
	}
}
