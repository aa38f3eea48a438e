// Stand-in for the Zego Express SDK (no registry serves it): the engine's media player; only an
// engine creates one, and without the native core there is none, so nothing here plays.
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;

public final class ZegoMediaPlayer {
    private ZegoMediaPlayer() {
    }

    public void setEventHandler(IZegoMediaPlayerEventHandler handler) {
    }

    public void setProgressInterval(long millisecond) {
    }

    public void loadResource(String path, IZegoMediaPlayerLoadResourceCallback callback) {
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void seekTo(long millisecond, IZegoMediaPlayerSeekToCallback callback) {
    }

    public void setVolume(int volume) {
    }

    public void enableAux(boolean enable) {
    }

    public void setAudioTrackIndex(int index) {
    }

    public int getAudioTrackCount() {
        return 0;
    }

    public long getTotalDuration() {
        return 0;
    }

    public void enableFrequencySpectrumMonitor(boolean enable, int millisecond) {
    }
}
