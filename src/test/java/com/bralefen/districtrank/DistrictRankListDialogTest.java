package com.bralefen.districtrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.bralefen.R;
import com.bralefen.districtrank.dialog.DistrictRankListDialog;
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
import org.robolectric.shadows.ShadowLooper;

/** The district ranking dialog asks the backend for a district's ranking and lists it. */
@RunWith(RobolectricTestRunner.class)
public class DistrictRankListDialogTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        File answer = new File(data, "DistrictRank/RANK_LIST.json");
        answer.getParentFile().mkdirs();
        String body = "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"locationtext\":\"Lyon\","
                + "\"list\":[{\"uid\":\"1\",\"nickname\":\"a\",\"authorexp\":1200},{\"uid\":\"2\",\"nickname\":\"b\"}],"
                + "\"my\":{\"uid\":\"9\",\"nickname\":\"me\",\"myRank\":30,\"living\":true}}}";
        Files.write(answer.toPath(), body.getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Test
    public void reloadListsTheDistrictAndPinsTheOwnRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DistrictRankListDialog dialog = new DistrictRankListDialog(activity, null);
        View ownRow = dialog.findViewById(R.id.a7_);
        ListView list = dialog.findViewById(R.id.cbb);
        int footers = list.getFooterViewsCount();

        dialog.reload("d42", "anchor", "Rhone");
        assertEquals(View.GONE, ownRow.getVisibility());
        for (int i = 0; i < 100 && ownRow.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        BackendStandIn.Recorded request = backend.requests().get(0);
        assertEquals("/DistrictRank/RANK_LIST", request.path);
        assertTrue(request.query, request.query.contains("district=d42"));
        assertEquals(View.VISIBLE, ownRow.getVisibility());
        // two anchors plus the list's own header and footer; fewer than 20 adds the "places left" footer
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(footers + 1, list.getFooterViewsCount());
        assertEquals("Lyon", ((android.widget.TextView) dialog.findViewById(R.id.dkv)).getText().toString());
    }
}
