package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl;
import com.bralefen.user.UserUtilsLite;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The room's message dialog: its pages sit under a tab row, the all page lists the stored
 * conversation, and a tapped row and the close icon go to the dialog's popup listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomMessageDialogChatFragmentTest {

    private final List<Object> actions = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void storeConversation() throws Exception {
        MessageBean incoming = new MessageBean();
        incoming.setUid("189");
        incoming.setOwner("701");
        incoming.setContent("see you at nine");
        incoming.setType(1);
        incoming.setTraceid("t189");
        incoming.setSeqid("t189|s");
        incoming.setDate(System.currentTimeMillis());
        MessageBean saved = ImApi.getInstance().saveGiftMessage(incoming);
        ContactBean contact = new ContactBean();
        contact.setUserid("189");
        contact.setOwner("701");
        contact.setNickname("Cy");
        contact.setFollowed(true);
        ImApi.getInstance().saveContactWithMessage(contact, saved, false, false);
        CountDownLatch ready = new CountDownLatch(1);
        ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE, () -> {
            ready.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void allPageListsTheConversation_rowAndCloseGoToThePopupListener() throws Exception {
        storeConversation();
        RoomMessageDialogChatFragment dialog = new RoomMessageDialogChatFragment();
        dialog.setPopupListener(new RoomMessageDialogChatFragment.PopupChatFragmentListener() {
            @Override
            public AuchorBean getAuchorBean() {
                return null;
            }

            @Override
            public boolean onItemAction(int position, SealedChatList info) {
                actions.add(info);
                return true;
            }

            @Override
            public void onClosed() {
                actions.add("closed");
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialog).commitNow();
        View root = dialog.requireView();
        for (String tab : new String[]{"全部", "陌生人", "好友", "关注"}) {
            assertNotNull(tab, find(root, TextView.class, tab));
        }

        idleUntil(() -> find(root, TextView.class, "Cy") != null);
        assertNotNull(dialog.getAllChatListFragment());
        View row = find(root, TextView.class, "Cy");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(1, actions.size());
        assertEquals("189", ((UserChat) actions.get(0)).getContactBean().getUserid());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        find(dialog.getTopSecondSelectView(), ImageView.class, null).performClick();
        assertEquals("closed", actions.get(1));
    }

    /** Detached and attached again, the dialog builds its view anew and takes back the pages it had added. */
    @Test
    public void aViewBuiltAgainShowsThePagesAgain() throws Exception {
        storeConversation();
        RoomMessageDialogChatFragment dialog = new RoomMessageDialogChatFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialog).commitNow();
        idleUntil(() -> find(dialog.requireView(), TextView.class, "Cy") != null);

        activity.getSupportFragmentManager().beginTransaction().detach(dialog).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(dialog).commitNow();
        idleUntil(() -> find(dialog.requireView(), TextView.class, "Cy") != null);
    }
}
