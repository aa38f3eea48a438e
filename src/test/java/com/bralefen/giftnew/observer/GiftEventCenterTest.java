package com.bralefen.giftnew.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class GiftEventCenterTest {

    @Test
    public void postedEventReachesRegisteredObserversUntilRemoved() {
        GiftEventCenter center = new GiftEventCenter();
        List<String> got = new ArrayList<>();
        GiftEventObserver a = e -> got.add("a:" + e.type);
        GiftEventObserver b = e -> got.add("b:" + e.type);
        center.addObserver(a);
        center.addObserver(b);
        center.addObserver(a);

        GiftEvent selected = GiftEvent.createWithData(GiftEvent.TYPE.SELECTED_GIFT, "test", 7);
        center.postEvent(selected);
        center.removeObserver(a);
        center.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "test"));

        assertEquals(List.of("a:SELECTED_GIFT", "b:SELECTED_GIFT", "b:HIDE_GIFT_VIEW"), got);
        assertSame(7, selected.data);
    }

    @Test
    public void observerMayRemoveItselfWhileAnEventIsDelivered() {
        GiftEventCenter center = new GiftEventCenter();
        List<String> got = new ArrayList<>();
        center.addObserver(new GiftEventObserver() {
            @Override
            public void onGiftEvent(GiftEvent event) {
                got.add("once");
                center.removeObserver(this);
            }
        });
        center.addObserver(e -> got.add("always"));

        center.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "test"));
        center.postEvent(GiftEvent.create(GiftEvent.TYPE.RESET_SEND_BUTTON, "test"));

        assertEquals(List.of("once", "always", "always"), got);
    }

    @Test
    public void destroyDropsAllObservers() {
        GiftEventCenter center = new GiftEventCenter();
        List<GiftEvent> got = new ArrayList<>();
        center.addObserver(got::add);
        center.destroy();
        center.postEvent(GiftEvent.create(GiftEvent.TYPE.ACTIVITY_DESTROY, "test"));
        assertEquals(0, got.size());
    }
}
