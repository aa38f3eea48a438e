package com.bralefen.detail.refactor.livefeature;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicGroup;
import com.prinono.zego.PlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The party room: the bar's gift button asks the room's seats for a receiver before the panel opens. */
@RunWith(RobolectricTestRunner.class)
public class LivePRoomBaseTest {

    @Test
    public void giftButtonWithNoAnchorOnTheSeatsTellsTheViewerToWait() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        LivePRoomBase room = new LivePRoomBase();
        room.playView = new PlayView(controller.get());
        room.linkMicGroup = new LinkMicGroup();

        room.onGiftButtonClick("bar");

        assertEquals("主播正在来的路上，请稍后再送礼物", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
