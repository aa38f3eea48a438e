package com.bralefen.giftnew.manager.authorlist.multipk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultipkGiftAuthorViewManagerTest {

    private static AuchorBean anchor(String uid) {
        AuchorBean bean = new AuchorBean();
        bean.uid = uid;
        return bean;
    }

    @Test
    public void tappingAnAvatarSelectsThatAnchorWithTheRoomsUids() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        final List<MultipkGiftAuthorSelectData> selected = new ArrayList<>();
        MultipkGiftAuthorViewManager manager = new MultipkGiftAuthorViewManager(new MultipkGiftAuthorListener() {
            @Override public void onAuthorClicked(AuchorBean authorBean) {}
            @Override public void onAuthorLongClicked(AuchorBean authorBean) {}
            @Override public void onAuthorSelected(AuchorBean authorBean, MultipkGiftAuthorSelectData data) {
                selected.add(data.clone());
            }
            @Override public void onAuthorDeselected(AuchorBean authorBean, MultipkGiftAuthorSelectData data) {}
            @Override public void onAuthorSelectionChanged(AuchorBean authorBean, MultipkGiftAuthorSelectData data) {}
        });
        manager.init(activity, parent);
        List<MultipkGiftAuthorViewManager.PKMember> members = Arrays.asList(
                new MultipkGiftAuthorViewManager.PKMember("a", "fa"), new MultipkGiftAuthorViewManager.PKMember("b", "fb"));
        manager.updateData(new MultipkGiftAuthorData("room9", Arrays.asList(anchor("a"), anchor("b")), members, -1));

        LinearLayout list = parent.findViewById(R.id.dj);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();

        assertEquals(1, selected.size());
        MultipkGiftAuthorSelectData data = selected.get(0);
        assertEquals("b", data.getSelectedUid());
        assertFalse(data.isSelectAll());
        assertEquals(1, data.getSelectCount());
        assertEquals("a,b", data.getAllUids());
        assertEquals("room9", data.getLinkRoomId());
        assertEquals(members, data.getAuthorArray());
        assertTrue(data.isReady());
    }
}
