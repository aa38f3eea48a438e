package com.bralefen.bar.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bar's link sync push, as the push client parses it and an intent carries it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkSyncMessageTest {

    @Test
    public void aParsedMessageKeepsItsLinkThroughAParcel() throws Exception {
        LinkSyncMessage message = new LinkSyncMessage();
        message.parse(new JSONObject("{\"invitedid\":\"i1\",\"invite_sn\":\"s2\",\"editting\":1,\"topic\":\"Hi\","
                + "\"user_info\":{\"suid\":\"u7\",\"virtual\":\"v7\",\"open_video\":1},"
                + "\"end_info\":{\"end_msg\":\"bye\"},\"lock_info\":{\"is_unlock\":true}}"));
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LinkSyncMessage back = LinkSyncMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("i1", back.invitedid);
        assertEquals("s2", back.invite_sn);
        assertEquals("Hi", back.topic);
        assertTrue(back.isShowCamera());
        assertTrue(back.isEditing());
        assertEquals("v7", back.getVirtualId());
        assertEquals("bye", back.end_info.end_msg);
        assertTrue(back.lock_info.is_unlock);
    }
}
