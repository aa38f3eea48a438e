/*
 * Renders an outgoing animated emoji message. The constructor inflates the large-GIF layout and
 * caches its views. For entries with viewType 11 only, bind looks up the emoji's drawable resource
 * through EmojiHelper.emojiByName and plays it with a Fresco controller. The same pass sets the
 * time row, the sending spinner, the failure icon and the tip row from sendState and errorCode,
 * and sets the avatar from otherPic. setClickListeners wires the adapter's shared click and
 * long-click listeners to the failure icon and the GIF view.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightHolder;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * GIF表情视图
 */
public class ChatRightGIFHolder extends ChatRightHolder {

    private SimpleDraweeView gifImage;
    private ProgressBar sendingProgress;
    private ImageView sendFailIcon;
    private LinearLayout tipLayout;
    private TextView tipText;

    public ChatRightGIFHolder(Context context, int sourceID, int from) {
        super(context, sourceID, from);

        rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_biggif, null);

        timeLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_biggif_timelayout);
        timeText = (TextView) rootView.findViewById(R.id.chat_right_biggif_textview_time);
        userPicView = (GoldBorderRoundedView) rootView.findViewById(R.id.chat_right_biggif_imageview_userpic);
        sendingProgress = (ProgressBar) rootView.findViewById(R.id.chat_right_biggif_progressbar_sending);
        sendFailIcon = (ImageView) rootView.findViewById(R.id.chat_right_biggif_imageview_sendfail);

        gifImage = (SimpleDraweeView) rootView.findViewById(R.id.chat_right_biggif_gifimageview);

        tipLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_biggif_text_layout_jueshoutishi);
        tipText = (TextView) rootView.findViewById(R.id.chat_right_biggif_text_textview_jueshoutishi);

        timeTextId = R.id.chat_right_biggif_textview_time;
        timeLayoutId = R.id.chat_right_biggif_timelayout;

    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(onclickListener, longclickListener);
        // None of the three views gets a listener unless both listeners are non-null, and the fail
        // icon gets only the click listener.
        if (onclickListener != null && longclickListener != null) {
            sendFailIcon.setOnClickListener(onclickListener);
            gifImage.setOnLongClickListener(longclickListener);
            gifImage.setOnClickListener(onclickListener);
        }
    }

    private void bindGif(MessageChatEntry messageChat, int position) {
        EmojiModel emojiModel = EmojiHelper.emojiByName.get(messageChat.emojiKey);
        // An emojiKey missing from emojiMap clears the controller, so the view shows nothing.
        if (emojiModel != null) {
            // Fresco resolves resource-scheme URIs by the id in their path, so the drawable id is
            // written as decimal text; setAutoPlayAnimations starts the GIF as soon as it has
            // loaded.
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(emojiModel.resId)).build();
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            gifImage.setController(draweeController);
        } else {
            gifImage.setController(null);
        }

        //time
        if (messageChat.showTime) {
            timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(messageChat.timeText);
        } else {
            timeLayout.setVisibility(View.GONE);
        }

        // 判断消息的发送状态
        if (messageChat.sendState == 0) {
            // sending
            sendingProgress.setVisibility(View.VISIBLE);
            // Each handled send state sets every status view, so no spinner or icon from an
            // earlier binding remains; a sendState other than 0, 1 or 2 matches no branch and
            // leaves them as last set.
            sendFailIcon.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        } else if (messageChat.sendState == 1) {
            // has send
            sendingProgress.setVisibility(View.GONE);
            sendFailIcon.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        } else if (messageChat.sendState == 2) {
            // send fail
            sendingProgress.setVisibility(View.GONE);
            // On failure the icon shows, and the tip row appears only for error codes 1615 and
            // 1628, with any other code hiding it; tipText is not written here, so the row shows
            // the text its layout already holds.
            sendFailIcon.setVisibility(View.VISIBLE);
            // 判断errorCode
            if (messageChat.errorCode == 1615) {
                tipLayout.setVisibility(View.VISIBLE);
            } else if (messageChat.errorCode == 1628) {
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.GONE);
            }
        }

        //头像
        if (otherPic != null) {
            userPicView.setData(null, otherPic, 0, 0);
        }
    }

    @Override
    public View getItemView(int itemViewType) {
        //不同的视图
        if (itemViewType == 11) {
            // The same inflated rootView is returned for every itemViewType, so one holder
            // instance supplies exactly one row view.
            return rootView;
        }
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        // A null entry or any other viewType is ignored, and the views keep their last content.
        if (messageChat != null && messageChat.viewType == 11) {
            bindGif(messageChat, position);
        }
    }
}
