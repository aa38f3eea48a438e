package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.api.ContactManager;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.main.MainActivity;
import com.bralefen.profile.watchhistory.helper.WatchHistoryHelperImpl;
import com.bralefen.user.UserUtilsLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's message tab: with no conversation it shows its empty text; a stored
 * conversation takes its place as a row, and tapping the row opens the chat with that user;
 * deleting the row from its long-press menu removes the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    /** Runs the main looper until the tab's list shows a row whose name is Dee. */
    private static View awaitRow(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1600);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.ab);
                if (name != null && "Dee".contentEquals(name.getText())) return list.getChildAt(c);
            }
            Thread.sleep(100);
        }
        return null;
    }

    private Application app;
    private MainActivity main;

    /** Signs user 701 in over an empty store and opens the main screen's message tab. */
    private View openMessageTab() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "701")
                .putString(UserUtilsLite.KEY_TOKEN, "t").commit();
        ImTestStore.freshDatabase(app);
        CountDownLatch ready = new CountDownLatch(1);
        ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE, () -> {
            ready.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getCurrentFragment().requireView();
    }

    /** Stores a conversation with Dee (user 66) and has the sessions reload. */
    private static void storeConversation() {
        ContactBean contact = new ContactBean();
        contact.setUserid("66");
        contact.setOwner("701");
        contact.setNickname("Dee");
        contact.setSnippet("good night");
        ContactManager.getInstance().saveOrUpdateContact(contact);
        ImSessionManager.INSTANCE.onContactBeanChanged();
    }

    @Test
    public void emptyTabShowsItsTextUntilAConversationIsStored_theRowOpensTheChat() throws Exception {
        View tab = openMessageTab();
        TextView empty = tab.findViewById(R.id.Sv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.chat_list_empty), empty.getText().toString());

        storeConversation();
        View row = awaitRow(tab.findViewById(R.id.qN));
        assertNotNull(row);
        assertEquals(View.GONE, empty.getVisibility());

        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ImChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("66", chat.getStringExtra("receiverUid"));
    }

    /** Finds the view in the dialog's window whose text is the given one. */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void longPressDeleteConfirmedRemovesTheConversation() throws Exception {
        View tab = openMessageTab();
        storeConversation();
        View row = awaitRow(tab.findViewById(R.id.qN));
        assertNotNull(row);

        row.performLongClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(com.qihoo.qchatkit.R.id.tv_item_2).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        withText(confirm.getWindow().getDecorView(), "确定").performClick();

        TextView empty = tab.findViewById(R.id.Sv);
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.qN)).getAdapter().getItemCount());
        assertNull(ContactManager.getInstance().findContactByUserId("66").getSnippet());
    }

    /** The group notice row (a signed-in chat kit's notice conversation) opens the group notices page. */
    @Test
    public void groupNoticeRowOpensTheNoticesPage() throws Exception {
        openMessageTab();
        com.qihoo.qchat.agent.QChatAgent kit = com.qihoo.qchat.agent.QChatAgent.getInstance();
        java.lang.reflect.Field inited = com.qihoo.qchat.agent.QChatAgent.class.getDeclaredField("mInited");
        java.lang.reflect.Field user = com.qihoo.qchat.agent.QChatAgent.class.getDeclaredField("mCurUserId");
        inited.setAccessible(true);
        user.setAccessible(true);
        inited.set(kit, true);
        kit.login("701");
        try {
            com.qihoo.qchat.model.Conversation notices = new com.qihoo.qchat.model.Conversation(
                    31L, com.qihoo.qchat.model.Conversation.ChatType.Group);
            ((ChatListItemFragment) main.getCurrentFragment()).onItemClick(0, new GroupNoticeChat(7, 0L, false, 1, notices));
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(com.qihoo.qchatkit.activity.JoinGroupControlActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(31L, open.getLongExtra("chat_id", 0L));
            View page = Robolectric.buildActivity(com.qihoo.qchatkit.activity.JoinGroupControlActivity.class, open)
                    .setup().get().getWindow().getDecorView();
            assertNotNull(withText(page, "群通知"));
        } finally {
            user.set(kit, null);
            inited.set(kit, false);
        }
    }
}
