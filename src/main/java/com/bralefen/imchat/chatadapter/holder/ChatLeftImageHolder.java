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
 * Incoming image (viewType 3), drawn from its thumb at the size ChatProcessUtil worked out.
 */
public class ChatLeftImageHolder extends ChatLeftHolder {
    private LinearLayout coverLayout;
    private SimpleDraweeView imageView;

    public ChatLeftImageHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_image, null);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_left_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_left_text_textview_time);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.chat_avatar);
        timeTextId = R.id.chat_left_text_textview_time;
        timeLayoutId = R.id.chat_left_timelayout;
        coverLayout = (LinearLayout) rootView.findViewById(R.id.chat_leftimage_layout_imagezhezhao);
        imageView = (SimpleDraweeView) rootView.findViewById(R.id.chat_leftimage_image);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(clickListener, longclickListener);
        if (clickListener != null && longclickListener != null) {
            coverLayout.setOnClickListener(clickListener);
            coverLayout.setOnLongClickListener(longclickListener);
        }
    }

    @Override
    public View getItemView(int viewType) {
        return rootView;
    }

    @Override
    public void bindData(MessageChatEntry messageChat, int position) {
        if (messageChat == null || messageChat.viewType != 3) {
            return;
        }
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        String thumb = !TextUtils.isEmpty(messageChat.thumbUrlJson) ? messageChat.thumbUrlJson : messageChat.thumbUrl;
        String url = ImApi.getInstance().getThumbUrl(thumb);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && messageChat.imageWidth > 0 && messageChat.imageHeight > 0) {
            params.width = (int) messageChat.imageWidth;
            params.height = (int) messageChat.imageHeight;
            imageView.setLayoutParams(params);
        }
        if (!TextUtils.isEmpty(url)) {
            FrescoImageLoader.getInstance().loadImage(imageView, url);
        }
        bindAvatar(messageChat);
    }
}
