package com.bralefen.bar.audiorecord.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The voice recording guide: the bar config's voice guides (Bar/CONFIG) become a row of samples;
 * a tap plays that guide's sample and shows pause, a second tap stops it, and a sample that ends
 * shows play again.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordGuideTest {
    private static final String SAMPLE_1 = "http://127.0.0.1/voice/g1.m4a";
    private static final String SAMPLE_2 = "http://127.0.0.1/voice/g2.m4a";
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Bar/CONFIG.json");
        answer.getParentFile().mkdirs();
        String json = "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"voice_guide\":["
                + "{\"id\":\"g1\",\"voice\":\"" + SAMPLE_1 + "\",\"avatar\":\"\"},"
                + "{\"id\":\"g2\",\"voice\":\"" + SAMPLE_2 + "\",\"avatar\":\"\"}]}}";
        Files.write(answer.toPath(), json.getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int icon(RecyclerView list, int row) {
        ImageView button = list.getChildAt(row).findViewById(R.id.sound_item_btn);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void samplesPlayStopAndEndFromTheConfiguredGuides() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SAMPLE_1), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SAMPLE_2), new ShadowMediaPlayer.MediaInfo(1000, 0));
        BarResManager.getInstance().startDownload(null, true, new BarResManager.DownloadStateListener() {
            @Override public void onError(int errorCode) {}
            @Override public void onFinish(boolean success) {}
            @Override public void onProgress(int progress) {}
        });
        waitFor(() -> BarResManager.getInstance().getVoiceGuides() != null);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/Bar/CONFIG")));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRecordGuide guide = new AudioRecordGuide(activity);
        activity.setContentView(guide);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = guide.findViewById(R.id.bar_audiorecord_sound);
        assertEquals(2, list.getChildCount());
        assertEquals(R.drawable.bar_sound_item_play, icon(list, 0));

        // A tap plays the row's sample; tapping the same row again stops it.
        list.getChildAt(0).findViewById(R.id.sound_item_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bar_sound_item_pause, icon(list, 0));
        assertEquals(R.drawable.bar_sound_item_play, icon(list, 1));
        list.getChildAt(0).findViewById(R.id.sound_item_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bar_sound_item_play, icon(list, 0));

        // The second sample plays to its end, and its row turns back to play.
        list.getChildAt(1).findViewById(R.id.sound_item_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bar_sound_item_pause, icon(list, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(R.drawable.bar_sound_item_play, icon(list, 1));
    }
}
