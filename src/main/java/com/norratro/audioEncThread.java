/*
 * Runs a MediaCodec audio encoder on its own thread. It pulls PCM from the audio_recrod_cb
 * callback and hands each encoded frame back through cap_aac. run() fetches the codec's buffer
 * arrays once, then calls audioEncProc in a loop with a zero timeout, so dequeues never block. A
 * free input buffer is filled and queued first; output is drained only on passes where no input
 * buffer could be dequeued. Result 3 sleeps 1 ms, 1 stops at end of stream, and a negative value
 * stops the loop and is reported through setErr, while setQuit ends the loop from another thread.
 */
package com.norratro;

import android.annotation.SuppressLint;
import android.media.MediaCodec;

import com.ralrito.utils.LogDebug;

import java.nio.ByteBuffer;

/** return codes: 0 success, -1 failure, 1 end of stream, 3 retry later */
@SuppressLint("NewApi")
class audioEncThread extends Thread{

	private final static String TAG = "audioencthread";
	private MediaCodec m_codec;
	private audioenc.audio_recrod_cb m_record_cb;
	/**
	 * volatile because setQuit writes it from a different thread than the one polling it in run().
	 */
	private volatile boolean m_bIsQuit = false;
	private boolean m_bIsStart = false;
	private ByteBuffer[] m_InputBuffers = null;
	private ByteBuffer[] m_OutputBuffers = null;
	
	private MediaCodec.BufferInfo m_info = null;
	/**
	 * Carries the dequeued index and buffer from Input_Init_Proc to Input_Deliver_Proc.
	 */
	private InputInfo m_inputInfo = null;
	private int m_input_state = 0;
	private int m_output_state = 0;
	/**
	 * Byte limit passed to getAudioData, read once from the callback's getBufferSize in
	 * init_param.
	 */
	private int m_nMaxSize = 0;
	private long m_inputSize = 0;
	private long m_outputSize = 0;
	private audioDump m_dump = null;
	
	private boolean m_bFirst = true;
	private boolean m_bStatFlag = false;
	
	class InputInfo{
		ByteBuffer buffer;
		int nIdx;
	}
	
	/**
	 * With timeout 0 the dequeue returns at once; a negative index means no input buffer is free
	 * and maps to 3. Clearing the buffer lets the callback write from position 0.
	 */
	private int Input_Init_Proc(int timeout)
	{
		int nRet = 0;
		
		int time = -1;
		time = m_codec.dequeueInputBuffer(timeout);
		if(time >= 0)
		{
			m_inputInfo.nIdx = time;
			m_inputInfo.buffer = m_InputBuffers[time];
			m_inputInfo.buffer.clear();
			if(m_inputInfo.buffer == null)
				nRet = -1;
		}
		else
		{
			nRet = 3;
		}
		return nRet;
	}
	
	private int Input_Deliver_Proc(int timeout)
	{
		int nRet = -1;
		m_record_cb.is_silence();
		// getAudioData writes at most m_nMaxSize bytes; a size of zero or less returns -1, which
		// ends the run() loop and leads to setErr(-1).
		int datasize = m_record_cb.getAudioData(m_inputInfo.buffer, m_nMaxSize);
		if(datasize <= 0)
		{
			nRet = -1;
			LogDebug.e(TAG, "getaudiodata err size " + datasize);
		}
		else
		{
			nRet = 0;

			if(m_dump != null && datasize > 0)
			{
						m_dump.dumpPCM(m_inputInfo.buffer, datasize);
			}
			
			m_inputSize += datasize;
			
			// Timestamp is the monotonic clock in microseconds (nanoTime / 1000); offset 0 matches
			// the cleared buffer.
			m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, datasize, System.nanoTime() / 1000, 0);
		}
		return nRet;
	}
	
	/** input state 0: wait for a free codec buffer, state 1: fill and queue it */
	private int InputProc(int timeout)
	{
		int nRet = -1;
		
		if(0 == m_input_state)
		{
			nRet = Input_Init_Proc(timeout);
			if(nRet == 0)
				m_input_state = 1;
		}
		
		if(1 == m_input_state)
		{
			nRet = Input_Deliver_Proc(timeout);
			if(nRet == 0)
				m_input_state = 0;
			else if(nRet == 3)
				nRet = 0;
		}
		return nRet;
	}
	
	/**
	 * Format-change and buffers-changed notices return 0, so run() loops again without sleeping;
	 * the cached output array is refreshed because later indices refer to the new array.
	 */
	private int OutputInitProc(int timeout) {
		int nRet = -1;
		int time = m_codec.dequeueOutputBuffer(m_info, timeout);
		if (time == MediaCodec.INFO_TRY_AGAIN_LATER) {
			nRet = 3;
		} else if (time == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			nRet = 0;
		} else if (time == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			m_OutputBuffers = m_codec.getOutputBuffers();
			nRet = 0;
		} else {
			
			ByteBuffer outputFrame = null;
			
				outputFrame = m_OutputBuffers[time];
				
				if (outputFrame == null) {
					LogDebug.e(TAG, "outputFrame == null");
					return nRet;
				}
				// Narrows the buffer to this frame, e.g. offset 0 and size 371 give position 0 and
				// limit 371.
				outputFrame.position(m_info.offset);
				outputFrame.limit(m_info.offset + m_info.size);
				
				if(m_dump != null)
				{
					m_dump.dumpAAC(outputFrame, m_info.offset, m_info.size);
				}
				
				long time1 = 0;
				int flag = -1;
				// The first frame goes out with time 0 and flag 1; every later frame uses
				// getAudTime and flag 2.
				if(m_bFirst)
				{
					m_bFirst = false;
					time1 = 0;
					flag = 1;
				}
				else
				{
					time1 = m_record_cb.getAudTime();
					flag = 2;
				}
				
				m_record_cb.cap_aac(outputFrame, m_info.offset, m_info.size, time1, flag);
				
				m_outputSize += m_info.size;

				// The buffer goes back to the codec once cap_aac returns, so the callback has to
				// finish reading it before returning.
				m_codec.releaseOutputBuffer(time, false);
				
				if(!m_bStatFlag)
				{
					m_bStatFlag = true;
					LogDebug.i(TAG, "20151016 first produce aac time " + System.currentTimeMillis());
				}
			

			nRet = 0;
		}
		return nRet;
	}

	private int OutputProc(int timeout)
	{
		int nRet = 0;
		// m_output_state is only ever set to 0, so every call reaches OutputInitProc.
		if(m_output_state == 0)
		{
			nRet = OutputInitProc(timeout);
		}
		return nRet;
	}
	
	/**
	 * A queued input (0) becomes 3 so run() sleeps 1 ms. A 3 from InputProc, meaning no free input
	 * buffer, falls through to draining output. An IllegalStateException from the codec leaves
	 * nRet at -1, ending the loop.
	 */
	private int audioEncProc(int timeout)
	{
		int nRet = -1;
		try{
			int inRet = InputProc(timeout);
			if(inRet == -1)
			{
				LogDebug.e(TAG, "InputProc err");
			}
			else if(inRet == 0)
			{
				nRet = 3;
			}
			else if(inRet == 1)
			{
				nRet = inRet;
			}
			else
			{
				nRet = OutputProc(timeout);
				if(nRet == -1)
				{
					LogDebug.e(TAG, "OutputProc err");
				}
			}
		}catch(IllegalStateException e){
			e.printStackTrace();
		}
		return nRet;
	}

	private boolean IsQuit()
	{
		return m_bIsQuit;
	}
	
	/**
	 * Caches the codec's buffer arrays and BufferInfo; a null array returns -1 and run() skips the
	 * loop entirely.
	 */
	private int init_param()
	{
		int nRet = -1;
		try
		{
			m_inputInfo = new InputInfo();
			m_InputBuffers = m_codec.getInputBuffers();
			if(m_InputBuffers == null)
				return nRet;
			m_OutputBuffers = m_codec.getOutputBuffers();
			if(m_OutputBuffers == null)
				return nRet;
		}catch(IllegalArgumentException e){
			LogDebug.i(TAG, "codec configure fail");
			e.printStackTrace();
			return nRet;
		}
		m_info = new MediaCodec.BufferInfo();
		m_nMaxSize = m_record_cb.getBufferSize();
		
		nRet = 0;
		return nRet;
	}
	
	private void stateflush()
	{
		m_input_state = 0;
		m_output_state = 0;
	}
	
	public boolean isStart()
	{
		return m_bIsStart;
	}
	
	@Override
	public void run() {
		int nRet = -1;
		m_bIsStart = true;
		
		nRet = init_param();
		if(nRet < 0)
		{
			LogDebug.e(TAG, "init param fail");
		}
		else
		{
			while(!IsQuit())
			{
				nRet = audioEncProc(0);
				if(nRet == 1)
				{
					LogDebug.i(TAG, "20161008 audio encode eof!");
					break;
				}
				if(nRet == 3)
				{
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				else if(nRet < 0)
				{
					break;
				}
			}
		}
		
		// A quit request or end of stream leaves nRet at 0, 1 or 3, so setErr is reached only
		// after a failure, including a failed init_param.
		if(nRet < 0)
		{
			m_record_cb.setErr(nRet);
		}

	}

	public void setQuit()
	{
		m_bIsQuit = true;
	}
	
	public audioEncThread(MediaCodec codec, audioenc.audio_recrod_cb cap_cb)
	{
		m_codec = codec;
		m_record_cb = cap_cb;
		m_dump = new audioDump();
	}
}
