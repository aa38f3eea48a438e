package com.bralefen.main.message.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.main.message.view.ChatStateItemView;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.user.UserUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The chat settings: they show the stored choices; a follow switch flips at once and sends both
 * follow options with the time zone; going invisible sends the invisible option and tells the
 * listener; turning say-hello away changes only once the server agrees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatStateDialogTest {

    private static BackendStandIn backend;
    private static File profiles;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        profiles = new File(data, "Login/UPDATE_PROFILES.json");
        profiles.getParentFile().mkdirs();
        Files.write(profiles.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static ChatStateDialog open() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatStateDialog dialog = new ChatStateDialog(activity);
        dialog.show();
        return dialog;
    }

    private static List<String> profileUpdates(int from) throws Exception {
        List<String> sent = new ArrayList<>();
        List<BackendStandIn.Recorded> all = backend.requests();
        for (int i = from; i < all.size(); i++) {
            if (all.get(i).path.endsWith("/Login/UPDATE_PROFILES")) {
                sent.add(URLDecoder.decode(all.get(i).body, "UTF-8"));
            }
        }
        return sent;
    }

    private static List<String> updates(int from) {
        try {
            return profileUpdates(from);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsStoredChoicesAndSendsEachChange() throws Exception {
        UserUtils.setInvisible(false);
        UserUtils.setFollowedSixinOn(true);
        UserUtils.setFollowedGiftOn(false);
        ChatStateDialog dialog = open();
        ImageView sixin = dialog.findViewById(R.id.w00);
        ImageView gift = dialog.findViewById(R.id.n00);
        ChatStateItemView online = dialog.findViewById(R.id.l8);
        assertEquals(R.drawable.S0, image(sixin));
        assertEquals(R.drawable.R0, image(gift));
        assertTrue(online.isOnline());

        int before = backend.requests().size();
        gift.performClick();
        assertTrue(UserUtils.isFollowedGiftOn());
        assertEquals(R.drawable.S0, image(gift));
        waitFor(() -> !updates(before).isEmpty());
        String sent = profileUpdates(before).get(0);
        assertTrue(sent, sent.contains("\"option_followed_sixin\":\"Y\""));
        assertTrue(sent, sent.contains("\"option_followed_gift\":\"Y\""));
        assertTrue(sent, sent.contains("\"timezone\":\"+"));

        List<Boolean> changed = new ArrayList<>();
        dialog.setListener(() -> changed.add(true));
        int beforeOnline = backend.requests().size();
        online.getChildAt(1).performClick();
        assertTrue(UserUtils.isInvisible());
        assertEquals(1, changed.size());
        waitFor(() -> !updates(beforeOnline).isEmpty());
        assertEquals("profiles={\"invisible\":\"Y\"}", profileUpdates(beforeOnline).get(0));
    }

    @Test
    public void sayHelloIsTurnedAwayOnlyOnceTheServerAgrees() throws Exception {
        UserUtils.setRejectSayHi(false);
        ChatStateDialog dialog = open();
        ImageView sayHello = dialog.findViewById(R.id.I00);
        assertEquals(R.drawable.R0, image(sayHello));

        int before = backend.requests().size();
        sayHello.performClick();
        assertFalse(UserUtils.isRejectSayHi());
        waitFor(() -> UserUtils.isRejectSayHi());
        assertTrue(UserUtils.isRejectSayHi());
        assertEquals(R.drawable.S0, image(sayHello));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("profiles={\"rejectSayHi\":\"Y\"}", profileUpdates(before).get(0));
    }
}
