package com.bralefen.detail.refactor.livefeature.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.ChatRenqiRedPacket;
import com.bralefen.bean.chat.ChatWorldRedPacket;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.prinono.zego.RedPacketSubscriptCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RedPacketGroupTest {

    private final List<String> calls = new ArrayList<>();
    private RedPacketGroup group;

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    @Before
    public void setUp() {
        group = new RedPacketGroup();
        group.init(null, recorder(RedPacketSubscriptCallback.class), null, null);
        group.setOnRedPacketListener(recorder(RedPacketGroup.OnRedPacketListener.class));
        group.setRelateId("feed1");
    }

    private static ChatWorldRedPacket world(String tsId) {
        ChatWorldRedPacket chat = new ChatWorldRedPacket();
        chat.worldRedPacket = new WorldRedPacketItemBean();
        chat.worldRedPacket.ts_id = tsId;
        return chat;
    }

    private static ChatRenqiRedPacket renqi(String tsId, String feedId) {
        ChatRenqiRedPacket chat = new ChatRenqiRedPacket();
        chat.renqiRedPacketInfo = new RenqiRedPacketInfo();
        chat.renqiRedPacketInfo.tsId = tsId;
        chat.renqiRedPacketInfo.feedId = feedId;
        return chat;
    }

    @Test
    public void worldPacketFromChatIsShownOnceAndOpensFromTheWidget() {
        group.handleChat(world("w1"));
        group.handleChat(world("w1"));

        long notices = calls.stream().filter(c -> c.startsWith("showNotice")).count();
        assertEquals(1, notices);
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("updateWorldRedPacket") && c.endsWith(", feed1]")));
        assertTrue(group.hasRedPacket());

        calls.clear();
        group.showWidgetRedPacket();
        assertTrue(group.isShowing());
        assertTrue(calls.get(0).startsWith("onRedPacketItem"));
        assertTrue(calls.contains("setRotateLock[true]"));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("showRedPacketDialog[true") && c.endsWith("null, false]")));

        calls.clear();
        group.dismiss();
        assertFalse(group.isShowing());
        assertEquals(Arrays.asList("setRotateLock[false]", "onRedPacketDismiss"), calls);
    }

    @Test
    public void relateAuthorOpensOnlyAPacketOfThisFeedAndStatusNothingEndsThem() {
        group.handleChat(renqi("r1", "other"));
        assertFalse(group.handleRelateAuthor());
        assertFalse(group.isShowing());

        group.handleChat(renqi("r2", "feed1"));
        assertTrue(group.handleRelateAuthor());
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("showRedPacketDialog") && c.endsWith(", true]")));

        calls.clear();
        group.updateStatus(RenqiRedPacketInfo.RedPacketStatus.NOTHING, "a", "feed1");
        assertTrue(calls.contains("onRedPacketEnd"));
        // r1 belongs to another feed and stays.
        assertTrue(group.hasRedPacket());
        group.reset();
        assertFalse(group.hasRedPacket());
    }

    @Test
    public void subscriptHearsEachPacketKindThroughItsOwnCallback() {
        List<String> heard = new ArrayList<>();
        RedPacketGroup room = new RedPacketGroup();
        room.init(null, (RedPacketSubscriptCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RedPacketSubscriptCallback.class}, (proxy, method, args) -> {
                    heard.add(method.getDeclaringClass().getSimpleName() + "." + method.getName());
                    return null;
                }), null, null);
        room.setRelateId("feed1");

        room.handleChat(world("w1"));
        room.handleChat(renqi("r1", "feed1"));

        assertEquals(Arrays.asList("WorldRedPacketCallback.configWorldRedPacketSkin",
                "WorldRedPacketCallback.updateWorldRedPacket", "RenqiRedPacketCallback.setRenqiRedPacketTime",
                "RenqiRedPacketCallback.updateRenqiRedPacketStatus"), heard);
    }
}
