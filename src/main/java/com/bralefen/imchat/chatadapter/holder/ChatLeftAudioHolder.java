/*
 * Renders an incoming voice message row (viewType 17). The constructor inflates the layout, finds
 * the views and fixes the bubble's minimum and maximum widths. bindData then sizes the bubble from
 * the clip's duration and shows either a playing animation or an idle icon. When idle and the clip
 * has no local file, it asks AudioMsgDealing to download it. The row also shows an unread dot, an
 * optional tip line, an optional timestamp and the sender's avatar. setClickListeners attaches the
 * adapter's listeners to the bubble, and bindData tags the bubble with the row position.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftHolder;
import com.bralefen.imchat.dealing.AudioMsgDealing;
import com.bralefen.imchat.model.AudioInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

import java.io.File;

public class ChatLeftAudioHolder extends ChatLeftHolder {

    private ImageView audioImageView;
    private TextView durationView;
    protected View audioBgView;
    private View readStatusView;
    /**
     * Set in the constructor to 50dp in pixels and to half the screen width. calcBubbleWidth
     * interpolates between these two values.
     */
    private int minBubbleWidth;
    private int maxBubbleWidth;
    private LinearLayout tishiLayout;
    private TextView tishiText;

    public ChatLeftAudioHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        this.rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_left_audio, null);
        this.timeLayout = (LinearLayout) this.rootView .findViewById(R.id.chat_left_timelayout);
        this.timeText = (TextView) this.rootView .findViewById(R.id.chat_left_text_textview_time);
        this.avatarView = (GoldBorderRoundedView) this.rootView
                .findViewById(R.id.chat_avatar);
        audioBgView = this.rootView.findViewById(R.id.chat_left_audio_bg);
        audioImageView = (ImageView) this.rootView .findViewById(R.id.chat_left_audio_img);
        durationView = (TextView) this.rootView .findViewById(R.id.chat_left_audio_duration);
        readStatusView = rootView.findViewById(R.id.chat_left_audio_read_status);
        tishiLayout = (LinearLayout) this.rootView .findViewById(R.id.chat_left_text_layout_tishi);
        tishiText = (TextView) this.rootView .findViewById(R.id.chat_left_text_textview_tishi);
        minBubbleWidth = DisplayUtils.dip2px(50.0f);
        maxBubbleWidth = (DisplayUtils.getScreenWidth()/2);
        this.timeTextId = R.id.chat_left_text_textview_time;
        this.timeLayoutId = R.id.chat_left_timelayout;
    }

    /**
     * The bubble gets listeners only when both are non-null. Otherwise it keeps whatever listeners
     * it already had.
     */
    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener  longclickListener) {
        super.setClickListeners( clickListener, longclickListener);
        if(clickListener!=null &&longclickListener!=null){
            audioBgView.setOnLongClickListener(longclickListener);
            audioBgView.setOnClickListener(clickListener);
        }
    }

    /**
     * Size and icon change only when audioInfo is present. The unread dot, tip, time and avatar
     * are bound in every case.
     */
    private void bindAudio(MessageChatEntry messageChat){
        AudioInfo audioInfo=messageChat.audioInfo;
        if(audioInfo!=null){
            // Shows the duration followed by a double-prime sign, for example 12″.
            durationView.setText(audioInfo.duration+"″");
            // The width is computed from the duration cast to int.
            int w=  calcBubbleWidth((int)audioInfo.duration);
            ViewGroup.LayoutParams layoutParams = audioBgView.getLayoutParams();
            if(layoutParams!=null){
                layoutParams.width=w;
                audioBgView.setLayoutParams(layoutParams);
            }
            // Each playing bind loads the animation drawable from resources again and starts it.
            // Any other bind replaces it with the static icon.
            if(audioInfo.playing){
                AnimationDrawable anim = (AnimationDrawable) audioImageView.getResources().getDrawable(R.drawable.im_voice_play_left);
                audioImageView.setImageDrawable(anim);
                anim.start();
            }else{
                audioImageView.setImageResource(R.drawable.im_icon_yuyin_black_3);
                // Every idle bind without a cached file calls downloadAudio again, keyed by msgId.
                String localPath=audioInfo.getLocalPath();
                File file=new File(localPath);
                // download the audio when it is not cached locally
                if(!file.exists()){
                    AudioMsgDealing.getInstance().downloadAudio(messageChat.msgId,audioInfo.audioId,audioInfo.audioUrl,audioInfo.getLocalPath());
                }
            }
        }
        // The dot is visible while audioRead is false and hidden once it is true.
        readStatusView.setVisibility(messageChat.audioRead?View.GONE:View.VISIBLE);
        if (messageChat.showTishi) {
            tishiLayout.setVisibility(View.VISIBLE);
            tishiText.setText(messageChat.tishiText);
        } else {
            tishiLayout.setVisibility(View.GONE);
            // The tip text is cleared as well as hidden, so a recycled row does not carry the
            // previous message's text.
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

    /**
     * Below 2 seconds the width is the minimum, and above 60 it is the maximum. In between it
     * grows linearly with duration/60. For example, with min 150 and max 540, 30 seconds gives 150
     * + 390 × 0.5 = 345. A value of 60 also gives 540.
     */
    private int calcBubbleWidth(int duration){
        if(duration<2){
            return minBubbleWidth;
        }
        if(duration>60){
            return maxBubbleWidth;
        }
        return (int)(minBubbleWidth+(maxBubbleWidth-minBubbleWidth)*(duration/60.0F));
    }

    /**
     * The same inflated view is returned for any type.
     */
    @Override
    public View getItemView(int type) {
        return rootView;
    }

    @Override
    public void bindData(MessageChatEntry item, int position) {
        // Only viewType 17 is bound; anything else returns without touching the views.
        if(item==null ||item.viewType!=17){
            return;
        }
        bindAudio(item);
        // The tag is the adapter position passed to this bind. It is set after binding, on the
        // same bubble view that received the click listeners.
        audioBgView.setTag(position);
    }
    /**
     * Adds nothing to the base release.
     */
    @Override
    protected void release() {
        super.release();
    }
}
