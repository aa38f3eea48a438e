/*
 * Records captured media by feeding video frames (YUV or RGB), PCM audio, AAC audio and H.264 data
 * into a UIControl. init builds the control and links it to an internal ControlInterf, which
 * passes completion and errors on to the caller's record_listen. Each begin variant runs
 * create_ex, setDataSource, prepareAsync, then blocks in capture_sync_wait, and sets the recording
 * flag only after a non-negative result. Every onCap method checks that flag under the shared lock
 * m_obj and drops input while it is false. AAC input also needs the config bytes from set_extra,
 * which are sent once before the first packet.
 */
package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.ralrito.utils.LogDebug;
import com.seldavel.UIControl;

import java.nio.ByteBuffer;

public class BaseRecord {

	private static final String TAG = "BaseRecord";

	/**
	 * Created by init and set to null by release; each begin returns -1 while it is null.
	 */
	private UIControl			m_ui_ctrl 		= null;
	/**
	 * Guarded by m_obj. Set true only after capture_sync_wait succeeds, and cleared by reset and
	 * release; every onCap method returns without forwarding while it is false.
	 */
	private boolean 			m_bIsRecording 	= false;
	private record_listen 		m_listen 		= null;
	/**
	 * Direct-buffer copy of the audio config bytes from set_extra; its capacity is the config
	 * length passed to cap_aac.
	 */
	private ByteBuffer 			m_extra 		= null;
	/**
	 * Makes onCapAAC send m_extra once per session, ahead of the first packet. Clearing it in
	 * pri_reset_val makes the next session resend it.
	 */
	private boolean 			m_FirstAACFlag 	= false; //are true if the first flag input success

	/**
	 * When 1, every AAC packet except those with status 1 has its first 7 bytes dropped in
	 * onCapAAC.
	 */
	private int					m_nAACStyle		= 0;
	/**
	 * Lock shared by pri_reset_val, the begin methods, set_extra and every onCap method, so
	 * capture threads see the flags and m_extra change together.
	 */
	Object 						m_obj			= new Object();
	private UrlAttr				m_url_attr		= null;
	private int					m_nAVFormat		= 0;

	public interface record_listen{
		void onRecordComplete();
		void onRecordErr(int err,int info);
	}

	//notify state after complete
	private ControlInterf m_Ctrlisten = new ControlInterf(){

		@Override
		public void onCtrlPrepared() {

		}

		@Override
		public void onCtrlCompletion(){
			if(null != m_listen)
				m_listen.onRecordComplete();
		}
		@Override
		public void onCtrlSeekComplete(){

		}
		@Override
		public void onCtrlBufferingUpdate(int percent) {

		}

		@Override
		public boolean onCtrlError(int err_code, int info_code) {
			if(null!= m_listen)
				m_listen.onRecordErr(err_code,info_code);
			return true;
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {

		}

		@Override
		public boolean onCtrlInfo(int arg1, int arg2) {
		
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
	};

	/**
	 * Clears both flags in one locked step, so an onCap call on another thread can't see a
	 * half-reset state; input is dropped until a begin succeeds again.
	 */
	private void pri_reset_val(){
		synchronized (m_obj) {
			m_FirstAACFlag 	= false;
			m_bIsRecording 	= false;
		}
	}

	/**
	 * The listener is stored before the null test. A null listener returns -1 without creating the
	 * control, so every later begin also returns -1.
	 */
	public int init(record_listen obj){
		if(null == (m_listen= obj))
			return -1;
		m_ui_ctrl = new UIControl();
		m_ui_ctrl.set_listen(m_Ctrlisten);
		m_url_attr = new UrlAttr();
		return 0;
	}

	/**
	 * The data source is a fixed JSON url with file_name as its attribute and start time 0. A
	 * create_ex failure is returned unchanged. Otherwise the capture_sync_wait result is returned,
	 * and a negative value leaves recording off.
	 */
	public int begin(String file_name,int format,int aac_style){
		int    i_err		= -1;
		if(null ==  m_ui_ctrl)
			return i_err;
		m_nAVFormat = format;
		m_nAACStyle = aac_style;
		i_err = m_ui_ctrl.create_ex(null, 5, 0);
		if (i_err != 0){
			LogDebug.e(TAG, "captrans create i_err: " + i_err);
			return i_err;
		}
		//begin play
		m_ui_ctrl.setDataSource("{\"PLAYURL\":\"capvideo\"}",file_name,(0));
		//ready to captrue
		m_ui_ctrl.prepareAsync();
		i_err =  m_ui_ctrl.capture_sync_wait();
		if(i_err>=0)
		{
			m_ui_ctrl.start();
			synchronized (m_obj) {
				m_bIsRecording   	= true;
			}
		}
		return i_err;
	}
	//***************************************************
	private void set_param(int m_bIsSilence,int m_nCapWidth,int m_nCapHeight,int m_nCapSampleRate,String m_pTrsDstUrl){
		UrlAttr.Url_Attr_Info attr_info = m_url_attr.query_info();
		attr_info.m_nMediaStyle  	= 5;
		attr_info.m_nCapStyle  		= 3;
		attr_info.m_nColorStyle  	= 3;
		attr_info.m_pUrl     		= "capvideo";     		//源文件url

		attr_info.m_nCapWidth       = m_nCapWidth;  		//截取width
		attr_info.m_nCapHeight      = m_nCapHeight; 		//截取height
		attr_info.m_nCapSampleRate  = m_nCapSampleRate; 	//截取背景音
		attr_info.m_pTrsDstUrl      = m_pTrsDstUrl;

		attr_info.m_bIsSilence		= m_bIsSilence;
		LogDebug.i(TAG, "media isSilence "+m_bIsSilence+" encw "+m_nCapWidth+" ench "+m_nCapHeight+" audrt" + m_nCapSampleRate+ " trasDsturl "+m_pTrsDstUrl);
		m_url_attr.Invalid(); //设置url_attr为invalid,强制重新结析

	}
	//***************************************************
	//start record for h264
	public int begin_h264_aac(int m_nAACStyle,int m_bIsSilence,int m_nCapWidth,int m_nCapHeight,int m_nCapSampleRate,String m_pTrsDstUrl){
		int i_err						= -1;
		if(null == m_ui_ctrl)
			return i_err;
		this.m_nAACStyle 				= m_nAACStyle;
		i_err = m_ui_ctrl.create_ex(null,5,0);
		if (i_err != 0){
			LogDebug.e(TAG, "captrans create i_err: " + i_err);
			return i_err;
		}
		//set param
		set_param(m_bIsSilence,m_nCapWidth,m_nCapHeight,m_nCapSampleRate,m_pTrsDstUrl);
		//begin play
		m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(),m_url_attr.getStartTime() );
		//ready to captrue
		m_ui_ctrl.prepareAsync();
		i_err = m_ui_ctrl.capture_sync_wait();
		if(i_err>=0)
		{
			m_ui_ctrl.start();
			synchronized (m_obj) {
				m_bIsRecording   	= true;
			}
		}
		return i_err;
	}
	/**
	 * Same sequence as the other begin methods, but takes its url, attributes and start time from
	 * the caller's UrlAttr rather than from m_url_attr.
	 */
	public int begin(int aac_style,UrlAttr url_attr){
		int    i_err		= -1;
		if(null ==  m_ui_ctrl)
			return i_err;

		m_nAACStyle = aac_style;
		i_err = m_ui_ctrl.create_ex(null, 5, 0);
		if (i_err != 0){
			LogDebug.e(TAG, "captrans create i_err: " + i_err);
			return i_err;
		}
		//begin play
		m_ui_ctrl.setDataSource(url_attr.getUrl(), url_attr.getAttr(),url_attr.getStartTime() );

		//ready to captrue
		m_ui_ctrl.prepareAsync();
		i_err =  m_ui_ctrl.capture_sync_wait();
		if(i_err>=0)
		{
			m_ui_ctrl.start();
			synchronized (m_obj) {
				m_bIsRecording   	= true;
			}
		}
		return i_err;
	}
	/**
	 * After this every begin returns -1 and onCap input is dropped, because the control is null.
	 */
	public int release( ) {
		pri_reset_val();
		if(null != m_ui_ctrl){
			m_ui_ctrl.release();
			m_ui_ctrl 	= null;
		}
		m_extra			= null;
		m_Ctrlisten		= null;
		return 0;
	}
	/**
	 * Keeps the control, the listener and m_extra, so a later begin can reuse them; only the flags
	 * are cleared, which makes the config bytes go out again.
	 */
	public int reset( ) {
		pri_reset_val();
		//取消一切
		if (null != m_ui_ctrl)
		{
			m_ui_ctrl.reset();
		}
		return 0;
	}
	/**
	 * Copies exactly max bytes from buf's current position; ByteBuffer.get throws
	 * BufferUnderflowException if fewer remain. A later call replaces the previous config.
	 */
	public int set_extra(ByteBuffer buf,int max) {
		synchronized (m_obj) {
			m_extra				= ByteBuffer.allocateDirect(max);
			byte[] byte_data	= new byte[max];
			buf.get(byte_data);
			m_extra.put(byte_data);
			//original
			m_extra.rewind();
			buf.rewind();
		}
		return 0;
	}

	/**
	 * Returns -1 when no control exists, otherwise the control's own result.
	 */
	public int set_logo(ByteBuffer yuv_buf, int len, int width, int height, int pos)
	{
		if(null != m_ui_ctrl)
			return m_ui_ctrl.set_logo(yuv_buf, len, width, height, pos);

		return -1;
	}
	//capture yuv image data
	public int onCapYUV(byte[] yuv_buf, int len, int width, int height, long sys_time) {

		synchronized (m_obj) {
			if(!m_bIsRecording)
				return 0;
			if (m_ui_ctrl != null) {
				m_ui_ctrl.cap_yuv(yuv_buf, len, width, height, sys_time);
			}
		}
		return 0;
	}
	//capture RGB image data
	public int onCapRGB(ByteBuffer rgb_buf, int offset, int len, long sys_time, int status) {
		synchronized (m_obj) {
			if(!m_bIsRecording)
				return 0;
			if (m_ui_ctrl != null) {
				m_ui_ctrl.cap_rgb(rgb_buf, offset, len, sys_time, status);
			}
		}
		return 0;
	}
	//PCM
	public int onCapPCM(ByteBuffer pcm_buf, int offset, int len, long sys_time, int status) {
		// A zero length is rejected with -1 before the lock is taken, whatever the recording
		// state; onCapAAC and onCapEs do the same.
		if (len == 0)
		{
			LogDebug.i(TAG, "size "+len);
			return -1;
		}

		synchronized (m_obj) {
			if(!m_bIsRecording)
				return 0;
			if (m_ui_ctrl != null) {
				m_ui_ctrl.cap_pcm(pcm_buf, offset, len, sys_time, status);
			}
		}
		return 0;
	}
	//capture aac audio data
	public int onCapAAC(ByteBuffer aac_buf, int offset, int len, long sys_time, int status) {
		if (len == 0)
		{
			LogDebug.i(TAG, "size "+len);
			return -1;
		}

		synchronized (m_obj) {
			if(!m_bIsRecording)
				return 0;

			// A missing config returns 3 and drops every AAC packet until set_extra is called.
			if (null == m_extra) {		//检测extra是否为空
				//如果为空,那么返回
				LogDebug.e(TAG, "begin record but, audio extra is empty");
				return 3;
			}
			if (m_ui_ctrl != null) {		//第一次进入时
				if (!m_FirstAACFlag) {
					// The config goes out with timestamp 0 and status 1, which the inline note
					// marks as encoder config data.
					m_ui_ctrl.cap_aac(m_extra, 0, m_extra.capacity(), 0, 1); //1 为编码配置信息
					m_FirstAACFlag 		= true;
				}
				// skip the 7-byte ADTS header
				int max_adts_len = 0;
				// Example: style 1, status 0, offset 0, len 207 gives cap_aac offset 7 and length
				// 200. Status 1 keeps offset 0 and length 207.
				if(1 ==  m_nAACStyle ){
					if(1 != status){
						max_adts_len = 7 ;
					}
				}
				LogDebug.i(TAG, "record aac size "+(len-max_adts_len)+" flag " + status + " i_nSysTime " + sys_time);
				m_ui_ctrl.cap_aac(aac_buf, offset + max_adts_len, len-max_adts_len, sys_time, status);
			}
		}
		return 0;
	}
	//capture h264 video data
	public int onCapEs(ByteBuffer video_buf, int len, long sys_time, long pts, int status) {
		if (len == 0) {
	    	LogDebug.i(TAG, "size "+len);

	    	return -1;
		}

		synchronized (m_obj) {
			if(!m_bIsRecording)
				return 0;
			if (m_ui_ctrl != null) {

				LogDebug.i(TAG, "record h.264 == size    "+len+" flag " + status +" i_nSysTime "+sys_time);
				m_ui_ctrl.cap_h264(video_buf, len, sys_time, pts, status);
			}
		}
		return 0;
	}

	/**
	 * Returns 0 when no control exists.
	 */
	public long get_gift_sync_time(){
		if(null != m_ui_ctrl)
			return m_ui_ctrl.get_gift_sync_time();

		return 0;
	}

	/**
	 * Returns 0 whether or not a control existed.
	 */
	public int cap_eof(){
		if(null != m_ui_ctrl)
			m_ui_ctrl.cap_eof();

		return 0;
	}
}
