package com.prinono.zego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The landscape link-mic panel: a sidebar whose buttons reach the live room's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PRoomCtrlDialogManagerTest {

    @Test
    public void sidebarButtonsReachTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        PRoomCtrlDialogManager manager = new PRoomCtrlDialogManager();
        manager.showDialog(activity, new LianmaiCtrlCallback() {
            @Override
            public void onSwitchCameraClick() {
                clicks.add("camera");
            }

            @Override
            public void onQuitLianmaiClick() {
                clicks.add("quit");
            }
        }, true, true, true, false, "video");

        PopupWindow sidebar = ReflectionHelpers.getField(manager, "mLandDialog");
        assertTrue(sidebar.isShowing());
        sidebar.getContentView().findViewById(R.id.link_switch_camera).performClick();
        sidebar.getContentView().findViewById(R.id.link_quit_link).performClick();
        sidebar.getContentView().findViewById(R.id.link_virtual).performClick();
        assertEquals(List.of("camera", "quit"), clicks);
    }

    @Test
    public void portraitPanelShownAgainStaysReachable() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PRoomCtrlDialogManager manager = new PRoomCtrlDialogManager();
        LianmaiCtrlCallback callback = new LianmaiCtrlCallback() {
        };
        manager.showDialog(activity, callback, false, true, true, false, "video");
        manager.showDialog(activity, callback, false, true, true, false, "video");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.isDialogShowing());
    }
}
