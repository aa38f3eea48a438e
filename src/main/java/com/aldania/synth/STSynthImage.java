/*
 * Runs an image-based segment by driving an IMAbstractSynth one frame per SynthRunProc call.
 * Completion, errors and surface requests go to the segment listener through a Handler, so those
 * callbacks run on the looper found when the object was built. begin opens the URL and marks the
 * object ready, and SynthRunProc does nothing until then. The completion message is sent once per
 * run; clean clears that guard and any queued messages.
 */
package com.aldania.synth;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.interf.pcm_cap_interf;
import com.aldania.image.IMAbstractSynth;
import com.aldania.image.IMSynthDemo;
import com.ralrito.utils.LogDebug;
import com.utils.base.UrlAttr;

public class STSynthImage extends STAbstractSynth{
     private static final String   TAG = "STSynthImage";
     
     private final static int IMG_MSG_PREPARE= 0;
     private final static int IMG_MSG_QUERY_SURFACE= 1;
     private final static int IMG_MSG_COMPLETE= 2;
     private final static int IMG_MSG_ERR= 3;
     
     private int m_img_style=0;
     private boolean  m_bMainRef=false;
     private STTimeSyncCb m_timesync_cb=null;
     private STSingleListen   m_ui_synth_listen=null;
     
     private IMAbstractSynth m_synth_img=null;
     
     /**
      * Guards against queuing more than one completion message per run.
      */
     private boolean m_bSendComplete=false;
     private boolean m_bReady=false;
     
     private EventHandler mEventHandler=null;
     
     public STSynthImage(int style)
	 {
    	 // The engine is created only when bit 0x10 of style is set. For example, 0x11 creates one
    	 // and 0x01 does not.
    	 if((style&0x10)!=0)
    	 {
    		m_synth_img=new IMSynthDemo();
    	 }
    	 
    	 pri_init_handler();    	
    	 
    	 this.m_img_style=style;
	 }
     
     private void pri_init_handler()
     {
    	// Uses the constructing thread's looper if it has one, otherwise the main looper.
    	Looper looper = Looper.myLooper();
    	if(looper!=null) mEventHandler = new EventHandler(looper);
    	else
    	{
    		looper = Looper.getMainLooper();
    		if(looper!=null) mEventHandler = new EventHandler(looper);
    	}
     }
     
     private class EventHandler extends Handler {

		public EventHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMG_MSG_QUERY_SURFACE:
				if(m_ui_synth_listen!=null) 
				{
					m_ui_synth_listen.onQuerySurface();
				} 
				break;
				
			case IMG_MSG_PREPARE:				
				break;
			case IMG_MSG_COMPLETE:
				if(m_ui_synth_listen!=null) m_ui_synth_listen.onComplete();
				break;
				
			case IMG_MSG_ERR:
				if(m_ui_synth_listen!=null) m_ui_synth_listen.onErr(-1, -1);
				break;
				
			default:
				
			}
				
		}
    	 
     }
     
     private void pri_send_msg(int what)
     {
    	 Message msg=mEventHandler.obtainMessage();
    	 msg.what=what;
    	 if(mEventHandler!=null) mEventHandler.sendMessage(msg);
     }
     
     private void setReady(boolean ready)
     {
    	 m_bReady=ready;
     }
     
     private boolean isReady()
     {
    	 return m_bReady;
     }
     
     private void sendComplete(boolean complete)
     {
    	 m_bSendComplete=complete;
     }
     
     private boolean isSendComplete()
     {
    	 return m_bSendComplete;
     }
     
     /**
      * Also removes queued messages, so a completion or error posted before a reset or release is
      * not delivered afterwards.
      */
     private void  clean()
     {
    	 sendComplete(false);
    	 setReady(false);
    	 
    	 mEventHandler.removeCallbacksAndMessages(null);
     }
     
	@Override
	public int SynthRunProc() {
		int res=3;	
		if(isReady())
		{		
			if(m_synth_img.isEOF())
			{
				if(!isSendComplete())
				{
					this.pri_send_msg(IMG_MSG_COMPLETE);
					sendComplete(true);
				}
			}
			else
			{			
		    	// without main ref, a frame is processed only when the time sync does not return 3
		    	if(this.is_main_ref() || (res=this.m_timesync_cb.IsRend(m_synth_img.getPreRendTime(),0))!=3)
		    	{
		    		res=this.m_synth_img.procFrame();
		    		if(res<0) this.pri_send_msg(IMG_MSG_ERR);
		    		
		    		if(res==3)
		    		{
		    			LogDebug.i(TAG, "no main ref no surface wait return echo");
		    			this.pri_send_msg(IMG_MSG_QUERY_SURFACE);
		    			res=5;
		    		}		    		
		    	}
	    		
			}
		}
		
		return res;
	}

	@Override
	public void setSurfaceTexture(SurfaceTexture surfacetexture) {
		m_synth_img.setSurfaceTexture(surfacetexture);
	}

	@Override
	public void setSurface(Surface surface) {
		
	}

	@Override
	public void set_pcm_listen(pcm_cap_interf listen) {
		
	}

	@Override
	public boolean is_main_ref() {
		return this.m_bMainRef;
	}
	
	

	@Override
	public void SetRendSyncValid() {
		
		
	}

	@Override
	public void set_synth_listen(STSingleListen listen) {
		m_ui_synth_listen=listen;
		
	}

	@Override
	public void set_timesync_listen(STTimeSyncCb listen) {
		m_timesync_cb=listen;
		
	}

	
	@Override
	public int getCurrentPosition() {
		return m_synth_img.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return m_synth_img.getDuration();
	}
	
	/**
	 * Opens only the URL taken from attr, and marks the object ready only on a non-negative
	 * result. In main-ref mode it logs and returns 0 without opening anything.
	 */
	@Override
	public int begin(int codecStyle, UrlAttr attr, STSynthInfo synth_info) {
		int res=0;
		if(is_main_ref())
		{
			LogDebug.e(TAG, "now not support main ref, after add");
		}
		else
		{
			UrlAttr.Url_Attr_Info url_info=attr.query_info();
			res=m_synth_img.begin(url_info.m_pUrl);	
			if(res>=0) this.setReady(true);
		}
		
		return res;
	}

	@Override
	public int release() {
		clean();
		if(m_synth_img!=null)
		{
			m_synth_img.release();
			m_synth_img=null;
		}
		return 0;
	}

	/**
	 * Clearing the flags lets a later begin run report completion again.
	 */
	@Override
	public int reset() {
		clean();
		m_synth_img.reset();
		return 0;
	}
	
	@Override
	public void set_mainref(boolean isMainRef) {
		m_bMainRef=isMainRef;
		
	}

	@Override
	public void set_audmix(boolean audMix) {
		
	}

}
