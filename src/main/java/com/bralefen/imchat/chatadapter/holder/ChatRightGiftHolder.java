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
 * Outgoing gift (viewType 6): the gift's icon, its description and the send state.
 */
public class ChatRightGiftHolder extends ChatRightHolder {
    private ProgressBar sendingProgress;
    private ImageView sendFailIcon;
    private LinearLayout contentLayout;
    private SimpleDraweeView giftIcon;
    private TextView giftText;

    public ChatRightGiftHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_gift, null);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_right_text_textview_time);
        userPicView = (GoldBorderRoundedView) rootView.findViewById(R.id.chat_right_gift_imageview_userpic);
        sendingProgress = (ProgressBar) rootView.findViewById(R.id.chat_right_gift_progressbar_sending);
        sendFailIcon = (ImageView) rootView.findViewById(R.id.chat_right_gift_imageview_sendfail);
        timeTextId = R.id.chat_right_text_textview_time;
        timeLayoutId = R.id.chat_right_timelayout;
        contentLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_gift_contentlayout);
        giftIcon = (SimpleDraweeView) rootView.findViewById(R.id.chat_right_gift_icon);
        giftText = (TextView) rootView.findViewById(R.id.chat_right_gift_desc);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(clickListener, longclickListener);
        if (clickListener != null && longclickListener != null) {
            contentLayout.setOnClickListener(clickListener);
            contentLayout.setOnLongClickListener(longclickListener);
            sendFailIcon.setOnClickListener(clickListener);
        }
    }

    @Override
    public View getItemView(int viewType) {
        return rootView;
    }

    @Override
    public void bindData(MessageChatEntry messageChat, int position) {
        if (messageChat == null || messageChat.viewType != 6) {
            return;
        }
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        if (messageChat.gift != null && !TextUtils.isEmpty(messageChat.gift.icon)) {
            FrescoImageLoader.getInstance().loadImage(giftIcon, messageChat.gift.icon);
        } else {
            giftIcon.setImageURI((android.net.Uri) null);
        }
        giftText.setText(messageChat.giftDesc);
        updateSendState(messageChat);
        if (otherPic != null) {
            userPicView.setData(null, otherPic, 0, 0);
        }
    }

    /** sendState 0: sending, 1: sent, 2: failed (the icon that resends it shows). */
    @Override
    public void updateSendState(MessageChatEntry messageChat) {
        sendingProgress.setVisibility(messageChat.sendState == 0 ? View.VISIBLE : View.GONE);
        sendFailIcon.setVisibility(messageChat.sendState == 2 ? View.VISIBLE : View.GONE);
    }
}
