/*
 * Hardware H.264 decoder fed from native code: compressed frames and the SPS/PPS config data are
 * copied into codec buffers through the native GetTrasInputInfo, and decoded frames render to a
 * Surface. The call order is tras_dec_info to store stream parameters, create to build and start
 * the MediaCodec, decode repeatedly, and release to tear down. Each decode runs an input state
 * machine and then, unless input is waiting on native data, an output step that renders at most
 * one frame. Return codes are -1 on error, 1 at end of stream, 3 when nothing is ready, 6 when a
 * frame was rendered, and 18 when the first frame was only cached.
 */
package com.hw.filter;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.ralrito.utils.LogDebug;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class DecodeFormal extends BaseDecoder {
	private final static String TAG = "DecodeFormal";
	private MediaCodec m_codec = null;
	private ByteBuffer[] m_InputBuffers = null;
	private ByteBuffer[] m_OutputBuffers = null;
	private MediaCodec.BufferInfo m_info = null;
	/**
	 * Size and timestamp of the next compressed frame, last set by tras_set_mdat and read when
	 * that frame is queued.
	 */
	private int m_mdatSize = 0;
	private long m_mdatPts = 0;
	private boolean m_bIsEOF = false; // is codec eof
	private InputInfo m_inputInfo = null;
	/**
	 * 0 means no input buffer is held, 1 means a buffer is held awaiting native data, and 2 means
	 * end of stream was queued so no more input is taken.
	 */
	private int m_input_state = 0;
	/**
	 * Becomes 2 after the decoder emits end of stream, which stops further output polling.
	 */
	private int m_output_state = 0;

	private int nMine = 0; // 主要用于判断使用哪种解码器
	private int nDecWidth = 0; // 需要解码的帧宽
	private int nDecHeight = 0; // 需要解码的帧高
	private int nExtraSize = 0; // 扩展数据大小
	private int nSpsSize = 0; // 如果是h264的话需要拿到SPS的大小
	private int nPpsSize = 0; // 如果是h264的话需要拿到PPS的大小
	private int bFbrConst = 0; // 是否为恒定帧率
	private int m_nInDecIdx = 0;

	public int mItemIdx;

	/**
	 * Timestamp of the last frame rendered, returned by get_pts.
	 */
	private long m_nDecPts = 0;
	private int m_nDecIdx = 0;

	private boolean m_first_flag = false;

	private DecodeCache m_dec_cache = null;

	public DecodeFormal(int i_ItemIdx) {
		mItemIdx = i_ItemIdx;
	}

	/**
	 * State is reset before the codec is stopped; any frame still parked in the cache is returned
	 * unrendered first, so stop does not happen while that buffer is held.
	 */
	private int DestroyCodec() {
		m_bIsEOF = false;
		reset_val();
		LogDebug.i(TAG, "EngineExDetroy ENTER");
		if (m_codec != null) {
			reset_cache();
			try {
				m_codec.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			LogDebug.i(TAG, "Detroy stop end");
			try {
				m_codec.release();
				m_codec = null;
				LogDebug.i(TAG, "release end");

			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		LogDebug.i(TAG, "Detroy end");
		m_info = null;
		m_inputInfo = null;
		return 0;
	}

	private long GetMdatPts() {
		return m_mdatPts;
	}

	private int GetMdatSize() {
		return m_mdatSize;
	}

	/**
	 * If a buffer is obtained in state 0, delivery happens in the same call. If native code has no
	 * data yet (3), the buffer stays held in state 1 and 5 is returned so decode skips output. In
	 * state 2 this returns 0, so output is still drained.
	 */
	private int InputProc(int i_dwTimeOutUS) {
		int i_ret = 0;
		// 初始化状态
		if (m_input_state == 0) {
			i_ret = Input_Init_Proc(i_dwTimeOutUS);
			if (i_ret == 0) {
				// 分发状态
				m_input_state = 1;
			}
		}
		if (1 == m_input_state) {
			// 分发状态
			i_ret = Input_Deliver_Proc(i_dwTimeOutUS);
			if (i_ret == 0) {
				// 等待刷新状态
				m_input_state = 0;
			} else if (i_ret == 1) {
				LogDebug.i(TAG, "===============CODEC ENGINE EOF==============");
				m_input_state = 2;
			} else if (i_ret == 3) {
				i_ret = 5;
			}
		}
		return i_ret;
	}

	// 分发状态代码
	private int Input_Deliver_Proc(int i_dwTimeOutUS) {
		int i_ret = 0;
		// Command 8 asks native code to fill the held input buffer; 0 means a frame was written, 1
		// means end of stream, and a negative value is an error.
		i_ret = GetTrasInputInfo(8, m_inputInfo.buffer);
		if (i_ret < 0) {
			LogDebug.e(TAG, "GetSampleData ERR");
			i_ret = -1;
		} else {
			if (i_ret == 0) {
				int nMdatSize = GetMdatSize();
				long nMdataPts = GetMdatPts();
				// The stored timestamp is scaled by 1000 to give microseconds, e.g. 40 becomes
				// 40000.
				nMdataPts *= 1000;
				LogDebug.i(TAG, "20160601 dequeueInputBuffer nMdatSize: " + nMdatSize + " nMdataPts: " + nMdataPts
						+ " in_cnt " + m_nInDecIdx++);
				// input
				m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, nMdatSize, nMdataPts, 0);
			} else if (i_ret == 1) {
				LogDebug.i(TAG, "Input_Deliver_Proc EOF");
				m_codec.queueInputBuffer(m_inputInfo.nIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
		}
		return i_ret;
	}

	// 初始化状态下获取输入帧指针
	private int Input_Init_Proc(int i_dwTimeOutUS) {
		int i_ret = 0;
		int i_outindex = 0;
		// input
		i_outindex = m_codec.dequeueInputBuffer(i_dwTimeOutUS);
		if (i_outindex >= 0) {
			m_inputInfo.nIdx = i_outindex;
			m_inputInfo.buffer = m_InputBuffers[m_inputInfo.nIdx];
			if (m_inputInfo.buffer == null) {
				i_ret = -1;
			}
		} else {
			LogDebug.i(TAG, "20160601 dequeueInputBuffer woudld block idx " + i_outindex);
			i_ret = 3;
		}
		return i_ret;
	}

	private boolean IsCodecEOF() {
		return m_bIsEOF;
	}

	private int OutputInitProc(int i_dwTimeOutUS) {
		int i_ret = 0;
		int i_outindex = 0;
		// output
		while (true) {
			i_outindex = m_codec.dequeueOutputBuffer(m_info, i_dwTimeOutUS);
			if (i_outindex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				m_OutputBuffers = m_codec.getOutputBuffers();
				LogDebug.i(TAG, "20160601 dec output buffer change");
				i_ret = 3;
				break;
			} else if (i_outindex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// when time out
				LogDebug.i(TAG, "20160601 dec output try again");
				i_ret = 3;
				break;
				// -1是没有有效输出帧的情况 需优先判断
			} else if (i_outindex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				LogDebug.i(TAG, "20160601 dec output ----------- New format " + m_codec.getOutputFormat());
				continue;
			} else if (i_outindex < 0) {
				LogDebug.e(TAG, "20160601 dec output err: " + i_outindex);
				i_ret = -1;
				break;
			}

			// NORMAL OUTPUT BUFFER
			LogDebug.i(TAG, "20160601 dec output pts " + m_info.presentationTimeUs + " cnt " + m_nDecIdx);
			m_nDecIdx += 1;
			// At end of stream the parked frame and the EOS buffer are both released unrendered,
			// and the EOF flag makes every later OutputProc call return 1.
			if ((m_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				LogDebug.i(TAG, "20160531 decode eof");
				reset_cache();
				m_codec.releaseOutputBuffer(i_outindex, false);
				SetCodecEOF();
				i_ret = 1;
				break;
			}

			// With constant frame rate, rendering lags one frame: the index parked earlier is
			// rendered and the new one is parked. Otherwise each frame is rendered as soon as it
			// arrives.
			if (bFbrConst == 1) {
				// 只有恒定帧率时需要进行缓存
				if (m_first_flag == false) {
					m_first_flag = true;
					m_dec_cache.cache_info(i_outindex, m_info.presentationTimeUs);
					i_ret = 18;
					break;
				} else {
					int out_idx = m_dec_cache.pop_cache_idx();
					m_nDecPts = m_dec_cache.get_cache_time();
					m_codec.releaseOutputBuffer(out_idx, true);
					m_dec_cache.cache_info(i_outindex, m_info.presentationTimeUs);
				}
			} else {
				// output info
				m_nDecPts = m_info.presentationTimeUs;
				m_codec.releaseOutputBuffer(i_outindex, true);
			}

			LogDebug.i(TAG, "decode outpts " + m_nDecPts);
			i_ret = 6;
			break;
		}

		return i_ret;
	}

	private int OutputProc(int i_dwTimeOutUS) {
		int i_ret = 0;
		// 初始化状态
		if (m_output_state == 0) {
			i_ret = OutputInitProc(i_dwTimeOutUS);
			if (1 == i_ret) {
				m_output_state = 2;
			}
		}
		// Checked after the output step, so the call that hits end of stream, and every call after
		// it, returns 1.
		if (IsCodecEOF()) {
			i_ret = 1;
		}
		return i_ret;
	}

	// if decode eof
	private void SetCodecEOF() {
		m_bIsEOF = true;
	}

	private void flush_state() {
		m_input_state = 0;
		m_output_state = 0;
	}

	/**
	 * Only used with constant frame rate, where a buffer may be parked; a negative index from the
	 * cache means nothing is parked and nothing is released.
	 */
	private void reset_cache() {
		if (bFbrConst == 1 && m_dec_cache != null) {
			int out_idx = m_dec_cache.pop_cache_idx();
			if (out_idx >= 0) {
				if (m_codec != null) {
					m_codec.releaseOutputBuffer(out_idx, false);
				}
				LogDebug.i(TAG, "relase cache idx " + out_idx);
			}
		}
	}

	/**
	 * Also clears m_first_flag, so after a new create the first frame is again only cached.
	 */
	private void reset_val() {
		flush_state();
		m_first_flag = false;
		m_inputInfo = null;
		m_InputBuffers = null;
		m_OutputBuffers = null;
	}

	// maps the native codec id to a mime type, empty if unknown
	private String stx_get_mine(int i_mine) {
		// Only id 0 maps to video/avc; any other id gives the empty string, and create then fails.
		String mine = "";
		switch (i_mine) {
		case 0:
			mine = "video/avc";
			break;
		default:
			return mine;
		}
		return mine;
	}

	@Override
	public int create(Surface surface, DecodeCache cache) {
		int i_ret = -1;
		m_dec_cache = cache;
		m_bIsEOF = false;
		reset_val();
		
		// create depends on the fields stored by tras_dec_info, which must be called first;
		// unknown ids or non-positive sizes return -1 before any codec is made.
		String mine = stx_get_mine(nMine);
		if (mine.equals("")) {
			// stx_get_mine fail
			LogDebug.e(TAG, "stx_get_mine fail: " + i_ret + " mine: " + mine);
			return i_ret;
		}
		
		if (nDecWidth <= 0 || nDecHeight <= 0) {
			// invalid width and height
			LogDebug.e(TAG, "i_nWidth: " + nDecWidth + " i_nHeight: " + nDecHeight);
			return i_ret;
		}
		
		// create
		MediaFormat format = null;

		m_info = new MediaCodec.BufferInfo();
		m_inputInfo = new InputInfo();

		long SysTime = System.currentTimeMillis();

		try {
			format = MediaFormat.createVideoFormat(mine, nDecWidth, nDecHeight);
			if (format == null) {
				LogDebug.e(TAG, "format null");
				return i_ret;
			}

			LogDebug.i(TAG, "mediacodecInstance createDecoderByType systime " + (System.currentTimeMillis() - SysTime));
			try {
				m_codec = MediaCodec.createDecoderByType(mine);
			} catch (IOException e) {
				e.printStackTrace();
				return i_ret;
			}
			if (m_codec == null) {
				LogDebug.e(TAG, "mediacodec createDecoderByType fail");
				return i_ret;
			}
			LogDebug.i(TAG, "mediacodecInstance " + "i_extraSize: " + nExtraSize + " SPS " + nSpsSize + " PPS "
					+ nPpsSize + " systime " + (System.currentTimeMillis() - SysTime));
			// Config data is fetched only when all three sizes are positive: command 2 fills the
			// SPS buffer and command 4 the PPS buffer, and any nonzero result aborts create with
			// that value.
			if (nExtraSize > 0 && nSpsSize > 0 && nPpsSize > 0) {
				ByteBuffer extra_pointer = ByteBuffer.allocateDirect(nExtraSize);
				ByteBuffer extra_sps = ByteBuffer.allocateDirect(nSpsSize);
				ByteBuffer extra_pps = ByteBuffer.allocateDirect(nPpsSize);

				if (extra_pointer == null || extra_sps == null || extra_pps == null) {
					// null pointer
					LogDebug.e(TAG, "allocate ByteBuffer fail");
					return i_ret;
				}
				// extra data
				i_ret = GetTrasInputInfo(2, extra_sps);
				if (i_ret != 0) {
					LogDebug.e(TAG, "codec GetExtraData fail");
					return i_ret;
				}
				i_ret = GetTrasInputInfo(4, extra_pps);
				if (i_ret != 0) {
					LogDebug.e(TAG, "codec GetExtraData fail");
					return i_ret;
				}
				// SPS goes in as csd-0 and PPS as csd-1, so configure can set up the decoder
				// before the first frame.
				format.setByteBuffer("csd-0", extra_sps);
				format.setByteBuffer("csd-1", extra_pps);
			}

			LogDebug.i(TAG, "mediacodecInstance " + "codec configure systime "
					+ (System.currentTimeMillis() - SysTime));
			try {
				m_codec.configure(format, surface, null, 0);
			} catch (IllegalArgumentException e) {
				LogDebug.i(TAG, "codec configure fail");
				e.printStackTrace();
				return -1;
			}

			LogDebug.i(TAG, "codec start systime " + (System.currentTimeMillis() - SysTime));
			m_codec.start();

			m_InputBuffers = m_codec.getInputBuffers();
			m_OutputBuffers = m_codec.getOutputBuffers();
			LogDebug.i(TAG, "mediacodecInstance " + "codec create success===== format  " + format + " systime "
					+ (System.currentTimeMillis() - SysTime));
		} catch (IllegalStateException e) {
			i_ret = -1;
			LogDebug.i(TAG, "codec create fail");
			e.printStackTrace();
			return i_ret;
		}

		return 0;
	}

	// decode 运行接口
	@Override
	public int decode() {
		int i_ret = -1;
		try {

			// With no codec, because create failed or release already ran, decode returns -1.
			if (m_codec != null) {
				// state input
				i_ret = InputProc(0);
				if (i_ret == -1) {
					LogDebug.e(TAG, "InputProc err");
				} else if (i_ret == 5) {
					LogDebug.i(TAG, "no es, not output");
					i_ret = 3;
				} else {
					// state output
					i_ret = OutputProc(0);
					if (i_ret == -1) {
						LogDebug.e(TAG, "OutputProc err");
					}
				}
			}
		} catch (IllegalStateException e) {
			i_ret = -1;
			e.printStackTrace();
		}
		return i_ret;

	}

	@Override
	public long get_pts() {
		return m_nDecPts;
	}

	@Override
	public int tras_dec_info(int i_mine, int i_nWidth, int i_nHeight,
			int i_extraSize, int i_SpsSize, int i_PpsSize, int i_fbrConst) {
		nMine = i_mine;
		nDecWidth = i_nWidth;
		nDecHeight = i_nHeight;
		nExtraSize = i_extraSize;
		nSpsSize = i_SpsSize;
		nPpsSize = i_PpsSize;
		bFbrConst = i_fbrConst;
		return 0;
	}

	@Override
	public int release() {
		return DestroyCodec();
	}

	/**
	 * Sets the size and timestamp used for the next queued input frame.
	 */
	public int tras_set_mdat(int i_mdatSize, long l_mdat_pts) {
		m_mdatSize = i_mdatSize;
		m_mdatPts = l_mdat_pts;
		return 0;
	}

	// native method
	private native int GetTrasInputInfo(int ncmd, ByteBuffer in_buff);

	/**
	 * The dequeued input buffer's index and its ByteBuffer, kept across decode calls while native
	 * data is pending so that the same buffer is filled later.
	 */
	class InputInfo {
		ByteBuffer buffer;
		int nIdx;
	}
}
