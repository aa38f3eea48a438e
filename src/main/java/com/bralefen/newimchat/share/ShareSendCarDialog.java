package com.bralefen.newimchat.share;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.im.R;
import com.bralefen.im.groupchat.api.ImGroupChatServices;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.share.ShareInfo;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Confirms a share to the chosen friends and groups: shows who gets it and the card, takes an
 * optional message, and sends the card (and the message) to each of them in the chat. The chat
 * listener hears 1 once it is sent, 0 when the user cancels.
 */
public class ShareSendCarDialog extends Dialog {

    private final ShareSendCarBean card;
    private final ArrayList<ContactsEntry> targets;
    private ChatClickListerner chatClickListener;

    public ShareSendCarDialog(Activity activity, ShareSendCarBean card, ArrayList<ContactsEntry> targets, ShareInfo shareInfo) {
        super(activity);
        this.card = card != null ? card : ShareSendCarBean.from(shareInfo);
        this.targets = new ArrayList<>(targets);
        setContentView(R.layout.share_send_card_dialog);
        ((TextView) findViewById(R.id.share_send_card_targets)).setText(targetNames());
        ((TextView) findViewById(R.id.share_send_card_title)).setText(this.card.title);
        ((TextView) findViewById(R.id.share_send_card_desc)).setText(this.card.desc);
        GlideImageLoader.Companion.getInstance().loadImage(this.card.imageUrl,
                (ImageView) findViewById(R.id.share_send_card_image), com.bralefen.basecomponent.R.drawable.c);
        EditText message = findViewById(R.id.share_send_card_message);
        findViewById(R.id.share_send_card_cancel).setOnClickListener(v -> {
            dismiss();
            if (chatClickListener != null) chatClickListener.onChatClick(0);
        });
        findViewById(R.id.share_send_card_send).setOnClickListener(v -> send(message.getText().toString()));
    }

    public void setChatClickListener(ChatClickListerner chatClickListener) {
        this.chatClickListener = chatClickListener;
    }

    private String targetNames() {
        StringBuilder names = new StringBuilder();
        for (ContactsEntry entry : targets) {
            String name = entry.isGroup ? (entry.groupSummary != null ? entry.groupSummary.getGroupName() : null)
                    : (entry.contact != null ? entry.contact.getVerifiedName() : null);
            if (TextUtils.isEmpty(name)) continue;
            if (names.length() > 0) names.append("、");
            names.append(name);
        }
        return names.toString();
    }

    private void send(String message) {
        String cardText = card.messageText();
        boolean failed = false;
        for (ContactsEntry entry : targets) {
            if (entry.isGroup) {
                if (entry.groupSummary == null) continue;
                long id = entry.groupSummary.getId();
                failed |= !ImGroupChatServices.getService().sendGroupTextMessage(id, cardText);
                if (!TextUtils.isEmpty(message.trim())) {
                    ImGroupChatServices.getService().sendGroupTextMessage(id, message);
                }
            } else if (entry.contact != null && !TextUtils.isEmpty(entry.contact.getUserid())) {
                ImApi.getInstance().sendTextMessage(entry.contact.getUserid(), cardText);
                if (!TextUtils.isEmpty(message.trim())) {
                    ImApi.getInstance().sendTextMessage(entry.contact.getUserid(), message);
                }
            }
        }
        ToastUtils.showToast(getContext(), failed ? "部分发送失败" : "已发送");
        dismiss();
        if (chatClickListener != null) chatClickListener.onChatClick(1);
    }
}
