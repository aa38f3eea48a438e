/*
 * Renders an incoming emoji or animated sticker row (viewType 10). On bind it looks up the
 * message's emojiKey in EmojiHelper.emojiByName. For a match it points a Fresco controller at the
 * emoji's drawable resource with autoplay on, so the animation runs on its own; for no match it
 * clears the controller. It then sets the optional timestamp and the avatar. The image view
 * receives the adapter's click listeners when both are supplied.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftHolder;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatLeftGIFHolder extends ChatLeftHolder {
    /**
     * Holds the emoji image and is also the view that receives the row's click listeners.
     */
    private SimpleDraweeView gifImageView;

    public ChatLeftGIFHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        this.rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_biggif, null);
        this.timeLayout = (LinearLayout) this.rootView .findViewById(R.id.chat_left_biggif_timelayout);
        this.timeText = (TextView) this.rootView .findViewById(R.id.chat_left_biggif_textview_time);
        this.avatarView = (GoldBorderRoundedView) this.rootView
                .findViewById(R.id.chat_avatar);
        this.gifImageView = (SimpleDraweeView) this.rootView .findViewById(R.id.chat_left_biggif_gifimageview);
        this.timeTextId = R.id.chat_left_biggif_textview_time;
        this.timeLayoutId = R.id.chat_left_biggif_timelayout;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener  longclickListener) {
        super.setClickListeners( clickListener, longclickListener);
        // Listeners are attached only when both are non-null.
        if(clickListener!=null &&longclickListener!=null){
            gifImageView.setOnLongClickListener(longclickListener);
            gifImageView.setOnClickListener(clickListener);
        }
    }
    private void bindGif(MessageChatEntry message,int position){
        // If the key is not in emojiMap, the controller is cleared so the view shows nothing.
        EmojiModel model = EmojiHelper.emojiByName.get(message.emojiKey);
        if (model != null) {
            // Builds a URI with the res scheme whose path is the model's resId as a decimal
            // string. This lets Fresco load the packaged drawable rather than a network image.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(model.resId))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();

            gifImageView.setController(controller);
        } else {
            gifImageView.setController(null);
        }
        // This row has no tip line. Only the time and avatar are bound besides the image.
        if (message.showTime) {
            this.timeLayout.setVisibility(View.VISIBLE);
            timeText.setText(message.timeText);
        } else {
            this.timeLayout.setVisibility(View.GONE);
        }

        LivingLog.d("ChatLeftGIFHolder", "gif消息个人头像=messageChat.otherPic=" + message.otherPic);
        bindAvatar(message);
    }
    @Override
    public View getItemView(int type) {
        // Both branches return rootView, so every type gets the same view.
        if (type==10){
            return  rootView;
        }
        return rootView;
    }

    /**
     * Unlike the audio and card holders, this one sets no tag with the position.
     */
    @Override
    public void bindData(MessageChatEntry item, int position) {
        // Only viewType 10 is bound.
        if(item==null ||item.viewType!=10){
            return;
        }
        bindGif(item,position);
    }
}
