package com.bralefen.bar.widget.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bar.R;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bar's game panel: showing it loads BarGame/GAME_LIST into its grid and reports itself shown. */
@RunWith(RobolectricTestRunner.class)
public class BarGameGroupTest {
    private static BackendStandIn backend;
    private static File answer;

    public static class Host extends FragmentActivity implements BarGameGroup.BarGameDialogListener {
        final List<String> states = new ArrayList<>();

        @Override
        public void onGameDialogShowChanged(boolean showing, int height, int dialogType) {
            states.add(showing + ":" + (height > 0) + ":" + dialogType);
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        answer = new File(data, "BarGame/GAME_LIST.json");
        answer.getParentFile().mkdirs();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static View showPanel(Host host, String body) throws Exception {
        Files.write(answer.toPath(), body.getBytes(StandardCharsets.UTF_8));
        new BarGameGroup(host.getSupportFragmentManager()).showPanel("u1", null);
        shadowOf(Looper.getMainLooper()).idle();
        BarGamePanel panel = null;
        long end = System.currentTimeMillis() + 10_000;
        View progress = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!host.getSupportFragmentManager().getFragments().isEmpty()) {
                panel = (BarGamePanel) host.getSupportFragmentManager().getFragments().get(0);
                progress = panel.getView().findViewById(R.id.bar_game_progressbar);
                if (progress.getVisibility() == View.GONE) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        assertEquals(View.GONE, progress.getVisibility());
        return panel.getView();
    }

    @Test
    public void showingListsTheGamesAndReportsThePanel() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View root = showPanel(host, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"res\":["
                + "{\"gameid\":\"g1\",\"title\":\"Dice\",\"icon\":\"\",\"lock\":0},"
                + "{\"gameid\":\"g2\",\"title\":\"Cards\",\"icon\":\"\",\"lock\":1}]}}");
        RecyclerView list = root.findViewById(R.id.bar_game_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Cards", ((TextView) second.findViewById(R.id.bar_game_item_tv)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.bar_game_item_lock).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bar_game_panel_error).getVisibility());
        assertTrue(host.states.toString(), host.states.contains("true:true:1"));
    }

    @Test
    public void anErrnoShowsTheErrorViewAndAnEmptyListTheEmptyView() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View root = showPanel(host, "{\"errno\":500,\"errmsg\":\"busy\",\"data\":{}}");
        assertEquals(View.VISIBLE, root.findViewById(R.id.bar_game_panel_error).getVisibility());

        Host other = Robolectric.buildActivity(Host.class).setup().get();
        View empty = showPanel(other, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"res\":[]}}");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.bar_game_panel_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.bar_game_panel_error).getVisibility());
    }
}
