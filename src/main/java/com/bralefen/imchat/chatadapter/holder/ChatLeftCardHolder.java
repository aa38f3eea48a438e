/*
 * Renders an incoming card message row (viewType 19). The constructor inflates the card layout and
 * hands the root view to a ChatCardViewHelper, which fills the card's title, content, guide and
 * icon. On each bind the holder delegates the card to that helper, then sets the tip line, the
 * timestamp and the avatar itself. The card view receives the adapter's click listeners and is
 * tagged with the row position.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftHolder;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatLeftCardHolder extends ChatLeftHolder {
    private LinearLayout tishiLayout;
    private TextView tishiText;
    protected View cardView;
    /**
     * Created along with the holder, but it is usable only after bindViews in the constructor has
     * run on the inflated root.
     */
    private ChatCardViewHelper cardHelper = new ChatCardViewHelper();
    public ChatLeftCardHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        this.rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_card, null);
        this.timeLayout = (LinearLayout) this.rootView .findViewById(R.id.chat_left_timelayout);
        this.timeText = (TextView) this.rootView .findViewById(R.id.chat_left_text_textview_time);
        this.avatarView = (GoldBorderRoundedView) this.rootView
                .findViewById(R.id.chat_avatar);
        cardView= this.rootView.findViewById(R.id.im_chat_left_card);
        // Must come after rootView is inflated, because the helper looks up its views inside that
        // root.
        cardHelper.bindViews(rootView);
        tishiLayout = (LinearLayout) this.rootView .findViewById(R.id.chat_left_text_layout_tishi);
        tishiText = (TextView) this.rootView .findViewById(R.id.chat_left_text_textview_tishi);
        this.timeTextId = R.id.chat_left_text_textview_time;
        this.timeLayoutId = R.id.chat_left_timelayout;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener  longclickListener) {
        super.setClickListeners( clickListener, longclickListener);
        // Listeners are attached only when both are non-null.
        if(clickListener!=null &&longclickListener!=null){
            cardView.setOnLongClickListener(longclickListener);
            cardView.setOnClickListener(clickListener);
        }
    }

    private void bindCard(MessageChatEntry messageChat){
        // When the message has no cardInfo, the helper leaves the card views as they were. The
        // tip, time and avatar below are still bound.
        cardHelper.bindCard(messageChat);
        if (messageChat.showTishi) {
            tishiLayout.setVisibility(View.VISIBLE);
            tishiText.setText(messageChat.tishiText);
        } else {
            tishiLayout.setVisibility(View.GONE);
            // The tip text is cleared as well as hidden, so a recycled row shows no stale text.
            tishiText.setText("");
        }
        if (messageChat.showTime) {
            this.timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            this.timeLayout.setVisibility(View.GONE);
        }
        bindAvatar(messageChat);
        LivingLog.d("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic=" + messageChat.otherPic);
    }
    @Override
    public View getItemView(int type) {
        return rootView;
    }

    @Override
    public void bindData(MessageChatEntry item, int position) {
        // Only viewType 19 is bound.
        if(item==null ||item.viewType!=19){
            return;
        }
        bindCard(item);
        // The tag on the clickable card view is the adapter position of this bind.
        cardView.setTag(position);
    }

    /**
     * Builds a new Drawable from the source's ConstantState. The new instance shares that constant
     * state with the source.
     */
    public static Drawable copyDrawable(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state.newDrawable();
    }
    @Override
    protected void release() {
        super.release();
    }

}
