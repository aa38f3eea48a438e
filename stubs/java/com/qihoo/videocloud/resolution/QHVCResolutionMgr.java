package com.qihoo.videocloud.resolution;

import android.content.Context;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.videocloud.QHVCPlayer;

/**
 * Stand-in for the SDK's resolution switcher, which opens a second player on the new source and
 * hands it over. It keeps the switch status (0 until a switch starts); the second player cannot
 * open without the native core, so a switch ends at once with an error to its listener.
 */
public class QHVCResolutionMgr {
    private int status;
    private SecondPlayerInfo secondPlayer;

    public static class SecondPlayerInfo {
        public long playerId;
        public PlayerControl control;
        public int position;
        public String url;
        public String sessionId;
    }

    public interface OnSwitchListener {
        void onPlayerOpened(long playerId, PlayerControl control, int firstPosition, String errorMessage);

        void onError(int errCode, String errMsg);
    }

    public void switchResolution(Context context, QHVCPlayer player, QHVCSdkConfig config, String channelId,
                                 String sessionId, PlayerSettings settings, int sourceIndex, String url,
                                 int position, OnSwitchListener listener, boolean adapt, long timeout,
                                 float playBackRate, int analyzeSei, int dropOutdatedSei, int analyzeSeiMode) {
        status = 1;
        if (listener != null) {
            listener.onError(-1, "no native player");
        }
    }

    public int getSwitchStatus() { return status; }

    public void updateStatus(int status) { this.status = status; }

    public boolean isUnStart() { return status == 0; }

    public SecondPlayerInfo getSecondPlayer() { return secondPlayer; }

    public void destory(int reason) {
        secondPlayer = null;
    }

    public void resetValue() {
        status = 0;
        secondPlayer = null;
    }
}
