package com.bralefen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** A downloaded file is accepted only when its MD5 matches, whatever the letter case. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsLiteTest {

    @Test
    public void fileMd5IsCheckedAgainstTheExpectedValue() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(FileUtilsLite.checkFileMd5(file, "900150983CD24FB0D6963F7D28E17F72"));
        assertFalse(FileUtilsLite.checkFileMd5(file, "00000000000000000000000000000000"));
        assertFalse(FileUtilsLite.checkFileMd5(new File(file.getPath() + ".missing"), "900150983cd24fb0d6963f7d28e17f72"));
    }
}
