package com.bralefen.detail.refactor.livefeature.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Rect;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftCenter;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftContainer;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A party room's small gifts go to their receivers' seat covers, as the room (the center) gives them. */
@RunWith(RobolectricTestRunner.class)
public class ProomSmallGiftManagerTest {

    /** A seat cover that keeps the labels it shows. */
    static class Cover implements IProomVideoCover {
        final List<ChatGift> labels = new ArrayList<>();

        public Rect getPosRect() {
            return new Rect();
        }

        public void clearAll() {
            labels.clear();
        }

        public void showGiftLabel(ChatGift chatGift) {
            labels.add(chatGift);
        }

        public void hideLabels() {
            labels.clear();
        }
    }

    /** The room: the seats by user. */
    static class Room implements IProomSmallGiftCenter {
        final Map<String, Cover> covers = new HashMap<>();

        public IProomSmallGiftContainer getSmallGiftContainer() {
            return null;
        }

        public IProomVideoCover getVideoCover(String uid) {
            return covers.get(uid);
        }

        public boolean hasVideoCover(String uid) {
            return covers.containsKey(uid);
        }

        public int getGiftRootHeight() {
            return 0;
        }
    }

    private static ChatGift giftTo(String uid) {
        ChatGift gift = new ChatGift();
        gift.mReceiver = new AuchorBean();
        gift.mReceiver.uid = uid;
        return gift;
    }

    @After
    public void releaseManager() {
        ProomSmallGiftManager.getInstance().release();
    }

    @Test
    public void giftsShowOnTheReceiversSeatsUntilTheSeatsChange() {
        Room room = new Room();
        Cover seatA = new Cover();
        Cover seatB = new Cover();
        room.covers.put("a", seatA);
        room.covers.put("b", seatB);
        ProomSmallGiftManager manager = ProomSmallGiftManager.getInstance();
        manager.setCenter(room);

        ChatGift toA = giftTo("a");
        manager.addGift(null, toA);
        manager.addGift(null, giftTo("nobody"));
        manager.addGift(null, giftTo("b"));
        assertEquals(1, seatA.labels.size());
        assertEquals(toA, seatA.labels.get(0));
        assertEquals(1, seatB.labels.size());

        manager.removeUser("b");
        assertEquals(0, seatB.labels.size());
        assertEquals(1, seatA.labels.size());

        manager.onLayoutChanged();
        assertEquals(0, seatA.labels.size());
    }

    @Test
    public void aReleasedManagerPlaysNothingAndTheNextRoomGetsANewOne() {
        Room room = new Room();
        Cover seat = new Cover();
        room.covers.put("a", seat);
        ProomSmallGiftManager old = ProomSmallGiftManager.getInstance();
        old.setCenter(room);
        old.release();

        old.addGift(null, giftTo("a"));
        assertEquals(0, seat.labels.size());
        assertNotSame(old, ProomSmallGiftManager.getInstance());
    }
}
