package com.bralefen.main.message.aiexplaindream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The AI dream chat's resource package: a package zip already on disk is unpacked instead of
 * fetched again, its folder recorded and the zip removed; a config without an address is handed
 * back untouched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIExplainDreamConfigManagerTest {

    @Test
    public void aZipOnDiskIsUnpackedAndItsFolderRecorded() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        String dir = FileUtilsLite.getAiExplainDreamConfigDir();
        File zip = new File(dir + "dream1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dream1/bg.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        AIExplainDreamConfigManager manager = AIExplainDreamConfigManager.getInstance();
        assertTrue(manager.isConfigDownloaded("dream1"));

        com.bralefen.cloudcontrol.bean.AIExplainDreamConfigInfo info = new com.bralefen.cloudcontrol.bean.AIExplainDreamConfigInfo();
        info.name = "dream1";
        info.res = "https://res.example/dream1.zip";
        manager.downloadConfig(info, null);
        // The unpacking runs on the manager's own thread.
        for (int i = 0; i < 100 && zip.exists(); i++) {
            Thread.sleep(20);
        }

        assertFalse(manager.isConfigDownloaded("dream1"));
        assertTrue(manager.hasExtractedContent("dream1"));
        assertEquals(dir + "dream1" + File.separator,
                PreferenceManagerLite.getStringPref("chatgpt_res_config_folder_path"));
    }

    @Test
    public void aConfigWithoutAddressIsHandedBack() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        com.bralefen.cloudcontrol.bean.AIExplainDreamConfigInfo info = new com.bralefen.cloudcontrol.bean.AIExplainDreamConfigInfo();
        info.name = "dream2";
        final Object[] got = new Object[1];
        AIExplainDreamConfigManager.getInstance().downloadConfig(info, result -> got[0] = result);
        assertEquals(info, got[0]);
    }
}
