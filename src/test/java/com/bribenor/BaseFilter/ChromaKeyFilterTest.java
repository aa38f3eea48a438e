package com.bribenor.BaseFilter;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.bribenor.BaseGLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromaKeyFilterTest {

    /** The custom colour keys only while the type is "custom"; an unknown type keys green. */
    @Test
    public void keyColourFollowsTheType() {
        ChromaKeyFilter filter = new ChromaKeyFilter(BaseGLUtils.TextureType.TEXTURE_2D);
        filter.setKeyColor(255, 0, 0);
        assertArrayEquals(new float[]{0f, 1f, 0f}, filter.getKeyColor(), 0f);
        filter.setKeyColorType("custom");
        assertArrayEquals(new float[]{1f, 0f, 0f}, filter.getKeyColor(), 0f);
        filter.setKeyColorType("blue");
        assertArrayEquals(new float[]{0f, 0f, 1f}, filter.getKeyColor(), 0f);
        filter.setKeyColorType("purple");
        assertArrayEquals(new float[]{0f, 1f, 0f}, filter.getKeyColor(), 0f);
    }
}
