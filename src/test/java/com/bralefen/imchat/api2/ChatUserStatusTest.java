package com.bralefen.imchat.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshot;
import com.google.gson.Gson;

import org.junit.Test;

/** A chat user's status read from the server's map: online state and the vip card it shows. */
public class ChatUserStatusTest {

    private static final String JSON = "{\"refreshTime\":1700000000,\"chatUser\":{"
            + "\"1001\":{\"refreshTime\":1700000000,\"online_show\":1,\"is_living\":false,"
            + "\"vipCard\":{\"expireText\":\" 2025-12-31 \",\"color\":\"#FF5A5F\",\"icon\":\"https://x/v.png\"}},"
            + "\"1002\":{\"refreshTime\":1700000000,\"online_show\":\"2\",\"is_living\":true}}}";

    @Test
    public void vipCardBecomesTheMemberSnapshot() {
        ChatUserStatusMap map = new Gson().fromJson(JSON, ChatUserStatusMap.class);
        ChatUserStatus vip = map.getStatus("1001");
        assertTrue(vip.isOnline());
        JiaoyouCardSnapshot card = vip.toVipCardSnapshot();
        assertTrue(card.isMember());
        assertEquals("https://x/v.png", card.getBadgeIconUrl());
        assertEquals("#FF5A5F", card.getNicknameColor());
        assertEquals("2025-12-31", card.getExpireText());

        // no vip card: not a member; a number sent as text still reads as the online state
        ChatUserStatus plain = map.getStatus("1002");
        assertFalse(plain.isOnline());
        assertFalse(plain.toVipCardSnapshot().isMember());
        assertNull(plain.toVipCardSnapshot().getBadgeIconUrl());
        assertNull(map.getStatus(""));
    }
}
