/*
 * Coordinates several STSynthObj tracks: one main reference object and a list of secondary ones.
 * Each added object gets an inner index and three callback adapters that pass its segment events,
 * PCM data and timing queries to the UI listener, a shared BaseAudMixer and a speed map. When an
 * object reports a render time, that joined time becomes the shared clock m_main_ref_time. Under
 * m_sync, each secondary track is then advanced until it reports 3, and the UI is asked to draw
 * frames at the configured rate up to the speed-mapped clock. The adapters call m_ui_synth_cb
 * directly, so the listener needs to be set before objects begin.
 */
package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.aldania.utils.SUSegIdxCtrl;
import com.aldania.utils.SUSpeedInfo;
import com.aldania.utils.SUSpeedManager;
import com.ralrito.utils.LogDebug;
import com.utils.base.BaseAudMixer;
import com.utils.base.UrlAttr;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class STSynthManager {
	private static final String TAG = "STSynthManager";
	/**
	 * Secondary objects in the order they were added; adds, removals, traversal and release of
	 * this list happen under m_sync.
	 */
	private ArrayList<STSynthObj> m_weak_synth_list = null;
	/**
	 * Main reference object; duration, position and cached render settings are read from it, and
	 * looping objects restart from the clock it drives.
	 */
	private STSynthObj             m_main_ref_obj     = null;
	private SUSegIdxCtrl      m_inner_magic_ctrl = null;
	private BaseAudMixer           m_mix_ctrl         = null;
	private STSynthListen          m_ui_synth_cb      = null;
	private BaseAudMixer.aud_mix_listen m_ui_aac_cb = null;
	private SUSpeedManager m_speed_manager = null;
	private STFrRateDraw m_fr_draw = null;
	/**
	 * Shared clock in joined time (object time plus that object's offset); -1 until the first
	 * VidRenderTime arrives.
	 */
	private long m_main_ref_time = -1;
	private int m_nChannels=1;
	private int m_nAudSampleRt=44100;
	private int m_aac_style=1;
	/**
	 * Volatile so that release() on another thread is seen by the pumping loops, which check it
	 * before each step.
	 */
	private volatile boolean m_bJoin=false;
	private Object m_sync = new Object();
	private boolean m_bTransition = false;
	/**
	 * Number of transition completions that ends the whole run; compared with m_nTotalIdx in
	 * pri_real_stop.
	 */
	private int m_nTransCnt = 0;
	private int m_nTransDuration = 0;
	private int m_nTotalIdx = 0;
	
	public STSynthManager(){
		m_weak_synth_list = new ArrayList<STSynthObj>();
		m_inner_magic_ctrl = new SUSegIdxCtrl();
		m_speed_manager = new SUSpeedManager();
		m_fr_draw = new STFrRateDraw();
	}
	
	public static class STFrRateDraw
	{
		private static final String TAG = "STFrRateDraw";
		private int m_nFrameRate = 30;
		private int m_nFrameIdx = 0;
		private long m_nStartTime=0;
		private long m_nSumTime=0;
		private boolean m_bFirstFlag=false;
		
		public STFrRateDraw()
		{
		}
		
		/**
		 * Frame slots start at the first pts seen, and slot n falls at start + n*1000/rate in
		 * integer ms; e.g. rate 30 and start 1000 give 1000, 1033, 1066. Returns true and moves to
		 * the next slot only when the slot is not after nPTS, so repeated calls with one pts yield
		 * one true per slot that has passed; a rate of 0 throws ArithmeticException.
		 */
		public boolean IsDrawJust(long nPTS)
		{
			if(m_bFirstFlag == false)
			{
				m_nStartTime = nPTS;
				m_bFirstFlag = true;
				LogDebug.i(TAG,"first time "+m_nStartTime);
			}
			m_nSumTime = m_nStartTime+m_nFrameIdx*1000/m_nFrameRate;
			boolean b_flag = false;
			if(m_nSumTime <= nPTS)
			{
				b_flag = true;
				m_nFrameIdx++;
			}
			LogDebug.i(TAG,"isDraw "+b_flag+" refTime "+nPTS+" curTime "+m_nSumTime);
			return b_flag;
		}
		
		/**
		 * Slot time from the latest IsDrawJust call, which is an undrawn slot if that call
		 * returned false.
		 */
		public long getTime() //获取当前时间
		{
			return m_nSumTime;
		}
		
		public void setFrameRate(int i_nFr)
		{
			m_nFrameRate = i_nFr;
		}
	}
	
	public class MediaSynthListenIm implements STMultSegListen {
		private int m_nMagicIdx=0;
		private int m_nInnerIdx=0;
		private WeakReference<STSynthObj> m_obj=null;
		/**
		 * Indices are copied once here, so later setInnerIdx calls on the object are not seen by
		 * this adapter.
		 */
		public MediaSynthListenIm(STSynthObj i_obj)
		{
			m_obj = new WeakReference<STSynthObj>(i_obj);
			STSynthObj obj = m_obj.get();
			if(obj != null)
			{
				m_nMagicIdx = obj.getMagicIdx();
				m_nInnerIdx = obj.getInnderIdx();
			}
		}
		


		@Override
		public void onErr(int i_err, int arg1, int arg2) {
			m_ui_synth_cb.onErr(m_nMagicIdx, m_nInnerIdx, arg1, arg2);
		}

		@Override
		public void onQuerySurface(int dummy) {
			m_ui_synth_cb.onQuerySurface(m_nMagicIdx, m_nInnerIdx);
		}

		@Override
		public void onRendVideoData(int i_frCount, ByteBuffer i_buffer,
				int i_nSize, int i_nWidth, int i_nHeight) {
			m_ui_synth_cb.onRendVideoData(i_frCount, i_buffer, i_nSize, i_nWidth, i_nHeight);
		}

		@Override
		public void onSegComplete(int i_segIdx) {
			m_ui_synth_cb.onSegComplete(m_nMagicIdx, i_segIdx);
			LogDebug.i(TAG,"onSegComplete magicIdx "+m_nMagicIdx+" segIdx "+i_segIdx);
		}

		@Override
		public void onSegInfo(int i_nCmd, int arg1, int arg2) {
			m_ui_synth_cb.onInfo(m_nMagicIdx, m_nInnerIdx, arg1, arg2);
		}

		@Override
		public void onSegPrepared(int i_width, int i_height,
				int i_frameRate) {
			m_ui_synth_cb.onPrepared(m_nMagicIdx, i_width, i_height, i_frameRate);
		}
		
		/**
		 * Encodes how the run ended: 2 by default, 4 for the main reference outside transition
		 * mode, and in transition mode 0 for the main reference or 1 per transition object. When a
		 * completion brings m_nTotalIdx up to m_nTransCnt, the result is 5; e.g. with m_nTransCnt
		 * 3 the completions return 1, 1, 5. Bit 4 marks audio end-of-stream.
		 */
		private int pri_real_stop(STSynthObj i_obj)
		{
			int nFlag = 2;
			if(m_bTransition) //自定义转场
			{
				if(i_obj.is_transition() == true) //自定义转场
				{
					nFlag = 1;
					m_nTotalIdx ++;
					if(m_nTotalIdx >= m_nTransCnt)
					{
						nFlag = 5;
					}
				}
				else
				{
					if(i_obj.is_main_ref() == true)
					{
						nFlag = 0;
					}
				}
			}
			else
			{
				if(i_obj.is_main_ref() == true) //提供音频截至时间
				{
					nFlag = 4;
				}
			}
			LogDebug.i(TAG,"totol complete nFlag: "+nFlag);
			return nFlag;
		}

		@Override
		public void onSegTotalComplete()
		{
			STSynthObj obj = m_obj.get();
			if(obj != null)
			{
				LogDebug.i(TAG,"total complete");
				if(obj.getLooping() == true)
				{
					// The object restarts from its segment start with its offset set to the
					// current clock, so its joined times continue from where the reference is now.
					obj.reset();
					obj.set_time_offset(m_main_ref_time);
					int i_err = obj.begin(obj.getCodecStyle());
					if(i_err < 0)
					{
						m_ui_synth_cb.onErr(m_nMagicIdx, m_nInnerIdx, -1, -1);
					}
				}
				else
				{
					int nFlag = pri_real_stop(obj);
					// Only results 4 and 5 carry bit 4, so only those end the mixed audio stream.
					if((nFlag&4) != 0) { //发送音频截至信号
						if(m_mix_ctrl != null) {
							m_mix_ctrl.set_eof();
						}
					}
					m_ui_synth_cb.onTotalComplete(m_nMagicIdx, nFlag);
				}
			}
		}

	}
	
	public class STTimeSyncCbIm implements STTimeSyncCb
	{
		private int m_nMagicIdx=0;
		private int m_nInnerIdx=0;
		private WeakReference<STSynthObj> m_obj=null;
		public STTimeSyncCbIm(STSynthObj i_obj)
		{
			m_obj = new WeakReference<STSynthObj>(i_obj);
			STSynthObj obj = m_obj.get();
			if(obj != null)
			{
				m_nMagicIdx = obj.getMagicIdx();
				m_nInnerIdx = obj.getInnderIdx();
			}
		}
		
		// Runs each secondary track until it reports 3 (caught up) or fails
		private int traverseTrack()
		{
			// Holds the last SynthRunProc status, which is returned; it stays 0 when the list is
			// empty or m_bJoin is already set.
			int i_err = 0;
			int i_size = m_weak_synth_list.size();
			for(int x=0; x < i_size; x++)
			{
				if(m_bJoin == true)
				{
					break;
				}
				STSynthObj obj = m_weak_synth_list.get(x);
				while(true)
				{
					if(m_bJoin == true)
					{
						break;
					}
					i_err = obj.SynthRunProc();
					if(i_err < 0)
					{
						// The error is reported with the failing track's magic index but this
						// callback's inner index.
						m_ui_synth_cb.onErr(obj.getMagicIdx(), m_nInnerIdx, -1, -1);
						return i_err;
					}
					if(i_err == 3)
					{
						break;
					}
				}
			}
			return i_err;
		}
		
		/**
		 * Draws frames while slots are due: the clock goes through the speed map, and each true
		 * from IsDrawJust gives one VidDraw at that slot's time. The loop stops on release, when
		 * no object has this callback's magic index, when no slot is due, or on a negative VidDraw
		 * result, which is returned.
		 */
		private int settledFbrEnc()
		{
			int i_err = 0;
			while(true)
			{
				if(m_bJoin == true)
				{
					break;
				}
				STSynthObj obj = get_synth_from_magic(m_nMagicIdx);
				if(obj == null)
				{
					break;
				}
				long nPTS = m_speed_manager.getSpeedMapTime(m_main_ref_time);
				if(m_fr_draw.IsDrawJust(nPTS) == false)
				{
					break;
				}
				i_err = m_ui_synth_cb.VidDraw(m_fr_draw.getTime());
				if(i_err < 0)
				{
					break;
				}
			}
			return i_err;
		}

		@Override
		public long GetReferenceTime(int dummy) //获取参考时间
		{
			return m_main_ref_time;
		}

		@Override
		public int GetSpeedTempo(long dummy) { //获取速度
			STSynthObj obj = m_obj.get();
			if(obj == null) {
				return 100;
			}
			long n_join_time = get_join_time(obj, dummy);
			return m_speed_manager.getNumerator(n_join_time);
		}

		@Override
		public int GetSpeedTempoRatio(long dummy) {
			STSynthObj obj = m_obj.get();
			if(obj == null) {
				return 100;
			}
			long n_join_time = get_join_time(obj, dummy);
			return m_speed_manager.getDenominator(n_join_time);
		}

		@Override
		public int IsRend(long dummy, int i_frCount) { //是否渲染
			int result = 0;
			STSynthObj obj = m_obj.get();
			if(obj == null) {
				return 3;
			}
			
			long n_join_time = get_join_time(obj, dummy);
			if(n_join_time <= m_main_ref_time)
			{
				result = 0;
			}
			else
			{
				result = 3;
			}
			
			LogDebug.i(TAG, "isrend time "+n_join_time+" reftime "+m_main_ref_time+" i_err "+result+" magicidx "+m_nMagicIdx);
		    return result;
		}

		@Override
		public int VidRenderTime(int dummy, long i_nTime, long i_nPts) {
			int result=0;
			STSynthObj obj = m_obj.get();
			if(obj == null)
			{
				LogDebug.e(TAG, "vidRenderTime err");
				return -1;
			}
			
			// The calling object's joined time becomes the shared clock before any secondary track
			// is advanced, so IsRend on those tracks compares against this frame.
			m_main_ref_time = get_join_time(obj, i_nTime);
			m_ui_synth_cb.VidRenderTime(i_nTime);
			
			// Holding m_sync keeps add, remove and release from changing the list while the tracks
			// are advanced and frames drawn.
			synchronized(m_sync)
			{
				if(m_bJoin == true)
				{
					return 0;
				}
				result = traverseTrack();
				if(result < 0)
				{
					return result;
				}

				result = settledFbrEnc();
				if(result < 0)
				{
					return result;
				}
			}
			
			return 0;
		}

		
		
	}
	
	/**
	 * Adds the object's offset to a local time; e.g. offset 5000 and time 1200 give 6200.
	 */
	private long get_join_time(STSynthObj i_obj, long dummy)
	{
		return i_obj.get_time_offset()+dummy;
	}
	
	
	
	//*****************************
	//switch from other to main
	//*****************************
	public int changeToMain(int magicIdx)
	{
		int i_err = 0;
		STSynthObj obj = get_synth_from_magic(magicIdx);
		if(obj == null) {
			LogDebug.e(TAG,"changeToMain obj null");
			return -1;
		}
		long n_ref_time = obj.getSegsRefTime();
		long n_join_time = get_join_time(obj, n_ref_time);
		synchronized(m_sync)
		{
			// Removed under m_sync so that a running traversal does not advance this object as a
			// secondary track.
			m_weak_synth_list.remove(obj);
		}
		m_main_ref_obj = obj;
		
		LogDebug.i(TAG,"obj reference time "+n_join_time+" main ref time "+m_main_ref_time);
		long nOffset=0;
		if(m_main_ref_time > n_join_time) { //主参考大，需要偏移
			nOffset = m_main_ref_time-n_join_time;
		} else {
			m_main_ref_time = n_join_time;
		}
		
		m_main_ref_obj.set_time_offset(m_main_ref_obj.get_time_offset()+nOffset);
		//switch main
		m_main_ref_obj.set_mainref(true);
		m_main_ref_obj.changeToMain();
		return i_err;
	}
	
	
	/**
	 * Checks the main reference first, then scans the list in order, returning the first object
	 * whose magic index matches, or null. The scan does not take m_sync.
	 */
	private STSynthObj get_synth_from_magic(int i_magic)
	{
		if(m_main_ref_obj == null) {
			for(int x=0; x < m_weak_synth_list.size(); x++)
			{
				STSynthObj obj = m_weak_synth_list.get(x);
				if(obj.getMagicIdx() == i_magic)
				{
					return obj;
				}
			}
			return null;
		} else {
			if(m_main_ref_obj.getMagicIdx() != i_magic) {
				for(int x=0; x < m_weak_synth_list.size(); x++)
				{
					STSynthObj obj = m_weak_synth_list.get(x);
					if(obj.getMagicIdx() == i_magic)
					{
						return obj;
					}
				}
				return null;
			} else {
				return m_main_ref_obj;
			}
		}
	}


	
	
	
	
	//**********************************************
	//rend config
	//***********************************************
	public void setFrameRate(int i_nFrameRate)
	{
		m_fr_draw.setFrameRate(i_nFrameRate);
	}
	
	public void setCacheVRendInfo(boolean i_bCache, int i_wid, int i_hei, int i_nNeedSize)
	{
		if(m_main_ref_obj != null)
		{
			// Has no effect until a main reference object exists.
			m_main_ref_obj.setCacheVRendInfo(i_bCache, i_wid, i_hei, i_nNeedSize);
		}
	}
	//************************************
	
	
	
	public void addSynth(STSynthObj i_obj) {
		if(i_obj != null) {
			// The index is set before the adapters are built because their constructors copy
			// getInnderIdx().
			i_obj.setInnerIdx(m_inner_magic_ctrl.getSegIdx());
			m_inner_magic_ctrl.addSegIdx();
			i_obj.set_pcm_listen(new pcm_cap_cb_im(i_obj));
			i_obj.set_synth_listen(new MediaSynthListenIm(i_obj));
			i_obj.set_timesync_listen(new STTimeSyncCbIm(i_obj));
			
			if(i_obj.is_main_ref() == true) {
				// Adding a main reference replaces any earlier one without releasing it.
				m_main_ref_obj = i_obj;
				LogDebug.i(TAG,"addobj is main ref obj");
			} else {
				synchronized(m_sync)
				{
					m_weak_synth_list.add(i_obj);
					LogDebug.i(TAG,"addobj m_weak_synth_list add obj");
				}
			}
		}
	}
	
	
	//*******************************
	//提前打开音频通道
	//*******************************
	public int begin(int magicIdx, int hasVideo)
	{
		int i_err = 0;
		STSynthObj obj = get_synth_from_magic(magicIdx);
		if(obj != null)
		{
			// Audio-mix objects get their mixer channel pre-opened by inner index before decoding
			// starts; the value returned is begin's result, or 0 for an unknown index.
			if(obj.is_aud_mix() == true) {
				if(m_mix_ctrl != null) {
					i_err = m_mix_ctrl.mixPreOpenChannel(obj.getInnderIdx());
				}
			}
			i_err = obj.begin(hasVideo);
			return i_err;
		}
		return i_err;
	}
	
	
	public int createSpeed()
	{
		return m_speed_manager.createSpeed();
	}
	
	/**
	 * Main object's position in joined time, cut down to int; -1 if there is no main object or it
	 * reports -1.
	 */
	public int getCurrentPosition()
	{
		int msec=-1;
		if(m_main_ref_obj != null)
		{
			msec = m_main_ref_obj.getCurrentPosition();
			if(msec != -1)
			{
				long m = get_join_time(m_main_ref_obj, msec);
				msec = (int) m;
			}
		}
		return msec;
	}
	
	public int getDuration()
	{
		int iDuration = -1;
		// In transition mode the configured total is reported instead of the main object's
		// duration.
		if(m_bTransition) {
			iDuration = m_nTransDuration;
		} else {
			if(m_main_ref_obj != null) {
				iDuration = m_main_ref_obj.getDuration();
			}
		}
		return iDuration;
	}
	
	public int init_aac_info(int i_style, int i_channels, int i_srt, BaseAudMixer.aud_mix_listen cb) {
		m_aac_style = i_style;
		m_nChannels = i_channels;
		m_nAudSampleRt = i_srt;
		m_ui_aac_cb = cb;
		// The mixer is rebuilt with the settings just stored, so they are taken in at this call.
		return init_aud_mixer();
	}
	
	public void set_ui_synth_listen(STSynthListen cb) {
		m_ui_synth_cb = cb;
	}
	
	/**
	 * Runs init, begin with an "audmix" attribute, then encoder setup, each only if the previous
	 * step returned non-negative; the first negative code is returned.
	 */
	private int init_aud_mixer() {
		m_mix_ctrl = new BaseAudMixer();
		int i_err = m_mix_ctrl.init(this.m_ui_aac_cb);
		
		if(i_err >= 0) {
			UrlAttr attr = new UrlAttr();
			UrlAttr.Url_Attr_Info info = attr.query_info();
			info.m_nMediaStyle = 8;
			info.m_pUrl = "audmix";
			info.m_bAudMixTotal = 1;
			i_err = m_mix_ctrl.begin(attr);
			if(i_err >= 0) {
				i_err = m_mix_ctrl.mixEncInit(m_aac_style, m_nChannels, m_nAudSampleRt);
			}
		}
		return i_err;
	}
	
	

	public void addSpeedInfo(SUSpeedInfo i_info)
	{
		m_speed_manager.addUiSpeedInfo(i_info);
	}
	
	
	public void release() {
		// Set first so that pumping loops on other threads stop at their next check.
		m_bJoin = true;
		LogDebug.i(TAG,"20171020 release enter");
		if(m_main_ref_obj != null) {
			m_main_ref_obj.release();
			m_main_ref_obj = null;
		}
		synchronized(m_sync)
		{
			for(int x=0; x < m_weak_synth_list.size(); x++) {
				STSynthObj obj = m_weak_synth_list.get(x);
				obj.release();
			}
			m_weak_synth_list.clear();
			// The list and speed manager become null, so the manager is not usable after release.
			m_weak_synth_list = null;
		}
		if(m_mix_ctrl!=null) {
			m_mix_ctrl.release();
			m_mix_ctrl=null;
		}
		if(m_speed_manager != null)
		{
			m_speed_manager.release();
			m_speed_manager = null;
		}
	}
	
	public void remove(int magicIdx) {
		STSynthObj obj = get_synth_from_magic(magicIdx);
		if(obj != null) {
			if(m_mix_ctrl != null) {
				// Closing the mixer channel by inner index stops this object's audio from feeding
				// the mix.
				m_mix_ctrl.mixCloseChannel(obj.getInnderIdx());
			}
			if(m_main_ref_obj != null  && m_main_ref_obj.getMagicIdx() == magicIdx) {
				m_main_ref_obj.release();
				m_main_ref_obj = null;
			} else {
				synchronized(m_sync) {
					for(int x=0; x < m_weak_synth_list.size(); x++)
					{
						STSynthObj tmp_obj = m_weak_synth_list.get(x);
						if(magicIdx == tmp_obj.getMagicIdx())
						{
							tmp_obj.release();
							m_weak_synth_list.remove(x);
						}
					}
				}
			}
		}
	}
	
	public class pcm_cap_cb_im implements pcm_cap_interf {
		private int m_nMagicIdx = 0;
		private int m_nInnerIdx = 0;
		private WeakReference<STSynthObj> m_obj = null;
		public pcm_cap_cb_im(STSynthObj i_obj)
		{
			m_obj = new WeakReference<STSynthObj>(i_obj);
			STSynthObj obj = m_obj.get();
			if(obj != null) {
				m_nMagicIdx = obj.getMagicIdx();
				m_nInnerIdx = obj.getInnderIdx();
			}
		}

		@Override
		public int onCapPCM(ByteBuffer i_buffer, int nSize, long i_nTime,
				int i_frCount) {
			int i_err=0;
			// Without a mixer, or once the object is collected, PCM is dropped and 0 is returned.
			if(m_mix_ctrl == null) return i_err;
			STSynthObj obj = m_obj.get();
			if(obj == null) return 0;
			long n_join_time = get_join_time(obj, i_nTime);
			// Audio is stamped with the joined time passed through the speed map, the same mapping
			// used for the video draw clock.
			long filterTime = m_speed_manager.getSpeedMapTime(n_join_time);

			LogDebug.i(TAG, "i_nTime "+i_nTime+" endTime time "+n_join_time+" filterTime "+filterTime+" magicIdx "+m_nMagicIdx);
			i_err = m_mix_ctrl.mixSetData(m_nInnerIdx, i_buffer, nSize, filterTime, i_frCount);
			if(i_err < 0) {
				m_ui_synth_cb.onErr(m_nMagicIdx, m_nInnerIdx, -1, -1);
				return i_err;
			}
			return i_err;
		}

		@Override
		public int onErr(int i_err) {
			m_ui_synth_cb.onErr(m_nMagicIdx, m_nInnerIdx, -1, -1);
			return 0;
		}

		@Override
		public int onPCMInfoReady(int i_channel, int i_samplert, int i_bit_depth) {
			int i_err =0;
			if(m_mix_ctrl != null) {
				STSynthObj obj = m_obj.get();
				if(obj == null) return 0;
				// The channel opens once per object on the first format report; the open flag is
				// set even when opening fails, so it is not retried.
				if(obj.getMixOpen() == false) {
					i_err = m_mix_ctrl.mixOpenChannel(m_nInnerIdx, 1, i_channel, i_samplert, i_bit_depth);
					if(i_err < 0) {
						m_ui_synth_cb.onErr(m_nMagicIdx, m_nInnerIdx, -1, -1);
					}
					obj.setMixOpen(true);
					LogDebug.i(TAG, "mixOpenChannel "+m_nInnerIdx+" channels "+i_channel+" samplert "+i_samplert+" bits "+i_bit_depth);
				}
			}
			LogDebug.i(TAG, "pcm info channels "+i_channel+" samplert "+i_samplert+" bits "+i_bit_depth);
			return i_err;
		}
		
	}

	public int setAudScale(int magicIdx, float dummy)
	{
		int i_err = 0;
		STSynthObj obj = get_synth_from_magic(magicIdx);
		if(obj != null)
		{
			// Scaling only applies to audio-mix objects; for others, or an unknown index, 0 is
			// returned.
			if(obj.is_aud_mix()) {
				if(m_mix_ctrl != null) {
					i_err = m_mix_ctrl.setAudScale(obj.getInnderIdx(), dummy);
				}
			}
		}
		return i_err;
	}
	
	public void setSurface(int type_idx, Surface surface) {
		STMulSegManager obj = get_synth_from_magic(type_idx);
		if(obj != null) {
			obj.setSurface(surface);
		}
	}
	
	public void setSurfaceTexture(int type_idx, SurfaceTexture surface) {
		STMulSegManager obj = get_synth_from_magic(type_idx);
		if(obj != null) {
			obj.setSurfaceTexture(surface);
		}
	}
	
	public void SetRendSyncValid(int magicIdx) {
		STMulSegManager obj = get_synth_from_magic(magicIdx);
		if(obj != null) {
			obj.SetRendSyncValid();
		}
	}
	
	/**
	 * When isSet is true, the whole speed map is replaced by one segment and rebuilt; when it is
	 * false nothing changes. Returns 0 in both cases.
	 */
	public int set_speed_info(boolean isSet, long nSrcPts,
			long nDrStart, int dgsdd, int dgsrt)
	{
		int i_err = 0;
		if(isSet) {
			m_speed_manager.clear();
			SUSpeedInfo info = new SUSpeedInfo(nSrcPts, nDrStart, dgsdd, dgsrt);
			m_speed_manager.addUiSpeedInfo(info);
			m_speed_manager.createSpeed();
		}
		return i_err;
	}
	
	
	public void setTransition(boolean i_bTransition)
	{
		// Picks which branch pri_real_stop uses and whether getDuration reports m_nTransDuration.
		m_bTransition = i_bTransition;
	}
	
	public void setMainTotalCnt(int i_nTotalCnt)
	{
		m_nTransCnt = i_nTotalCnt;
	}
	
	public void setTransDurtion(int i_nTotal)
	{
		m_nTransDuration = i_nTotal;
	}
}
