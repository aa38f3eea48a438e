package com.utils.array;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alberen.derive.FBOBaseRender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FBOItemArrayTest {

    /** The ghost trail reuses its oldest frame first and reads frames from the oldest. */
    @Test
    public void popGivesOldestFrame() {
        FBOItemArray array = new FBOItemArray();
        FBOBaseRender first = new FBOBaseRender();
        FBOBaseRender second = new FBOBaseRender();
        array.push(first);
        array.push(second);
        assertSame(second, array.get(1));
        assertSame(first, array.pop());
        assertSame(second, array.pop());
        assertNull(array.pop());
    }
}
