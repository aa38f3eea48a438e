package com.bralefen.detail.refactor.livefeature.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenShotListenManagerTest {

    @Test
    public void freshScreenshotIsReportedOnceOldAndOtherImagesAreNot() {
        ScreenShotListenManager manager = new ScreenShotListenManager(ApplicationProvider.getApplicationContext());
        List<String> shots = new ArrayList<>();
        manager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                shots.add(imagePath);
            }
        });
        String path = "/sdcard/Pictures/Screenshots/Screenshot_20261215.png";

        assertFalse(manager.handleImage("/sdcard/DCIM/Camera/IMG_1.jpg", "IMG_1.jpg", 100, 101));
        assertFalse(manager.handleImage(path, "Screenshot_20261215.png", 100, 100 + 60));
        assertTrue(manager.handleImage(path, "Screenshot_20261215.png", 100, 102));
        assertFalse(manager.handleImage(path, "Screenshot_20261215.png", 100, 103));

        assertEquals(List.of(path), shots);
    }
}
