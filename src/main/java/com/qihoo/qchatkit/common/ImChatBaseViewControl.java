package com.qihoo.qchatkit.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchatkit.config.Constant;

/**
 * A group chat panel whose message list the chat rows (MessageAdapter) act on: a row's menu copies,
 * deletes or resends its message here, and a notice row opens the group's management.
 */
public abstract class ImChatBaseViewControl extends GroupPanelViewControl {

    /** True until the user scrolls the list: until then a row that grows late scrolls it to its newest row. */
    public boolean init_first = true;
    /** Set while a long press on an avatar is handled, so the list's own touch handling skips it. */
    public boolean setAvatorOnLongClickListener_mark = false;
    public boolean ListView_ACTION_DOWN_Yes = false;

    protected ImChatBaseViewControl(FragmentActivity activity, Constant.ChatViewType chatViewType, long groupId, int groupRole, String title) {
        super(activity, chatViewType, groupId, groupRole, title);
    }

    /** Copies a text message to the clipboard. */
    public void CopyMessage(Message message) {
        if (message == null || !(message.getBody() instanceof TextMessageBody)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextMessageBody) message.getBody()).getMessage()));
        }
    }

    /** Opens the group's management screen. */
    public void goToGroupManage() {
        Intent intent = new Intent().setClassName(activity.getPackageName(), "com.qihoo.qchatkit.activity.GroupManageActivity");
        intent.putExtra("chat_id", groupId);
        activity.startActivity(intent);
    }

    public abstract void ReSendMessage(Message message, int position);

    public abstract void DeleteMessage(Message message);

    /** Scrolls the list to a row that has just been added. */
    public abstract void dealScrollNewItem();
}
