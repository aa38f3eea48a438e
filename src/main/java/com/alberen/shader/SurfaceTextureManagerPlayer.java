/*
 * Plays a media URL through a BasePlayer into a Surface that wraps the inherited SurfaceTexture,
 * so decoded video lands in the parent's texture. init(url) prepares the texture and the Surface,
 * tears down any previous player, then creates and begins a new one on m_player_thread. release
 * undoes these steps in reverse order and releases the texture last. Player callbacks report
 * errors through the RenderErrCb and drop the player after an error. On completion they restart
 * playback from the same URL.
 */
package com.alberen.shader;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ralrito.utils.LogDebug;
import com.alberen.utils.RenderErrCb;
import com.utils.base.BasePlayer;
import com.utils.base.UrlAttr;
import com.utils.thread.BaseThreadEx;

import java.nio.ByteBuffer;

public class SurfaceTextureManagerPlayer extends SurfaceTextureManager{
	private final static String TAG = "SurfaceTextureManagerPlayer";
	private final static int MSG_PLAYER_BEGIN = 0;
	private final static int MSG_PLAYER_RELEASE = 1;
	private final static int MSG_PLAYER_ERR = 2;
	/**
	 * Passed to BasePlayer.begin; setCodecBeforeInit limits it to 0, 1 or 2, and any other value
	 * such as 5 becomes 0.
	 */
	private int m_codeStyle = 0;
	private BasePlayer m_player_ctrl = null;
	private Surface m_surface = null;
	private String m_url = "";
	private BaseThreadEx m_player_thread = null;
	private UrlAttr m_url_attr = null;
	private RenderErrCb m_err_cb = null;

	public SurfaceTextureManagerPlayer() {
		super();
		m_url_attr = new UrlAttr();
		m_player_thread = new BaseThreadEx();
		m_player_thread.start();
	}
	
	private BasePlayer.player_listen m_CtrlListen = new BasePlayer.player_listen()
	{
		@Override
		public void onQuerySurface() {
		}

		@Override
		public void onPlayerErr(int what, int extra) {
			//播放器异常情况处理				
			LogDebug.i(TAG, "onPlayerErr");
			//进行err cb的回调处理
			pri_err_cb();
			// The player is released later by an asynchronous event on the player thread, and the
			// error callback has already fired before that event runs.
			m_player_thread.AsyncQueueEvent(MSG_PLAYER_ERR, new Runnable(){
				@Override
				public void run() {
					//考虑了异常后需要对播放器资源进行释放
					LogDebug.i(TAG, "onPlayerErr release player");
					if(m_player_ctrl != null){
						m_player_ctrl.release();
						m_player_ctrl = null;
					}
				}
			});
		}

		@Override
		public void onPlayerInfo(int what, int extra) {
			// For info code 19, the player is pointed back at the current m_surface, which
			// syncReleasePlayer may have replaced.
			if(what == 19){
				 //已经接收到视频而第一帧数据后通知恢复时
				if(m_player_ctrl != null){
					m_player_ctrl.setSurface(m_surface);
				}
			}
		}

		@Override
		public void onPlayerPrepared(int width, int height) {
			LogDebug.i(TAG, "onPlayerPrepared width " + width + " height " + height);
		}

		@Override
		public void onRendVideoData(ByteBuffer buffer, int buffer_size,
				int width, int height) {
		}
		
		@Override
		public void onPlayerBuffering(int percent) {
			
		}
		
		@Override
		public void onPlayerComplete() {
			if(m_player_ctrl != null){
				// Resets and begins again with the same URL, so completion restarts playback; a
				// failed restart is only reported and the player is kept.
				m_player_ctrl.reset();
				int ret = pri_begin();
				if(ret < 0){
					pri_err_cb();
				}
			}
			LogDebug.i(TAG, "complete seekTo 0");
		}
	};
	
	private int pri_begin(){
		// m_url is empty before init and after release, so begin is refused; callers make sure
		// m_player_ctrl is non-null before calling.
		if(m_url.equals("")){
			return -1;
		}
		int ret = 0;
		UrlAttr.Url_Attr_Info attr = m_url_attr.query_info();
		attr.m_bIsSilence = 0;
		attr.m_nMediaStyle = 0;
		attr.m_nCodecStyle = m_codeStyle;
		attr.m_pUrl = m_url;
		attr.m_nCacheLevel = 0;
		m_url_attr.Invalid();
		ret = m_player_ctrl.begin(attr.m_nCodecStyle, m_surface, m_url_attr);
		return ret;
	}
	
	private void pri_err_cb(){
		if(m_err_cb != null){
			m_err_cb.onErr(-900, -901);
		}
	}
	
	private void syncCreatePlayer(){
		if(m_player_thread != null){
			m_player_thread.SyncQueueEvent(MSG_PLAYER_BEGIN, new Runnable(){
				@Override
				public void run() {
					//create player ctrl
					m_player_ctrl = new BasePlayer();
					// If init fails, the player is released and reported, and the null check below
					// then skips the listener and begin.
					if(m_player_ctrl != null && m_player_ctrl.init() < 0){
						m_player_ctrl.release();
						m_player_ctrl = null;
						pri_err_cb();
					}
					if(m_player_ctrl != null){
						m_player_ctrl.set_listen(m_CtrlListen);
						int ret = pri_begin();
						if(ret < 0){
							pri_err_cb();
						}
						
					}
				}
			});
		}
	}

	private void syncReleasePlayer(){
		// Captured before queuing because the release event nulls m_player_ctrl; it decides
		// whether the SurfaceTexture and Surface must be rebuilt.
		boolean hasReady = (m_player_ctrl != null);
		if(m_player_thread != null){
			m_player_thread.SyncQueueEvent(MSG_PLAYER_RELEASE, new Runnable(){
				@Override
				public void run() {
					
					if(m_player_ctrl != null){
						m_player_ctrl.release();
						m_player_ctrl = null;
					}	
				}
			});
		}
		if(hasReady){
			//如果播放器已经begin后，再修改url，那release surfacetexture作用
			//SurfaceTexture绑定的surface，这个绑定是无效的，那需对surfaceTexture做
			//reset
			//reset surfacetexture first，release surfacetexture cause surface
			//context wrong
			super.reset();
			//create surface again
			if(m_surface != null){
				//本帧绑定无效，需要reset一次
				m_surface.release();
				LogDebug.i(TAG, "surface null");
				m_surface = null;
			}
			SurfaceTexture surfacetemp = super.getSurfaceTexture();
			// The new Surface wraps the SurfaceTexture created by super.reset, so the next player
			// renders into the fresh binding.
			m_surface = new Surface(surfacetemp);
		}
	}

	public void setErrCb(RenderErrCb cb){
		m_err_cb = cb;
	}
	
	public void setCodecBeforeInit(int codec){
		if(codec != 0 && codec != 1 
				&& codec != 2){
			m_codeStyle = 0;
		}else{
			m_codeStyle = codec;
		}
	}
	
	@Override
	public boolean IsReady(){
		return super.IsReady();
	}

	public int init(String url){
		if(url == null||url.equals("")){
			return -1;
		}
		int ret = -1;
		ret = super.init();
		if(ret < 0){
			return ret;
		}
		//record url
		m_url = url;
		if(m_surface == null){
			SurfaceTexture surfacetemp = super.getSurfaceTexture();
			m_surface = new Surface(surfacetemp);
		}
		//if already begin,need stop first,url diff!
		this.syncReleasePlayer();
		//begin create player
		this.syncCreatePlayer();
		// This relies on syncCreatePlayer's event having run before it returned; a null player
		// here means player init failed.
		if(m_player_ctrl == null){
			ret = -1;
		}
		return ret;
	}

	@Override
	public void release(){
		// Runs while m_player_thread still exists because it queues the release on that thread; it
		// may also rebuild m_surface, which is released just below.
		this.syncReleasePlayer();
		if(m_player_thread != null){
			m_player_thread.release();
			m_player_thread = null;
		}
		m_url = "";
		if(m_surface != null){
			m_surface.release();
			LogDebug.i(TAG, "surface null");
			m_surface = null;
		}
		m_url_attr = null;
		// The parent is released last, after the Surface that wraps its SurfaceTexture.
		super.release();
	}
}
