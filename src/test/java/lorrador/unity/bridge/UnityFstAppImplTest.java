package lorrador.unity.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import lorrador.core.game.runtime.unity.command.CommandListener;
import tech.renlefen.mgp.core.ISudFSMMG;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;

/** A loaded Unity game as the app drives it: states before the game is ready, and its destroy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityFstAppImplTest {

    private final List<String> events = new ArrayList<>();

    private UnityFstAppImpl newGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ISudFSMMG fsmmg = () -> events.add("destroyed");
        return new UnityFstAppImpl(activity, 7L, fsmmg, new FrameLayout(activity), new CommandListener(fsmmg));
    }

    @Test
    public void stateBeforeGameObjectReadyFailsAndIsKept() throws Exception {
        UnityFstAppImpl game = newGame();
        game.notifyStateChange("a2ms-test", "{\"a\":1}", new ISudListenerNotifyStateChange() {
            @Override
            public void onSuccess(String dataJson) {
                events.add("success");
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                events.add("failure " + retCode + " " + retMsg);
            }
        });
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("failure -1 "));
        JSONObject msg = new JSONObject(events.get(0).substring("failure -1 ".length()));
        assertEquals("SudMGSDK GameObject not ready", msg.getString("ret_msg"));
        assertEquals("{\"a\":1}", ((CommandListener) game.stateStore).appStates.get("a2ms-test"));
    }

    @Test
    public void destroyTellsTheListenerOnce() {
        UnityFstAppImpl game = newGame();
        assertTrue(game.destroyMG());
        assertTrue(game.destroyMG());
        assertEquals(1, events.size());
        assertEquals("destroyed", events.get(0));
        assertNull(game.stateStore);
        assertEquals("", game.getPlayerState("x", ""));
    }
}
