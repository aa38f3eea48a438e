/*
 * Renders an outgoing voice message row (viewType 18). bindStatus first sets the timestamp. It
 * then chooses a layout from sendState: 0 shows a progress bar with a minimum-width bubble and no
 * duration; 1 shows the sized bubble; 2 shows the sized bubble plus a failure icon and, for some
 * error codes, a notice line. Finally it sets the user avatar from the anchor given through
 * setAnchor. The bubble width uses the same duration interpolation as the incoming voice row,
 * between 50dp and half the screen width.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.im.R;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightHolder;
import com.bralefen.imchat.model.AudioInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;

public class ChatRightAudioHolder extends ChatRightHolder {

    private ImageView audioImageView;
    private TextView durationView;
    protected View audioBgView;
    /**
     * Shown only when sendState is 2, and receives the same click listener as the bubble.
     */
    private ImageView sendFailView;
    /**
     * Shown only while sendState is 0.
     */
    private ProgressBar progressBar;

    /**
     * Used here only for failure notices on a sendState of 2. The other states hide it.
     */
    private LinearLayout tishiLayout;
    private TextView tishiText;
    private int minBubbleWidth;
    private int maxBubbleWidth;

    public ChatRightAudioHolder(Context context, int chatType, int itemType) {
        super(context, chatType, itemType);
        // Runs before rootView is inflated, so it logs only the tag provided by the base holder.
        LivingLog.d("ChatRightAudioHolder","this.viewTag==="+ getViewTag());
        this.rootView = LinearLayout.inflate(context, R.layout.fanbingbing_chatactivity_right_audio, null);
        timeLayout = (LinearLayout) rootView .findViewById(R.id.chat_right_timelayout);
        timeText = (TextView) rootView .findViewById(R.id.chat_right_text_textview_time);
        userPicView = (GoldBorderRoundedView) rootView
                .findViewById(R.id.chat_right_text_imageview_userpic);
        audioBgView = rootView.findViewById(R.id.chat_right_audio_bg);
        durationView = (TextView) rootView.findViewById(R.id.chat_right_audio_duration);
        audioImageView = (ImageView) rootView.findViewById(R.id.chat_right_audio_img);
        progressBar= (ProgressBar) rootView.findViewById(R.id.chat_right_audio_progressbar_sending);
        sendFailView = (ImageView) rootView.findViewById(R.id.chat_right_audio_sendfail);
        tishiLayout = (LinearLayout) rootView.findViewById(R.id.chat_right_text_layout_jueshoutishi);
        tishiText = (TextView) rootView.findViewById(R.id.chat_right_text_textview_jueshoutishi);
        minBubbleWidth = DisplayUtils.dip2px(50.0f);
        maxBubbleWidth = (DisplayUtils.getScreenWidth()/2);
        timeTextId = R.id.chat_right_text_textview_time;
        timeLayoutId = R.id.chat_right_timelayout;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,ChatAdapter.ChatAdapterOnLongclickListener  longclickListener) {
        super.setClickListeners( clickListener, longclickListener);
        // All three attachments happen only when both listeners are non-null.
        if(clickListener!=null &&longclickListener!=null){
            sendFailView.setOnClickListener(clickListener);
            audioBgView.setOnLongClickListener(longclickListener);
            audioBgView.setOnClickListener(clickListener);
        }
    }

    /**
     * A sendState other than 0, 1 or 2 changes none of the progress, failure, bubble or tip views.
     * They keep whatever the previous bind left.
     */
    private void bindStatus(MessageChatEntry messageChat) {

        if (messageChat.showTime) {
            this.timeLayout.setVisibility(View.VISIBLE);
            this.timeText.setText(messageChat.timeText);
        } else {
            this.timeLayout.setVisibility(View.GONE);
        }
        // While sending, the bubble is forced to the minimum width and its duration and icon are
        // hidden. A later bind with sendState 1 or 2 makes them visible again.
        if(messageChat.sendState==0){// 发送中
            progressBar.setVisibility(View.VISIBLE);
            sendFailView.setVisibility(View.GONE);
            int w=  minBubbleWidth;
            ViewGroup.LayoutParams layoutParams = audioBgView.getLayoutParams();
            if(layoutParams!=null){
                layoutParams.width=w;
                audioBgView.setLayoutParams(layoutParams);
            }
            durationView.setVisibility(View.GONE);
            audioImageView.setVisibility(View.GONE);
            tishiLayout.setVisibility(View.GONE);
        }else if(messageChat.sendState==1){// 正常
            progressBar.setVisibility(View.GONE);
            sendFailView.setVisibility(View.GONE);
            bindAudio(messageChat.audioInfo,true);
            tishiLayout.setVisibility(View.GONE);
        }else if(messageChat.sendState==2){ //失败
            progressBar.setVisibility(View.GONE);
            sendFailView.setVisibility(View.VISIBLE);
            // The failed state still shows the clip's duration and icon. Only the failure icon and
            // the notice tell it apart from a sent message.
            bindAudio(messageChat.audioInfo,false);
            // Codes 1615 and 1628 show the same fixed rejection notice. 1639 shows the message's
            // errorMsg, or a fixed notice when that is empty. Every other code hides the tip line.
            if(messageChat.errorCode==1615){
                tishiLayout.setVisibility(View.VISIBLE);
                tishiText.setText("消息已发出，但被对方拒收了");
            }else if(messageChat.errorCode==1628){
                tishiLayout.setVisibility(View.VISIBLE);
                tishiText.setText("消息已发出，但被对方拒收了");
            }else if(messageChat.errorCode==1639){
                tishiLayout.setVisibility(View.VISIBLE);
                String strTemp= TextUtils.isEmpty(messageChat.errorMsg)?"该消息已屏蔽，请注意社交礼仪":messageChat.errorMsg;
                tishiText.setText(strTemp);
            }else{
                tishiLayout.setVisibility(View.GONE);
            }
        }
        // The avatar comes from anchor, not from the message, and stays unchanged while that
        // is null.
        if (anchor != null) {
            userPicView.setData(anchor, null, 0, 0);
        }
    }

    /**
     * Both isDuration branches run identical steps, so sent and failed messages show the bubble
     * alike. A null audioInfo changes nothing, so views hidden by an earlier sending-state bind
     * stay hidden.
     */
    private void bindAudio(AudioInfo audioInfo,boolean isDuration){
        if(audioInfo!=null){
            if(isDuration){
                durationView.setVisibility(View.VISIBLE);
                audioImageView.setVisibility(View.VISIBLE);
                durationView.setText(audioInfo.duration+"″");
                int w=  calcBubbleWidth((int)audioInfo.duration);
                ViewGroup.LayoutParams layoutParams = audioBgView.getLayoutParams();
                if(layoutParams!=null){
                    layoutParams.width=w;
                    audioBgView.setLayoutParams(layoutParams);
                }
            }else {
                durationView.setVisibility(View.VISIBLE);
                audioImageView.setVisibility(View.VISIBLE);
                durationView.setText(audioInfo.duration+"″");
                int w=  calcBubbleWidth((int)audioInfo.duration);
                ViewGroup.LayoutParams layoutParams = audioBgView.getLayoutParams();
                if(layoutParams!=null){
                    layoutParams.width=w;
                    audioBgView.setLayoutParams(layoutParams);
                }
            }

            // Starts a fresh animation drawable on each playing bind. This holder triggers no
            // download, unlike the incoming voice row.
            if(audioInfo.playing){
                AnimationDrawable anim = (AnimationDrawable) audioImageView.getResources().getDrawable(R.drawable.im_voice_play_right);
                audioImageView.setImageDrawable(anim);
                anim.start();
            }else{
                audioImageView.setImageResource(R.drawable.im_icon_yuyin_white_3);
            }
        }
    }

    /**
     * Example: with min 150 and max 540, a 1-second clip gives 150, a 15-second clip gives 150 +
     * 390 × 0.25 = 247, and 90 seconds gives 540.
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

    @Override
    public View getItemView(int type) {
        return rootView;
    }

    @Override
    public void bindData(MessageChatEntry item, int position) {
        // Only viewType 18 is bound.
        if(item==null ||item.viewType!=18){
            return;
        }
        bindStatus(item);
        // The bubble's tag is the adapter position of this bind. The failure icon gets no tag
        // here.
        audioBgView.setTag(position);
    }
    // 设置头信息
    @Override
    public void setAnchor(AuchorBean auchor) {
        this.anchor = auchor;
    }

    @Override
    public void updateAuthor(AuchorBean auchor) {

    }
}
