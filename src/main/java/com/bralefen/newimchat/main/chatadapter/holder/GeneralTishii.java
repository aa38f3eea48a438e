/*
 * Shows a plain tip row. bindData passes entries whose own viewType is 12 to bindMessage, which
 * sets the tip text and shows or collapses the time row. The text color is never set here, unlike
 * the colored tip rows.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.chatadapter.ChatAdapter;

/**
 * Plain tip row for viewType 12 with an optional title row; it takes no clicks.
 */
public class GeneralTishii extends ChatHolder {

    private LinearLayout container;
    private TextView titleText;
    private TextView messageText;

    public GeneralTishii(Context context, int viewType, int userId) {
        super(context, viewType, userId);
        itemView = View.inflate(context, R.layout.im_chat_general_tishi_row, null);
        container = (LinearLayout) itemView.findViewById(R.id.G);
        titleText = (TextView) itemView.findViewById(R.id.F);
        messageText = (TextView) itemView.findViewById(R.id.E);
        subTextId = R.id.F;
        subContainerId = R.id.G;
    }

    private void bindMessage(MessageChatEntry data) {
        // Null or empty tipText clears the view, so a reused row doesn't show the previous tip.
        // Otherwise the text is replaced only when it differs from what is shown.
        if (TextUtils.isEmpty(data.tipText)) {
            messageText.setText("");
        } else {
            if (!data.tipText.equals(messageText.getText().toString())) {
                messageText.setText(data.tipText);
            }
        }
        if (data.showTime) {
            container.setVisibility(View.VISIBLE);
            titleText.setText(data.timeText);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Registers nothing, so the row has no click or long-click handling of its own.
     */
    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longListener) {

    }

    @Override
    public View getItemView(int viewType) {
        if (viewType == 12) {
            return itemView;
        }
        return itemView;
    }

    @Override
    public void bindData(MessageChatEntry data, int viewType) {
        if (data == null)
            return;
        if (data.viewType == 12) {
            bindMessage(data);
        }
    }
}
