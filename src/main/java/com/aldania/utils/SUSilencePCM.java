package com.aldania.utils;

import com.interf.pcm_cap_interf;

import java.nio.ByteBuffer;

/**
 * Makes silent PCM (44.1 kHz, stereo, 16 bit) for a stream that has no audio: each queryPCM(time)
 * hands the listener zeroed blocks of 1024 samples up to that time. The tempo of the speed listener
 * scales how much output time a block covers, so sped-up stretches get fewer blocks.
 */
public class SUSilencePCM {
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNELS = 2;
	private static final int BITS = 16;
	private static final int FRAME_SAMPLES = 1024;

	private pcm_cap_interf m_pcm_listen = null;
	private SUSpeedCb m_speed_listen = null;
	private boolean m_bInfoSent = false;
	private long m_nSamples = 0;
	private ByteBuffer m_frame = null;

	public void setPcmListen(pcm_cap_interf i_listen) {
		m_pcm_listen = i_listen;
	}

	public void setSpeedListen(SUSpeedCb i_listen) {
		m_speed_listen = i_listen;
	}

	private long curTime() {
		return m_nSamples * 1000 / SAMPLE_RATE;
	}

	public int queryPCM(long i_time) {
		if (m_pcm_listen == null) {
			return -1;
		}
		if (!m_bInfoSent) {
			m_bInfoSent = true;
			m_pcm_listen.onPCMInfoReady(CHANNELS, SAMPLE_RATE, BITS);
		}
		int frameBytes = FRAME_SAMPLES * CHANNELS * BITS / 8;
		if (m_frame == null) {
			m_frame = ByteBuffer.allocateDirect(frameBytes);
		}
		while (curTime() <= i_time) {
			long pts = curTime();
			int samples = FRAME_SAMPLES;
			if (m_speed_listen != null) {
				int num = m_speed_listen.GetSpeedTempo(pts);
				int den = m_speed_listen.GetSpeedTempoRatio(pts);
				if (num > 0 && den > 0) {
					samples = FRAME_SAMPLES * num / den;
				}
			}
			m_frame.clear();
			int ret = m_pcm_listen.onCapPCM(m_frame, frameBytes, pts, FRAME_SAMPLES);
			if (ret < 0) {
				return ret;
			}
			m_nSamples += Math.max(1, samples);
		}
		return 0;
	}
}
