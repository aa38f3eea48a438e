package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.live.quit.caption.ChatEndCaption;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Room chat messages read from the "extends" JSON of their push. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomChatBeanTest {

    @Test
    public void fansGroupSignRemindReadsDisturbOnlyFromAnObject() throws Exception {
        ChatFansGroupSignRemind remind = new ChatFansGroupSignRemind();
        assertTrue(remind.parseExtends(280, new JSONObject(
                "{\"anchor\":\"a-9\",\"disturb\":{\"mode\":\"quiet\",\"expire\":600}}")));
        assertEquals("a-9", remind.anchor);
        assertEquals("quiet", remind.disturb.mode);
        assertEquals(600, remind.disturb.expire);

        ChatFansGroupSignRemind wrongType = new ChatFansGroupSignRemind();
        assertTrue(wrongType.parseExtends(280, new JSONObject("{\"disturb\":\"quiet\"}")));
        assertNull(wrongType.disturb);
        assertEquals("", wrongType.anchor);
    }

    @Test
    public void proomIncomeSkipsEntriesThatAreNoObjects() throws Exception {
        ChatPRoomInComeBean income = new ChatPRoomInComeBean();
        income.parseExtends(209, new JSONObject(
                "{\"list\":[{\"uid\":\"u1\",\"count\":\"120\",\"is_hidden_count\":true},7,{\"uid\":\"u2\"}]}"));
        assertEquals(2, income.mIncomeList.size());
        assertEquals(120, income.mIncomeList.get(0).count);
        assertTrue(income.mIncomeList.get(0).is_hidden_count);
        assertEquals(0, income.mIncomeList.get(1).count);
    }

    @Test
    public void contributeRankWithoutFirstPlaceIsDropped() throws Exception {
        ChatContributeRankInfo rank = new ChatContributeRankInfo();
        assertFalse(rank.parseExtends(364, new JSONObject("{\"top1Info\":\"none\"}")));
        ChatContributeRankInfo shown = new ChatContributeRankInfo();
        assertTrue(shown.parseExtends(364, new JSONObject(
                "{\"top1Info\":{\"nickname\":\"Kai\",\"resourceUrl\":\"https://x/e.svga\"}}")));
        assertEquals("Kai", shown.top1Info.nickname);
    }

    @Test
    public void endCaptionGroupsComeInGiftWatchFansOrder() throws Exception {
        ChatEndCaption caption = new ChatEndCaption();
        assertTrue(caption.parseExtends(230, new JSONObject(
                "{\"fans\":[{\"uid\":\"3\",\"nickname\":\"\"}],\"gift\":[{\"uid\":\"1\",\"nickname\":\"Ann\"},\"x\"]}")));
        assertEquals(2, caption.captionGroups.size());
        assertEquals("Ann", caption.captionGroups.get(0).getNames().get(0));
        // an empty nickname shows the uid
        assertEquals("3", caption.captionGroups.get(1).getNames().get(0));

        assertFalse(new ChatEndCaption().parseExtends(230, new JSONObject("{\"gift\":[]}")));
    }

    @Test
    public void exceedRankNamesItsSubtypeAndFallsBack() throws Exception {
        ChatExceedRank rank = new ChatExceedRank();
        assertTrue(rank.parseExtends(134, new JSONObject(
                "{\"top\":{\"sender\":{\"uid\":\"9\",\"nickname\":\"Top\"}},\"subtype\":5}")));
        assertEquals("9", rank.topSender.getUid());
        assertEquals("#704922", rank.getFontColor());
        assertEquals(com.bralefen.R.drawable.q8, rank.getResInt());

        ChatExceedRank noTop = new ChatExceedRank();
        assertFalse(noTop.parseExtends(134, new JSONObject("{\"subtype\":2}")));
        assertEquals(com.bralefen.R.drawable.d, noTop.getResInt());
    }
}
