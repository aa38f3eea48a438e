package com.bralefen.staggeredfeed.sub.audio.partyroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.main.feed.rlw.PageListType;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A refresh of an anchor's party rooms asks the backend for the first page and keeps its paging. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartyRoomViewModelTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        new File(data, "FEED").mkdirs();
        Files.write(new File(data, "FEED/PARTY_ROOM_FEED.json").toPath(),
                "{\"errno\":0,\"data\":{\"offset\":\"20\",\"more\":false,\"feeds\":[]}}".getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void refreshLoadsTheFirstPage() throws Exception {
        PartyRoomViewModel model = new PartyRoomViewModel(ApplicationProvider.getApplicationContext());
        model.setAnchorId("42");
        model.refresh();
        for (int i = 0; i < 100 && model.getPageList().getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PageListType.REFRESH, model.getPageList().getValue().getType());
        assertEquals("20", model.getOffset());
        assertFalse(model.getHasMore());
        BackendStandIn.Recorded request = backend.requests().stream()
                .filter(r -> r.path.equals("/FEED/PARTY_ROOM_FEED")).findFirst().get();
        assertTrue(request.query.contains("uid=42"));
        assertTrue(request.query.contains("offset=0"));
    }
}
