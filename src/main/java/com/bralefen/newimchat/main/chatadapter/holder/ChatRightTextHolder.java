/*
 * Binds an outgoing text message into one inflated row. The constructor looks up the child views
 * once, and bindData passes entries whose own viewType is 1 to bindMessage. bindMessage then sets
 * the text, the time row, the send-state indicators, the avatar and the bubble background. The
 * avatar comes from the anchor stored by setAnchor, so setAnchor has to run before a bind for the
 * picture to show. setClickListeners separately attaches the adapter's listeners to the status
 * icon and the text.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.manager.ChatBgManager;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.user.UserUtils;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * Outgoing text bubble for viewType 1. It shows a send-state indicator and, for some reject codes,
 * a notice row under the message.
 */
public class ChatRightTextHolder extends ChatRightHolder {

    private TextView contentText;
    private ProgressBar sendProgress;
    private ImageView statusIcon;
    private LinearLayout rejectLayout;
    private TextView rejectText;

    public ChatRightTextHolder(Context context, int viewType, int userId) {
        super(context, viewType, userId);
        new StringBuilder().append("this.viewTag===").append(getViewTag());
        itemView = View.inflate(context, R.layout.im_chat_right_text_row, null);
        subContainer = (LinearLayout) itemView.findViewById(R.id.I1);
        subText = (TextView) itemView.findViewById(R.id.H1);
        userPicView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_right_text_imageview_userpic);
        contentText = (TextView) itemView.findViewById(R.id.chat_right_text_textview_chattextcontent);
        sendProgress = (ProgressBar) itemView.findViewById(R.id.E1);
        statusIcon = (ImageView) itemView.findViewById(R.id.chat_right_text_imageview_sendfail);
        rejectLayout = (LinearLayout) itemView.findViewById(R.id.D1);
        rejectText = (TextView) itemView.findViewById(R.id.G1);
        // These ids must name the same views as subText and subContainer above, so change them
        // together with those lookups.
        subTextId = R.id.H1;
        subContainerId = R.id.I1;
    }

    @Override
    public void bindAuthor(AuchorBean data) {
    }

    protected void bindMessage(MessageChatEntry data) {
        // Null or empty content clears the text, because a reused row would otherwise still show
        // the previous message.
        if (TextUtils.isEmpty(data.content)) {
            contentText.setText("");
        } else {
            // Text is replaced only when the shown string differs from data.content, so rebinding
            // the same message leaves the current spannable in place.
            if (!data.content.equals(contentText.getText().toString())) {
                contentText.setText(data.spannableContent);
            }
        }
        if (data.showTime) {
            subContainer.setVisibility(View.VISIBLE);
            subText.setText(data.timeText);
        } else {
            subContainer.setVisibility(View.GONE);
        }

        // sendState 0 shows only the progress bar, 1 hides all three indicators, and 2 shows the
        // status icon and then decides the reject row. Any other value leaves the indicators as
        // the previous bind set them.
        if (data.sendState == 0) {
            sendProgress.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.GONE);
        } else if (data.sendState == 1) {
            sendProgress.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.GONE);
        } else if (data.sendState == 2) {
            sendProgress.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            // Codes 1615 and 1628 show the same fixed notice, 1639 shows errorMsg or a fixed
            // fallback when errorMsg is empty, and any other code hides the row. For example,
            // errorCode 1639 with a null errorMsg shows the fallback.
            if (data.errorCode == 1615) {
                rejectLayout.setVisibility(View.VISIBLE);
                rejectText.setText("\u6d88\u606f\u5df2\u53d1\u51fa\uff0c\u4f46\u88ab\u5bf9\u65b9\u62d2\u6536\u4e86");
            } else if (data.errorCode == 1628) {
                rejectLayout.setVisibility(View.VISIBLE);
                rejectText.setText("\u6d88\u606f\u5df2\u53d1\u51fa\uff0c\u4f46\u88ab\u5bf9\u65b9\u62d2\u6536\u4e86");
            } else if (data.errorCode == 1639) {
                rejectLayout.setVisibility(View.VISIBLE);
                rejectText.setText(TextUtils.isEmpty(data.errorMsg) ? "\u8be5\u6d88\u606f\u5df2\u5c4f\u853d\uff0c\u8bf7\u6ce8\u610f\u793e\u4ea4\u793c\u4eea" : data.errorMsg);
            } else {
                rejectLayout.setVisibility(View.GONE);
            }
        }
        if (anchor != null) {
            userPicView.setData(anchor, null, 0, 0);
        }
        // A non-empty bubble setting is applied through ChatBgManager. Otherwise the default
        // drawable is set, which also replaces a custom bubble left on a reused row.
        if (!TextUtils.isEmpty(UserUtils.getChatBubble())) {
            ChatBgManager.getInstance().setChatBubble(contentText, UserUtils.getChatBubble(), com.bralefen.baseui.R.id.X);
        } else {
            contentText.setBackgroundResource(com.bralefen.baseui.R.drawable.s0);
        }
    }

    @Override
    public View getItemView(int viewType) {
        if (viewType == 1) {
            return itemView;
        }
        return itemView;
    }

    @Override
    public void setAnchor(AuchorBean anchorBean) {
        anchor = anchorBean;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener listener, ChatAdapter.ChatAdapterOnLongclickListener longListener) {
        super.setClickListeners(listener, longListener);
        // If either listener is null, only the superclass wiring applies, and the status icon and
        // text get no listeners here.
        if (listener == null || longListener == null)
            return;
        statusIcon.setOnClickListener(listener);
        contentText.setOnLongClickListener(longListener);
        contentText.setOnClickListener(listener);
    }

    @Override
    public void bindData(MessageChatEntry data, int viewType) {
        if (data == null)
            return;
        if (data.viewType == 1) {
            bindMessage(data);
        }
    }

}
