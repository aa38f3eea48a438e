package com.prinono.zego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.manager.PreferenceManagerIM;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NobleInvisibleHelperTest {

    /** Leaving the dialog by back with the box ticked saves it, so the next time OK is reported without a dialog. */
    @Test
    public void backWithTickedBoxIsSaved() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManagerIM.setNobleInvisibleNotShowAgain(false);
        NobleInvisibleHelper.setNobleInvisible(true);
        final List<String> calls = new ArrayList<>();
        NobleInvisibleHelper.InvisibleDialogCallBack cb = new NobleInvisibleHelper.InvisibleDialogCallBack() {
            @Override
            public void onInvisibleDialogOK() {
                calls.add("ok");
            }

            @Override
            public void onInvisibleDialogCancel() {
                calls.add("cancel");
            }

            @Override
            public void onInvisibleDialogIgnore() {
                calls.add("ignore");
            }
        };
        NobleInvisibleHelper.getInstance().showDialog(activity, cb);
        CustomDialogWithNotShowAgain dialog = (CustomDialogWithNotShowAgain) ShadowDialog.getLatestDialog();
        dialog.setChecked(true);
        dialog.cancel();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertTrue(PreferenceManagerIM.isNobleInvisibleNotShowAgain());

        NobleInvisibleHelper.getInstance().showDialog(activity, cb);
        assertEquals("[ok]", calls.toString());
        NobleInvisibleHelper.getInstance().destroy();
    }
}
