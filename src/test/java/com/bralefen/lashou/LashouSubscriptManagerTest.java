package com.bralefen.lashou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.prinono.zego.bean.Icon_list;

import org.junit.Test;

public class LashouSubscriptManagerTest {

    private static Icon_list icon(int activityId) {
        Icon_list icon = new Icon_list();
        icon.activity_id = activityId;
        return icon;
    }

    @Test
    public void anchorIconComesLastAndTangramUpdatesOnlyKnownActivities() {
        LashouSubscriptManager manager = LashouSubscriptManager.getInstance();
        manager.reset();
        manager.authorIcon = icon(9);
        manager.userIcons.add(icon(1));
        manager.userIcons.add(icon(2));
        assertEquals(9, manager.getIcons().get(2).activity_id);
        assertFalse(manager.hasMoreActivities());

        LashouSubscriptTangramBean bean = new LashouSubscriptTangramBean();
        bean.activity_id = 2;
        bean.templateUrl = "t";
        bean.iconData = "d";
        assertTrue(manager.updateIcon(bean));
        assertEquals("d", manager.userIcons.get(1).iconData);
        bean.activity_id = 5;
        assertFalse(manager.updateIcon(bean));
        manager.reset();
    }
}
