package com.prinono.zego.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Before a link-mic invitation goes out, the link engine must be there: the download dialog
 * fetches it from the backend and hands the invitation on when it is in place.
 */
@RunWith(RobolectricTestRunner.class)
public class LianMaiInviteDialogTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File zip = new File(data, "DynamicLoader/lianmai.zip.json");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("engine.txt"));
            out.write(1);
            out.closeEntry();
        }
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void theEngineIsDownloadedBeforeTheInvitationGoesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        DownloadIndicatorDialog.DownloadListener listener = new DownloadIndicatorDialog.DownloadListener() {
            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onFailed(DynamicLoadListener.CompleteType type) {
                events.add("failed " + type);
            }
        };
        assertTrue(LianMaiInviteDialog.showADialog(activity, listener));
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("success"), events);
        assertFalse(LianMaiInviteDialog.showADialog(activity, listener));
    }

    @Test
    public void anInvitationAcceptedOnceTheEngineIsInIsNotCancelledByTheCountdown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        LianMaiInviteDialog dialog = new LianMaiInviteDialog(activity, false);
        dialog.setInvited(true);
        dialog.setOnCancelListener(d -> events.add("cancel"));
        dialog.setOnInviteListener((type, link) -> events.add("invite"));
        dialog.show(1, new SlaveLink(new AuchorBean()));
        dialog.onSuccess();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(List.of("invite"), events);
    }
}
