package com.bralefen.personparty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/** The screen after a personal live: Personal/LIVE_STOP_INFO's stats are laid out four to a row. */
@RunWith(RobolectricTestRunner.class)
public class PersonalLiveFinishActivityTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "Personal/LIVE_STOP_INFO.json");
        answer.getParentFile().mkdirs();
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            list.append(i > 1 ? "," : "").append("{\"desc\":\"d").append(i).append("\",\"value\":\"v").append(i).append("\"}");
        }
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"base\":{\"list\":[" + list + "]}}}")
                .getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void statsArriveInRowsOfFour() throws Exception {
        Intent intent = new Intent().putExtra("relateId", "room9").putExtra("livetime", 65_000L);
        PersonalLiveFinishActivity activity = Robolectric.buildActivity(PersonalLiveFinishActivity.class, intent)
                .setup().get();
        ViewGroup rows = activity.findViewById(R.id.personal_live_finish_desc_container);
        long end = System.currentTimeMillis() + 10_000;
        while (rows.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, rows.getChildCount());
        ViewGroup second = (ViewGroup) rows.getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.GI).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.HI).getVisibility());
        TextView name = second.findViewById(R.id.GI).findViewById(R.id.gc);
        TextView value = second.findViewById(R.id.GI).findViewById(R.id.jc);
        assertEquals("d5", name.getText().toString());
        assertEquals("v5", value.getText().toString());
        // The stats replace the live-duration fallback, which only a failed request shows.
        TextView firstOfFirstRow = rows.getChildAt(0).findViewById(R.id.GI).findViewById(R.id.gc);
        assertEquals("d1", firstOfFirstRow.getText().toString());
    }
}
