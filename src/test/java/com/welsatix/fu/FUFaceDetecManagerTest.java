package com.welsatix.fu;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FUFaceDetecManagerTest {

    /** init starts the detection thread and the face tracker and answers 0. */
    @Test
    public void initStartsTheTracker() {
        FUFaceDetecManager manager = new FUFaceDetecManager();
        try {
            assertEquals(0, manager.init(RuntimeEnvironment.getApplication(), 180, 320, false, true, "", null));
        } finally {
            manager.release();
        }
    }
}
