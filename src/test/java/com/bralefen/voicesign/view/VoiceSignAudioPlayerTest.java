package com.bralefen.voicesign.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A voice plays once prepared and reports its length; pause and stop for another path leave it playing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VoiceSignAudioPlayerTest {

    @Test
    public void playsReportsLengthAndIgnoresOtherPaths() {
        String path = "/sdcard/voice/a.aac";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VoiceSignAudioPlayer player = new VoiceSignAudioPlayer();
        List<String> events = new ArrayList<>();
        player.setPlayListener(new PlayListerner() {
            @Override
            public void onProgress(int total, int progress) {
            }

            @Override
            public void onPlayStart(int totalTime) {
                events.add("start:" + totalTime);
            }
        });
        player.play(path);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals("[start:5]", events.toString());

        player.pause("/sdcard/voice/other.aac");
        player.stop("/sdcard/voice/other.aac");
        assertTrue(player.isPlaying());
        player.pause(path);
        assertFalse(player.isPlaying());
        player.resume(path);
        assertTrue(player.isPlaying());
        player.stop();
        assertFalse(player.isPlaying());
    }

    @Test
    public void pauseWhilePreparingHoldsTheStartUntilResume() {
        String path = "/sdcard/voice/b.aac";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VoiceSignAudioPlayer player = new VoiceSignAudioPlayer();
        player.play(path);
        player.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        player.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        player.stop();
    }
}
