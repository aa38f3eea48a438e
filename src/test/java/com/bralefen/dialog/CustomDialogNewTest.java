package com.bralefen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogNewTest {

    private final List<String> calls = new ArrayList<>();
    private CustomDialogNew dialog;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new CustomDialogNew(activity);
        dialog.setTitle("标题");
        dialog.setContent("确定关闭连线？");
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                calls.add("ok");
            }

            @Override
            public void onClickCancel() {
                calls.add("cancel");
            }

            @Override
            public void Trigger(Object obj) {
                calls.add("trigger");
            }
        });
        dialog.show();
    }

    @Test
    public void okButtonDismissesAndCallsBack() {
        assertEquals("标题", dialog.titleView.getText().toString());
        assertEquals(View.VISIBLE, dialog.titleView.getVisibility());
        assertEquals("确定关闭连线？", dialog.contentView.getText().toString());
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("ok"), calls);
    }

    @Test
    public void cancelButtonAndBackCallTheirOwnCallbacks() {
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel", "trigger"), calls);
    }
}
