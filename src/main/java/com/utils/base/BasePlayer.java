/*
 * Wraps a UIControl playback engine behind a simpler player API and passes its control events on
 * to one player_listen. init must run first: it creates the UIControl, the UrlAttr and a started
 * MTThread, and most public calls return -1, 0 or do nothing while m_ui_ctrl is null. A begin call
 * creates the engine, sets the data source and calls prepareAsync. onCtrlPrepared then installs
 * the time-sync callback, reports the video size and starts playback. Info code 3 schedules a
 * RendDataTask on the MTThread that copies cached rendered frames into mRendBuffer and hands them
 * to the listener. Info code 5, completion, reset and release unschedule that task.
 */
package com.utils.base;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.welsatix.thread.MTThread;
import com.aldania.synth.STTimeSyncCb;
import com.ralrito.utils.LogDebug;
import com.seldavel.UIControl;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BasePlayer {
    private final static String TAG = "BasePlayer";
    private UIControl m_ui_ctrl = null;

    /**
     * When no listener is set, errors and completion reset the engine instead, and info code 19
     * with extra 0 re-applies the stored surface.
     */
    public interface player_listen{
    	public void onPlayerPrepared(int width,int height);
    	public void onPlayerComplete();
    	public void onPlayerBuffering(int buffering);
    	public void onPlayerInfo(int what,int extra);
    	public void onPlayerErr(int what,int extra);
    	public void onQuerySurface();

    	public void onRendVideoData(ByteBuffer buffer,int width,int height,int pixFmt);
    }
    
    /**
     * Source description filled by set_param for the url overload of begin; the UrlAttr overload
     * of begin does not touch it.
     */
    private UrlAttr  m_url_attr = null;
    /**
     * Codec style and surface are kept from the latest pre_begin or setSurface and reused whenever
     * the surface is re-applied or cleared.
     */
    private int m_nCodecStyle = 0;
    private Surface m_surface = null;
    /**
     * Outside time-sync callback; the inner callback delegates speed and render-time queries to it
     * when it is set.
     */
    private STTimeSyncCb m_timesync_cb = null;
    
    /** 是否缓存解码后的视频数据 **/
    private MTThread m_GetRendDataThread;
    private RendDataTask m_RendDataTask;
    /**
     * Direct buffer the engine fills with rendered frames; it is allocated lazily in onCtrlInfo
     * and dropped by release.
     */
    public ByteBuffer mRendBuffer = null;
    /** 视频渲染数据是否缓存 **/
    public boolean mIsCacheVRend = false;
    /** 视频渲染宽 **/
    public int mCacheVRendWidth = 180;
    /** 视频渲染高 **/
    public int mCacheVRendHeight = 320;
    /** 视频渲染格式 **/
    public int mCacheVRendPixFmt = 17;
    
    private player_listen m_listen = null;
    
    /**
     * Reads the player through a WeakReference and returns quietly once it has been collected;
     * each run pulls at most one frame.
     */
    private class RendDataTask implements Runnable {
    	private WeakReference<BasePlayer> mBasePlayer = null;
    	
    	public RendDataTask(BasePlayer basePlayer){
    		mBasePlayer = new WeakReference<BasePlayer>(basePlayer);
    	}
    	
		@Override
		public void run() {
			BasePlayer rendPlayer = mBasePlayer.get();
			if(null == rendPlayer)
				return;
			// A positive return means a frame was copied; zero, which is also the result before
			// init, skips the callback.
			if(rendPlayer.getRendVData(rendPlayer.mRendBuffer) > 0) {
				/** 视频渲染数据回调 **/
				if(null != m_listen) {
					m_listen.onRendVideoData(rendPlayer.mRendBuffer, 
							rendPlayer.mCacheVRendWidth, 
							rendPlayer.mCacheVRendHeight, 
							rendPlayer.mCacheVRendPixFmt);
				}
			}
		}
    }
    
    /**
     * Installed on the engine in onCtrlPrepared. Without m_timesync_cb, speed queries answer 100
     * and render time answers 0; reference time and IsRend always answer 0.
     */
    public STTimeSyncCb m_inner_synth_cb = new STTimeSyncCb()
    {

		@Override
		public long GetReferenceTime(int arg0) {
			return 0;
		}

		@Override
		public int GetSpeedTempo(long arg0) {
			if (m_timesync_cb != null)
			{
				return m_timesync_cb.GetSpeedTempo(arg0);
			}
			return 100;
		}

		@Override
		public int GetSpeedTempoRatio(long arg0) {
			if (m_timesync_cb != null)
			{
				return m_timesync_cb.GetSpeedTempoRatio(arg0);
			}
			return 100;
		}

		@Override
		public int IsRend(long arg0, int arg1) {
			return 0;
		}

		@Override
		public int VidRenderTime(int arg0, long arg1, long arg2) {
			int nRet = 0;
			if (m_timesync_cb != null)
			{
				nRet = m_timesync_cb.VidRenderTime(arg0, arg1, arg2);
			}
			
			LogDebug.i(TAG, "hashcode rendtime " + this.hashCode() + " renderTime " + arg1);
			return nRet;
		}
    };
    
    /**
     * Set on the UIControl by init; every handler that returns a boolean returns true.
     */
    private ControlInterf m_Ctrlisten = new ControlInterf(){

		@Override
		public boolean onCtrlError(int what, int extra) {
			// With a listener, recovery is left to it; without one, the engine is reset at once.
			if (m_listen != null)
	    	{
	    		m_listen.onPlayerErr(what, extra);
	    	}else
	    	{
	    		reset_player();
	    	}
			return true;
		}

		@Override
		public boolean onCtrlInfo(int what, int extra) {
			if (m_listen != null)
	    	{
	    		LogDebug.i(TAG, "20170609 ctrInfo hash " + hashCode());
	    		m_listen.onPlayerInfo(what, extra);
	    		
	    		/** 是否开启缓存视频渲染数据 **/
	    		if(3 == what) {
	    			if(null == m_RendDataTask) {
	    				int frameSize = mCacheVRendWidth * mCacheVRendHeight * 3 / 2;
	    				if(null == mRendBuffer || mRendBuffer.capacity() < frameSize) {
	    					// Sized for a width*height*3/2 frame, e.g. 180x320 gives 86400 bytes.
	    					// It is allocated again when setCacheVRendInfo has enlarged the frame
	    					// beyond the current capacity.
	    					mRendBuffer = ByteBuffer.allocateDirect(frameSize);
	    					mRendBuffer.order(ByteOrder.nativeOrder());
	    					mRendBuffer.position(0);
	    				}
	    				// The outer player is passed, not this anonymous listener.
	    				m_RendDataTask = new RendDataTask(BasePlayer.this);
	    				m_GetRendDataThread.addTask(m_RendDataTask);
	    				m_GetRendDataThread.setSleepTime(5);
	    			}
	    		} else if(5 == what) {
	    			if(null != m_GetRendDataThread) {
	    				m_GetRendDataThread.removeTask(m_RendDataTask);
	    				m_RendDataTask = null;
	    			}
	    		}
	    	}else
	    	{
	    		// With no listener, info code 19 with extra 0 re-applies the stored surface with
	    		// the stored codec style.
	    		if (what == 19)
	    		{
	    			LogDebug.i(TAG, "begin play============== " + extra);
		    		if (extra == 0)
		    		{
			    		m_ui_ctrl.setSurface(m_nCodecStyle,  m_surface, 0, 0, 0);
		    		}
	    		}
	    		
	    	}
			return true;
		}

		@Override
		public boolean onCtrlIsCanStart() {
			return true;
		}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder sh) {
		}

		@Override
		public void onCtrlPrepared() {
			// The listener sees the video size before start(), and playback starts here whether or
			// not a listener is set.
			m_ui_ctrl.set_synth_ui_cb(m_inner_synth_cb);
			if (m_listen != null)
	    	{
				LogDebug.i(TAG, "20170609 prepared hash " + hashCode());
	    		int w = m_ui_ctrl.getVideoWidth();
	    		int h = m_ui_ctrl.getVideoHeight();
	    		m_listen.onPlayerPrepared(w, h);
	    	}
	    	m_ui_ctrl.start();
			
		}

		@Override
		public void onCtrlBufferingUpdate(int percent) {
			if (m_listen != null)
	    	{
				m_listen.onPlayerBuffering(percent);
	    	}
			
		}

		@Override
		public void onCtrlCompletion() {
			
			// Frame polling is unscheduled before completion is reported or the engine is reset.
			if(null != m_GetRendDataThread) {
				m_GetRendDataThread.removeTask(m_RendDataTask);
				m_RendDataTask = null;
			}
			
			if (m_listen != null)
	    	{
				m_listen.onPlayerComplete();
	    	}else
	    	{
	    		reset_player();
	    	}
			
		}

		@Override
		public void onCtrlSeekComplete() {
			
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
			// Only a 0x0 size asks the listener for a surface; other sizes are ignored.
			if (width == 0 && height == 0 && m_listen != null)
			{
				m_listen.onQuerySurface();
			}
			
		}

		@Override
		public void onCtrlEditInfo(int curType, int preType, long curPts,
				long totalPts) {
			
		}

		@Override
		public void onCtrlSubtileInfo(int mode, int type, int contLen,
				int contPos) {
			
		}
    };
	
    /**
     * Must run before the other methods; always returns 0.
     */
    public int init()
    {
    	m_ui_ctrl = new UIControl();
		m_ui_ctrl.set_listen(m_Ctrlisten);
		m_url_attr = new UrlAttr();
		m_GetRendDataThread = new MTThread();
		m_GetRendDataThread.begin();
    	return 0;
    }
    
    /**
     * Before init the call is ignored and the surface is not stored either.
     */
    public void setSurface(Surface sh)
    {
    	if (m_ui_ctrl != null)
    	{
    		m_surface = sh;
    		m_ui_ctrl.setSurface(m_nCodecStyle, m_surface, 0, 0, 0);
    	}
    }
    
    public int begin(int code_style,String url,Surface sh,int ncacheLevel){
    	return begin(code_style, url, sh, ncacheLevel,0);
    }
    
    /**
     * Returns the pre_begin result. Setup continues for any non-negative value, even though
     * pre_begin logs every nonzero one: create_ex returning 1 still prepares, while -2 stops.
     */
    public int begin(int code_style,String url,Surface sh,int ncacheLevel,int nStartSeekTime){
    	int ret = pre_begin(code_style, sh);
    	
    	if (ret >= 0)
    	{
	    	set_param(0,code_style,url,ncacheLevel,nStartSeekTime);
			m_ui_ctrl.setDataSource(m_url_attr.getUrl(),m_url_attr.getAttr(),m_url_attr.getStartTime());
			m_ui_ctrl.prepareAsync();
    	}
		return ret;
    }
    
    /**
     * Uses the caller's UrlAttr directly and leaves m_url_attr unchanged.
     */
    public int begin(int code_style,Surface sh,UrlAttr url_attr){
    	int ret = pre_begin(code_style, sh);
    	if (ret >= 0)
    	{
			m_ui_ctrl.setDataSource(url_attr.getUrl(),url_attr.getAttr(),url_attr.getStartTime());
			m_ui_ctrl.prepareAsync();
    	}
		return ret;
    }
    
    public int pause(){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.pause();
    	}
    	return nRet;
    }
    
    public int try_pause(){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.try_pause();
    	}
    	return nRet;
    }
    
    /**
     * Always returns 0, whatever the engine does and whether or not init ran.
     */
    public int resume(){
    	int nRet = 0;
    	if (m_ui_ctrl != null)
    	{
    		m_ui_ctrl.resume();
    	}
    	
    	return nRet;
    }
    
    public int seekTo(int time){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.seekTo(time);
    	}
    	return nRet;
    }
    
    public int getDuration(){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.getDuration();
    	}
    	return nRet;
    }
    
    public int getCurrentPosition(){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.getCurrentPosition();
    	}
    	return nRet;
    }
    
    public int setAudScale(float scale){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.setAudScale(0,scale);
    	}
    	return nRet;
    }
    
    public long QueryVidPts(){
    	long nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.QueryVidPts();
    	}
    	return nRet;
    }
    
    public int SetDelayRender(int nValRenderTimeS){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.SetDelayRender(nValRenderTimeS);
    	}
    	return nRet;
    }
    
    public int setalpha(int alpha){
    	int nRet = -1;
    	if (m_ui_ctrl != null)
    	{
    		nRet = m_ui_ctrl.setalpha(alpha);
    	}
    	return nRet;
    }
    
    public int open_player_query(int nType,audio_cap_interf audio_query,pcm_cap_interf pcm_cap){
    	if (m_ui_ctrl != null)
    	{
    		return m_ui_ctrl.open_player_query(nType,audio_query,pcm_cap);
    	}
    	return -1;
    }
    
    public void close_player_query(){
    	if (m_ui_ctrl != null)
    	{
    		m_ui_ctrl.close_player_query();
    	}
    }
    
    /**
     * Unschedules polling, clears the engine's surface and resets it; the engine and thread stay
     * for another begin, so init must have run.
     */
    public int reset()
    {
    	pri_reset_val();
    	
    	reset_player();
    	return 0;
    }
    
    /**
     * Tears down in order: polling task, worker thread, then engine. Afterwards most methods
     * return their null-engine defaults until init runs again.
     */
    public int release(){
    	
    	pri_reset_val();
    	
    	if(null != mRendBuffer)
    		mRendBuffer = null;
    	
    	if (null != m_GetRendDataThread)
    	{
    		m_GetRendDataThread.release();
    		m_GetRendDataThread = null;
    	}
    	
    	if (m_ui_ctrl != null)
		{
			m_ui_ctrl.release();
			m_ui_ctrl = null;
		}

		m_Ctrlisten = null;
    	return 0;
    }
    
    /**
     * Stores codec style and surface before create_ex, so later surface calls use them even if
     * creation fails; returns -1 before init.
     */
    private int pre_begin(int code_style,Surface sh)
    {
    	int nRet = -1;
    	if (m_ui_ctrl == null)
    	{
    		return nRet;
    	}
    	
    	m_nCodecStyle = code_style;
    	m_surface = sh;
    	nRet = m_ui_ctrl.create_ex(null, 0,m_nCodecStyle);
    	if (nRet != 0)
		{
			LogDebug.e(TAG, "baseplayer create i_err: "+nRet);
		}

    	return nRet;
    }
    
    /**
     * Fills the shared info record in place, with an empty user agent and site, then calls
     * Invalid() on the UrlAttr.
     */
    private void set_param(int nMediaStyle,int nCodecStyle, String pUrl,int ncacheLevel,int nStartSeekTime)
	{
		UrlAttr.Url_Attr_Info url_attr = m_url_attr.query_info();
		url_attr.m_nMediaStyle = nMediaStyle;
		url_attr.m_nCodecStyle = nCodecStyle;
		url_attr.m_pUrl = pUrl;
		url_attr.m_pUA = "";
		url_attr.m_pSite = "";
		url_attr.m_nStartSeekTime = nStartSeekTime;
		url_attr.m_nCacheLevel = ncacheLevel;
		m_url_attr.Invalid();
	}
    
    /**
     * Does nothing when no polling task is scheduled.
     */
    private void pri_reset_val()
    {
    	if(null != m_RendDataTask) {
    		m_GetRendDataThread.removeTask(m_RendDataTask);
    		m_RendDataTask = null;
    	}
    }
    
    /**
     * The surface is detached by passing null before the engine is reset.
     */
    private int reset_player()
    {
    	m_ui_ctrl.setSurface(m_nCodecStyle , null, 0, 0, 0);
		m_ui_ctrl.reset();
    	return 0;
    }
    
    public int setSilence(boolean bSilence)
    {
    	int ret = -1; 
    	if (m_ui_ctrl != null)
    	{
    		ret = m_ui_ctrl.setSilence(bSilence);
    	}
    	return ret;
    }

	public void set_listen(player_listen listen) {
		m_listen = listen;
	}
	
	public void set_time_ctrl_cb(STTimeSyncCb timesync)
	{
		m_timesync_cb = timesync;
	}
	
	/** 设置缓存的视频渲染数据信息 **/
	public int setCacheVRendInfo(boolean isCache, int width, int height, int fmt) {
		if(null == m_ui_ctrl)
			return 0;
		
		mIsCacheVRend = isCache;
		mCacheVRendWidth = width;
		mCacheVRendHeight = height;
		mCacheVRendPixFmt = fmt;
		return m_ui_ctrl.setCacheVRendInfo(isCache, width, height, fmt);
	}
	
	/** 获取缓存的视频渲染数据 **/
	public int getRendVData(ByteBuffer buffer) {
		if(null != m_ui_ctrl)
			return m_ui_ctrl.getRendVData(buffer);
		return 0;
	}
	
	/**
	 * Returns 0 before init or after release, otherwise the engine's state code.
	 */
	public int get_state()
	{
		if (m_ui_ctrl == null)
		{
			return 0;
		}
		return m_ui_ctrl.get_ctrl_state();
	}
	
}
