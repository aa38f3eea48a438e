/*
 * Runs two UIControl instances over one shared SurfaceHolder: a play control created with
 * ENUM_SW_CORE and an edit control created with the caller's media type, and switches which one is
 * shown. Callers go set_listen, then init, then prepare, then setDisplay, and after that
 * editor_play and editor_seek move between the two; m_ui_listen is used in several callbacks
 * without a null check, so it has to be set before prepare. Each control reports back through its
 * own MediaListen, which writes the shared size, thumb count and prepare count and forwards events
 * to the UI listener. When both codecs are equal the switch happens here; otherwise the UI is
 * asked for a surface through onCtrlProcSurface.
 */
package com.seldavel;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.MediaUIlisten;
import com.interf.TransFormInterf;
import com.ralrito.utils.LogDebug;

import java.lang.ref.WeakReference;


public class TransFormCtrl{
	
	private final static String TAG = "transformctrl";
	/**
	 * Control chosen when the current style is ENUM_SW_CORE; it loops between the play start and
	 * end times.
	 */
	private UIControl  m_play_ctrl = null;
	private UIControl  m_edit_ctrl = null;
	
	private ControlInterf  m_play_listen = null;
	private ControlInterf  m_edit_listen = null;
	
	private SurfaceHolder   m_holder = null;
	private TransFormInterf m_ui_listen = null;
	
	/**
	 * Position applied to the edit control when it becomes active.
	 */
	private int     m_nEditSeekTime = 0;
	private int     m_nPlayStartTime = 0;
	private int     m_nPlayEndTime = 0;
	
	/**
	 * ENUM_SW_CORE (0) or ENUM_EDIT_CORE (1); it decides which control play, pause, start,
	 * getDuration and getCurrentPosition act on.
	 */
	private int     m_nCurStyle = 0;
	
	/**
	 * Last video size reported by either control; start_proc passes it to setDisplay.
	 */
	private int 	m_nWidth = 0;
	private int 	m_nHeight = 0;
	private int     m_nThumbNum = 0;
	
	/**
	 * Counts onCtrlPrepared callbacks; prepared is reported only when it reaches
	 * ENUM_MAX_TRANS_TYPE.
	 */
	private int     m_nPrepareCnt = 0;
	
	/**
	 * Surface or codec types from TransFormParam; whether they are equal picks the branch in
	 * setDisplay and in the transitions.
	 */
	private int     m_play_codec = 0;
	private int     m_edit_codec = 0;
	
	private int     m_state = 0;
	
	/**
	 * Adapts one UIControl's callbacks to the outer state and UI listener. m_nMediaType is 0 for
	 * the play control and the init argument for the edit control, and get_codec_style maps it to
	 * a codec: 0 gives m_play_codec, anything else m_edit_codec.
	 */
	private class MediaListen implements ControlInterf {
		
		WeakReference <TransFormCtrl> m_parent_ref = null;
		WeakReference <UIControl>         m_child_ref = null;
		
		private int      m_nMediaType = 0;
		
		public MediaListen(TransFormCtrl parent,UIControl child,int media_type) {
			m_parent_ref = new WeakReference <TransFormCtrl> (parent);
			m_child_ref  = new WeakReference <UIControl> (child);
			m_nMediaType = media_type;
		}

		@Override
		public boolean onCtrlIsCanStart() {
			
			TransFormCtrl player = m_parent_ref.get();
			
			return m_ui_listen.onCtrlIsCanStart(player.get_codec_style(m_nMediaType));
		}

		@Override
		public void onCtrlPrepared() {
			
			TransFormCtrl player = m_parent_ref.get();
			UIControl     child  = m_child_ref.get();
			
			int is_edit_ctrl = player.get_cur_style();
			
			int video_width = child.getVideoWidth();
			int video_height = child.getVideoHeight();
			
			if (m_ui_listen == null) {
				return ;
			}
			
			// Media type 2 is the only one that copies the child's thumbnail count into the
			// parent.
			if (m_nMediaType == 2) {
				player.set_thumb_num(
						child.ThumbNum());
			}
			
			if ((player.get_width() != video_width)
					|| (player.get_height() != video_height)) {
				player.set_width(video_width);
				player.set_height(video_height);
			}
			
			// The count is not reset here; it is reset only in reset_val. With two controls, the
			// second prepare makes it 2 and fires the callback once, and a third prepare makes it
			// 3, which does not fire it again.
			player.add_prepare_cnt();
			if (player.is_callback_prepare()) {
				set_state(STATE_PREPARED);
				m_ui_listen.onCtrlPrepared(player.get_codec_style(m_nMediaType));
			}
			
			int result_code = player.get_codec_style(m_nMediaType);
			// The UI is asked to process a surface only for the control that matches the current
			// style: style 0 with the play listener, or style 1 with an edit listener of type 1 or
			// 2.
			if ((0 == is_edit_ctrl) && m_nMediaType == 0) {
				m_ui_listen.onCtrlProcSurface(result_code);
			}
			
			if ((1 == is_edit_ctrl)
					&& (2 == m_nMediaType || 1 == m_nMediaType)) {
				m_ui_listen.onCtrlProcSurface(result_code);
			}

			LogDebug.i(TAG, "20160523 layout codecStyle " + result_code + " width " + video_width + " height "+ video_height);
			m_ui_listen.onCtrlLayOut(result_code,
					video_width,
					video_height);
		}

		@Override
		public void onCtrlCompletion() {
			
			TransFormCtrl player = m_parent_ref.get();
			UIControl     child  = m_child_ref.get();
			
			// Only the play listener restarts at the end of playback; seeking back to the stored
			// range and starting again makes the range loop.
			if (m_nMediaType == 0) {
				child.seekToEx(player.get_play_start(),player.get_play_end());
				child.start();
				LogDebug.i(TAG, "20160330  onCtrlCompletion");
			}
		}

		@Override
		public void onCtrlBufferingUpdate(int percent) {}

		@Override
		public void onCtrlSeekComplete() {}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder) {}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
			
			TransFormCtrl player     = m_parent_ref.get();
			
			int result_code = player.get_codec_style(m_nMediaType);
				
			if ((player.get_width() != width) || (player.get_height() != height)) {
				
				player.set_width(width);
				player.set_height(height);
					
			}
				
			if (m_ui_listen != null) {
				m_ui_listen.onCtrlVideoSizeChanged(result_code, width, height);
			}
			
			// Layout is skipped for zero or negative sizes, but the size-changed callback is still
			// forwarded.
			if (m_ui_listen != null && width > 0 && height > 0) {
				m_ui_listen.onCtrlLayOut(result_code, width, height);
			}

			LogDebug.i(TAG, "20160330 video size changed width " + width + " height " + height);
		}

		@Override
		public boolean onCtrlInfo(int what, int extra) { return true;}

		@Override
		public boolean onCtrlError(int framework_err,int impl_err) {
			
			// Writes the field directly, and either control's error sets the shared state.
			m_state = STATE_ERROR;
			
			if (m_ui_listen != null) {
				m_ui_listen.onCtrlError(framework_err,impl_err);
			}
			
			return true;
		}

		@Override
		public void onCtrlSubtileInfo(int TrackId, int Flags, int ActionCode, int TimeStamp) {}

		@Override
		public void onCtrlEditInfo(int main_status, int sub_status, long info1,
				long info2) {
			if (m_ui_listen != null) {
				m_ui_listen.onCtrlEditInfo(main_status, sub_status, info1, info2);
			}
		}
	}
	
	MediaUIlisten m_MediaListener = new MediaUIlisten() {

		@Override
		public void MediaCreateEndProc(int err) {
		}

		@Override
		public void MediaDoneEndProc(int err) {
		}

		@Override
		public void MediaPauseBeginProc(int pts) {
		}

		@Override
		public void MediaPauseEndProc(int pts) {
		}

		@Override
		public void MediaProcBeginProc(int pts) {
		}

		@Override
		public void MediaProcEndProc(int pts) {
		}
	};
	
	/**
	 * For codec type 2 the stored url is passed as is. Any other type wraps it as
	 * {"PLAYURL":"<url>"}.
	 */
	private String getUrl(int codec_type,TransFormParam param) {
		String json = null;
		if (codec_type != 2) {
				json = "{"
						+ "\"" + "PLAYURL" + "\"" 
						+ ":" 
						+ "\"" + param.get_url() + "\"" 
						+ "}";
		} else {
			json = param.get_url();
		}
		return json;
	}
	
	/**
	 * Builds a flat JSON object in which every value is quoted as a string, for example style 1
	 * becomes "MEDIASTYLE":"1", and the other values come from the param getters.
	 */
	private String getAttr(int style, TransFormParam param) {
		String json = "{"
				+ "\"" + "MEDIASTYLE" + "\""
				+ ":" 
				+ "\"" + style + "\"" 
				+ ","
				+ "\"" + "TRSSRCURL" + "\"" 
				+ ":" 
				+ "\"" + param.get_trs_url() + "\"" 
				+ ","
				+ "\"" + "TRSPICPATH" + "\"" 
				+ ":" 
				+ "\"" + param.get_picpath() + "\"" 
				+ ","
				+ "\"" + "STARTTIME" + "\"" 
				+ ":" + "\"" + param.get_start_time() + "\"" 
				+ ","
				+ "\"" + "ENDTIME" + "\"" 
				+ ":" + "\"" + param.get_end_time() + "\"" 
				+ ","
				+ "\"" + "IMGGAP" + "\"" 
				+ ":" 
				+ "\"" + param.get_thumb_gap() + "\""
				+ ","
				+ "\"" + "CACHELEVEL" + "\"" 
				+ ":" 
				+ "\"" + param.get_cache_level() + "\""
				+ ","
				+ "\"" + "TRSWIDTH" + "\"" 
				+ ":" 
				+ "\"" + param.get_trs_width() + "\""
				+ ","
				+ "\"" + "TRSHEIGHT" + "\"" 
				+ ":" 
				+ "\"" + param.get_trs_height() + "\""
				+ "}";
		return json;
	}
	
	/**
	 * Order matters: create_ex sets up the native side, setDataSource gives it the url and
	 * attribute JSON, and prepareAsync starts preparation, which completes later in
	 * MediaListen.onCtrlPrepared. Always returns 0.
	 */
	private int set_data_source(UIControl ctrl, int codec_type,TransFormParam param,int ctrl_type) {
		
		ctrl.create_ex(m_MediaListener,ctrl_type,codec_type);
		ctrl.setDataSource(getUrl(codec_type,param),getAttr(ctrl_type, param), 0);
		ctrl.prepareAsync();
		
		return 0;
	}
	
	/**
	 * Creates the edit control first with the given media type, then the play control with
	 * ENUM_SW_CORE. It only builds objects; no data source is set until prepare.
	 */
	public int init(int media_type) {
		
		int nInit = create_edit_media(media_type);
		if(nInit < 0) {
			return nInit;
		}
		nInit = create_play_media(ENUM_SW_CORE);
		if(nInit < 0) {
			return nInit;
		}
		
		return 0;
	}
	
	private int create_edit_media(int media_type) {
		
		m_edit_ctrl  = new UIControl();
		m_edit_listen = new MediaListen(this, m_edit_ctrl,media_type);
		m_edit_ctrl.set_listen(m_edit_listen);
		
		return 0;
	}
	
	private int create_play_media(int media_type) {
		
		m_play_ctrl = new UIControl();
		m_play_listen = new MediaListen(this, m_play_ctrl,media_type);
		m_play_ctrl.set_listen(m_play_listen);
		
		return 0;
	}

	/**
	 * Starts decoding and I/O, attaches the shared holder at the last known size, then positions
	 * the control. The play control seeks to its start–end range and the edit control to the
	 * stored edit seek time, so those values must be set before this is called.
	 */
	private void start_proc(UIControl ctrl) {

		ctrl.start();
		
		// 1 starts io
		ctrl.io_proc(1);
		ctrl.setDisplay(get_codec_style(ctrl), m_holder, 0, get_width(), get_height());
		
		if (ctrl == m_play_ctrl) {
			ctrl.seekToEx(get_play_start(),get_play_end());
		} else {
			ctrl.seekTo(get_edit_seek());
		}

	}
	
	/**
	 * Compares by identity with m_play_ctrl; any other control, including null, gets m_edit_codec.
	 */
	private int get_codec_style(UIControl ctrl) {
		
		if (ctrl == m_play_ctrl) {
			return m_play_codec;
		}
		
		return m_edit_codec;
	}
	
	private int get_codec_style(int style) {
		
		if (style == 0) {
			return m_play_codec;
		}
		
		return m_edit_codec;
	}
	
	private void add_prepare_cnt() {
		m_nPrepareCnt++;
	}
	
	/**
	 * True only when exactly ENUM_MAX_TRANS_TYPE (2) prepares have been counted.
	 */
	private boolean is_callback_prepare() {
		
		if (m_nPrepareCnt == ENUM_MAX_TRANS_TYPE) {
			return true;
		}
		return false;
	}
	
	private int get_play_start() {
		return m_nPlayStartTime;
	}
	
	private void set_play_start(int play_start_time) {
		m_nPlayStartTime = play_start_time;
	}
	
	private int get_play_end() {
		return m_nPlayEndTime;
	}
	
	private void set_play_end(int play_end_time) {
		m_nPlayEndTime = play_end_time;
	}
	
	private int get_edit_seek() {
		return m_nEditSeekTime;
	}
	
	private void set_edit_seek(int edit_seek_time) {
		m_nEditSeekTime = edit_seek_time;
	}
	
	private int get_cur_style() {
		return m_nCurStyle;
	}
	
	private void set_cur_style(int cur_style) {
		m_nCurStyle = cur_style;
	}
	
	/**
	 * Clears size and prepare count so the next prepare cycle has to see both controls prepared
	 * again.
	 */
	private void reset_val() {
		
		m_nWidth = 0;
		m_nHeight = 0;
		m_nPrepareCnt = 0;
		set_state(TransFormCtrl.STATE_IDLE);
	}
	
	private void set_state(int state) {
		m_state = state;
	}

	/**
	 * Stores the preferred style and both codecs before the data sources are set, because the
	 * prepare callbacks read them. The play control always uses ENUM_SW_CORE as its ctrl type, and
	 * the edit control uses the param's edit media type.
	 */
	public int prepare(TransFormParam param) {
		
		set_cur_style(param.get_prefer());
		
		m_play_codec = param.get_play_codec();
		m_edit_codec = param.get_edit_codec();
		
		set_data_source(m_play_ctrl,m_play_codec,param,ENUM_SW_CORE);
		set_data_source(m_edit_ctrl,m_edit_codec,param,param.get_edit_mediatype());
		set_state(TransFormCtrl.STATE_INITIALIZED);
		
		return 0;
	}

	/**
	 * Acts only in play style; in edit style it does nothing and still returns 0.
	 */
	public int play() {
		
		int curStyle = get_cur_style();
		
		if (curStyle == ENUM_SW_CORE) {
			if (m_play_ctrl != null) {
				m_play_ctrl.start();
			}
		}
		return 0;
	}

	/**
	 * The counters are cleared before the controls are reset.
	 */
	public int reset() {
		
		reset_val();
		if (m_play_ctrl != null) {
			m_play_ctrl.reset();
		}
		
		if (m_edit_ctrl != null) {
			m_edit_ctrl.reset();
		}
		
		return 0;
	}

	public int pause() {
		
		int curStyle = get_cur_style();
		
		if (curStyle == ENUM_SW_CORE) {
			if (m_play_ctrl != null) {
				m_play_ctrl.pause();
			}
		}
		
		return 0;
	}

	/**
	 * Nulls the references after release, so play, pause, reset and the getters then skip the
	 * controls or return 0. setDisplay and the transitions do not check for null.
	 */
	public int release() {

		if (m_play_ctrl != null) {
			m_play_ctrl.release();
			m_play_ctrl = null;
		}
		
		if (m_edit_ctrl != null) {
			m_edit_ctrl.release();
			m_edit_ctrl = null;
		}
		
		return 0;
	}
	
	public int get_width() {
		return m_nWidth;
	}
	
	public int get_height() {
		return m_nHeight;
	}
	
	public int get_state() {
		return m_state;
	}
	
	public int getDuration() {
		
		UIControl ctrl = get_cur_ctrl();
		if (ctrl == null) {
			return 0;
		}
		return ctrl.getDuration();
	}
	
	public int getCurrentPosition() {
		
		UIControl ctrl = get_cur_ctrl();
		if (ctrl == null) {
			return 0;
		}
		return ctrl.getCurrentPosition();
	}
	
	public int set_listen(TransFormInterf listen) {
	
		if (listen == null) {
			return -1;
		}
		
		m_ui_listen = listen;
		return 0;
	}
	
	/**
	 * Stores the holder for later start_proc calls, then picks the active control. When codecs
	 * match, the current style picks it; otherwise surfaceType is compared with m_play_codec. For
	 * example, with play codec 0, edit codec 1 and surfaceType 1, the edit control starts and the
	 * play control is paused. A null holder only pauses the active control.
	 */
	public void setDisplay(int surfaceType,SurfaceHolder holder, int flag, int width, int height) {

		m_holder = holder;

		UIControl   work_ctrl;
		UIControl   idle_ctrl;
		
		//set active control
		if (is_codec_match()) {
			if (null == holder) {
				pause_proc(match_get_atcive_ctrl());
			} else {
				work_ctrl = match_get_atcive_ctrl();
				idle_ctrl = match_get_passive_ctrl();
				
				// The idle control is paused and detached before the active one is attached to the
				// same holder.
				pause_proc(idle_ctrl);
				start_proc(work_ctrl);
			}
		} else {
			
			//for un match work
			if (null == holder) {
				pause_proc(unmatch_get_atcive_ctrl(surfaceType));
			} else {
				work_ctrl = unmatch_get_atcive_ctrl(surfaceType);
				idle_ctrl = unmatch_get_passive_ctrl(surfaceType);
				
				pause_proc(idle_ctrl);
				start_proc(work_ctrl);
			}
		}

	}
	
	private void set_width(int width) {
		m_nWidth = width;
	}

	private void set_height(int height) {
		m_nHeight = height;
	}
	
	public int ThumbNum() {
		return m_nThumbNum;
	}
	
	private void set_thumb_num(int thumb_num) {
		m_nThumbNum = thumb_num;
	}
	
	private UIControl get_cur_ctrl() {
		
		if (get_cur_style() == ENUM_SW_CORE) {
			return m_play_ctrl;
		}
		
		return m_edit_ctrl;
	}
	
	private boolean is_codec_match() {
		if (m_play_codec == m_edit_codec) 
			return true;
		else return false;
	}
	
	/**
	 * Follows m_nCurStyle: ENUM_SW_CORE gives the play control, any other value the edit control.
	 */
	private UIControl match_get_atcive_ctrl() {
		
		UIControl result = null;
		
		if (get_cur_style() == ENUM_SW_CORE) {
			result = m_play_ctrl;
			LogDebug.i(TAG, "20160519 math active ctrl is play"); 
		} else {
			result = m_edit_ctrl;
			LogDebug.i(TAG, "20160519 math active ctrl is edit");
		}
		
		return result;
	}
	
	private UIControl match_get_passive_ctrl() {
		
		UIControl result = null;
		UIControl active_ctrl = match_get_atcive_ctrl();
		
		if (active_ctrl == m_play_ctrl) {
			result = m_edit_ctrl;
		} else {
			result = m_play_ctrl;
		}
		
		return result;
	}
	
	/**
	 * Any surface type other than m_play_codec selects the edit control.
	 */
	private UIControl unmatch_get_atcive_ctrl(int surface_type) {
		
		UIControl result = null;
		
		if (surface_type == m_play_codec) {
			result = m_play_ctrl;
			LogDebug.i(TAG, "20160519 unmath active ctrl is play"); 
		} else {
			result = m_edit_ctrl;
			LogDebug.i(TAG, "20160519 unmath active ctrl is edit"); 
		}
		
		return result;
	}
	
	private UIControl unmatch_get_passive_ctrl(int surface_type) {
		
		UIControl result = null;
		UIControl active_ctrl = unmatch_get_atcive_ctrl(surface_type);
		
		if (active_ctrl == m_play_ctrl) {
			result = m_edit_ctrl;
		} else {
			result = m_play_ctrl;
		}
		
		return result;
	}
	
	/**
	 * Reverses start_proc: pause, stop I/O, then detach by passing a null holder with zero size.
	 */
	private void pause_proc(UIControl ctrl) {
		
		ctrl.pause();
		// 0 pauses io
		ctrl.io_proc(0);
		
		int surface = get_codec_style(ctrl);
		ctrl.setDisplay(surface, null, 0, 0, 0);

	}
	
	/**
	 * The range is stored first because start_proc reads it for seekToEx. With unequal codecs the
	 * control is not started here; the UI is asked for the play surface, and the style still
	 * changes to play.
	 */
	private int trans_edit2play(int start_time, int end_time) {
		
		LogDebug.i(TAG, "20160519 trans edit--->play bengin"); 
		
		set_play_start(start_time);
		set_play_end(end_time);
		
		if (is_codec_match()) {
			pause_proc(m_edit_ctrl);
			start_proc(m_play_ctrl);
		} else {
			m_ui_listen.onCtrlProcSurface(m_play_codec);
		}
		
		set_cur_style(ENUM_SW_CORE);
		LogDebug.i(TAG, "20160519 trans edit--->play end"); 
		return 0;
	}
	
	/**
	 * edit_end_time is not used. The seek time is stored before start_proc reads it.
	 */
	private int trans_play2edit(int edit_seek_time, int edit_end_time) {
		
		LogDebug.i(TAG, "20160519 trans play--->edit begin======");
		
		set_edit_seek(edit_seek_time);
		
		if (is_codec_match()) {
			pause_proc(m_play_ctrl);
			start_proc(m_edit_ctrl);
		} else {
			m_ui_listen.onCtrlProcSurface(m_edit_codec);
		}
		
		set_cur_style(ENUM_EDIT_CORE);
		
		LogDebug.i(TAG, "20160519 trans play--->edit end==========");
		return 0;
	}
	
	public int start() {
		
		UIControl ctrl = get_cur_ctrl();
		
		if (ctrl != null) {
			ctrl.start();
		}
		
		return 0;
	}
	
	/**
	 * Only switches from edit to play; in play style the call is a no-op returning 0.
	 */
	public int editor_play(int start_time, int end_time) {
		
		if (ENUM_EDIT_CORE == get_cur_style()) {
			return trans_edit2play(start_time,end_time);
		}
		
		return 0;
	}
	
	/**
	 * Already in edit style it only seeks the edit control; from play style it performs the full
	 * switch to edit.
	 */
	public int editor_seek(int edit_seek_time, int edit_end_time) {
		
		if (ENUM_EDIT_CORE == get_cur_style()) {
			m_edit_ctrl.seekTo(edit_seek_time);
			return 0;
		}
		
		return trans_play2edit(edit_seek_time,edit_end_time);
		
	}
	
	/**
	 * State values reported by get_state; 3 is not used.
	 */
	private final static int STATE_IDLE          = 0;
	private final static int STATE_INITIALIZED   = 1;
	private final static int STATE_PREPARED      = 2;
	private final static int STATE_ERROR         = 4;
	
	final static private int ENUM_EDIT_CORE     = 1;
	final static private int ENUM_SW_CORE       = 0;
	
	/**
	 * Number of controls that must report prepared before the UI is told.
	 */
	final static private int ENUM_MAX_TRANS_TYPE   = 2;
}
