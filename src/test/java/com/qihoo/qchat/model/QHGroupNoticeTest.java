package com.qihoo.qchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A group reads who edited its notice, and a copied group keeps its contact fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QHGroupNoticeTest {

    @Test
    public void noticeModifierIsReadFromItsJson() throws Exception {
        QHGroup group = new QHGroup();
        group.parseNoticeModifyInfo(new JSONObject(
                "{\"uid\":\"1001\",\"nickname\":\"Lin\",\"avatar\":\"https://x/a.png\",\"time\":1700000000}"));
        GroupNoticeModifierInfo info = group.getModifierInfo();
        assertEquals("1001", info.uid);
        assertEquals("Lin", info.nickname);
        assertEquals(1700000000L, info.modTime);

        // a missing avatar reads as empty, a time that is not a number as 0
        group.parseNoticeModifyInfo(new JSONObject("{\"uid\":\"1002\",\"time\":\"yesterday\"}"));
        assertEquals("", group.getModifierInfo().avatar);
        assertEquals(0L, group.getModifierInfo().modTime);

        group.parseNoticeModifyInfo(null);
        assertNull(group.getModifierInfo());
    }

    @Test
    public void clonedGroupKeepsIdNameAndAvatar() {
        QHGroup group = new QHGroup();
        group.setId(77);
        group.setGroupName("Night owls");
        group.setAvatar("https://x/g.png");
        QHGroup copy = new QHGroup();
        copy.cloneQHGroup(group);
        assertEquals(77, copy.getId());
        assertEquals("Night owls", copy.getGroupName());
        assertEquals("https://x/g.png", copy.getAvatar());
    }
}
