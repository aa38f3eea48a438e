package com.qihoo.qchat.thumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.qihoo.qchat.config.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A chat picture gets its thumbnail and tiny preview once; later requests reuse them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressorManagerTest {

    private static final class Result implements CompressListener {
        String thumbnail;
        String tiny;
        Throwable error;
        int calls;

        @Override
        public void onSuccess(String thumbnailPath, String tinyLocalPath, String tinyPath) {
            thumbnail = thumbnailPath;
            tiny = tinyPath;
            calls++;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            calls++;
        }
    }

    private static void awaitCall(Result result) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (result.calls == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pictureIsCompressedOnceAndThenServedFromTheCache() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GlobalConfig.appContext = app;
        File src = new File(app.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 140, 200));
        try (FileOutputStream out = new FileOutputStream(src)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Result first = new Result();
        CompressorManager.getInstance().compress(src, 42L, first);
        awaitCall(first);
        assertNull(first.error);
        assertNotNull(first.thumbnail);
        assertTrue(new File(first.thumbnail).length() > 0);
        assertTrue(first.thumbnail.contains(File.separator + "42" + File.separator));
        assertNotNull(first.tiny);

        Result second = new Result();
        CompressorManager.getInstance().compress(src, 42L, second);
        awaitCall(second);
        assertEquals(first.thumbnail, second.thumbnail);
    }
}
