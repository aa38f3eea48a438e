package net.renrira.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.test.core.app.ApplicationProvider;
import net.renrira.videocloud.localserver.plugin.LocalServerPluginHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalServerPluginTest {

    /** Without the live-cloud plugin SDK the plugin is not valid and an install is refused with the wrapper's own code. */
    @Test
    public void pluginWithoutSdkIsInvalidAndInstallRefused() {
        assertFalse(LocalServerPlugin.getInstance().isPluginValid());
        LocalServerPluginHelper helper = new LocalServerPluginHelper("localserver", "2.0.3.0", "2.0.3.0", 0);
        assertEquals(-2, helper.checkInstallPlugin(ApplicationProvider.getApplicationContext(), null, null));
    }
}
