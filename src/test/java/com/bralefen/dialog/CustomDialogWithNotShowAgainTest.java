package com.bralefen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomDialogWithNotShowAgainTest {

    /** OK closes the dialog and passes on whether "don't show again" was ticked. */
    @Test
    public void okPassesTheTickedBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialogWithNotShowAgain dialog = new CustomDialogWithNotShowAgain(activity);
        final List<String> calls = new ArrayList<>();
        dialog.setDismissListener(new CustomDialogWithNotShowAgain.DismissListener() {
            @Override
            public void onDismiss(Object arg) {
                calls.add("dismiss");
            }

            @Override
            public void onConfirm(boolean checked) {
                calls.add("confirm " + checked);
            }

            @Override
            public void onCancel(boolean checked) {
                calls.add("cancel " + checked);
            }
        });
        dialog.setContent("buy?");
        dialog.show();
        dialog.notShowAgainBox.performClick();
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[confirm true]", calls.toString());
    }
}
