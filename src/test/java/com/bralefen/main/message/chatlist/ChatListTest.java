package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentActivity;

/**
 * The message tab's list: the stored conversations reach the list's view model as rows and are
 * shown by the chat rows (name, snippet, unread count); pinning a conversation from the list
 * comes back as a pinned row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListTest {

    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
        ContactBean contact = new ContactBean();
        contact.setUserid("66");
        contact.setOwner("701");
        contact.setNickname("Dee");
        contact.setSnippet("good night");
        contact.setUnreadCount(3L);
        ContactManager.getInstance().saveOrUpdateContact(contact);

        final CountDownLatch ready = new CountDownLatch(1);
        ImSessionManager.INSTANCE.onLogin(WatchHistoryHelperImpl.INSTANCE, () -> {
            ready.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(ready.await(10, TimeUnit.SECONDS));
    }

    /** Waits (running the main looper) until the view model shows user 66's row matching stick. */
    private static UserChat awaitRow(ChatListItemViewModel viewModel, boolean stick) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (SealedChatList row : viewModel.getChatListFlow().getValue()) {
                if (row instanceof UserChat && "66".equals(((UserChat) row).getContactBean().getUserid())
                        && row.isStick() == stick) {
                    return (UserChat) row;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void storedConversationIsShownInTheMessageList() throws Exception {
        ChatListItemViewModel viewModel = new ChatListItemViewModel(app, ChatType.mainType);
        viewModel.observeSessions();
        UserChat row = awaitRow(viewModel, false);
        assertNotNull(row);
        assertEquals(3, row.getUnReadNum());

        final List<SealedChatList> clicked = new ArrayList<>();
        ChatListItemAdapter adapter = new ChatListItemAdapter(new ChatListItemAdapterListener() {
            @Override public void onItemClick(int position, SealedChatList info) { clicked.add(info); }
            @Override public void onItemLongClick(int position, SealedChatList bean) { }
            @Override public boolean isItemDeletable(int position) { return false; }
            @Override public AuchorBean getAuchorBean() { return null; }
        }, false, false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        adapter.setChatList(viewModel.getChatListFlow().getValue());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.ab);
            if (name != null && "Dee".contentEquals(name.getText())) shown = child;
        }
        assertNotNull(shown);
        assertEquals("good night", ((TextView) shown.findViewById(R.id.N20)).getText().toString());
        assertEquals("3", ((TextView) shown.findViewById(R.id.chat_item_unread)).getText().toString());
        shown.performClick();
        assertEquals(1, clicked.size());
        assertTrue(clicked.get(0) instanceof UserChat);
    }

    @Test
    public void pinningAConversationComesBackAsPinnedRow() throws Exception {
        ChatListItemViewModel viewModel = new ChatListItemViewModel(app, ChatType.mainType);
        viewModel.observeSessions();
        assertNotNull(awaitRow(viewModel, false));
        int position = -1;
        List<SealedChatList> rows = viewModel.getChatListFlow().getValue();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof UserChat && "66".equals(((UserChat) rows.get(i)).getContactBean().getUserid())) position = i;
        }
        viewModel.setStick(viewModel.getItemAt(position), true);
        UserChat pinned = awaitRow(viewModel, true);
        assertNotNull(pinned);
        assertTrue(pinned.isStick());
    }
}
