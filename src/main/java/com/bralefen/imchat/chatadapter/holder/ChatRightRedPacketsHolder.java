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
 * Own red packet (viewType 8); a tap shows who received it.
 */
public class ChatRightRedPacketsHolder extends ChatRightHolder {
    private LinearLayout contentLayout;
    private TextView titleText;

    public ChatRightRedPacketsHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_redpacket, null);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_right_text_textview_time);
        userPicView = (GoldBorderRoundedView) rootView.findViewById(R.id.chat_right_redpacket_imageview_userpic);
        timeTextId = R.id.chat_right_text_textview_time;
        timeLayoutId = R.id.chat_right_timelayout;
        contentLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_redpacket_contentlayout);
        titleText = (TextView) rootView.findViewById(R.id.chat_right_redpacket_title);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(clickListener, longclickListener);
        if (clickListener != null && longclickListener != null) {
            contentLayout.setOnClickListener(clickListener);
            contentLayout.setOnLongClickListener(longclickListener);
        }
    }

    @Override
    public View getItemView(int viewType) {
        return rootView;
    }

    @Override
    public void bindData(MessageChatEntry messageChat, int position) {
        if (messageChat == null || !bindsViewType(messageChat.viewType)) {
            return;
        }
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        titleText.setText(messageChat.redPacket != null ? messageChat.redPacket.title : "");
        if (otherPic != null) {
            userPicView.setData(null, otherPic, 0, 0);
        }
    }

    /** The view type this row binds; the rows built on it for other message types answer theirs. */
    protected boolean bindsViewType(int viewType) {
        return viewType == 8;
    }
}
