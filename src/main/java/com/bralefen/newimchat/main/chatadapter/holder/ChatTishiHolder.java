/*
 * Shows a tip text row. The constructor inflates the row and looks up its views, and bindData
 * passes entries whose own viewType is 2 to bindMessage, which sets the text color, the text and
 * the optional time row. setClickListeners wires nothing, so the row ignores taps.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.chatadapter.ChatAdapter;

/**
 * Centered tip row for viewType 2, with an optional title row above it.
 */
public class ChatTishiHolder extends ChatHolder {
    public ChatTishiHolder(Context context, int viewType, int userId) {
        super(context, viewType, userId);
        itemView = View.inflate(context, R.layout.im_chat_tishi_row, null);
        tipLayout = (LinearLayout) itemView.findViewById(R.id.h2);
        titleText = (TextView) itemView.findViewById(R.id.g2);
        messageText = (TextView) itemView.findViewById(R.id.f2);
        subTextId = R.id.g2;
        subContainerId = R.id.h2;
    }

    /**
     * These fields have no initializers, so declaring them after the constructor changes nothing;
     * the constructor assigns all three.
     */
    private LinearLayout tipLayout;
    private TextView titleText;
    private TextView messageText;

    protected void bindMessage(MessageChatEntry data) {
        // The color is set on every bind, either to the entry's colorValue or to the default
        // resource color, so a reused row never keeps a custom color from an earlier tip.
        if (data.useColor) {
            messageText.setTextColor(data.colorValue);
        } else {
            Context context = AppEnvLite.getContext();
            int color = context.getResources().getColor(com.bralefen.resources.R.color.B);
            messageText.setTextColor(color);
        }
        // Null or empty tipText clears the view. Otherwise the text is replaced only when it
        // differs, which skips a needless reset when the same tip is rebound.
        if (TextUtils.isEmpty(data.tipText)) {
            messageText.setText("");
        } else {
            if (!data.tipText.equals(messageText.getText().toString())) {
                messageText.setText(data.tipText);
            }
        }
        if (data.showTime) {
            tipLayout.setVisibility(View.VISIBLE);
            titleText.setText(data.timeText);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longListener) {

    }

    @Override
    public View getItemView(int viewType) {
        if (viewType == 2) {
            return itemView;
        }
        return itemView;
    }

    @Override
    public void bindData(MessageChatEntry data, int viewType) {
        if (data == null)
            return;
        if (data.viewType == 2) {
            bindMessage(data);
        }
    }
}
