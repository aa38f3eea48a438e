package com.qihoo.qchatkit.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.engine.glide.GlideImageLoader;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.ChatBgManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.GiftMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.Mark;
import com.qihoo.qchatkit.utils.SmileUtils;
import com.qihoo.qchatkit.view.ChatMsgText;

import java.io.File;

/**
 * List adapter that binds chat messages into ViewHolder views, with one handler per message type
 * and, where it matters, per direction.
 */
public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
    private Context context;

    private void handleSendVideoMessage(Message message, final ViewHolder holder) {
        holder.tv.setVisibility(View.GONE);
        VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
        // toJson still runs for this call even though ALog.v discards the result.
        ALog.v("test", "onStatusCallback toJson-->" + videoBody.toJson());
        holder.vc.setVisibility(View.VISIBLE);
        long len = videoBody.duration;
        String time = getHMSTime(len);
        holder.vduration.setText(time);
        displayVideoCover(message, holder);

        switch (message.getStatus()) {
            case SUCCESS: {
                holder.tv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
            }
            break;
            case FAIL: {
                holder.tv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
            }
            break;
            // LOCAL_SAVED is treated like SENDING: spinner shown, failure icon hidden.
            case LOCAL_SAVED:
            case SENDING: {
                holder.pb.setVisibility(View.VISIBLE);
                holder.staus_iv.setVisibility(View.GONE);
            }
            break;
            // Binding a message still in CREATE or UPLOADED_FILE starts its send, so rendering the
            // row is what hands new video messages to sendMsgInBackground.
            case CREATE:
            case UPLOADED_FILE:
                sendMsgInBackground(message, holder, false);
                break;
        }
        // After the switch, any non-text SUCCESS message hides tv.
        if (Message.Status.SUCCESS == message.getStatus() && Message.Type.TXT != message.getType()) {
            holder.tv.setVisibility(View.GONE);
        }

    }

    private void handleReceiveImageMessage(Message message, ViewHolder holder) {
        holder.pb.setVisibility(View.GONE);
        holder.tv.setVisibility(View.GONE);
        // received image message
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        // Sticker-like types (emoji, local_gif, rps, dice) render in ivCut and sdv; every other
        // type renders in iv.
        if (TextUtils.equals("emoji", body.getPic_type()) || TextUtils.equals("local_gif", body.getPic_type()) || TextUtils.equals("rps", body.getPic_type()) || TextUtils.equals("dice", body.getPic_type())) {
            holder.ivCut.setVisibility(View.VISIBLE);
            // Without a remote URL only the default placeholder is set as sdv's background.
            if (!TextUtils.isEmpty(body.getRemoteUrl())) {
                if (TextUtils.equals("rps", body.getPic_type()) || TextUtils.equals("dice", body.getPic_type())) {
                    showDicePRSView(holder.ivCut, holder.sdv, message, false);
                } else {
                    showHotEmojiView(holder.ivCut, holder.sdv, message);
                }
            } else {
                holder.sdv.setBackgroundResource(R.drawable.default_image);
            }
        } else {
            holder.iv.setVisibility(View.VISIBLE);
            // Without a tiny path the image view is cleared instead of loaded.
            if (!TextUtils.isEmpty(body.getTinyPath())) {
                showImageView(holder.iv, message);
            } else {
                setImageNull(holder.iv);
            }
        }
    }


    /**
     * 接收视频消息
     */
    private void handleReceiveVideoMessage(Message message, ViewHolder holder) {
        VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
        // Received videos never show progress or status.
        holder.pb.setVisibility(View.GONE);
        holder.tv.setVisibility(View.GONE);
        {
            holder.vc.setVisibility(View.VISIBLE);
            long len = videoBody.duration;
            String time = getHMSTime(len);
            holder.vduration.setText(time);
            displayVideoCover(message, holder);
        }
    }

    /**
     * 处理文字view
     */
    private void handleTextMessage(final Message message, final ViewHolder holder, final int position) {
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        // A null body or null text returns before any view is set, so the holder keeps what it
        // showed last.
        if (null == txtBody || null == txtBody.getMessage()) {
            return;
        }
        // 设置内容
        Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage(), holder.tv.getTextSize());
        holder.tv.setText(span, TextView.BufferType.SPANNABLE);
        holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                setMassageLongTouchEvent(v, message);
                return true;
            }
        });
        // The text view carries the row position as its tag.
        holder.tv.setTag(position);

        /**
         * 设置用户聊天列表的背景
         */
        if (message.getDirect() == Message.Direct.SEND) {
            // Sent bubbles use the current user's chat background and received ones use the
            // sender's. Each falls back to the default selector when no URL is set.
            if (!TextUtils.isEmpty(UserUtils.getIMChatBgUrl())) {
                ChatBgManager.getInstance().setChatBg(holder.tv, UserUtils.getIMChatBgUrl(), com.bralefen.baseui.R.id.chat_bg_send);
            } else {
                ((ChatMsgText) holder.tv).setBackgroundResource(R.drawable.chat_send_selector);

            }
        } else {
            if (message.user != null && !TextUtils.isEmpty(message.user.getIMChatBgUrl())) {
                ChatBgManager.getInstance().setChatBg(holder.tv, message.user.getIMChatBgUrl(), com.bralefen.baseui.R.id.chat_bg_receive);
            } else {
                holder.tv.setBackgroundResource(R.drawable.chat_receive_selector);
            }
        }

        if (message.getDirect() == Message.Direct.SEND) {
            switch (message.getStatus()) {
                case SUCCESS: {
                    try {
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case FAIL: {
                    try {
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case LOCAL_SAVED:
                case SENDING: {
                    try {
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.staus_iv.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Text has no upload step, so only CREATE starts a send here.
                case CREATE:
                    sendMsgInBackground(message, holder, false);
                    break;
            }
        }
    }

    private void handleSendImageMessage(final Message message, final ViewHolder holder) {
        holder.tv.setVisibility(View.GONE);
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        final String tinyLocalPath = body.getTinyLocalPath();
        ALog.i("devuser", "tinyLocalPath的值：" + tinyLocalPath);
        boolean isPrs = TextUtils.equals("rps", body.getPic_type()) || TextUtils.equals("dice", body.getPic_type());
        // local_gif is not in this list on the send side, so a sent local GIF goes through the
        // local file branch below, unlike a received one.
        if (TextUtils.equals("emoji", body.getPic_type()) || TextUtils.equals("rps", body.getPic_type()) || TextUtils.equals("dice", body.getPic_type())) {
            holder.ivCut.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(body.getRemoteUrl())) {
                if (isPrs) {
                    showDicePRSView(holder.ivCut, holder.sdv, message, true);
                } else {
                    showHotEmojiView(holder.ivCut, holder.sdv, message);
                }
            } else {
                // A missing remote URL returns before the status switch. The failure icon then
                // shows for every status, and a CREATE message is never handed to
                // sendMsgInBackground from here.
                holder.staus_iv.setVisibility(View.VISIBLE);
                holder.pb.setVisibility(View.GONE);
                holder.sdv.setBackgroundResource(R.drawable.default_image);
                return;
            }
        } else {
            if (!TextUtils.isEmpty(tinyLocalPath)) {
                File file = new File(tinyLocalPath);
                if (file.exists() && file.length() > 0) {
                    if (TextUtils.equals("local_gif", body.getPic_type())) {
                        holder.ivCut.setVisibility(View.VISIBLE);
                        showImageViewLocalGif(holder.ivCut, holder.sdv, message);
                    } else {
                        holder.iv.setVisibility(View.VISIBLE);
                        showImageView(holder.iv, message);
                    }
                } else {
                    // A local file that is missing or zero bytes is shown as failed. The early
                    // return also skips the send step.
                    holder.iv.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    holder.pb.setVisibility(View.GONE);
                    setImageNull(holder.iv);
                    return;
                }
            } else {
                holder.iv.setVisibility(View.VISIBLE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                holder.pb.setVisibility(View.GONE);
                setImageNull(holder.iv);
                return;
            }
        }

        switch (message.getStatus()) {
            case SUCCESS: {
                holder.tv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
            }
            break;
            case FAIL: {
                holder.tv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
            }
            break;
            case LOCAL_SAVED:
            case SENDING: {
                // Dice and rock-paper-scissors messages show no spinner or text while sending.
                // Other images show both until SUCCESS hides the text.
                if (isPrs) {
                    holder.pb.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                } else {
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                }
                holder.staus_iv.setVisibility(View.GONE);
            }
            break;
            case CREATE:
            case UPLOADED_FILE:
                sendMsgInBackground(message, holder, false, isPrs);
                break;
        }
        if (Message.Status.SUCCESS == message.getStatus() && Message.Type.TXT != message.getType()) {
            holder.tv.setVisibility(View.GONE);
        }

    }

    /**
     * 语音消息
     *
     */
    private void handleVoiceMessage(final Message message, ViewHolder holder, int position) {
        AudioMeaasgeBody audioBody = (AudioMeaasgeBody) message.getBody();
        if (audioBody == null) {
            return;
        }

        if (message.getDirect() == Message.Direct.SEND) {
            /**
             * 设置用户聊天列表的背景
             */
            if (!TextUtils.isEmpty(UserUtils.getIMChatBgUrl())) {
                ChatBgManager.getInstance().setChatBg(holder.audioBg, UserUtils.getIMChatBgUrl(), com.bralefen.baseui.R.id.chat_bg_send);
            } else {
                holder.audioBg.setBackgroundResource(com.bralefen.baseui.R.drawable.chat_send_audio_bg);
            }

            switch (message.getStatus()) {
                case SUCCESS: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    // Among sent voice messages only SUCCESS passes true as the sixth argument;
                    // received voice always passes true.
                    updateAudioInfo(message, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length, true, audioBody.isPlay, audioBody.isAvailable);
                }
                break;
                case FAIL: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    updateAudioInfo(message, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length, false, audioBody.isPlay, audioBody.isAvailable);
                }
                break;
                case LOCAL_SAVED:
                case SENDING: {
                    if (message.getStatus() != Message.Status.TRANSIENT) {
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.staus_iv.setVisibility(View.GONE);
                        updateAudioInfo(message, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length, false, audioBody.isPlay, audioBody.isAvailable);
                    }
                }
                break;
                case CREATE:
                    sendMsgInBackground(message, holder, false);
                    updateAudioInfo(message, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length, false, audioBody.isPlay, audioBody.isAvailable);

                    break;
                default:
                    break;

            }
        } else {
            /**
             * 设置用户聊天列表的背景
             */
            if (message.user != null && !TextUtils.isEmpty(message.user.getIMChatBgUrl())) {
                ChatBgManager.getInstance().setChatBg(holder.audioBg, message.user.getIMChatBgUrl(), com.bralefen.baseui.R.id.chat_bg_receive);
            } else {
                holder.audioBg.setBackgroundResource(com.bralefen.baseui.R.drawable.chat_receive_audio_bg);
            }

            updateLeftAudioInfo(message, holder.audioBg, holder.durationView, holder.audioPointImage, holder.audioImgView, audioBody.length, true, audioBody.isPlay, audioBody.isAvailable);
        }
        holder.audioBg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                setMassageLongTouchEvent(v, message);
                // Long-pressing a voice bubble also stops the audio now playing.
                stopCurrentAudio();
                return true;
            }
        });
    }

    private void handleRedBagMessage(final Message message, ViewHolder holder, int position, View view) {

        final RedBagMessageBody redBagMessageBody = (RedBagMessageBody) message.getBody();

        if (!TextUtils.isEmpty(redBagMessageBody.getComment())) {
            holder.tv.setText(redBagMessageBody.getComment());
        } else {
            holder.tv.setText(StringUtilsLite.getString(R.string.red_packet_default_comment));
        }
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                setMassageLongTouchEvent(v, message);
                return true;
            }
        });

        holder.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //已经抢过,获取红包详情
                if (redBagMessageBody.getLocalStatus() == 3) {
                    callGetRedBagDetail(MessageAdapter.this, redBagMessageBody.getSender(), redBagMessageBody.getTsId());

                    return;
                }
                checkRedBag(message, redBagMessageBody);
            }
        });

        // Any positive local status (3 received, 2 expired, any other not got) uses the light
        // background. Zero or negative shows invitation text chosen by direction.
        if (redBagMessageBody.getLocalStatus() > 0) {

            if (redBagMessageBody.getLocalStatus() == 3) {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.received));
            } else if (redBagMessageBody.getLocalStatus() == 2) {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.red_bag_expired));
            } else {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.red_bag_has_not_got));
            }

            holder.contentView.setBackgroundResource(R.drawable.chat_redpacket_message_back_light);
        } else {
            if (message.getDirect() == Message.Direct.SEND) {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.im_to_see_red_envelope));
            } else {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.im_receive_red_envelope));
            }

            holder.contentView.setBackgroundResource(R.drawable.fanbingbing_group_chat_right_redpacket_back);
        }
    }

    private void handleRightGiftMessage(final Message message, ViewHolder holder) {
        // Null message or holder binds nothing.
        if (message == null || holder == null) {
            return;
        }

        GiftMessageBody msgBody = (GiftMessageBody) message.getBody();
        GiftBean giftBean = msgBody.getGiftBean();
        if (giftBean == null) {
            return;
        }

        TextView tvContent = holder.tvContent;
        TextView tvTip = holder.tvTip;
        ImageView sdv = holder.sdv;
        String numStr = "";
        // numStr is desc with its last two characters dropped, so a desc of "50xp" gives "50". A
        // desc of exactly two characters gives "", which falls through to the plain experience
        // text below.
        if (giftBean.property != null && !TextUtils.isEmpty(giftBean.property.desc) && giftBean.property.desc.length() >= 2) {
            int length = giftBean.property.desc.length();
            numStr = giftBean.property.desc.substring(0, length - 2);
        }

        // Without relativeInfo the content always reads as a single gift, whatever the repeat
        // count.
        if (giftBean.relativeInfo == null) {
            ALog.i("MessageAdapter", "handleRightGiftMessage,relativeInfo = null:" + giftBean.icon);
            GlideImageLoader.Companion.getInstance().loadImage(giftBean.icon, sdv);
            if (!TextUtils.isEmpty(giftBean.giftname)) {
                tvContent.setText("送出1个" + giftBean.giftname);
            } else {
                tvContent.setText(StringUtilsLite.getString(com.bralefen.utils.R.string.gift_default_content));
            }
            if (giftBean.property != null && !TextUtils.isEmpty(giftBean.property.descexp)) {
                tvTip.setText(StringUtilsLite.getString(R.string.groupchat_exp_num, giftBean.property.descexp));
            } else {
                if (!TextUtils.isEmpty(numStr)) {
                    tvTip.setText(StringUtilsLite.getString(R.string.groupchat_exp_num, numStr + ""));
                } else {
                    tvTip.setText(StringUtilsLite.getString(R.string.groupchat_exp));
                }
            }
        } else {
            ALog.i("MessageAdapter", "handleRightGiftMessage:" + giftBean.icon);
            GlideImageLoader.Companion.getInstance().loadImage(giftBean.icon, sdv);
            int number = 0;
            //服务器下发的数目若大于0,则直接展示
            if (giftBean.relativeInfo != null &&
                    giftBean.relativeInfo.customRepeat != null &&
                    giftBean.relativeInfo.customRepeat.number > 0) {
                number = (int) giftBean.relativeInfo.customRepeat.number;
            } else if (giftBean.property != null) {
                number = 1;
            } else {
                number = 0;
            }
            if (!TextUtils.isEmpty(giftBean.giftname)) {
                tvContent.setText("送出" + number + "个" + giftBean.giftname);
            } else {
                tvContent.setText(StringUtilsLite.getString(com.bralefen.utils.R.string.gift_default_content));
            }
            if (giftBean.relativeInfo != null && giftBean.relativeInfo.property != null && !TextUtils.isEmpty(giftBean.relativeInfo.property.descexp)) {
                try {
                    // The experience shown is count times descexp, e.g. 3 and "10" give "经验值+30".
                    // A non-numeric descexp throws, is caught, and tvTip keeps whatever text it
                    // held before.
                    tvTip.setText("经验值+" + number * Integer.parseInt(giftBean.relativeInfo.property.descexp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (giftBean.property != null) {

                    try {
                        // Here descexp is not checked for null or empty, so parseInt can throw.
                        // The catch then leaves tvTip unchanged.
                        tvTip.setText("经验值+" + number * Integer.parseInt(giftBean.property.descexp));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tvTip.setText(StringUtilsLite.getString(R.string.groupchat_exp));
                }
            }
        }
    }

    private void handleUnkonwnMessage(final Message message, final ViewHolder holder, int position) {
        // Unknown types show a fixed fallback text and force tv visible.
        holder.tv.setText(AppEnvLite.getContext().getResources().getString(com.qihoo.qchat.R.string.qchat_unkonw_message_type));
        holder.tv.setVisibility(View.VISIBLE);

    }

    private void handleRedBagTipMessage(final Message message, final ViewHolder holder) {
        RedBagTipMessageBody redBagMessageBody = (RedBagTipMessageBody) message.getBody();
        final String content = com.bralefen.detail.comment.DialogUtils.getRedBagTipContent(redBagMessageBody);
        if (TextUtils.isEmpty(content)) {
            holder.tv.setText("");
        } else {
            // Only the first "红包" is styled, covering its two characters. In "领取了你的红包" the span
            // runs from 5 to 7.
            int startIndex = content.indexOf("红包");
            if (startIndex > -1) {
                holder.tv.setText(stripUnderlines(content, startIndex, startIndex + 2, redBagMessageBody));
            } else {
                holder.tv.setText(content);
            }
        }
    }

    private void handleVideoMessage(final Message message, final ViewHolder holder, final int position) {
        // The progress bar carries the row position as its tag.
        holder.pb.setTag(position);
        try {
            Mark.mark();
            holder.vc.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setMassageLongTouchEvent(v, message);
                    return true;
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Sent videos get status handling and may start sending; received ones only show duration
        // and cover.
        if (message.getDirect() == Message.Direct.SEND) {
            handleSendVideoMessage(message, holder);
        } else {
            handleReceiveVideoMessage(message, holder);
        }
    }

    /**
     * Every method here has an empty body, so calls log nothing, but callers still build the
     * message string.
     */
    public static class ALog {


        public static void v(String tag, String msg) {
        }

        public static void i(String tag, String msg) {
        }

        public static void w(String tag, String msg) {
        }

        public static void d(String tag, String msg) {
        }

        public static void e(String tag, String msg) {
        }

        public static void first(String tag, String msg) {
        }

    }
}
