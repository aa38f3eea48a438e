/*
 * Runs a transcode through a UIControl. init creates the control and attaches an internal
 * ControlInterf. Each begin variant creates the control, sets its data source and calls
 * prepareAsync, then returns without waiting. When the prepared callback fires, it reports the
 * video size to transcode_listen and starts the control. Completion and errors go to the listener,
 * or reset the control when no listener is set. The query methods return fallback values when the
 * control is absent.
 */
package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.ralrito.utils.LogDebug;
import com.seldavel.UIControl;

public class BaseTransCode {

	private UIControl			m_ui_ctrl 				= null;
	private static final String TAG 					= "BaseTransCode";
	private UrlAttr				m_url_attr				= null;
	private transcode_listen 	m_listen 				= null;

	/**
	 * Each callback reads m_listen at call time, so set_listen can run before or after begin.
	 */
	private ControlInterf		m_Ctrlisten 			= new ControlInterf() {

		@Override
		public void onCtrlCompletion() {
			if (null != m_listen) {
				m_listen.onTransCodeComplete();       //是否告诉上层TransCode转码完成!!
			}else{
				// With no listener, a finished transcode resets the control itself, so nothing
				// keeps it in its finished state.
				reset_player();
			}
		}

		@Override
		public void onCtrlSeekComplete() {

		}

		@Override
		public void onCtrlBufferingUpdate(int percent) {

		}

		@Override
		public void onCtrlPrepared() {
			if (null != m_listen)
				m_listen.onTransCodePrepared(m_ui_ctrl.getVideoWidth(), m_ui_ctrl.getVideoHeight());
			// start is called whether or not a listener is set, so the transcode begins on its own
			// once preparation completes; begin only sets it in motion.
			m_ui_ctrl.start();
		}

		@Override
		public boolean onCtrlError(int arg1, int arg2) {
			if (null != m_listen) {
				m_listen.onTransCodeErr(arg1, arg2);
			}
			else {
				reset_player();
			}
			return true;
		}

		@Override
		public boolean onCtrlInfo(int arg1, int arg2) {
			if(null != m_listen){
				m_listen.onTransCodeInfo(arg1,arg2);
			}else{
                 // With no listener, only info code 19 is logged; every other code is ignored.
                 switch ( arg1 ){
					 case 19:
						 LogDebug.i(TAG, "begin play"+ "============== "+arg2);
						 break;
                 }
			}
			return true;
		}

		@Override
		public void onCtrlEditInfo(int what, int errcode, long pos, long newpos) {


		}

		@Override
		public void onCtrlSubtileInfo(int what, int errcode, int length, int buffer) {


		}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder) {


		}
		@Override
		public boolean onCtrlIsCanStart() {
			return true;
		}
		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {

		}

	};

	/**
	 * Shared by reset and by the completion and error callbacks when no listener is set.
	 */
	private int reset_player(){
		m_ui_ctrl.reset();//释放播放器的reset资源
		return  0;
	}
	public interface transcode_listen{
		void onTransCodeComplete();
		void onTransCodePrepared(int w,int h);
		void onTransCodeErr(int err,int info);
		void onTransCodeInfo(int arg1,int arg2);
	}
	
	public int init() {
		m_ui_ctrl		= new UIControl();
		m_ui_ctrl.set_listen(m_Ctrlisten);
		m_url_attr 		= new UrlAttr();
		return 0;
	}

	public void set_listen(transcode_listen obj){
		m_listen = obj;
	}

	/**
	 * Fills m_url_attr's info object: save-pic off, empty UA and site, and the source url reused
	 * as the transcode source. It must run before setDataSource reads m_url_attr.
	 */
	private void set_param(int m_nMediaStyle,int m_nCodecStyle,String m_pUrl,String m_pTrsDstUrl,
			int m_nTrsWidth,int m_nTrsHeight,int m_nTrsDstFps,int m_nTrsCodeRate,int m_bIsFbrConst,
			int m_bVidCodecTrans,int m_nRangeStartTime,int m_nRangeEndTime){
		UrlAttr.Url_Attr_Info attr_info = m_url_attr.query_info();
		attr_info.m_nMediaStyle	= m_nMediaStyle;
		attr_info.m_nCodecStyle = m_nCodecStyle;

		attr_info.m_bIsSavePic  = 0;
		attr_info.m_pUrl     	= m_pUrl;     		//源文件url
		attr_info.m_pUA			= "";
		attr_info.m_pSite		= "";

		attr_info.m_pTrsSrcUrl	= m_pUrl;
		attr_info.m_pTrsDstUrl	= m_pTrsDstUrl;

		attr_info.m_nTrsWidth   	= m_nTrsWidth;   	//目标转码Width
		attr_info.m_nTrsHeight  	= m_nTrsHeight;  	//目标转码Height
		attr_info.m_bIsFbrConst     = m_bIsFbrConst; 	//是否是固定帧率
		attr_info.m_bVidCodecTrans  = m_bVidCodecTrans;	//是否视频需要编码
		attr_info.m_nTrsDstFps  	= m_nTrsDstFps;   	//目标Fps 固定帧率
		attr_info.m_nTrsCodeRate  	= m_nTrsCodeRate;   //目标码率

		attr_info.m_nRangeStartTime = m_nRangeStartTime;   //转码开始时间
		attr_info.m_nRangeEndTime   = m_nRangeEndTime; 	//转码结束时间

		m_url_attr.Invalid(); //设置url_attr为invalid,强制重新结析
	}

	/**
	 * Returns -1 for a null control or url_attr, otherwise the create_ex result. A 0 means only
	 * that preparation started; completion arrives through the callbacks.
	 */
	public int begin(UrlAttr url_attr) {

		int    i_err		= -1;
		if(null ==  m_ui_ctrl) {
			return i_err;
		}
		if(null==url_attr)
			return i_err;
		i_err = m_ui_ctrl.create_ex(null, 3, 0);
		if (i_err != 0) {
			LogDebug.e(TAG, "trans create i_err: " + i_err);
			return i_err;
		}

		//begin transcode
		m_ui_ctrl.setDataSource(url_attr.getUrl(), url_attr.getAttr(),url_attr.getStartTime() );
		m_ui_ctrl.prepareAsync();

		return i_err;
	}
	/**
	 * codecstyle goes to both create_ex and set_param, and media style 3 matches create_ex's
	 * second argument. bOptimize is stored as the constant-frame-rate flag.
	 */
	public int begin(int codecstyle,String url,String trsdurl,int w,int h,int fps,int bitrate,int bOptimize,
                     int bVidCodecTrans,int nStartTime,int nEndTime) {

		int    i_err		= -1;
		if(null ==  m_ui_ctrl)
			return i_err;

		i_err = m_ui_ctrl.create_ex(null, 3, codecstyle);
		if (i_err != 0) {
			LogDebug.e(TAG, "captrans create i_err: " + i_err);
			return i_err;
		}
		//set param
		set_param(3,codecstyle,url,trsdurl,w,h,fps,bitrate,bOptimize,
				bVidCodecTrans,nStartTime,nEndTime);

		//begin transcode
		m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(),m_url_attr.getStartTime());
		m_ui_ctrl.prepareAsync();

		return i_err;
	}

	/**
	 * Keeps the control and listener so begin can run again.
	 */
	public int reset() {
		//取消一切
		reset_player();
		return 0;
	}
	/**
	 * Afterwards begin returns -1 and the queries return their fallbacks.
	 */
	public  int	release(){
		if (null != m_ui_ctrl) {
			m_ui_ctrl.release();
			m_ui_ctrl = null;
		}
		m_Ctrlisten	= null;
		return 0;
	}

	public void seekTo(int sec){
		if(null!=m_ui_ctrl){
			m_ui_ctrl.seekTo(sec);
		}
	}
	/**
	 * Fallbacks with no control: state 0 here, and -1 from getCurrentPosition and getDuration.
	 */
	public int  get_state(){
		int state = 0;

		if(null != m_ui_ctrl){
			state = m_ui_ctrl.get_ctrl_state();

		}

		return state;
	}
	public int  getCurrentPosition() {
		int pos = -1;

		if(null != m_ui_ctrl){
			pos =  m_ui_ctrl.getCurrentPosition();
		}

		return pos;
	}
	public int getDuration() {
		int dura = -1;

		if(null != m_ui_ctrl){
			dura = m_ui_ctrl.getDuration();

		}
		return dura;
	}

}
