package tech.renlefen.mgp.engine.hub.real.unitymp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sud.mgp.engine.hub.real.unity.mp.remote.UnityAidlService;

/** The Unity game service: bound, it has no player yet, and asked for one it opens the player activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SudUnityServiceTest {

    @Test
    public void createPlayerOpensThePlayerActivityWithTheCorePath() throws Exception {
        SudUnityService service = Robolectric.buildService(SudUnityService.class).create().get();
        IBinder binder = service.onBind(new Intent(service, SudUnityService.class));
        UnityAidlService aidl = (UnityAidlService) binder.queryLocalInterface(UnityAidlService.DESCRIPTOR);
        assertNotNull(aidl);
        assertFalse(aidl.isUnityPlayerCreated());

        aidl.createUnityPlayer("/data/game/core");
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(service).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SudUnityMPPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/data/game/core", started.getStringExtra(SudUnityMPPlayerActivity.LIBRARY_PATH));
    }
}
