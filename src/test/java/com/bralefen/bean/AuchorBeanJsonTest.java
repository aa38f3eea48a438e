package com.bralefen.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.engine.utils.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A user as the server sends it, read the way the chat and push beans read it (JSONUtils.fromJson). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuchorBeanJsonTest {

    private static final String USER = "{\"uid\":\"1001\",\"nickname\":\"Ann\",\"level\":12,"
            + "\"member\":{\"gradeCode\":\"g3\",\"mystery_online\":true,"
            + "\"options\":{\"option_hide_privilege\":\"Y\"}},"
            + "\"equipments\":{\"activity\":{\"title\":{\"id\":\"t1\",\"url\":\"https://img/t1.png\",\"text\":\"Star\"},"
            + "\"border\":{\"id\":\"b1\",\"url\":\"https://img/b1.png\"}}}}";

    @Test
    public void memberAndEquipmentsSurviveJsonAndParcel() {
        AuchorBean parsed = JSONUtils.fromJson(AuchorBean.class, USER);
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuchorBean user = AuchorBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("1001", user.getUid());
        // mystery-online members always show level 999, and a hidden privilege icon hides the grade
        assertEquals(999, user.getShowLevel());
        assertTrue(user.isMemberHideMemberIcon());
        assertNull(user.getShowGradeCode());
        assertTrue(user.isTitleCardValidOutProom());
        assertEquals("Star", user.getTitleCardBean().text);
        assertEquals("https://img/b1.png", user.equipments.activity.border.url);
    }

    @Test
    public void missingMemberAndWrongTypedEquipments() {
        AuchorBean user = JSONUtils.fromJson(AuchorBean.class, "{\"uid\":\"7\",\"level\":3,\"equipments\":\"none\"}");
        // a whole user with a field of the wrong type is not read at all
        assertNull(user);

        user = JSONUtils.fromJson(AuchorBean.class, "{\"uid\":\"7\",\"level\":3,\"member\":{\"options\":{\"option_hide_privilege\":\"N\"}}}");
        assertEquals(3, user.getShowLevel());
        assertFalse(user.isMemberHideMemberIcon());
        assertFalse(user.isTitleCardValidOutProom());
        assertNull(user.getGradeCode());
    }

    @Test
    public void nobleIsReadAndKeptThroughParcel() {
        AuchorBean parsed = JSONUtils.fromJson(AuchorBean.class, "{\"uid\":\"9\",\"noble\":{\"id\":5,"
                + "\"icon\":\"https://img/n5.png\",\"mystery_online\":true,\"mystery_id\":\"m9\"}}");
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuchorBean user = AuchorBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("5", user.getNobleId());
        assertEquals("https://img/n5.png", user.noble.icon);
        assertTrue(user.noble.mystery_online);
        assertEquals("m9", user.noble.mystery_id);

        AuchorBean missing = JSONUtils.fromJson(AuchorBean.class, "{\"uid\":\"9\"}");
        assertNull(missing.getNobleId());
    }
}
