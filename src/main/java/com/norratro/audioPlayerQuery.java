/*
 * Pulls player audio out of native code on a worker thread and forwards it to listeners, either on
 * the AAC path to an audio_cap_interf or as PCM to a pcm_cap_interf, chosen by the value-2 bit of
 * the style. open() starts the native query with BeingQueryMedia, then starts PlayerThreadPool and
 * waits until its run() has begun; release() and reset() stop the thread and call CloseQueryMedia.
 * Java never assigns m_nSize, m_nFlag, m_nPts or the PCM format fields; the worker reads them
 * right after each native query call. Native results follow one pattern: negative is an error, 3
 * means no data yet.
 */
package com.norratro;

import android.os.Environment;

import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.ralrito.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class audioPlayerQuery {
	private static final   String TAG = "audioPlayerQuery";
	private int mItemIdx = 0;
	private int m_aud_style = 0;
	private  PlayerThreadPool m_thread = null;
	private  pcm_cap_interf m_pcm_listen = null;
	private  audio_cap_interf m_ui_listen = null;
	private int m_nChannes = 0;
	private  int m_nPcmSize = 0;
	
	private  boolean m_bIsTestDump = false;
	private  FileOutputStream m_outputStream = null;
	private  FileOutputStream m_inputStream = null;
	
	public native int QueryPlayerAAC(ByteBuffer buffer);
	public native int QueryPlayerPCM(ByteBuffer buffer);
	public native int QueryPlayerPCMInfo();
	
	public native int BeingQueryMedia(int aud_style,long timestamp);
	public native int CloseQueryMedia();
	
	/**
	 * Size, flag and timestamp of the last native query result, read by the worker after
	 * QueryPlayerAAC or QueryPlayerPCM.
	 */
	private int m_nSize = 0;
	private int m_nFlag = 0;
	private long m_nPts = 0;
	
	private int m_nChannels = 0;
	private int m_nSampleRt = 0;
	private int m_nBitsPerSample = 0;
	
	/** style bit 2 set: capture AAC, otherwise capture PCM */
	public	class PlayerThreadPool extends Thread{
		
		private  	audio_cap_interf m_ui_interf = null;
		/**
		 * volatile because open() polls it from the caller's thread; m_bIsQuit is likewise set by
		 * join_cap from the stopping thread.
		 */
		private volatile boolean m_bStart = false;
		
		private volatile boolean m_bIsQuit = false;
		
		private boolean m_bIsEof = false;
		
		private int mItemIdx = 0;
		private int mAudStyle = 0;
		
		public boolean is_start()
		{
			return m_bStart;
		}
		
		public PlayerThreadPool(audio_cap_interf cap_interf,int idx,int aud_style)
		{
			m_ui_interf = cap_interf;
			mItemIdx = idx;
			mAudStyle = aud_style;
			// Only the chosen path's buffer is allocated: 16384 bytes for AAC or 65536 for PCM,
			// and the PCM one may be replaced later.
			if((aud_style & 2) != 0)
			{
				 m_aac_buf = ByteBuffer.allocateDirect(16384);
			}
			else
			{
				 m_pcm_buf = ByteBuffer.allocateDirect(65536);
			}
		}
		
		public boolean is_eof()
		{
			return m_bIsEof;
		}
		
		private ByteBuffer m_aac_buf = null;
		private ByteBuffer m_pcm_buf = null;
		private ByteBuffer m_extra_buf = null;
		
		private boolean m_bIsQueryPcmInfo = false;
		/**
		 * A negative native result calls onErr(-2) and is returned so run() exits; 3 sleeps 5 ms
		 * and polls again. Otherwise onCapAAC's return becomes the result, so a negative value
		 * from the listener also stops the thread. m_ui_interf is set because open() rejects the
		 * AAC style without a UI listener.
		 */
		private int aac_proc()
		{
			int ret = -1;
			ret = QueryPlayerAAC(m_aac_buf);
			if(ret < 0)
			{
				m_ui_interf.onErr(-2);
			}
			else if(ret == 3)
			{
				/** no data yet, wait */
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else
			{
				/** flag 1: the frame carries the extra data */
				if(m_nFlag == 1)
				{
					// Copies the first m_nSize bytes into a separate direct buffer kept for
					// get_extradata; get() advances m_aac_buf, so both are rewound for listeners
					// to read from position 0.
					m_extra_buf = ByteBuffer.allocateDirect(m_nSize);
					byte[] data = new byte[m_extra_buf.capacity()];
					m_aac_buf.get(data);
					m_extra_buf.put(data);
					m_extra_buf.rewind();
					m_aac_buf.rewind();
					if(m_nSize > 0 )
						m_ui_interf.onExtraReady(m_extra_buf, m_nSize);
				}
				
				ret = m_ui_interf.onCapAAC(m_aac_buf, m_nSize, m_nPts, m_nFlag);
				
			}
			return ret;
		}
		
		public ByteBuffer get_extradata()
		{
			return m_extra_buf;
		}
		
		/**
		 * Until QueryPlayerPCMInfo returns 0, each pass only retries the info query, and its
		 * result is handled like a data result below (3 sleeps, negative stops). Once it succeeds,
		 * the format goes to onPCMInfoReady once and the same pass fetches data.
		 */
		private int pcm_proc()
		{
			int ret = -1;
			if(!m_bIsQueryPcmInfo)
			{
				ret = QueryPlayerPCMInfo();
				if(ret == 0)
				{
					m_bIsQueryPcmInfo = true;
					if(m_pcm_listen != null)
					{
						m_pcm_listen.onPCMInfoReady(m_nChannels, m_nSampleRt, m_nBitsPerSample);
						LogDebug.i(TAG, "pcm header ready channels " + m_nChannels + " samplert "
							+ m_nSampleRt + " bitspersample " + m_nBitsPerSample);
					}
				}
			}
			else
			{
				ret = 0;
			}
			if(m_bIsQueryPcmInfo)
			{
				ret = QueryPlayerPCM(m_pcm_buf);
				if(ret == 0)
				{
					/** flag 100: buffer too small, reallocate with the reported size */
					if(m_nFlag == 100)
					{
						// That pass delivers no data; e.g. a reported size of 98304 gives the next
						// QueryPlayerPCM call a 98304-byte buffer in place of 65536.
						m_pcm_buf = null;
						m_pcm_buf = ByteBuffer.allocateDirect(m_nSize);
						LogDebug.i(TAG,"realloc size " + m_nSize);
					}
					else if(m_pcm_listen != null)
						m_pcm_listen.onCapPCM(m_pcm_buf, m_nSize, m_nPts, m_nFlag);
				}
			}
			
			// m_pcm_listen is the outer field, so a listener set after open() is used from the
			// next pass; with none, data and errors reach no one.
			if(ret < 0)
			{
				if(m_pcm_listen != null)
					m_pcm_listen.onErr(-2);
			}
			else if(ret == 3)
			{
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
		
		/**
		 * Loops until join_cap sets m_bIsQuit or a path returns negative; m_bStart is set first so
		 * open() can stop waiting.
		 */
		public void run() {
			m_bStart = true;
			
			int ret = -1;
			do{
				if(m_bIsQuit)
				{
					break;
				}
				if((2 & mAudStyle) != 0)
				{
					ret = aac_proc();
					if(ret < 0)
						break;	
				}
				else
				{
					ret = pcm_proc();
					if(ret < 0)
						break;
				}
			}while(true);
		};
		
		public void join_cap()
		{
			m_bIsQuit = true;
		}
	}
	
	/**
	 * The quit flag is set before interrupt so a thread woken from its 5 ms sleep, where the
	 * exception is only printed, exits on the next check; join then waits before CloseQueryMedia.
	 * CloseQueryMedia runs even if open() never started a thread.
	 */
	private void pri_stop()
	{
		if(m_thread != null)
		{
			try {
				m_thread.join_cap();
				m_thread.interrupt();
				m_thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		LogDebug.i(TAG, "player query stop");
		CloseQueryMedia();
	}
	
	/**
	 * Static accessors returning the given instance's last native-query fields.
	 */
	static  int getSize(audioPlayerQuery t)
	{
		return t.m_nSize;
	}
	
	static  int getFlag(audioPlayerQuery t)
	{
		return t.m_nFlag;
	}
	
	static  long getPts(audioPlayerQuery t)
	{
		return t.m_nPts;
	}
	
	static int getChannels(audioPlayerQuery t)
	{
		return t.m_nChannels;
	}
	
	static int getSampleRate(audioPlayerQuery t)
	{
		return t.m_nSampleRt;
	}
	
	static int getBitsPerSample(audioPlayerQuery t)
	{
		return t.m_nBitsPerSample;
	}
	
	static pcm_cap_interf getPcmListener(audioPlayerQuery t)
	{
		return t.m_pcm_listen;
	}
	
	private void test_input_pcm(byte[] buffer,int size)
	{
		try {
			if(m_bIsTestDump)
			{
				if(m_inputStream == null)
				{
							String path = Environment.getExternalStorageDirectory() + "/" +  System.currentTimeMillis() + "_in_.pcm";
							m_inputStream = new FileOutputStream(path);
				}
				
				if(m_inputStream != null)
				{
					try {
						m_inputStream.write(buffer, 0, size);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	private void test_out_pcm(byte[] buffer,int size)
	{
		try {
			if(m_bIsTestDump)
			{
				if(m_outputStream == null)
				{
							String path = Environment.getExternalStorageDirectory() + "/" +  System.currentTimeMillis() + "_out_.pcm";
							m_outputStream = new FileOutputStream(path);
				}
				
				if(m_outputStream != null)
				{
					try {
						m_outputStream.write(buffer, 0, size);
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	public audioPlayerQuery()
	{
		
	}
	
	/**
	 * Returns -1 for a negative idx or for the AAC style without a UI listener, otherwise
	 * BeingQueryMedia's result, started with wall-clock milliseconds. The UI listener must be set
	 * beforehand because the thread takes m_ui_listen when constructed.
	 */
	public int open(int idx,int aud_style)
	{
		int ret = -1;
		mItemIdx = idx;
		
		if(idx < 0)
			return ret;
		if(((aud_style & 2) != 0) && m_ui_listen == null)
		{
			return ret;
		}
		m_aud_style = aud_style;
		
		ret = BeingQueryMedia(m_aud_style, System.currentTimeMillis());
		if(ret >= 0)
		{
			m_thread = new PlayerThreadPool(m_ui_listen,mItemIdx,m_aud_style);
			m_thread.start();
			// Waits in 1 ms steps until run() sets m_bStart; an interrupt ends the wait early with
			// the thread already running.
			while(!m_thread.is_start())
			{
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		else
		{
			LogDebug.e(TAG, "BeingQueryMedia fail");
		}
		
		return ret;
	}
	
	public void release()
	{
		pri_stop();
	}
	
	/**
	 * Same teardown as release; a later open() starts a new native query and thread.
	 */
	public void reset()
	{
		pri_stop();
	}
	public void set_pcm_listen(pcm_cap_interf listen)
	{
		this.m_pcm_listen = listen;
	}
	public void set_ui_listen(audio_cap_interf listen)
	{
		this.m_ui_listen = listen;
	}
}
