/*
 * Plays one media item described by an SGPlayerInfo through an SGPlayerObj, mapping caller times
 * into the item's range and keeping state that the media's events update. The media only ever sees
 * the internal m_player_listen, which forwards events to the caller's listener and watches two
 * info codes: when both playback success and demux end have been seen, it sends the caller an
 * extra info event with code 2048. A seek that fails before the media is prepared is remembered
 * and replayed once onPlayerPrepared arrives. setPlayerInfo and setMediaListen must be called
 * before begin.
 */
package com.aldania.player;

import android.view.Surface;

import com.welsatix.utils.MTUtils;
import com.aldania.synth.STTimeSyncCb;
import com.ralrito.utils.LogDebug;
import com.utils.base.BasePlayer;
import com.utils.base.UrlAttr;

import java.nio.ByteBuffer;

public class SGSinglePlayer {
	private static final String TAG = "SGSinglePlayer";
	
	private SGPlayerObj m_media=null;
	private SGPlayerInfo m_info=null;
	/**
	 * -1 means no pending seek; a stored value is already range-mapped, so it is replayed without
	 * mapping again.
	 */
	private int m_seek_pos=-1;//本流程中选择的定位位置，不是用户的请求的
	
	/**
	 * Both flags must be true before try_pre_open_next notifies; begin, reset and release clear
	 * them.
	 */
	private boolean m_b_play_success=false;
	private boolean m_b_demux_end=false;
	
	private BasePlayer.player_listen m_ui_listen=null;
	public SGSinglePlayer() {
		m_media=new SGPlayerObj();
	}	
	
	private void clear_pre_next_open() { // 清除预打开下一个的状态
		m_b_play_success=false;
		m_b_demux_end=false;
	}
	
	private void clear_seek() {
		m_seek_pos=-1;
	}
	
	private void clear_val() {
		clear_pre_next_open();
		clear_seek();
	}
	
    private BasePlayer.player_listen m_player_listen=new BasePlayer.player_listen() {

		@Override
		public void onPlayerBuffering(int i_nPercent) {
			if(m_ui_listen!=null) {
				m_ui_listen.onPlayerBuffering(i_nPercent);
			}
		}

		@Override
		public void onPlayerComplete() {
			m_ui_listen.onPlayerComplete();
		}

		@Override
		public void onPlayerErr(int i_ner, int i_extra) {
			m_ui_listen.onPlayerErr(i_ner, i_extra);
		}

		@Override
		public void onPlayerInfo(int i_ctrl, int i_value) {
			// Whichever of codes 3 and 21 arrives second triggers the notice, so their order does
			// not matter.
			if(i_ctrl == 3) { // 播放成功
				m_b_play_success=true;				
				try_pre_open_next(i_ctrl);
			}
						
			if(i_ctrl==21) { // 解复用结束
				m_b_demux_end=true; 
				try_pre_open_next(i_ctrl);  // 提前预告下一个
			}
												
			m_ui_listen.onPlayerInfo(i_ctrl, i_value);
		}

		@Override
		public void onPlayerPrepared(int i_nW, int i_nH) {
			m_ui_listen.onPlayerPrepared(i_nW,i_nH);
			
			// The prepared event is forwarded first, then the remembered seek is issued and
			// cleared so it runs once.
			if(is_try_seek()) {
				m_media.seekTo(m_seek_pos);
				LogDebug.i(TAG,"play success try m_seek_pos "+m_seek_pos);
								
				clear_seek();
			}		
		}

		@Override
		public void onQuerySurface() {
			m_ui_listen.onQuerySurface();
		}

		@Override
		public void onRendVideoData(ByteBuffer buffer, int i_nW, int i_nH,
				int nTime) {
			m_ui_listen.onRendVideoData(buffer, i_nW, i_nH, nTime);
		}
    };    

	public void setPlayerInfo(SGPlayerInfo i_info) {
		m_info=i_info;
	}
	
	public void setSurface(Surface sf) {
		m_media.setSurface(sf);
	}
	
	private boolean is_try_seek() {
		return m_seek_pos!=-1;
	}
	
	/**
	 * With range 2000–8000, time 500 maps to 2500, 7000 to 9000 clamped to 8000, and -3000 to
	 * 2000; when end is not above start the time passes through unchanged.
	 */
	private int pri_get_seek_pos(int i_nTime) {
		int nStart=m_info.getRangeStart();
		int nEnd=m_info.getRangeEnd();
		int nPos=i_nTime;
		
		if(nEnd>nStart) {
			nPos+=nStart;
			if(nPos<nStart) {
				nPos=nStart;
			}
			if(nPos>nEnd) {
				nPos=nEnd;
			}
			
			LogDebug.i(TAG, "input pos "+i_nTime+" range seek start "+nStart+" range end "+nEnd+" real pos "+nPos);
		}
		
		return nPos;
	}
	
	private void try_pre_open_next(int i_ctrl) {
		if(m_b_play_success && m_b_demux_end) {
			if(i_ctrl==3) {
				LogDebug.i(TAG,"NTFY_PRE_OPEN_NEXT demuxe_end before play success");
			} else if (i_ctrl==21) {
				LogDebug.i(TAG,"NTFY_PRE_OPEN_NEXT play success; then demux end");
			}
			
			// Sent on each call made while both flags are set, alongside the normal forwarding of
			// the triggering event.
			m_ui_listen.onPlayerInfo(2048, 0); // 预打开下一个的通知
		}
	}
	
	public int begin(int nStart, boolean bSilence) {
		// Returns -1 before touching m_info, so a missing listener is caught first.
		if(m_ui_listen==null) {
			LogDebug.i(TAG,"begin ui listen null");
			return -1;
		}
	
		// Flags and any pending seek from an earlier run are dropped so they cannot fire for this
		// one.
		clear_val();
		
		int nRet=0;
		UrlAttr attr=new UrlAttr();
		UrlAttr.Url_Attr_Info info=attr.query_info();
		
		info.m_pUrl=m_info.getUrl();

		info.m_nMediaStyle=0;
		info.m_nCacheLevel=m_info.getCacheLevel();
		
		if(bSilence) {
			info.m_bIsSilence=1;			
		} else {
			info.m_bIsSilence=0;
		}
		
		info.m_nRangeStartTime=m_info.getRangeStart();
		info.m_nRangeEndTime=m_info.getRangeEnd();
		// The start time goes through the same range mapping as seekTo.
		info.m_nStartSeekTime=pri_get_seek_pos(nStart);
		
		LogDebug.i(TAG,"startpos "+nStart+" rangeStartTime "+info.m_nRangeStartTime+" endTime "+info.m_nRangeEndTime);
		
		if(m_info.getReverse()) {
			info.m_bReverseMedia=1;
		} else {
			info.m_bReverseMedia=0;
		}			
		
		if(m_info.getFrameAccurate()) {
			info.m_bFrameAccurate=1;
		} else {
			info.m_bFrameAccurate=0;
		}
		
        String pCacheFile=m_info.getCacheUrl();
        // Cache output is enabled only when a valid cache path is given; otherwise those fields
        // keep the defaults from UrlAttr.
        if(MTUtils.isValidString(pCacheFile)) {
        	info.m_bIsCacheFile=1;
        	info.m_pTrsDstUrl=pCacheFile;
        	
        	LogDebug.i(TAG,"20191111 save cache to url:"+pCacheFile);
        }
		
    	int nStyle=m_info.getCodecStyle();
    	nRet=m_media.begin(nStyle,attr);
		
    	return nRet;		
	}
	
	public void setSilence(boolean bSilence) {
		m_media.setSilencet(bSilence);
	}
	
	public int seekTo(int nSeek) {
		int nRet=0;
		int nRealPos=pri_get_seek_pos(nSeek);
		LogDebug.i(TAG,"seekTo pos "+nSeek+" real pos "+nRealPos);
		
		nRet=m_media.seekTo(nRealPos);
		 
		// Failure is hidden from the caller by returning 0; the seek is retried in
		// onPlayerPrepared.
		if(nRet<0) {// 定位失败，等准备好后再定位
			m_seek_pos=nRealPos;
			LogDebug.i(TAG,"seek fail after try m_seek_pos "+m_seek_pos);
			
			nRet=0;
		}
		
		return nRet;
	}

	public int getCurrentPosition() {
		return m_media.getCurrentPosition();
	}

	public int getDuration() {
		return m_media.getDuration();
	}

	public void release() {
		clear_val();
		if(m_media!=null) {
			m_media.release();
			m_media=null;
		}		
	}

	public int pause() {
		return m_media.pause();
	}	

	public int resume() {
		return m_media.resume();
	}

	public void setDelayRender(int i_nDelay) {
		m_media.SetDelayRender(i_nDelay);
	}
	
	/**
	 * The caller's listener is stored, and the media gets the internal listener, which relies on
	 * it being non-null for most events.
	 */
	public void setMediaListen(BasePlayer.player_listen i_listen) {
		m_ui_listen=i_listen;
		m_media.setMediaListen(m_player_listen);		
	}
		
	public void reset() {
		clear_val();
		if(m_media!=null) {						
			m_media.reset();
		}		
	}

    public void setCacheVRendInfo(boolean i_bP,int i_nPts,int i_nDur,int i_nIdx) {
    	m_media.setCacheVRendInfo(i_bP, i_nPts, i_nDur, i_nIdx);
    }
    
    public int setAudScale(float i_fScale) {
    	return m_media.setAudScale(i_fScale);
    }    
    
    public void set_time_ctrl_cb(STTimeSyncCb i_cb) {
    	m_media.set_time_ctrl_cb(i_cb);
    }
	
    public int  try_pause() {
    	return m_media.try_pause();
    }
    
    public int  getCodecStyle() {
    	return m_info.getCodecStyle();
    }
    
}
