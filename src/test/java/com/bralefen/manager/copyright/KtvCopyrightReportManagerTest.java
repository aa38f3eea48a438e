package com.bralefen.manager.copyright;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralefen.manager.PreferenceManagerLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The merged manager tracks a played song and turns it into a stored copyright report. */
@RunWith(RobolectricTestRunner.class)
public class KtvCopyrightReportManagerTest {

    @Test
    public void playedSongBecomesAStoredRecoveryReport() {
        KtvCopyrightReportManager m = KtvCopyrightReportManager.INSTANCE;
        m.updateSongMeta(new CopyrightSongMeta("sess1", "song1", "mp3", "scene1", "term1", 1, 1, 0L));
        m.onStartDispatched(0, "song1", 1000L, true);
        m.onMusicStateChanged(0, "song1", 4, 0);
        m.onMusicProgressChanged(0, "other", 90000L); // another song's progress is ignored
        m.onMusicProgressChanged(0, "song1", 6500L);

        CopyrightReportPayload report = m.prepareRecoveryReportIfNeeded();
        assertNotNull(report);
        assertEquals(5, report.getPlayDurationSec());
        assertEquals(1000, report.getStartPositionMs());
        assertEquals(6500, report.getEndPositionMs());
        assertEquals(1, report.getMediaType());
        assertEquals("RECOVER", report.getFinishReason());
        assertEquals("sess1|RECOVER", KtvCopyrightReportManagerKt.buildReportKey(report));
        assertTrue(PreferenceManagerLite.getStringPrefWithDefault("ktv_copyright_pending_report", "").contains("song1"));
        // Unreported, it stays pending and is handed out again.
        assertEquals(report, m.prepareRecoveryReportIfNeeded());
    }

    @Test
    public void aHeldStartKeepsTheTimeAlreadyPlayed() throws Exception {
        KtvCopyrightReportManager m = KtvCopyrightReportManager.INSTANCE;
        m.updateSongMeta(new CopyrightSongMeta("sess3", "song3", "mp3", "scene1", "term1", 1, 1, 0L));
        m.onStartDispatched(0, "song3", 0L, true);
        m.onMusicStateChanged(0, "song3", 4, 0);
        Thread.sleep(1100);
        m.onStartDispatched(0, "song3", 20000L, false); // started again, held at 20s

        CopyrightControlReport report = m.buildReportSongJsonIfNeeded(CopyrightFinishReason.CLOSE, "song3");
        assertNotNull(report);
        assertTrue(report.getReportSongJson(), report.getReportSongJson().contains("\"play_duration\":1"));
        m.markControlReportSucceeded(report.getReportKey());
    }

    @Test
    public void metaWithoutSceneIsRejected() {
        KtvCopyrightReportManager m = KtvCopyrightReportManager.INSTANCE;
        m.updateSongMeta(new CopyrightSongMeta("sess2", "song2", "mp3", "", "term1", 1, 1, 0L));
        m.onStartDispatched(0, "song2", 0L, true);
        m.onMusicStateChanged(0, "song2", 4, 0);
        m.onMusicProgressChanged(0, "song2", 4000L);
        assertNull(m.prepareRecoveryReportIfNeeded());
    }
}
