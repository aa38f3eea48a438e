/*
 * Decodes a video elementary stream with an Android MediaCodec that renders to a Surface, with
 * native code both supplying the data and steering each step. setSurface stores or clears the
 * Surface, and SethwListener hands native code a callback object whose methods route to create,
 * probe, flush, buffer release and destroy. Each probe runs two small state machines: the input
 * side dequeues a buffer, has native GetESData fill it and queues it using the size and pts held
 * in the mdat fields, and the output side drains one buffer and lets native SetOutFrame decide
 * whether it is rendered. The codec, Surface, state machines and flags are shared, and every entry
 * point changes them inside synchronized(this).
 */
package com.ralrito.core;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.ixnovia.player.AbstractHW;
import com.ralrito.utils.LogDebug;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class EngineEx extends AbstractHW{
	private static final String TAG = "Codec";
	/**
	 * Null whenever no decoder exists; each callback checks it under the lock before touching the
	 * codec.
	 */
	private MediaCodec m_codec = null;
	private Surface m_surface = null;
	
	/**
	 * Buffer arrays fetched after start(); indices returned by dequeueInputBuffer index into
	 * m_InputBuffers.
	 */
	private ByteBuffer [] m_InputBuffers = null;
	private ByteBuffer [] m_OutputBuffers = null;
	private MediaCodec.BufferInfo    m_info = null;
	
	/**
	 * Size and pts of the next sample, stored by HWDECSetMdatSize/HWDECSetMdatPts and read when
	 * the filled buffer is queued; the pts is in units ten times finer than microseconds.
	 */
	private int m_mdatSize = 0;
	private long m_mdatPts = 0;
	/**
	 * Set once an output buffer carries the end-of-stream flag; from then on OutputProc returns 1.
	 */
	private boolean m_bIsEOF = false;
	/**
	 * Becomes true after the first sample is queued; EngineExFlush calls MediaCodec.flush only
	 * when it is set.
	 */
	private boolean m_bIsGetMdat = false;
	
	public int mItemIdx = 0;
	
	private int m_test_incnt = 0;
	private int m_test_outcnt = 0;
	
	private long m_last_in_time = 0;
	private long m_last_time = 0;
	
	private OutputInfo m_outputInfo = null;
	private InputInfo m_inputInfo = null;
	/**
	 * Input state: 0 needs a buffer, 1 holds a dequeued buffer waiting for data, 2 end of stream
	 * queued and no further input.
	 */
	private int m_input_state = 0;
	/**
	 * Output state: 0 drains on every probe; 2 is set when SetOutFrame returns 1, which stops
	 * draining until a flush or recreate resets it to 0.
	 */
	private int m_output_state = 0;
	public EngineEx(int itemindex){
		mItemIdx = itemindex;
	}
	
	private interface EngineExCb{
		public int EngineExCbCreate(int codec_type, int i_nWidth, int i_nHeight, int i_extraSize, int i_spsSize, int i_ppsSize);
		public int EngineExCbProb(int state, int timeout);
		public int EngineExCbFlush();
		public int EngineExCbReleaseBuf(int nidx);
		public int EngineExCbDetroy();
	};
	
	@Override
	public int setSurface(Surface sur){
		synchronized (this) {
			if ( sur == null ){
				LogDebug.i(TAG, "20150428 setSurface null");
				DestroyCodec(true);
			}else{
				LogDebug.i(TAG, "20150428 setSurface hash: " + sur.hashCode());
			}
			
			m_surface = sur;
		}

		int state = 0;
		if ( sur == null ){
			LogDebug.i(TAG, "ResetSur");
			state = ResetSur(0);
		}
		
		return state;
	}
	
	@Override
	public int SethwListener(){
		return SetListenEx(this.m_codeclisten);
	}
	
	private native int SetListenEx(EngineExCb codecengine);
	
	private native int ResetSur(int param);
	
	private native int SetOutFrame(long pts);
	
	private native int GetESHeader(ByteBuffer buffer_extra, 
    		ByteBuffer buffer_sps, 
    		ByteBuffer buffer_pps);
	
	private native int GetESData(ByteBuffer buffer);
	
	/**
	 * Returns 0 without doing anything when a codec already exists or no Surface is set, so
	 * repeated create callbacks are harmless.
	 */
	private int EngineExCreate(int codec_type, int i_nWidth, int i_nHeight, int i_extraSize, int i_spsSize, int i_ppsSize){
		int ret = 0;
		
		synchronized(this){
			if ( m_codec != null ){
				LogDebug.i(TAG, "codec != null");
				return 0;
			}
			
			if ( m_surface == null ){
				LogDebug.i(TAG, "sufrace null, no create exit");
				return 0;
			}
			
			ret = this.stxCodecEngineCreate(codec_type, i_nWidth, i_nHeight, i_extraSize, i_spsSize, i_ppsSize);		
		}
		
		return ret;
	}
	
	/**
	 * Always resets the state machines and EOF flag, but calls codec.flush only when data was
	 * queued; an IllegalStateException from flush gives -1.
	 */
	private int EngineExFlush(){
		synchronized(this){
			if ( m_codec != null){
				LogDebug.i(TAG, "codec is flush:" + m_bIsGetMdat);
				flush_state();
				if (m_bIsGetMdat){
					try{
						m_codec.flush();
					}catch(IllegalStateException e){
						e.printStackTrace();
						return -1;
					}
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Codes: 17 when there is no codec but a Surface is present, 3 when neither exists, -1 on
	 * input error. Otherwise input runs before output, so a queued sample can come out in the same
	 * call. An IllegalStateException leaves ret at -1.
	 */
	private int EngineExProb(int nState, int timeout){
		int ret = -1;
		int input_ret = 0;
		synchronized(this){
			if ( m_codec == null){
				if ( this.m_surface != null ){
					LogDebug.i(TAG, "codec STX_RESTART");
					ret = 17;
				}else{
					ret = 3;
				}
				
				return ret;
			}
			
			try{
				input_ret = InputProc(timeout);
				if ( input_ret == -1 ){
					LogDebug.e(TAG, "InputProc err");
					ret = input_ret;
				}else{
					// 5: no input buffer was available, so nothing to drain
					if ( input_ret == 5 ){
						LogDebug.i(TAG, "no es, not output");
						ret = 3;
					}else{
						int output_ret = OutputProc(timeout);
						if ( output_ret == -1 ){
							LogDebug.e(TAG, "OutputProc err");
						}
						
						ret = output_ret;
					}
				}
			}catch(IllegalStateException e){
				e.printStackTrace();
				LogDebug.e(TAG, "IllegalStateException err");
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Once EOF is set this returns 1 no matter what draining produced.
	 */
	private int OutputProc(int timeout){
		int ret = 0;
		int output_ret = 0;
		boolean isSucess = true;
		if ( m_output_state == 0 ){
			output_ret = OutputInitProc(timeout);
			if ( 1 == output_ret ){
				m_output_state = 2;
			}

			ret = output_ret;
		}
		
		isSucess = !(IsCodecEOF());
		
		if ( isSucess ){
			return ret;
		}else{
			return 1;
		}
	}
	
	private boolean IsCodecEOF(){
		return m_bIsEOF;
	}
	
	/**
	 * The loop repeats only after a format change. Buffers-changed and try-again return 3, any
	 * other negative index -1, a rendered or dropped frame the SetOutFrame result, and end of
	 * stream 0 after releasing the buffer.
	 */
	private int OutputInitProc(int timeout){
		int ret = 0;
		
		while ( true ){
			int outIndex = m_codec.dequeueOutputBuffer(m_info, timeout);
			
			if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
				m_OutputBuffers = m_codec.getOutputBuffers();
				LogDebug.i(TAG, "20160601 buffer change");
				ret = 3;
				break;
			}
			
			if ( outIndex == MediaCodec.INFO_TRY_AGAIN_LATER ){
				ret = 3;
				break;
			}
			
			if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// keep draining after a format change
				LogDebug.i(TAG, "20160601 output format change - New format " + m_codec.getOutputFormat());
			}else if ( outIndex < 0 ){
				LogDebug.e(TAG, "20160601 outdx err: " + outIndex);
				ret = -1;
				break;
			}else{
				m_test_outcnt++;
				m_last_time = System.currentTimeMillis();
				
				if ( 0 != (m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) ){
					LogDebug.i(TAG, "20160601 STP_CODEC_DRAIN_STATE_RET output eof");
					m_codec.releaseOutputBuffer(outIndex, false);
					this.SetCodecEOF();
					break;
				}
				
				// Converts back to the native pts unit: 33000 µs becomes 330000.
				ret = this.SetOutFrame(m_info.presentationTimeUs * 10);
				if ( ret < 0 ){
					LogDebug.e(TAG, "SetOutFrameInfo fail");
					ret = -1;
					break;
				}
				
				// A result of 2 means drop: the buffer is released without rendering and the probe
				// reports 0.
				if ( ret == 2 ){
					LogDebug.i(TAG, "no display");
					m_codec.releaseOutputBuffer(outIndex, false);
					ret = 0;
				}else{
					m_codec.releaseOutputBuffer(outIndex, true);
				}
				
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns 0 with the index and buffer saved in m_inputInfo, 3 if no buffer is free within the
	 * timeout, or -1 if the array slot is null.
	 */
	private int Input_Init_Proc(int timeout){
		int ret = 0;
		int nidx = m_codec.dequeueInputBuffer(timeout);
		
		if ( nidx >= 0 ){
			m_inputInfo.nIdx = nidx;
			
			m_inputInfo.buffer = m_InputBuffers[nidx];
			if ( m_inputInfo.buffer != null ){
				ret = 0;
			}else{
				ret = -1;
			}
		}else{
			ret = 3;
		}
		
		return ret;
	}
	
	/**
	 * GetESData result: negative is an error, 0 means the buffer was filled and is queued, 1
	 * queues an empty end-of-stream buffer. Any other value is passed up and the buffer stays held
	 * for the next try.
	 */
	private int Input_Deliver_Proc(int timeout){
		int sampleSize=0;
		int ret = 0;
		sampleSize = this.GetESData(m_inputInfo.buffer);
		
		if ( sampleSize < 0  ) {
			LogDebug.e(TAG, "GetSampleData ERR");
			ret = -1;
		}else if ( sampleSize==0 ){
			int nsize = GetMdatSize();
			// For a stored pts of 330000 the queued timestamp is 33000 µs.
			long ptimeUs = GetMdatPts() / 10;
			
			
			m_bIsGetMdat = true;
			ret = 0;
			
			m_test_incnt++;
			m_last_in_time = System.currentTimeMillis();
			
			this.m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, nsize, ptimeUs, 0);
			
		}else if ( sampleSize == 1 ){
			LogDebug.i(TAG, "Input_Deliver_Proc EOF");
			this.m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			
			ret = 1;
		}else{
			ret = sampleSize;
		}
		
		return ret;
	}
	
	/**
	 * Both steps can run in one call: a buffer taken at state 0 is filled at once. If filling does
	 * not succeed, the state stays 1 and the same buffer is reused next call. At state 2 neither
	 * step runs and 0 is returned.
	 */
	private int InputProc(int timeout){
		int ret = 0;
		
		if (m_input_state == 0){
			ret = Input_Init_Proc(timeout);
			if ( ret == 0 ){
				m_input_state = 1;
			}
		}

		if ( 1 == m_input_state){
			ret = Input_Deliver_Proc(timeout);
			if ( ret == 0 ){
				m_input_state = 0;
			}else if ( ret == 1 ){
				LogDebug.i(TAG, "===============CODEC ENGINE EOF==============");
				m_input_state = 2;
			}else if ( ret == 3 ){
				ret = 5;
			}
		}
		
		return ret;
	}

	@Override
	public int init() {
		return 0;
	}
	
	
	/**
	 * Only type 0 maps to H.264/AVC; any other type yields an empty string, and create returns -1.
	 */
	private String stx_get_mine(int codec_type){
		String stx_mine = "";
		
		switch(codec_type){
		case 0:
			stx_mine = MediaFormat.MIMETYPE_VIDEO_AVC;
			break;
		default:
			stx_mine = ""; 
			break;
		}
		
		return stx_mine;
	}
	
	/**
	 * Each callback forwards through a static helper into the matching private method of the
	 * enclosing instance.
	 */
	EngineExCb m_codeclisten = new EngineExCb(){
		public int EngineExCbCreate(int codec_type, int i_nWidth, int i_nHeight,
				int i_extraSize, int i_spsSize, int i_ppsSize) {
			return callCreate(EngineEx.this, codec_type, i_nWidth, i_nHeight, i_extraSize, i_spsSize, i_ppsSize);
		}

		public int EngineExCbProb(int state, int timeout) {
			return callProb(EngineEx.this, state, timeout);
		}

		public int EngineExCbFlush() {
			return callFlush(EngineEx.this);
		}

		public int EngineExCbReleaseBuf(int nidx) {
			return callReleaseBuf(EngineEx.this, nidx);
		}
		
		public int EngineExCbDetroy() {
			EngineExDetroy();
			return 0;
		}
		
	};
	
	@Override
	public int release() {
		return 0;
	}

	/**
	 * m_bIsGetMdat is left as is here, so a flush does not stop a later flush from calling
	 * codec.flush.
	 */
	private void flush_state(){
		m_bIsEOF = false;
		m_input_state = 0;
		m_output_state = 0;
		
		m_test_incnt = 0;
		m_test_outcnt = 0;
		
	}
	
	private void reset_val(){
		
		flush_state();
		
		m_outputInfo = null;
		m_inputInfo = null;
		
		m_InputBuffers = null;
		m_OutputBuffers = null;
	}
	
	/**
	 * Runs under the caller's lock. It returns -1 for an unknown type or a non-positive size
	 * before any codec exists. The codec must be configured with the Surface and started before
	 * the buffer arrays are fetched.
	 */
	private int stxCodecEngineCreate(int codec_type, int i_nWidth, int i_nHeight, int i_extraSize, int i_spsSize, int i_ppsSize){
		int ret = -1;
		MediaCodec mediacodecInstance = null;
		String mime = "";
		m_bIsEOF = false;
		m_bIsGetMdat = false;
		
		reset_val();
		
		mime = stx_get_mine(codec_type);
		
		if ( mime.equals("") ){
			ret = -1;
			LogDebug.e(TAG, "stx_get_mine fail: " + ret + " mine: " + mime);
			return ret;
		}
		
		if ( ( i_nWidth <= 0 ) || ( i_nHeight <= 0 )){
			LogDebug.e(TAG, "i_nWidth: " + i_nWidth + " i_nHeight: " + i_nHeight);
			return ret;
		}
		
		MediaFormat mediaformat = null;
		m_info = new MediaCodec.BufferInfo();
		m_inputInfo = new InputInfo();
		m_outputInfo = new OutputInfo();
		mediaformat = null;
		
		long start = System.currentTimeMillis();
		
		try{
			mediaformat = MediaFormat.createVideoFormat(mime, i_nWidth, i_nHeight);
			if ( mediaformat == null ){
				LogDebug.e(TAG, "format null");
				return ret;
			}

			LogDebug.i(TAG, "createDecoderByType systime " + ( System.currentTimeMillis() - start ));
			ret = 0;
			try {
				mediacodecInstance = MediaCodec.createDecoderByType(mime);
				m_codec = mediacodecInstance;
			} catch (IOException e) {
				ret = -1;
				e.printStackTrace();
				return ret;
			}
			
			if ( m_codec == null ){
				ret = -1;
				LogDebug.e(TAG,"createDecoderByType fail");
			}else{
				LogDebug.i(TAG,"20160504 i_extraSize: " + i_extraSize + " SPS " + i_spsSize + " PPS " + i_ppsSize + " systime " +( System.currentTimeMillis() - start ));
				
				ret = 0;
				// Codec-specific data is supplied only when all three header sizes are positive;
				// otherwise the codec is configured from width, height and MIME type alone.
				if ( ( i_extraSize > 0 ) && ( i_spsSize > 0 ) && ( i_ppsSize > 0 ) ){
					ByteBuffer buffer_extra = null;
		    		ByteBuffer buffer_sps = null;
		    		ByteBuffer buffer_pps = null;
		    		
		    		buffer_extra = ByteBuffer.allocate(i_extraSize);
					buffer_sps = ByteBuffer.allocate(i_spsSize);
					buffer_pps = ByteBuffer.allocate(i_ppsSize);

					if ((buffer_extra == null )
							|| (buffer_sps == null )
							|| (buffer_pps == null )
							) {
						LogDebug.e(TAG, "allocate ByteBuffer fail");
						return -1;
					}
					// A nonzero result tears the codec down but keeps the Surface, so a later
					// create callback can try again.
					ret = this.GetESHeader(buffer_extra, buffer_sps, buffer_pps);

					if ( ret != 0 ) {
						LogDebug.e(TAG, "codec GetExtraData fail");
						DestroyCodec(false);
						return ret;
					}
					
					// SPS goes in as csd-0 and PPS as csd-1; the extra-data buffer is filled but
					// not placed in the format.
					mediaformat.setByteBuffer("csd-0", buffer_sps);
			        mediaformat.setByteBuffer("csd-1", buffer_pps);
			        
				}
				
				LogDebug.i(TAG, "mediacodecInstance decide configure systime " + (System.currentTimeMillis()-start));
				try {
					m_codec.configure(mediaformat, m_surface, null, 0);
				} catch (IllegalArgumentException e) {
					ret = -1;
					LogDebug.i(TAG, "codec configure fail");
					DestroyCodec(false);
					e.printStackTrace();
					return ret;
				}
				
				LogDebug.i(TAG, "mediacodecInstance decode codec start systime " + (System.currentTimeMillis()-start));

				m_codec.start();
				m_InputBuffers = m_codec.getInputBuffers();
				m_OutputBuffers = m_codec.getOutputBuffers();
				
				LogDebug.i(TAG, "codec create end===== format  " + mediaformat + " systime " + (System.currentTimeMillis()-start));
			}
		} catch (IllegalStateException e) {
			ret = -1;
			LogDebug.i(TAG, "codec create fail");
			DestroyCodec(false);
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public int GetMdatSize(){
		return m_mdatSize;
	}
	
	public int HWDECSetMdatSize(int size){
		m_mdatSize = size;
		return 0;
	}
	
	public long GetMdatPts(){
		return m_mdatPts;
	}
	
	public int HWDECSetMdatPts(long pts){
		m_mdatPts = pts;
		return 0;
	}
	
	
	private void SetCodecEOF(){
		m_bIsEOF = true;
	}
	
	/**
	 * Releases an output buffer without rendering it, and does nothing once the codec is gone.
	 */
	private int EngineOutPut(int nidx){
		synchronized(this){
			if ( m_codec != null ){
				m_codec.releaseOutputBuffer(nidx, false);
			}
		}
		
		return 0;
	}
	
	public int EngineExDetroy(){
		synchronized(this){
			this.DestroyCodec(false);
		}
		
		return 0;
	}
	
	/**
	 * Callers hold the lock. A failing stop is only logged so release is still tried, and m_codec
	 * becomes null only when release succeeds.
	 */
	private int DestroyCodec(boolean isclearsurface){
		m_bIsEOF = false;
		m_bIsGetMdat = false;
		
		reset_val();
		
		LogDebug.i(TAG, "EngineExDetroy ENTER");
		if ( m_codec != null ){
			try{
				m_codec.stop();
			}catch ( IllegalStateException e){
				e.printStackTrace();
			}
			
			LogDebug.i(TAG, "Detroy stop end");
			
			try{
				m_codec.release();
				m_codec = null;
				LogDebug.i(TAG, "release end");
			}catch ( IllegalStateException e){
				e.printStackTrace();
			}
		}
		
		LogDebug.i(TAG, "Detroy end");
		m_info = null;
		m_inputInfo = null;
		m_outputInfo = null;

		if ( isclearsurface ){
			m_surface = null;
		}
		
		return 0;
	}
	
	/**
	 * Carries the dequeued input index and buffer from Input_Init_Proc to Input_Deliver_Proc
	 * across probe calls.
	 */
	class InputInfo{
		int nIdx;
		ByteBuffer buffer;
	}
	
	class OutputInfo{
		int nIdx;
		ByteBuffer buffer;
		long pts;
		int offset;
		int size;
		int capacity;
	}
	
	/**
	 * Static bridges used by the callback object to reach the private engine methods.
	 */
	static int callCreate(EngineEx em, int codec_type, int i_nWidth, int i_nHeight, int i_extraSize, int i_spsSize, int i_ppsSize){
		return em.EngineExCreate(codec_type, i_nWidth, i_nHeight, i_extraSize, i_spsSize, i_ppsSize);
	}
	
	static int callProb(EngineEx em, int state, int timeout){
		return em.EngineExProb(state, timeout);
	}
	
	static int callFlush(EngineEx em){
		return em.EngineExFlush();
	}
	
	static int callReleaseBuf(EngineEx em, int nidx){
		return em.EngineOutPut(nidx);
	}
}
