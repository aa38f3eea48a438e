package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightHolder;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * Red packet notice row (viewType 9): opened, expired or claimed; the two highlighted characters open the packet's receivers.
 */
public class ChatRedPacketsTishiHolder extends ChatLeftHolder {
    private TextView contentText;

    public ChatRedPacketsTishiHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_redpackets_tishi, null);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_left_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_left_text_textview_time);
        contentText = (TextView) rootView.findViewById(R.id.chat_redpackets_tishi_text_textview_chattextcontent);
        timeTextId = R.id.chat_left_text_textview_time;
        timeLayoutId = R.id.chat_left_timelayout;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(clickListener, longclickListener);
        if (clickListener != null && longclickListener != null) {
            contentText.setOnClickListener(clickListener);
        }
    }

    @Override
    public View getItemView(int viewType) {
        return rootView;
    }

    @Override
    public void bindData(MessageChatEntry messageChat, int position) {
        if (messageChat == null || messageChat.viewType != 9) {
            return;
        }
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        String tip = messageChat.tipText == null ? "" : messageChat.tipText;
        SpannableString text = new SpannableString(tip);
        if (messageChat.highlightStart >= 0 && messageChat.highlightEnd <= tip.length() && messageChat.highlightStart < messageChat.highlightEnd) {
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.im_redpacket_highlight)),
                    messageChat.highlightStart, messageChat.highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentText.setText(text);
    }
}
