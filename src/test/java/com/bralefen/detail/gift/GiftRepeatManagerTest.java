package com.bralefen.detail.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralefen.detail.gift.model.repeat.RepeatComboBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftRepeatManagerTest {

    /** The combo's animation files are found inside the unpacked folder, by the names it gives. */
    @Test
    public void comboPathsPointIntoTheFolder() throws Exception {
        File folder = Files.createTempDirectory("repeat").toFile();
        Files.write(new File(folder, "combo.json").toPath(),
                "{\"f_l\":{\"name\":\"l.webm\",\"w\":720,\"h\":400},\"f_p\":{\"name\":\"p.webm\"}}"
                        .getBytes(StandardCharsets.UTF_8));

        RepeatComboBean combo = GiftRepeatManager.readCombo(folder.getPath());

        assertEquals(new File(folder, "l.webm").getAbsolutePath(), combo.getF_l().getPath());
        assertEquals(720, combo.getF_l().getW());
        assertEquals(new File(folder, "p.webm").getAbsolutePath(), combo.getF_p().getPath());
        assertNull(combo.getPk());
    }
}
