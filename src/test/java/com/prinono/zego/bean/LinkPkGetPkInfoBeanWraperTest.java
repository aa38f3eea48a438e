package com.prinono.zego.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkPkGetPkInfoBeanWraperTest {

    private static LinkPkGetPkInfoBean convert() {
        LinkPkGetPkInfoBeanWraper wraper = new LinkPkGetPkInfoBeanWraper();
        wraper.time = 1700000100L;
        wraper.data = "{\"pkid\":\"pk9\",\"is_official\":\"1\",\"end_time\":\"1700000000\","
                + "\"context\":{\"topic\":\"t\",\"pkinfo\":["
                + "{\"uid\":\"a\",\"liveid\":\"L1\",\"no\":1},"
                + "{\"uid\":\"b\",\"liveid\":\"L2\",\"no\":2}]}}";
        return wraper.convertLinkPkGetPkInfoBean();
    }

    @Test
    public void wrapperDataGivesThePkAndTheSupportedSide() {
        LinkPkGetPkInfoBean bean = convert();
        assertEquals("pk9", bean.getPkid());
        assertEquals(1700000100L, bean.time);
        assertTrue(bean.isOfficial());
        assertTrue(bean.isRoomInfo("L2"));
        assertFalse(bean.isRoomInfo("L3"));
        assertFalse(bean.hasSupportPlayer());

        bean.setSupport_player("b");
        assertEquals(2, bean.getSupportPkinfoBean().getNo());
        assertFalse(bean.getSupportPkinfoBean().isSupportPlayer("a"));
    }

    @Test
    public void parcelKeepsPlayersAndSupportedPlayer() {
        LinkPkGetPkInfoBean bean = convert();
        bean.setSupport_player("a");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(bean, 0);
        parcel.setDataPosition(0);
        LinkPkGetPkInfoBean copy = parcel.readParcelable(LinkPkGetPkInfoBean.class.getClassLoader());
        parcel.recycle();
        assertEquals("pk9", copy.getPkid());
        assertEquals("L1", copy.getSupportPkinfoBean().getLiveid());
        assertEquals("t", copy.getTopic());
        assertNull(copy.getPkinfo());
    }
}
