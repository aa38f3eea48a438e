package com.alberen.shader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransformBaseShaderTest {

    /** init builds the base pass: its program and its framebuffer at the given size. */
    @Test
    public void initSetsUpTheBasePass() {
        assertEquals(0, new TransformBaseShader().init(4, 4, 4));
    }
}
