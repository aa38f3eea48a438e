package com.bralefen.views.emojiedit.hotword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A room's hot words come from the server into the row, show on request, and a tap sends the word. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutlayHotWordViewTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "LIVE/HOT_WORDS.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"list\":["
                + "{\"word\":\"Hello everyone\",\"displayWord\":\"Hello\"},{\"word\":\"\"},{\"word\":\"Nice song\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void roomWordsLoadShowAndSendOnTap() {
        OutlayHotWordView view = new OutlayHotWordView(ApplicationProvider.getApplicationContext());
        view.hide();
        List<String> events = new ArrayList<>();
        view.setCallback(new OutlayHotWordView.OutlayHotWordCallback() {
            @Override
            public void onRiddleClick(RiddleInfo info) {
                events.add("riddle:" + info.getContent());
            }

            @Override
            public void onHotWordClick(Hotword hotword) {
                events.add("word:" + hotword.getWord());
            }

            @Override
            public void onVisibilityChanged(boolean show) {
                events.add("shown:" + show);
            }
        });
        boolean[] loaded = {false};
        view.requestHotWords("r1", "a1", () -> loaded[0] = true);
        long end = System.currentTimeMillis() + 10_000;
        while (!loaded[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue(loaded[0]);
        assertTrue(backend.requests().get(backend.requests().size() - 1).query.endsWith("&roomid=r1&anchorid=a1"));
        assertEquals(2, view.getHotWords().size());

        view.showHotWords();
        assertEquals(View.VISIBLE, view.getVisibility());
        ViewGroup row = (ViewGroup) view.getChildAt(0);
        row.getChildAt(0).performClick();
        view.onClearScreen(true);
        assertEquals(View.GONE, view.getVisibility());
        view.onClearScreen(false);
        assertEquals("[shown:true, word:Hello everyone, shown:false, shown:true]", events.toString());
    }
}
