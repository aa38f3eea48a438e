package com.lorriro.bribenor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TexturePackerConfigInfoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String FRAME = "{\"filename\":\"%s\",\"sourceSize\":{\"w\":%d,\"h\":%d},"
            + "\"vertices\":[[0,0],[10,0],[0,10]],\"verticesUV\":[[0,0],[10,0],[0,10]],\"triangles\":[[0,1,2]]}";

    private File animation(int frameCount) throws Exception {
        File dir = folder.newFolder();
        write(new File(dir, "effect.cfg"), "{\"frameCount\":" + frameCount + ",\"frame_rate\":25,"
                + "\"effect_infos\":[{\"texture\":\"a.png\",\"cfg\":\"a.json\"}]}");
        write(new File(dir, "a.json"), "{\"frames\":[" + String.format(FRAME, "gift_10.png", 40, 20) + ","
                + String.format(FRAME, "gift_2.png", 30, 15) + "],\"meta\":{\"size\":{\"w\":64,\"h\":64}}}");
        return dir;
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void framesPlayInTheOrderOfTheNumbersInTheirNames() throws Exception {
        TexturePackerConfigInfo config = new TexturePackerConfigInfo();
        assertEquals(0, config.init(animation(2).getPath()));

        assertEquals(2, config.frameCount);
        assertEquals(30, config.frameWidth(0));
        assertEquals(40, config.frameWidth(1));
        // gift_2 was listed second: its triangle comes after gift_10's in the index buffer.
        assertEquals(1, config.frameVertOffset(0));
        assertEquals(0, config.frameVertOffset(1));
    }

    @Test
    public void aFrameCountThatTheAtlasesDoNotHaveIsRefused() throws Exception {
        assertEquals(-1, new TexturePackerConfigInfo().init(animation(3).getPath()));
    }
}
