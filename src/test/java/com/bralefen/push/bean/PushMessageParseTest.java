package com.bralefen.push.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import com.bralefen.push.PushLiveForbiddenBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Push messages read from their JSON and carried through a parcel as BasePushMessage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageParseTest {

    @Test
    public void privilegePushTakesItsSenderAndKeepsTheEnvelopeInTheParcel() throws Exception {
        PushPrivilegeBean push = new PushPrivilegeBean();
        push.mType = 74;
        push.mTraceid = "tr-1";
        push.sendUserId = "receiver";
        push.parse(new JSONObject("{\"creatime\":\"1700000000\",\"sender\":{\"uid\":\"42\",\"nickname\":\"Bo\"}}"));
        assertEquals("42", push.sendUserId);

        Parcel parcel = Parcel.obtain();
        push.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PushPrivilegeBean copy = new PushPrivilegeBean(parcel);
        parcel.recycle();
        assertEquals(74, copy.mType);
        assertEquals("tr-1", copy.mTraceid);
        assertEquals("42", copy.sendUserId);
        assertEquals("Bo", copy.sender.nickname);
    }

    @Test
    public void malformedSenderLeavesTheSenderUnset() throws Exception {
        PushPrivilegeBean push = new PushPrivilegeBean();
        push.sendUserId = "receiver";
        push.parse(new JSONObject("{\"sender\":\"not a user\"}"));
        assertNull(push.sender);
        assertEquals("receiver", push.sendUserId);
    }

    @Test
    public void knightGroupPushWithWrongTypesAndNoEquipments() throws Exception {
        KnightGroupBefallingBean push = new KnightGroupBefallingBean();
        push.parse(new JSONObject("{\"liveid\":\"abc\",\"end_time\":1700000000,\"name\":\"K\","
                + "\"equipments\":{\"activity\":{\"mounts\":{\"id\":\"m9\",\"url\":\"https://img/m9.webp\"}}}}"));
        assertEquals(0, push.liveid);
        assertEquals(1700000000L, push.end_time);
        assertEquals("m9", push.equipments.activity.mounts.id);

        KnightGroupBefallingBean bare = new KnightGroupBefallingBean();
        bare.parse(new JSONObject("{\"name\":\"K\"}"));
        assertNull(bare.equipments);
        assertEquals("", bare.url);
    }

    @Test
    public void privateMessagePushesOfOneSenderShareOneNotification() throws Exception {
        PushMessageBean first = new PushMessageBean();
        first.parse(new JSONObject("{\"extends\":{\"userid\":\"42\",\"nickname\":\"Bo\"}}"));
        assertEquals("hj_im_ntf_42", first.tag);
        assertEquals("Bo", first.mTitle);
        assertEquals("42", first.sendUserId);

        Parcel parcel = Parcel.obtain();
        first.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PushMessageBean copy = PushMessageBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        PushMessageBean second = new PushMessageBean();
        second.parse(new JSONObject("{\"extends\":{\"userid\":\"42\"}}"));
        assertEquals(copy.mnID, second.mnID);
        assertEquals("hj_im_ntf_42", copy.tag);

        PushMessageBean noSender = new PushMessageBean();
        noSender.parse(new JSONObject("{\"extends\":\"\"}"));
        assertNull(noSender.tag);
        assertEquals(0, noSender.mnID);
    }

    @Test
    public void liveForbiddenPushKeepsTheEnvelopeAndItsFieldsInTheParcel() throws Exception {
        PushLiveForbiddenBean push = new PushLiveForbiddenBean();
        push.mType = 231;
        push.mTraceid = "tr-5";
        push.sendUserId = "9";
        push.parse(new JSONObject("{\"uid\":\"7\",\"reason\":\"spam\"}"));

        Parcel parcel = Parcel.obtain();
        push.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PushLiveForbiddenBean copy = PushLiveForbiddenBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(231, copy.mType);
        assertEquals("tr-5", copy.mTraceid);
        assertEquals("9", copy.sendUserId);
        assertEquals("7", copy.getUid());
        assertEquals("spam", copy.getReason());
    }

    @Test
    public void firstChargePushKeepsTheEnvelopeAndItsFieldsInTheParcel() throws Exception {
        PushFirstChargeBean push = new PushFirstChargeBean();
        push.mType = 88;
        push.mTraceid = "tr-6";
        push.sendUserId = "42";
        push.parse(new JSONObject("{\"liveid\":\"l3\",\"gift\":{\"url\":\"https://g/1\"}}"));

        Parcel parcel = Parcel.obtain();
        push.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PushFirstChargeBean copy = PushFirstChargeBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(88, copy.mType);
        assertEquals("tr-6", copy.mTraceid);
        assertEquals("42", copy.sendUserId);
        assertEquals("l3", copy.liveid);
        assertEquals("https://g/1", copy.gift.url);
    }
}
