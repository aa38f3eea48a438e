package com.bralefen.detail.fly;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlyManagerTest {

    private FlyView lane;
    private FlyManager manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        lane = new FlyView(activity);
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(lane);
        manager = new FlyManager(Collections.singletonList(lane), true);
    }

    private static ChatMsg msg(String uid, String text) {
        ChatMsg msg = new ChatMsg();
        msg.mAuthorBean = new AuchorBean();
        msg.mAuthorBean.uid = uid;
        msg.text = text;
        return msg;
    }

    @Test
    public void firstItemFliesAtOnceAndGiftsJumpTheQueue() {
        manager.addChatText(msg("u1", "hello"));
        FlyItemView flying = (FlyItemView) lane.getChildAt(0);
        assertEquals("u1", flying.flyItem.user.uid);

        manager.addChatText(msg("u2", "second"));
        manager.addGiftMsg(msg("u3", "gift"));
        assertEquals(2, manager.pendingCount());
        assertEquals("u3", manager.nextItem(lane).user.uid);
    }

    @Test
    public void pausedManagerQueuesAndStartsOnResume() {
        manager.setPaused(true);
        manager.addChatText(msg("u1", "hello"));
        assertEquals(0, lane.getChildCount());
        assertEquals(1, manager.pendingCount());

        manager.setPaused(false);
        assertEquals(0, manager.pendingCount());
        assertEquals("u1", ((FlyItemView) lane.getChildAt(0)).flyItem.user.uid);
    }
}
