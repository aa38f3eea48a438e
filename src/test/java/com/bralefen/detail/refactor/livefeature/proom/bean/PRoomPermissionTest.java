package com.bralefen.detail.refactor.livefeature.proom.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PRoomPermissionTest {

    private static PRoomPermission parse(String data) {
        BaseBean bean = new BaseBean();
        bean.data = data;
        PRoomPermission permission = new PRoomPermission();
        permission.parse(bean);
        return permission;
    }

    /** Owner and manager administer the room; a link manager only manages links; nobody without a permission. */
    @Test
    public void rolesDecideWhoManagesTheRoom() {
        PRoomPermission owner = parse("{\"role\":3}");
        PRoomPermission manager = parse("{\"role\":2}");
        PRoomPermission linkManager = parse("{\"role\":1}");
        PRoomPermission member = parse("{\"role\":0,\"queue\":true}");

        assertTrue(PRoomPermission.isAdmin(owner) && PRoomPermission.isOwner(owner) && !PRoomPermission.isManager(owner));
        assertTrue(PRoomPermission.isAdmin(manager) && PRoomPermission.canEditSetting(manager));
        assertTrue(PRoomPermission.hasLinkManagePermission(linkManager));
        assertFalse(PRoomPermission.hasControlPermission(linkManager));
        assertFalse(PRoomPermission.hasPermission(member));
        assertTrue(PRoomPermission.canQueue(member));
        assertFalse(PRoomPermission.isAdmin(null) || PRoomPermission.canQueue(null));
    }

    /** A permission event is a change only when the answer changed; unreadable data leaves no role. */
    @Test
    public void equalAnswersGiveEqualPermissions() {
        assertEquals(parse("{\"role\":2,\"video\":true}"), parse("{\"video\":true,\"role\":2}"));
        assertNotEquals(parse("{\"role\":2}"), parse("{\"role\":3}"));
        assertFalse(PRoomPermission.hasPermission(parse("not json")));
    }
}
