package com.bralefen.live.hard;

import android.content.Context;
import android.media.MediaPlayer;

import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.utils.base.BaseRecord;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The live's audio before the composite engine (AudioNewManager), for the users whom the cloud
 * control keeps on the old capture: the song ("ktv") and the atmosphere sound play through the
 * system's MediaPlayer at the music volume; the microphone's capture is only tracked, as the old
 * capture engine is not in the build. Host is what both managers need from the live screen.
 */
public class AudioOldManager {

    /** The live screen's side of the audio: its push and record engines, switches and lock. */
    public interface Host {
        Context getContext();

        String getLiveId();

        boolean isActive();

        boolean isEarFeedback();

        boolean isPushPaused();

        void finish();

        /** The lock that guards the audio engine's start and release. */
        Object getLockNorraTro();

        /** The engine that encodes the captured AAC into the stream; null before the push starts. */
        BaseRecord getAudioEngine();

        ByteBuffer getMAacHeader();

        int getAacHeaderLength();

        void onAacExtraReady(ByteBuffer extra, int size);

        AtomicBoolean getEncodeEnabled();

        AtomicBoolean getRecordEnabled();

        AtomicBoolean getLoopEnabled();

        /** The local recording, which gets the captured audio too; null when none runs. */
        Recorder getMRecoder();

        /** The live kit that sends the encoded audio when the room is linked; null otherwise. */
        QHVCLiveKitAdvanced getMLiveKitAdv();

        MusicPlayerDelegate getMusicPlayerDelegate();

        void setCapturePcmConfirmed(boolean confirmed);
    }

    /** A local recording that takes the captured AAC. */
    public interface Recorder {
        void onAudioExtra(ByteBuffer extra, int size);

        void onAudioFrame(ByteBuffer frame, int size, long sysTimeMs, int flag);
    }

    /** Hears how the song that a url names plays. */
    public interface MusicPlayerDelegate {
        void onPlayComplete(String url);

        void onPlayProgress(String url, int durationMs, int positionMs);

        void onPlayError(String url);
    }

    private static final float DEFAULT_VOLUME = 1.0f;
    private static final float DEFAULT_MUSIC_VOLUME = 0.6f;

    public static float getDefaultVolume() {
        return DEFAULT_VOLUME;
    }

    public static float getDefaultMusicVolume() {
        return DEFAULT_MUSIC_VOLUME;
    }

    private final Host host;
    private MediaPlayer ktvPlayer;
    private MediaPlayer atmospherePlayer;
    private boolean ktving;
    private boolean recording;
    private boolean muted;
    private boolean headset;
    private float musicVolume = DEFAULT_MUSIC_VOLUME;
    private int outChannels = 2;
    private int outSampleRate = 44100;

    public AudioOldManager(Host host) {
        this.host = host;
    }

    /** Starts the song at path; 0 when it plays, -1 when it can't be opened. */
    public synchronized int startKtv(String path) {
        stopKtv();
        MediaPlayer player = open(path);
        if (player == null) {
            MusicPlayerDelegate delegate = host.getMusicPlayerDelegate();
            if (delegate != null) delegate.onPlayError(path);
            return -1;
        }
        ktvPlayer = player;
        ktving = true;
        player.setOnCompletionListener(mp -> onKtvCompleted(path));
        player.start();
        return 0;
    }

    private void onKtvCompleted(String path) {
        MusicPlayerDelegate delegate = host.getMusicPlayerDelegate();
        if (delegate != null) delegate.onPlayComplete(path);
        if (host.getLoopEnabled().get()) {
            startKtv(path);
        } else {
            stopKtv();
        }
    }

    public synchronized int stopKtv() {
        ktving = false;
        ktvPlayer = close(ktvPlayer);
        return 0;
    }

    public synchronized void pauseKtv(boolean pause) {
        if (ktvPlayer == null) return;
        if (pause) {
            if (ktvPlayer.isPlaying()) ktvPlayer.pause();
        } else {
            ktvPlayer.start();
        }
    }

    public synchronized void seekMusic(int positionMs) {
        if (ktvPlayer != null) ktvPlayer.seekTo(positionMs);
    }

    public synchronized int startAtmosphere(String path) {
        stopAtmosphere();
        atmospherePlayer = open(path);
        if (atmospherePlayer == null) return -1;
        atmospherePlayer.setOnCompletionListener(mp -> stopAtmosphere());
        atmospherePlayer.start();
        return 0;
    }

    public synchronized int stopAtmosphere() {
        atmospherePlayer = close(atmospherePlayer);
        return 0;
    }

    /** Marks the microphone's capture as running; the old capture engine gives no frames here. */
    public synchronized int startCapAudio() {
        recording = true;
        return 0;
    }

    public synchronized int stopCapAudio() {
        recording = false;
        host.setCapturePcmConfirmed(false);
        return 0;
    }

    /** With the capture stopped, the stream goes on with silence. */
    public void switchToSilentPcmPushMode() {
        stopCapAudio();
    }

    public synchronized void stopAllAudio() {
        stopKtv();
        stopAtmosphere();
        stopCapAudio();
    }

    public synchronized int releaseAllAudio() {
        stopAllAudio();
        return 0;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    /** The microphone's volume (kept for the capture) and the music's. */
    public synchronized void setVolume(float volume, float musicVolume) {
        this.musicVolume = musicVolume;
        applyVolume();
    }

    public void setHeadset(boolean headset) {
        this.headset = headset;
    }

    public void setOutAudioParams(int channels, int sampleRate) {
        outChannels = channels;
        outSampleRate = sampleRate;
    }

    public int getOutChannels() {
        return outChannels;
    }

    public int getOutSampleRate() {
        return outSampleRate;
    }

    public synchronized boolean isMusicPlaying() {
        return ktvPlayer != null && ktvPlayer.isPlaying();
    }

    public synchronized boolean isAudioRecording() {
        return recording;
    }

    public synchronized boolean isKtving() {
        return ktving;
    }

    private void applyVolume() {
        float v = muted ? 0f : musicVolume;
        if (ktvPlayer != null) ktvPlayer.setVolume(v, v);
        if (atmospherePlayer != null) atmospherePlayer.setVolume(v, v);
    }

    private MediaPlayer open(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            player.release();
            return null;
        }
        float v = muted ? 0f : musicVolume;
        player.setVolume(v, v);
        return player;
    }

    private static MediaPlayer close(MediaPlayer player) {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.release();
        }
        return null;
    }
}
