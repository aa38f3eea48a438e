/*
 * Chains several STSingleMedia segments into one continuous synthesis and plays them one at a
 * time. addMedia builds each segment and gives it three inner-class callbacks that carry that
 * segment's index. The callbacks add the segment's time and frame offsets from m_time_ctrl and
 * m_frame_ctrl before forwarding to the manager-level listeners. begin starts the first segment.
 * Each onComplete resets the finished segment and starts the next one with the stored codec style,
 * surface and texture, until the segment control reports the last one and onSegTotalComplete
 * fires. The three listeners must be set, and segments added, before begin.
 */
package com.aldania.synth;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.aldania.utils.SUFrameIdxCtrl;
import com.aldania.utils.SUSegIdxCtrl;
import com.aldania.utils.SUTimeCtrl;
import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class STMulSegManager {
	private static final String 	   TAG 					= "STMulSegManager";
	
	private SUSegIdxCtrl m_seg_ctrl=null;
	private SUTimeCtrl   m_time_ctrl=null;
	private SUFrameIdxCtrl   m_frame_ctrl=null;
	private Surface m_surface=null;
	private SurfaceTexture m_surfaceTexture=null;
	private boolean  m_bAudMix=false;
	private boolean m_bMainRef=false;
	private  boolean m_bTransition = false;
	
	private int m_codecStyle = 0;
	
	private STTimeSyncCb m_timesync_listen = null;
	private pcm_cap_interf  m_pcm_listen = null;
	private STMultSegListen m_synth_listen = null;
	
	
	private ArrayList<STSingleMedia> m_nMulSegList = null; /**源数组链表*/
	
	/**
	 * Segment-local frame index last reported to VidRenderTime. pri_update_time uses it to size
	 * the frame count of a segment that ran past its duration.
	 */
	private int m_nFrameIdx=0;
	
	/**
	 * Video render settings kept here so each newly playing segment can be given them when it
	 * reports info 3. They default to 180x320 NV21 until setCacheVRendInfo is called.
	 */
	private boolean  m_IsCacheVRend=false;
	private int m_VRendWidth=180;
	private int m_VRendHeight=320;
	private int  m_VRendPixFmt=ImageFormat.NV21;
	
	/**
	 * Cross-segment present time of the last frame seen by VidRenderTime, read back through
	 * get_segs_ref_time.
	 */
	private long m_seg_ref_time=0;
	/**
	 * Stays set once changeToMain is called, so every later segment is switched as well when it
	 * reports info 19.
	 */
	private boolean m_bChangeToMain=false;
	
	public STMulSegManager()
	{
		m_nMulSegList = new ArrayList<STSingleMedia>();
		m_seg_ctrl=new SUSegIdxCtrl();
		m_time_ctrl=new SUTimeCtrl();
		m_frame_ctrl=new SUFrameIdxCtrl();
		
	}
	
	public void SetRendSyncValid()
	{
		STSingleMedia media=getPlayingMedia();
		if( media!=null) media.SetRendSyncValid();

	}
	
	public int SynthRunProc()
	{
		STSingleMedia media=getPlayingMedia();
		if( media!=null) return media.SynthRunProc();
		return -1;
	}
	
	private STSingleMedia getPlayingMedia()
	{
		int idx=m_seg_ctrl.getPlayingIdx();
		return getSingleMedia(idx);
	}
	
	/**
	 * Returns null when the list is empty or idx is at or past its end.
	 */
	private STSingleMedia getSingleMedia(int idx)
	{
		int size=m_nMulSegList.size();
	    if(size<=0 || idx>=size) {
	    	return null;
	    }	
	    
	    return m_nMulSegList.get(idx);
	}
	
	public void addMedia(STSynthInfo item)
	{
		if(item==null) return;
		
		STSingleMedia single= new STSingleMedia(item.getSynthStyle());
		
		m_time_ctrl.addTimeObj(item.getPresetDuration());
		m_frame_ctrl.addFrameIdxObj();
		
		// The index is read before addSegIdx advances it, so the segment and its three callbacks
		// all carry the same index. One time entry and one frame entry are added per call, in list
		// order.
		int idx=m_seg_ctrl.getSegIdx();
		single.setSegIdx(idx);
		
		
		single.setSynthInfo(item);		
		// The flags are copied now, so a later set_aud_mix or set_mainref does not reach segments
		// that were already added.
		single.set_audmix(this.is_aud_mix());
		single.set_mainref(this.is_main_ref());
		
		single.set_pcm_listen(new pcm_cap_cb_im(idx));
		single.set_synth_listen(new MediaSynthListenIm(idx));
		single.set_timesync_listen(new STTimeSyncCbIm(idx));
		
		m_seg_ctrl.addSegIdx();
		
		m_nMulSegList.add(single);
	}
	
	/**
	 * Returns -1 if any listener is missing or no segment was added. Otherwise it returns the
	 * first segment's own begin result. The surface is not pushed here; setSurface forwards it to
	 * whichever segment is playing.
	 */
	public int begin(int codecStyle)
	{
		if( m_timesync_listen==null || this.m_pcm_listen==null
				|| m_synth_listen==null) {
			LogDebug.e(TAG, "listen null");
			return -1;
		}
		m_codecStyle = codecStyle;
		int res=-1;
		int size=m_nMulSegList.size();
		if(size>0)
		{
			m_seg_ctrl.UpdatePlayingIdx(0);
			STSingleMedia single=this.getPlayingMedia();
			res=single.begin(m_codecStyle);
		}
		
		return res;
	}
	
	public class MediaSynthListenIm implements STSingleListen
	{
		private int m_nSegIdx;
		public MediaSynthListenIm(int idx)
		{
			m_nSegIdx=idx;
		}
		
		@Override
		public void onPrepared(int arg1, int arg2) {
			m_synth_listen.onSegPrepared(m_nSegIdx, arg1, arg2);		
			STSingleMedia media=getPlayingMediaOf(STMulSegManager.this);
			m_time_ctrl.updateTime(m_nSegIdx, media.getDuration());
		}

		@Override
		public void onComplete() {
			
			STSingleMedia media=getPlayingMediaOf(STMulSegManager.this);
			m_synth_listen.onSegComplete(m_nSegIdx);
			pri_update_time(m_nSegIdx, media.getCurrentPosition());
			media.reset();		
			
			int suc=-1;
			if(m_seg_ctrl.IsCompleteEofSeg())
			{
				m_synth_listen.onSegTotalComplete();			
			}
			else
			{
				int idx=m_seg_ctrl.getPlayingIdx();
				idx++; //now_idx+1
				LogDebug.i(TAG, "onPlayerComplete curIdx "+m_seg_ctrl.getPlayingIdx() +" next_idx "+idx);
				
				STSingleMedia next_media= getMediaAt(STMulSegManager.this, idx);
				
				suc=next_media.begin(getCodecStyleOf(STMulSegManager.this));
				
				if(suc<0)
				{	
					m_synth_listen.onErr(idx, -1, -1);
				}
				else
				{
					// The surface and texture are pushed before UpdatePlayingIdx, so manager-level
					// calls that follow already reach the new segment.
					next_media.setSurface(getSurface(STMulSegManager.this));
					next_media.setSurfaceTexture(getSurfaceTexture(STMulSegManager.this));
					m_seg_ctrl.UpdatePlayingIdx(idx);
				}
						
			}
			
		}
		
		/**
		 * Only lengthens a segment. For example, with a stored duration of 3000 and a final
		 * position of 3200, the duration becomes 3200. If the last frame index was 89, the frame
		 * size becomes 90.
		 */
		private void pri_update_time(int idx, int cur_pos)
		{
			int dur = m_time_ctrl.getSegDuration(idx);
			
			if(cur_pos>dur)
			{
				LogDebug.i(TAG, "complete seg curPos "+cur_pos+" > duration "+dur+" so update ");
				m_time_ctrl.updateTime(idx, cur_pos);
				m_frame_ctrl.updateSegFrameSize(idx, getFrameIdx(STMulSegManager.this)+1);
			}
		}

		@Override
		public void onErr(int what, int extra) {
			m_synth_listen.onErr(m_nSegIdx, what, extra);
		}

		/**
		 * Every info event is forwarded first. Code 3 then reapplies the cached render settings to
		 * the playing segment. Code 19 gives it the stored surface, and also calls changeToMain if
		 * that was requested earlier.
		 */
		@Override
		public void onInfo(int what, int extra) {
			
			m_synth_listen.onSegInfo(m_nSegIdx, what, extra);
			switch (what) {
			case 3:
				STSingleMedia media=getPlayingMediaOf(STMulSegManager.this);
				if(media!=null)
				{
					media.setCacheVRendInfo(isCacheVRend(STMulSegManager.this), getVRendWidth(STMulSegManager.this), 
							getVRendHeight(STMulSegManager.this), getVRendPixFmt(STMulSegManager.this));
				}
				
				break;
			case 19:
				media=getPlayingMediaOf(STMulSegManager.this);
				if(media!=null) 
				{
					media.setSurface(getSurface(STMulSegManager.this));
					if(isChangeToMain(STMulSegManager.this))
					{
						media.changeToMain();
					}
				}
				
				break;

			default:
				break;
			}			
			
		}

		@Override
		public void onQuerySurface() {
			
			m_synth_listen.onQuerySurface(m_nSegIdx);
			LogDebug.i(TAG, "onQuerySurface m_nSegIdx "+m_nSegIdx);
		}

		@Override
		public void onRendVideoData(ByteBuffer buf, int width, int height,
				int pix_fmt) {
			m_synth_listen.onRendVideoData(m_nSegIdx, buf, width, height, pix_fmt);
		}
		
	}
	
	/**
	 * Passes PCM callbacks through to the manager's PCM listener. onCapPCM shifts the start time
	 * by this segment's offset: with an offset of 5000 and nStartTime 1200, the listener receives
	 * 6200.
	 */
	public class pcm_cap_cb_im implements pcm_cap_interf
	{
		private int m_nSegIdx;
		public pcm_cap_cb_im(int idx)
		{
			m_nSegIdx=idx;
		}
		
		@Override
		public int onPCMInfoReady(int channelCount, 
				int 	 samplesPerSecond, 
				int 	  validBytesPerSample) {
			int res=getPcmListen(STMulSegManager.this).onPCMInfoReady(channelCount, 
					 samplesPerSecond, 
					 validBytesPerSample);
			LogDebug.i(TAG, "pcm info channels "+channelCount+" samplert "+samplesPerSecond+" bits "+validBytesPerSample);
			return res;
		}

		@Override
		public int onCapPCM(ByteBuffer buffer, 
				int 	 bufferSize, 
				long 	 nStartTime, 
				int		 nPTSFlag) {
			
			
			int segoff=getTimeCtrl(STMulSegManager.this).getSegStartOffset(m_nSegIdx);
			LogDebug.i(TAG, "curIdx "+m_nSegIdx +" segoffset "+segoff+" curTime "+nStartTime);
			
			
			return getPcmListen(STMulSegManager.this).onCapPCM(buffer, bufferSize, nStartTime+segoff, nPTSFlag);
		}

		@Override
		public int onErr(int nErrCode) {
			return getPcmListen(STMulSegManager.this).onErr(nErrCode);
		}
		
	}
	
	/**
	 * Turns the segment-local position into a position across segments. For example, a position of
	 * 1500 in a segment with offset 8000 returns 9500. Returns -1 when nothing is playing or the
	 * segment reports a negative position.
	 */
	public int getCurrentPosition()
	{
		STSingleMedia media=this.getPlayingMedia();
		if(media!=null) 
		{
			int cur_pos=media.getCurrentPosition();
			if(cur_pos>=0)
			{
				int seg_offset= m_time_ctrl.getSegStartOffset(m_seg_ctrl.getPlayingIdx());
				return cur_pos+seg_offset;
			}
		}
		return -1;
	}
	
	public void changeToMain()
	{
		m_bChangeToMain=true;
		STSingleMedia media=getPlayingMedia();
	    if(media!=null) 
	    {
	    	media.changeToMain();
	    	
	    }
		
	}

	/**
	 * Resets every segment. The playing index and the time and frame controls are left as they
	 * are.
	 */
	public void reset() {
		int size=this.m_nMulSegList.size();
		for(int i=0;i<size;i++)
		{
			m_nMulSegList.get(i).reset();			
		}
	}
	
	/**
	 * Applied to the playing segment at once and cached so later segments receive it on info 3.
	 */
	public void setCacheVRendInfo(boolean enable, int width, int height, int pix_fmt)
	{
		STSingleMedia media=this.getPlayingMedia();
		if(media!=null) media.setCacheVRendInfo(enable, width, height, pix_fmt);
		m_IsCacheVRend =enable;
		m_VRendWidth = width;
		m_VRendHeight = height;
		m_VRendPixFmt = pix_fmt;
	}

	/**
	 * Releases every segment, then the time and frame controls, and drops the list.
	 */
	public void release() {
		int size=this.m_nMulSegList.size();
		for(int i=0;i<size;i++)
		{
			m_nMulSegList.get(i).release();;
		}
		m_nMulSegList.clear();
		m_nMulSegList = null;
		
		if(this.m_time_ctrl!=null)
		{
			m_time_ctrl.release();
			this.m_time_ctrl=null;
		}
		
		if(this.m_frame_ctrl!=null)
		{
			m_frame_ctrl.release();
			this.m_frame_ctrl=null;
		}
		
	}

	/**
	 * Cached so onComplete and info 19 can hand it to segments that start later.
	 */
	public void setSurface(Surface surface)
	{
		m_surface=surface;
		STSingleMedia media=getPlayingMedia();
	    if(media!=null) media.setSurface(surface);
	    LogDebug.i(TAG, "setSurface m_nSegIdx "+this.m_seg_ctrl.getPlayingIdx());
	}
	
	public void setSurfaceTexture(SurfaceTexture surfacetexture )
	{
		m_surfaceTexture=surfacetexture;
		STSingleMedia media=getPlayingMedia();
	    if(media!=null) media.setSurfaceTexture(surfacetexture);
	    LogDebug.i(TAG, "setSurface m_nSegIdx "+this.m_seg_ctrl.getPlayingIdx());
	}

	public void set_aud_mix(boolean bmix)
	{
		m_bAudMix=bmix;
	}
	
	public boolean is_aud_mix()
	{
		return m_bAudMix;
	}
	
	public void set_mainref(boolean main)
	{
		m_bMainRef=main;
	}
	
	public boolean is_main_ref()
	{
		return m_bMainRef;
	}
	
	public void  set_transition(boolean trans){m_bTransition = trans;}
	public boolean  is_transition(){return m_bTransition;}
	
	/**
	 * Total duration comes from the time control, which holds preset durations until onPrepared or
	 * pri_update_time replace them.
	 */
	public int getDuration()
	{
		return m_time_ctrl.getDuration();
	}
	
	
	public void set_timesync_listen(STTimeSyncCb listen)
	{
		m_timesync_listen=listen;
	}
	
	public void set_pcm_listen(pcm_cap_interf listen)
	{
		m_pcm_listen=listen;
	}
	
	public void set_synth_listen(STMultSegListen listen)
	{
		m_synth_listen=listen;
	}
	
	public int getCodecStyle()
	{
		return  m_codecStyle;
	}
	
	/**
	 * Converts a segment's local times into times across segments before calling the manager's
	 * time-sync listener.
	 */
	public class STTimeSyncCbIm implements STTimeSyncCb
	{
		private int m_nSegIdx;
		public STTimeSyncCbIm(int idx)
		{
			m_nSegIdx=idx;
		}
		
		@Override
		public int GetSpeedTempo(long curTime) {
			long segoff=m_time_ctrl.getSegStartOffset(m_nSegIdx);
			long segsTime=curTime+segoff;
			int ratio= m_timesync_listen.GetSpeedTempo(segsTime);
			return ratio;
		}

		@Override
		public int VidRenderTime(int frame_idx, long presentTime, long curTime) {
			int res=0;
			
			m_nFrameIdx=frame_idx;
			int segoff=m_time_ctrl.getSegStartOffset(m_nSegIdx);
			
			int seg_frame_offset=m_frame_ctrl.getFrameOffset(m_nSegIdx);
			
			int now_frame_idx=frame_idx+seg_frame_offset;
			
			long segsTime=segoff+presentTime;
			LogDebug.i(TAG, "the "+this.hashCode() +" i_nSegIdx "+m_nSegIdx+" curTime "+presentTime
					+" segoff "+segoff+" timeoff "+segoff+" segsTime "+segsTime);
			
			m_seg_ref_time=segsTime;
			if(is_main_ref())
			{
				res=m_timesync_listen.VidRenderTime(now_frame_idx, segsTime, curTime+segoff);
			}
			return res;
		}

		@Override
		public int IsRend(long presentTime, int frame_idx) {
			long segoff=m_time_ctrl.getSegStartOffset(m_nSegIdx);
			long segsTime=presentTime+segoff;
			
			int res=m_timesync_listen.IsRend(segsTime, frame_idx);
			
			return res;
		}

		@Override
		public long GetReferenceTime(int flag) {
			long curTime=0;
			
			curTime=m_timesync_listen.GetReferenceTime(flag);
			return curTime;
		}

		@Override
		public int GetSpeedTempoRatio(long curTime) {
			long segoff=m_time_ctrl.getSegStartOffset(m_nSegIdx);
			long segsTime=curTime+segoff;
			int ratio= m_timesync_listen.GetSpeedTempoRatio(segsTime);
			return ratio;
		}
		
	}
	
	protected long get_segs_ref_time()
	{
		return  m_seg_ref_time;
	}
	
	/**
	 * Static accessors that let the inner callback classes read the manager's state through an
	 * explicit instance.
	 */
	private static boolean isCacheVRend(STMulSegManager mgr){return mgr.m_IsCacheVRend;}
	private static int getVRendWidth(STMulSegManager mgr){return mgr.m_VRendWidth;}
	private static int getVRendHeight(STMulSegManager mgr){return mgr.m_VRendHeight;}
	private static int getVRendPixFmt(STMulSegManager mgr){return mgr.m_VRendPixFmt;}
	private static boolean isChangeToMain(STMulSegManager mgr){return mgr.m_bChangeToMain;}
	private static int getCodecStyleOf(STMulSegManager mgr){return mgr.m_codecStyle;}
	private static STSingleMedia getPlayingMediaOf(STMulSegManager mgr){return mgr.getPlayingMedia();}
	private static STSingleMedia getMediaAt(STMulSegManager mgr, int idx){return mgr.getSingleMedia(idx);}
	private static int getFrameIdx(STMulSegManager mgr){return mgr.m_nFrameIdx;}
	private static pcm_cap_interf getPcmListen(STMulSegManager mgr){return mgr.m_pcm_listen;}
	private static Surface getSurface(STMulSegManager mgr){return mgr.m_surface;}
	private static SurfaceTexture getSurfaceTexture(STMulSegManager mgr){return mgr.m_surfaceTexture;}
	private static SUTimeCtrl getTimeCtrl(STMulSegManager mgr){return mgr.m_time_ctrl;}
}
