/*
 * Renders an outgoing card message in the chat list. The constructor inflates the right-hand card
 * layout, caches the time row, avatar and card container, and hands the same root to a
 * ChatCardViewHelper for its own child views. bind draws only entries whose viewType is 20: the
 * helper fills the card, then the holder sets the time row and avatar. setClickListeners attaches
 * the adapter's shared listeners to the card container.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightHolder;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * 右边卡片视图
 */
public class ChatRightCardHolder extends ChatRightHolder {

    protected View cardView;
    /**
     * The helper is given the inflated rootView once, in the constructor, before any bind can
     * reach bindCard.
     */
    private ChatCardViewHelper cardViewHelper = new ChatCardViewHelper();

    public ChatRightCardHolder(Context context, int sourceID, int from) {
        super(context, sourceID, from);
        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_card, null);

        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_right_text_textview_time);
        userPicView = (GoldBorderRoundedView) rootView.findViewById(R.id.chat_right_text_imageview_userpic);

        cardView = rootView.findViewById(R.id.im_chat_right_card);

        cardViewHelper.bindViews(rootView);

        timeTextId = R.id.chat_right_text_textview_time;
        timeLayoutId = R.id.chat_right_timelayout;
    }


    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(onclickListener, longclickListener);
        // The card gets listeners only when both are non-null; otherwise it keeps whatever it had
        // before.
        if (onclickListener != null && longclickListener != null) {
            cardView.setOnLongClickListener(longclickListener);
            cardView.setOnClickListener(onclickListener);
        }
    }


    private void bindCardContent(MessageChatEntry messageChat) {

        cardViewHelper.bindCard(messageChat);

        //时间
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        //头像
        if (otherPic != null) {
            userPicView.setData(null, otherPic, 0, 0);
        }
        LivingLog.debug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic=" + messageChat.otherPic);
    }

    @Override
    public View getItemView(int itemViewType) {
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        if (messageChat != null && messageChat.viewType == 20) {
            bindCardContent(messageChat);
            // The tag is rewritten on every bind, so the card view always carries the position of
            // the entry it currently shows.
            cardView.setTag(position);
        }
    }

    @Override
    protected void release() {
        super.release();
    }


}
