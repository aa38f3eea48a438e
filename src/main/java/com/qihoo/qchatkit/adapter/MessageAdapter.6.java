package com.qihoo.qchatkit.adapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.engine.glide.GlideApp;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManagerLite;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.redpacket.OpenRedPackrtView;
import com.bralefen.user.UserRemarkUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.CutImageView;
import com.qihoo.qchatkit.view.GroupActiveMarkView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    /**
     * 109 dp is converted to pixels once, when the class loads.
     */
    private static final int HOT_EMOJI_SIZE = DisplayUtils.dip2px(109);

    public String diceImgUrl;

    public String psrImgUrl;

    private Activity activity;

    private List<Message> msgList = new ArrayList<>();

    /**
     * Messages being sent, keyed by trace id.
     */
    private Map<String, Message> sendMsgs = new HashMap<>();

    private ExitGroupChatDialog recallDialog;
    private QChatCallback recallCallBack;

    private ProgressDialog progressDialog = null;

    /**
     * One player serves every row.
     */
    private ImAudioPlayer audioPlayer = new ImAudioPlayer();

    private OpenRedPackrtView openRedPackrtView;

    public static interface MessageCallback {

        public void getIsLiving(List<Message> msgList);

        public void showGiftPanel(BizUser president);
    }


    private MessageCallback mCallback;

    private Context context;

    private LoadingDialog mLoadingView;
    /**
     * Id of the local user, used to look up the profile shown on outgoing rows.
     */
    private Long userId;
    private ReCallEditOnClickListener reCallEditOnClickListener;

    /**
     * 播放音频的对象
     */
    private AudioMeaasgeBody currentAudioMeaasgeBody = null;

    public interface ReCallEditOnClickListener {
        void onReCallEditClick(Message msg, View viewHolder);
    }

    /**
     * Set to true only after pauseMusic has taken audio focus from music that was playing.
     */
    private boolean isMusicPause = false;

    /**
     * 抢音频焦点，暂停其他后台音乐
     */
    private void pauseMusic() {
        AudioManager audioManager = (AudioManager) AppEnvLite.getContext().getSystemService(
                Context.AUDIO_SERVICE);
        // Focus is requested only when other music is playing, and isMusicPause records that it
        // was taken. The transient gain asks other players to pause briefly. No focus listener is
        // registered.
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            isMusicPause = true;
        }
    }

    /**
     * Every method here is empty, so ALog calls in this class produce no output. Image-load
     * failures are logged through LogManagerLite instead.
     */
    public static class ALog {
        public static void v(String tag, String msg) {
        }

        public static void w(String tag, String msg) {
        }

        public static void d(String tag, String msg) {
        }

        public static void i(String tag, String msg) {
        }

        public static void first(String tag, String msg) {
        }

        public static void e(String tag, String msg) {
        }
    }

    /**
     * These static accessors hand a given adapter's private state and methods to other classes in
     * this package.
     */
    static MessageCallback getCallback(MessageAdapter messageAdapter) {
        return messageAdapter.mCallback;
    }

    static OpenRedPackrtView getOpenRedPackrtView(MessageAdapter messageAdapter) {
        return messageAdapter.openRedPackrtView;
    }

    static ProgressDialog getProgressDialog(MessageAdapter messageAdapter) {
        return messageAdapter.progressDialog;
    }

    static ReCallEditOnClickListener getReCallEditOnClickListener(MessageAdapter messageAdapter) {
        return messageAdapter.reCallEditOnClickListener;
    }

    static QChatCallback getRecallCallBack(MessageAdapter messageAdapter) {
        return messageAdapter.recallCallBack;
    }

    static ExitGroupChatDialog getRecallDialog(MessageAdapter messageAdapter) {
        return messageAdapter.recallDialog;
    }

    static Long getUserId(MessageAdapter messageAdapter) {
        return messageAdapter.userId;
    }

    static void setCurrentAudioMeaasgeBody(MessageAdapter messageAdapter, AudioMeaasgeBody currentAudioMeaasgeBody) {
        messageAdapter.currentAudioMeaasgeBody = currentAudioMeaasgeBody;
    }

    static void setOpenRedPackrtView(MessageAdapter messageAdapter, OpenRedPackrtView openRedPackrtView) {
        messageAdapter.openRedPackrtView = openRedPackrtView;
    }

    static void callAbortPauseMusic(MessageAdapter messageAdapter) {
        messageAdapter.abortPauseMusic();
    }

    static void callAppendActiveStatusIcon(MessageAdapter messageAdapter, TextView view, SpannableStringBuilder builder, int index, Bitmap bitmap) {
        messageAdapter.appendActiveStatusIcon(view, builder, index, bitmap);
    }

    /**
     * 是否为@全体成员的消息
     */
    private boolean isNoticeAt(Message message) {
        // Only AT messages are checked, and their body must be an AtMessageBody. The literal "all"
        // in the at-user ids marks a message addressed to every member.
        if (message.getType().ordinal() == Message.Type.AT.ordinal()) {
            if (TextUtils.equals(((AtMessageBody) message.getBody()).getAtUserIds(), "all")) {
                return true;
            }
        }
        return false;
    }


    /**
     * 消息是否已超过5分钟
     */
    private boolean isReEditTimeOut(Message message) {
        long createTime = message.getMsgTime();
        long currentTime = System.currentTimeMillis();
        // getMsgTime is in seconds, so it is scaled to milliseconds before comparing with the
        // clock; the limit is 300,000 ms. A message sent at 1,000 s times out from 1,300,001 ms
        // onward. Exactly five minutes still counts as in time.
        if (currentTime - createTime * 1000 > 5 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 一般的消息撤回时间判断
     */
    private boolean isShowReCallTimeOut(Message message) {
        long createTime = message.getMsgTime();
        long currentTime = System.currentTimeMillis();
        // This uses the same seconds-to-milliseconds scaling as isReEditTimeOut, but with a
        // 180,000 ms limit. At four minutes this returns true while isReEditTimeOut still returns
        // false.
        if (currentTime - createTime * 1000 > 3 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 是否是最后一条消息
     */
    private boolean isLastMsg(long msgId) {
        // Only the final item is compared, by server id. On an empty list the index passed is -1.
        Message message = getItem(msgList.size() - 1);
        if (message != null) {
            if (message.getMsgSvrId() == msgId) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 语音下载结果，下载成功且仍是当前播放的语音时开始播放
     */
    private void onLoadResult(boolean success, int position, String url, String path) {
        // The field is read once into a local so that the null check and the URL comparison see
        // the same object.
        AudioMeaasgeBody currentAudioMeaasgeBody = this.currentAudioMeaasgeBody;
        if (currentAudioMeaasgeBody == null) {
            return;
        }
        // A download result only counts if its URL matches the audio most recently chosen for
        // playback. Results from earlier taps are dropped, including their failure toast.
        if (!TextUtils.equals(url, currentAudioMeaasgeBody.remoteUrl)) {
            return;
        }
        if (success) {
            this.currentAudioMeaasgeBody.isPlay = true;
            if (new File(path).exists()) {
                audioPlayer.playAudio(path);
            }
            notifyDataSetChanged();
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), "播放失败");
        }
    }


    /**
     * message carries the latest send state, and holderMessage is the object bound to the row.
     * Only holderMessage is updated, so the row shows the current state. SENDING, LOCAL_SAVED and
     * UPLOADED_FILE leave the row unchanged.
     */
    private void onSendMessageInBackgroundStatusChanged(final Message message, final Message holderMessage, final ViewHolder holder, boolean isShowDate) {
        //根据Message状态更新View

        Message.Type type = message.getType();
        ALog.i("chatdev", "type的值：" + type);

        //图片消息需要更新发送进度百分比
        if (type == Message.Type.IMAGE) {
            int sendProgress = message.getSendProgress();
            ALog.i("chatdev", "sendProgress的值：" + sendProgress);

            Message.Direct messageDirect = message.getDirect();
            ALog.i("chatdev", "direct的值：" + messageDirect);
            if (messageDirect == Message.Direct.SEND) {
                // update progress
                ALog.i("chatdev", "holder.tv的值：" + holder.tv);
                if (holder.tv != null) {
                    // Progress is shown only for outgoing images, as a plain percentage: 42
                    // becomes "42%".
                    holder.tv.setText(sendProgress + "%");
                }
            }
        }

        Message.Status status = message.getStatus();
        ALog.i("chatdev", "status的值：" + status);
        if (status == Message.Status.SENDING || status == Message.Status.LOCAL_SAVED || status == Message.Status.UPLOADED_FILE) {

        } else if (status == Message.Status.FAIL) {
            Message tmpMessage = holderMessage;
            tmpMessage.setReadType(Message.ReadType.READ);
            tmpMessage.setStatus(Message.Status.FAIL);
            if (holder.tv != null) {
                if (tmpMessage.getType() == Message.Type.IMAGE) {
                    // Once an image send has either failed or succeeded, the percentage label is
                    // hidden.
                    holder.tv.setVisibility(View.GONE);
                }
            }
            updateSendedView(tmpMessage, holder, isShowDate);
            // A failed send is dropped from sendMsgs by its trace id. The success branch leaves
            // its entry in place.
            sendMsgs.remove(tmpMessage.getTraceId());
        } else if (status == Message.Status.SUCCESS) {
            Message tmpMessage = holderMessage;
            // This copies the server-assigned id and time into the row's message. recallMessage
            // and the timeout checks read these values from the message.
            tmpMessage.setMsgSvrId(message.getMsgSvrId());
            tmpMessage.setMsgTime(message.getMsgTime());
            tmpMessage.setStatus(message.getStatus());
            tmpMessage.setReadType(message.getReadType());

            if (holder.tv != null) {
                if (tmpMessage.getType() == Message.Type.IMAGE) {
                    holder.tv.setVisibility(View.GONE);
                }
            }
            updateSendedView(tmpMessage, holder, isShowDate);
        }
    }

    /**
     * 播放语音，本地文件不存在时先下载
     */
    private void playAudio(int position, AudioMeaasgeBody body) {
        // Uploaded audio plays from getAudioPath. If that file is gone, isPlay is cleared and a
        // download starts; playback then resumes in onLoadResult when the URL matches. Audio not
        // yet uploaded plays from the local path, and nothing happens if that file is missing.
        if (body.hasUpload()) {
            new StringBuilder().append("playAudio----audioInfo.hasUpload()==true     path===")
                    .append(body.getAudioPath());
            String audioPath = body.getAudioPath();
            if (new File(audioPath).exists()) {
                audioPlayer.playAudio(audioPath);
                return;
            }
            body.isPlay = false;
            GroupAudioMsgDealing.getInstance().downloadAudio(position, body.remoteUrl, audioPath);
        } else {
            new StringBuilder().append("playAudio----audioInfo.hasUpload()==false     getLocalPath==")
                    .append(body.getLocalPath());
            String localPath = body.getLocalPath();
            if (new File(localPath).exists()) {
                audioPlayer.playAudio(localPath);
            }
        }
    }

    /**
     * 显示头像和昵称
     */
    private void showAvatorAndName(Message message, ViewHolder holder) {
        boolean isReceive = message.getDirect().equals(Message.Direct.RECEIVE);
        String nickName = null;
        if (isReceive) {
            BizUser from = message.getFrom();
            String avatar;
            if (from != null) {
                avatar = from.getAvatar();
                nickName = from.getNickname();
            } else {
                avatar = null;
            }
            ALog.i("chatdev", "接收的nickName的值：" + nickName);
            ALog.i("chatdev", "接收的小头像的avatarUrl" + avatar);
            BizUser sender = message.getFrom();
            boolean isMysteryOnline = false;
            // mystery_online is read from the "noble" object in the sender's extra-info JSON. A
            // missing object or a parse error leaves it false.
            if (sender != null && message.getFrom().getUserExtInfo() != null
                    && !TextUtils.isEmpty(message.getFrom().getUserExtInfo().toJson())) {
                try {
                    JSONObject noble = new JSONObject(message.getFrom().getUserExtInfo().toJson())
                            .optJSONObject("noble");
                    if (noble != null && noble.length() > 0) {
                        isMysteryOnline = noble.optBoolean("mystery_online");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //有备注且不是神秘在线时显示备注名
            String showName = from != null && !TextUtils.isEmpty(UserRemarkUtils.getRemark(String.valueOf(from.getUserId()))) && !isMysteryOnline
                    ? UserRemarkUtils.getRemark(String.valueOf(from.getUserId())) : nickName;
            // nickName stays null when the message has no sender.
            holder.tv_userId.setText(showName);
            ImageUtils.showAvator(avatar, holder.head_iv);
            GroupActiveMarkView memberActiveMark = holder.member_active_mark;
            if (memberActiveMark != null) {
                memberActiveMark.setData(message.getActiveMark(), message.getRole(), true);
            }
        } else if (message.getDirect().equals(Message.Direct.SEND)) {
            // Outgoing rows use the profile looked up by this adapter's userId, not the message's
            // sender field.
            BizUser bizUser = QChatKitAgent.getBizUser(userId);
            String avatarUrl;
            if (bizUser != null) {
                avatarUrl = bizUser.getAvatarUrl();
                nickName = bizUser.getNickname();
            } else {
                avatarUrl = null;
            }
            ALog.i("chatdev", "发送人的nickName的值：" + nickName);
            ALog.i("chatdev", "发送人的小头像的avatarUrl" + avatarUrl);
            holder.tv_userId.setText(nickName);
            ImageUtils.showAvator(avatarUrl, holder.head_iv);
            GroupActiveMarkView memberActiveMark = holder.member_active_mark;
            if (memberActiveMark != null) {
                memberActiveMark.setData(message.getActiveMark(), message.getRole(), true);
            }
        }
    }

    /**
     * 显示骰子、猜拳消息：未播放过时先显示动画，1秒后显示结果
     */
    private void showDicePRSView(CutImageView photo, ImageView imageView, final Message message, boolean showResultDirectly) {
        ALog.i("chatdev", "showImageView展示hot表情方法执行");
        final ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return;
        }
        // The animation is shown only when showResultDirectly is false and the body is not yet
        // marked played. An unknown pic_type leaves the animation URL null.
        if (!showResultDirectly && !body.isPlayed) {
            String animUrl;
            if ("dice".equals(body.getPic_type())) {
                animUrl = this.diceImgUrl;
            } else if ("rps".equals(body.getPic_type())) {
                animUrl = psrImgUrl;
            } else {
                animUrl = null;
            }
            final String finalRemoteUrl = animUrl;
            GlideImageLoader.Companion.getInstance()
                    .displayImageWithListener(animUrl, imageView, GlideImageLoader.ImageFitType.CenterCrop, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    LogManagerLite.getInstance().d("fresco qchat thmimage Loadfailed url=" + finalRemoteUrl);
                    if (e != null) {
                        LogManagerLite.getInstance().d("fresco qchat thmimage Loadfailed error=" + e.toString());
                    }
                    // Both listeners return false, so Glide still applies its own failure and
                    // result handling; the listeners only add logging.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                        boolean isFirstResource) {
                    return false;
                }
            });
            // After 1000 ms the message is marked read and the result image is loaded into the
            // same ImageView, replacing the animation.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QChatAgent.getInstance().updateMessageRead(message);
                    final String remoteUrl = body.getRemoteUrl();
                    GlideImageLoader.Companion.getInstance()
                            .displayImageWithListener(remoteUrl, imageView, GlideImageLoader.ImageFitType.CenterCrop,
                            new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
                            LogManagerLite.getInstance().d("fresco qchat thmimage Loadfailed url=" + remoteUrl);
                            if (e != null) {
                                LogManagerLite.getInstance().d("fresco qchat thmimage Loadfailed error=" + e.toString());
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
                }
            }, 1000L);
        } else {
            String remoteUrl = body.getRemoteUrl();
            if (message.getDirect() == Message.Direct.SEND && message.getStatus() != Message.Status.SUCCESS) {
                message.getStatus();
                Message.Status failStatus = Message.Status.FAIL;
            }
            new StringBuilder().append("showDicPRSView,loadImage:").append(remoteUrl);
            GlideImageLoader.Companion.getInstance().displayImage(remoteUrl, imageView);
        }
        // Dice and rock-paper-scissors images always get a 40 dp square frame and are not
        // clickable, on both paths.
        int size = DisplayUtils.dip2px(40.0F);
        photo.setLayoutParams(getImageViewLayoutParams(photo, size, size));
        photo.setClickable(false);
    }

    /**
     * 显示热门表情
     */
    private void showHotEmojiView(CutImageView photo, ImageView imageView, Message message) {
        ALog.i("chatdev", "showImageView展示hot表情方法执行");
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return;
        }
        String remoteUrl = body.getRemoteUrl();
        GlideApp.with(imageView).load(remoteUrl).diskCacheStrategy(DiskCacheStrategy.a).d1().into(imageView);
        // A local_gif is sized from the width and height that ImageUtils.calcWidthHeight leaves in
        // the body. Other hot emoji use the fixed HOT_EMOJI_SIZE square.
        if ("local_gif".equals(body.getPic_type())) {
            ImageUtils.calcWidthHeight(body);
            photo.setLayoutParams(getImageViewLayoutParams(photo, body.getWidth(), body.getHeight()));
        } else {
            int size = HOT_EMOJI_SIZE;
            photo.setLayoutParams(getImageViewLayoutParams(photo, size, size));
        }
        photo.setClickable(false);
    }

    private void showRecallLoading() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingDialog(activity);
            // FLAG_ALT_FOCUSABLE_IM keeps the loading dialog from interacting with the soft
            // keyboard. The dialog is built once and reused for every recall.
            mLoadingView.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mLoadingView.setLoadingText("消息撤回中");
            // Touching outside cannot close the dialog; the recall callback hides it.
            mLoadingView.setCanceledOnTouchOutside(false);
        }
        mLoadingView.show();
    }

    private void hideRecallLoading() {
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    private void recallMessage(final Message message) {
        // The type is captured as an ordinal and compared against ordinals in the click handler.
        final int type = message.getType().ordinal();

        // The confirmation dialog is reused. Its listener and recallCallBack are replaced on each
        // call, so OK always recalls the latest message passed in.
        if (recallDialog == null) {
            recallDialog = new ExitGroupChatDialog(context);
            recallDialog.setContent("是否撤回该条消息？");
            Window window = recallDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
        }

        recallCallBack = new QChatCallback() {

            @Override
            public void onSuccess(Object o) {
                callHideRecallLoading(MessageAdapter.this);
                // A null result is treated as a failed recall.
                if (o == null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "撤回不成功，请检查网络设置");
                }
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                callHideRecallLoading(MessageAdapter.this);
                // An error code of -1 or an empty message falls back to the generic network text.
                if (errorCode == -1 || TextUtils.isEmpty(errorInfo)) {
                    errorInfo = "撤回不成功，请检查网络设置";
                }
                ToastUtils.showToast(AppEnvLite.getContext(), errorInfo);
            }
        };

        recallDialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {
            @Override
            public void onCLickOk() {
                if (recallDialog != null) {
                    recallDialog.dismiss();
                }
                // When offline, no request is sent and the loading dialog never appears.
                if (!HttpUtilsLite.isNetworkAvailable(getContext(MessageAdapter.this))) {
                    ToastUtils.showToast(getContext(MessageAdapter.this), "撤回不成功，请检查网络设置");
                    return;
                }
                Message msg = new Message();
                msg.setType(Message.Type.RECALL);
                callEventGroupChat(MessageAdapter.this, msg);
                dispatchShowRecallLoading(MessageAdapter.this);

                // Text and AT messages send their plain text, while image, voice and video
                // messages send their body as JSON. Any other type sends an empty string.
                String msgBody = "";
                if (type == Message.Type.TXT.ordinal() || type == Message.Type.AT.ordinal()) {
                    msgBody = ((TextMessageBody) message.getBody()).getMessage();
                } else if (type == Message.Type.IMAGE.ordinal()) {
                    ImageMessageBody imageMessageBody = (ImageMessageBody) message.getBody();
                    msgBody = imageMessageBody.toJson();
                } else if (type == Message.Type.VOICE.ordinal()) {
                    AudioMeaasgeBody audioMeaasgeBody = (AudioMeaasgeBody) message.getBody();
                    msgBody = audioMeaasgeBody.toJson();
                } else if (type == Message.Type.VIDEO.ordinal()) {
                    VideoMessageBody videoMessageBody = (VideoMessageBody) message.getBody();
                    msgBody = videoMessageBody.toJson();
                }
                // The recall addresses the message by group id and server id, alongside its body
                // and type value.
                QChatKitAgent.recall(getGroupId(MessageAdapter.this), message.getMsgSvrId(), msgBody, message.getType().getValue(), recallCallBack);

            }

            @Override
            public void onClickCancel() {
                if (recallDialog != null) {
                    recallDialog.dismiss();
                }
            }
        });

        recallDialog.show();
    }

}
