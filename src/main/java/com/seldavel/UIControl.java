/*
 * Wraps one PlayerControl behind a small state machine and a media-style switch, so one object
 * acts as player, capture feeder, audio-effect capture, mixer or synthesizer depending on the
 * mediaStyle and codecStyle given to create_ex. Most public methods first check that a controller
 * exists, that m_state has reached a required level and that the media style (sometimes also the
 * codec style) matches. They then forward the call, or return a failure value (usually -1,
 * sometimes 0, false or null) without calling through. m_state goes from 0 to 1 through
 * setDataSource or prepareAsync, to 2, 3 or 4 through callbacks that PlayerControl delivers to
 * m_playCtrlisten, and back to 0 through stop, reset or release. Optional helpers, a norraTroCtrl
 * capture and an audioPlayerQuery, are opened against the controller's item index and closed by
 * release.
 */
package com.seldavel;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.norratro.norraTroCtrl;
import com.norratro.audioPlayerQuery;
import com.ixnovia.player.PlayerControl;
import com.interf.ControlInterf;
import com.interf.MediaUIlisten;
import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.aldania.synth.STTimeSyncCb;
import com.ralrito.utils.ConstVal;
import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

/**
 * @brief 万能操作类，用于配置音视频流采集器、播放器、混画器等内部功能；其中参数 mediaStyle、codecStyle 决定了该类具体实现的功能。
 */
public class UIControl  
{ 
  /**
   * Built by the first create_ex and kept across stop and reset; only release drops it, so a
   * create_ex after release builds a new one.
   */
  private PlayerControl 				m_contrl = null;
  /**
   * Client listener set by set_listen; m_playCtrlisten forwards controller callbacks to it and
   * asks it before each start. Cleared by release.
   */
  private ControlInterf				m_uictrlisten = null;
  // 0 空闲, 1 已设置数据源/准备中, 2 已准备, 3 已开始, 4 出错
  private int							m_state = 0;
  /**
   * Codec style from create_ex. setDisplay and setSurface accept only a matching value, setalpha
   * and the mixer calls require 0, and 2 enables both the first-start seek and the jump to state 3
   * after preparation.
   */
  private int 							m_nCodecStyle = 0;
  /**
   * Start offset stored by setDataSource; FirstStartProc uses it once under codec style 2 and then
   * zeroes it.
   */
  private int 							m_nRecordTime = 0;
  /**
   * Media style from create_ex, 0 when create is used. The gates compare it with fixed values (0,
   * 5, 6, 8, 9 and 10 appear) or pass it to ConstVal checks for surfaces and sync waits.
   */
  private int							m_nMediaStyle = 0;
  /**
   * True until the first start() after each create_ex gets past its checks, so the codec-style-2
   * seek runs once per creation, not on every start.
   */
  private boolean						m_bIsFirstStart = true;
  /**
   * Holds the latest capture timestamps fed by cap_h264, cap_aac and cap_pcm, read back by
   * get_gift_sync_time. Released and nulled by release, rebuilt by create_ex.
   */
  private CapSyncTime					m_sync_time = null;
  /**
   * Player query opened by open_player_query; replaced on each open and released by
   * close_player_query or release.
   */
  private audioPlayerQuery				m_aud_query = null;
  /**
   * Audio capture opened by open_audio_cap; the capture tone, effect, mute, PCM listener and
   * custom PCM methods return -1 while it is null.
   */
  private norraTroCtrl					m_aud_cap = null;
  private static final String TAG = "UIControl";
  
  /**
   * Called after every start() that reaches the controller, but only the first after create_ex
   * acts. Example: setDataSource(a, b, 5000) under codec style 2, then start() seeks the
   * controller to 5000 and clears the offset; a second start() skips the block. resume() does not
   * call this.
   */
  private void FirstStartProc()
  {
	  if(m_bIsFirstStart)
	  {
		  if(m_nCodecStyle == 2)  //首次开始时跳到 setDataSource 传入的时间点；
		  {
			  m_contrl.seekTo(m_nRecordTime);
			  m_nRecordTime = 0;
		  }
		  
		  m_bIsFirstStart = false;
	  }
	  
  }
  
  /**
   * State starts idle and a CapSyncTime exists from construction; the controller itself is only
   * built by create_ex.
   */
  public UIControl(){
	  set_state(0);
      m_sync_time = new CapSyncTime();
  }
  
  /**
   * @brief 获取接口状态。
   * 如：空闲(0), 已设置数据源或准备中(1), 已准备(2), 已开始(3), 出错(4)。
   * @return 返回整型，对应于状态。
   */
  private int get_state()
  {
	  // Callers compare the result numerically: checks written as < 2 or < 3 also let the error
	  // state 4 through, and only == 0 or != 0 checks single out idle.
	  return m_state;
  }
  
  /**
   * Shared gate for the mix* methods. It needs a controller, media style 8, codec style 0 and
   * state at least 2. It returns -1 at the first failing check and 0 when all pass.
   */
  private int just_mixer()
  {
	  int i_err = -1;
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "set_alpha contrl null");
		  return i_err;
	  }
	  
	  if( m_nMediaStyle != 8 )
	  {
		  LogDebug.i(TAG, "m_nMediaStyle is not mixer" + m_nMediaStyle);
		  return i_err;
	  }
	  
	  if(m_nCodecStyle != 0)
	  {
		  LogDebug.i(TAG, "set_alpha err m_nCodecStyle " + m_nCodecStyle);
		  return i_err;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "setDisplay state return " + m_state );
		  return i_err;
	  }
	  
	  return 0;
  }
  
  /**
   * The caller has already required media style 0 and state >= 2. Any previous query is closed
   * first, so at most one is held, and both listeners are attached before open(). open()'s result
   * is returned, and the new query stays assigned even when it is negative.
   */
  private int pri_aud_query_create(
		  int				i_gift_idx,
		  audio_cap_interf  m_audioui_listen,
		  pcm_cap_interf 	m_uicpc_listen)
  {
      close_player_query();
      m_aud_query = new audioPlayerQuery();
      m_aud_query.set_ui_listen(m_audioui_listen);
      m_aud_query.set_pcm_listen(m_uicpc_listen);
      int err = m_aud_query.open(m_contrl.get_item_idx(), i_gift_idx);
      return err;
  }
  
  /**
   * Gate for the audio-effect, KTV and capture-audio methods: state >= 2 and media style 6,
   * otherwise -1.
   */
  private int pri_just_aud_effect()
  {
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "audeffect state is < prepared " + "curState: " + curState );
		  return -1;
	  }
	  
	  if(m_nMediaStyle != 6)
	  {
		  LogDebug.e(TAG, "audeffect m_nMediaStyle: is not captrans " + m_nMediaStyle);
		  return -1;
	  }	

      return 0;
  }
  
  /**
   * Looser gate for the third-party PCM methods: the same state rule as pri_just_aud_effect, but
   * media style 9 is accepted as well as 6.
   */
  private int pri_just_aud_pcm()
  {
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "audeffect state is < prepared " + "curState: " + curState );
		  return -1;
	  }
	  
	  if(m_nMediaStyle != 6 &&
	     m_nMediaStyle != 9 )
	  {
		  LogDebug.e(TAG, "m_nMediaStyle: is not valid " + m_nMediaStyle);
		  return -1;
	  }	
	  
	  return 0;
  }
  
  /**
   * Gate for set_logo and the cap_* feeding methods: state >= 2 and media style 5.
   */
  private int pri_just_cap()
  {
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "cap state is < prepared " + "curState: " + curState );
		  return -1;
	  }
	  
	  if(m_nMediaStyle != 5)
	  {
		  LogDebug.e(TAG, "cap m_nMediaStyle: is not captrans " + m_nMediaStyle);
		  return -1;
	  }
      return 0;
  }
  
  /**
   * Gate for player-only calls: state >= 2 and media style 0.
   */
  private int pri_just_player()
  {
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "player state is < prepared " + "curState: " + curState );
		  return -1;
	  }
	  
	  if( m_nMediaStyle != 0 )
	  {
		  LogDebug.e(TAG, "audeffect m_nMediaStyle: is not captrans " + m_nMediaStyle);
		  return -1;
	  }
	  
	  return 0;
  }
  
  /**
   * @brief 设置接口状态。
   * 如：空闲(0), 已设置数据源或准备中(1), 已准备(2), 已开始(3), 出错(4)。
   * @param i_state 需要设定的状态值。
   * @return 无。
   */
  private void set_state( int i_state )
  {
	  // Only writer of m_state, used by the constructor, setDataSource, prepareAsync, stop, reset,
	  // release and the m_playCtrlisten callbacks.
	  m_state = i_state;
  }
  
  /**
   * Returns false instead of an error code when there is no controller or the state is below
   * prepared; otherwise returns the controller's answer for the stream number.
   */
  public boolean JustStream(int videoStreamNumber )
  {
	  if( m_contrl == null )
	  {
		  return false;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  return false;
	  }
	  
	  return m_contrl.JustStream(videoStreamNumber);
  }
  
/**
 * @brief 获取电影文件当前pts。
 * 
 * @return  >=0 value; err < 0.
 */
  public long QueryVidPts()
  {	  
	  // Only for media style 0 once prepared; otherwise -1 without touching the controller.
	  if( pri_just_player() < 0 )
	  {
		  return -1;
	  }
	  
	  return m_contrl.QueryVidPts();
  }
  
  /**
   * Needs state 3 or higher and returns 0, not a negative value, when refused; otherwise returns
   * the controller's result for the given string.
   */
  public int RecVideo(String string)
  {
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "RecVideo contrl null");
		  return 0;
	  }
	  
	  int curState = get_state();
	  if( curState < 3 )
	  {
		  LogDebug.e(TAG, "RecVideo state err " + m_state);
		  return 0;
	  }
	  
	  return m_contrl.RecVideo(string);
	  
  }
  
  /**
   * Same rules as RecVideo: refused with 0 before state 3.
   */
  public int ScreenShot(String string)
  {
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "ScreenShot contrl null");
		  return 0;
	  }
	  
	  int curState = get_state();
	  if( curState < 3 )
	  {
		  LogDebug.e(TAG, "ScreenShot state err " + m_state);
		  return 0;
	  }
	  
	  return m_contrl.ScreenShot(string);
  }
  
  /**
   * @brief 设置延时渲染。只对播放器有效。
   * 
   * @param i_sec 时间单位秒。
   * @return < 0 err; == 0 ok.
   */
  public int SetDelayRender(int i_sec )
  {
	  // Checks the media style but not the state, so it works right after create_ex, before any
	  // source is set. The controller's reaction is not reported; 0 only means it was forwarded.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "SetDelayRender contrl null");
		  return -1;
	  }
	  
	  if( m_nMediaStyle != 0 )
	  {
		  LogDebug.i(TAG, "m_nMediaStyle is not player " + m_nMediaStyle);
		  return -1;
	  }
	  
	  m_contrl.SetDelayRender(i_sec);		  
	  return 0;
  }
  
/**
 * @brief 设置内部渲染时钟同步有效。
 * 
 */
  public void SetRendSyncValid()
  {
	  // Acts only once started (state >= 3) under media style 10. Of the refusals, only the style
	  // mismatch is logged.
	  if( m_contrl == null )
	  {
		  return;
	  }
	  
	  int curState = get_state();
	  if( curState < 3 )
	  {
		  return;
	  }
	  
	  if( m_nMediaStyle != 10 )
	  {
		  LogDebug.e(TAG, "m_nMediaStyle is not valid" + m_nMediaStyle);
		  return;
	  }
	  
	  m_contrl.SetRendSyncValid();		   
  }
  
  /**
   * @brief 执行混画流程。
   * 
   * @return -1=err; 3=未开始时直接返回。
   */
  public int SynthRunProc()
  {
	  // Starts at 3 so the early exits report "not started" rather than an error. No controller or
	  // a state below 3 gives 3, a wrong media style gives -1, otherwise the controller's value.
	  int i_err = 3;
	  if( m_contrl == null )
	  {
		  return i_err;
	  }

	  int curState = get_state();
	  if( curState < 3 )
	  {
		  return i_err;  
	  }
	  
	  if( m_nMediaStyle != 10 )
	  {
		  LogDebug.e(TAG, "m_nMediaStyle is not valid" + m_nMediaStyle);
		  return -1;
	  }
	  
	  i_err = m_contrl.SynthRunProc();		   
	  return i_err;
  }
  
/**
 * @brief 获取缩略图总数。
 * 
 * @return <=0 err.
 */
  public int ThumbNum() 
  {
	  // Returns 0 when there is no controller or it is not yet prepared, the same value as an
	  // empty thumbnail count.
	  if( m_contrl == null )
	  {
		  return 0;
	  }

	  int curState = get_state();
	  if( curState < 2 )
	  {
		  return 0;
	  }
	  
	  return m_contrl.ThumbNum();
  }
   
  /**
   * @brief 调节捕获器音频音量大小。
   * @param i_nVol 音量大小。
   * @return < 0 err; 0 ok.
   */  
  public int audCapSetTone(float i_nVol)
  {
	  // Needs the audio-effect gate and an open norraTroCtrl; the capture's own outcome is not
	  // checked and 0 is returned.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  if( m_aud_cap == null )
	  {
		  return -1;
	  }
	  
	  m_aud_cap.audCapSetTone(i_nVol);
	  return 0;
  }
  
  /**
   * Returns 0 when the audio-effect gate fails, so a refused call reads as position 0; otherwise
   * returns the controller's value.
   */
  public long audGetCurrent()
  {
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return 0 ;
	  }
	  
	  long cur = m_contrl.audGetCurrent();
	  if( is_ok < 0 )
	  {
		  LogDebug.i(TAG, "ctrl audGetCurrent fail");
	  }
		  
	  return cur;
  }
  
  /**
   * Same as audGetCurrent but for the duration; 0 when refused.
   */
  public long audGetDur()
  {
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return 0 ;
	  }
	  
      long dur = m_contrl.audGetDur();
      if( is_ok < 0 )
      {
		  LogDebug.i(TAG, "ctrl audGetDur fail");
      }
		  
  	  return dur;
  }
  
  /**
   * @brief 调节混音的音频音效。
   * @param i_id 音效编号。
   * @param i_vol 音量大小。
   * @return < 0 err; 0 ok.
   */
  public int  audSetEffect(int i_id, float i_vol)
  {
	  
	  // Like audCapSetTone, this goes to the norraTroCtrl, not the controller, and returns 0 once
	  // forwarded.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  if( m_aud_cap == null )
	  {
		  return -1;
	  }
	  
	  m_aud_cap.audSetEffect(i_id, i_vol); 
	  return 0 ;
  }
  
  /**
   * @brief 设置音频效果标志。
   * @param i_flag 音效标志。
   * @return < 0 err; 0 ok.
   */
  public int audSetFlag(int i_flag)
  {
	  
	  // Unlike the capture-side setters, this goes to the controller and passes back its result.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int i_err = m_contrl.audSetFlag(i_flag);
	  if( i_err < 0 )
	  {
		  LogDebug.i(TAG, "ctrl audSetFlag fail");
	  }
		  
	  return i_err;
  }
  
  public int audSetScale(float i_scaletempo, float i_pitchrate)
  {
	  // Both factors reach the controller unchanged; its result is passed back and a negative one
	  // is logged.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int  i_err = m_contrl.audSetScale(i_scaletempo, i_pitchrate);
      if( i_err < 0 )
      {
		  LogDebug.i(TAG, "ctrl audSetScale fail");
      }
		  
	  return i_err;
  }

  /**
   * @brief 设置音频播放及录音音调。
   * @param i_percent 音调取值。
   * @return < 0 err; 0 ok.
   */
  public int audSetTone(float i_percent)
  {
	  // Controller-side tone, separate from audCapSetTone, which targets the capture object.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int  i_err = m_contrl.audSetTone(i_percent);
      if( i_err < 0 )
      {
		  LogDebug.i(TAG, "ctrl audSetTone fail");
      }
		  
	  return i_err;
  }
  
  public int beginKTV(String url, int i_url_size, long i_pts_idx)
  {
	  // Starts the controller's KTV flow under the media-style-6 gate; url, its size and the pts
	  // index are passed as given.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int  i_err = m_contrl.beginKTV(url, i_url_size, i_pts_idx);
      if( i_err < 0 )
      {
		  LogDebug.i(TAG, "ctrl beginKTV fail");
      }
		  
	  return i_err;
  }
  
  public int beginThirdAud(int i_idx, 
		                   int i_url_size,
        	               int i_pts_idx, 
        	               int i_cn)
  {
	  // Uses the PCM gate, so media style 9 is accepted here as well as 6; endThirdAud ends what
	  // this begins.
	  int is_ok = pri_just_aud_pcm();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int  i_err = m_contrl.beginThirdAud(i_idx, i_url_size, i_pts_idx, i_cn);
      if( i_err < 0 )
      {
		  LogDebug.i(TAG, "ctrl beginKTV fail");
      }
		  
	  return i_err;
  }
  
  
  /**
   * @brief 混录器写数据接口。
   * 
   * @return < 0 err; 0 ok.
   */  
  public int mixSetData(int i_stream_idx, ByteBuffer i_buff, int i_outTrackNo, long i_pts, int i_bufsize)
  {
	  // Forwards the buffer, track, pts and size after just_mixer and passes back the controller's
	  // result.
	  int is_ok = just_mixer();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  return m_contrl.mixSetData(i_stream_idx, i_buff, i_outTrackNo, i_pts, i_bufsize);
  }
  
  /**
   * @brief 通知混录器打开一个通道。
   * 
   * @return < 0 err; == 0 ok.
   */  
  public int mixOpenChannel(int i_outWidth, int i_outheight, int i_outCnt, int i_outSr, int i_tot_trd_num)
  {
	  // Returns 0 once the gate passes; the controller's own result for opening the channel is not
	  // passed back.
	  int is_ok = just_mixer();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  m_contrl.mixOpenChannel(i_outWidth, i_outheight, i_outCnt, i_outSr, i_tot_trd_num);
		  
	  return is_ok;
  }
  
  /**
   * @brief 通知混录器关闭一个通道。
   * 
   * @param i_outTrackNo 通道号。
   * @return < 0 err; == 0 ok.
   */
  public int mixCloseChannel(int i_outTrackNo )
  {
	  // Passes back the controller's result for closing the given output track.
	  int is_ok = just_mixer();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  return m_contrl.mixCloseChannel(i_outTrackNo);
  }
  
  /**
   * @brief 初始化混录器编码参数。
   * 
   * @param i_fps
   * @param s_max_msec
   * @param i_tot_thread_num
   * @return < 0 err; >= 0 ok.
   */
  public int mixEncInit(int i_fps, int s_max_msec, int i_tot_thread_num)
  {
	  // As with mixOpenChannel, 0 reports only that the gate passed.
	  int is_ok = just_mixer();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  m_contrl.mixEncInit(i_fps, s_max_msec, i_tot_thread_num);
		  
	  return is_ok;
  }
  
  /**
   * @brief 预打开混录器通道。
   * 
   * @return < 0 err.
   */
  public int mixPreOpenChannel(int i_outTrackNo)
  {
	  // Forwards the track number after the mixer gate and passes back the controller's result.
	  int is_ok = just_mixer();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  return m_contrl.mixPreOpenChannel(i_outTrackNo);
  }
  
  
  public long get_gift_sync_time()
  {	  
	  // No checks: returns whatever CapSyncTime recorded from the last cap_h264, cap_aac or
	  // cap_pcm call.
	  return m_sync_time.get_cap_time();
  }
  
  public int set_pcm_listen(pcm_cap_interf pcm_attr)
  {
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
  	  }
	  
	  // Expects m_aud_cap to have been created by open_audio_cap.
	  if( m_aud_cap == null )
	  {
		  return -1;
	  }
	  
	  return m_aud_cap.set_pcm_listen(pcm_attr);
  }
  
  /**
   * @brief 变更为通用型PCM数据输入外部接口。
   * 
   * @param i_samplerate 声音采样率
   * @param i_channle 声音通道数目
   * @return < 0 err; == 0 ok.
   */
  public int changeToCustomPCMInputMode(int i_samplerate, int i_channle)
  {
	  // Switches the capture object to externally supplied PCM; it needs the media-style-6 gate
	  // and returns -1 until open_audio_cap has created m_aud_cap.
	  int is_ok = pri_just_aud_effect();
	  if( is_ok < 0 )
	  {
		  return is_ok;
	  }
	  
	  if( m_aud_cap == null )
	  {
		  return -1;
	  }
	  
	  return m_aud_cap.changeToCustomPCMInputMode(i_samplerate,i_channle);
  }
  
  /**
   * @brief 通用型PCM数据输入接口，需在changeToCustomPCMInputMode()之后调用。
   * 
   * @param i_buff 存放声音PCM数据。
   * @param i_buffsize i_buff数据长度。
   * @param i_time 该音频数据时间戳。
   * @return < 0 err; == 0 ok.
   */
  public int pushCustomPCM(byte[] i_buff, int i_buffsize, long i_time)
  {
	  int is_ok = pri_just_aud_effect();
	  if( is_ok < 0 )
	  {
		  return is_ok;
	  }
	  
	  if( m_aud_cap == null )
	  {
		  return -1;
	  }
	  
	  // Passes back the capture's result; same gate and null rule as changeToCustomPCMInputMode.
	  return m_aud_cap.pushCustomPCM(i_buff, i_buffsize, i_time);
  }

  /**
   * @brief 设置捕获器静音。
   * @param i_bMute true 静音；false 取消静音。
   * @return < 0 err; >= 0 ok.
   */
  public int setMute(boolean i_bMute )
  {
	  // Mutes the capture object, not the controller; setSilence is the controller-side
	  // counterpart.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  if( m_aud_cap == null )
	  {
		  return -1;
	  }
	  
	  return m_aud_cap.setMute(i_bMute);
  }
  
  /**
   * @brief 第三方用户将自己的PCM数据送到指定的音频流上
   * 
   * @param buff 待写入的PCM音频数据。
   * @param size 待写入的PCM音频数据长度。
   * @param pts 待写入的PCM音频数据时间戳。
   * @param stream_idx 待写入的PCM音频数据流索引号。
   * @return <0 err; ==0 ok
   */
  public int setThirdPcm(ByteBuffer buff, int size, long pts, int stream_idx)
  {
	  // Uses the PCM gate (media style 6 or 9) and passes back the controller's result.
	  int is_ok = pri_just_aud_pcm();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int  i_err = m_contrl.setThirdPcm(buff, size, pts, stream_idx);
      if( i_err < 0 )
      {
		  LogDebug.i(TAG, "ctrl beginKTV fail");
      }
		  
	  return i_err;
  }
  
  public int endKTV()
  {
	  // Ends the flow begun by beginKTV, under the same gate; passes back the controller's result.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int  i_err = m_contrl.endKTV();
      if( i_err < 0 )
      {
		  LogDebug.i(TAG, "ctrl endKTV fail");
      }
		  
	  return i_err;
  }
  
  /**
   * @brief 结束第三方音频输入。
   * 
   * @return < 0 err; == 0 ok
   */
  public int endThirdAud()
  {
	  // Ends the third-party audio begun by beginThirdAud, under the same PCM gate.
	  int is_ok = pri_just_aud_pcm();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  int  i_err = m_contrl.endThirdAud();
      if( i_err < 0 )
      {
		  LogDebug.i(TAG, "ctrl beginKTV fail");
      }
		  
	  return i_err;
  }
  
  ///////////////////////////////////////////////////////////////////////capture bus///////////////////////////////////////////////////////////////////////////////////////  
  public int set_logo(ByteBuffer i_buff, int i_nW, int i_nH, int i_nSzie, int i_op)
  {
	  // Capture-only (media style 5, state >= 2); the buffer, width, height, size and op code are
	  // forwarded unchanged.
	  int is_ok = pri_just_cap();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  LogDebug.i(TAG, "20161010 ctrl set logo");

	  is_ok = m_contrl.set_logo(i_buff, i_nW, i_nH, i_nSzie, i_op);
      if( is_ok < 0 )
      {
		  LogDebug.i(TAG, "ctrl cap_h264 fail");
      }
		  
	  return is_ok;
  }
  
  public int cap_h264(ByteBuffer buff, int size, long dts, long pts, int nchannel)
  {
	  int is_ok = pri_just_cap();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  // The timestamp is stored in m_sync_time before the frame is forwarded, so
	  // get_gift_sync_time moves on even when the controller rejects the frame. Video frames store
	  // dts with 0 and the channel number.
	  m_sync_time.set_cap_time(dts, 0, nchannel);
	  is_ok = m_contrl.cap_h264(buff, size, dts, pts, nchannel);
      if( is_ok < 0 )
      {
		  LogDebug.i(TAG, "ctrl cap_h264 fail");
      }
		  
	  return is_ok;
  }

  public int cap_aac(ByteBuffer buff, int size, int nchannel, long pts, int sr)
  {
	  int is_ok = pri_just_cap();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  // Audio frames store pts with 1 and the sample rate, whereas cap_h264 stores dts with 0 and
	  // the channel.
	  m_sync_time.set_cap_time(pts, 1,sr);
	  is_ok = m_contrl.cap_aac(buff, size, nchannel, pts, sr);
      if( is_ok < 0 )
      {
		  LogDebug.i(TAG, "ctrl cap_aac fail");
      }
		  
	  return is_ok;
  }
  
  public int cap_pcm(ByteBuffer buff, int size, int nchannel, long pts, int sr)
  {
	  int is_ok = pri_just_cap();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  // Same timestamp bookkeeping as cap_aac before forwarding the PCM.
	  m_sync_time.set_cap_time(pts, 1,sr);
	  is_ok = m_contrl.cap_pcm(buff, size, nchannel, pts, sr);
      if( is_ok < 0 )
      {
		  LogDebug.i(TAG, "ctrl cap_aac fail");
      }
		  
	  return is_ok;
  }

  /**
   * @brief 同步等待采集就绪，内部表现为等待。
   * 
   * @return < 0 err; == 0 ok
   */
  public int capture_sync_wait()
  {
	  LogDebug.i(TAG, "capture_sync_wait");
	  // Needs a controller, any non-idle state and a media style that ConstVal.IsSyncWaitReay
	  // accepts; the controller's result is passed back.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "prepareAsync contrl null");
		  return -1;
	  }
	  
	  if( get_state() == 0 )
	  {
		  LogDebug.e(TAG, "prepareAsync state is idle err");
		  return -1;
	  }
	  
	  if( !ConstVal.IsSyncWaitReay(m_nMediaStyle) )
	  {
		  LogDebug.e(TAG, "capture_sync_wait fail m_nMediaStyle " + m_nMediaStyle);
		  return -1;
	  }
	  
	  int i_err = m_contrl.capture_sync_wait();
	  
	  LogDebug.i(TAG, "capture_sync_wait end i_err " + i_err);
	  return i_err;
  }
  
  ////////////////////////////////////////////////////////////////////capture bus end///////////////////////////////////////////////////////////////////////////////////  
  public void io_proc(int i_nIoState)
  {
	  // Forwards the IO state code once prepared; refusals are logged and otherwise silent.
	  LogDebug.i(TAG, "io proc");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "io proc contrl null");
		  return;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "io proc state err " + m_state);
		  return ;
	  }

	  m_contrl.io_proc(i_nIoState);
	  LogDebug.i(TAG, "io proc end");
  }
  
  /**
   * Media style 10 only, once prepared; nothing is reported back to the caller.
   */
  public void changeToMain()
  {
	  if( m_contrl == null )
	  {
		  return;
	  }
	  
	  if( get_state() < 2 )
	  {
		  return;
	  }
	  
	  if( m_nMediaStyle != 10 )
	  {
		  LogDebug.e(TAG, "m_nMediaStyle is not valid" + m_nMediaStyle);
		  return;
	  }
	  
	  m_contrl.changeToMain();
  }
  
  public int create(MediaUIlisten uiListen, int codecStyle )
  {
	  // Shortcut for create_ex with media style 0.
	  return create_ex(uiListen,0,codecStyle);
  }
  
  /**
   * @brief 创建内部控制器。
   * 
   * @param uiListen 必须重载 MediaUIlisten 对应的同名接口。
   * @param mediaStyle 媒体类型。
   * @param codecStyle 编解码类型。
   * @return < 0 err; >= 0 ok
   */
  public int create_ex(MediaUIlisten uiListen, int mediaStyle, int codecStyle)
  {
	  LogDebug.i(TAG, "PlayerCreate");	  
	  // Allowed only while idle, which includes after stop or reset; a controller kept from
	  // earlier is reused rather than rebuilt.
	  int curState = get_state();
	  if( curState != 0 ) 
	  {
		  LogDebug.e(TAG, "PlayerCreate state is no idle! " + "curState: " + curState);
		  LogDebug.i(TAG, "PlayerCreate end");
		  return -1;
	  }
	  
	  int err = -1;
	  if (m_contrl == null ) 
	  {
		  m_contrl = new PlayerControl();
		  LogDebug.i(TAG, "player control create!" );		  
          if (m_contrl == null )
          {			  
              LogDebug.i(TAG, "PlayerCreate end");
              return err;
          }		  
      } 
	  
	  // release nulls m_sync_time, so a create after release rebuilds it here.
	  if( m_sync_time == null )
	  {
		  m_sync_time = new CapSyncTime();
	  }
	  m_nMediaStyle = mediaStyle;
	  m_nCodecStyle = codecStyle;
	  // Each creation re-arms the codec-style-2 seek in FirstStartProc.
	  m_bIsFirstStart = true;
	  // m_playCtrlisten, not the client listener, goes to the controller, so each callback can
	  // update m_state before the client is told. The state stays 0 here whatever the result.
	  err = m_contrl.PlayerCreate(uiListen, m_playCtrlisten,mediaStyle,codecStyle);
	  if( err < 0 ) 
	  {
		  LogDebug.i(TAG, "ctrl create fail");
	  }
	  
	  LogDebug.i(TAG, "PlayerCreate end");
	  return err;
  }
  
  public int getCurrentPosition()
  {
	  if( m_contrl == null )
	  {
		  return -1;
	  }
	  
	  // Needs state 3, unlike getDuration, which accepts prepared.
	  int curState = get_state();
	  if( curState < 3 )
	  {
		  return -1;
	  }
	  
	  return m_contrl.getCurrentPosition();
  }
  
  /**
   * Available from prepared (state >= 2); -1 otherwise.
   */
  public int getDuration()
  {
	  if( m_contrl == null )
	  {
		  return -1;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  return -1;
	  }
	  
	  return m_contrl.getDuration();
  }
  
  public String getMediaInfo()
  {
	  // Returns null, not an empty string, when there is no controller or it is not prepared.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "getSoundIdx contrl null");
		  return null;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "getSoundIdx state err " + m_state);
		  return null;
	  }
	  
	  return m_contrl.getMediaInfo();
  }
  
  /**
   * @brief 获取渲染的视频数据。
   * 
   * @return < 0 err.
   */
  public int getRendVData(ByteBuffer buff)
  {
	  // No state or style check: forwarded as soon as a controller exists.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "SetDelayRender contrl null");
		  return -1;
	  }
	  
	  return m_contrl.getRendVData(buff);
  }

  /**
   * -1 without a controller or before prepared; otherwise the controller's index.
   */
  public int getSoundIdx()
  {
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "getSoundIdx contrl null");
		  return -1;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "getSoundIdx state err " + m_state);
		  return -1;
	  }
	  
	  return m_contrl.getSoundIdx();
  }

  /**
   * Returns 0, not -1, when refused; getVideoWidth follows the same rule.
   */
  public int getVideoHeight()
  { 
	  LogDebug.i(TAG, "getVideoHeight");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "seekTo contrl null");
		  return 0;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "seekTo state err " + m_state);
		  return 0;
	  }
	  
	  return m_contrl.getVideoHeight();
  }

  public int getVideoWidth()
  {
	  LogDebug.i(TAG, "getVideoWidth");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "seekTo contrl null");
		  return 0;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "seekTo state err " + m_state);
		  return 0;
	  }
	  
	  return m_contrl.getVideoWidth();
  }
  
  /**
   * Exposes the raw state code, to be read against the table documented on get_state.
   */
  public int get_ctrl_state()
  {
	  return get_state();
  }
  
  public int get_item_idx()
  {
	  // Forwarded without any gate; a negative value is logged and still returned.
	  int i_err = m_contrl.get_item_idx();
	  if( i_err < 0 )
	  {
		  LogDebug.i(TAG, "ctrl get_item_idx fail");
	  }
		  
	  return i_err;
  }
  
  /**
   * Passes false to the controller where try_pause passes true. Neither changes m_state, so a
   * paused controller still counts as started.
   */
  public int pause()
  {
	  LogDebug.i(TAG, "pause");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "pause contrl null");
		  return -1;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "pause state err " + m_state);
		  return -1;
	  }
	  
	  m_contrl.pause(false);  
	  
	  LogDebug.i(TAG, "pause end");
	  return 0;  
  }
  
  /**
   * Refused while idle, so after create_ex setDataSource must come first. It sets state 1 even
   * from 2 or 3, so calls that need prepared are refused until onCtrlPrepared fires again.
   */
  public void prepareAsync()
  {
	  LogDebug.i(TAG, "prepareAsync");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "prepareAsync contrl null");
		  return ;
	  }
	  
	  if( get_state() == 0 )
	  {
		  LogDebug.e(TAG, "prepareAsync state is idle err");
		  return ;
	  }
	  
	  m_contrl.prepareAsync();
	  set_state(1);
	  LogDebug.i(TAG, "prepareAsync end");
  }

  /**
   * Tears down capture, query, controller and sync timer, nulling each so a later create_ex starts
   * fresh. The client listener is dropped only when a controller existed, so set_listen must be
   * called again after release.
   */
  public void release()
  {
	  LogDebug.i(TAG, "release");
	  close_audio_cap();
	  close_player_query();
	  if( m_contrl != null )
	  {
		  m_contrl.release();
		  set_state( 0 );
		  m_uictrlisten = null;
		  m_contrl = null;
	  }

	  if( m_sync_time != null )
	  {
		  m_sync_time.release();
		  m_sync_time = null;
	  }
	  
	  LogDebug.i(TAG, "release end");
  }
  
  /**
   * Unlike release, keeps the controller, listener and helpers. Only the controller and sync timer
   * are reset, and the state returns to idle, ready for create_ex or setDataSource.
   */
  public void reset()
  {
	  LogDebug.i(TAG, "reset");
	  if( m_contrl != null )
	  {
		  m_contrl.reset();
		  LogDebug.i(TAG, "reset enter! set idle state");
		  set_state(0);
	  }
	  
	  if( m_sync_time != null )
	  {
		  m_sync_time.reset();
	  }
	  
	  LogDebug.i(TAG, "reset end");
  }
  
  /**
   * Calls the controller's start directly, skipping the onCtrlIsCanStart check and FirstStartProc
   * that start() performs.
   */
  public int resume()
  {
	  LogDebug.i(TAG, "resume");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "resume contrl null");
		  return -1;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "resume state err " + m_state);
		  return -1;
	  }
	  
	  m_contrl.start();
	  LogDebug.i(TAG, "pause end");
	  return 0;
  }
  
  /**
   * Needs prepared. It returns 0 once forwarded; completion arrives later through
   * onCtrlSeekComplete.
   */
  public int seekTo(int i_msec)
  {
	  LogDebug.i(TAG, "seekTo");
	  
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "seekTo contrl null");
		  return -1;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "seekTo state err " + m_state);
		  return -1;
	  }
	
	  m_contrl.seekTo(i_msec);
	  LogDebug.i(TAG, "seekTo end");
	  return 0;
  }
  
  public int seekToEx(int i_msec, int is_accu)
  {
	  LogDebug.e(TAG, "not support seekToEx");
	  m_contrl.seekToEx(i_msec, is_accu);
	  return -1;
  }

  /**
   * Accepts media style 8 or 0 once prepared; the controller's result is passed back and a
   * negative one is logged.
   */
  public int setAudScale(int i_idx, float i_value)
  {
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "state is < prepared " + "curState: " + curState );
		  return -1;
	  }
	  
	  if(m_nMediaStyle != 8 &&
		 m_nMediaStyle != 0)
	  {
		  LogDebug.e(TAG, "m_nMediaStyle: is not captrans " + m_nMediaStyle);
		  return -1;
	  }

	  int i_err = m_contrl.setAudScale(i_idx, i_value);
	  
	  if( i_err < 0 )
	  {
		  LogDebug.i(TAG, "ctrl audSetScale fail");
	  }

	  return i_err;
  }
    
  /**
   * @brief 配置视频渲染缓存参数。
   * 
   * @return < 0 err.
   */
  public int setCacheVRendInfo(boolean i_is_real, 
		                       int i_vmsecs, 
		                       int i_amsecs,
		                       int i_nWidth)
  {
	  // Like getRendVData, there is no state or style gate; the controller's result is passed
	  // back.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "SetDelayRender contrl null");
		  return -1;
	  }
	  
	  return m_contrl.setCacheVRendInfo(i_is_real, i_vmsecs, i_amsecs, i_nWidth);
  }

  /**
   * Only from idle. Stores i_preftime for FirstStartProc, forwards both paths and moves to state 1
   * after the call.
   */
  public void setDataSource(String pszAudPath, String pszMixPath, int i_preftime)
  {
	  LogDebug.i(TAG, "setDataSource");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "setdatasource contrl null");
		  return;
	  }
	  
	  if( get_state() != 0 )
	  {
		  LogDebug.e(TAG, "setDataSource state is no idle");
		  return;
	  }
	  
	  m_nRecordTime = i_preftime;
	  m_contrl.setDataSource(pszAudPath,pszMixPath,i_preftime);
	  
	  set_state(1);

	  LogDebug.i(TAG, "setDataSource end");
  }
  
  /**
   * Logs before any check. The codec style argument must equal the one given to create_ex or the
   * call is ignored. The media style must pass ConstVal.IsSetSurface and the state must be at
   * least prepared.
   */
  public void setDisplay(int i_nCodecStyle,SurfaceHolder holder, int i_degree, int i_nWidth, int i_nHeight)
  {
	  if( holder != null )
	  {
	      LogDebug.i(TAG, "setDisplay i_nCodecStyle " + i_nCodecStyle + " holder " + holder.hashCode());			  
	  }else{
		  LogDebug.i(TAG, "setDisplay i_nCodecStyle " + i_nCodecStyle + " holder null ");
	  }
      
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "setDisplay contrl null");
		  return;
	  }
	  
	  if( !ConstVal.IsSetSurface(m_nMediaStyle) )
	  {
		  LogDebug.i(TAG, "m_nMediaStyle is not support setSurface " + m_nMediaStyle);
		  return;
	  }
	  
	  if( m_nCodecStyle != i_nCodecStyle )
	  {
		  LogDebug.i(TAG, "20150616 setDisplay m_nCodecStyle " + m_nCodecStyle + " != i_nCodecStyle " + i_nCodecStyle);
		  return;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "setDisplay state return " + m_state );
		  return;
	  }
	  
	  m_contrl.setDisplay(holder, i_degree, i_nWidth, i_nHeight);
	  LogDebug.i(TAG, "setDisplay end");
  }
  
  /**
   * @brief 配置视频透明度等级。
   * 
   * @param i_alpha 透明度等级。
   * @return < 0 err; >= 0 ok.
   */
  public int setalpha(int i_alpha)
  {
	  // Needs media style 0 or 9, codec style 0 and prepared; returns 0 once forwarded.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "set_alpha contrl null");
		  return -1;
	  }
	  
	  if( m_nMediaStyle != 0 && 
		  m_nMediaStyle != 9)
	  {
		  LogDebug.i(TAG, "m_nMediaStyle is not valid " + m_nMediaStyle);
		  return -1;
	  }
	  
	  if(m_nCodecStyle != 0)
	  {
		  LogDebug.i(TAG, "set_alpha err m_nCodecStyle " + m_nCodecStyle);
		  return -1;
	  }
	  
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "setDisplay state return " + m_state );
		  return -1;
	  }
	  
	  m_contrl.setalpha(i_alpha);		   
	  return 0;
  }
  
  /**
   * Same gates and order as setDisplay, but hands a Surface rather than a SurfaceHolder to the
   * controller.
   */
  public void setSurface(int i_nCodecStyle, Surface surface, int i_degree, int i_nWidth, int i_nHeight)
  {
	  if( surface != null )
	  {
	      LogDebug.i(TAG, "setDisplay i_nCodecStyle " + i_nCodecStyle + " surface " + surface.hashCode());			  
	  }else{
		  LogDebug.i(TAG, "setDisplay i_nCodecStyle " + i_nCodecStyle + " surface null ");
	  }
      
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "setDisplay contrl null");
		  return;
	  }
	  
	  if( !ConstVal.IsSetSurface(m_nMediaStyle) )
	  {
		  LogDebug.i(TAG, "m_nMediaStyle is not support setSurface " + m_nMediaStyle);
		  return;
	  }
	  
	  if( m_nCodecStyle != i_nCodecStyle )
	  {
		  LogDebug.i(TAG, "20150616 setDisplay m_nCodecStyle " + m_nCodecStyle + " != i_nCodecStyle " + i_nCodecStyle);
		  return;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "setDisplay state return " + m_state );
		  return;
	  }
	  
	  m_contrl.setSurface(surface, i_degree, i_nWidth, i_nHeight);
	  LogDebug.i(TAG, "setDisplay end");
  }
  
  /**
   * @brief 设置播放控制器静音。
   * @param i_bSilence true 静音；false 取消静音。
   * @return < 0 err; 0 ok.
   */
  public int setSilence(boolean i_bSilence )
  {
	  // Controller-side mute, gated only on prepared; the capture object has its own setMute.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "setSilence contrl null");
		  return -1;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "setSilence state err " + m_state);
		  return -1;
	  }
	  
	  m_contrl.setSilence(i_bSilence);  
	  LogDebug.i(TAG, "seekToEx end");
	  return 0;
  }
  
  /**
   * Alias of set_eof.
   */
  public int cap_eof()
  {
	  return set_eof();
  }
  
  public int set_eof()
  {
	  // Any media style once prepared; passes back the controller's result and logs a negative
	  // one.
	  int curState = get_state();
	  if( curState < 2 )
	  {
		  LogDebug.e(TAG, "state is < prepared " + "curState: " + curState );
		  return -1;
	  }
	  
	  int i_err = m_contrl.set_eof();
	  
	  if( i_err < 0 )
	  {
		  LogDebug.i(TAG, "ctrl cap_eof fail");
	  }

	  return i_err;
  }

  public void set_listen(ControlInterf listen )
  {
	  // May be set at any time; each callback reads the field when it fires, so a later call
	  // redirects later events.
	  m_uictrlisten = listen;
  }
  
  public int open_audio_cap(boolean i_nFlagLed, 
		                    audio_cap_interf listen,
		                    int i_nFlagLedCap,
		                    int i_nChannel,
		                    int i_samplerate,
		                    int i_aud_encode_bit_rate,
		                    int i_nSvideopot,
		                    int i_nLedReadIntervl)
  {
	  // Needs media style 6 and prepared. The capture is initialised with the controller's item
	  // index, gets its listener only after init succeeds, and is then opened; open()'s result is
	  // returned.
	  int is_ok = pri_just_aud_effect();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  // Any open capture is released before a new norraTroCtrl is assigned. If init fails,
	  // m_aud_cap stays assigned but is not opened.
	  close_audio_cap();
	  m_aud_cap = new norraTroCtrl();
	  is_ok = m_aud_cap.init(m_contrl.get_item_idx(),
			  						   i_nFlagLed,
			  						   i_nFlagLedCap,
			  						   i_nChannel,
			  						   i_samplerate,
			  						   i_aud_encode_bit_rate,
			  						   i_nSvideopot,
			  						   i_nLedReadIntervl);
	  if( is_ok < 0 )
	  {
		  return is_ok;
	  }
	  
	  m_aud_cap.set_ui_listen(listen);
	  is_ok = m_aud_cap.open();
	  return is_ok;
  }

  public int open_player_query(int i_gift_idx, audio_cap_interf m_audioui_listen,pcm_cap_interf m_uicpc_listen)
  {
	  // Player style 0 only, once prepared.
	  int is_ok = pri_just_player();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  // An open m_aud_query is released before the new one replaces it.
	  return pri_aud_query_create(i_gift_idx, m_audioui_listen,m_uicpc_listen);
  }

  public void close_audio_cap()
  {
	  // Does nothing when no capture is held; used by release and open_audio_cap.
	  if(m_aud_cap != null)
	  {
		  m_aud_cap.release();
		  m_aud_cap = null;
	  }
  }
  
  public void close_player_query()
  {
	  // Does nothing when no query is held; used by release and pri_aud_query_create.
	  if(m_aud_query != null)
	  {
		  m_aud_query.release();
	      m_aud_query = null;
	 }
  }
  
  public void set_synth_ui_cb(STTimeSyncCb i_ui_cb)
  {
	  // Silently ignored without a controller or before prepared; there is no media-style check.
	  if( m_contrl == null )
	  {
		  return;
	  }
	  
	  if( get_state() < 2 )
	  {
		  return;
	  }
	  
	  m_contrl.set_synth_ui_cb(i_ui_cb);
  }
  
  public int cap_rgb(ByteBuffer buf, int nbufscale, int nwidth, long pts, int ov_tp_result)
  {
	  // Same capture gate as cap_h264, but no timestamp is stored in m_sync_time.
	  int is_ok = pri_just_cap();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  is_ok = m_contrl.cap_rgb(buf, nbufscale, nwidth, pts,ov_tp_result);
      if( is_ok < 0 )
      {
		  LogDebug.i(TAG, "ctrl cap_rgb fail");
      }
		  
	  return is_ok;
  }
 
  public int cap_yuv(byte[] buf, int i_len, int i_offset, int i_w, long pts)
  {
	  // As cap_rgb, no sync-time update; the array, length, offset, width and pts are passed
	  // unchanged.
	  int is_ok = pri_just_cap();
	  if(is_ok < 0)
	  {
		  return is_ok;
	  }
	  
	  is_ok = m_contrl.cap_yuv(buf, i_len, i_offset, i_w, pts);
      if( is_ok < 0 )
      {
		  LogDebug.i(TAG, "ctrl cap_yuv fail");
      }
		  
	  return is_ok;
  }
  
  public void start()
  {
	  LogDebug.i(TAG, "start");
	  // Needs prepared and the client's consent. It does not set state 3 itself; that comes from
	  // onCtrlInfo with code 3 or, under codec style 2, from onCtrlPrepared.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "start contrl null");
		  return;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "start state err " + m_state);
		  return;
	  }
	  
	  // The listener set through set_listen can refuse the start, and then nothing changes.
	  // Without one the start is refused.
	  if( !m_playCtrlisten.onCtrlIsCanStart() )
	  {
		  LogDebug.e(TAG, "onCtrlIsCanStart false no start!");
		  return;
	  }
	  
	  m_contrl.start();
	  // Runs after the controller's start, so the first-start seek goes to a controller that has
	  // already been started.
	  FirstStartProc();
	  LogDebug.i(TAG, "start end");
  }
  
  /**
   * Returns to idle but keeps the controller, helpers and listener; create_ex or setDataSource can
   * follow.
   */
  public void stop()
  {
	  LogDebug.i(TAG, "stop");
	  if( m_contrl != null )
	  {
		  m_contrl.stop();
		  set_state( 0 );
	  }
	  
	  LogDebug.i(TAG, "stop end");
  }
  
  public void surfaceCreated(int i_style, SurfaceHolder holder ) 
  {
	  // Only while idle with a client listener set: the holder goes to the client's
	  // onCtrlPlayerOpen, not to the controller.
	  int curState = get_state();
	  if( curState == 0 && m_uictrlisten != null )
	  {
		  m_uictrlisten.onCtrlPlayerOpen(holder);
	  }
  }
  
  public int try_pause()
  {
	  LogDebug.i(TAG, "try_pause");
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "try_pause contrl null");
		  return -1;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "try_pause state err " + m_state);
		  return -1;
	  }
	  
	  // Same gates as pause but passes true to the controller.
	  m_contrl.pause(true);  

	  LogDebug.i(TAG, "try_pause end");
	  return 0;
  }
  
  public void updateParam(String config)
  {
	  LogDebug.i(TAG, "setDataSource");
	  // Forwards the config string once prepared, with no media-style check.
	  if( m_contrl == null )
	  {
		  LogDebug.e(TAG, "setdatasource contrl null");
		  return ;
	  }
	  
	  if( get_state() < 2 )
	  {
		  LogDebug.e(TAG, "upParam state is < prepared " + m_state);
		  return;
	  }
	  
	  m_contrl.updateParam(config);  

	  LogDebug.i(TAG, "setDataSource end");
  }
  
  ////////////////////////////////////////////////////////////////player control call back deal///////////////////////////////////////////////////////////////////
  private ControlInterf  m_playCtrlisten = new ControlInterf ()
  {
	  // m_playCtrlisten is the listener handed to PlayerControl in create_ex. As a field
	  // initializer, it exists before the constructor body runs. Pass-through callbacks like this
	  // one drop the event when no client listener is set.
	  @Override
	  public void onCtrlBufferingUpdate(int percent) 
	  {
		  if( m_uictrlisten != null )
		  {
			  m_uictrlisten.onCtrlBufferingUpdate(percent);
		  }
	  }

	  @Override
	  public void onCtrlCompletion()
	  {
		  if( m_uictrlisten != null )
		  {
		      m_uictrlisten.onCtrlCompletion();
		  }
	  }
	  
	  @Override
	  public void onCtrlEditInfo(int what, int extra, long timestamp, long pts)
	  {
		  if( m_uictrlisten != null )
		  {
		      m_uictrlisten.onCtrlEditInfo(what,extra,timestamp,pts);
		  }
	  }
	  
	  // Without a client listener the error is reported as handled (true) and the state stays
	  // unchanged. Otherwise the state becomes 4 before the client sees the error.
	  @Override
	  public boolean onCtrlError(int what, int extra) 
	  {
		  if( m_uictrlisten == null )
		  {
			  return true;
		  }
		  
		  set_state( 4 );
		  

		  return m_uictrlisten.onCtrlError(what,extra);
	  }
	  
	  // Info code 3 moves the state to started, which RecVideo, ScreenShot, getCurrentPosition and
	  // the synth calls wait for. This happens only when a client listener is set.
	  @Override
	  public boolean onCtrlInfo(int what, int extra) 
	  {
		  if( m_uictrlisten == null )
		  {
			  return true;
		  }
		  
		  if( what == 3 )
		  {	  
			  set_state( 3 );

		  }
		  
		  return m_uictrlisten.onCtrlInfo(what,extra);
	  }
	  
	  @Override
	  public boolean onCtrlIsCanStart() 
	  {
		  if( m_uictrlisten == null )
		  {
			  return false;
		  }
		  
		  return m_uictrlisten.onCtrlIsCanStart();
	  }
	  
	  // Pass-through; surfaceCreated calls the client's onCtrlPlayerOpen directly rather than
	  // through here.
	  @Override
	  public void onCtrlPlayerOpen(SurfaceHolder holder) 
	  {
		  if( m_uictrlisten != null )
		  {
			  m_uictrlisten.onCtrlPlayerOpen(holder);
		  }
	  }
	  
	  // State 2 is set first, whether or not a client listener exists. For codec styles 1 and 2 a
	  // size-changed event with 0, 0 follows. Codec style 2 also jumps straight to state 3, so
	  // started-only calls work without an info-3 event.
	  @Override
	  public void onCtrlPrepared() 
	  {
		  LogDebug.i(TAG, "20161010 set state prepared!");
		  set_state(2);

		  if( m_uictrlisten != null )
		  {
		      m_uictrlisten.onCtrlPrepared();
		  }
		  
		  if( m_nCodecStyle == 1 ||
			  m_nCodecStyle == 2)
		  {
			  if( m_uictrlisten != null )
			  {
				  m_uictrlisten.onCtrlVideoSizeChanged(0,0);
			  }
			  
			  if(m_nCodecStyle == 2)
			  {
				  set_state(3);
			  }
		  }
	  }
	  
	  @Override
	  public void onCtrlSeekComplete()
	  {
		  if( m_uictrlisten != null )
		  {
			  m_uictrlisten.onCtrlSeekComplete();
		  }
	  }
	  
	  @Override
	  public void onCtrlSubtileInfo(int type, int extra, int startTm, int durTm) 
	  {
		  if( m_uictrlisten != null )
		  {
		      m_uictrlisten.onCtrlSubtileInfo(type,extra,startTm,durTm);
		  }
	  }
	  
	  // Pass-through; onCtrlPrepared also calls the client's onCtrlVideoSizeChanged(0, 0) directly
	  // for codec styles 1 and 2.
	  @Override
	  public void onCtrlVideoSizeChanged(int width, int height)
	  {
		  if( m_uictrlisten != null )
		  {
		      m_uictrlisten.onCtrlVideoSizeChanged(width,height);
		  }
	  }
  };
  ////////////////////////////////////////////////////////////////player control call back deal end///////////////////////////////////////////////////////////////////
}
