package com.qihoo.videocloud.subtitle;

import com.qihoo.videocloud.QHVCPlayer;

/**
 * Stand-in for the SDK's subtitle manager. Subtitles are drawn on the player's GL surface, which
 * this build does not have: the subtitle files and font settings are kept, but none is shown
 * (useSubtitle answers false, switching answers -1).
 */
public class QHVCSubtitleManager {
    private QHVCPlayer player;
    private String[] subtitles;
    private int offsetMs;
    private String fontConfig;
    private String videoPath;

    public void setPlayer(QHVCPlayer player) { this.player = player; }

    public int setSubtitles(String[] subtitles, int offsetMs) {
        this.subtitles = subtitles;
        this.offsetMs = offsetMs;
        return 0;
    }

    public int setFontConfig(String fontConfig) {
        this.fontConfig = fontConfig;
        return 0;
    }

    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }

    public boolean useSubtitle() { return false; }

    public int switchSubtitles(int index) { return -1; }

    public void drawSubtitle() { }

    public void freeGLSource() { }

    public void destory() {
        subtitles = null;
        player = null;
    }
}
