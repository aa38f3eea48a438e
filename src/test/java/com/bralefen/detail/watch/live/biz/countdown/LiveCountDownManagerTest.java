package com.bralefen.detail.watch.live.biz.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.ChatCountDownChat;
import com.bralefen.countdown.CountdownManager;
import com.bralefen.countdown.info.TimerInfo;
import com.bralefen.eventbusbean.ChatCountDownChat370;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A count-down chat starts the room's countdown once; a page asking for it gets the time left; expiry removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveCountDownManagerTest {

    @After
    public void tearDown() {
        CountdownManager.getInstance().getTimerMap().clear();
        CountdownManager.getInstance().getCountdownTasks().clear();
        CountdownManager.getInstance().setActive(false);
    }

    @Test
    public void chatStartsCountdownThatPagesCanAskForUntilItExpires() throws Exception {
        List<Message> expired = new ArrayList<>();
        WeakHandler.IHandler owner = msg -> expired.add(Message.obtain(msg));
        WeakHandler handler = new WeakHandler(owner, Looper.getMainLooper());
        List<String> started = new ArrayList<>();
        LiveCountDownManager manager = new LiveCountDownManager(handler, (id, total) -> started.add(id + ":" + total));

        ChatCountDownChat chat = new ChatCountDownChat();
        chat.parseExtends(0, new JSONObject(
                "{\"list\":[{\"count_down_id\":\"c1\",\"target\":60,\"action\":\"watch_current_live\"}]}"));
        CountdownManager.getInstance().setPaused(false); // a room that an earlier test paused leaves it paused
        CountdownManager.getInstance().setActive(true);
        List<TimerInfo> answers = new ArrayList<>();
        CountdownManager.getInstance().requestCountDown("c1", answers::add);

        manager.handleCountDownChat(new ChatCountDownChat370(chat));
        manager.handleCountDownChat(new ChatCountDownChat370(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(List.of("c1:60"), started);
        assertEquals(1, answers.size());
        assertEquals(60_000, answers.get(0).countdowntime);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals(1, expired.size());
        manager.removeCountDown(expired.get(0));
        assertNull(CountdownManager.getInstance().getTimerMap().get("c1"));
    }
}
