package selnetor.com.permission.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

import selnetor.com.permission.R;

/** Asks for each permission in turn with its tip, then tells the listener once and finishes. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void asksOneByOneThenCompletes() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        AtomicInteger completed = new AtomicInteger();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionTipHelper.getTipMap().put(Manifest.permission.CAMERA, new PermissionTip("camera", "for video"));
        PermissionActivity.start(app, permissions, completed::incrementAndGet);
        Intent started = shadowOf(app).getNextStartedActivity();

        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, started).setup();
        PermissionActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipLayout).getVisibility());
        assertEquals("camera", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());

        answer(activity, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tipLayout).getVisibility());
        assertEquals(0, completed.get());

        answer(activity, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        assertEquals(1, completed.get());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyListCompletesAndFinishes() {
        Application app = ApplicationProvider.getApplicationContext();
        AtomicInteger completed = new AtomicInteger();
        PermissionActivity.start(app, new String[0], completed::incrementAndGet);
        Intent started = shadowOf(app).getNextStartedActivity();

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        assertEquals(1, completed.get());
        assertTrue(activity.isFinishing());
    }

    /** Delivers the system's answer the way the framework does (it also ends the pending request). */
    private static void answer(PermissionActivity activity, String permission, int result) throws Exception {
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, 1, data);
    }
}
