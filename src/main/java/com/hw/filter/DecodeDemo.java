/*
 * Demuxes the first video track of a fixed MP4 on external storage with MediaExtractor and decodes
 * it with a MediaCodec that renders to the given Surface. create must run first: it opens the
 * extractor, picks the track, then configures and starts the codec. Each decode call feeds at most
 * one sample and drains at most one output without waiting, and release frees codec and extractor.
 * Rendering runs one frame behind decoding, because each new output index is parked in the
 * DecodeCache and the one parked before it is rendered. When m_bIsWriteFile is set, config data
 * and every sample are also written to a raw dump file.
 */
package com.hw.filter;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;

import com.ralrito.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class DecodeDemo extends BaseDecoder {

	private static final String TAG = "Decode_Demo_Test";

	private MediaCodec m_codec = null;
	private DecodeCache m_dec_cache = null;
	/**
	 * Filled only after start; indices returned by the dequeue calls index into these arrays, so
	 * the output array is refetched on INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	private ByteBuffer[] m_InputBuffers = null;
	private ByteBuffer[] m_OutputBuffers = null;
	private MediaCodec.BufferInfo m_info = null;

	private int mItemIdx;
	/**
	 * Stays false until the first decoded frame is parked in the cache; until then decode has no
	 * earlier buffer to render.
	 */
	private boolean m_first_flag = false;
	/**
	 * Time of the previous output buffer, used only to log the gap between frames.
	 */
	private long m_last_avaiableTime = 0;
	private boolean m_bIsWriteFile = false;

	private MediaExtractor extractor = null;
	private FileOutputStream m_outputStream = null;
	private String m_strFile = Environment.getExternalStorageDirectory() + "/test.264";
	private String m_path = Environment.getExternalStorageDirectory() + "/demo_input.mp4";
	private int m_cnt = 0;

	private long m_pts = 0;

	public DecodeDemo(int in) {
		mItemIdx = in;
	}

	/**
	 * A failed stop is caught so that release is still attempted; m_codec is nulled only if
	 * release succeeds, the extractor is freed either way, and 0 is always returned.
	 */
	private int DestroyCodec() {
		LogDebug.i(TAG, "20150716 CodecEngineDetroy ENTER");
		if (m_codec != null) {
			if (m_codec != null) {
				try {
					m_codec.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				LogDebug.i(TAG, "20150716 CodecEngineDetroy stop end");
				try {
					m_codec.release();
					m_codec = null;
					LogDebug.i(TAG, "20150716 release end");

				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		if (extractor != null) {
			extractor.release();
			extractor = null;
		}
		LogDebug.i(TAG, "20150716 CodecEngineDetroy end");
		return 0;
	}

	@Override
	public int create(Surface surface, DecodeCache dec_cache) {
		m_dec_cache = dec_cache;
		// Opened before demuxing so the config data lands at the head of the dump; failing to open
		// it aborts create with a RuntimeException.
		if (m_bIsWriteFile) {
			try {
				m_outputStream = new FileOutputStream(m_strFile);
				LogDebug.d(TAG, "encoded output will be saved as " + m_strFile);
			} catch (IOException ioe) {
				LogDebug.w(TAG, "Unable to create debug output file " + m_strFile);
				throw new RuntimeException(ioe);
			}
		}
		extractor = new MediaExtractor();
		try {
			// If the file cannot be opened, create returns -1 with no codec, so decode must not be
			// called.
			extractor.setDataSource(m_path);
		} catch (IOException e1) {
			e1.printStackTrace();
			extractor.release();
			extractor = null;
			return -1;
		}
		// Only the first track whose MIME starts with video/ is used, and the break ends the
		// search; with no such track m_codec stays null and create returns -1.
		for (int i = 0; i < extractor.getTrackCount(); i++) {
			MediaFormat format = extractor.getTrackFormat(i);
			String mine = format.getString(MediaFormat.KEY_MIME);
			if (mine.startsWith("video/")) {
				extractor.selectTrack(i);
				// 创建一个解码器
				try {
					m_codec = MediaCodec.createDecoderByType(mine);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				int nWidth = 0;
				int nHeight = 0;
				nWidth = format.getInteger(MediaFormat.KEY_WIDTH);
				nHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
				if (m_bIsWriteFile && m_outputStream != null) {
					ByteBuffer csd0 = format.getByteBuffer("csd-0");
					ByteBuffer csd1 = format.getByteBuffer("csd-1");
					// Writes csd-0 and then csd-1 ahead of any sample, but only when the format
					// carries both.
					if (csd0 != null && csd1 != null) {
						byte[] b1 = new byte[csd0.capacity()];
						csd0.get(b1);
						try {
							m_outputStream.write(b1);
						} catch (IOException ioe) {
							LogDebug.w(TAG, "failed writing debug data to file");
							throw new RuntimeException(ioe);
						}
						byte[] b2 = new byte[csd1.capacity()];
						csd1.get(b2);
						try {
							m_outputStream.write(b2);
						} catch (IOException ioe) {
							LogDebug.w(TAG, "failed writing debug data to file");
							throw new RuntimeException(ioe);
						}
					}
				}
				LogDebug.i(TAG, "extract width: " + nWidth + " height: " + nHeight + " formats: " + format);
				// The extractor's own format is passed, so the codec gets the track's config data
				// without extra setup.
				m_codec.configure(format, surface, null, 0);
				break;
			}
		}
		if (m_codec == null) {
			return -1;
		}
		m_codec.start();
		// get buffer after start
		m_InputBuffers = m_codec.getInputBuffers();
		m_OutputBuffers = m_codec.getOutputBuffers();
		m_info = new MediaCodec.BufferInfo();
		return 0;
	}

	@Override
	public int decode() {
		long SysTimeStart = System.currentTimeMillis();
		int i_mark = 0;
		// input
		int inIndex = m_codec.dequeueInputBuffer(0);
		if (inIndex >= 0) {
			ByteBuffer buffer = m_InputBuffers[inIndex];
			// sampleSize 当前帧的容量
			int sampleSize = extractor.readSampleData(buffer, 0);
			// A negative size means the extractor has no more samples; an empty buffer flagged end
			// of stream is queued and 1 is returned before any output is polled.
			if (sampleSize < 0) {
				LogDebug.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
				m_codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				i_mark = 1;
				return i_mark;
			}
			if (m_bIsWriteFile && m_outputStream != null) {
				byte[] b2 = new byte[sampleSize];
				buffer.get(b2);
				try {
					m_outputStream.write(b2);
				} catch (IOException ioe) {
					LogDebug.w(TAG, "failed writing debug data to file");
					throw new RuntimeException(ioe);
				}
			}
			// 第二个参数数据在ByteBuffer中的偏移量
			m_codec.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
			// extractor会自动管理帧的压入
			extractor.advance();
		}

		// output
		int outIndex = m_codec.dequeueOutputBuffer(m_info, 0);
		// BUFFERS_CHANGED and FORMAT_CHANGED return 0, TRY_AGAIN_LATER returns 3, and any other
		// value is a buffer index to display.
		switch (outIndex) {
		case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
			m_OutputBuffers = m_codec.getOutputBuffers();
			break;
		case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
			LogDebug.i(TAG, "20160512 Time ------------ New format " + m_codec.getOutputFormat());
			break;
		case MediaCodec.INFO_TRY_AGAIN_LATER:
			i_mark = 3;
			break;
		default:
			ByteBuffer outputBuffer = m_OutputBuffers[outIndex];
			long curTime = System.currentTimeMillis();
			// 真实渲染在此处发生
			LogDebug.i(TAG, "20160512test decode CurTime " + curTime + " diff " + (curTime - SysTimeStart)
					+ " pts " + m_info.presentationTimeUs + " from last diff " + (curTime - m_last_avaiableTime) + " cnt "
					+ m_cnt);
			m_cnt++;
			m_last_avaiableTime = curTime;
			// The first frame is only parked and 18 is returned.
			if (m_first_flag == false) {
				m_first_flag = true;
				// first frame is only cached, nothing is rendered yet
				m_dec_cache.cache_info(outIndex, m_info.presentationTimeUs);
				return 18;
			} else {
				// Renders the previously parked index with its time as m_pts, then parks the new
				// one; e.g. when frame 2 arrives, frame 1 is shown.
				int out_idx = m_dec_cache.pop_cache_idx();
				m_pts = m_dec_cache.get_cache_time();
				m_codec.releaseOutputBuffer(out_idx, true);
				// output info
				m_dec_cache.cache_info(outIndex, m_info.presentationTimeUs);
				LogDebug.i(TAG, "hw mediacodec pts " + m_pts);
				i_mark = 6;
				// Returns 1 once the new frame's timestamp passes 3*6*1000000 µs, which is 18
				// seconds; otherwise it returns 6.
				if (m_info.presentationTimeUs > 3 * 6 * 1000000) {
					i_mark = 1;
				}
				return i_mark;
			}
		}
		return i_mark;
	}

	@Override
	public long get_pts() {
		return m_pts;
	}

	@Override
	public int release() {
		return DestroyCodec();
	}

	/**
	 * The decode parameters are ignored because everything comes from the extractor.
	 */
	@Override
	public int tras_dec_info(int i_mime, int i_nWidth, int i_nHeight, int i_extraSize, int i_SpsSize, int i_PpsSize,
			int i_fbrConst) {
		return 0;
	}

}
