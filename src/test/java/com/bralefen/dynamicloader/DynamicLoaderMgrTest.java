package com.bralefen.dynamicloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Run-time files downloaded from the backend, unpacked and reported to the listener (under the
 * app's own application: unpacking reads its context).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicLoaderMgrTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File zip = new File(data, "DynamicLoader/lianmai.zip.json");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("engine.txt"));
            out.write("engine".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static Object[] download(Map<String, Integer> files) throws InterruptedException {
        final Object[] result = new Object[3];
        DynamicLoaderMgr.getInstance().downloadFiles(new DynamicLoadListener() {
            @Override
            public void onProgress(float progress) {
                result[2] = progress;
            }

            @Override
            public void onComplete(boolean success, CompleteType type) {
                result[0] = success;
                result[1] = type;
            }
        }, files);
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void missingFilesAreDownloadedAndUnpacked() throws Exception {
        assertFalse(DynamicLoaderMgr.getInstance().isLoaded());
        Map<String, Integer> files = new LinkedHashMap<>();
        files.put("lianmai.zip", 100);
        Object[] result = download(files);
        assertEquals(true, result[0]);
        assertEquals(DynamicLoadListener.CompleteType.SUCCESS, result[1]);
        assertEquals(1f, (Float) result[2], 0f);
        assertTrue(DynamicLoaderMgr.getInstance().isLoaded());
        File dir = new File(GlobalFunctionsLite.getPluginDir(AppEnvLite.getContext()), "lianmai");
        assertEquals("engine", new String(Files.readAllBytes(new File(dir, "engine.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir.getPath() + ".zip").exists());
    }

    @Test
    public void aFileTheBackendLacksFailsTheDownload() throws Exception {
        Map<String, Integer> files = new LinkedHashMap<>();
        files.put("libSLEntry.so", 100);
        Object[] result = download(files);
        assertEquals(false, result[0]);
        assertEquals(DynamicLoadListener.CompleteType.FAILED, result[1]);
        assertFalse(DynamicLoaderMgr.getInstance().isFilesReady(Arrays.asList(FilesWishList.SL_ENTRY_FILES)));
    }
}
