package com.bralefen.bar.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pick-up card screen: showing it loads Bar/PICKUP_TASK and fills the four task rows. */
@RunWith(RobolectricTestRunner.class)
public class BarPickupTaskDialogTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Bar/PICKUP_TASK.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"card_num\":3,\"url\":\"\","
                + "\"heart\":{\"title\":\"Send a heart\",\"content\":\"one card\",\"button_active\":true,"
                + "\"button_active_content\":\"Go\",\"note\":\"\"},"
                + "\"payment\":{\"title\":\"Buy cards\",\"button_active\":false,"
                + "\"button_unactive_content\":\"Done\",\"note\":\"today\"}}}").getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void showingLoadsTheTasksIntoTheRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarPickupTaskDialog dialog = new BarPickupTaskDialog(activity);
        dialog.show();
        TextView cardNum = dialog.findViewById(R.id.bar_pickup_num);
        long end = System.currentTimeMillis() + 10_000;
        while (cardNum.getText().length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("3", cardNum.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.bar_pickup_task_loading).getVisibility());

        TextView heartTitle = dialog.heartItem.findViewById(R.id.bar_task_item_title);
        TextView heartButton = dialog.heartItem.findViewById(R.id.bar_task_item_btn);
        assertEquals("Send a heart", heartTitle.getText().toString());
        assertEquals("Go", heartButton.getText().toString());
        assertTrue(heartButton.isEnabled());
        assertEquals(View.GONE, dialog.heartItem.findViewById(R.id.bar_task_item_note).getVisibility());

        TextView payButton = dialog.paymentItem.findViewById(R.id.bar_task_item_btn);
        assertEquals("Done", payButton.getText().toString());
        assertFalse(payButton.isEnabled());
        assertEquals(View.VISIBLE, dialog.paymentItem.findViewById(R.id.bar_task_item_note).getVisibility());
    }
}
