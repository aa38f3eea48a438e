package com.qihoo.qchatkit.adapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.face.faceview.VerticalImageSpan;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.redpacket.GetRedBagDetailCallback;
import com.bralefen.redpacket.GetRedBagStatusCallback;
import com.bralefen.redpacket.OpenRedPackrtView;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.GroupMediaViewerActivity;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.audio.dealing.GroupAudioLoadListener;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;
import com.qihoo.qchatkit.common.ImChatBaseViewControl;
import com.qihoo.qchatkit.common.WHandler;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.GroupItemPopup;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    public interface MessageCallback {

        void getIsLiving(List<Message> list);

        void showGiftPanel(BizUser bizUser);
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


    /**
     * Forwards audio load results to the adapter while it is still reachable. Exceptions thrown by
     * the adapter's handler are printed and swallowed.
     */
    private static class WeakAudioLoadListener implements GroupAudioLoadListener {

        private WeakReference<MessageAdapter> weakReference = null;

        public WeakAudioLoadListener(MessageAdapter messageAdapter) {
            weakReference = new WeakReference<MessageAdapter>(messageAdapter);
        }

        @Override
        public void onLoadResult(boolean success, int error, String path,
                                 String msgId) {
            try {
                if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().onLoadResult(success, error, path, msgId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public static final int DICE_PRS_SIZE = 40;

    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
    private static final int MESSAGE_TYPE_SYSTEM = 4;
    private static final int MESSAGE_TYPE_UNKONWN = 5;
    private static final int MESSAGE_TYPE_BURST = 6;
    private static final int MESSAGE_TYPE_SENT_RED_BAG = 7;
    private static final int MESSAGE_TYPE_RECV_RED_BAG = 8;
    private static final int MESSAGE_TYPE_TIP_RED_BAG = 9;
    private static final int MESSAGE_TYPE_SENT_CARD = 10;
    private static final int MESSAGE_TYPE_RECV_CARD = 11;
    private static final int MESSAGE_TYPE_RECALL = 12;
    private static final int MESSAGE_TYPE_SEND_AUDIO = 13;
    private static final int MESSAGE_TYPE_RECV_AUDIOL = 14;
    private static final int MESSAGE_TYPE_SEND_VIDEO = 15;
    private static final int MESSAGE_TYPE_RECV_VIDEO = 16;
    private static final int MESSAGE_TYPE_SENT_CARD_BIG = 17;
    private static final int MESSAGE_TYPE_RECV_CARD_BIG = 18;
    private static final int MESSAGE_TYPE_SEND_GIFT = 19;
    private static final int MESSAGE_TYPE_RECV_GIFT = 20;
    private static final int MESSAGE_TYPE_SEND_NOTICE_IMAGE = 21;
    private static final int MESSAGE_TYPE_RECV_NOTICE_IMAGE = 22;
    /**
     * Must stay one above the highest type above. BaseAdapter requires item view types in
     * 0..count-1.
     */
    private static final int MESSAGE_TYPE_COUNT = 23;

    public static final String TAG = "yuanyc";
    public static final String TAG_2 = "MessageAdapter";

    private ProgressDialog progressDialog = null;

    protected SaveExecutor mSaveExecutor = null;

    private static final int HOT_EMOJI_SIZE = DisplayUtils.dip2px(109.0F);

    private LoadingDialog mLoadingView;
    private ExitGroupChatDialog recallDialog;

    private int minAudioWidth = DisplayUtils.dip2px(50.0F);

    private int maxAudioWidth = DisplayUtils.getScreenWidth() / 2;

    private MessageCallback mCallback;

    private List<Message> msgList = new ArrayList<>();

    private ArrayList<Long> mLivingLiveIds;

    private long firstUnReadMsgId;

    private boolean isZhuBo = false;

    /**
     * Opens the group media viewer at the tapped message. The message is read from the view's tag.
     */
    View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            // For the host (isZhuBo), tapping a video shows a toast and never opens the viewer.
            // Image taps have no such check.
            if (isZhuBo) {
                ToastUtils.showToastText(context, "认真开播");
                return;
            }
            Message message = (Message) view.getTag();
            if (message == null) {
                return;
            }
            // Messages whose body is null are ignored.
            if ((VideoMessageBody) message.getBody() == null) {
                return;
            }
            long conversationId = message.getConversationId();
            Intent intent = new Intent(activity, GroupMediaViewerActivity.class);
            intent.putExtra("params_type", 1);
            intent.putExtra("params_groupid", conversationId);
            intent.putExtra("params_msgid", message.getMsgId());
            intent.putExtra("params_iszhubo", isZhuBo);
            activity.startActivity(intent);
            // Stops any voice clip once the viewer is launched, so audio does not keep playing
            // over the media screen.
            stopCurrentAudio();
        }
    };

    /**
     * Same viewer launch as videos, but also allowed for the host.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            Message message = (Message) view.getTag();
            if (message == null) {
                return;
            }
            if ((ImageMessageBody) message.getBody() == null) {
                return;
            }
            long conversationId = message.getConversationId();
            Intent intent = new Intent(activity, GroupMediaViewerActivity.class);
            intent.putExtra("params_type", 1);
            intent.putExtra("params_groupid", conversationId);
            intent.putExtra("params_msgid", message.getMsgId());
            intent.putExtra("params_iszhubo", isZhuBo);
            activity.startActivity(intent);
            stopCurrentAudio();
        }
    };

    private Map<String, Message> sendMsgs = new HashMap<>();

    private LayoutInflater inflater;

    private Activity activity;
    public ImChatBaseViewControl mImChatViewControl;
    private Context context;
    private Long userId;
    private long groupId;

    private int mGroupType;
    private boolean isNull;

    private String groupName;

    public String diceImgUrl;
    public String psrImgUrl;

    private AvatorOnLongClickListener avatorOnLongClickListener;
    public OnPoPDismissListener onPoPDismissListener;

    private ImAudioPlayer audioPlayer = new ImAudioPlayer();

    private AudioMeaasgeBody currentAudioMeaasgeBody = null;

    private boolean isMusicPause = false;

    private QChatCallback unreadMessageCheckBack = null;

    Constant.ChatViewType mChatViewType = null;


    int VisibleItemFirst_here;
    int VisibleItemLast_here;
    int visibleItemCount_here;
    int totalItemCount_here;

    int chat_image_radius;
    int default_image_width;
    int default_image_height;

    WHandler mWHandler = new WHandler();
    /**
     * "-null" marks a user without a noble id, and it is never left as null.
     */
    String NobleId_self = "-null";
    private final int giftViewWidth;

    private ReCallEditOnClickListener reCallEditOnClickListener;

    public MessageAdapter(Context context, ImChatBaseViewControl chatBaseViewControl, Constant.ChatViewType pChatViewType, Long pUserId, boolean isZhuBo, long groupId, int groupType)
    {
        this.inflater = LayoutInflater.from(context);
        // The context must be an Activity, because the cast throws otherwise. The viewers are
        // started from it.
        this.activity = ((Activity) context);
        this.mImChatViewControl = chatBaseViewControl;
        this.context = context;
        this.userId = pUserId;
        this.isZhuBo = isZhuBo;
        this.groupId = groupId;
        this.mGroupType = groupType;
        this.mChatViewType = pChatViewType;

        chat_image_radius = context.getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.chat_image_radius);
        default_image_width = getResourceDimen(context.getApplicationContext(), R.dimen.chat_image_default_width);
        default_image_height = getResourceDimen(context.getApplicationContext(), R.dimen.chat_image_default_height);

        DisplayMetrics displayMetrics = AppEnvLite.getContext().getResources().getDisplayMetrics();
        int widthPixes = displayMetrics.widthPixels;
        int heightPixes = displayMetrics.heightPixels;
        // Uses 63% of the shorter screen side, so the width does not change with orientation.
        // Example: 1080 x 2340 gives 680 px.
        if (widthPixes > heightPixes) {
            giftViewWidth = (int) ((double) heightPixes * 0.63d);
        } else {
            giftViewWidth = (int) ((double) widthPixes * 0.63d);
        }

        // Any failure in the lookup, including a missing user or ext info, is only printed.
        // NobleId_self then keeps the "-null" marker.
        try {
            BizUser bizUser = QChatKitAgent.getBizUser(pUserId);
            NobleId_self = bizUser.getUserExtInfo().getNobleId();
            if (NobleId_self == null) {
                NobleId_self = "-null";
            }
            ALog.i("wjw02", "--MessageAdapter--constructor-->>" + NobleId_self);
        } catch (Exception e) {
            e.printStackTrace();
        }

        itemPopup = new GroupItemPopup(context);
        itemPopup.setOnDismissListener(new GroupItemPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onPoPDismissListener != null) {
                    onPoPDismissListener.OnPoPDismiss();
                }
            }
        });

        // The singleton loader holds only a weak reference, so it does not keep this adapter or
        // its Activity alive. A later adapter's setLoadListener replaces this one.
        GroupAudioMsgDealing.getInstance().setLoadListener(new WeakAudioLoadListener(this));

        //播放完毕监听及播放错误监听
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // Only the body still marked as playing is reset. The refresh lets its row drop
                // the playing state.
                if (currentAudioMeaasgeBody != null && currentAudioMeaasgeBody.isPlay) {
                    currentAudioMeaasgeBody.isPlay = false;
                    currentAudioMeaasgeBody = null;
                    notifyDataSetChanged();
                }
                abortPauseMusic();
            }

        });
        audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (currentAudioMeaasgeBody != null && currentAudioMeaasgeBody.isPlay) {
                    currentAudioMeaasgeBody.isPlay = false;
                    currentAudioMeaasgeBody = null;
                    notifyDataSetChanged();
                }
                abortPauseMusic();
                return false;
            }
        });
        audioPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // pauseMusic runs once the clip is ready. Its effect is undone by abortPauseMusic
                // on completion or error.
                pauseMusic();
            }
        });

        // Registers for self-sent messages in this group only.
        QChatAgent.getInstance().addOnReceiveSelfMsgListener(groupId, this);

    }

    public CheckPlayAudioListener checkPlayAudioListener = null;
    private OpenRedPackrtView openRedPackrtView;
    private GetRedBagDetailCallback redBagDetailCallback;
    private GetRedBagStatusCallback redBagStatusCallback;
    private GroupItemPopup itemPopup;
    /**
     * Lets the host veto playback after the built-in audio-occupancy check passes.
     */
    public interface CheckPlayAudioListener {
        boolean canPlayAudio();
    }


    private int lastPosition = -1;
    private final int activeStatusIconHeight = DisplayUtils.dpToPx(AppEnvLite.getContext(), 12.0F);

    /**
     * Focus is abandoned only after pauseMusic has set isMusicPause. Clearing the flag makes
     * repeat calls, such as error followed by completion, no-ops.
     */
    private void abortPauseMusic() {
        AudioManager systemService = (AudioManager) AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (isMusicPause) {
            systemService.abandonAudioFocus(null);
            isMusicPause = false;
        }
    }

    /**
     * Does nothing when either target is null or the bitmap is unusable. On success the icon also
     * gets a click span in color_FF8E23.
     */
    private void appendActiveStatusIcon(TextView textAppearance, SpannableStringBuilder spannableStringBuilder, int start, Bitmap activeStatusBitmap) {

        if (textAppearance == null || spannableStringBuilder == null)
            return;
        if (!BitmapUtilsLite.isBitmapAvailable(activeStatusBitmap))
            return;
        // placeholder text replaced by the icon span
        spannableStringBuilder.append("active_img");
        // "active_img" is exactly 10 characters, so start + 10 covers the placeholder only when
        // start equals the builder's length before the append. 0x22 is
        // Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
        spannableStringBuilder.setSpan(new VerticalImageSpan(AppEnvLite.getContext(),activeStatusBitmap), start, start + 10, 0x22);
        spannableStringBuilder.setSpan(getActiveMarkClickSpan(color_FF8E23), start, start + 10, 0x22);

        textAppearance.setText(spannableStringBuilder);

    }


    private final int color_151515 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_151515);
    private final int color_FF8E23 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_ff8e23);
    private final int color_FF2398 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_ff2398);
    private final int color_999999 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_999999);

    private int calcAudioWidth(int audioTime) {
        if (audioTime < 2) {
            return minAudioWidth;
        } else if (audioTime > 60) {
            return maxAudioWidth;
        } else {
            // Linear between the two bounds, using the duration as given. Example with
            // minAudioWidth 150 px and maxAudioWidth 540 px: audioTime 30 gives 150 + 390 * 0.5 =
            // 345 px. Values under 2 get the minimum, and values over 60 get the maximum.
            return (int) (minAudioWidth + (maxAudioWidth - minAudioWidth) * (audioTime / 60.f));
        }
    }

    /**
     * Returns false with a toast when the app or a room holds audio. Otherwise the optional
     * listener decides, and with no listener the result is true.
     */
    private boolean canPlayAudio()
    {
        if (
                AppEnvLite.isAudioOccupied() || ProomStateGetter.isAudioOccupied()) {
            ToastUtils.showToast(AppEnvLite.getContext(), com.bralefen.baseui.R.string.cannot_play_audio);
            return false;
        } else if (
                checkPlayAudioListener != null) {
            return checkPlayAudioListener.canPlayAudio();
        }

        return true;
    }

    private QChatCallback recallCallBack;

    private final int cardBigModeCoverRoundRadius = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.group_card_big_round_radius);

    /**
     * Every method is empty, so ALog calls have no output.
     */
    public static class ALog {
        public static void d(String string, String string2) {

        }

        public static void e(String string, String string2) {

        }

        public static void first(String string, String string2) {

        }

        public static void i(String string, String string2) {

        }

        public static void v(String string, String string2) {

        }

        public static void w(String string, String string2) {

        }

    }
}
