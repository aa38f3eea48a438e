package com.qihoo.qchatkit.adapter;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.ChatMsgText;
import com.qihoo.qchatkit.view.CutImageView;
import com.qihoo.qchatkit.view.GroupActiveMarkView;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    private LayoutInflater inflater;


    /**
     * All methods have empty bodies, so calls produce no output. Arguments are still evaluated,
     * including string concatenation at the call site.
     */
    public static class ALog {
        public static void d(String tag, String msg) {}

        public static void e(String tag, String msg) {}

        public static void first(String tag, String msg) {}

        public static void i(String tag, String msg) {}

        public static void v(String tag, String msg) {}

        public static void w(String tag, String msg) {}
    }

    /**
     * Inflates the row layout for a message and binds its child views into holder. The layout
     * depends on type and direction, and for notices and cards also on the body. With a null
     * parent the root's layout_* attributes are not applied and the view is not attached. The
     * caller owns the returned view. A null getType() throws at the switch.
     */
    private View createViewByMessage(
            final Message message, final ViewHolder holder, final int position) {


        View view = null;
        // layout chosen by the ordinal of Message.Type
        switch (message.getType().ordinal()) {
            case 1:
                // Direction is compared by identity. Any value other than RECEIVE, including null,
                // picks the sent layout.
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_picture, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_picture, null);
                }
                break;
            case 2:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.qchat_list_voice_left_holder, null);
                } else {
                    view = inflater.inflate(R.layout.qchat_list_voice_holder, null);
                }
                break;
            case 3:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_video, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_video, null);
                }
                break;
            case 5:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.red_bag_left_redpacket, null);
                } else {
                    view = inflater.inflate(R.layout.red_bag_right_redpacket, null);
                }
                break;

            case 14:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.group_gift_left, null);
                } else {
                    view = inflater.inflate(R.layout.group_gift_right, null);
                }
                break;

            case 10:
                // A recall row uses one layout whatever the direction.
                view = inflater.inflate(R.layout.row_recall_message, null);
                break;

            case 4:
            case 22:
                // A notice with a NEWER_JOIN_NOTICE action gets the card layout, and the break
                // inside the if leaves the switch at once. Any other action, or a body that is not
                // a NoticeMessageBody, falls through to the plain system layout below.
                if (message.getBody() instanceof NoticeMessageBody) {
                    NoticeMessageBody noticeBody = (NoticeMessageBody) message.getBody();
                    // trace text is built but not logged
                    new StringBuilder().append("type: ").append(message.getType()).append(", action:")
                            .append(noticeBody.getAction());

                    if (noticeBody.getAction() == QHGroup.Action.NEWER_JOIN_NOTICE) {
                        view = inflater.inflate(R.layout.row_system_message_card, null);
                        break;
                    }
                }
                view = inflater.inflate(R.layout.row_system_message, null);

                break;

            case 20:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_notice_pic, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_notice_pic, null);
                }
                break;

            case 19:
                // A red bag tip row uses one layout whatever the direction.
                view = inflater.inflate(R.layout.red_bag_tip_redpacket, null);
                break;

            case 8:
            case 9:
                MessageBody messageBody = message.getBody();
                if (messageBody instanceof CardMessageBody) {
                    CardMessageBody cardMessageBody = (CardMessageBody) messageBody;

                    if (cardMessageBody.isBigCardMode()) {
                        if (message.getDirect() == Message.Direct.RECEIVE) {
                            view = inflater.inflate(R.layout.group_card_left_big, null);
                        } else {
                            view = inflater.inflate(R.layout.group_card_right_big, null);
                        }
                    } else {
                        if (message.getDirect() == Message.Direct.RECEIVE) {
                            view = inflater.inflate(R.layout.group_card_left, null);
                        } else {
                            view = inflater.inflate(R.layout.group_card_right, null);
                        }
                    }
                } else {
                    if (message.getDirect() == Message.Direct.RECEIVE) {
                        view = inflater.inflate(R.layout.group_card_left, null);
                    } else {
                        view = inflater.inflate(R.layout.group_card_right, null);
                    }
                }
                break;

            case 7:
                // A burst row uses one layout whatever the direction.
                view = inflater.inflate(R.layout.lay_burst_photo, null);
                break;

            // Every ordinal not listed above, whatever its type, gets the plain text row for its
            // direction.
            default:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_message, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_message, null);
                }
        }

        // 根据消息类型把对应的View绑定到holder中
        if (message.getType() == Message.Type.IMAGE) {
            holder.ivCut = (CutImageView) view.findViewById(R.id.iv_sendPicture_cut);
            holder.sdv = (ImageView) view.findViewById(R.id.sdv_sendPicture);
            holder.iv = (ChatImageView) view
                    .findViewById(R.id.iv_sendPicture);// 发送图片的imageview
            holder.head_iv = (ImageView) view
                    .findViewById(R.id.iv_userhead);// 用户头像
            holder.tv = (TextView) view
                    .findViewById(R.id.percentage);// 进度
            holder.pb = (ProgressBar) view
                    .findViewById(R.id.progressBar);// 进度条
            holder.staus_iv = (ImageView) view
                    .findViewById(R.id.msg_status);
            holder.tv_userId = (TextView) view
                    .findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
        } else if (message.getType() == Message.Type.NOTICE_IMAGE) {
            holder.sdv = (ImageView) view.findViewById(R.id.sdv_sendPicture);
            holder.iv = (ChatImageView) view
                    .findViewById(R.id.iv_sendPicture);// 发送图片的imageview
            holder.head_iv = (ImageView) view
                    .findViewById(R.id.iv_userhead);// 用户头像
            holder.tv = (TextView) view
                    .findViewById(R.id.percentage);// 进度
            holder.pb = (ProgressBar) view
                    .findViewById(R.id.progressBar);// 进度条
            holder.staus_iv = (ImageView) view
                    .findViewById(R.id.msg_status);
            holder.tv_userId = (TextView) view
                    .findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
        } else if (message.getType() == Message.Type.RED_BAG) {
            holder.contentView = view.findViewById(R.id.chat_redpacket_contentlayout);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
            // In the red bag layout, tv holds the packet title, not a progress label.
            holder.tv = (TextView) view.findViewById(R.id.chat_redpacket_textview_title);
            holder.tvLocalStatus = (TextView) view.findViewById(R.id.tv_red_bag_local_status);
        } else if (message.getType() == Message.Type.RED_BAG_TIP) {
            holder.tv = (TextView) view.findViewById(R.id.tv_red_bag_tip);
            // LinkMovementMethod lets clickable spans in the tip text respond to taps. Without it,
            // links in the tip would display but do nothing.
            holder.tv.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (message.getType() == Message.Type.CARD_NEW || message.getType() == Message.Type.CARD) {
            holder.contentView = view.findViewById(R.id.group_card);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.iv1 = (ImageView) view.findViewById(R.id.iv_group_card_icon_view);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
            holder.tv = (TextView) view.findViewById(R.id.tv_group_card_title);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_group_card_content);
            holder.tvGuide = (TextView) view.findViewById(R.id.tv_group_card_guide);
            holder.tvTip = (TextView) view.findViewById(R.id.tv_click_watch);
        } else if (message.getType() == Message.Type.GIFT) {
            holder.contentView = view.findViewById(R.id.group_gift_container);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);

            // In the gift layout, sdv, tvContent, tvTip and tvGuide hold the gift icon, title,
            // amount and button.
            holder.sdv = (ImageView) view.findViewById(R.id.img_group_gift_icon);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_group_gift_title);
            holder.tvTip = (TextView) view.findViewById(R.id.tv_group_gift_rmb);
            holder.tvGuide = (TextView) view.findViewById(R.id.group_chat_gift_btn);
        } else if (message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT) {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-TXT||AT->>");
            holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            // This cast throws ClassCastException if the view with this id in the inflated text
            // layout is not a ChatMsgText.
            holder.tv = (ChatMsgText) view.findViewById(R.id.tv_chatcontent);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
            holder.dbg_tv_sender = (TextView) view.findViewById(R.id.tv_chatcontent_dbg_sender);
            holder.dbg_tv_receiver = (TextView) view.findViewById(R.id.tv_chatcontent_dbg_receiver);

        } else if (message.getType() == Message.Type.NOTICE_IMAGE) {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-NOTICE_IMAGE->>");
            holder.ivCut = (CutImageView) view.findViewById(R.id.iv_sendPicture_cut);
            holder.sdv = (ImageView) view.findViewById(R.id.sdv_sendPicture);
            holder.iv = (ChatImageView) view
                    .findViewById(R.id.iv_sendPicture);// 发送图片的imageview
            holder.head_iv = (ImageView) view
                    .findViewById(R.id.iv_userhead);// 用户头像
            holder.tv = (TextView) view
                    .findViewById(R.id.percentage);// 进度
            holder.pb = (ProgressBar) view
                    .findViewById(R.id.progressBar);// 进度条
            holder.staus_iv = (ImageView) view
                    .findViewById(R.id.msg_status);
            holder.tv_userId = (TextView) view
                    .findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
        } else if (message.getType() == Message.Type.UNKONWN) {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-UNKONWN->>");
            holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
        } else if (message.getType() == Message.Type.NOTICE) {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-NOTICE->>");
            holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
            // In the notice layout, tvContent holds the title and sdv the notice picture.
            holder.tvContent = (TextView) view.findViewById(R.id.tv_notice_title);
            holder.sdv = (ImageView) view.findViewById(R.id.sdv_notice_pic);
            holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_content);
        } else if (message.getType() == Message.Type.RECALL) {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-RECALL->>");
            holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
            // reEdit is bound only for recall rows.
            holder.reEdit = (TextView) view.findViewById(R.id.tv_reedite);
        } else if (message.getType() == Message.Type.BURST) {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-BURST->>");
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.tv_userId = (TextView) view
                    .findViewById(R.id.tv_userid);
            holder.burst = (TextView) view.findViewById(R.id.tv_burst);
            holder.tvWelcome = (TextView) view.findViewById(R.id.tv_welcome);
            holder.tvAskQuestion = (TextView) view.findViewById(R.id.tv_ask_question);
            holder.tvBurstTitle = (TextView) view.findViewById(R.id.tv_group_burst_title);
            // The concatenation runs even though ALog.i discards it.
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-BURST-holder.burst->>" + holder.burst);

        } else if (message.getType() == Message.Type.VOICE) {
            holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
            // The same ids are looked up in both the left and right voice layouts. Any id a layout
            // lacks leaves its field null.
            holder.audioPointImage = (ImageView) view.findViewById(R.id.chat_left_audio_read_status);
            holder.audioBg = (ViewGroup) view.findViewById(R.id.chat_right_audio_bg);
            holder.durationView = (TextView) view.findViewById(R.id.chat_right_audio_duration);
            holder.audioImgView = (ImageView) view.findViewById(R.id.chat_right_audio_img);

        } else if (message.getType() == Message.Type.VIDEO) {
            // Video rows bind cover and duration views in addition to the shared progress and
            // status views.
            holder.vc = (ImageView) view.findViewById(R.id.video_cover);
            holder.vduration = (TextView) view.findViewById(R.id.video_duration);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.tv = (TextView) view.findViewById(R.id.percentage);// 进度
            holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);// 进度条
            holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
        } else {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-error->>");
            ALog.i("traceerror", "--MessageAdapter--createViewByMessage--holder赋值-->>");
        }
        return view;
    }
}
