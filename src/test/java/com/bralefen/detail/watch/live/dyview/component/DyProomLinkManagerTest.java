package com.bralefen.detail.watch.live.dyview.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.bralefen.bean.AuchorBean;
import com.bralefen.dylayout.DyDataCenter;
import com.bralefen.dylayout.DyManager;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Picking a linked user selects the room user the layout shows on a seat; the seat's declared
 * props decide whether clicks on that user are taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DyProomLinkManagerTest {

    private static ProomUser user(String uid, String seat) {
        AuchorBean bean = new AuchorBean();
        bean.uid = uid;
        ProomUser user = new ProomUser();
        user.setUser(bean);
        user.setSeat(seat);
        return user;
    }

    private static ProomUsers users(ProomUser... list) {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(list));
        parcel.setDataPosition(0);
        ProomUsers users = ProomUsers.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return users;
    }

    @Test
    public void selectsTheSeatedUserAndSeatPropsBlockClicks() {
        DyManager dyManager = new DyManager();
        DyDataCenter center = dyManager.viewController().getDataCenter();
        center.setProomUsers(true, users(user("u1", "1"), user("u2", "2")));
        DyProomLinkManager linkManager = new DyProomLinkManager(dyManager);

        linkManager.selectUser("u2", true);
        assertEquals("u2", dyManager.viewController().getSelectedUser().getUserId());
        linkManager.reset();
        assertNull(dyManager.viewController().getSelectedUser());

        dyManager.viewController().getSeatPropsObserver().updateSeatProps("2", 0, false, false, "", true);
        assertTrue(center.isClickDisabled("u2"));
        assertFalse(center.isClickDisabled("u1"));
    }
}
