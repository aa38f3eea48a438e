package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkPrepareDialogTest {

    private final List<String> calls = new ArrayList<>();
    private LinkPrepareDialog dialog;
    private Activity activity;

    @Before
    public void setUp() {
        BaseApplication.init(ApplicationProvider.getApplicationContext());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new LinkPrepareDialog(activity, true, true);
        dialog.setListener(new LinkPrepareDialog.LinkPrepareListener() {
            @Override
            public void onApply(boolean linkAsHost, boolean enableMic) {
                calls.add("apply " + linkAsHost + " " + enableMic);
            }

            @Override
            public void onQuit() {
                calls.add("quit");
            }
        });
        dialog.show();
        dialog.showApplyState(null);
    }

    @Test
    public void hostButtonAppliesAsHostWhenNoCallHoldsTheAudio() {
        dialog.findViewById(R.id.btn_link_as_host).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[apply true true]", calls.toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPhoneCallMakesTheTapOnlyTipAndClose() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_IN_CALL);

        dialog.findViewById(R.id.btn_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.video_busy_tip), ShadowToast.getTextOfLatestToast());
    }
}
