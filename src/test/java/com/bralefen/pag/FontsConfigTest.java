package com.bralefen.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bralefen.utils.FileUtilsLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** A font already on disk is used without a download when its MD5 matches the config. */
@RunWith(RobolectricTestRunner.class)
public class FontsConfigTest {

    @Test
    public void cachedFontWithMatchingMd5IsUsed() throws Exception {
        String dir = FileUtilsLite.getBaseDir() + "/fonts/";
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(dir + "a.ttf")) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }

        FontsConfig.INSTANCE.setControl(
                "[{\"fontKey\":\"k\",\"filename\":\"a.ttf\",\"md5\":\"900150983cd24fb0d6963f7d28e17f72\"}]");

        FontInfo font = null;
        for (int i = 0; i < 100 && font == null; i++) {
            Thread.sleep(50);
            font = FontsConfig.INSTANCE.getFont("k");
        }
        assertNotNull(font);
        assertEquals(dir + "a.ttf", font.getLocalPath());
    }
}
