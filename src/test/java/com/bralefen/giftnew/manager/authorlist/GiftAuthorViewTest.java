package com.bralefen.giftnew.manager.authorlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.proom.bean.ProomUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gift panel's receiver row in a party room: picking one user, dropping the pick, the whole mic row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftAuthorViewTest {

    private static ProomUser user(String uid, String seat) {
        AuchorBean bean = new AuchorBean();
        bean.uid = uid;
        bean.nickname = "n" + uid;
        ProomUser user = new ProomUser();
        user.setUser(bean);
        user.setSeat(seat);
        return user;
    }

    @Test
    public void partyRoomRowPicksOneUserDropsThePickAndPicksTheWholeRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftAuthorView view = new GiftAuthorView(activity, null);
        activity.setContentView(view);
        final List<String> calls = new ArrayList<>();
        view.setProomListener(new ProomGiftAuthorListener() {
            @Override public void onAuthorClicked(AuchorBean author) {}
            @Override public void onAuthorLongClicked(AuchorBean author) {
                calls.add("follow " + author.uid);
            }
            @Override public void onAuthorSelected(AuchorBean author, ProomGiftAuthorSelectData data) {
                calls.add("pick " + data.getSelectedUids() + " seats " + data.getSelectedPositions());
            }
            @Override public void onAuthorDeselected(AuchorBean author, ProomGiftAuthorSelectData data, boolean userClicked) {
                calls.add("drop " + author.uid + " " + data.getSelectCount() + " " + userClicked);
            }
            @Override public void onAuthorSelectionChanged(AuchorBean author, ProomGiftAuthorSelectData data) {
                calls.add("all " + data.isSelectAll() + " " + data.getSelectedUids());
            }
        });
        view.setMode(2);
        view.updateProomData(new ProomGiftAuthorData(Arrays.asList(user("u1", "1"), user("u2", "3")), false));

        assertEquals(View.VISIBLE, view.getVisibility());
        ViewGroup row = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        row.getChildAt(2).performClick();
        row = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        assertTrue(row.getChildAt(2).isSelected());
        row.getChildAt(2).performClick();
        row = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        row.getChildAt(0).performClick();
        row = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        row.getChildAt(1).performLongClick();

        assertEquals(Arrays.asList("pick u2 seats 3", "drop u2 0 true", "all true u1,u2", "follow u1"), calls);
        // Mode 0 takes the row away.
        view.setMode(0);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void roomsPickMarksThatUserWhenAnEmptySeatComesFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftAuthorView view = new GiftAuthorView(activity, null);
        activity.setContentView(view);
        view.setMode(2);
        // The room picks u2 by its place in the seat list, which starts with an empty seat.
        ProomGiftAuthorData data = new ProomGiftAuthorData(Arrays.asList(user(null, "1"), user("u1", "2"), user("u2", "3")), false);
        data.selectedIndex = 2;
        view.updateProomData(data);

        ViewGroup row = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertFalse(row.getChildAt(1).isSelected());
        assertTrue(row.getChildAt(2).isSelected());
    }

    @Test
    public void roomLeavingTheLinkModeShowsTheRowAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftAuthorView view = new GiftAuthorView(activity, null);
        activity.setContentView(view);
        view.setMode(4);
        assertEquals(View.GONE, view.getVisibility());
        view.setMode(2);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
