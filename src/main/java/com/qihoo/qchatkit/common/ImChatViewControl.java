package com.qihoo.qchatkit.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.NumberUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.MessageAdapter;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.utils.ContactUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;

/**
 * The group chat panel (the chat dialog's flag 1, the group chat page): the group's title bar over
 * its message list (MessageAdapter over the stored conversation, loaded on resume) and a text box
 * whose send button adds the text to the list, whose row sends it.
 */
public class ImChatViewControl extends ImChatBaseViewControl {

    /** How many of the newest stored messages the list loads. */
    private static final int PAGE_SIZE = 20;

    private final boolean halfScreen;
    private final String anchorUid;
    private final ListView listView;
    private final EditText input;
    private final MessageAdapter adapter;

    public ImChatViewControl(FragmentActivity activity, Constant.ChatViewType chatViewType, long groupId, int groupRole,
                             boolean halfScreen, String anchorUid) {
        super(activity, chatViewType, groupId, groupRole, "群聊");
        this.halfScreen = halfScreen;
        this.anchorUid = anchorUid;
        View chat = LayoutInflater.from(activity).inflate(R.layout.lay_pepper_group_chat, content, true);
        listView = chat.findViewById(R.id.list);
        input = chat.findViewById(R.id.edit);
        QHGroup group = QChatKitAgent.getQHGroup(groupId);
        adapter = new MessageAdapter(activity, this, chatViewType, NumberUtils.parseLongOr(UserUtilsLite.getUserId(), 0L),
                false, groupId, group != null ? group.getType() : 0);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once the user moves the list, rows that grow late no longer pull it down.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    init_first = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                adapter.deal_onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        chat.findViewById(R.id.btn_send).setOnClickListener(v -> sendText());
    }

    /** The middle of the panel takes its plain background before the dialog shows. */
    public void initBgMiddle() {
        content.setBackgroundColor(android.graphics.Color.WHITE);
    }

    /** Loads the group's newest stored messages into the list. */
    public void onResume() {
        QChatKitAgent.asyncGetConversation(groupId, PAGE_SIZE, new QChatCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                GlobalUtils.getHandler().post(() -> {
                    adapter.updateConversation(conversation, "onResume");
                    adapter.refresh();
                    dealScrollNewItem();
                });
            }
        });
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message msg = Message.createSendMessage(Message.Type.TXT);
        msg.setTo(ContactUtils.getContactByGroupId(groupId));
        msg.addBody(new TextMessageBody(text, 0));
        msg.setChatType(Message.ChatType.GroupChat);
        msg.setConversationId(groupId);
        input.setText("");
        adapter.addMessage(msg, "sendText");
        // The new row (status CREATE) sends the message as it is bound.
        adapter.refresh();
        dealScrollNewItem();
    }

    @Override
    public void ReSendMessage(Message message, int position) {
        message.setStatus(Message.Status.CREATE);
        adapter.refresh();
    }

    @Override
    public void DeleteMessage(Message message) {
        ChatManager chatManager = QChatAgent.getInstance().getChatManager();
        if (chatManager != null) {
            chatManager.deleteMessage(groupId, Conversation.ConversationType.Normal, message);
        }
        adapter.removeMessage(message.getMsgId());
        adapter.refresh();
    }

    @Override
    public void dealScrollNewItem() {
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onDestroy() {
        adapter.onDestroy();
        super.onDestroy();
    }
}
