package com.bralefen.detail.refactor.gamefeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.prinono.zego.PlayBottomView;
import com.prinono.zego.PlayView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game room's page: being kicked out of the room closes the page with the message's text; the
 * bottom bar's close button reaches the room's close listener once the page has bound the bar; the
 * room asks for its anchor's fast gift as the live room does and puts it on the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBaseTest {

    @Test
    public void kickOutClosesTheRoomWithItsText() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        GameBase game = new GameBase();
        game.playView = new PlayView(controller.get());
        GameStateBean state = new GameStateBean();
        state.mLiveFeed = new LiveFeed();
        state.mLiveFeed.relateid = "r1";
        state.mAuthorBean = new AuchorBean();
        state.mAuthorBean.uid = "a1";
        game.initData(state);
        assertEquals("r1", game.getRoomId());

        ChatKickOut kick = new ChatKickOut();
        kick.type = 37;
        kick.text = "你已被请出直播间";
        game.handleChatMessage(kick);

        assertTrue(controller.get().isFinishing());
        assertEquals("你已被请出直播间", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void barCloseButtonClosesTheRoom() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        GameBase game = new GameBase();
        game.playView = new PlayView(controller.get());
        final List<Boolean> closes = new ArrayList<>();
        game.playView.closeLiveListener = new PlayView.OnCloseLiveClickListener() {
            @Override
            public void onCloseLive(String roomId, String leaverId, String feedId) {
            }

            @Override
            public void onCloseClick(boolean fromUser) {
                closes.add(fromUser);
            }
        };
        PlayBottomView bar = new PlayBottomView(controller.get());
        game.bottomActionManager = new PlayBottomActionManager(bar, controller.get());
        bar.getCloseButton().performClick();
        assertTrue(closes.isEmpty());

        game.reset();
        bar.getCloseButton().performClick();
        assertEquals(1, closes.size());
        assertFalse(closes.get(0));
        game.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void openingTheRoomPutsTheAnchorsFastGiftOnTheBar() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        new File(data, "WALLET").mkdirs();
        Files.write(new File(data, "WALLET/FAST_GIFT.json").toPath(),
                "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"giftid\":\"g1\",\"amount\":1}}".getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = TestBackend.start(data);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        GameBase game = new GameBase();
        game.playView = new PlayView(controller.get());
        game.bottomActionManager = new PlayBottomActionManager(new PlayBottomView(controller.get()), controller.get());
        game.fastGiftManager = FastGiftManager.Companion.getInstance();
        GameStateBean state = new GameStateBean();
        state.mLiveFeed = new LiveFeed();
        state.mLiveFeed.relateid = "r1";
        state.mAuthorBean = new AuchorBean();
        state.mAuthorBean.uid = "a1";
        try {
            game.initData(state);
            long end = System.currentTimeMillis() + 10_000;
            while (game.bottomActionManager.getFastGift() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("g1", game.bottomActionManager.getFastGift().giftid);
            String query = null;
            for (BackendStandIn.Recorded request : backend.requests()) {
                if (request.path.equals("/WALLET/FAST_GIFT")) {
                    query = request.query;
                }
            }
            assertTrue(query, query.contains("uid=a1") && query.contains("liveid=r1") && query.contains("proomid="));
            assertFalse(query, query.contains("from="));
        } finally {
            TestBackend.stop(backend);
            game.destroy();
            controller.pause().stop().destroy();
        }
    }
}
