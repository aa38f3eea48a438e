/*
 * Plays first and second drunk voice clips through two separate BarVoicePlayer instances, one per
 * clip kind.
 */
package com.bralefen.bar.manager;

import com.bralefen.bar.widget.BarVoicePlayer;

/**
 * 负责管理播放第一次醉音 和 第二次醉音
 */
public class BarDrunkVoicePlayer {

    private BarVoicePlayer firstPlayer;

    private BarVoicePlayer secondPlayer;

    /**
     * 播放第一次醉音
     */
    public void playFirst(String file) {
        // Each player is created on first use with the same false argument and then reused for
        // later clips of its kind.
        if (firstPlayer == null) {
            firstPlayer = new BarVoicePlayer(false);
        }
        firstPlayer.play(file);
    }

    /**
     * 播放第二次醉音
     */
    public void playSecond(String file) {
        if (secondPlayer == null) {
            secondPlayer = new BarVoicePlayer(false);
        }
        secondPlayer.play(file);
    }

    public void stop() {
        // Either player may still be null if its clip was never played, so each is checked before
        // stopping.
        if (firstPlayer != null) {
            firstPlayer.stop();
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
        }
    }
}
