package com.bralefen.base.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Granted permissions answer at once; missing ones are asked from the activity and the answer is passed on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private static class Recorder extends PermissionManager.PermissionRequstCallBack {
        final StringBuilder calls = new StringBuilder();

        @Override
        public void onSuccess() {
            calls.append("ok;");
        }

        @Override
        public void onFail() {
            calls.append("fail;");
        }
    }

    @Test
    public void grantedAnswersAtOnceAndMissingIsDeniedWithoutAnActivity() {
        Application app = ApplicationProvider.getApplicationContext();
        Recorder r = new Recorder();
        new PermissionManager().requestCameraPermission(app, r);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        new PermissionManager().requestCameraPermission(app, r);
        assertEquals("fail;ok;", r.calls.toString());
    }

    @Test
    public void activityRequestReportsTheUsersAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Recorder r = new Recorder();
        new PermissionManager().requestLinkPermission(activity, r);
        PermissionManager.RequestFragment fragment = (PermissionManager.RequestFragment)
                activity.getSupportFragmentManager().findFragmentByTag("bralefen_permission_request");
        String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        fragment.onRequestPermissionsResult(1, asked, new int[]{0, -1}); // the first request of this fragment
        assertEquals("fail;", r.calls.toString());
    }

    /** A device refuses at once a request for a permission the manifest doesn't ask for. */
    @Test
    public void theManifestAsksForWhatTheAppRequests() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.toString(), declared.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)));
    }
}
