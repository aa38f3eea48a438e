/*
 * Wraps a multi-segment player behind one object, adding a global time offset, a single
 * speed-change range and a looping restart, and puts its own listener and time-sync callback
 * between the player and the caller. Callers install their listener and time callback through
 * set_listen and set_time_ctrl_cb, and the player only ever receives the internal objects
 * m_sg_listen and m_inner_synth_cb. Positions reported upward and times used for render and speed
 * lookups are shifted by m_time_offset. The speed manager is shared between set_speed and the
 * player's tempo queries, and m_speed_obj guards both.
 */
package com.aldania.player;

import android.view.Surface;

import com.aldania.synth.STTimeSyncCb;
import com.aldania.utils.SUSpeedInfo;
import com.aldania.utils.SUSpeedManager;
import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

public class SGPlayManager {
	private static final String TAG = "SGPlayManager";
	
	/**
	 * Target of every forwarding call; release sets it to null, and of the methods that use it
	 * only reset checks for null.
	 */
	private SGMulPlay m_player=null;
	private SGPlayerListen m_ui_listen=null;
	/**
	 * When false, VidRenderTime returns 0 and never reaches m_time_cb.
	 */
	private boolean m_bMainRef=false;
	private SGTimeCb m_time_cb=null;
	/**
	 * Lock shared by set_speed and the two tempo callbacks, so a lookup never sees the speed list
	 * half rebuilt.
	 */
	private Object m_speed_obj=new Object();
	/**
	 * Added to player-relative times, both for positions returned to callers and for render and
	 * speed lookups.
	 */
	private long m_time_offset=0;
	private SUSpeedManager m_speed_manager=null;
	
	public SGPlayManager() {
		m_player=new SGMulPlay();

		m_speed_manager=new SUSpeedManager();
	}
	
	public void release() {
		if(m_player!=null) {
			m_player.release();
			m_player=null;			
		}

		if(m_speed_manager!=null) {
			m_speed_manager.release();
			m_speed_manager=null;
		}
	}
	
    public void setSurface(Surface sf) {
    	m_player.setSurface(sf);
    }		
	
    public void setSilence(boolean bLock) {
    	m_player.setSilence(bLock);
	}
    
    public int setAudScale(float fScale) {
    	return m_player.setAudScale(fScale);
    }
    
    public void setFlowPlay(boolean bFlow) {
    	m_player.setFlowPlay(bFlow);
	}	    
    
    /**
     * The player is given the internal m_sg_listen, which forwards events to the listener stored
     * here; events arriving before this call are dropped by its null checks.
     */
    public void set_listen(SGPlayerListen listen) {
    	m_player.set_listen(m_sg_listen);
    	m_ui_listen=listen;
    }
    
    public void set_mainref(boolean bRef) {
    	m_bMainRef=bRef;
    }
    
    public void set_time_off(long nOffSet) {
    	m_time_offset=nOffSet;
    }
    
    // 每次调用这个会完全清除以前的变速
    public void set_speed(boolean bSpd,long nTimeStart,long nTimeEnd,int nNum,int nDen) {
    	synchronized (m_speed_obj) {		
			if(bSpd) {
				m_speed_manager.clear();
				// One range from nTimeStart to nTimeEnd with ratio nNum/nDen; the tempo callbacks
				// return these two halves separately.
				SUSpeedInfo uInfo=new SUSpeedInfo(nTimeStart, nTimeEnd, nNum, nDen);
				m_speed_manager.addUiSpeedInfo(uInfo);
				m_speed_manager.createSpeed();
			} else {
				m_speed_manager.clear();
			}			
		}
    }
    
    /**
     * The caller's callback is stored, and the player gets m_inner_synth_cb, which applies the
     * offset and main-reference check before forwarding.
     */
    public void set_time_ctrl_cb(SGTimeCb time_cb) {
    	m_time_cb=time_cb;
    	
    	m_player.set_time_ctrl_cb(m_inner_synth_cb);
    }    
    
    public void addMedia(SGPlayerInfo playInfo) {
    	m_player.addMedia(playInfo);
    }
	
	public int begin(int nStart) {
		LogDebug.i(TAG,"1128 begin reset");
		m_player.reset();
		// The start time is stored so a looping restart in onSegTotalComplete begins again from
		// the same point.
		m_player.setRecTime(nStart);	
		
		LogDebug.i(TAG,"1128 begin startTime"+nStart);		
		return m_player.begin(nStart);			
	}    
	
	public void seekTo(int nPos) {
		m_player.seekTo(nPos);
	}
	
	public int pause() {
		return m_player.pause();
	}
	
	public int resume() {
		return m_player.resume();
	}
	
	public int getDuration() {
		return m_player.getDuration();
	}
	
    public int getCurrentPosition() {
    	int nPTS=m_player.getCurrentPosition();

		// Negative results are passed through unshifted; e.g. 1500 with offset 10000 gives 11500.
		// The compound assignment narrows the long sum back to int.
		if(nPTS>=0) {
			nPTS+=m_time_offset;
    	}
		
		return nPTS;
    }
    
    private boolean is_main_ref() {
    	return m_bMainRef;
    }	
	
    // 上层控制同步
    public STTimeSyncCb m_inner_synth_cb=new STTimeSyncCb() {

		@Override
		public int IsRend(long nTime, int nFrame) {
			return 0;
		}

		@Override
		public long GetReferenceTime(int nDefault) {
			return 0;
		}

		@Override
		public int VidRenderTime(int i_nVOutDur, long i_nRendTime, long i_nRetTime) {
			int nRet=0;
			
			LogDebug.i(TAG,"this "+ this.hashCode()+" timeoff "+m_time_offset+" rendtime "+i_nRendTime);
			if(is_main_ref()&&m_time_cb!=null) {
				// E.g. offset 10000 and render time 250 report 10250 to the caller's callback.
				long nEndTime=m_time_offset+i_nRendTime;
				nRet=m_time_cb.VidRenderTime(nEndTime);
			}
			
			return nRet;
		}

		@Override
		public int GetSpeedTempo(long nTime) {
						
			// The lookup uses offset time, so the range given to set_speed is in the caller's
			// timeline, not the player's.
			long nEndTime=m_time_offset+nTime;
			int nRet=0;
			
			synchronized (m_speed_obj) {
				nRet=m_speed_manager.getNumerator(nEndTime);
			}					
			
			LogDebug.i(TAG," hashcode "+this.hashCode()+" timeoffset "+m_time_offset+" ntime "+nTime+" endtime "+nEndTime+" ntemp "+nRet);
			return nRet;			
		}

		@Override
		public int GetSpeedTempoRatio(long nTime) {
			long nEndTime=m_time_offset+nTime;
			int nRet=0;				
			
			synchronized (m_speed_obj) {
				nRet=m_speed_manager.getDenominator(nEndTime);
			}
				
			LogDebug.i(TAG," hashcode "+this.hashCode()+" timeoffset "+m_time_offset+" ntime "+nTime+" endtime "+nEndTime+" ntempratioo "+nRet);
			return nRet;			
		}};

    public void reset() {
    	// The null check lets this run after release.
    	if(m_player!=null) {
    		m_player.reset();
    	}
    }	
		
	public void setLooping(boolean bLoop) {
		m_player.setLooping(bLoop);
	}
	  
	public void setCacheVRendInfo(boolean i_bP, int i_nPts, int i_nDur, int i_nIdx) {
		m_player.setCacheVRendInfo(i_bP, i_nPts, i_nDur, i_nIdx);
	}		
		 
	
    // 内部同步设置
    private SGPlayerListen m_sg_listen=new SGPlayerListen() {

		@Override
		public void onErr(int i_nIdx, int i_ner, int i_extra) {
			LogDebug.e(TAG,"onErr i_nIdx "+i_nIdx+" what "+i_ner+" extar "+i_extra);
			if(m_ui_listen!=null) m_ui_listen.onErr(i_nIdx, i_ner, i_extra);
		}

		@Override
		public void onPlayerBuffering(int i_nPercent) {
			if(m_ui_listen!=null) {
				m_ui_listen.onPlayerBuffering(i_nPercent);
			}
		}

		@Override
		public void onQuerySurface(int i_nIdx) {
			if(m_ui_listen!=null) m_ui_listen.onQuerySurface(i_nIdx);
		}

		@Override
		public void onRendVideoData(int i_nIdx, ByteBuffer buffer, int i_nW, int i_nH, int nTime) {
			if(m_ui_listen!=null) m_ui_listen.onRendVideoData(i_nIdx, buffer, i_nW, i_nH, nTime);
		}

		@Override
		public void onSeekAnotherSeg(int i_nSet) {
			if(m_ui_listen!=null) m_ui_listen.onSeekAnotherSeg(i_nSet);
		}

		@Override
		public void onSegComplete(int i_nSet) {
			if(m_ui_listen!=null) m_ui_listen.onSegComplete(i_nSet);
			LogDebug.i(TAG,"onSegComplete idx "+i_nSet);
		}

		@Override
		public void onSegInfo(int i_nSet, int i_nInfo, int i_nVal) {
			if(m_ui_listen!=null) m_ui_listen.onSegInfo(i_nSet, i_nInfo, i_nVal);
		}

		@Override
		public void onSegPrepared(int i_nSet, int i_nPrepare, int i_nOpt) {
			if(m_ui_listen!=null) m_ui_listen.onSegPrepared(i_nSet, i_nPrepare, i_nOpt);
			LogDebug.i(TAG,"onSegPrepared idx "+i_nSet+" width "+i_nPrepare+" height "+i_nOpt);
		}

		@Override
		public void onSegTotalComplete() {
			
			// When looping, the caller gets no completion event; the player restarts from the time
			// recorded by begin, and only a negative begin result is reported, as onErr(0, -1,
			// -1).
			if(m_player.isLooping()) {
				LogDebug.i(TAG,"onSegTotalComplete============but looping not notify");
				
				m_player.reset();
				int nRet=m_player.begin(m_player.getRecTime());
				if(nRet<0) {
					if(m_ui_listen!=null) m_ui_listen.onErr(0,-1, -1);
				}
				// 循环不走回调哦。
			} else {
				LogDebug.i(TAG,"onSegTotalComplete============");
				if(m_ui_listen!=null) m_ui_listen.onSegTotalComplete();
			}			
		}		
    };	
}
