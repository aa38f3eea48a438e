package com.bralefen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.FontHelper;
import com.bralefen.network.HttpConstant;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A Weibo share of an image url that is not cached yet: the image is downloaded into the cache,
 * under a progress dialog, then the share goes on; with no Weibo app that supports it the screen says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WBShareActivityTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        new File(data, "img").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(data, "img/cover.json").toPath(), png.toByteArray());
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void downloadsTheImageThenShares() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        String url = HttpConstant.BACKEND + "/img/cover";
        Intent intent = new Intent(app, WBShareActivity.class).putExtra("content", "hi").putExtra("image", url);
        WBShareActivity activity = Robolectric.buildActivity(WBShareActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(FontHelper.isImageCached(app, url));
        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals("/img/cover")).count());
        assertTrue(activity.isFinishing());
        // The progress dialog (ProgressDialogFragment) said so while the image loaded, and is gone.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView info = progress.findViewById(com.bralefen.R.id.dlg_text_info);
        assertEquals(app.getString(com.bralefen.R.string.text_loading), info.getText().toString());
        assertTrue(!progress.isShowing());
    }
}
