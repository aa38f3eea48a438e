package net.melraro.gdxImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The render thread after an EGL context that could not be made (the stand-in's always fails). */
@RunWith(RobolectricTestRunner.class)
public class RDGdxRenderManagerTest {

    @Test
    public void renderAfterFailedEglInitDrawsNothingAndStillCompletes() throws Exception {
        CountDownLatch complete = new CountDownLatch(1);
        int[] initRet = {0};
        RDGdxRenderManager manager = new RDGdxRenderManager();
        manager.init(null, ApplicationProvider.getApplicationContext(), 720, 1280, new RDGdxNotify.LibGdxManagerListen() {
            @Override
            public byte[] getDetectInfo(int index) {
                return null;
            }

            @Override
            public void notifyMsg(int msgId, int ret, String msg) {
                initRet[0] = ret;
            }

            @Override
            public void notifyRenderComplete(Object userData) {
                complete.countDown();
            }
        }, null);

        manager.render(false, "frame");

        assertTrue(complete.await(5, TimeUnit.SECONDS));
        assertEquals(-1, initRet[0]);
        manager.release();
    }
}
