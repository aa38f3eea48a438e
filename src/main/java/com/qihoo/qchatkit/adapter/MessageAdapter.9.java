package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.bralefen.redpacket.GetRedBagDetailCallback;
import com.bralefen.redpacket.GetRedBagStatusCallback;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;
import com.qihoo.qchatkit.common.ImChatBaseViewControl;
import com.qihoo.qchatkit.utils.AsyncHelper;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.GroupItemPopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    public interface AvatorOnLongClickListener {

        /**
         * Receives the message whose avatar was long-pressed.
         */
        void avatorOnLongClick(Message message);
    }

    public interface CheckPlayAudioListener {
        /**
         * Asked whether audio may start playing.
         */
        boolean canPlayAudio();
    }

    // 获取撤回信息的回调
    private QChatCallback recallCallBack;
    // 获取未读消息之后的回调
    private QChatCallback unreadMessageCheckBack = null;
    // 播放语音检测监听
    public CheckPlayAudioListener checkPlayAudioListener = null;

    // 当前正在播放的语音消息体（同一时间只能有一个）
    private AudioMeaasgeBody currentAudioMeaasgeBody = null;

    private List<Message> msgList = new ArrayList<Message>();
    private GroupItemPopup itemPopup;
    private String groupName;
    private Activity activity;
    private int mGroupType;
    private long firstUnReadMsgId;
    public OnPoPDismissListener onPoPDismissListener;

    // 当前的音频播放器
    private ImAudioPlayer audioPlayer = new ImAudioPlayer();

    /**
     * Local messages waiting for their echo from the server, keyed by trace id.
     */
    private Map<String, Message> sendMsgs = new HashMap<String, Message>();
    public ImChatBaseViewControl mImChatViewControl;
    private AvatorOnLongClickListener avatorOnLongClickListener;

    private ReCallEditOnClickListener reCallEditOnClickListener;

    private GetRedBagDetailCallback redBagDetailCallback;

    private GetRedBagStatusCallback redBagStatusCallback;
    private MessageCallback mCallback;
    /**
     * 正在直播的直播id
     */
    private ArrayList<Long> mLivingLiveIds;

    /**
     * Implements the listener's refresh hook by redrawing all rows.
     */
    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void onDestroy() {
        // Audio is stopped before its listeners are detached, so the stop itself can still be
        // reported.
        stopCurrentAudio();
        GroupAudioMsgDealing.getInstance().setLoadListener(null);
        audioPlayer.setOnPrepareListener(null);
        audioPlayer.setOnCompletionListener(null);
        audioPlayer.setOnErrorListener(null);

        if (recallCallBack != null) {
            recallCallBack = null;
        }

        // Only the listener is cleared, so a red-bag request still in flight finishes without
        // reaching this adapter.
        if (this.redBagDetailCallback != null) {
            this.redBagDetailCallback.listener = null;
        }
        if (this.redBagStatusCallback != null) {
            this.redBagStatusCallback.listener = null;
        }

        if (this.itemPopup != null) {
            this.itemPopup.destroy();
            this.itemPopup = null;
        }

        // After this the adapter cannot show menus or decode images. Any later call that needs
        // activity throws NullPointerException.
        activity = null;

    }

    @Override
    public boolean onReceivedSelfMsg(Message msg) {

        // Only echoes of messages this adapter sent are handled; the trace id entry is removed on
        // first match, so a second echo with the same trace id returns false.
        Message localMsg = sendMsgs.remove(msg.getTraceId());
        if (localMsg == null) {
            return false;
        }
        boolean needUpdate = false;
        // 如果本地消息有标签但是返回信息没有标签，处理标签
        QHGroupMemberActiveMark localActiveMark = msg.getActiveMark();
        QHGroupMemberActiveMark activeMark = localMsg.getActiveMark();
        // Returned message has no mark but the local one does, so the local mark is cleared with
        // an empty text.
        if (localActiveMark == null &&
                activeMark != null) {
            localMsg.setActiveMark("");
            needUpdate = true;
        }
        // Returned message has a mark the local one lacks, so the returned mark text is copied
        // over.
        if (localActiveMark != null &&
                activeMark == null) {
            String markTxt = msg.getActiveMarkText();
            localMsg.setActiveMark(markTxt);
            needUpdate = true;
        }
        // Both have a mark but they differ, so the returned one wins.
        if (localActiveMark != null &&
                activeMark != null &&
                !localActiveMark.isSame(activeMark)) {
            String markTxt = msg.getActiveMarkText();
            localMsg.setActiveMark(markTxt);
            needUpdate = true;
        }
        // 如果返回的消息中的角色和本地消息的角色不同，更新本地消息的角色
        boolean isRoleChange = false;
        if (msg.getRole() != localMsg.getRole()) {
            isRoleChange = true;
            localMsg.setRole(msg.getRole());
        }
        boolean isDicePic = false;
        if (msg.getBody() instanceof ImageMessageBody) {
            ImageMessageBody imb = (ImageMessageBody) msg.getBody();
            if ("rps".equals(imb.getPic_type()) || "dice".equals(imb.getPic_type())
                    ) {
                isDicePic = true;
            }
        }
        // 刷新消息列表，返回“头像标签”/“角色状态”/图片类型是否需要更新
        GlobalUtils.getHandler().post(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        // True tells the caller that the mark, the role or an rps/dice image result needs
        // redrawing.
        return needUpdate || isRoleChange || isDicePic;
    }

    //播放或者停止播放音频
    public void playOrStopAudio(Message message) {
        if (message == null || message.getBody() == null) {
            return;
        }

        // The caller must pass a voice message; any other body type throws ClassCastException
        // here.
        AudioMeaasgeBody currentBody = (AudioMeaasgeBody) message.getBody();
        new StringBuilder().append("playOrStopAudio---").append(currentBody.toString());

        // Only one audio body is tracked at a time. Tapping the same body toggles it. Tapping
        // another one first stops the tracked one if it is playing, then toggles the new one.
        if (currentAudioMeaasgeBody != null) {
            if (currentAudioMeaasgeBody.isSame(currentBody)) {
                currentAudioMeaasgeBody.isPlay = !currentAudioMeaasgeBody.isPlay;
                if (currentAudioMeaasgeBody.isPlay) {
                    playAudio((int) message.getMsgId(), currentBody);
                } else {
                    audioPlayer.stopAudio(getAudioPath(currentBody));
                    currentAudioMeaasgeBody = null;
                }
            } else {
                new StringBuilder().append("currentAudioMeaasgeBody---不同的getAudioPath(currentAudioMeaasgeBody)==").append(getAudioPath(currentAudioMeaasgeBody));
                // A tracked body that is no longer playing is just replaced below without a stop
                // call.
                if (currentAudioMeaasgeBody.isPlay) {
                    currentAudioMeaasgeBody.isPlay = false;
                    audioPlayer.stopAudio(getAudioPath(currentAudioMeaasgeBody));
                    currentAudioMeaasgeBody = null;
                }

                currentBody.isPlay = !currentBody.isPlay;
                if (currentBody.isPlay) {
                    currentAudioMeaasgeBody = currentBody;
                    playAudio((int) message.getMsgId(), currentBody);
                } else {
                    audioPlayer.stopAudio(getAudioPath(currentBody));
                }
            }

        } else {
            currentBody.isPlay = !currentBody.isPlay;
            if (currentBody.isPlay) {
                currentAudioMeaasgeBody = currentBody;
                playAudio((int) message.getMsgId(), currentBody);
            } else {
                audioPlayer.stopAudio(getAudioPath(currentBody));
            }

        }

        notifyDataSetChanged();
    }



    //更新
    public void refresh() {
        ALog.i("yuanyc", "refresh方法执行！！");
        notifyDataSetChanged();
    }

    /**
     * Removes only the first message with this id. The break avoids reading past the shrunken
     * list. No notify is sent, so the caller must refresh.
     */
    public void removeMessage(long msgId) {
        int len = msgList.size();
        for (int i = 0; i < len; i++) {
            Message msg = msgList.get(i);
            if (msg.getMsgId() == msgId) {
                msgList.remove(i);
                break;
            }
        }
    }

    /**
     * 在单独的线程中对消息进行发送
     *
     * @param msg
     * @param holder
     * @param isEnableSendingState 是否显示正在发送的ui
     */
    public void sendMsgInBackground(Message msg, final ViewHolder holder, final boolean isEnableSendingState) {
        // Delegates with the last flag set to false.
        sendMsgInBackground(msg,holder,isEnableSendingState,false);
    }

    //设置头像长按监听
    public void setAvatorOnLongClickListener(AvatorOnLongClickListener avatorOnLongClickListener) {
        this.avatorOnLongClickListener = avatorOnLongClickListener;
    }

    public void setCallback(MessageCallback callback) {
        this.mCallback = callback;
    }

    //设置播放语音检测监听
    public void setCheckPlayAudioListener(CheckPlayAudioListener Listener) {
        this.checkPlayAudioListener = Listener;
    }

    //设置群名称
    public void setGroupName(String name) {
        this.groupName = name;
    }

    //设置群类型
    public void setGroupType(int groupType) {
        this.mGroupType = groupType;
    }

    /**
     * Clearing the tag and the clickable flag keeps a tap on the placeholder from opening a
     * previously bound message.
     */
    public void setImageNull(ImageView view) {
        view.setBackgroundResource(R.drawable.default_image);
        view.setClickable(false);
        view.setTag(null);
    }

    /**
     * The list is stored as given, not copied, and rows are redrawn at once.
     */
    public void setLivingLiveIds(ArrayList<Long> ids) {
        this.mLivingLiveIds = ids;
        notifyDataChanged();
    }

    //消息长按事件，按消息类型弹出撤回/复制/删除菜单
    public void setMassageLongTouchEvent(final View itemView, final Message message) {

        // Menus are chosen by comparing enum ordinals. Types not listed below (for example GIFT is
        // listed, others are not) show no popup.
        int type = message.getType().ordinal();
        boolean isNoticeAt = isNoticeAt(message);
        boolean isShowReCallTimeOut = isShowReCallTimeOut(message);

        Runnable reCall = new Runnable() {
            @Override
            public void run() {
                ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT-撤回--run-->>");
                dispatchRecallMessage(MessageAdapter.this, message);
            }
        };
        Runnable copy = new Runnable() {
            @Override
            public void run() {
                ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT-复制--run-->>");
                mImChatViewControl.CopyMessage(message);
            }
        };
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT--删除--run-->>");
                mImChatViewControl.DeleteMessage(message);
            }
        };
        // 消息为文本或@消息
        if ( type == Message.Type.TXT.ordinal() || type == Message.Type.AT.ordinal()) {
                // Needs activity and itemPopup, both of which onDestroy sets to null; calling this
                // after onDestroy throws NullPointerException.
                Resources localResources = activity.getResources();
                String[] textArray = {localResources.getString(R.string.recall_message), localResources.getString(R.string.copy_message), localResources.getString(R.string.delete_message)};
                int[] iconArray = {R.drawable.group_chat_icon_withdraw, R.drawable.group_chat_icon_copy, R.drawable.group_chat_icon_delete};
                // The text, icon and listener arrays are parallel: index i of each is one menu
                // row, so all three must keep the same length and order.
                Runnable[] listenerArray = new Runnable[]{reCall, copy, delete};
                // Recall is offered only for own messages that are not @notices, are still within
                // the recall window, and have actually been sent (not FAIL, SENDING or
                // LOCAL_SAVED).
                if (message.getDirect() == Message.Direct.RECEIVE || isNoticeAt
                        || isShowReCallTimeOut
                        || message.getStatus() == Message.Status.FAIL || message.getStatus() == Message.Status.SENDING
                        || message.getStatus() == Message.Status.LOCAL_SAVED) {
                    localResources = activity.getResources();
                    textArray = new String[]{localResources.getString(R.string.copy_message), localResources.getString(R.string.delete_message)};
                    iconArray = new int[]{R.drawable.group_chat_icon_copy, R.drawable.group_chat_icon_delete};
                    listenerArray = new Runnable[]{copy, delete};
                }

                itemPopup.setTextArray(textArray);
                itemPopup.setListenerArray(listenerArray);
                itemPopup.setIconArry(iconArray);
                itemPopup.setMessage(message);
                itemPopup.show(itemView);
            return;
        }
        // 消息为语音、图片、视频
        if (type == Message.Type.VOICE.ordinal() || type == Message.Type.IMAGE.ordinal() || type == Message.Type.VIDEO.ordinal()) {
                Resources localResources = activity.getResources();
                String[] textArray = {localResources.getString(R.string.recall_message), localResources.getString(R.string.delete_message)};
                int[] iconArray = {R.drawable.group_chat_icon_withdraw, R.drawable.group_chat_icon_delete};
                Runnable[] listenerArray = new Runnable[]{reCall, delete};

                // Same recall rule as for text, but these types have no copy entry, so without
                // recall only delete remains.
                boolean isRecallTime = !(message.getDirect() == Message.Direct.RECEIVE || isNoticeAt
                        || isShowReCallTimeOut
                        || message.getStatus() == Message.Status.FAIL || message.getStatus() == Message.Status.SENDING
                        || message.getStatus() == Message.Status.LOCAL_SAVED);
                if (!isRecallTime) {
                    iconArray = new int[]{R.drawable.group_chat_icon_delete};
                    textArray = new String[]{activity.getResources().getString(R.string.delete_message)};
                    listenerArray = new Runnable[]{delete};
                }

                itemPopup.setTextArray(textArray);
                itemPopup.setListenerArray(listenerArray);
                itemPopup.setIconArry(iconArray);
                itemPopup.setMessage(message);
                itemPopup.show(itemView);
            return;
        }
        // 消息为红包、名片或公告图片
        if (type == Message.Type.RED_BAG.ordinal() || type == Message.Type.CARD.ordinal() || type == Message.Type.CARD_NEW.ordinal()
                || type == Message.Type.NOTICE_IMAGE.ordinal()) {
            String[] textArray = new String[]{activity.getResources().getString(R.string.delete)};
            int[] iconArray = new int[]{R.drawable.group_chat_icon_delete};
            Runnable[] listenerArray = new Runnable[]{delete};
            itemPopup.setTextArray(textArray);
            itemPopup.setListenerArray(listenerArray);
            itemPopup.setIconArry(iconArray);
            itemPopup.setMessage(message);
            itemPopup.show(itemView);
            ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--IMAGE|RED_BAG--delete--Dialog.show-2->>");
            return;
        }
        
        if (type == Message.Type.GIFT.ordinal()) {
            Resources localResources = activity.getResources();
            String[] textArray = new String[]{localResources.getString(R.string.delete)};
            int[] iconArray = new int[]{R.drawable.group_chat_icon_delete};
            Runnable[] listenerArray = new Runnable[]{delete};
            itemPopup.setTextArray(textArray);
            itemPopup.setListenerArray(listenerArray);
            itemPopup.setIconArry(iconArray);
            itemPopup.setMessage(message);
            itemPopup.show(itemView);
            ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--IMAGE|RED_BAG--delete--Dialog.show-2->>");
            return;
        }
        
    }

    public void setOnPoPDismissListener(OnPoPDismissListener onPoPDismissListener) {
        this.onPoPDismissListener = onPoPDismissListener;
    }

    public void setReCallEditOnClickListener(ReCallEditOnClickListener reCallEditOnClickListener) {
        this.reCallEditOnClickListener = reCallEditOnClickListener;
    }

    // 设置未读消息
    public void setUnreadMessageCheckBack(long firstUnReadMsgId, QChatCallback unreadMessageCheckBack) {
        this.firstUnReadMsgId = firstUnReadMsgId;
        this.unreadMessageCheckBack = unreadMessageCheckBack;
    }

    //展示图片
    public boolean showImageView(ChatImageView iv, Message message) {
        ALog.i("yuanyc", "showImageView展示图片方法执行");

        // 定义内存缓存中的key,便于读取图片
        String tinyPath;
        // The caller must pass an image message. Only a null body returns false; every other path
        // returns true, including when the image is still loading asynchronously.
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return false;
        }

        // Sent images read the local thumbnail path and received ones read the remote tiny path;
        // the same path is the memory cache key.
        if (Message.Direct.SEND == message.getDirect()) {
            tinyPath = body.getTinyLocalPath();
        } else {
            tinyPath = body.getTinyPath();
        }

        // 内存缓存中读取图片
        byte[] datas = ImageCacheManager.getTinyCaches(tinyPath);
        if (datas != null) {
            Bitmap compressBitmap = GlobalUtils.compressBitmapByWH(activity, datas);
            if (compressBitmap != null) {
                BitmapDrawable drawable = GlobalUtils.getBitmapDrawable(compressBitmap);
                if (drawable != null) {
                    ALog.i("yuanyc", "从内存中读取图片");
                    ViewGroup.LayoutParams params = getImageViewLayoutParams(iv, compressBitmap.getWidth(),
                            compressBitmap.getHeight());
                    iv.setLayoutParams(params);
                    iv.setBackgroundDrawable(drawable);
                    iv.setClickable(true);
                    iv.setTag(message);
                    iv.setOnClickListener(imageClickListener);
                    return true;
                }
            }
        }

        // 无法从内存中读取图片，从文件缓存中读取
        ALog.i("yuanyc", "从文件缓存中读取图片");
        final String key = tinyPath;
        // On a cache miss the file is read off the UI thread, stored in the memory cache and then
        // bound on the main handler. A missing file or a failed read falls back to the default
        // image.
        AsyncHelper.asyncRun(new AsyncHelper.AsyncRunnable() {

            @Override
            public Object run() {
                ALog.i("yuanyc", "tinyPath：" + key);
                byte[] datas = CommonUtils.getFileBytes(key);
                return datas;
            }
        }, new AsyncHelper.AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                ALog.i("yuanyc", "onSuccess方法执行！！");
                ALog.i("yuanyc", "data的值：" + obj);
                final byte[] tinyBytes = (byte[]) obj;
                if (tinyBytes == null) {
                    GlobalUtils.getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            setImageNull(iv);
                        }
                    });
                    return;
                }
                // Caching before binding means the next bind of this message takes the synchronous
                // path above.
                ImageCacheManager.setTinyCaches(key, tinyBytes);
                GlobalUtils.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap compressBitmap = GlobalUtils.compressBitmapByWH(activity, tinyBytes);
                        if (compressBitmap == null) {
                            return;
                        }
                        BitmapDrawable drawable = GlobalUtils.getBitmapDrawable(compressBitmap);
                        if (drawable == null) {
                            return;
                        }
                        ViewGroup.LayoutParams params = getImageViewLayoutParams(iv,
                                compressBitmap.getWidth(),
                                compressBitmap.getHeight());
                        iv.setLayoutParams(params);
                        iv.setBackgroundDrawable(drawable);
                        iv.setClickable(true);
                        iv.setTag(message);
                        iv.setOnClickListener(imageClickListener);
                        // During the first load a late-arriving thumbnail changes the row height,
                        // so the list is scrolled to the newest item again.
                        if (mImChatViewControl.init_first) {
                            mImChatViewControl.dealScrollNewItem();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                ALog.i("yuanyc", "onFailure方法执行！！");
                GlobalUtils.getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        setImageNull(iv);
                    }
                });
            }
        });
        return true;
    }

    /**
     * Every method is empty, so these log calls print nothing. Their string arguments are still
     * built at each call.
     */
    public static class ALog {
        public static void d(String tag, String msg) {
        }

        public static void e(String tag, String msg) {
        }

        public static void first(String tag, String msg) {
        }

        public static void i(String tag, String msg) {
        }

        public static void v(String tag, String msg) {
        }

        public static void w(String tag, String msg) {
        }
    }

    public interface MessageCallback {

        void getIsLiving(List<Message> list);

        void showGiftPanel(BizUser bizUser);

    }

    public interface OnPoPDismissListener {

        void OnPoPDismiss();

    }

    public interface ReCallEditOnClickListener {
        void onReCallEditClick(Message msg, View view);
    }

}
