package com.bribenor.Utils.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TexturePackerInfoTest {

    @Test
    public void serialInfoAndDeserialInfoRoundTripThroughJson() {
        TexturePackerInfo info = TexturePackerInfo.deserialInfo(
                "{\"frames\":[{\"filename\":\"f1.png\",\"frame\":{\"x\":1,\"y\":2,\"w\":30,\"h\":40}}]}");
        assertEquals("f1.png", info.getFrames().get(0).getFilename());
        assertEquals(30, info.getFrames().get(0).getFrame().w);

        TexturePackerInfo again = TexturePackerInfo.deserialInfo(TexturePackerInfo.serialInfo(info));
        assertEquals(40, again.getFrames().get(0).getFrame().h);
    }

    @Test
    public void malformedJsonGivesNull() {
        assertNull(TexturePackerInfo.deserialInfo("{\"frames\":"));
    }
}
