package com.norratro;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralrito.utils.LogDebug;

/**
 * Java capture of 16-bit PCM from the microphone through AudioRecord: init with the sample rate
 * and channel count (getPCMSize is then the recorder's minimum buffer size in bytes), open starts
 * recording, read blocks for up to size bytes, release stops and frees the recorder. Int results
 * are 0 (or the bytes read) on success, negative on an error.
 */
public class audio_record_cap {
    private static final String TAG = "audio_record_cap";

    private AudioRecord m_record = null;
    private int m_pcm_size = 0;

    @SuppressLint("MissingPermission")
    public int init(int sampleRate, int channels) {
        if (sampleRate <= 0 || channels <= 0 || channels > 2) {
            LogDebug.e(TAG, "init() error! sampleRate = " + sampleRate + ", channels = " + channels);
            return -1;
        }
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            LogDebug.e(TAG, "init() error! getMinBufferSize = " + minSize);
            return -1;
        }
        try {
            m_record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
        } catch (IllegalArgumentException | SecurityException e) {
            LogDebug.e(TAG, "init() error! " + e);
            m_record = null;
            return -1;
        }
        if (m_record.getState() != AudioRecord.STATE_INITIALIZED) {
            LogDebug.e(TAG, "init() error! recorder not initialized");
            m_record.release();
            m_record = null;
            return -1;
        }
        m_pcm_size = minSize;
        return 0;
    }

    public int getPCMSize() {
        return m_pcm_size;
    }

    public int open() {
        if (m_record == null) {
            return -1;
        }
        try {
            m_record.startRecording();
        } catch (IllegalStateException e) {
            LogDebug.e(TAG, "open() error! " + e);
            return -1;
        }
        return m_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? 0 : -1;
    }

    /** Reads up to size bytes into data; the number read, or negative on an error. */
    public int read(byte[] data, int size) {
        if (m_record == null || data == null) {
            return -1;
        }
        int n = m_record.read(data, 0, Math.min(size, data.length));
        return n < 0 ? -1 : n;
    }

    public void release() {
        if (m_record != null) {
            try {
                if (m_record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    m_record.stop();
                }
            } catch (IllegalStateException e) {
                LogDebug.e(TAG, "release() error! " + e);
            }
            m_record.release();
            m_record = null;
        }
        m_pcm_size = 0;
    }
}
