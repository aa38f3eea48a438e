package com.qihoo.qchatkit.adapter;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.engine.glide.GlideApp;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.audio.dealing.GroupAudioLoadListener;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.CutImageView;
import com.qihoo.qchatkit.view.GroupActiveMarkView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for chat messages. It also listens for the user's own sent messages and controls
 * voice playback for the rows.
 */
public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    private MessageCallback mCallback;
    private List<Message> msgList = new ArrayList<>();

    private ImAudioPlayer audioPlayer = new ImAudioPlayer();


    private AudioMeaasgeBody currentAudioMeaasgeBody = null;
    /**
     * Keyed by trace id. A later send with the same trace id replaces the earlier entry.
     */
    private Map<String , Message> sendMsgs = new HashMap<>(); //发送的消息

    public interface MessageCallback {
        void getIsLiving(List<Message>  msgList);

        void showGiftPanel(BizUser user);
    }

    /**
     * Must match the number of distinct row layouts, so getItemViewType has to return a value from
     * 0 to 22.
     */
    @Override
    public int getViewTypeCount() {
        return 23;
    }

    /**
     * Returns false only when the message has no body. The body must be an ImageMessageBody, or
     * the cast throws.
     */
    public boolean showImageViewLocalGif(CutImageView ivCut,ImageView imageView, final Message message) {
        ALog.i("yuanyc", "showImageView展示图片方法执行");
        ImageMessageBody imgBody = (ImageMessageBody)message.getBody();
        if (imgBody == null) {
            return false;
        }

        String tinyLocalPath = imgBody.getTinyLocalPath();
        Uri localUri = Uri.fromFile(new File(tinyLocalPath));
        // Width and height are filled in here, before they are read to size the view.
        ImageUtils.calcWidthHeight(imgBody);

        ViewGroup.LayoutParams params = getImageViewLayoutParams(ivCut,
                imgBody.getWidth(),
                imgBody.getHeight());

        ivCut.setLayoutParams(params);
        // The cut view is sized for the image and made non-clickable, and the image itself is
        // loaded into imageView.
        ivCut.setClickable(false);
        new StringBuilder().append("showImageViewLocalGif,uri:").append(localUri.toString());
        GlideApp.d(imageView).p(localUri.toString()).d1().N0(imageView);
        return true;
    }

    public void stopAudioByMessage(Message m) {

        if (m == null || m.getBody() == null)
            return;
        // Only voice messages have audio to stop. Other types, a missing body and an empty path do
        // nothing.
        if (m.getType().ordinal() == Message.Type.VOICE.ordinal()) {
            final AudioMeaasgeBody body = (AudioMeaasgeBody) (m.getBody());
            if (body != null) {
                final String savePath = getAudioPath(body);
                if (!TextUtils.isEmpty(savePath)) {
                    if (audioPlayer != null) {
                        audioPlayer.stopAudio(savePath);
                    }
                }
            }
        }
    }

    /**
     * Clears isPlay before stopping and refreshes the list, so the row stops showing the playing
     * state. The current body is reset to null even when nothing was playing.
     */
    public void stopCurrentAudio() {
        if (currentAudioMeaasgeBody != null && currentAudioMeaasgeBody.isPlay) {
            currentAudioMeaasgeBody.isPlay = false;
            audioPlayer.stopAudio(getAudioPath(currentAudioMeaasgeBody));
            notifyDataSetChanged();

        }
        currentAudioMeaasgeBody = null;
    }

    public void stopLocalAudio(String localUrl) {
        audioPlayer.stopAudio(localUrl);
    }

    /***
     * 用会话的消息列表替换当前消息
     * @param conversation
     * @param mark
     */
    public void updateConversation(Conversation conversation,String mark) {
        StringBuilder sb = new StringBuilder();
        sb.append("--MessageAdapter--updateConversation--1-Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
        sb.append("--MessageAdapter--updateConversation--1-isInMainThread()-->>" + Tools.isInMainThread());

        // The adapter keeps its own list, so it changes only when this method runs again.
        List<Message> msgList_new = new ArrayList<>();

        conversation.copyMsgList(msgList_new);

        ALog.i("wjw03", "--MessageAdapter--updateConversation--mark->>"+mark);
        ALog.i("wjw03", "--MessageAdapter--updateConversation--msgList_new.size())-2->>"+msgList_new.size());

        // Checked before msgList is replaced, so the callback fires only when the adapter was
        // empty before this update.
        if (getCount() == 0 && mCallback != null) {
            mCallback.getIsLiving(msgList_new);
        }
        msgList = msgList_new;

    }

    public void updateItemView(View view, int position, final Message item) {
        ALog.i("yuanyc", "updateView方法执行！！");
        ALog.i("yuanyc", "view的值：" + view);
        ALog.i("yuanyc", "message的值：" + item);
        // The view's tag must be a ViewHolder set when the row was built.
        if (view == null | item == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.pb = null;
        // Image rows show progress in a different bar than other message types.
        if (item.getType() == Message.Type.IMAGE) {
            holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
        } else {
            holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
        }
        holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
        holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
        holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
        holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);

        // Resends with the status views just looked up from this row.
        sendMsgInBackground(item, holder, true);
        showTimestamp(item, position, view);
    }

    /**
     * 更新单条消息的 cell 数据
     * @param listView listView
     * @param msgId msgId
     */
    public void updateSingleRow(ListView listView, long msgId) {
        StringBuilder sb = new StringBuilder();
        sb.append("--updateSingleRow--id:").append(msgId);
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();

            for (int pos = start; pos <= end; ++pos) {
                Object object = listView.getItemAtPosition(pos);
                if (object == null) {
                    continue;
                }
                Message message = (Message) object;
                long _id = message.getMsgId();
                if (msgId != _id) {
                    continue;
                }
                sb = new StringBuilder();
                sb.append("--updateSingleRow--id:").append(_id).append(",start:").append(start);

                // Child views are indexed from the first visible row, so the list position is
                // shifted by start.
                View v = listView.getChildAt(pos - start);
                getView(pos - 1, v, listView);
                break;
            }
        }
    }

    @Override
    public Message getItem(int position) {
        if (null == msgList) {
            return null;
        }
        return getMessage(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void sendMsgInBackground(final Message message,
                                    final ViewHolder holder, boolean isResend, boolean lastMsgSuperScript) {
        ALog.i("yuanyc", "sendMsgInBackground方法执行！！");
        ALog.i("yuanyc", "isResend的值：" + isResend);
        if (holder.staus_iv != null) {
            holder.staus_iv.setVisibility(View.GONE);
        }
        // When set, the progress bar and text are hidden. Otherwise both are shown while the
        // message sends.
        if (lastMsgSuperScript) {
            if (holder.pb != null) {
                holder.pb.setVisibility(View.GONE);
            }
            if (holder.tv != null) {
                holder.tv.setVisibility(View.GONE);
            }
        } else {
            if (holder.pb != null) {
                holder.pb.setVisibility(View.VISIBLE);
            }
            if (holder.tv != null) {
                holder.tv.setVisibility(View.VISIBLE);
            }
        }
        // The status is reset before sending, so a resend starts from CREATE whatever its earlier
        // result was.
        message.setStatus(Message.Status.CREATE);
        message.getBody();

        //异步发消息
        QChatKitAgent.asyncSendMsg(message, new SendMsgInBackgroundCallback(this, message, holder, isResend));

        // Recorded only after the send is queued. Status callbacks are posted to the handler, so
        // they run after this put.
        sendMsgs.put(message.getTraceId(), message);
        eventGroupChat(message);
    }

    /**
     * Static, and holds the adapter and holder weakly, so a pending send does not keep a closed
     * screen alive. If either has been collected, the status update is dropped.
     */
    private static class SendMsgInBackgroundCallback implements QChatKitAgent.MsgStatusCallback {
        private Message message;
        private WeakReference<ViewHolder> holder;
        private WeakReference<MessageAdapter> weakParent;
        private boolean isResend;

        SendMsgInBackgroundCallback(final MessageAdapter parent,
                                    Message message, final ViewHolder holder, boolean isResend) {
            weakParent = new WeakReference<>(parent);
            this.message = message;
            this.holder = new WeakReference<>(holder);
            this.isResend = isResend;
        }

        @Override
        public void onMsgStatusChanged(final Message msg) {
            if (msg == null)
                return;
            // Posted to the shared handler so holder views are changed there and not on the thread
            // that reports the status. Any error is caught and printed so it does not escape the
            // posted task.
            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MessageAdapter parent = weakParent.get();
                        final ViewHolder holderRoot = holder.get();
                        if (parent == null || holderRoot == null)
                            return;
                        MessageAdapter.dispatchSendStatusChanged(parent, msg, message, holderRoot, isResend);

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Stops only when the URL matches the body that is playing now. A null URL or no current audio
     * does nothing.
     */
    public void stopCurrentAudio(String remoteUrl) {
        if (remoteUrl == null || currentAudioMeaasgeBody == null)
            return;

        if (!TextUtils.equals(remoteUrl, currentAudioMeaasgeBody.remoteUrl))
            return;

        stopCurrentAudio();
    }

    /**
     * One per row view, kept as the view's tag.
     */
    public static class ViewHolder {

        public Message.Direct direct;
        public Message.Type MessageType;
        public String TraceId ;
        public int Position;

        public int noticeAction;

        public TextView tv;
        public ImageView sdv;
        public ImageView audioPointImage;
        ImageView head_iv;
        TextView tv_userId;
        GroupActiveMarkView member_active_mark;
        public ChatImageView iv;
        public ProgressBar pb;
        public ImageView staus_iv;
        LinearLayout ll_container;
        LinearLayout lin_notice;
        ImageView iv_read_status;

        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_download_state;

        ImageView iv1;
        ImageView vc;
        TextView size;
        TextView vduration;
        ImageView audioImgView;
        ViewGroup audioBg;
        TextView durationView;
        TextView dbg_tv_receiver;
        TextView dbg_tv_sender;
        TextView tv_ack;
        TextView tv_delivered;


        TextView tvContent;
        TextView tvTip;
        TextView tvGuide;
        TextView tvAskQuestion;
        TextView tvWelcome;
        TextView burst;
        TextView reEdit;
        TextView tvLocalStatus;
        TextView tvBurstTitle;
        CutImageView ivCut;
        LinearLayout container_status_btn;
        View contentView;

    }

    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        /**
         * Every span is drawn in one fixed color with no underline or shadow, whatever the
         * TextView's own link style.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去掉下划线
            ds.clearShadowLayer();
            ds.setColor(Color.parseColor("#FB6C13"));
        }
    }

    /**
     * Holds the adapter weakly, so a load result that arrives after the adapter is gone is
     * dropped. Errors are caught and printed.
     */
    private static class WeakAudioLoadListener implements GroupAudioLoadListener {
        private WeakReference<MessageAdapter> weakReference = null;

        public WeakAudioLoadListener(MessageAdapter messageAdapter) {
            weakReference = new WeakReference<>(messageAdapter);
        }

        @Override
        public void onLoadResult(boolean isSuccess, int errorCode, String errorMsg, String fileUrl) {
            try {
                if (weakReference != null && weakReference.get() != null) {
                    MessageAdapter.dispatchLoadResult(weakReference.get(), isSuccess, errorCode, errorMsg, fileUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface CheckPlayAudioListener {
        boolean canPlayAudio();
    }

    /**
     * Every method is empty, so the logging calls in this class produce no output.
     */
    public static class ALog {
        public static void first(String tag, String content) {
        }

        public static void v(String tag, String content) {
        }

        public static void d(String tag, String content) {
        }

        public static void i(String tag, String content) {
        }

        public static void w(String tag, String content) {
        }

        public static void e(String tag, String content) {
        }
    }

    public interface AvatorOnLongClickListener {
        void avatorOnLongClick(Message message);
    }

    public interface ReCallEditOnClickListener {
        void onReCallEditClick(Message message, View view);
    }

    public interface OnPoPDismissListener {
        void OnPoPDismiss();
    }

}
