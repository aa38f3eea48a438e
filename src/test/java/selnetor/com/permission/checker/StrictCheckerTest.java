package selnetor.com.permission.checker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The strict checker passes only for permissions that the app holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StrictCheckerTest {

    @Test
    public void failsForAPermissionNotGranted() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StrictChecker checker = new StrictChecker();
        assertTrue(checker.check(app, Manifest.permission.CAMERA));
        assertFalse(checker.check(app, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
    }
}
