/*
 * Plays a list of media segments, each with its own SGSinglePlayer, as one timeline. addMedia
 * records each segment's preset duration and frame slot, then creates its player with an
 * SGMediaListen and an STTimeSyncCbIm bound to that segment's index. begin and seekTo turn a
 * timeline position into a segment index and offset through m_time_ctrl, then either restart or
 * seek the current player, or reset every player and start the target one. Segment transitions
 * come from listener events: on completion the finished player is reset, the next one is started
 * or pre-rendered, and the playing index in m_seg_ctrl is advanced. Surface, audio scale, silence
 * and cached-render settings are stored here and applied to the playing segment, or to later
 * segments as they start.
 */
package com.aldania.player;

import android.graphics.ImageFormat;
import android.view.Surface;

import com.aldania.synth.STTimeSyncCb;
import com.aldania.utils.SUFrameIdxCtrl;
import com.aldania.utils.SUSegIdxCtrl;
import com.aldania.utils.SUTimeCtrl;
import com.ralrito.utils.LogDebug;
import com.utils.base.BasePlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/*
 * 调用流程：
 *      (1) 创建
 *      (2) 设置 listen
 *      (3) set_time_ctrl_cb
 *      (4) 添加列表
 *      (5) begin
 * */
public class SGMulSegManager 
{
	private static final String TAG = "SGMulSegManager";
    private boolean   m_bSilence = false;
    /**
     * Only pause and resume change this, and only while a current player exists; onPlayerPrepared
     * and the info code 3 handler read it to pause segments that start while playback is paused.
     */
    private boolean   m_bIsPlaying=true;//是不是开始播放的，线程控制角度看，m_bIsPlaying为true也可能已经暂停了，自己分析下
	/**
	 * Kept so that onQuerySurface handling and pri_render_next can give the surface to segments
	 * that start after setSurface was called.
	 */
	private Surface   m_surface = null;
    private float     m_aud_scale = 1.0f;
    private SUSegIdxCtrl   m_seg_ctrl = null;//当前播放索引控制
    private SGPlayerListen m_ui_listen = null;
    private SUTimeCtrl     m_time_ctrl = null;
	private ArrayList<SGSinglePlayer> m_mediacapList = null;
	private STTimeSyncCb    m_ui_time_cb = null;
	//模块内部的
	private int  m_nFrameIdx = 0;
	private SUFrameIdxCtrl    m_frame_ctrl = null;
	/**
	 * Stored copies of the cached-render settings, reapplied to a segment's player on info code 3;
	 * until setCacheVRendInfo is called they stay at 180x320 NV21 with caching off.
	 */
	boolean m_IsCacheVRend=false;
	int m_VRendWidth=180;
	int m_VRendHeight=320;
	int m_VRendPixFmt=ImageFormat.NV21;
	// 保存当前的状态是不是分段播放，还是连续播放
	private boolean  m_bFlowPlay = true;
	public SGMulSegManager( )
	{
		m_mediacapList = new ArrayList<>( );
		m_time_ctrl = new SUTimeCtrl( );// 时间
    	m_seg_ctrl = new SUSegIdxCtrl( );
    	m_frame_ctrl = new SUFrameIdxCtrl( );
	}
	private boolean IsFlowPlay( )
	{
		return m_bFlowPlay;
	}
	// 解码方式为 0 时视为软解
	private boolean IsSoftCodec( int i_nIdx )
	{
		int i_code_style = 0;
		SGSinglePlayer singlePlayer = getSegFromIdx( i_nIdx );
		if( singlePlayer != null )
			i_code_style = singlePlayer.getCodecStyle( );
		
		if( i_code_style == 0 )
			return true;
		else
			return false;
	}
	
	private boolean IsSeekCurSeg( int i_nCurSegPlayingIdx, int i_nSegIdx )
	{
		return i_nCurSegPlayingIdx == i_nSegIdx;
	}
	private void UpdateIdx( int i_nIdx )
	{
    	m_seg_ctrl.UpdatePlayingIdx( i_nIdx );
	}
	
	// 返回给定索引的 SGSinglePlayer
	private SGSinglePlayer getSegFromIdx( int i_nIdx )
	{
		SGSinglePlayer player;
		
		// checkin the validity of  i_nIdx
		int i_nSegCnt = m_seg_ctrl.getSegCnt( );
		if( i_nIdx >= i_nSegCnt )
		{
			LogDebug.e( TAG, " getSegFromIdx i_nIdx " + i_nIdx + " > segcnt " + i_nSegCnt );
			return null;
		}
		
		player = m_mediacapList.get( i_nIdx );
		return player;
	}
	// ！-----------------细粒度的播放操作---------------------！
	public void setSurface( Surface sur )
	{
		m_surface = sur;
		SGSinglePlayer singlePlayer = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) );
		if( singlePlayer != null )
			singlePlayer.setSurface( sur );
	}

	public void setCacheVRendInfo( boolean bCache, int width, int height, int format )
	{
		SGSinglePlayer singlePlayer = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) );
		if( singlePlayer != null )
			singlePlayer.setCacheVRendInfo(bCache, width, height, format);

		m_IsCacheVRend = bCache;
		m_VRendWidth = width;
		m_VRendHeight = height;
		m_VRendPixFmt = format;
	}

	/**
	 * Always returns 0; the stored scale is reapplied to each segment in onPlayerPrepared.
	 */
	public int setAudScale(float f)
    {
		m_aud_scale = f;
		SGSinglePlayer singlePlayer = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) );
		if( singlePlayer != null )
			singlePlayer.setAudScale( f );
		return 0;
	}
    
	/**
	 * Passes bSeekToBegin as true, so the target segment is started with SGSinglePlayer.begin at
	 * its in-segment offset instead of being seeked.
	 */
	public int begin( int i_nStartPos )
    {
		int i_state = pri_seek_proc( i_nStartPos, true );
		if( i_state < 0 )
		{
			LogDebug.e( TAG, "seek proc error" );
		}
		return i_state;
    }
    
    /**
     * With bSeekToBegin false, a target in the playing segment resets every later segment and
     * seeks the current player; a target in another segment is handled as begin handles it.
     */
    public int seekTo(int i_nStartPos)
    {
    	LogDebug.i( TAG, "seekTo " + i_nStartPos );
    	int i_state = pri_seek_proc( i_nStartPos, false );
    	return i_state;
    }
    
    public void reset( )
    {
    	pri_totoal_reset( );
    }
    //查询函数
    public int getDuration( )
    {
    	return m_time_ctrl.getDuration( );
    }
    
    /**
     * The timeline position is the segment's start offset plus the player's local position: if
     * segment 1 starts at 5000 ms and is at 1200 ms, the result is 6200. It returns -1 when there
     * is no playing player or its position is negative.
     */
    public int getCurrentPosition( )
	{
		int i_nCurIdx = m_seg_ctrl.getPlayingIdx( );
		
		SGSinglePlayer singlePlayer = getSegFromIdx( i_nCurIdx );
		int i_nCurPos = -1;
		if( singlePlayer != null )
		{
			int i_nSegPos = singlePlayer.getCurrentPosition( );
			
			if( i_nSegPos >= 0 )
			{
				i_nCurPos = m_time_ctrl.getSegStartOffset( i_nCurIdx ) + i_nSegPos;
			}
		}
		return i_nCurPos;
	}
    
	/**
	 * Returns -1 and leaves m_bIsPlaying unchanged when there is no player at the playing index.
	 */
	public int pause( )
	{
		int i_nRet = -1; 
		SGSinglePlayer singlePlayer = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) );//当前播放索引
		if( singlePlayer != null )
		{
			m_bIsPlaying = false;
			i_nRet = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) ).pause( );//当前播放索引
		}
		return i_nRet;
	}
	
    /**
     * Returns 0 without changing m_bIsPlaying when there is no player at the playing index.
     */
    public int resume( )
	{
		int i_nRet=0;
		SGSinglePlayer singlePlayer = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) );
		if( singlePlayer != null )
		{
			m_bIsPlaying=true;
			i_nRet = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) ).resume( );//当前播放索引
		}
		return i_nRet;
	}
    
	/**
	 * The list and the time and frame controllers are set to null here, so the methods that use
	 * them must not be called afterwards.
	 */
	public void release()
	{
		if( m_mediacapList != null )
		{
			for( int i=0; i<m_mediacapList.size( ); i++ )
			{
				SGSinglePlayer segPlayer = m_mediacapList.get( i );
				if( segPlayer != null )
				{
					segPlayer.release( );
				}
			}
			m_mediacapList.clear( );
			m_mediacapList = null;
		}
		
		if( m_time_ctrl != null )
		{
			m_time_ctrl.release( );
			m_time_ctrl = null;
		}
		if( m_frame_ctrl != null )
		{
			m_frame_ctrl.release( );
			m_frame_ctrl = null;
		}
	}
	
    
    /**
     * Only stores the mode; it takes effect at the next info code 2048 or completion event.
     */
    public void setFlowPlay( boolean i_bFlow )
    {
    	m_bFlowPlay = i_bFlow;
    }
    
    /**
     * The flag is also passed to every begin through pri_begin and reapplied in onPlayerPrepared.
     */
    public void setSilence( boolean i_bSilence )
    {
    	m_bSilence = i_bSilence;  
    	SGSinglePlayer singlePlayer = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) );
		if( singlePlayer != null )
		{
			singlePlayer.setSilence( i_bSilence );
			
		}
    }
    // ！--------------细粒度操作end
    //！--------------初始化、添加列表与listen--------------------！
    public void set_time_ctrl_cb( STTimeSyncCb i_ui_time_cb )//设置时间回调
	{
		m_ui_time_cb = i_ui_time_cb;
	}
	
    public void set_listen( SGPlayerListen i_ui_listen)
	{
		m_ui_listen = i_ui_listen;		
	}
    
    /**
     * A null info adds nothing, so the time controller, the frame controller, the list and the
     * segment count stay in step.
     */
    public void addMedia( SGPlayerInfo i_PlayerInfo )//添加列表
   	{
   		if( i_PlayerInfo != null )
   		{
   			m_time_ctrl.addTimeObj( i_PlayerInfo.getPresetDuration( ) );// 收集时间
   			
   			m_frame_ctrl.addFrameIdxObj( );
   			
   			SGSinglePlayer singlePlayer = new SGSinglePlayer( );
   			singlePlayer.setPlayerInfo(i_PlayerInfo);
   			//基于每个player设置listen
   			SGMediaListen listen = new SGMediaListen( m_seg_ctrl.getSegIdx( ) );
   			singlePlayer.setMediaListen( listen );// 设置listen回调

   			singlePlayer.set_time_ctrl_cb( new STTimeSyncCbIm( m_seg_ctrl.getSegIdx( ) )  );//设置ui接口--STTimeSyncCbIm

   			m_mediacapList.add( singlePlayer );

   			m_seg_ctrl.addSegIdx( );//播放idx的增加
   		}
   	}
    
    /**
     * One listener per segment, holding that segment's index; it forwards player events to the UI
     * tagged with the index and drives the move to the next segment.
     */
    public class SGMediaListen implements BasePlayer.player_listen
   	{
   		private int m_nCurIdx = -1;
   		public SGMediaListen( int i_nCurIdx )
   		{
   			m_nCurIdx = i_nCurIdx;
   		}
   		private boolean IsPlayingSeg( )
   		{
   			return m_seg_ctrl.IsPlayingCurSeg( m_nCurIdx );
   		}
   		/**
   		 * The surface goes to the player at the playing index, while the codec check uses this
   		 * listener's segment. A non-zero codec style always attaches the surface. Soft codec
   		 * attaches it only when this segment is the playing one and reports an error otherwise;
   		 * with a null surface it also asks the UI through onQuerySurface.
   		 */
   		private void pri_surface_proc( ) 
   		{
   			// 也需要正确性处理,主要是根据是否硬解码来处理
   			SGSinglePlayer segPlayerCur = getSegFromIdx( m_seg_ctrl.getPlayingIdx( ) );
   			boolean i_bSoftCodec = IsSoftCodec( m_nCurIdx );

   			if( !i_bSoftCodec )
   			{
   				segPlayerCur.setSurface( m_surface );	
   			}
   			else
   			{
   				if( !IsPlayingSeg( ) )
   				{
   					LogDebug.e( TAG, "onQuerySurface error m_nCurIdx " + m_nCurIdx + " playingidx " + m_seg_ctrl.getPlayingIdx( ) );
   					pri_err ( -1, -1 );
   					return;
   				}
   				else
   				{
   	   				segPlayerCur.setSurface( m_surface );
   	   				if( m_surface == null && m_ui_listen != null )// 回调逻辑
   	   				{
   	   					m_ui_listen.onQuerySurface( m_nCurIdx );
   	   				}
   				}
   			}
   		}
   		/*
   		 * 播放位置超过段时长时，更新段时长与帧数
   		 */
   		private void pri_update_time( int i_nSegIdx, int i_nPos )
   		{
   			int i_nTime = m_time_ctrl.getSegDuration( i_nSegIdx );
   			
   			if( i_nPos > i_nTime )
   			{
   				LogDebug.i( TAG, "complete seg curPos " + i_nPos + " > duration " + i_nTime + " so update " );
   				m_time_ctrl.updateTime( i_nSegIdx, i_nPos );
   				
   				m_frame_ctrl.updateSegFrameSize( i_nSegIdx, m_nFrameIdx+1 );
   			}
   		}
   		
   	    /**
   	     * Reports an error for an explicit index; pri_begin_next uses it to tag a failure with the
   	     * next segment's index.
   	     */
   	    private void pri_err( int i_nIdx, int i_nCategory, int i_nPrim )
   	    {
   	    	if( m_ui_listen != null )
   	    	{
   	    		m_ui_listen.onErr( i_nIdx, i_nCategory, i_nPrim );
   	    	}
   	    }
   	    private void pri_err( int i_nCategory, int i_nPrim )
   	    {
   	    	if( m_ui_listen != null )
   	    	{
   	    		// 返回的是当前的 idx---m_nCurIdx
   	    		m_ui_listen.onErr( m_nCurIdx, i_nCategory, i_nPrim );
   	    	}
   	    }
   	    
		@Override
		public void onQuerySurface( )
		{
			// 根据当前idx 查询是否硬件编码，设置surface;通知上层查询surface(回调)
			pri_surface_proc( );
		}
		@Override
		public void onPlayerPrepared( int i_nVideoWidth, int i_nVideoHeight )
		{
			// Duration is updated only when this segment is the playing one, so a segment begun
			// ahead of time in flow mode keeps its preset value at this point.
			if( m_ui_listen != null )
				m_ui_listen.onSegPrepared( m_nCurIdx, i_nVideoWidth, i_nVideoHeight );
			// onprepared 获取 duration 并update到全局
			if( IsPlayingSeg( ) )
			{
				m_time_ctrl.updateTime( m_nCurIdx, getSegFromIdx( m_nCurIdx ).getDuration( ) );
			}
			
			SGSinglePlayer singlePlayer = getSegFromIdx( m_nCurIdx );
			singlePlayer.setAudScale( m_aud_scale );
			singlePlayer.setSilence( m_bSilence );
			
			if( !m_bIsPlaying )
			{
				singlePlayer.try_pause( );
			}
			
			LogDebug.i( TAG, "20171031 idx " + m_nCurIdx + " width " + i_nVideoWidth + " height " + i_nVideoHeight );
		}

		@Override
		public void onPlayerComplete( )
		{
			// Order matters here: the UI is told first, then the real duration is recorded.
			// Completion of a segment that is not the playing one is reported as an error and goes
			// no further. Otherwise the last segment raises total completion, and any other
			// segment is reset and its successor is started or pre-rendered.
			SGSinglePlayer segPlayerCur = getSegFromIdx( m_nCurIdx );
			
			LogDebug.i( TAG, "20171031 onPlayerComplete m_nCurIdx " + m_nCurIdx + " reset player curPos " + segPlayerCur.getCurrentPosition( ) );
			if( m_ui_listen != null )
    		{
    			m_ui_listen.onSegComplete( m_nCurIdx );
    		}

			pri_update_time( m_nCurIdx, segPlayerCur.getCurrentPosition( ) );
			if( !IsPlayingSeg( ) )
			{
				LogDebug.e( TAG, "onPlayerComplete playing error m_nCurIdx " + m_nCurIdx + " playingidx " + m_seg_ctrl.getPlayingIdx( ) );
				pri_err( -1, -1 ); 
				return;
			}
			LogDebug.i(TAG, "onPlayerComplete curIdx " + m_nCurIdx + " playingIdx " + m_seg_ctrl.getPlayingIdx( ));
			// 判断是不是最后一段
			if( m_seg_ctrl.IsCompleteEofSeg( ) )
			{
				pri_complete_proc( );
			}
			else
			{
				// 完全关闭当前播放器
				segPlayerCur.reset( );
				
				if( IsFlowPlay( ) )
				{
					// 提前渲染下一个段
					pri_render_next( );
				}
				else
				{
					if( pri_begin_next_player( ) < 0 )
					{
						LogDebug.i(TAG, "pri_begin_next_player begin next fail");
					}
					else
					{
						LogDebug.i(TAG, "flow play no, after pre complete, begin next");
					}
				}
				// This must come after pri_render_next, which finds the next segment as playing
				// index plus one; advancing first would skip a segment.
				UpdateIdx( m_seg_ctrl.getPlayingIdx( )+1 );
			}
		}
		/// ！--------------------------------- 处理后续播放启动器---------------------------------
		private int pri_begin_next_player( )
		{
			int nNextIdx = m_nCurIdx + 1;
			int i_nRet = 0;
			if( m_seg_ctrl.IsSegValid( nNextIdx ) )
			{
				LogDebug.i( TAG, "20171031 flow play yes, demux begin nextplayer " + nNextIdx );
				pri_total_reset_from_idx( nNextIdx );
				i_nRet = pri_begin_next( nNextIdx );
				if( i_nRet < 0 )
				{
					return i_nRet;
				}
			}
			else
			{
				return 0;
			}
			
			return i_nRet;
		}
		/**
		 * A failed begin is reported with the next segment's index and returns -1. In flow mode
		 * the new player gets setDelayRender(0), and pri_render_next sets 1 when the previous
		 * segment completes.
		 */
		private int pri_begin_next( int i_nNextIdx )//从指定段开始
		{
			SGSinglePlayer segPlayerNext = getSegFromIdx( i_nNextIdx );
			int i_nRet = pri_begin( segPlayerNext, 0 );
			if( i_nRet < 0 )
			{
				pri_err( i_nNextIdx, -1, -1 );
				return -1;
			}
			
			LogDebug.i( TAG, "demuxend begin next seg setDelayRender start nNextIdx " + i_nNextIdx );
			if( IsFlowPlay( ) )
			{
				segPlayerNext.setDelayRender( 0 );
			}
			return 0;
		}
		/**
		 * Uses playing index plus one, read before onPlayerComplete advances the index. A non-zero
		 * codec style resumes the next player and attaches the surface at once; a soft-codec
		 * segment gets its surface through onQuerySurface.
		 */
		private void pri_render_next( )
		{
			// 调度下一个
			int i_nDelayRenderIdx = m_seg_ctrl.getPlayingIdx( ) + 1;
			//预渲染方案
			LogDebug.i( TAG, "onPlayerComplete setDelayRender end set delayrender end idx " + i_nDelayRenderIdx );
			
			SGSinglePlayer segPlayerNext = getSegFromIdx( i_nDelayRenderIdx );
			segPlayerNext.setDelayRender( 1 );
			
			// 提前使用 surface 起播
			if( !IsSoftCodec( i_nDelayRenderIdx ) )
			{
				segPlayerNext.resume( );
				segPlayerNext.setSurface( m_surface );
			}
		}
		
		private void pri_complete_proc( )
		{
			// 真正的播放完毕-通知上层 所有播放均完成
			if( m_ui_listen != null )
				m_ui_listen.onSegTotalComplete( );
			LogDebug.i( TAG, "eof ui callback" );
		}
		@Override
		public void onPlayerErr( int status, int extra )
		{
			pri_err( status, extra );
		}

		/**
		 * Frames are forwarded with this segment's index so the UI can tell segments apart.
		 */
		@Override
		public void onRendVideoData( ByteBuffer i_buffer, int i_nWidth, int i_nHeight, int i_nPixFormat )
		{
			if( m_ui_listen != null )
			{
				m_ui_listen.onRendVideoData( m_nCurIdx, i_buffer, i_nWidth, i_nHeight, i_nPixFormat );
			}
		}

		@Override
		public void onPlayerInfo( int what, int extra )
		{
			// The UI gets every info code, then codes 3 and 2048 get the extra handling below.
			if( m_ui_listen != null )
			{
				m_ui_listen.onSegInfo( m_nCurIdx, what, extra );
			}
			switch( what )
    	    {
    	    case 3:
    	    {
    	    	// 重新设置缓存渲染信息，并按当前播放状态暂停或恢复
    	    	SGSinglePlayer sp_inner = getSegFromIdx( m_nCurIdx );
    	    	// Reapplies the stored settings and the current play state, since pause, resume or
    	    	// setCacheVRendInfo may have reached only the player that was playing at the time.
    	    	sp_inner.setCacheVRendInfo( m_IsCacheVRend, m_VRendWidth, m_VRendHeight, m_VRendPixFmt );
    	    	if( !( m_bIsPlaying ) )
    			{
					getSegFromIdx( m_nCurIdx ).pause( );
    			}
    			else
    	    	{
					getSegFromIdx( m_nCurIdx ).resume( );
    	    	}
    	    }
    	    	break;
        	/// ！--------------------------- for flow play ------------------
        	case 2048:
        	{
        		// 当前分段数据分离结束
        		if( IsFlowPlay( ) )
        		{
        			// In flow mode the next segment starts while this one is still playing, so it
        			// is ready when this one completes; otherwise onPlayerComplete starts it.
        			pri_begin_next_player( );
        		}
        		else
        		{
        			LogDebug.i( TAG, "20171031 flow play no, demux not begin nextplayer, delay complete" ); 
        		}
        	}
        	break;
        	/// !--------------------------- for flow play ------------------
    	    default:
    	    	break;

    	    }
		}
		@Override
		public void onPlayerBuffering(int i_nPercent) {
			if(m_ui_listen!=null)
				m_ui_listen.onPlayerBuffering(i_nPercent);//上报
		}
   	}
    
	private int pri_begin( SGSinglePlayer i_singlePlayer, int i_nStartPos )
	{
		// Every begin uses the current silence flag.
		int i_nRet = i_singlePlayer.begin( i_nStartPos, m_bSilence );
		
		return i_nRet;
	}
	
	private int pri_seek_proc( int i_nPos, boolean bSeekToBegin )
	{
		int nGetIdx;
		int nOffset;
		int i_nRet;
		int i_nCurPlayer; // 检测是否正在播放
		// 播放位置权威性
		i_nPos = pri_correct_seek_pos( i_nPos );
		nGetIdx = m_time_ctrl.getSegFromTime( i_nPos );
		i_nRet = nGetIdx;
		// A negative result from getSegFromTime is returned to the caller as the error code.
		if( nGetIdx < 0 )
		{
			LogDebug.e( TAG, "seekto pos fail" );
			return i_nRet;
		}
		
		//接着获取细分位置
		nGetIdx = m_time_ctrl.getSegIdx( );
		if( nGetIdx >= 0 )
		{
			nOffset = m_time_ctrl.getSegPos( );
			i_nCurPlayer = m_seg_ctrl.getPlayingIdx( );
			if( IsSeekCurSeg( i_nCurPlayer, nGetIdx ) )//相等的情况
			{
				SGSinglePlayer segPlayer = getSegFromIdx( nGetIdx );
				if( segPlayer != null )
				{
					// begin restarts the same player at the offset. A seek first resets every
					// later segment, because in flow mode the next one may already have been
					// started from the old position, and then seeks the current player.
					if( bSeekToBegin )
					{
						i_nRet = pri_begin( segPlayer, nOffset );
						
						if( i_nRet < 0 )
						{
							return i_nRet;
						}
					}
					else
					{
						int i_nNewBeginIdx = nGetIdx + 1; // when seekto under playing, we should begin next [los segment begin]
						pri_total_reset_from_idx( i_nNewBeginIdx );
						LogDebug.i( TAG, "pri_total_reset_from_idx next seg " + i_nNewBeginIdx );
						
						segPlayer.seekTo( nOffset );
					}
					LogDebug.i( TAG, "seek the current segment idx " + nGetIdx + " off " + nOffset );
				}
				else
				{
					return -1;
				}
			}
			else//不等的情况：设置索引，复位，重新起播目标段
			{
				// The playing index is set before every player is reset and the UI is told, so
				// onSeekAnotherSeg and any listener events already see the target segment as
				// playing.
				UpdateIdx( nGetIdx );
				
				pri_totoal_reset( );
				if( m_ui_listen != null )
					m_ui_listen.onSeekAnotherSeg( nGetIdx );
				SGSinglePlayer objPlayerNext = getSegFromIdx( nGetIdx );
				if( objPlayerNext != null )
				{
					i_nRet = pri_begin( objPlayerNext, nOffset );
					if( i_nRet < 0 )
					{
						return i_nRet;
					}
				}
				else
				{
					return -1;
				}
				LogDebug.i( TAG, "seek the another segment idx " + nGetIdx + " current segment idx " + i_nCurPlayer + " off " + nOffset );
			}
		}
		// On success this is the result of the last begin, or the segment index from
		// getSegFromTime when only seekTo was called.
		return i_nRet;
	}
	
	private int pri_correct_seek_pos( int i_nPos )//修正处理
	{
		int i_nNewPos;
		int i_nDuration;
		i_nDuration = m_time_ctrl.getDuration( );
		
		i_nNewPos = i_nPos;
		
		// 修正负值
		if( i_nNewPos < 0 )
		{
			LogDebug.i( TAG, "begine start_pos not correct, set zero " + i_nNewPos  );
			i_nNewPos = 0;
		}
		// 修正大于 dur 的值
		if( i_nNewPos > i_nDuration )
		{
			LogDebug.i( TAG, "begine start_pos " + i_nNewPos + " > dur set dur " + i_nDuration );
			i_nNewPos = i_nDuration;
		}
		
		return i_nNewPos;
	}
	
	/**
	 * Resets every player in list order; players are kept, not released, so they can be begun
	 * again.
	 */
	private void pri_totoal_reset( )
	{
		for( int i=0; i<m_mediacapList.size( ); i++ )
		{
			getSegFromIdx( i ).reset( );
		}
	}
	
	private void pri_total_reset_from_idx( int i_nIdx )/// ！-------------- 从 i_nIdx 开始（含i_nIdx）全部重置
	{
		int i_nTotalSize;
		
		i_nTotalSize = m_mediacapList.size( );
		// An index at or past the list size, such as the one after the last segment, resets
		// nothing.
		if( i_nIdx >= i_nTotalSize )
		{
			return;
		}
		SGSinglePlayer singlePlayer;
		for( int i=i_nIdx; i<i_nTotalSize; i++ )
		{
			singlePlayer = getSegFromIdx( i );
			singlePlayer.reset( );
			
			LogDebug.i( TAG, "20171019 pri_total_reset_from_idx i " + i );
		}
	}


	/**
	 * One per segment, bound to that segment's index. It turns segment-local times and frame
	 * indices into timeline values before passing them to the UI time callback; with no callback
	 * it returns 100 for the tempo queries and 0 for render time.
	 */
	public class STTimeSyncCbIm implements STTimeSyncCb
	{
		private int m_nIdx = 0;
		public STTimeSyncCbIm( int i_nPlayerIdx )
		{
			m_nIdx = i_nPlayerIdx;
		}
		
		
		/** get speed and tempo **/
		@Override
		public int GetSpeedTempo( long i_nOffsetMs )
		{
			if( m_ui_time_cb == null )
			{
				return 100;
			}
			long i_OffsetMs_Seg_Start = 0;
			// Example: segment start offset 5000 ms and local offset 300 ms give 5300 ms.
			i_OffsetMs_Seg_Start = i_nOffsetMs + m_time_ctrl.getSegStartOffset( m_nIdx );
			
			return m_ui_time_cb.GetSpeedTempo( i_OffsetMs_Seg_Start );
		}

		@Override
		public int GetSpeedTempoRatio( long i_nCurrentPos )
		{
			if( m_ui_time_cb == null )
			{
				return 100;
			}
			long i_OffsetMs_Seg_Start = 0;
			i_OffsetMs_Seg_Start = i_nCurrentPos + m_time_ctrl.getSegStartOffset( m_nIdx );
			
			return m_ui_time_cb.GetSpeedTempoRatio( i_OffsetMs_Seg_Start );
		}

		
		@Override
		public  int VidRenderTime( int i_nIdx, long i_nVideoPrstsStart, long i_nVideoPrstsEnd )
		{
			if( m_ui_time_cb == null )
			{
				return 0;
			}
			
			// Stored only when a UI time callback is set, so without one pri_update_time uses
			// whatever value was last stored.
			m_nFrameIdx = i_nIdx;
			
			long i_OffsetMs_Seg_Start;
			i_OffsetMs_Seg_Start = m_time_ctrl.getSegStartOffset( m_nIdx );
			
			// 段内帧序号加上本段的帧偏移，得到全局帧序号
			int i_nTotalIdx = i_nIdx + m_frame_ctrl.getFrameOffset( m_nIdx );
			
			int i_nRet = m_ui_time_cb.VidRenderTime( i_nTotalIdx, i_nVideoPrstsStart + i_OffsetMs_Seg_Start, i_nVideoPrstsEnd + i_OffsetMs_Seg_Start );
			
			return i_nRet;
		}


		/**
		 * Always returns 0 without asking the UI callback.
		 */
		@Override
		public long GetReferenceTime( int i_nIdx )
		{
			return 0;
		}


		/**
		 * Always returns 0 without asking the UI callback.
		 */
		@Override
		public int IsRend( long i_OffsetMs, int i_nVideoPts )
		{
			return 0;
		}
		
	}

	
}
