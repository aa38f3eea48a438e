package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.net.Uri;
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
 * Short video a gift was sent for, received (viewType 14); a tap opens the video.
 */
public class ChatLeftGiftVideoHolder extends ChatLeftHolder {
    private LinearLayout contentLayout;
    private SimpleDraweeView videoCover;
    private SimpleDraweeView giftIcon;
    private TextView tipView;

    public ChatLeftGiftVideoHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_videogift, null);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_left_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_left_text_textview_time);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.chat_avatar);
        timeTextId = R.id.chat_left_text_textview_time;
        timeLayoutId = R.id.chat_left_timelayout;
        contentLayout = (LinearLayout) rootView.findViewById(R.id.chat_left_videogift_contentlayout);
        videoCover = (SimpleDraweeView) rootView.findViewById(R.id.chat_left_videogift_cover);
        giftIcon = (SimpleDraweeView) rootView.findViewById(R.id.chat_left_videogift_icon);
        tipView = (TextView) rootView.findViewById(R.id.chat_left_videogift_tip);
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
        if (messageChat == null || messageChat.viewType != 14) {
            return;
        }
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        tipView.setText(messageChat.tipText);
        if (messageChat.videoInfo != null && !TextUtils.isEmpty(messageChat.videoInfo.image)) {
            FrescoImageLoader.getInstance().loadImage(videoCover, messageChat.videoInfo.image);
        } else {
            videoCover.setImageURI((Uri) null);
        }
        if (messageChat.gift != null && !TextUtils.isEmpty(messageChat.gift.icon)) {
            FrescoImageLoader.getInstance().loadImage(giftIcon, messageChat.gift.icon);
        } else {
            giftIcon.setImageURI((Uri) null);
        }
        bindAvatar(messageChat);
    }
}
