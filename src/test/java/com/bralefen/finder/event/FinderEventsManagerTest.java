package com.bralefen.finder.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FinderEventsManagerTest {

    /** A gift sent in a room reaches the analytics layer with the room's data and the gift's values. */
    @Test
    public void sentGiftGoesThroughFinderWithRoomData() {
        ShadowLog.clear();
        LiveRoomCommonEventData room = new LiveRoomCommonEventData("L9", "A7", "home", "video", 3, null, null, true);
        FinderEventsManager.reportSendGift(room.copy(null), "g42", 2, 20f, "hot", 1, "A7", 1, 65L, "r1");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLog");
        assertFalse(logs.isEmpty());
        String msg = logs.get(logs.size() - 1).msg;
        assertTrue(msg, msg.startsWith("room_send_present_success "));
        assertTrue(msg, msg.contains("\"live_id\":\"L9\"") && msg.contains("\"gift_id\":\"g42\"")
                && msg.contains("\"is_follow\":\"1\"") && msg.contains("\"watch_time\":\"65\""));
    }

    /** copy(null) keeps the follow state; a given value replaces it. */
    @Test
    public void copyKeepsOrReplacesFollowed() {
        LiveRoomCommonEventData room = new LiveRoomCommonEventData("L9", "A7", "", "", -1, null, null, true);
        assertTrue(room.copy(null).getFollowed());
        assertFalse(room.copy(false).getFollowed());
        assertEquals("L9", room.copy(false).getLiveId());
    }
}
