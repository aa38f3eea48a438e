package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.engine.utils.JSONUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Chat messages of the live room read from their "extends" JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatBeanParseTest {

    @Test
    public void worldRedPacketReadsOnlyItsTwoTypes() throws Exception {
        JSONObject json = new JSONObject("{\"ts_id\":\"rp-77\",\"title\":\"Lucky\"}");
        ChatWorldRedPacket chat = new ChatWorldRedPacket();
        chat.roomId = "room-5";
        assertTrue(chat.parseExtends(145, setType(chat, 145, json)));
        assertEquals("rp-77", chat.worldRedPacket.ts_id);
        // without "liveid" the relate id falls back to the room
        assertEquals("room-5", chat.mRelateId);

        ChatWorldRedPacket other = new ChatWorldRedPacket();
        assertFalse(other.parseExtends(9, setType(other, 9, json)));
        assertNull(other.worldRedPacket);
    }

    @Test
    public void ruleVersionsCompareAsNumbersAndBoundsAreInclusive() {
        ChatRuleBean rule = JSONUtils.fromJson(ChatRuleBean.class,
                "{\"list_id\":\"r1\",\"v\":{\"min\":\"5.2.0\",\"max\":\"5.4\"},"
                        + "\"term\":{\"level\":{\"min\":10,\"max\":20}},\"receiver\":[\"vip\"]}");
        assertTrue(rule.passRule("5.4.0", "u1", 20, null, null));
        assertTrue(rule.passRule("5.2", "u1", 10, null, null));
        assertFalse(rule.passRule("5.10.0", "u1", 15, null, null));
        assertFalse(rule.passRule("5.3", "u1", 9, null, null));
        // a listed receiver passes whatever its version; a shown list id skips the level check
        assertTrue(rule.passRule("4.0", "vip", 1, null, null));
        assertTrue(rule.passRule("5.3", "u1", 1, null, Collections.singletonList("r1")));
    }

    @Test
    public void activityIconAndDragonMountSurviveAParcel() throws Exception {
        ChatActivityIcon icon = new ChatActivityIcon();
        icon.roomId = "room-5";
        icon.parseExtends(0, new JSONObject("{\"from\":7}"));
        Parcel parcel = Parcel.obtain();
        icon.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChatActivityIcon iconBack = ChatActivityIcon.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7, iconBack.getActivityId());
        assertEquals(7, iconBack.getJson().optInt("from"));
        assertEquals("room-5", iconBack.roomId);

        ChatEmperorDragonBegin dragon = new ChatEmperorDragonBegin();
        dragon.parseExtends(0, new JSONObject("{\"usersImg\":\"a.png\",\"mount\":{\"id\":\"m9\"}}"));
        parcel = Parcel.obtain();
        dragon.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChatEmperorDragonBegin dragonBack = ChatEmperorDragonBegin.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("m9", dragonBack.mount.id);
    }

    @Test
    public void leaveSaveReadsBackItsBaseFields() {
        ChatLeaveSave save = new ChatLeaveSave();
        save.type = 410;
        save.roomId = "room-5";
        Parcel parcel = Parcel.obtain();
        save.writeToParcel(parcel, 0);
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        ChatLeaveSave back = ChatLeaveSave.CREATOR.createFromParcel(parcel);
        int next = parcel.readInt();
        parcel.recycle();
        assertEquals(410, back.type);
        assertEquals("room-5", back.roomId);
        assertEquals(42, next);
    }

    @Test
    public void playPagKeepsItsBaseFieldsAndPayloadThroughAParcel() throws Exception {
        ChatPlayPag pag = new ChatPlayPag();
        pag.type = 406;
        pag.roomId = "room-5";
        pag.parseExtends(406, new JSONObject("{\"pag\":\"a.pag\"}"));
        Parcel parcel = Parcel.obtain();
        pag.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChatPlayPag back = ChatPlayPag.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(406, back.type);
        assertEquals("room-5", back.roomId);
        assertEquals("a.pag", back.getPlayPagJson().optString("pag"));
    }

    private static JSONObject setType(BaseChat chat, int type, JSONObject json) {
        chat.type = type;
        return json;
    }
}
