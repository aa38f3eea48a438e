package com.bralefen.detail.watch;

import static com.bralefen.standin.TestLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.LivePlayerService;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.countdown.CountdownManager;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.dylayout.utils.DyUtils;
import com.bralefen.guard.dialog.VirtualGuardDialog;
import com.bralefen.pk.dialog.MultiAcceptDialog;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.push.service.BusinessHJChatDispatcherKt;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.views.H5PluginWebView;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live room's features as the room's sync pull, its pushes and its plugin page bring them:
 * the guard sync's pendant, whose image opens the guard panel with its battle gifts' prices; the
 * plugin page that a push switches to; the link invitation that the page asks the room for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomFeaturesTest {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        File data = Files.createTempDirectory("backend").toFile();
        write(data, "FEED/url.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"type\":1,\"author\":{\"uid\":\"u1\",\"nickname\":\"小明\","
                + "\"avatar\":\"\"},\"feed\":{\"relateid\":\"r1\",\"title\":\"晚安电台\",\"sn\":\"sn_r1\",\"all_link\":\"Y\"}}}");
        write(data, "VirtualPK/GUARD_TAB.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"occupyMessage\":{\"nickname\":\"Kai\"},"
                + "\"giftList\":[{\"giftId\":\"g1\",\"name\":\"Sword\",\"amount\":10},{\"giftId\":\"g2\",\"name\":\"Bow\",\"amount\":20}]}}");
        write(data, "Sync/URL.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"imageOccupy\":{\"id\":\"r1\",\"v\":1,\"exists\":true,"
                + "\"callfreq\":30,\"data\":{\"uid\":\"u3\",\"nickname\":\"Mia\",\"liveId\":\"u1\",\"endTime\":0}}}}");
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    /**
     * The room leaves process-wide state: its top inset in DyUtils, the countdowns paused by its onStop and
     * the render clock paused by the link fragment's onPause.
     */
    @After
    public void resetRoomState() {
        DyUtils.INSTANCE.setWindowInsets(0);
        CountdownManager.getInstance().setPaused(false);
        com.bralefen.video_render.engine.VideoRenderEngine.INSTANCE.resumeRender();
    }

    private static void write(File data, String path, String json) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens live r1 through ActivityJumpCenter and starts the watch screen it asks for. */
    private static ActivityController<WatchesList2Activity> openRoom() {
        Application app = ApplicationProvider.getApplicationContext();
        BaseApplication.init(app);
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app);
        ComponentName service = new ComponentName(app, LivePlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, new Binder());
        Robolectric.buildActivity(ActivityJumpCenter.class,
                new Intent(app, ActivityJumpCenter.class).putExtra(ActivityJumpCenter.EXTRA_LIVE_ID, "r1")).setup();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<WatchesList2Activity> controller = Robolectric.buildActivity(WatchesList2Activity.class, started[0]).setup();
        idleUntil(() -> text(controller.get().getWindow().getDecorView(), "小明") != null);
        return controller;
    }

    private static void close(ActivityController<WatchesList2Activity> controller) {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A room message as the chat room's push hands it on. */
    private static void arrive(String json) {
        ChatEventMessage message = ChatEventMessage.obtain();
        message.action = 100;
        message.roomId = "r1";
        message.content = json;
        BusinessHJChatDispatcherKt.dispatchChat(ChatFactory.createChat(message));
    }

    private static View text(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = text(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theRoomsFirstSyncPullShowsTheGuardPendant() {
        ActivityController<WatchesList2Activity> controller = openRoom();
        View window = controller.get().getWindow().getDecorView();
        // the room starts its sync after its first frame's delayed posts: the clock moves on too
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text(window, "Mia") != null;
        });
        assertNotNull(text(window, "Mia"));
        close(controller);
    }

    @Test
    public void theGuardSyncShowsThePendantWhoseImageOpensTheGuardPanelWithItsPrices() {
        ActivityController<WatchesList2Activity> controller = openRoom();
        View window = controller.get().getWindow().getDecorView();
        arrive("{\"type\":235,\"roomid\":\"r1\",\"extends\":{\"imageOccupy\":{\"id\":\"r1\",\"v\":2,\"exists\":true,"
                + "\"data\":{\"uid\":\"u2\",\"nickname\":\"Kai\",\"liveId\":\"u1\",\"endTime\":0}}}}");
        idleUntil(() -> text(window, "Kai") != null);
        assertNotNull(text(window, "Kai"));
        text(window, "守护").performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VirtualGuardDialog
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "20钻") != null);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof VirtualGuardDialog && panel.isShowing());
        assertNotNull(text(panel.getWindow().getDecorView(), "10钻"));
        panel.dismiss();
        close(controller);
    }

    @Test
    public void aPushSwitchesThePluginPageAndThePagesLinkInvitationOpensTheLinkDialog() throws ReflectiveOperationException {
        ActivityController<WatchesList2Activity> controller = openRoom();
        View window = controller.get().getWindow().getDecorView();
        arrive("{\"type\":105,\"roomid\":\"r1\",\"extends\":{\"isWan\":0,\"loadUrl\":\"https://h5.bralefen.com/pk.html\"}}");
        idleUntil(() -> find(window, H5PluginWebView.class) != null);
        WebView page = find(window, H5PluginWebView.class);
        assertEquals("https://h5.bralefen.com/pk.html?pVersion=1", page.getUrl());
        // the link's engine is there (DynamicLoaderMgr's ready folder); the page's script asks for the
        // invitation, as window.h5plugin.postMessage does
        new File(GlobalFunctionsLite.getPluginDir(controller.get()), "lianmai").mkdirs();
        Object bridge = shadowOf(page).getJavascriptInterface("h5plugin");
        Method post = bridge.getClass().getMethod("postMessage", String.class, String.class, String.class);
        post.setAccessible(true);
        post.invoke(bridge, "showLinkMicInvitationView", "", "{\"live_id\":\"r1\",\"mode_list\":[\"audio\"]}");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MultiAcceptDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MultiAcceptDialog && dialog.isShowing());
        assertNotNull(text(dialog.getWindow().getDecorView(), "语音连麦"));
        dialog.dismiss();
        close(controller);
    }
}
