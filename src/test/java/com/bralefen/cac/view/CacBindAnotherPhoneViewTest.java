package com.bralefen.cac.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Binding another phone: a mainland number needs 11 digits before a code is sent, then the button counts down. */
@RunWith(RobolectricTestRunner.class)
public class CacBindAnotherPhoneViewTest {

    @Test
    public void sendCodeNeedsElevenDigitsThenCountsDown() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        CacBindAnotherPhoneView view = new CacBindAnotherPhoneView(activity);
        activity.setContentView(view);
        view.initViews();
        EditText phone = view.findViewById(R.id.cac_bind_phone);
        TextView send = view.findViewById(R.id.cac_bind_send_code);

        phone.setText("1380013800");
        assertFalse(send.isEnabled());
        phone.setText("138 0013 8000");
        assertTrue(send.isEnabled());

        send.performClick();
        assertFalse(send.isEnabled());
        assertEquals("60秒后重发", send.getText().toString());

        view.resetCountdown(); // takes the countdown off the shared timer
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
