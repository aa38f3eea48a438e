package com.bralefen.virtualpreload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A downloaded unit is installed under the resource root; while a scene shows the resources a new
 * version waits, and it goes in once the renderer reports its display off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualResourceInstallerTest {

    @After
    public void reset() {
        VirtualConfig.updatePlayState(false, true, 0);
        VirtualGlobal.preLoadBean = null;
    }

    private static VirtualUnitBean unit(int version) {
        VirtualUnitBean unit = new VirtualUnitBean();
        unit.fileName = "body";
        unit.resourceVersion = version;
        unit.downloadUrl = "http://127.0.0.1/body.zip";
        return unit;
    }

    private static File archive(int version) throws Exception {
        File zip = Files.createTempFile("unit", ".zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("body/res.cfg"));
            out.write(("{\"resourceVersion\":" + version + ",\"files\":[\"mesh.bin\"]}").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("body/mesh.bin"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void installWaitsForTheRendererThenGoesIn() throws Exception {
        assertEquals(VirtualResourceInstaller.Result.READY, VirtualResourceInstaller.installResource(unit(1), archive(1)));
        assertTrue(VirtualResourceInstaller.isResourceValid(unit(1)));

        VirtualUnitBean next = unit(2);
        VirtualPreLoadBean manifest = new VirtualPreLoadBean();
        manifest.unitList = new ArrayList<>();
        manifest.unitList.add(next);
        VirtualGlobal.preLoadBean = manifest;
        VirtualConfig.updatePlayState(true, true, 0);
        assertEquals(VirtualResourceInstaller.Result.DEFERRED, VirtualResourceInstaller.installResource(next, archive(2)));
        assertTrue(VirtualConfig.hasDeferredInstall.get());
        assertFalse(VirtualResourceInstaller.isResourceValid(next));

        VirtualConfig.updatePlayState(false, false, 0);
        for (int i = 0; i < 100 && !VirtualResourceInstaller.isResourceValid(next); i++) {
            Thread.sleep(50);
        }
        assertTrue(VirtualResourceInstaller.isResourceValid(next));
        assertFalse(VirtualConfig.hasDeferredInstall.get());
    }
}
