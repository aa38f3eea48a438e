/*
 * Wraps a LorriRoPlayer so that each control call is handed to the queue methods of the thread
 * base class as a Runnable instead of touching the player from the caller. init creates the player
 * and registers this object as its listener, and player callbacks come back through onNotify and
 * are queued again before reaching the outside listener. The public methods return 0 at once, so
 * negative player results reach the outside only as listener notifications with id 1.
 * setTimeFetchGap adds a repeating timer that queues position reads, reported with id 10, and done
 * tears down the timer, the player and pending messages.
 */
package com.lorriro.media;

import android.view.Surface;

import com.utils.thread.BaseThreadEx;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

public class LorriRoPlayerCtrl extends BaseThreadEx implements SLPlayerListener {
	
	private static final String TAG = "LorriRoPlayerCtrl";
	
	private LorriRoPlayer m_player = null;
	private SLPlayerListener m_listener = null;
	private BaseTimer m_timer = null;
	
	public LorriRoPlayerCtrl (){
		// Calls the base start explicitly because start() below is overridden to start the player,
		// not the thread.
		super.start();
	}


	private void priClearThreadMsg() {

		super.clearAllMsgs();
	}

	/**
	 * Invoked from the timer task; the read itself is queued like the other player calls, and
	 * nothing is sent while no player exists.
	 */
	private void priGetCurrentPos() {
		
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				if(m_player != null){
					int currentPosMs = m_player.getCurrentPos();
					if(m_listener != null) m_listener.onNotify(10, currentPosMs, "");
				}
			}
		});
	}
	
	private void priNotifyError(int error) {
		if(m_listener != null) m_listener.onNotify (1, error, "PlayerCtrl Notify error");
	}
	
	public int done () {
		
		SyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				
				// The timer is released first so no further position reads are scheduled; once the
				// player is dropped, pending messages are cleared before the base thread is
				// released.
				if(m_timer != null) {
					m_timer.release();
					m_timer = null;
				}

				if(m_player != null) {
					m_player.done();
					m_player = null;
					priClearThreadMsg();
				}
			}
		});
		
		super.release ();
		return 0;
	}
	
	public int init () {
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				// Until this task has run, m_player is null and the other queued player calls do
				// nothing.
				m_player = new LorriRoPlayer();
				m_player.setListener(LorriRoPlayerCtrl.this);
				int ret = m_player.init();
				if(ret < 0) {
					priNotifyError (ret);
				}
			}
		});
		return 0;
	}
	
	public void loadStream (final String i_loadstreamInfo) {
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				if(m_player != null)
					m_player.loadStream(i_loadstreamInfo);
			}
		});
	}

	@Override
	public int onNotify(final int i_id, final int i_value, final String i_desc) {
		// Each player notification is queued again, so the outside listener is called from the
		// queue rather than from the player's calling context.
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				if(m_listener != null) m_listener.onNotify(i_id, i_value, i_desc);	
			}
		});

		return 0;
	}
	
	public int pause () {
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				if(m_player != null) {
					int ret = m_player.pause();
					if(ret < 0) {
						priNotifyError (ret);
					}
				}
			}
		});
		return 0;
	}
	
	public int play () {
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				if(m_player != null) {
					int ret = m_player.play();
					if(ret < 0) {
						priNotifyError (ret);
					}
				}
			}
		});
		return 0;
	}
	
	public int resume () {
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				if(m_player != null) {
					int ret = m_player.resume();
					if(ret < 0) {
						priNotifyError (ret);
					}
				}		
			}
		});
		return 0;
	}
	
	public int seek (final int i_pos) {
		// Unlike the other calls, which pass 0 to AsyncQueueEvent, seek goes through
		// AsyncQueueClearEvent with id 1001.
		AsyncQueueClearEvent(1001, new Runnable() {	
			@Override
			public void run() {
				if(m_player != null) {
					int ret = m_player.seek(i_pos);
					if(ret < 0) {
						priNotifyError (ret);
					}
				}
			}
		});

		return 0;
	}

	public void setListener (SLPlayerListener i_listener) {
		this.m_listener = i_listener;
	}
	
	public  void setSpeed (final float i_tempo) {
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				if(m_player != null) {
					m_player.setSpeed(i_tempo);
				}
			}
		});
	}
	
	public int setSurface (final Surface i_surface) {
		SyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				
				if(m_player != null) {
					int ret = m_player.setSurface(i_surface);
					if(ret < 0) {
						priNotifyError (ret);
					}
				}
			}
		});
		
		return 0;
	}
	
	public void setTimeFetchGap (final int i_millisecond) { // millisecond
		
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {
				
				// Calling this again releases the previous timer before a new one with the given
				// gap is made.
				if(m_timer != null) {			// check timer
					m_timer.release();
				}
				
				m_timer = new BaseTimer ();
				m_timer.schedule (new BaseTimerTask() {
					@Override
					public void run() {
						priGetCurrentPos();		// fetch current pos
					}
				}, 0, i_millisecond);
			}
		});
	}
	
	@Override
	public int start() {
		
		AsyncQueueEvent (0, new Runnable() {	
			@Override
			public void run() {		// start
				
				if(m_player != null) {
					int ret = m_player.start();
					if(ret < 0) {
						priNotifyError (ret);
					}
				}
			}
		});

		return 0;
	}	

}
