package com.bralefen.push.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** PK push messages survive a parcel round trip with their envelope and their own fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPkParcelTest {

    @Test
    public void matchingTimeOutReadsBackEnvelopeThenOwnFields() throws Exception {
        PushPkMatchingTimeOut message = new PushPkMatchingTimeOut();
        message.mType = 77;
        message.mTraceid = "t-1";
        message.parse(new JSONObject("{\"author\":\"a1\",\"liveid\":\"l1\",\"reason\":\"busy\",\"pk_method\":2}"));
        message.setPkSet(true);

        PushPkMatchingTimeOut copy = PushPkMatchingTimeOut.CREATOR.createFromParcel(roundTrip(message));
        assertEquals(77, copy.mType);
        assertEquals("t-1", copy.mTraceid);
        assertEquals("busy", copy.getReason());
        assertEquals(2, copy.getPk_method());
        assertTrue(copy.getPkSet());
    }

    @Test
    public void againFromTheOtherKeepsItsLink() throws Exception {
        PushPkAgainFromTheOther message = new PushPkAgainFromTheOther();
        message.mTraceid = "t-2";
        message.parse(new JSONObject("{\"linkid\":\"k-9\"}"));

        PushPkAgainFromTheOther copy = PushPkAgainFromTheOther.CREATOR.createFromParcel(roundTrip(message));
        assertEquals("t-2", copy.mTraceid);
        assertEquals("k-9", copy.getLinkid());
    }

    private static Parcel roundTrip(BasePushMessage message) {
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
