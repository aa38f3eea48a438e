package com.qihoo.qchatkit.adapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.engine.glide.GlideImageLoader;
import com.bralefen.baseui.R$drawable;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.resources.R$color;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.GiftMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;
import com.qihoo.qchatkit.manager.MessageRenderManager;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Mark;
import com.qihoo.qchatkit.utils.NoticeMessageUtils;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * List adapter for chat rows that binds card, gift, recall, notice and image messages into a
 * shared ViewHolder.
 */
public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    private ArrayList<Long> mLivingLiveIds;

    private final int color_FF2398 = DisplayUtils.getColor(R$color.color_ff2398);

    private final int color_999999 = DisplayUtils.getColor(R$color.color_999999);

    private final int cardBigModeCoverRoundRadius = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),
            R.dimen.group_card_big_round_radius);

    private final int giftViewWidth;

    /**
     * Binds a card message. Title, sub-content and guide text are always set, and a long press
     * opens the message menu.
     */
    private void handleCardMessage(final Message message, ViewHolder holder) {
        final CardMessageBody cardMessageBody = (CardMessageBody) message.getBody();
        // corner radii passed to the cover loader; only the big card mode rounds one side
        int leftRadius;
        int rightRadius;
        if (cardMessageBody.isBigCardMode()) {
            // In big card mode a received card rounds the cover's right corner and a sent card
            // rounds its left corner.
            if (message.getDirect() == Message.Direct.RECEIVE) {
                holder.contentView.setBackgroundResource(R$drawable.bg_chat_card_left);
                rightRadius = cardBigModeCoverRoundRadius;
                leftRadius = 0;
            } else {
                holder.contentView.setBackgroundResource(R$drawable.bg_chat_card_right);
                leftRadius = cardBigModeCoverRoundRadius;
                rightRadius = 0;
            }
        } else {
            leftRadius = 0;
            rightRadius = 0;
        }
        holder.tv.setText(cardMessageBody.getTitle());
        holder.tvContent.setText(cardMessageBody.getSubContent());
        holder.tvGuide.setText(cardMessageBody.getGuide());
        // An older card shows the live tip only while its live id is in mLivingLiveIds; when that
        // list is null, every older card reads as finished. A new card always gets the live tip.
        if (!message.isNewMsg) {
            long liveId = getLiveId(cardMessageBody);
            if (mLivingLiveIds != null && mLivingLiveIds.contains(liveId)) {
                handleCardTipText(message, cardMessageBody, holder);
            } else {
                if (holder.tvTip != null) {
                    holder.tvTip.setVisibility(View.VISIBLE);
                    holder.tvTip.setTextColor(color_999999);
                    holder.tvTip.setText(StringUtilsLite.getString(R.string.group_card_watch_finished));
                }
            }
        } else {
            handleCardTipText(message, cardMessageBody, holder);
        }
        new StringBuilder().append("handleCardMessage:").append(cardMessageBody.getPic());
        if (!TextUtils.isEmpty(cardMessageBody.getPic())) {
            // The literal "default" and an empty pic both fall back to the bundled cover.
            if (TextUtils.equals("default", cardMessageBody.getPic())) {
                GlideImageLoader.Companion.getInstance().loadDrawable(R$drawable.default_card_cover, holder.iv1);
            } else {
                GlideImageLoader.Companion.getInstance().loadRoundedImage(cardMessageBody.getPic(), holder.iv1,
                        leftRadius, rightRadius, 0, 0);
            }
        } else {
            GlideImageLoader.Companion.getInstance().loadDrawable(R$drawable.default_card_cover, holder.iv1);
        }
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setMassageLongTouchEvent(view, message);
                return true;
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cards cannot be opened while the user is in a live room; a toast is shown
                // instead.
                if (MessageAdapter.isInLive(MessageAdapter.this)) {
                    ToastUtils.showToast(AppEnvLite.getContext(),
                            StringUtilsLite.getString(R.string.group_card_not_open_inlive));
                } else {
                    if (!TextUtils.isEmpty(cardMessageBody.getTitle())) {
                        FinderEventsManager.onShareCardClick(cardMessageBody.getTitle());
                    }
                    String schema = cardMessageBody.getSchema();
                    // Live schemas get a new_join_from parameter joined with "&", so the entry is
                    // tagged with the square channel.
                    if (cardMessageBody.getSchema() != null && cardMessageBody.getSchema().contains("/goto/live")) {
                        schema = cardMessageBody.getSchema() + "&new_join_from=squarechannel_"
                                + MessageAdapter.getSquareChannel(MessageAdapter.this);
                    }
                    // The private-share source tag is added to whatever schema results, including
                    // one left unchanged.
                    JumpUtils.H5Inner.with(JumpUtils.appendFrom(schema, "私信分享", ""))
                            .start(MessageAdapter.getActivity(MessageAdapter.this));
                }
            }
        });
    }

    /**
     * Sets the tip colour first, so both branches below show it in the highlight colour. tvTip may
     * be absent from the layout, hence the null checks.
     */
    private void handleCardTipText(Message message, CardMessageBody body, ViewHolder holder) {
        if (holder.tvTip != null) {
            holder.tvTip.setTextColor(color_FF2398);
        }
        // CARD_NEW cards use their own enter text. Other card types get the fixed click-to-watch
        // string.
        if (message.getType() == Message.Type.CARD_NEW) {
            String enter = body.getEnter();
            if (holder.tvTip != null) {
                if (!TextUtils.isEmpty(enter)) {
                    holder.tvTip.setVisibility(View.VISIBLE);
                    holder.tvTip.setText(enter);
                } else {
                    // INVISIBLE rather than GONE, so the card keeps its height when there is no
                    // enter text.
                    holder.tvTip.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (holder.tvTip != null) {
                holder.tvTip.setVisibility(View.VISIBLE);
                holder.tvTip.setText(StringUtilsLite.getString(R.string.group_card_click_to_watch));
            }
        }
    }

    /**
     * Binds a gift message. Listeners are attached before the gift bean check, so long press and
     * the guide button work even when the bean is missing.
     */
    private void handleGiftMessage(final Message message, ViewHolder holder) {
        if (message == null || holder == null) {
            return;
        }
        if (holder.tvGuide != null) {
            holder.tvGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MessageAdapter.getMessageCallback(MessageAdapter.this) != null) {
                        BizUser receiver = ((GiftMessageBody) message.getBody()).getReceiver();
                        // When the current user is the receiver, the sender is passed so the panel
                        // targets them for a send-back. Otherwise null is passed.
                        boolean isSelf = receiver != null
                                && TextUtils.equals(String.valueOf(receiver.getUserId()), UserUtilsLite.getUserId());
                        MessageAdapter.getMessageCallback(MessageAdapter.this)
                                .showGiftPanel(isSelf ? message.getFrom() : null);
                    }
                }
            });
        }
        if (holder.contentView != null) {
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    setMassageLongTouchEvent(view, message);
                    return true;
                }
            });
        }
        GiftMessageBody body = (GiftMessageBody) message.getBody();
        if (body.getGiftBean() == null) {
            return;
        }
        BizUser receiver = body.getReceiver();
        // With no receiver, the guide text is not touched.
        if (receiver != null) {
            boolean isSelf = TextUtils.equals(String.valueOf(receiver.getUserId()), UserUtilsLite.getUserId());
            if (holder.tvGuide != null) {
                holder.tvGuide.setText(StringUtilsLite.getString(isSelf ? R.string.groupchat_follow_send_back
                        : R.string.groupchat_follow_send));
            }
        }
        // A width of zero or less keeps the layout's own width.
        if (giftViewWidth > 0) {
            if (holder.contentView != null) {
                ViewGroup.LayoutParams layoutParams = holder.contentView.getLayoutParams();
                layoutParams.width = giftViewWidth;
                holder.contentView.setLayoutParams(layoutParams);
            }
        }
        // Received gifts render through the left-side handler; everything else goes through the
        // right-side handler.
        if (message.getDirect() == Message.Direct.RECEIVE) {
            handleLeftGiftMessage(message, holder);
        } else {
            handleRightGiftMessage(message, holder);
        }
    }

    /**
     * Fills the title, icon and amount line of a received gift. The nickname shown is the gift's
     * receiver, cut down by nickName2DisplayName with a limit of 6.
     */
    private void handleLeftGiftMessage(final Message message, ViewHolder holder) {
        if (message == null || holder == null) {
            return;
        }
        GiftMessageBody body = (GiftMessageBody) message.getBody();
        GiftBean bean = body.getGiftBean();
        if (bean == null) {
            return;
        }
        final TextView titleView = holder.tvContent;
        final TextView snapshotView = holder.tvTip;
        final ImageView imageView = holder.sdv;

        BizUser user = body.getReceiver();
        String nickname = user == null ? StringUtilsLite.getString(R.string.groupchat_gift_nickname_default) : user.getNickname();
        nickname = GroupUtils.nickName2DisplayName(nickname, 6);
        boolean isSelf = user != null && TextUtils.equals(String.valueOf(user.getUserId()), UserUtilsLite.getUserId());
        // When the current user is the receiver, the name is blanked and the "received" string
        // variants are used instead of the "sent" ones.
        if (isSelf) {
            nickname = "";
        }

        if (bean.relativeInfo == null) {
            new StringBuilder().append("handleLeftGiftMessage,relativeInfo = null:").append(bean.icon);
            GlideImageLoader.Companion.getInstance().loadImage(bean.icon, imageView);
            if (!TextUtils.isEmpty(bean.giftname)) {
                titleView.setText(StringUtilsLite.getString(isSelf ? R.string.groupchat_gift_receive_title3 : R.string.groupchat_gift_send_title3, "", nickname, bean.giftname));
            } else {
                titleView.setText(StringUtilsLite.getString(isSelf ? com.bralefen.utils.R$string.groupchat_expand_grouptip_text2 : com.bralefen.utils.R$string.groupchat_expand_grouptip_text3, "", nickname));
            }
        } else {
            new StringBuilder().append("handleLeftGiftMessage:").append(bean.icon);
            GlideImageLoader.Companion.getInstance().loadImage(bean.icon, imageView);

            // The count is customRepeat.number narrowed to int when positive. Otherwise it is 1 if
            // the bean has a property, else 0.
            int giftNumber = 0;
            if (bean.relativeInfo != null && bean.relativeInfo.customRepeat != null && bean.relativeInfo.customRepeat.number > 0) {
                giftNumber = (int) bean.relativeInfo.customRepeat.number;
            } else {
                if (bean.property != null) {
                    giftNumber = 1;
                }
            }

            if (!TextUtils.isEmpty(bean.giftname)) {
                titleView.setText(StringUtilsLite.getString(isSelf ? R.string.groupchat_gift_receive_title : R.string.groupchat_gift_send_title, "", nickname, giftNumber, bean.giftname));
            } else {
                titleView.setText(StringUtilsLite.getString(isSelf ? com.bralefen.utils.R$string.groupchat_expand_grouptip_text2 : com.bralefen.utils.R$string.groupchat_expand_grouptip_text3, "", nickname));
            }
        }
        // Posted so getLineCount reflects the laid-out text. A title that wraps is shrunk to 11sp,
        // while a one-line title is reset to 14sp for recycled rows.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                int lines = titleView.getLineCount();
                if (lines > 1) {
                    titleView.setTextSize(11f);
                } else {
                    titleView.setTextSize(14f);
                }
            }
        });

        snapshotView.setText(StringUtilsLite.getString(com.bralefen.utils.R$string.groupchat_expand_grouptip_text4, Long.valueOf(bean.amount)));
        // The amount line is shown only to the receiver.
        snapshotView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
    }

    /**
     * Every method is empty, so calls through ALog produce no output. Their argument strings are
     * still built.
     */
    public static class ALog {

        public static void d(String tag, String message) {}

        public static void e(String tag, String message) {}

        public static void first(String tag, String message) {}

        public static void i(String tag, String message) {}

        public static void v(String tag, String message) {}

        public static void w(String tag, String message) {}

    }

    /**
     * Binds a recall notice. The re-edit link must be settled before the text, because the text
     * gets a trailing comma when the link is visible.
     */
    private void handleRecallMessage(final Message message, ViewHolder holder,int position) {
        ReCallMessageBody body = (ReCallMessageBody) message.getBody();
        String msg = body.getTxt();
        String recallContent = body.getRecallContent();
        int recallType = body.getRecallType();
        // Sent recalls always show the fixed local text, whatever the body's txt holds.
        if (message.getDirect() == Message.Direct.SEND){
            msg = "你撤回了一条消息";
        }

        ALog.i("qchat_dev", "撤回消息msg的值：" + msg);
        holder.tv.setVisibility(View.GONE);
        holder.reEdit.setVisibility(View.GONE);
        // Re-edit is offered only for sent messages that are inside the re-edit window, have
        // recall content and were not image, voice or video.
        if(isReEditTimeOut(message) || TextUtils.isEmpty(recallContent)){
            holder.reEdit.setVisibility(View.GONE);

        }else if (message.getDirect() == Message.Direct.RECEIVE){
            holder.reEdit.setVisibility(View.GONE);
        }else if (recallType == Message.Type.IMAGE.getValue() || recallType == Message.Type.VOICE.getValue() || recallType == Message.Type.VIDEO.getValue()){
            holder.reEdit.setVisibility(View.GONE);
        }else{
            holder.reEdit.setVisibility(View.VISIBLE);
        }
        holder.reEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MessageAdapter.getReCallEditOnClickListener(MessageAdapter.this) != null)
                    MessageAdapter.getReCallEditOnClickListener(MessageAdapter.this).onReCallEditClick(message, v);
            }
        });

        if (TextUtils.isEmpty(msg)) {
            holder.tv.setVisibility(View.GONE);
        } else {
            holder.tv.setVisibility(View.VISIBLE);
            if(holder.reEdit.getVisibility() == View.VISIBLE){
                holder.tv.setText(msg + "，");
            }else{
                holder.tv.setText(msg);
            }
        }
    }

    /**
     * An empty msg falls back to the default real-name tip. State 2 opens the verify dialog; any
     * other state shows a toast.
     */
    private void handleRealNameCertify(int certifyState, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = StringUtilsLite.getString(R.string.red_bag_real_name_tip);
        }

        if (certifyState == 2) {
            showVerfyDialog(msg);
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), msg);
        }
    }

    /**
     * Binds a notice message. Returns the result of handleActiveStatusChangeMsg for active-status
     * changes and true in every other case.
     */
    private boolean handleNoticeMessage(final Message message, ViewHolder holder, int position) {
        NoticeMessageBody body = (NoticeMessageBody) message.getBody();
        final NoticeMsgParseResultBean noticeMsgBean = NoticeMessageUtils.getNoticeMsg(body.getMessage());
        // A null parse result is replaced with an empty span, so setText below always gets a
        // value.
        SpannableStringBuilder msg = noticeMsgBean.getMsg();
        if(noticeMsgBean.getMsg() == null){
            msg = new SpannableStringBuilder("");
        }
        ALog.i("qchat_dev", "通知的消息msg的值：" + msg);
        JSONObject json = noticeMsgBean.getJson();
        // The active-status branch keys off the action parsed from the notice text. The
        // join-notice branch below keys off the body's own action.
        QHGroup.Action action = QHGroup.Action.setValue(noticeMsgBean.getAction());
        if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action && json != null) {
            return handleActiveStatusChangeMsg(holder, noticeMsgBean, json);
        }
        if(body.getAction() == QHGroup.Action.NEWER_JOIN_NOTICE){
            final QHGroup.GroupNotice groupNotice = NoticeMessageBody.parseJson(json);
            // An unparsable or untyped join notice falls back to the plain text. Here sdv and
            // tvContent are optional, so they are null-checked.
            if(groupNotice == null || groupNotice.getNotice_type() == null){
                holder.tv.setVisibility(View.VISIBLE);
                if(holder.sdv != null) holder.sdv.setVisibility(View.GONE);
                if(holder.tvContent != null) holder.tvContent.setVisibility(View.GONE);
                holder.tv.setText(msg);
            }else if("1".equals(groupNotice.getNotice_type())){
                // Type "1" is text only, and types "2" and "3" need sdv and tvContent in the
                // layout. Type "2" shows just the image, which opens the jump url when tapped.
                holder.tv.setVisibility(View.VISIBLE);
                holder.sdv.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.GONE);
                holder.tv.setText(groupNotice.getNotice());
            }else if("2".equals(groupNotice.getNotice_type())){
                holder.tv.setVisibility(View.GONE);
                holder.sdv.setVisibility(View.VISIBLE);
                holder.tvContent.setVisibility(View.GONE);
                new StringBuilder().append("handleNoticeMessage,noticeType 2,load url:").append(groupNotice.getNotice_pic_url());
                GlideImageLoader.Companion.getInstance().loadImage(groupNotice.getNotice_pic_url(), holder.sdv);
                holder.sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageRenderManager.INSTANCE.onClick(groupNotice.notice_jump_url,"2",MessageAdapter.this);
                    }
                });
            }else if("3".equals(groupNotice.getNotice_type())){
                // Type "3" shows image, topic and description. Both the image and the whole
                // container open the same jump url.
                holder.sdv.setVisibility(View.VISIBLE);
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tv.setVisibility(View.VISIBLE);
                holder.tv.setText(groupNotice.getNotice_topic());
                holder.tvContent.setText(groupNotice.getNotice_desc());
                new StringBuilder().append("handleNoticeMessage,noticeType 3,load url:").append(groupNotice.getNotice_pic_url());
                GlideImageLoader.Companion.getInstance().loadImage(groupNotice.getNotice_pic_url(), holder.sdv);
                holder.sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageRenderManager.INSTANCE.onClick(groupNotice.notice_jump_url,"3",MessageAdapter.this);
                    }
                });
                holder.ll_container.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick (View v){
                        MessageRenderManager.INSTANCE.onClick(groupNotice.notice_jump_url,"3",MessageAdapter.this);
                    }
                });
            }
        }else{
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(msg);
            // Lets clickable spans inside the notice text respond to taps.
            holder.tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return true;
    }

    private void handleNoticeNewMessage(final Message message, ViewHolder holder,int position, View convertView) {
        MessageRenderManager.handleImageNoticeMessage(message, holder, position, convertView, this);
    }

    /**
     * Binds an image message. The progress bar is tagged with the row position before anything
     * else.
     */
    private void handleImageMessage(final Message message, ViewHolder holder, int position, View convertView) {
        holder.pb.setTag(Integer.valueOf(position));
        try {
            Mark.mark();
            holder.iv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    setMassageLongTouchEvent(view, message);

                    return true;
                }
            });
            // Both image views carry the message long-press menu, whichever one the direction
            // handler shows.
            holder.sdv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {

                    setMassageLongTouchEvent(view, message);

                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both views start hidden. The direction handler shows what it needs, and a message with
        // neither direction leaves them hidden.
        holder.iv.setVisibility(View.GONE);
        holder.ivCut.setVisibility(View.GONE);
        if (Message.Direct.RECEIVE == message.getDirect()) {
            handleReceiveImageMessage(message, holder);
        } else if (Message.Direct.SEND == message.getDirect()) {   // 发送消息
            handleSendImageMessage(message, holder);
        }
    }

}
