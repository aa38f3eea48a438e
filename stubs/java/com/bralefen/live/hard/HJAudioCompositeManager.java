package com.bralefen.live.hard;

import com.CybeNix.audio.HJAudioListener;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native audio composite engine (microphone capture mixed with named players and
 * encoded to AAC), which the build doesn't hold. It captures, plays and encodes nothing: every call
 * succeeds (0), a player keeps only the position it was opened or sought at, and no listener is
 * ever called.
 */
public class HJAudioCompositeManager {

    public interface PlayerListener {
        void onEof(String uniquePlayerName);

        void onDurationReady(String uniquePlayerName, long durationMs);

        void onTracksReady(String uniquePlayerName, int[] tracks);
    }

    public interface CapturePcmListener {
        int onCapturePcm(ByteBuffer buffer, int size, int samples, int sampleBytes, int channels, int sampleRate, int sampleFmt);
    }

    private final Map<String, Long> positions = new HashMap<>();

    public int init() { return 0; }

    public void release() { positions.clear(); }

    public void setInputAudioParams(int sampleRate, int channels) {}

    public void setOutputAudioParams(int sampleRate, int channels) {}

    public void setPlayerAudioParams(int sampleRate, int channels) {}

    public void setEnableOutput(boolean enable) {}

    public void setEnableMixing(boolean enable) {}

    public void setAudioListener(HJAudioListener listener) {}

    public void setCapturePcmListener(CapturePcmListener listener) {}

    public void setCaptureVolume(float volume) {}

    public void setMute(boolean mute) {}

    public int openCapture() { return 0; }

    public void closeCapture() {}

    public void removeCapture() {}

    public void pushPcm(int channels, int sampleRate, ByteBuffer pcm, long timestampMs) {}

    public int openPlayer(String name, String path, PlayerListener listener) {
        return openPlayerAtPosition(name, path, 0L, listener);
    }

    public synchronized int openPlayerAtPosition(String name, String path, long positionMs, PlayerListener listener) {
        positions.put(name, positionMs);
        return 0;
    }

    public synchronized void closePlayer(String name) { positions.remove(name); }

    public int pausePlayer(String name) { return 0; }

    public int resumePlayer(String name) { return 0; }

    public synchronized void seekPlayer(String name, long positionMs) {
        if (positions.containsKey(name)) positions.put(name, positionMs);
    }

    public synchronized long getPlayerPosition(String name) {
        Long p = positions.get(name);
        return p == null ? 0L : p;
    }

    public int selectTrack(String name, int trackId) { return 0; }

    public void setPlayerVolume(String name, float volume) {}
}
