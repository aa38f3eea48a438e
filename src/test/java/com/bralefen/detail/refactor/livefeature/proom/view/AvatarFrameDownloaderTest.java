package com.bralefen.detail.refactor.livefeature.proom.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.utils.FileUtilsLite;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarFrameDownloaderTest {

    @Test
    public void unpackedFrameFolderServesAsCacheAndAnEmptyOneIsDropped() throws Exception {
        File full = new File(FileUtilsLite.getCacheDir() + "frame_pack_full");
        assertTrue(full.mkdirs());
        assertTrue(new File(full, "1.png").createNewFile());
        assertTrue(new File(full, "2.png").createNewFile());
        File empty = new File(FileUtilsLite.getCacheDir() + "frame_pack_empty");
        assertTrue(empty.mkdirs());

        AvatarFrameDownloader downloader = new AvatarFrameDownloader();

        assertTrue(downloader.isCacheValid("frame_pack_full"));
        assertFalse(downloader.isCacheValid("frame_pack_empty"));
        assertFalse(empty.exists());
    }
}
