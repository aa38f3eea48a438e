/*
 * Wraps one player core obtained from PlayerFactory for a display category and forwards nearly
 * every call to it. When no core exists, each method returns a fixed fallback instead, such as -1,
 * 0, true or null. PlayerCreate must run first: it stores the two listeners and initializes the
 * core with the inner relay m_ctrlistener, which passes core events on to the ControlInterf
 * listener. The relay also sets the prepared flag, and stop, reset and release clear it. The
 * MediaUIlisten is told when create ends, and it gets begin and end notices around start and
 * pause.
 */
package com.ixnovia.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.MediaUIlisten;
import com.aldania.synth.STTimeSyncCb;
import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

public class PlayerControl
{
	private static final String TAG="PlayerCtrl";
	/**
	 * Null until PlayerCreate gets a core from the factory, and null again after release, which is
	 * why every forwarding method tests it first.
	 */
	private AbstractPlayer m_player=null;
	private MediaUIlisten m_listener=null;
	/**
	 * Set to true only by the relay's onCtrlPrepared callback; the constructor, stop, reset and
	 * release set it back to false.
	 */
	private boolean m_bIsPrepared=false;
	
	/**
	 * Target of the relay; until PlayerCreate stores it, core events are dropped or answered with
	 * the relay's defaults.
	 */
	private ControlInterf m_playlistener=null;
	
	
	public PlayerControl()
	{
		m_bIsPrepared=false;
	}

	/**
	 * With no core this reports true, while most other queries report -1 or 0.
	 */
	public boolean JustStream(int i_display_category)
	{
		if(m_player!=null)
			return m_player.JustStream(i_display_category);
		
		return true;
	}
	/**
	 * Overwrites m_player without releasing the previous core, so call release before creating a
	 * new one.
	 */
	public int PlayerCreate(MediaUIlisten listener,ControlInterf listen,int i_track,int i_display_category)
	{
		int i_err=0;
		// Cleared first so that both early -1 returns leave no core; if init itself fails, the
		// core stays in place and later calls still reach it.
		m_player=null;
		// Neither -1 return notifies the UI listener; only the init path calls MediaCreateEndProc.
		if(listen==null)
		{
			LogDebug.e(TAG, "listen null");
			return -1;
		}
		m_player = PlayerFactory.get_player_core(i_display_category);
		if (m_player == null)
		{
			/* Could not be created */
			LogDebug.e(TAG, "get_player_core fail");
			return -1;
		}
		m_playlistener=listen;
		m_listener=listener;
		// The core gets the inner relay rather than listen itself, so the prepared flag is tracked
		// here before events reach the caller; the init code, zero or not, is passed to
		// MediaCreateEndProc.
		i_err=m_player.init(m_ctrlistener,i_track,i_display_category);
		if(m_listener!=null)
			m_listener.MediaCreateEndProc(i_err);
		if(i_err!=0)
			LogDebug.i(TAG, "init i_err "+i_err);
		return i_err;
	}
	
	/**
	 * Returns -1 for no core, which a caller must tell apart from a real timestamp.
	 */
	public long QueryVidPts()
	{
		if(m_player!=null)
			return m_player.QueryVidPts();
		return -1;
	}
	
	public int RecVideo(String recfile)
	{
		if(m_player!=null)
			return m_player.RecVideo(recfile);
		return -1;
	}
	
	public int ScreenShot(String out)
	{
		if(m_player!=null)
			return m_player.ScreenShot(out);
		return -1;
	}
	
	public int SetDelayRender(int ms)
	{
		if(m_player!=null)
			return m_player.SetDelayRender(ms);
		return -1;
	}
	
	public void SetRendSyncValid()
	{
		if(m_player!=null)
			m_player.SetRendSyncValid();
	}
	
	public int SynthRunProc()
	{
		if(m_player!=null)
			return m_player.SynthRunProc();
		return 0;
	}
	
	/**
	 * Counts, positions, durations and sizes below fall back to 0 when there is no core.
	 */
	public int ThumbNum()
	{
		int num=0;
		if(m_player!=null)
			num = m_player.ThumbNum();
		return num;
	}
	
	public long audGetCurrent()
	{
		long lCurrent=0;
		if(m_player!=null)
			lCurrent = m_player.audGetCurrent();
		return lCurrent;
	}
	
	public long audGetDur()
	{
		long lDur=0;
		if(m_player!=null)
			lDur = m_player.audGetDur();
		return lDur;
	}
	
	public int audSetFlag(int i_switch)
	{
		if(m_player!=null)
			return m_player.audSetFlag(i_switch);
		return -1;
	}
	
	/**
	 * Falls back to 0 rather than -1, like audSetTone, setAudScale, setCacheVRendInfo, setalpha
	 * and SynthRunProc, so a zero result does not show whether a core exists.
	 */
	public int audSetScale(float speed,float tempo)
	{
		if(m_player!=null)
			return m_player.audSetScale(speed,tempo);
		return 0;
	}
	
	public int audSetTone(float tone)
	{
		if(m_player!=null)
			return m_player.audSetTone(tone);
		return 0;
	}
	
	public int beginKTV(String out,int i_mode,long i_offset)
	{
		if(m_player!=null)
			return m_player.beginKTV(out,i_mode,i_offset);
		return -1;
	}
	
	public int beginThirdAud(int  SampleRate,int ChannelNum,int EncBitrate,int SampleSize)
	{
		if(m_player!=null)
			return m_player.beginThirdAud(SampleRate,ChannelNum,EncBitrate,SampleSize);
		return -1;
	}
	
	public int cap_aac(ByteBuffer data,int size,int stream,long pts,int keyframe)
	{
		if(m_player!=null)
			return m_player.cap_aac(data,size,stream,pts,keyframe);
		return -1;
	}
	
	public int cap_h264(ByteBuffer data,int size,long pts,long dsp,int keyframe)
	{
		if(m_player!=null)
			return m_player.cap_h264(data,size,pts,dsp,keyframe);
		return -1;
	}
	
	public int cap_pcm(ByteBuffer data,int size,int stream,long pts,int iseof)
	{
		if(m_player!=null)
			return m_player.cap_pcm(data,size,stream,pts,iseof);
		return -1;
	}
	
	public int cap_rgb(ByteBuffer data,int size,int width,long pts,int height)
	{
		if(m_player!=null)
			return m_player.cap_rgb(data,size,width,pts,height);
		return -1;
	}
	
	public int cap_yuv(byte[] data,int width,int height,int size,long pts)
	{
		if(m_player!=null)
			return m_player.cap_yuv(data,width,height,size,pts);
		return -1;
	}
	
	public int capture_sync_wait()
	{
		if(m_player!=null)
			return m_player.capture_sync_wait();
		return -1;
	}
	
	public void changeToMain()
	{
		if(m_player!=null)
			m_player.changeToMain();
	}
	
	public int endKTV()
	{
		if(m_player!=null)
			return m_player.endKTV();
		return -1;
	}
	
	public int endThirdAud()
	{
		if(m_player!=null)
			return m_player.endThirdAud();
		return -1;
	}
	
	public int first_cap(int stream,long pts)
	{
		if(m_player!=null)
			return m_player.first_cap(stream,pts);
		return -1;
	}
	
	public int getCurrentPosition()
	{
		int curPos=0;
		if(m_player!=null)
			curPos = m_player.getCurrentPosition();
		return curPos;
	}
	
	public int getDuration()
	{
		int duration=0;
		if(m_player!=null)
			duration = m_player.getDuration();
		return duration;
	}
	
	/**
	 * Returns null when no core exists, so callers must check the string before using it.
	 */
	public String getMediaInfo()
	{
		String info=null;
		if(m_player==null)
			return info;
		info = m_player.getMediaInfo();
		return info;
	}
	
	public int getRendVData(ByteBuffer data)
	{
		if(m_player!=null)
			return m_player.getRendVData(data);
		return 0;
	}
	
	public int getSoundIdx()
	{
		if(m_player!=null)
			return m_player.getSoundIdx();
		return -1;
	}
	
	public int getVideoHeight()
	{
		int height=0;
		if(m_player!=null)
			height = m_player.getVideoHeight();
		return height;
	}
	
	public int getVideoWidth()
	{
		int width=0;
		if(m_player!=null)
			width = m_player.getVideoWidth();
		return width;
	}
	
	public int get_item_idx()
	{
		if(m_player!=null)
			return m_player.get_item_idx();
		return -1;
	}
	
	public void io_proc(int i_status)
	{
		if(m_player!=null)
			m_player.io_proc(i_status);
	}
	
	/**
	 * Reports only the last prepared callback and flag clearing; it does not check whether a core
	 * still exists.
	 */
	public boolean isPrepared()
	{
		return m_bIsPrepared;
	}
	
	public int mixCloseChannel(int channel)
	{
		if(m_player!=null)
			return m_player.mixCloseChannel(channel);
		return -1;
	}
	
	public int mixEncInit(int i_rate,int i_channel,int i_bitrate)
	{
		if(m_player!=null)
			return m_player.mixEncInit(i_rate,i_channel,i_bitrate);
		return -1;
	}
	
	public int mixOpenChannel(int index,int flag,int channel,int rate,int bit)
	{
		if(m_player!=null)
			return m_player.mixOpenChannel(index,flag,channel,rate,bit);
		return -1;
	}
	
	public int mixPreOpenChannel(int channel)
	{
		if(m_player!=null)
			return m_player.mixPreOpenChannel(channel);
		return -1;
	}
	
	public int mixSetData(int index,ByteBuffer data,int size,long pts,int iseof)
	{
		if(m_player!=null)
			return m_player.mixSetData(index,data,size,pts,iseof);
		return -1;
	}
	
	/**
	 * The UI listener gets begin and end notices, both with code 0, around the core call whatever
	 * the core does; with no core, neither notice is sent.
	 */
	public void pause(boolean stop)
	{
		if(m_player!=null)
		{
			if(m_listener!=null)
				m_listener.MediaPauseBeginProc(0);
			m_player.pause(stop);
			if(m_listener!=null)
				m_listener.MediaPauseEndProc(0);
		}
	}
	
	/**
	 * Completion is reported later through the relay's onCtrlPrepared, which is what sets
	 * isPrepared.
	 */
	public void prepareAsync()
	{
		if(m_player!=null)
			m_player.prepareAsync();
	}
	
	/**
	 * Drops the core, so every later call takes its fallback until PlayerCreate runs again.
	 */
	public void release()
	{
		m_bIsPrepared=false;
		if(m_player!=null)
		{
			m_player.release();
			m_player=null;
		}
	}
	
	/**
	 * Unlike release, this keeps the core for reuse and only clears the prepared flag.
	 */
	public void reset()
	{
		m_bIsPrepared=false;
		if(m_player!=null)
			m_player.reset();
	}
	
	public void seekTo(int i_position)
	{
		if(m_player!=null)
			m_player.seekTo(i_position);
	}
	
	public void seekToEx(int i_position,int i_seektype)
	{
		if(m_player!=null)
			m_player.seekToEx(i_position,i_seektype);
	}
	
	public int setAudScale(int i_rate,float scale)
	{
		if(m_player!=null)
			return m_player.setAudScale(i_rate,scale);
		return 0;
	}
	
	public int setCacheVRendInfo(boolean i_flag,int show_width,int show_height,int color_format)
	{
		if(m_player!=null)
			return m_player.setCacheVRendInfo(i_flag,show_width,show_height,color_format);
		return 0;
	}
	
	public void setDataSource(String path, String headers, int i_source)
	{
		if(m_player!=null)
			m_player.setDataSource(path, headers,i_source);
	}
	
	/**
	 * The log line runs even with no core, so it does not show that the display actually reached a
	 * player.
	 */
	public void setDisplay(SurfaceHolder shd,int color,int width,int height)
	{
		if(m_player!=null)
			m_player.setDisplay(shd,color,width,height);
		if(shd!=null)
			LogDebug.i(TAG, "ctrl setDisplay width: "+width+" height: "+height);
		else
			LogDebug.i(TAG, "ctrl setDisplay null");
	}
	
	
	
	public void setSilence(boolean enable)
	{
		if(m_player!=null)
			m_player.setSilence(enable);
	}
	
	public void setSurface(Surface surface,int color,int width,int height)
	{
		if(m_player!=null)
			m_player.setSurface(surface,color,width,height);
		if(surface!=null)
			LogDebug.i(TAG, "ctrl setDisplay width: "+width+" height: "+height);
		else
			LogDebug.i(TAG, "ctrl setDisplay null");
	}
	
	public int setThirdPcm(ByteBuffer data,int size,long pts,int iseof)
	{
		if(m_player!=null)
			return m_player.setThirdPcm(data,size,pts,iseof);
		return -1;
	}
	
	public int set_eof()
	{
		if(m_player!=null)
			return m_player.set_eof();
		return -1;
	}
	
	public int set_logo(ByteBuffer src,int w,int h,int i_color0,int i_alpha)
	{
		int ret=-1;
		if(m_player!=null)
		{
			LogDebug.i(TAG, "20161010 player set logo");
			ret = m_player.set_logo(src,w,h,i_color0,i_alpha);
		}
		return ret;
	}
	
	public void set_synth_ui_cb(STTimeSyncCb timecb)
	{
		if(m_player!=null)
			m_player.set_synth_ui_cb(timecb);
	}
	
	public int setalpha(int alpha)
	{
		if(m_player!=null)
			return m_player.setalpha(alpha);
		return 0;
	}
	
	/**
	 * Same begin/end bracketing as pause, using the MediaProc notices with code 0.
	 */
	public void start()
	{
		if(m_player!=null)
		{
			if(m_listener!=null)
				m_listener.MediaProcBeginProc(0);
			m_player.start();
			if(m_listener!=null)
				m_listener.MediaProcEndProc(0);
		}
	}
	
	public void stop()
	{
		// Cleared before the core call, so isPrepared is false even when no core exists.
		m_bIsPrepared=false;
		if(m_player!=null)
			m_player.stop();
	}
	
	public void updateParam(String param)
	{
		if(m_player!=null)
			m_player.updateParam(param);
	}

	// Forwards player core callbacks to the registered listener
	private ControlInterf m_ctrlistener = new ControlInterf() {

		@Override
		public void onCtrlBufferingUpdate(int percent) {
			if(m_playlistener!=null)
				m_playlistener.onCtrlBufferingUpdate(percent);
		}

		@Override
		public void onCtrlCompletion() {
			if(m_playlistener!=null)
				m_playlistener.onCtrlCompletion();
		}

		@Override
		public void onCtrlEditInfo(int info, int type, long start, long duration) {
			if(m_playlistener!=null)
				m_playlistener.onCtrlEditInfo(info, type, start, duration);
		}

		// With no listener, errors are reported back to the core as handled (true).
		@Override
		public boolean onCtrlError(int low, int hi) {
			if(m_playlistener!=null)
				return m_playlistener.onCtrlError(low, hi);
			return true;
		}

		@Override
		public boolean onCtrlInfo(int low, int hi) {
			if(m_playlistener!=null)
				return m_playlistener.onCtrlInfo(low, hi);
			return true;
		}

		// With no listener the core receives false, so starting is not allowed.
		@Override
		public boolean onCtrlIsCanStart() {
			if(m_playlistener!=null)
				return m_playlistener.onCtrlIsCanStart();
			return false;
		}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder) {
			if(m_playlistener!=null)
				m_playlistener.onCtrlPlayerOpen(holder);
		}

		// The flag is set before forwarding, so a listener that checks isPrepared inside
		// onCtrlPrepared already sees true.
		@Override
		public void onCtrlPrepared() {
			m_bIsPrepared=true;
			if(m_playlistener!=null)
				m_playlistener.onCtrlPrepared();
		}

		@Override
		public void onCtrlSeekComplete() {
			if(m_playlistener!=null)
				m_playlistener.onCtrlSeekComplete();
		}

		@Override
		public void onCtrlSubtileInfo(int type, int line, int start_x, int start_y) {
			if(m_playlistener!=null)
				m_playlistener.onCtrlSubtileInfo(type, line, start_x, start_y);
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
			if(m_playlistener!=null)
				m_playlistener.onCtrlVideoSizeChanged(width, height);
		}
		
	};
}
