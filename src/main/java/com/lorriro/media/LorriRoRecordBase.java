/*
 * Base for recorders that route captured audio and video buffers into a muxer created in init.
 * Subclasses call initMuxer after init, and the onCapAudio and onCapVideo hooks turn capture flags
 * into muxer flags and pass data on, dropping it while no muxer exists. reTryCreateBuffer keeps a
 * shared direct buffer large enough, and release drops the muxer and buffer before the base
 * release.
 */
package com.lorriro.media;

import android.os.Environment;

import com.ralrito.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LorriRoRecordBase extends LorriRoBase {

	private static final String TAG = "LorriRoRecordBase";
	
	protected LorriRoMuxer 	m_muxer = null;
	protected ByteBuffer	m_buffer;
	protected int			m_bufferSize;
	private boolean m_bIsTestUpload	= true;
	private FileOutputStream	m_outputStream	= null;
	private String m_strFile		= "";
	private byte[] m_upload_data	= null;
	private int m_upload_size	= 0;
	
	

	/**
	 * Writes i_size bytes from the buffer's current position to a .264 file in external storage
	 * named by the current time, opened on first use. The scratch array only grows. The buffer is
	 * rewound afterwards so its position is back at 0, and IOExceptions are rethrown unchecked.
	 */
	private void test_upload_h264 (ByteBuffer i_buffer, int i_size)
	{

		try
		{
			if(m_bIsTestUpload == false)return;

			if(m_outputStream == null)
			{
				m_strFile		= Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".264";
				m_outputStream	= new FileOutputStream (m_strFile);
			}

			if(m_outputStream != null)
			{

				if(i_size > m_upload_size)
				{
					m_upload_data	= null;
					m_upload_data	= new byte[i_size];
					m_upload_size	= i_size;
					LogDebug.i(TAG, "upload size " + i_size);
				}

				LogDebug.i(TAG, "get m_upload_data " +  i_size + " capability " + i_buffer.capacity());
				i_buffer.get(m_upload_data, 0, i_size);

				try
				{
					m_outputStream.write(m_upload_data, 0, i_size);

				} catch (IOException e)
				{

					throw new RuntimeException(e);
				}
				i_buffer.rewind();
			}
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public int init() {
		
		int ret = super.init ();
		if(ret < 0) return ret;

		// Created only after the base init succeeds; initMuxer dereferences it, so it must not be
		// called before this.
		m_muxer		= (LorriRoMuxer)LorriRoBase.createLorriRo (3, m_bFormal);
		LogDebug.i(TAG, "init end====");
		return ret;
	}
	
	protected int		initMuxer () {
		
		int ret = m_muxer.init ();
		return ret;
	}
	
	protected int onCapAudio (ByteBuffer i_buffer, int i_size, long i_pts,
			int i_nFlag)
	{
		
		LogDebug.i(TAG, "capcb audio cap size " + i_size +
				" time " + i_pts +
				" i_nFlag " + i_nFlag);
		
		int ret = 0;
		
		if( m_muxer != null) {
			
			// Audio passes its pts as both pts and dts.
			ret = m_muxer.setData (i_buffer, i_size, i_pts, i_pts, i_nFlag);
		}
		
		return ret;
	}
	
	protected int onCapVideo (ByteBuffer i_buffer, int i_size, long i_pts,
			long i_dts, int i_nFlag) {
		
		int ret = 0;
		
		if(m_muxer != null) {
			
			// Worked flags: i_nFlag 0x01 or 0x11 sends pts and dts 0 with flag 8; 0x10 sends flag
			// 48; 0 sends 16. For the other frames i_dts is not forwarded, and pts is used for
			// both.
			if ((i_nFlag & 1) != 0) {
				ret = m_muxer.setData (i_buffer, i_size, 0,0,
					 8);
			}
			else 
			{
				
				int iFlag  = 16;
				if((i_nFlag & 0x10) != 0)
				{
					iFlag	= 48;
				}

				ret = m_muxer.setData (i_buffer, i_size, i_pts, i_pts,
						iFlag);
				LogDebug.i(TAG,"video muxer pts is " + i_pts + " size " + i_size + " flag " + iFlag);
			}
		}
		
		return ret;
	}
	
	protected void	reTryCreateBuffer (int i_bufferSize)
	{
		// Only grows: asking for 4096 then 2048 keeps the 4096 buffer, and growing replaces the
		// buffer, so earlier contents are lost.
		if(m_bufferSize < i_bufferSize)
		{
			m_bufferSize = i_bufferSize;
			m_buffer = null;
			m_buffer = ByteBuffer.allocateDirect(i_bufferSize);
		}
	}
	
	@Override
	public int release() {


		if (m_muxer != null) {
			m_muxer.release();
			m_muxer = null;
		}

		m_buffer	= null;
		super.release();
		return 0;
	}

}
