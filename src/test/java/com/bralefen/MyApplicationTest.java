package com.bralefen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.base.BaseApplication;
import com.bralefen.core.manager.CoreManager;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's application starts: its onCreate brings up the core, the managers and Fresco. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void onCreateStartsCoreAndManagers() {
        MyApplication app = ApplicationProvider.getApplicationContext();
        assertSame(app, MyApplication.getInstance());
        assertSame(app, BaseApplication.getContext());
        assertNotNull(MyApplication.getServiceManager());
        assertNotNull(MyApplication.getDataManager());
        assertNotNull(CoreManager.getNetworkMonitor());
        assertTrue(Fresco.hasBeenInitialized());
    }
}
