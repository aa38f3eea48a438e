// Stand-in for the TCR SDK's game session type (see TcrSdk.java): the members the app calls;
// the SDK creates none here.
package com.tencent.tcr.sdk.api;

public interface TcrSession {

    enum Event {
        STATE_INITED, STATE_CONNECTED, STATE_CLOSED, CLIENT_STATS, REMOTE_DESKTOP_INFO,
        VIDEO_STREAM_CONFIG_CHANGED, GAME_START_COMPLETE
    }

    interface Observer {
        void onEvent(Event event, Object eventData);
    }

    Mouse getMouse();

    Keyboard getKeyboard();

    boolean pasteText(String text);

    boolean start(String serverSession);

    void release();

    void setRemoteDesktopResolution(int width, int height);

    void setRemoteVideoProfile(int frameRate, int minBitrate, int maxBitrate, AsyncCallback<String> callback);

    void setEnableAudioPlaying(boolean enable);

    CustomDataChannel createCustomDataChannel(int port, CustomDataChannel.Observer observer);
}
