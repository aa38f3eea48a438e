package com.qihoo.qchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A group member carries its user through parcels and notices changes through its hash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QHGroupMemberTest {

    @Test
    public void memberKeepsUserAndGroupFieldsAndRehashesOnChange() {
        BizUser user = new BizUser();
        user.setUserId(42);
        user.setNickname("Lin");
        user.setAvatarUrl("https://x/a.png");
        QHGroupMember member = new QHGroupMember(user, 7, 1000);
        member.setRole(2);
        member.setActiveMark("{\"icon\":\"i.png\",\"first_icon\":\"f.png\",\"status\":3}");

        Parcel parcel = Parcel.obtain();
        member.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        QHGroupMember copy = QHGroupMember.CREATOR.createFromParcel(parcel);
        assertEquals(42, copy.getUserId());
        assertEquals("https://x/a.png", copy.getAvatar());
        assertTrue(copy.isAdmin());
        assertEquals(3, copy.getActiveStatus());
        assertEquals(member.getHash(), copy.getHash());

        String before = member.getHash();
        member.setRole(1);
        assertNotEquals(before, member.getHash());
        // the user part alone does not see the group role
        assertEquals(user.getHash(), member.getUserHash());
    }
}
