package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ContactManager;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl;
import com.bralefen.user.UserUtilsLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The live room's chat list: the room anchor's conversation is shown first, the others keep their
 * order, and item clicks go to the room's listener before the list's own handling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomChatListTest {

    private Application app;

    private static ContactBean contact(String uid, String name, long time) {
        ContactBean contact = new ContactBean();
        contact.setUserid(uid);
        contact.setOwner("701");
        contact.setNickname(name);
        contact.setSnippet("hi");
        contact.setDatetime(time);
        return contact;
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
        long now = System.currentTimeMillis();
        ContactManager.getInstance().saveOrUpdateContact(contact("66", "Dee", now));
        ContactManager.getInstance().saveOrUpdateContact(contact("77", "Host", now - 60_000));
        ContactManager.getInstance().saveOrUpdateContact(contact("88", "Ann", now - 120_000));

        final CountDownLatch ready = new CountDownLatch(1);
        ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE, () -> {
            ready.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
    }

    private static int rowsOf(ChatListItemViewModel viewModel, String... uids) {
        int found = 0;
        for (SealedChatList row : viewModel.getChatListFlow().getValue()) {
            if (row instanceof UserChat) {
                for (String uid : uids) {
                    if (uid.equals(((UserChat) row).getContactBean().getUserid())) found++;
                }
            }
        }
        return found;
    }

    private static String uidAt(List<SealedChatList> rows, int i) {
        return rows.get(i) instanceof UserChat ? ((UserChat) rows.get(i)).getContactBean().getUserid() : null;
    }

    @Test
    public void roomAnchorsConversationComesFirst() throws Exception {
        final AuchorBean anchor = new AuchorBean();
        anchor.uid = "77";
        final SealedChatList[] clicked = new SealedChatList[1];
        RoomChatListItemFragment fragment = new RoomChatListItemFragment(ChatType.mainType, false);
        fragment.setListener(new RoomChatListItemFragment.RoomChatListFragmentListener() {
            @Override public RoomChatListAuchorHeaderView getAuchorHeaderView() { return null; }
            @Override public AuchorBean getAuchorBean() { return anchor; }
            @Override public boolean onItemAction(int position, SealedChatList info) {
                clicked[0] = info;
                return true;
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ChatListItemViewModel viewModel = fragment.getListViewModel();
        assertTrue(viewModel instanceof com.bralefen.main.message.chatlist.viewmodel.RoomChatListItemBaseViewModel);
        for (int i = 0; i < 100 && rowsOf(viewModel, "66", "77", "88") < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        List<SealedChatList> rows = viewModel.getChatListFlow().getValue();
        assertEquals(3, rowsOf(viewModel, "66", "77", "88"));
        assertEquals("77", uidAt(rows, 0));
        int dee = -1, ann = -1;
        for (int i = 0; i < rows.size(); i++) {
            if ("66".equals(uidAt(rows, i))) dee = i;
            if ("88".equals(uidAt(rows, i))) ann = i;
        }
        assertTrue(dee < ann);

        // refreshData reloads the sessions through the view model and hands the adapter the anchor
        fragment.refreshData();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("77", uidAt(viewModel.getChatListFlow().getValue(), 0));

        fragment.onItemClick(0, rows.get(0));
        assertNotNull(clicked[0]);
        assertSame(rows.get(0), clicked[0]);
    }
}
