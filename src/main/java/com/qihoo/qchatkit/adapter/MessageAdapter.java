/*
 * Binds one group chat's message list to ListView rows and drives the row-level actions. getView
 * picks a layout per message type and direction, or reuses the recycled row when its ViewHolder
 * still fits. createViewByMessage fills the holder with that layout's child views, and a per-type
 * handle* method then sets text, images, status and click or long-click behaviour. Outgoing
 * messages still in CREATE state are sent from the row through sendMsgInBackground and tracked in
 * sendMsgs by trace id until a status callback or the server echo (onReceivedSelfMsg) settles
 * them. Voice rows share one ImAudioPlayer and the single currentAudioMeaasgeBody, and onDestroy
 * releases the player, listeners, popup and activity reference.
 */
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
import com.bralefen.imchat.redpacket.OpenRedPackrtView;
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
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.ChatMsgText;
import com.qihoo.qchatkit.view.CutImageView;
import com.qihoo.qchatkit.view.GroupActiveMarkView;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.engine.glide.GlideImageLoader;
import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.manager.ChatBgManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.imchat.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.resources.utils.Resource;
import com.bralefen.staggeredfeed.sub.pk.utils.BitmapCache;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.SmileUtils;
import java.io.File;
import org.json.JSONObject;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.utils.JumpUtils;
import com.qihoo.qchat.model.GiftMessageBody;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchatkit.manager.MessageRenderManager;
import com.qihoo.qchatkit.utils.Mark;
import com.qihoo.qchatkit.utils.NoticeMessageUtils;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.engine.glide.GlideApp;
import com.engine.logfile.LogManagerLite;
import com.bralefen.user.UserRemarkUtils;
import com.qihoo.qchatkit.ImageUtils;
import org.json.JSONException;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import androidx.appcompat.content.res.AppCompatResources;
import com.bralefen.dialog.CustomDialogNew;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.utils.AsyncHelper;
import com.qihoo.qchatkit.utils.DateUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.AbsListView;
import com.bralefen.manager.EventBusManager;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchatkit.bean.UpdateMessageStatus;
import android.content.res.Resources;
import android.widget.ListView;
import com.qihoo.qchat.model.Conversation;

/**
 * List adapter for chat rows that binds card, gift, recall, notice and image messages into a
 * shared ViewHolder.
 * <p>
 * List adapter that binds chat messages into ViewHolder views, with one handler per message type
 * and, where it matters, per direction.
 * <p>
 * List adapter for chat messages. It also listens for the user's own sent messages and controls
 * voice playback for the rows.
 */
public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    /**
     * Host-side hooks for the adapter; mCallback may be null, and every caller here checks it
     * first.
     */
    public interface MessageCallback {

        /**
         * Called by updateConversation only when the adapter held no rows before the swap. It
         * receives the newly copied list before that list becomes msgList.
         */
        void getIsLiving(List<Message> list);

        /**
         * Called from a gift row's button. The argument is the gift's sender when the current user
         * is the receiver, otherwise null.
         */
        void showGiftPanel(BizUser bizUser);
    }

    /**
     * Invoked when the avatar of a received message is long-pressed; getView reads it through
     * getAvatorOnLongClickListener at press time, so the latest listener set is the one used.
     */
    public interface AvatorOnLongClickListener {
        void avatorOnLongClick(Message message);
    }

    /**
     * Called by the re-edit link of a recall row with the recall message and the tapped view;
     * handleRecallMessage skips the call while none is set.
     */
    public interface ReCallEditOnClickListener {
        void onReCallEditClick(Message message, View view);
    }

    /**
     * Forwarded from the GroupItemPopup dismiss listener that the constructor installs, so the
     * host learns when the long-press menu closes.
     */
    public interface OnPoPDismissListener {
        void OnPoPDismiss();
    }


    /**
     * Load listener handed to the GroupAudioMsgDealing singleton. It holds the adapter only
     * weakly, so the singleton does not keep a finished chat screen reachable, and results are
     * dropped once the adapter is collected.
     */
    private static class WeakAudioLoadListener implements GroupAudioLoadListener {

        /**
         * Set once in the constructor and never cleared; only the referent can disappear.
         */
        private WeakReference<MessageAdapter> weakReference = null;

        public WeakAudioLoadListener(MessageAdapter messageAdapter) {
            weakReference = new WeakReference<MessageAdapter>(messageAdapter);
        }

        /**
         * Forwards a download result; arguments are passed in order, so error lands in
         * onLoadResult's position, path in its url and msgId in its path parameter. Any exception
         * from the adapter is printed and swallowed.
         */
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

    /**
     * Same 40 that showDicePRSView converts from dp for the square frame of dice and
     * rock-paper-scissors images.
     */
    public static final int DICE_PRS_SIZE = 40;

    /**
     * Numbering of the row kinds, 0 to 22; the *_VIEWTYPE constants further down repeat these
     * values and are the ones getItemViewType returns.
     */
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
     * Equals getViewTypeCount's 23; ListView needs every view type returned to lie in 0..count-1,
     * so a new row kind means raising both.
     */
    private static final int MESSAGE_TYPE_COUNT = 23;

    public static final String TAG = "yuanyc";
    public static final String TAG_2 = "MessageAdapter";

    /**
     * One loading dialog shared by getRedBagDetail and checkRedBag, created lazily on the first
     * network request and reused afterwards.
     */
    private ProgressDialog progressDialog = null;

    protected SaveExecutor mSaveExecutor = null;

    /**
     * Side of the square frame for hot emoji images, converted once when the class loads.
     */
    private static final int HOT_EMOJI_SIZE = DisplayUtils.dip2px(109.0F);

    /**
     * Created on the first recall and kept; hideRecallLoading dismisses it only while it is
     * showing.
     */
    private LoadingDialog mLoadingView;
    /**
     * Built once by recallMessage; each later recall replaces only its dismiss listener, so the OK
     * handler always targets the latest message.
     */
    private ExitGroupChatDialog recallDialog;

    /**
     * Lower bound for the width of a voice bubble; calcAudioWidth interpolates between this and
     * maxAudioWidth.
     */
    private int minAudioWidth = DisplayUtils.dip2px(50.0F);

    /**
     * Half the screen width as read when the adapter is created; it is not recomputed after
     * rotation.
     */
    private int maxAudioWidth = DisplayUtils.getScreenWidth() / 2;

    private MessageCallback mCallback;

    /**
     * Replaced wholesale by updateConversation and appended to by addMessage; neither calls
     * notifyDataSetChanged, so the caller must refresh afterwards.
     */
    private List<Message> msgList = new ArrayList<>();

    /**
     * Live ids known to be on air; handleCardMessage shows the watch tip on older share cards only
     * when their liveid is in this list, and null counts as none.
     */
    private ArrayList<Long> mLivingLiveIds;

    /**
     * Message id that, when its row is bound, fires unreadMessageCheckBack once; see
     * setUnreadMessageCheckBack.
     */
    private long firstUnReadMsgId;

    /**
     * When true, tapping a video shows a toast instead of opening the viewer, and the flag is also
     * passed to the viewer from image taps.
     */
    private boolean isZhuBo = false;

    /**
     * Shared tap handler for video covers. displayVideoCover stores the Message in the view's tag,
     * and the handler opens GroupMediaViewerActivity with that message's group and id.
     */
    View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            // Checked before the tag is read, so in this mode no viewer opens for any video.
            if (isZhuBo) {
                ToastUtils.showToastText(context, "认真开播");
                return;
            }
            // The tag is the bound message; setImageNull clears it to null, which makes a tap on a
            // placeholder return here.
            Message message = (Message) view.getTag();
            if (message == null) {
                return;
            }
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
            // Voice playback stops after the viewer activity is launched so its audio does not
            // overlap the media screen.
            stopCurrentAudio();
        }
    };

    /**
     * Tap handler for image thumbnails, set by showImageView and showVideoCoverView; it opens the
     * same viewer with type 1 and has no isZhuBo guard.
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

    /**
     * Messages handed to asyncSendMsg, keyed by trace id. An entry is removed when a FAIL status
     * arrives or when onReceivedSelfMsg matches the server echo; sending again with the same trace
     * id overwrites it.
     */
    private Map<String, Message> sendMsgs = new HashMap<>();

    private LayoutInflater inflater;

    private Activity activity;
    /**
     * Chat screen controller used for resend, copy, delete, scroll-to-new-item and avatar touch
     * flags; public so the host can read or swap it.
     */
    public ImChatBaseViewControl mImChatViewControl;
    private Context context;
    /**
     * Current user's id as a Long; getUserId3 unboxes it for avatar navigation.
     */
    private Long userId;
    private long groupId;

    /**
     * Group kind passed to analytics: eventGroupChat maps 0, 1 and 3 to labels and anything else
     * to the official label.
     */
    private int mGroupType;
    /**
     * Last result of handleNoticeMessage. It is false only after an active-status-change notice,
     * and getView hides the timestamp of a NOTICE row while it is true.
     */
    private boolean isNull;

    private String groupName;

    /**
     * Animation images shown for a second before a dice or rock-paper-scissors result; set by the
     * host, and null leaves the first load without a URL.
     */
    public String diceImgUrl;
    public String psrImgUrl;

    private AvatorOnLongClickListener avatorOnLongClickListener;
    public OnPoPDismissListener onPoPDismissListener;

    /**
     * One player for every voice row, so starting one clip goes through playOrStopAudio, which
     * stops the previous one.
     */
    private ImAudioPlayer audioPlayer = new ImAudioPlayer();

    /**
     * Body of the voice message selected for playback, or null. Its isPlay flag drives the row
     * animation, and listeners and playOrStopAudio keep the two in step.
     */
    private AudioMeaasgeBody currentAudioMeaasgeBody = null;

    /**
     * True only after pauseMusic obtained transient audio focus, so abortPauseMusic abandons focus
     * only when it was taken here.
     */
    private boolean isMusicPause = false;

    /**
     * One-shot callback; getView calls it with the first unread message and then nulls it.
     */
    private QChatCallback unreadMessageCheckBack = null;

    /**
     * Avatar taps open a profile only when this equals PORTRAIT.
     */
    Constant.ChatViewType mChatViewType = null;


    /**
     * Snapshot of the list's visible range written by deal_onScroll; the last index is first +
     * count - 1, e.g. first 10 with 5 visible gives 14.
     */
    int VisibleItemFirst_here;
    int VisibleItemLast_here;
    int visibleItemCount_here;
    int totalItemCount_here;

    /**
     * Image sizes read from dimension resources in the constructor, in pixels.
     */
    int chat_image_radius;
    int default_image_width;
    int default_image_height;

    WHandler mWHandler = new WHandler();
    /**
     * The current user's noble id, with the literal "-null" standing for none; changeNobleId_self
     * rotates it.
     */
    String NobleId_self = "-null";
    /**
     * Width forced on gift bubbles: 63 percent of the shorter screen side, e.g. a 1080 x 2340
     * screen gives (int) 680.4 = 680.
     */
    private final int giftViewWidth;

    private ReCallEditOnClickListener reCallEditOnClickListener;

    /**
     * The context must be an Activity, because it is cast for starting screens and showing
     * dialogs. The constructor reads sizes, the user's noble id, builds the long-press popup and
     * registers the audio and self-message listeners, so all of these are live once construction
     * ends.
     */
    public MessageAdapter(Context context, ImChatBaseViewControl chatBaseViewControl, Constant.ChatViewType pChatViewType, Long pUserId, boolean isZhuBo, long groupId, int groupType)
    {
        this.inflater = LayoutInflater.from(context);
        // ClassCastException here if a non-Activity context is passed.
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

        // Display size comes from the application context, not the passed one, so it reflects the
        // default display metrics.
        DisplayMetrics displayMetrics = AppEnvLite.getContext().getResources().getDisplayMetrics();
        int widthPixes = displayMetrics.widthPixels;
        int heightPixes = displayMetrics.heightPixels;
        // Using the shorter side keeps a gift bubble the same width in landscape, e.g. 2340 x 1080
        // still gives 680.
        if (widthPixes > heightPixes) {
            giftViewWidth = (int) ((double) heightPixes * 0.63d);
        } else {
            giftViewWidth = (int) ((double) widthPixes * 0.63d);
        }

        // getBizUser or getUserExtInfo may yield null; the exception is printed and NobleId_self
        // stays at "-null".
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

        // One popup serves every row; setMassageLongTouchEvent refills its texts, icons and
        // actions before each show.
        itemPopup = new GroupItemPopup(context);
        itemPopup.setOnDismissListener(new GroupItemPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onPoPDismissListener != null) {
                    onPoPDismissListener.OnPoPDismiss();
                }
            }
        });

        // The singleton keeps a single listener, so a newer adapter replaces an older one's, and
        // onDestroy sets it back to null.
        GroupAudioMsgDealing.getInstance().setLoadListener(new WeakAudioLoadListener(this));

        //播放完毕监听及播放错误监听
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // Clears the playing flag and current body so the row's animation stops on the
            // refresh, then gives up any audio focus taken in pauseMusic.
            public void onCompletion(MediaPlayer mp) {
                if (currentAudioMeaasgeBody != null && currentAudioMeaasgeBody.isPlay) {
                    currentAudioMeaasgeBody.isPlay = false;
                    currentAudioMeaasgeBody = null;
                    notifyDataSetChanged();
                }
                abortPauseMusic();
            }

        });
        // Resets the same state as completion, so the row stops animating when playback fails.
        audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (currentAudioMeaasgeBody != null && currentAudioMeaasgeBody.isPlay) {
                    currentAudioMeaasgeBody.isPlay = false;
                    currentAudioMeaasgeBody = null;
                    notifyDataSetChanged();
                }
                abortPauseMusic();
                // Under the MediaPlayer listener contract false means unhandled, which can make
                // the completion listener run as well; by then currentAudioMeaasgeBody is null, so
                // only abortPauseMusic repeats.
                return false;
            }
        });
        // Focus is requested when a clip is prepared, so other apps' music pauses only when
        // playback is about to start.
        audioPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                pauseMusic();
            }
        });

        // Registers for server echoes of the user's own messages in this group; they arrive in
        // onReceivedSelfMsg.
        QChatAgent.getInstance().addOnReceiveSelfMsgListener(groupId, this);

    }

    /**
     * Optional extra veto consulted by canPlayAudio after the global audio checks pass.
     */
    public CheckPlayAudioListener checkPlayAudioListener = null;
    /**
     * Last red-packet opening view shown by checkRedBag; hiddenAllDialog dismisses it.
     */
    private OpenRedPackrtView openRedPackrtView;
    /**
     * Kept so onDestroy can null the wrapped listener and stop late network replies from reaching
     * this adapter.
     */
    private GetRedBagDetailCallback redBagDetailCallback;
    private GetRedBagStatusCallback redBagStatusCallback;
    private GroupItemPopup itemPopup;
    public interface CheckPlayAudioListener {
        boolean canPlayAudio();
    }


    private int lastPosition = -1;
    /**
     * Target height for active-mark icons appended to notice text; bitmaps are scaled to it before
     * caching.
     */
    private final int activeStatusIconHeight = DisplayUtils.dpToPx(AppEnvLite.getContext(), 12.0F);

    /**
     * Pairs with pauseMusic. The same null listener that pauseMusic used for the request is the
     * one abandoned, and nothing happens unless isMusicPause was set.
     */
    private void abortPauseMusic() {
        AudioManager systemService = (AudioManager) AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (isMusicPause) {
            systemService.abandonAudioFocus(null);
            isMusicPause = false;
        }
    }

    /**
     * Appends a ten-character placeholder and covers it with an image span and a click span. start
     * must be the builder's length before the append, as handleActiveStatusChangeMsg passes it, or
     * the spans cover other text.
     */
    private void appendActiveStatusIcon(TextView textAppearance, SpannableStringBuilder spannableStringBuilder, int start, Bitmap activeStatusBitmap) {

        if (textAppearance == null || spannableStringBuilder == null)
            return;
        if (!BitmapUtilsLite.isBitmapAvailable(activeStatusBitmap))
            return;
        // placeholder text replaced by the icon span
        spannableStringBuilder.append("active_img");
        // Both spans use 0x22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE, over start..start+10, the length
        // of the placeholder just appended.
        spannableStringBuilder.setSpan(new VerticalImageSpan(AppEnvLite.getContext(),activeStatusBitmap), start, start + 10, 0x22);
        spannableStringBuilder.setSpan(getActiveMarkClickSpan(color_FF8E23), start, start + 10, 0x22);

        textAppearance.setText(spannableStringBuilder);

    }


    /**
     * Colors resolved once per adapter for spans and tips.
     */
    private final int color_151515 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_151515);
    private final int color_FF8E23 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_ff8e23);
    private final int color_FF2398 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_ff2398);
    private final int color_999999 = DisplayUtils.getColor(com.bralefen.resources.R.color.color_999999);

    /**
     * Maps a clip length in seconds to a bubble width: under 2 s gives the minimum, over 60 s the
     * maximum, and lengths between are linear, e.g. with minimum 150 px and maximum 540 px, 30 s
     * gives 150 + 390 * 0.5 = 345.
     */
    private int calcAudioWidth(int audioTime) {
        if (audioTime < 2) {
            return minAudioWidth;
        } else if (audioTime > 60) {
            return maxAudioWidth;
        } else {
            // The float division keeps fractions, e.g. 2 s gives 150 + 390 * 0.0333, truncated to
            // 163 with the same bounds.
            return (int) (minAudioWidth + (maxAudioWidth - minAudioWidth) * (audioTime / 60.f));
        }
    }

    /**
     * Voice playback is refused with a toast while the app or a room holds the audio, then the
     * optional host listener decides, and true is returned when neither objects.
     */
    private boolean canPlayAudio()
    {
        if (
                AppEnvLite.isAudioOccupied() || ProomStateGetter.isAudioOccupied()) {
            ToastUtils.showToast(AppEnvLite.getContext(), com.bralefen.baseui.R.string.cannot_play_audio);
            return false;
        } else if (
                checkPlayAudioListener != null) {
            // The host listener's answer is returned as is; it shows no toast of its own here.
            return checkPlayAudioListener.canPlayAudio();
        }

        return true;
    }

    /**
     * Replaced on every recallMessage call; the dialog's OK handler passes the current one to
     * QChatKitAgent.recall.
     */
    private QChatCallback recallCallBack;

    /**
     * Corner radius applied to one side of a big-mode card cover.
     */
    private final int cardBigModeCoverRoundRadius = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.group_card_big_round_radius);

    /**
     * Every method body is empty, so logging through this nested class has no output, though
     * callers still build their message strings.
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

    /**
     * Inflates the row layout for the message's type and direction, then stores that layout's
     * child views in the holder. Views are inflated with a null parent, and the holder fields each
     * handler later reads are only those assigned here for its type.
     */
    private View createViewByMessage(
            final Message message, final ViewHolder holder, final int position) {


        View view = null;
        // layout chosen by the message type (the type's own constants: its declaration order is not
        // the numbering that these rows were laid out for)
        switch (message.getType()) {
            // The cases use the message type's own constants; only the row layouts depend on
            // direction where both directions exist.
            case IMAGE:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_picture, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_picture, null);
                }
                break;
            case VOICE:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.qchat_list_voice_left_holder, null);
                } else {
                    view = inflater.inflate(R.layout.qchat_list_voice_holder, null);
                }
                break;
            case VIDEO:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_video, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_video, null);
                }
                break;
            case RED_BAG:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.red_bag_left_redpacket, null);
                } else {
                    view = inflater.inflate(R.layout.red_bag_right_redpacket, null);
                }
                break;

            case GIFT:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.group_gift_left, null);
                } else {
                    view = inflater.inflate(R.layout.group_gift_right, null);
                }
                break;

            case RECALL:
                view = inflater.inflate(R.layout.row_recall_message, null);
                break;

            case NOTICE:
            case CHECK:
            case VIDEO_CHECK:
                // Only NoticeMessageBody bodies are inspected; other bodies under these three
                // types get the plain system row.
                if (message.getBody() instanceof NoticeMessageBody) {
                    NoticeMessageBody noticeBody = (NoticeMessageBody) message.getBody();
                    // trace text is built but not logged
                    new StringBuilder().append("type: ").append(message.getType()).append(", action:")
                            .append(noticeBody.getAction());

                    // New-member notices use the card layout; the break here leaves the whole
                    // switch, skipping the plain system row.
                    if (noticeBody.getAction() == QHGroup.Action.NEWER_JOIN_NOTICE) {
                        view = inflater.inflate(R.layout.row_system_message_card, null);
                        break;
                    }
                }
                view = inflater.inflate(R.layout.row_system_message, null);

                break;

            case NOTICE_IMAGE:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_notice_pic, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_notice_pic, null);
                }
                break;

            case RED_BAG_TIP:
                view = inflater.inflate(R.layout.red_bag_tip_redpacket, null);
                break;

            // Both card types share layouts; the body's big-card flag picks the large pair, and
            // any non-card body falls back to the normal pair.
            case CARD:
            case CARD_NEW:
                MessageBody messageBody = message.getBody();
                if (messageBody instanceof CardMessageBody) {
                    CardMessageBody cardMessageBody = (CardMessageBody) messageBody;

                    // getItemViewType makes the same choice, so a recycled view of the big type is
                    // only handed back for big cards.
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

            case BURST:
                view = inflater.inflate(R.layout.lay_burst_photo, null);
                break;

            // Every type not listed above (text, at, unknown, ...) gets the plain text row for its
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
            // Only the fields listed for each type are set; handlers for that type rely on exactly
            // these, and a holder built for another type leaves them null.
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
            holder.tv = (TextView) view.findViewById(R.id.chat_redpacket_textview_title);
            holder.tvLocalStatus = (TextView) view.findViewById(R.id.tv_red_bag_local_status);
        } else if (message.getType() == Message.Type.RED_BAG_TIP) {
            // Tip rows take a link movement method so the ClickableSpan set by stripUnderlines
            // receives taps.
            holder.tv = (TextView) view.findViewById(R.id.tv_red_bag_tip);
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

            holder.sdv = (ImageView) view.findViewById(R.id.img_group_gift_icon);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_group_gift_title);
            holder.tvTip = (TextView) view.findViewById(R.id.tv_group_gift_rmb);
            holder.tvGuide = (TextView) view.findViewById(R.id.group_chat_gift_btn);
        } else if (message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT) {
            // holder.tv here is a ChatMsgText, which handleTextMessage relies on when it casts it
            // back for the send background.
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-TXT||AT->>");
            holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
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
            // tvContent, sdv and ll_container are present only in the card layout used for
            // new-member notices; the plain system row finds null for them.
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-NOTICE->>");
            holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_notice_title);
            holder.sdv = (ImageView) view.findViewById(R.id.sdv_notice_pic);
            holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_content);
        } else if (message.getType() == Message.Type.RECALL) {
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-RECALL->>");
            holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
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
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-BURST-holder.burst->>" + holder.burst);

        } else if (message.getType() == Message.Type.VOICE) {
            // audioPointImage is the unread dot of received rows; updateLeftAudioInfo is the only
            // method here that uses it.
            holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
            holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
            holder.audioPointImage = (ImageView) view.findViewById(R.id.chat_left_audio_read_status);
            holder.audioBg = (ViewGroup) view.findViewById(R.id.chat_right_audio_bg);
            holder.durationView = (TextView) view.findViewById(R.id.chat_right_audio_duration);
            holder.audioImgView = (ImageView) view.findViewById(R.id.chat_right_audio_img);

        } else if (message.getType() == Message.Type.VIDEO) {
            holder.vc = (ImageView) view.findViewById(R.id.video_cover);
            holder.vduration = (TextView) view.findViewById(R.id.video_duration);
            holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
            holder.tv = (TextView) view.findViewById(R.id.percentage);// 进度
            holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);// 进度条
            holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
            holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
            holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
        } else {
            // CHECK and VIDEO_CHECK rows, and any type not named above, reach this branch, so
            // their holder keeps every view field null.
            ALog.i("trace02", "--MessageAdapter--createViewByMessage--holder赋值-error->>");
            ALog.i("traceerror", "--MessageAdapter--createViewByMessage--holder赋值-->>");
        }
        return view;
    }

    /**
     * Asks for confirmation before resending; position is captured when the row is bound, and the
     * OK button passes it with the message to the controller's ReSendMessage.
     */
    private void dealAgainSend(final Message message, final int position) {
        final CustomDialog customDialog = new CustomDialog(activity);
        customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
        customDialog.setSureText("确定");
        customDialog.setCancelText("取消");
        customDialog.setDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickSure() {
                // Cancel and Trigger do nothing, so only the OK button resends.
                mImChatViewControl.ReSendMessage(message, position);
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object object) {

            }
        });
        customDialog.setContent(activity.getString(R.string.confirm_resend));
        customDialog.show();
    }


    /**
     * Sizes the cover to a third of the video's own dimensions, loads it with 5 dp rounded corners
     * and tags the view so videoClickListener can find the message.
     */
    private void displayVideoCover(Message message, final ViewHolder holder) {
        VideoMessageBody body = (VideoMessageBody) message.getBody();

        // Integer division, e.g. a 720 x 1280 video gives a 240 x 426 cover.
        int width = body.width / 3;
        int height = body.height / 3;

        holder.vc.setLayoutParams(getImageViewLayoutParams(holder.vc, width, height));

        int radius = Resource.INSTANCE.dpToPx(5);

        // A local cover is used only when the file exists and is non-empty; otherwise the remote
        // cover is loaded at the computed size.
        if (!TextUtils.isEmpty(body.localCover)) {
            File file = new File(body.localCover);
            if (file.exists() && file.length() > 0) {
                GlideImageLoader.Companion.getInstance().loadRoundImage(Uri.parse("file://" + body.localCover), holder.vc, radius, R.drawable.default_image);
            } else {
                GlideImageLoader.Companion.getInstance().loadRoundImageAtSize(body.cover, holder.vc, radius, R.drawable.default_image, width, height);
            }
        } else {
            GlideImageLoader.Companion.getInstance().loadRoundImageAtSize(body.cover, holder.vc, radius, R.drawable.default_image, width, height);
        }

        holder.vc.setClickable(true);
        // videoClickListener reads this tag back; without it the tap handler returns early.
        holder.vc.setTag(message);
        holder.vc.setOnClickListener(videoClickListener);

    }


    /**
     * Reports a chat event with a message label and a group label. Image messages are split by
     * pic_type; types not listed, such as AT, report an empty label. sendMsgInBackground calls it
     * for each send, and recall calls it with a bare RECALL message.
     */
    private void eventGroupChat(Message message) {
        if (message == null || context == null) {
            return;
        }
        String msgType = "";
        switch (message.getType()) {
            case IMAGE:
                MessageBody body = message.getBody();
                if (body instanceof ImageMessageBody) {
                    ImageMessageBody imageBody = (ImageMessageBody) body;
                    if (TextUtils.equals("rps", imageBody.getPic_type())) {
                        msgType = "finger_guessing";
                    } else if (TextUtils.equals("dice", imageBody.getPic_type())) {
                        msgType = "dice";
                    } else if (TextUtils.equals("emoji", imageBody.getPic_type())) {
                        msgType = "hotexpression";
                    } else {
                        msgType = "picture";
                    }
                }
                break;
            case TXT:
                msgType = "text";
                break;
            case VIDEO:
                msgType = "video";
                break;
            case VOICE:
                msgType = "voice";
                break;
            case RECALL:
                msgType = "recall";
                break;
            default:
                break;

        }
        // Default label; the switch below assigns it again for every value not listed.
        String groupType = "official";
        // 0, 1 and 3 have their own labels; 2 and all other values fall to the default.
        switch (mGroupType) {
            case 0:
                groupType = "guard";
                break;
            case 1:
                groupType = "knightage";
                break;
            case 3:
                groupType = "boss";
                break;
            default:
                groupType = "official";
                break;
        }
        // The user id comes from UserUtilsLite, not the userId field passed to the constructor.
        FinderEventsManager.reportGroupChat(UserUtilsLite.getUserId(), String.valueOf(groupId), msgType, groupType);
    }

    /**
     * Wires the three burst buttons to the shared burst listener. Listeners are replaced on every
     * bind, and when the listener is null the taps do nothing.
     */
    private void exectuteClick(ViewHolder holder, final Message message, final GroupManagerController.OnBurstListener onBurstListener) {
        holder.burst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBurstListener != null) {
                    onBurstListener.onBurst();
                }
            }
        });

        holder.tvWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBurstListener != null) {
                    onBurstListener.onWelcome();
                }
            }
        });

        holder.tvAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onBurstListener != null) {
                    String name = "";
                    String uid = "";
                    // Sender id and name are sent only together; if the sender or nickname is
                    // missing, both stay empty strings.
                    if (message != null && message.getFrom() != null && message.getFrom().getNickname() != null) {
                        uid = String.valueOf(message.getFrom().getUserId());
                        name = message.getFrom().getNickname();
                    }
                    onBurstListener.onAskQuestion(uid, name);
                }

            }
        });

    }

    /**
     * Click span that opens the group's active-mark page in the color given and without underline.
     * Taps are ignored unless the text view's context is an Activity.
     */
    private ClickableSpan getActiveMarkClickSpan(final int textColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                // widget.getContext() is used instead of the adapter's activity field, which
                // onDestroy sets to null.
                if (!(context instanceof Activity)) {
                    return;
                }

                GroupUtils.gotoGroupActiveMarkActivity((Activity) context, groupId);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(textColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * The path used for both playing and stopping: the download target once uploaded, the local
     * recording before. stopAudio receives the same path playAudio chose.
     */
    private String getAudioPath(AudioMeaasgeBody audioMeaasgeBody) {

        if (audioMeaasgeBody.hasUpload()) {
            return audioMeaasgeBody.getAudioPath();
        } else {
            return audioMeaasgeBody.getLocalPath();
        }
    }

    /**
     * Formats whole seconds as mm:ss, or hh:mm:ss from one hour up, e.g. 125 gives 02:05 and 3725
     * gives 01:02:05.
     */
    public static String getHMSTime(long time) {
        // The long is narrowed to int before the arithmetic.
        int second = (int) time;

        int sec = second % 60;
        int min = second / 60 % 60;
        int hour = second / 3600;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            return String.format("%02d:%02d", min, sec);
        }
    }


    /**
     * Reads the liveid query parameter from a card's schema. It returns -1 for a null body, empty
     * schema, parse failure, missing parameter or non-numeric value, e.g. a schema ending in
     * ?liveid=123 gives 123.
     */
    public static long getLiveId(CardMessageBody body) {
        if (body == null) {
            return -1;
        }

        String schema = body.getSchema();

        if (TextUtils.isEmpty(schema)) {
            return -1;
        }

        Uri parse;
        try {
            parse = Uri.parse(schema);
            if (parse == null) {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
        // getQueryParameter runs after the try block, so only Uri.parse failures are caught above.
        String liveId = parse.getQueryParameter("liveid");
        if (TextUtils.isEmpty(liveId)) {
            return -1;
        }
        // Parsed as int, then widened to long by the return.
        return NumberUtils.parseIntOr(liveId, -1);
    }

    /**
     * Shows the details of an opened red packet. Without network it only toasts; otherwise it
     * shows the loading dialog, wraps the reply in a GetRedBagDetailCallback kept in a field, and
     * asks QChatKitAgent for the detail.
     */
    private void getRedBagDetail(int redBagId, String redBagKey) {
        if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            // Lazily created once; checkRedBag reuses the same instance.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setOptions(false, new ProgressDialog.Progressdialoglistener() {
                @Override
                public void onDialogDispear() {

                }
            });
            progressDialog.showLoading();
            // Stored so onDestroy can null its listener and cut the path back to this adapter.
            redBagDetailCallback = new GetRedBagDetailCallback(new QChatCallback<DialogPackageInfoBean>() {
                @Override
                public void onSuccess(DialogPackageInfoBean info) {
                    // If the screen is gone, the reply is ignored before any UI is touched.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    if (info != null) {
                        // errno 0 is success; any other value goes through onError with the
                        // server's message.
                        if (info.errno == 0) {
                            if (progressDialog != null) {
                                progressDialog.dismissLoading();
                            }
                            // The dialog needs a FragmentActivity, so the hosting activity must be
                            // one.
                            new SubsisiaryRedPacketDialog((FragmentActivity) activity, info).show();
                        } else {
                            onError(info.errno, info.errmsg);
                        }

                    } else {
                        // A null reply is reported as -1 with no text, which makes onError show
                        // the generic network message.
                        onError(-1, null);
                    }
                }


                @Override
                public void onError(int error, String reason) {
                    if (!TextUtils.isEmpty(reason)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), reason);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
                    }
                    if (progressDialog != null) {
                        progressDialog.dismissLoading();
                    }
                }
            });
            // The packet is named by an int id and a string key; callers pass the sender and the
            // ts id from the message body.
            QChatKitAgent.getRedBagDetail(redBagId, redBagKey, redBagDetailCallback);
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
        }

    }

    private int getResourceDimen(Context context, int resourceId) {
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Server-set text from preferences for an unapproved voice message, with a built-in literal
     * used when the preference is empty.
     */
    private String getUnCheckText() {
        String unCheckText = PreferenceManagerLite.getStringPref("groupchat_voice_uncheck");
        if (TextUtils.isEmpty(unCheckText)) {
            unCheckText = "语音审核未通过";
        }
        return unCheckText;
    }

    /**
     * Click span on a nickname that opens that user's profile; like the active-mark span it needs
     * an Activity context and draws without underline.
     */
    private ClickableSpan getUserClickSpan(final int textColor, final long uid) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                if (!(context instanceof Activity)) {
                    return;
                }

                GroupUtils.gotoPersonalActivity((Activity) context, uid);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(textColor);
                ds.setUnderlineText(false);
            }
        };
    }


    /**
     * Renders an active-status-change notice. The parser's message is shown first, then replaced
     * by a sentence built from the JSON's data.extends fields, with a tappable nickname and a
     * tappable mark name. The mark icon is appended when available. It returns false so getView
     * keeps the timestamp.
     */
    private boolean handleActiveStatusChangeMsg(final ViewHolder holder, NoticeMsgParseResultBean parser, JSONObject data) {
        // The parser's text is shown first and stays if the span text below cannot be built.
        holder.tv.setVisibility(View.VISIBLE);
        holder.tv.setText(parser.getMsg());
        holder.tv.setMovementMethod(LinkMovementMethod.getInstance());
        // data is the whole parsed notice; its nested data.extends object carries uid, nickname,
        // icon_name, icon and color, and missing keys yield 0 or empty strings.
        JSONObject extend = data.optJSONObject("data");

        String iconUrl = "";

        JSONObject dataJsonExtend = null;
        if (extend != null) {
            dataJsonExtend = extend.optJSONObject("extends");
        }

        long uid = 0;
        String nickname = "";
        String colorHex = "";
        String iconName = "";

        // Without an extends object all fields stay empty and uid 0, and the sentence is still
        // built from the literals.
        if (dataJsonExtend != null) {
            uid = dataJsonExtend.optLong("uid");
            nickname = dataJsonExtend.optString("nickname");
            iconName = dataJsonExtend.optString("icon_name");
            iconUrl = dataJsonExtend.optString("icon");
            colorHex = dataJsonExtend.optString("color");
        }

        // The nickname is shortened before offsets are measured, so the spans below use the
        // shortened length.
        nickname = GroupUtils.nickName2DisplayName(nickname, 4);
        String txt0 = "恭喜";
        String txt2 = "今日获得";

        // For the current user the nickname becomes a one-character literal and no quote marks are
        // added; for others the name is wrapped in quote marks, which shifts the offsets.
        if (TextUtils.equals(String.valueOf(uid), UserUtilsLite.getUserId())) {
            nickname = "你";
        } else {
            txt0 += "“";
            txt2 = "”" + txt2;
        }

        String txt4 = "标识 ";

        // e.g. for another user named abcd with mark vip: prefix plus quote is 3 chars, name 4,
        // quote plus verb 5, mark 3 and suffix 3, so the text is 18 characters long.
        String finalString = txt0 + nickname + txt2 + iconName + txt4;

        final SpannableStringBuilder spanStr = new SpannableStringBuilder(finalString);

        // In that example the nickname span covers 3..7; no span is set when the notice is about
        // the current user.
        int spanPoint1Start = txt0.length();
        int spanPoint1end = spanPoint1Start + nickname.length();
        if (!TextUtils.equals(String.valueOf(uid), UserUtilsLite.getUserId())) {
            spanStr.setSpan(getUserClickSpan(color_151515, uid), spanPoint1Start, spanPoint1end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // In the example the mark span starts at 7 + 5 = 12 and ends at 15.
        int spanPoint2Start = spanPoint1end + txt2.length();
        int spanPoint2end = spanPoint2Start + iconName.length();

        int colorInt = color_FF8E23;
        // An empty color, or one that Color.parseColor cannot read, falls back to color_FF8E23.
        if (!TextUtils.isEmpty(colorHex)) {
            try {
                colorInt = Color.parseColor(colorHex);
            } catch (IllegalArgumentException e) {
                colorInt = color_FF8E23;
            }
        }
        // The mark span uses the notice's own color when it parses, which the fallback above
        // guarantees.
        spanStr.setSpan(getActiveMarkClickSpan(colorInt), spanPoint2Start, spanPoint2end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.tv.setText(spanStr);

        // the icon goes at the end of the text
        final int spanPoint3Start = spanPoint2end + txt4.length();
        final String finalIconUrl = iconUrl;
        // Glide target for an uncached icon: it scales the bitmap to the icon height, caches it
        // under the URL and appends it to the text built for this row.
        CustomTarget<Bitmap> customTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap finalIconBmp, @Nullable Transition<? super Bitmap> transition) {
                if (!BitmapUtilsLite.isBitmapAvailable(finalIconBmp)) {
                    return;
                }


                // Scaling here means the cached bitmap already has the final height, so cache hits
                // append without resizing.
                final Bitmap bitmap = BitmapUtilsLite.scaleBitmapToHeight(finalIconBmp, getActiveStatusIconHeight(MessageAdapter.this));
                // Later binds of any notice with the same icon URL take the synchronous cache path
                // below.
                BitmapCache.getInstance().put(finalIconUrl, bitmap);

                // The append is not done inside the load callback; it is handed to ThreadUtils.execute
                // with the spannable and view captured when the row was bound.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        appendActiveStatusIcon(holder.tv, spanStr, spanPoint3Start, bitmap);
                    }
                });

            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };

        // A cache hit appends at once; otherwise the text shows without the icon until the load
        // completes.
        Bitmap bitmap = BitmapCache.getInstance().get(iconUrl);
        if (BitmapUtilsLite.isBitmapAvailable(bitmap)) {
            appendActiveStatusIcon(holder.tv, spanStr, spanPoint3Start, bitmap);
        } else {
            GlideImageLoader.Companion.getInstance().loadBitmap(iconUrl, AppEnvLite.getContext(), customTarget);
        }

        // false tells getView not to hide this row's timestamp.
        return false;
    }

    /**
     * Binds an @ message like a text message: emoji-expanded text, long-press menu, per-direction
     * bubble and, for sent messages, progress and failure icons from the status. A missing body or
     * text leaves the row as it was.
     */
    private void handleAtMessage(final Message message, ViewHolder holder, final int position) {
        AtMessageBody atMessageBody = (AtMessageBody) message.getBody();
        if (atMessageBody == null || atMessageBody.getMessage() == null) {
            return;
        }
        Spannable span = SmileUtils.getSmiledText(context,
                atMessageBody.getMessage(), holder.tv.getTextSize());
        holder.tv.setText(span, TextView.BufferType.SPANNABLE);

        holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                setMassageLongTouchEvent(view, message);
                return true;
            }
        });
        holder.tv.setTag(position);
        // Sent bubbles use the user's own chat background URL when set; received bubbles use the
        // sender's, falling back to the default selectors.
        if (message.getDirect() == Message.Direct.SEND) {


            if (!TextUtils.isEmpty(UserUtils.getIMChatBgUrl())) {
                ChatBgManager.getInstance().setChatBg(holder.tv, UserUtils.getIMChatBgUrl(), com.bralefen.baseui.R.id.X);
            } else {
                holder.tv.setBackgroundResource(R.drawable.chat_send_selector);
            }
        } else {
            if (message.getFrom() != null && message.getFrom().getUserExtInfo() != null && !TextUtils.isEmpty(message.getFrom().getUserExtInfo().getIMChatBgUrl())) {
                ChatBgManager.getInstance().setChatBg(holder.tv, message.getFrom().getUserExtInfo().getIMChatBgUrl(), com.bralefen.baseui.R.id.W);
            } else {
                holder.tv.setBackgroundResource(R.drawable.chat_receive_selector);
            }
        }
        // Only sent messages show progress or failure; received rows keep whatever these views
        // show in their layout.
        if (message.getDirect() == Message.Direct.SEND) {
            switch (message.getStatus()) {
                case SUCCESS: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                }
                case FAIL: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                }
                // A message still in CREATE is sent from the bind; sendMsgInBackground sets the
                // progress views itself.
                case CREATE: {
                    sendMsgInBackground(message, holder, false);
                    break;
                }
                case LOCAL_SAVED:
                case SENDING: {
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Binds a share card: title, sub content, guide, a tip that depends on whether the linked live
     * is on, the cover, and a tap that opens the schema unless the user is in a live room.
     */
    private void handleCardMessage(final Message message, ViewHolder holder) {
        final CardMessageBody cardMessageBody = (CardMessageBody) message.getBody();
        // corner radii passed to the cover loader; only the big card mode rounds one side
        int leftRadius;
        int rightRadius;
        // In big mode only the cover corner next to the bubble's outer side is rounded, e.g. a
        // received card rounds its right side, and the background is set per direction.
        if (cardMessageBody.isBigCardMode()) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                holder.contentView.setBackgroundResource(com.bralefen.baseui.R.drawable.bg_chat_card_left);
                rightRadius = cardBigModeCoverRoundRadius;
                leftRadius = 0;
            } else {
                holder.contentView.setBackgroundResource(com.bralefen.baseui.R.drawable.bg_chat_card_right);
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
        // Cards loaded from history show the watch tip only while their liveid is in
        // mLivingLiveIds; otherwise a gray finished text. New messages always get the watch tip.
        if (!message.isNewMsg) {
            long liveId = getLiveId(cardMessageBody);
            // getLiveId returns a long, autoboxed to Long for contains, so -1 never matches a real
            // id.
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
        // An empty pic, or the literal default, shows the built-in cover; any other value is
        // loaded as a URL with the computed radii.
        if (!TextUtils.isEmpty(cardMessageBody.getPic())) {
            if (TextUtils.equals("default", cardMessageBody.getPic())) {
                GlideImageLoader.Companion.getInstance().loadDrawable(com.bralefen.baseui.R.drawable.default_card_cover, holder.iv1);
            } else {
                GlideImageLoader.Companion.getInstance().loadRoundedImage(cardMessageBody.getPic(), holder.iv1,
                        leftRadius, rightRadius, 0, 0);
            }
        } else {
            GlideImageLoader.Companion.getInstance().loadDrawable(com.bralefen.baseui.R.drawable.default_card_cover, holder.iv1);
        }
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setMassageLongTouchEvent(view, message);
                return true;
            }
        });
        // In a live room the card only toasts; otherwise a click is reported by title and the
        // schema is opened in the in-app browser, tagged with its source.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MessageAdapter.isInLive(MessageAdapter.this)) {
                    ToastUtils.showToast(AppEnvLite.getContext(),
                            StringUtilsLite.getString(R.string.group_card_not_open_inlive));
                } else {
                    if (!TextUtils.isEmpty(cardMessageBody.getTitle())) {
                        FinderEventsManager.onShareCardClick(cardMessageBody.getTitle());
                    }
                    String schema = cardMessageBody.getSchema();
                    // Live links get a source tag, e.g. for group 42 the query gains
                    // &new_join_from=squarechannel_42, appended with & so the schema is expected
                    // to carry a query already.
                    if (cardMessageBody.getSchema() != null && cardMessageBody.getSchema().contains("/goto/live")) {
                        schema = cardMessageBody.getSchema() + "&new_join_from=squarechannel_"
                                + MessageAdapter.getSquareChannel(MessageAdapter.this);
                    }
                    // JumpUtils.appendFrom adds a from value before JumpUtils.H5Inner starts the
                    // page from the adapter's activity.
                    JumpUtils.H5Inner.with(JumpUtils.appendFrom(schema, "私信分享", ""))
                            .start(MessageAdapter.getActivity(MessageAdapter.this));
                }
            }
        });
    }

    /**
     * Sets the pink watch tip. CARD_NEW shows the body's enter text, or hides the tip with
     * INVISIBLE (keeping its space) when that text is empty; CARD always shows a fixed string.
     */
    private void handleCardTipText(Message message, CardMessageBody body, ViewHolder holder) {
        if (holder.tvTip != null) {
            holder.tvTip.setTextColor(color_FF2398);
        }
        // Only CARD_NEW bodies carry their own enter text.
        if (message.getType() == Message.Type.CARD_NEW) {
            String enter = body.getEnter();
            if (holder.tvTip != null) {
                if (!TextUtils.isEmpty(enter)) {
                    holder.tvTip.setVisibility(View.VISIBLE);
                    holder.tvTip.setText(enter);
                } else {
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
     * Binds a gift row: the follow button opens the gift panel, long press opens the menu, the
     * bubble width is fixed, and the body is filled by the handler for its direction. Listeners
     * are set before the gift bean is checked, so even a row without one keeps its actions.
     */
    private void handleGiftMessage(final Message message, ViewHolder holder) {
        if (message == null || holder == null) {
            return;
        }
        if (holder.tvGuide != null) {
            // The receiver is looked up again when tapped, not captured at bind.
            holder.tvGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MessageAdapter.getCallback(MessageAdapter.this) != null) {
                        // The panel targets the sender only when the current user received the
                        // gift, e.g. a gift to user 7 viewed by user 7 targets its sender;
                        // otherwise null is passed.
                        BizUser receiver = ((GiftMessageBody) message.getBody()).getReceiver();
                        boolean isSelf = receiver != null
                                && TextUtils.equals(String.valueOf(receiver.getUserId()), UserUtilsLite.getUserId());
                        MessageAdapter.getCallback(MessageAdapter.this)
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
        // A gift body without a GiftBean stops here, leaving button text, width and contents from
        // whatever the row last showed.
        GiftMessageBody body = (GiftMessageBody) message.getBody();
        if (body.getGiftBean() == null) {
            return;
        }
        BizUser receiver = body.getReceiver();
        if (receiver != null) {
            boolean isSelf = TextUtils.equals(String.valueOf(receiver.getUserId()), UserUtilsLite.getUserId());
            if (holder.tvGuide != null) {
                holder.tvGuide.setText(StringUtilsLite.getString(isSelf ? R.string.groupchat_follow_send_back
                        : R.string.groupchat_follow_send));
            }
        }
        // giftViewWidth is fixed in the constructor, so every gift bubble has the same width.
        if (giftViewWidth > 0) {
            if (holder.contentView != null) {
                ViewGroup.LayoutParams layoutParams = holder.contentView.getLayoutParams();
                layoutParams.width = giftViewWidth;
                holder.contentView.setLayoutParams(layoutParams);
            }
        }
        if (message.getDirect() == Message.Direct.RECEIVE) {
            handleLeftGiftMessage(message, holder);
        } else {
            handleRightGiftMessage(message, holder);
        }
    }

    /**
     * Fills a received gift: icon, a title naming the receiver and count, and, only for the
     * receiver, the amount line. The title's text size is settled after layout.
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
        // Without a receiver a default nickname string is used, shortened to six units before use;
        // the current user's own name is blanked because the string already addresses them.
        String nickname = user == null ? StringUtilsLite.getString(R.string.groupchat_gift_nickname_default) : user.getNickname();
        nickname = GroupUtils.nickName2DisplayName(nickname, 6);
        boolean isSelf = user != null && TextUtils.equals(String.valueOf(user.getUserId()), UserUtilsLite.getUserId());
        if (isSelf) {
            nickname = "";
        }

        // Without relativeInfo the title uses the count-free strings; otherwise the count is
        // worked out below.
        if (bean.relativeInfo == null) {
            new StringBuilder().append("handleLeftGiftMessage,relativeInfo = null:").append(bean.icon);
            GlideImageLoader.Companion.getInstance().loadImage(bean.icon, imageView);
            if (!TextUtils.isEmpty(bean.giftname)) {
                titleView.setText(StringUtilsLite.getString(isSelf ? R.string.groupchat_gift_receive_title3 : R.string.groupchat_gift_send_title3, "", nickname, bean.giftname));
            } else {
                titleView.setText(StringUtilsLite.getString(isSelf ? com.bralefen.utils.R.string.groupchat_expand_grouptip_text2 : com.bralefen.utils.R.string.groupchat_expand_grouptip_text3, "", nickname));
            }
        } else {
            new StringBuilder().append("handleLeftGiftMessage:").append(bean.icon);
            GlideImageLoader.Companion.getInstance().loadImage(bean.icon, imageView);

            // The count is the server's customRepeat.number when positive, else 1 if the bean has
            // a property, else 0; e.g. customRepeat 5 gives 5.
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
                titleView.setText(StringUtilsLite.getString(isSelf ? com.bralefen.utils.R.string.groupchat_expand_grouptip_text2 : com.bralefen.utils.R.string.groupchat_expand_grouptip_text3, "", nickname));
            }
        }
        // getLineCount is only valid after layout, so the size check runs in a runnable posted to
        // the view: more than one line drops the text to 11sp, one line sets 14sp.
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

        // The amount line is filled for every row but shown only to the gift's receiver.
        snapshotView.setText(StringUtilsLite.getString(com.bralefen.utils.R.string.groupchat_expand_grouptip_text4, Long.valueOf(bean.amount)));
        snapshotView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the recall notice and, for the sender, an optional re-edit link. Both views are hidden
     * first so a recycled row starts clean.
     */
    private void handleRecallMessage(final Message message, ViewHolder holder,int position) {
        ReCallMessageBody body = (ReCallMessageBody) message.getBody();
        String msg = body.getTxt();
        String recallContent = body.getRecallContent();
        int recallType = body.getRecallType();
        // For the sender the server text is replaced by a fixed literal.
        if (message.getDirect() == Message.Direct.SEND){
            msg = "你撤回了一条消息";
        }

        ALog.i("qchat_dev", "撤回消息msg的值：" + msg);
        holder.tv.setVisibility(View.GONE);
        holder.reEdit.setVisibility(View.GONE);
        // Re-edit is offered only for one's own recall, within five minutes, with stored content,
        // and not for image, voice or video recalls; e.g. a text recalled by the user two minutes
        // ago shows the link.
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
            // With the link visible, a full-width comma is appended so the notice reads as a
            // lead-in to it.
            if(holder.reEdit.getVisibility() == View.VISIBLE){
                holder.tv.setText(msg + "，");
            }else{
                holder.tv.setText(msg);
            }
        }
    }

    /**
     * Handles the certification states that block opening a red packet: 2 shows a dialog that can
     * open the real-name screen, any other value (checkRedBag passes 3) only toasts. An empty
     * message gets a default.
     */
    private void handleRealNameCertify(int certifyState, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = StringUtilsLite.getString(R.string.red_bag_real_name_tip);
        }

        // Only state 2 offers the way to the real-name screen.
        if (certifyState == 2) {
            showVerfyDialog(msg);
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), msg);
        }
    }

    /**
     * Renders a NOTICE row from the parsed notice. Active-status changes get their own span text;
     * new-member notices render by notice type; every other action shows the parsed text with
     * links. It returns true except for the active-status path.
     */
    private boolean handleNoticeMessage(final Message message, ViewHolder holder, int position) {
        NoticeMessageBody body = (NoticeMessageBody) message.getBody();
        final NoticeMsgParseResultBean noticeMsgBean = NoticeMessageUtils.getNoticeMsg(body.getMessage());
        SpannableStringBuilder msg = noticeMsgBean.getMsg();
        if(noticeMsgBean.getMsg() == null){
            msg = new SpannableStringBuilder("");
        }
        ALog.i("qchat_dev", "通知的消息msg的值：" + msg);
        JSONObject json = noticeMsgBean.getJson();
        // The parsed action decides the active-status path; the new-member check below uses the
        // body's own action.
        QHGroup.Action action = QHGroup.Action.setValue(noticeMsgBean.getAction());
        if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action && json != null) {
            return handleActiveStatusChangeMsg(holder, noticeMsgBean, json);
        }
        // New-member notices use the card layout, whose tvContent, sdv and ll_container exist
        // there.
        if(body.getAction() == QHGroup.Action.NEWER_JOIN_NOTICE){
            final QHGroup.GroupNotice groupNotice = NoticeMessageBody.parseJson(json);
            if(groupNotice == null || groupNotice.getNotice_type() == null){
                holder.tv.setVisibility(View.VISIBLE);
                if(holder.sdv != null) holder.sdv.setVisibility(View.GONE);
                if(holder.tvContent != null) holder.tvContent.setVisibility(View.GONE);
                holder.tv.setText(msg);
            }else if("1".equals(groupNotice.getNotice_type())){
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
                // Type 3 shows image, topic and description, and both the image and the whole
                // container open the jump URL. Any other type string leaves the views as they
                // were.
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
            // Links in the parsed text need the movement method to receive taps.
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(msg);
            holder.tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // true makes getView hide this notice's timestamp.
        return true;
    }

    /**
     * Image notices are rendered entirely by MessageRenderManager, which receives the adapter for
     * callbacks.
     */
    private void handleNoticeNewMessage(final Message message, ViewHolder holder,int position, View convertView) {
        MessageRenderManager.handleImageNoticeMessage(message, holder, position, convertView, this);
    }

    /**
     * Common image binding: long press on either image view opens the menu, then the receive or
     * send handler shows the view that fits the picture type.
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
        // Both image views are hidden first because a recycled row may still show the other one;
        // the direction handlers re-show only the one they use.
        holder.iv.setVisibility(View.GONE);
        holder.ivCut.setVisibility(View.GONE);
        if (Message.Direct.RECEIVE == message.getDirect()) {
            handleReceiveImageMessage(message, holder);
        } else if (Message.Direct.SEND == message.getDirect()) {   // 发送消息
            handleSendImageMessage(message, holder);
        }
    }

    /**
     * Binds a sent video: cover and duration, then progress or failure icons by status. CREATE and
     * UPLOADED_FILE start sending from the bind.
     */
    private void handleSendVideoMessage(Message message, final ViewHolder holder) {
        holder.tv.setVisibility(View.GONE);
        VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
        ALog.v("test", "onStatusCallback toJson-->" + videoBody.toJson());
        holder.vc.setVisibility(View.VISIBLE);
        long len = videoBody.duration;
        String time = getHMSTime(len);
        holder.vduration.setText(time);
        displayVideoCover(message, holder);

        // holder.tv here is the percentage label, hidden for every state.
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
                holder.pb.setVisibility(View.VISIBLE);
                holder.staus_iv.setVisibility(View.GONE);
            }
            break;
            // UPLOADED_FILE also triggers a send, so an upload that finished without the message
            // being sent is resumed when the row is bound.
            case CREATE:
            case UPLOADED_FILE:
                sendMsgInBackground(message, holder, false);
                break;
        }
        if (Message.Status.SUCCESS == message.getStatus() && Message.Type.TXT != message.getType()) {
            holder.tv.setVisibility(View.GONE);
        }

    }

    /**
     * Received images split in two: sticker types (emoji, local_gif, rps, dice) go into the cut
     * frame sized by type, and plain pictures into the chat image view sized by the decoded
     * thumbnail.
     */
    private void handleReceiveImageMessage(Message message, ViewHolder holder) {
        holder.pb.setVisibility(View.GONE);
        holder.tv.setVisibility(View.GONE);
        // received image message
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        // Without a remote URL a sticker shows only the default background.
        if (TextUtils.equals("emoji", body.getPic_type()) || TextUtils.equals("local_gif", body.getPic_type()) || TextUtils.equals("rps", body.getPic_type()) || TextUtils.equals("dice", body.getPic_type())) {
            holder.ivCut.setVisibility(View.VISIBLE);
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
            // Plain pictures need a thumbnail path; without one the default image is shown and
            // taps are disabled.
            holder.iv.setVisibility(View.VISIBLE);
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
        // Received videos show no progress, so both views are hidden before the cover and duration
        // are set.
        VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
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
        // Expands emoji codes into spans sized to the text, sets the long-press menu and bubble
        // background, and for sent messages reflects the send status. A missing body or text
        // leaves the row as last bound.
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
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
        holder.tv.setTag(position);

        /**
         * 设置用户聊天列表的背景
         */
        if (message.getDirect() == Message.Direct.SEND) {
            // The user's own chat background replaces the default selector when a URL is set;
            // received bubbles use the sender's URL from message.user.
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

        // Received messages skip this; their layout has no progress views.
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
                // CREATE triggers the send from the bind, which also shows the progress views.
                case CREATE:
                    sendMsgInBackground(message, holder, false);
                    break;
            }
        }
    }

    /**
     * Binds a sent image. Stickers show from their remote URL, plain images and local GIFs from
     * the local thumbnail file. A missing URL or file shows the failure icon and returns before
     * the status switch, so no send starts from here.
     */
    private void handleSendImageMessage(final Message message, final ViewHolder holder) {
        holder.tv.setVisibility(View.GONE);
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        final String tinyLocalPath = body.getTinyLocalPath();
        ALog.i("devuser", "tinyLocalPath的值：" + tinyLocalPath);
        // Dice and rock-paper-scissors results carry no percentage or spinner while sending.
        boolean isPrs = TextUtils.equals("rps", body.getPic_type()) || TextUtils.equals("dice", body.getPic_type());
        // local_gif is absent here on purpose of the branch: it is shown from the local file
        // below, not from a remote URL.
        if (TextUtils.equals("emoji", body.getPic_type()) || TextUtils.equals("rps", body.getPic_type()) || TextUtils.equals("dice", body.getPic_type())) {
            holder.ivCut.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(body.getRemoteUrl())) {
                if (isPrs) {
                    showDicePRSView(holder.ivCut, holder.sdv, message, true);
                } else {
                    showHotEmojiView(holder.ivCut, holder.sdv, message);
                }
            } else {
                // A sticker with no remote URL is shown as failed with the default image.
                holder.staus_iv.setVisibility(View.VISIBLE);
                holder.pb.setVisibility(View.GONE);
                holder.sdv.setBackgroundResource(R.drawable.default_image);
                return;
            }
        } else {
            // The local file must exist and be non-empty; a zero-length file counts as missing.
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
                    // A missing local file shows the failure icon and placeholder, and taps are
                    // disabled by setImageNull.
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

        // Reached only when the picture could be shown, so sending never starts for a row already
        // marked failed above.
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
            // Plain images show the spinner and percentage while sending; dice and
            // rock-paper-scissors results show neither.
            case LOCAL_SAVED:
            case SENDING: {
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
            // isPrs is passed as lastMsgSuperScript, so sendMsgInBackground keeps the spinner and
            // percentage hidden for those results.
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
        // Binds a voice row: background, bubble width and duration, play animation, and the tap
        // that plays or stops. Sent rows also reflect send status.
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

            // Each status calls updateAudioInfo; SUCCESS passes true and the others false, which
            // in that method only picks between two identical branches.
            switch (message.getStatus()) {
                case SUCCESS: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    // audioBody.isPlay decides whether the animated icon is shown, so the row
                    // matches the player state after every refresh.
                    updateAudioInfo(message, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length, true, audioBody.isPlay, audioBody.isAvailable);
                }
                break;
                case FAIL: {
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    updateAudioInfo(message, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length, false, audioBody.isPlay, audioBody.isAvailable);
                }
                break;
                // LOCAL_SAVED and SENDING show the spinner; a CREATE message is sent from the bind
                // below.
                case LOCAL_SAVED:
                case SENDING: {
                    if (message.getStatus() != Message.Status.TRANSIENT) {
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.staus_iv.setVisibility(View.GONE);
                        updateAudioInfo(message, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length, false, audioBody.isPlay, audioBody.isAvailable);
                    }
                }
                break;
                // The send starts before the bubble is filled, so the spinner from
                // sendMsgInBackground shows with the bubble.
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

            // Received rows always pass true, so the unread dot and tap handler are set.
            updateLeftAudioInfo(message, holder.audioBg, holder.durationView, holder.audioPointImage, holder.audioImgView, audioBody.length, true, audioBody.isPlay, audioBody.isAvailable);
        }
        // A long press stops playback as well, so the menu never opens over a playing clip.
        holder.audioBg.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                setMassageLongTouchEvent(v, message);
                stopCurrentAudio();
                return true;
            }
        });
    }

    /**
     * Binds a red packet: comment or default text, local status line and background, long press
     * menu and a tap that opens details or checks status with the server.
     */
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
                    // Status 3 means already received, so details are shown without asking the
                    // server for status.
                    callGetRedBagDetail(MessageAdapter.this, redBagMessageBody.getSender(), redBagMessageBody.getTsId());

                    return;
                }
                checkRedBag(message, redBagMessageBody);
            }
        });

        // Local status 3 is received, 2 expired, and any other positive value the not-received
        // text; any positive value switches to the light background.
        if (redBagMessageBody.getLocalStatus() > 0) {

            if (redBagMessageBody.getLocalStatus() == 3) {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.received));
            } else if (redBagMessageBody.getLocalStatus() == 2) {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.red_bag_expired));
            } else {
                holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.red_bag_has_not_got));
            }

            // For 0 the text instead depends on direction, inviting the sender to view and the
            // receiver to open.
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

    /**
     * Fills a sent gift: icon, a literal with the count and gift name, and an experience line
     * worked out from the gift's descexp values.
     */
    private void handleRightGiftMessage(final Message message, ViewHolder holder) {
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
        // numStr is the property description minus its last two characters, e.g. a description
        // 15xp gives 15; shorter descriptions leave it empty.
        String numStr = "";
        if (giftBean.property != null && !TextUtils.isEmpty(giftBean.property.desc) && giftBean.property.desc.length() >= 2) {
            int length = giftBean.property.desc.length();
            numStr = giftBean.property.desc.substring(0, length - 2);
        }

        // Without relativeInfo one gift is assumed, and the tip uses descexp if present, else
        // numStr, else the plain experience string.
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
            // Same count rule as received gifts: customRepeat.number when positive, else 1 with a
            // property, else 0.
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
            // Experience is count times descexp, e.g. 3 gifts at 20 give +60; a descexp that is
            // not an integer throws, is printed, and leaves the tip as last set.
            if (giftBean.relativeInfo != null && giftBean.relativeInfo.property != null && !TextUtils.isEmpty(giftBean.relativeInfo.property.descexp)) {
                try {
                    tvTip.setText("经验值+" + number * Integer.parseInt(giftBean.relativeInfo.property.descexp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With a property but an empty descexp, parseInt throws the same way and the tip
                // keeps its old text.
                if (giftBean.property != null) {

                    try {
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

    /**
     * Unknown messages, and CARD_NEW messages that getItemViewType downgraded, show a fixed string
     * from the SDK's resources.
     */
    private void handleUnkonwnMessage(final Message message, final ViewHolder holder, int position) {
        holder.tv.setText(AppEnvLite.getContext().getResources().getString(com.qihoo.qchat.R.string.qchat_unkonw_message_type));
        holder.tv.setVisibility(View.VISIBLE);

    }

    /**
     * Shows a red-packet tip and makes the first occurrence of the two-character packet word
     * tappable to open details.
     */
    private void handleRedBagTipMessage(final Message message, final ViewHolder holder) {
        RedBagTipMessageBody redBagMessageBody = (RedBagTipMessageBody) message.getBody();
        // The text comes from DialogUtils.getRedBagTipContent; an empty result clears the row.
        final String content = com.bralefen.detail.Comment.DialogUtils.getRedBagTipContent(redBagMessageBody);
        if (TextUtils.isEmpty(content)) {
            holder.tv.setText("");
        } else {
            // indexOf finds the first occurrence only; the span covers exactly two characters from
            // there.
            int startIndex = content.indexOf("红包");
            if (startIndex > -1) {
                holder.tv.setText(stripUnderlines(content, startIndex, startIndex + 2, redBagMessageBody));
            } else {
                holder.tv.setText(content);
            }
        }
    }

    /**
     * Common video binding: long press opens the menu on the cover, and the direction picks the
     * send or receive handler.
     */
    private void handleVideoMessage(final Message message, final ViewHolder holder, final int position) {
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

        // Anything not SEND, including RECEIVE, goes to the received path.
        if (message.getDirect() == Message.Direct.SEND) {
            handleSendVideoMessage(message, holder);
        } else {
            handleReceiveVideoMessage(message, holder);
        }
    }

    /**
     * 抢音频焦点，暂停其他后台音乐
     */
    private void pauseMusic() {
        // Takes transient focus only when other music is playing, and records it so
        // abortPauseMusic can give it back.
        AudioManager audioManager = (AudioManager) AppEnvLite.getContext().getSystemService(
                Context.AUDIO_SERVICE);
        // When no music is active nothing is requested and isMusicPause stays false.
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            isMusicPause = true;
        }
    }

    /**
     * Static accessors like this give anonymous listeners and outer helpers a named way into
     * private adapter state; each simply reads or writes one field.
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

    /**
     * Returns the boxed id, so a null userId passes through here unchanged.
     */
    static Long getUserId(MessageAdapter messageAdapter) {
        return messageAdapter.userId;
    }

    /**
     * Writes the current voice body from outside playOrStopAudio; the isPlay flag on the body is
     * left as it is.
     */
    static void setCurrentAudioMeaasgeBody(MessageAdapter messageAdapter, AudioMeaasgeBody currentAudioMeaasgeBody) {
        messageAdapter.currentAudioMeaasgeBody = currentAudioMeaasgeBody;
    }

    static void setOpenRedPackrtView(MessageAdapter messageAdapter, OpenRedPackrtView openRedPackrtView) {
        messageAdapter.openRedPackrtView = openRedPackrtView;
    }

    static void callAbortPauseMusic(MessageAdapter messageAdapter) {
        messageAdapter.abortPauseMusic();
    }

    /**
     * Appends the active-mark icon through the private method; the same start offset rule applies.
     */
    static void callAppendActiveStatusIcon(MessageAdapter messageAdapter, TextView view, SpannableStringBuilder builder, int index, Bitmap bitmap) {
        messageAdapter.appendActiveStatusIcon(view, builder, index, bitmap);
    }

    static Activity getActivity(MessageAdapter messageAdapter) {
        return messageAdapter.activity;
    }

    static Context getContext(MessageAdapter messageAdapter) {
        return messageAdapter.context;
    }

    static long getGroupId(MessageAdapter messageAdapter) {
        return messageAdapter.groupId;
    }

    /** Whether the user is in a live room, broadcasting or watching. */
    static boolean isInLive(MessageAdapter messageAdapter) {
        return AppEnvLite.isLiving() || AppEnvLite.isInLiveRoom();
    }

    /** The square channel a live entered from this chat is tagged with: the chat's group. */
    static long getSquareChannel(MessageAdapter messageAdapter) {
        return messageAdapter.groupId;
    }

    static int getActiveStatusIconHeight(MessageAdapter messageAdapter) {
        return messageAdapter.activeStatusIconHeight;
    }

    /**
     * Tests a server message id against the last row; used when marking a voice message read.
     */
    static boolean isAdapterLastMsg(MessageAdapter messageAdapter, long msgId) {
        return messageAdapter.isLastMsg(msgId);
    }

    /**
     * Private relay so the anonymous red-packet callback calls the certification handler through a
     * named method.
     */
    private void callHandleRealNameCertify(int certifyState, String msg) {
        handleRealNameCertify(certifyState, msg);
    }

    /**
     * Static form for listeners that only hold the adapter; the instance form follows.
     */
    static void callGetRedBagDetail(MessageAdapter messageAdapter, int redBagId, String redBagKey) {
        messageAdapter.getRedBagDetail(redBagId, redBagKey);
    }

    private void callGetRedBagDetail(int redBagId, String redBagKey) {
        getRedBagDetail(redBagId, redBagKey);
    }

    static void callEventGroupChat(MessageAdapter messageAdapter, Message message) {
        messageAdapter.eventGroupChat(message);
    }

    static void dispatchShowRecallLoading(MessageAdapter messageAdapter) {
        messageAdapter.showRecallLoading();
    }

    static void callHideRecallLoading(MessageAdapter messageAdapter) {
        messageAdapter.hideRecallLoading();
    }

    static void dispatchRecallMessage(MessageAdapter messageAdapter, Message message) {
        messageAdapter.recallMessage(message);
    }

    /**
     * The isResend flag arrives as isShowDate and then as updateSendedView's notifyOnChange, so
     * resends skip the full list refresh.
     */
    static void dispatchSendStatusChanged(MessageAdapter messageAdapter, Message message, Message holderMessage, ViewHolder holder, boolean isShowDate) {
        messageAdapter.onSendMessageInBackgroundStatusChanged(message, holderMessage, holder, isShowDate);
    }

    /**
     * Private relay to the resend confirmation, used by the status icon's tap handler.
     */
    private void callDealAgainSend(Message message, int position) {
        dealAgainSend(message, position);
    }

    private AvatorOnLongClickListener getAvatorOnLongClickListener() {
        return avatorOnLongClickListener;
    }

    /**
     * Unboxes userId; avatar taps on sent messages use it as the profile id.
     */
    private long getUserId3() {
        return userId;
    }

    /**
     * 是否为@全体成员的消息
     */
    private boolean isNoticeAt(Message message) {
        // Only AT messages whose at-list is exactly the string all count; the body is cast to
        // AtMessageBody, which the AT type carries.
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
        // Message time is in seconds and is multiplied by 1000; e.g. a message at 1000 s checked
        // at 1,400,000 ms is 400,000 ms old, over the 300,000 ms limit, so re-edit is no longer
        // offered.
        long createTime = message.getMsgTime();
        long currentTime = System.currentTimeMillis();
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
        // The three-minute limit for the recall menu item, e.g. a message 200 s old is still
        // within it.
        long createTime = message.getMsgTime();
        long currentTime = System.currentTimeMillis();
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
        // For an empty list getItem(-1) is null and this returns false.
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
        // Read into a local so the checks below see one value; a null means nothing is waiting for
        // this download.
        AudioMeaasgeBody currentAudioMeaasgeBody = this.currentAudioMeaasgeBody;
        if (currentAudioMeaasgeBody == null) {
            return;
        }
        // Results for a clip that is no longer selected are ignored; only the third argument is
        // compared, and the position is not used.
        if (!TextUtils.equals(url, currentAudioMeaasgeBody.remoteUrl)) {
            return;
        }
        // On success the body is marked playing, played if the file exists, and the list refreshed
        // to start its animation; a failure only toasts.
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
     * Applies a send update on the main thread: message is the SDK's update and holderMessage the
     * instance shown in the list. Image sends update the percentage, in-flight states change
     * nothing, and FAIL or SUCCESS copy the outcome onto the list message and refresh its status
     * views.
     */
    private void onSendMessageInBackgroundStatusChanged(final Message message, final Message holderMessage, final ViewHolder holder, boolean isShowDate) {
        //根据Message状态更新View

        Message.Type type = message.getType();
        ALog.i("chatdev", "type的值：" + type);

        //图片消息需要更新发送进度百分比
        if (type == Message.Type.IMAGE) {
            // Only sent images show a percentage; holder.tv is that label in their layout.
            int sendProgress = message.getSendProgress();
            ALog.i("chatdev", "sendProgress的值：" + sendProgress);

            Message.Direct messageDirect = message.getDirect();
            ALog.i("chatdev", "direct的值：" + messageDirect);
            if (messageDirect == Message.Direct.SEND) {
                // update progress
                ALog.i("chatdev", "holder.tv的值：" + holder.tv);
                if (holder.tv != null) {
                    holder.tv.setText(sendProgress + "%");
                }
            }
        }

        Message.Status status = message.getStatus();
        ALog.i("chatdev", "status的值：" + status);
        // SENDING, LOCAL_SAVED and UPLOADED_FILE leave the row untouched until a final status
        // arrives.
        if (status == Message.Status.SENDING || status == Message.Status.LOCAL_SAVED || status == Message.Status.UPLOADED_FILE) {

        } else if (status == Message.Status.FAIL) {
            // The failure is recorded on the list's own message, so the next bind shows the
            // failure icon instead of sending again.
            Message tmpMessage = holderMessage;
            tmpMessage.setReadType(Message.ReadType.READ);
            tmpMessage.setStatus(Message.Status.FAIL);
            if (holder.tv != null) {
                if (tmpMessage.getType() == Message.Type.IMAGE) {
                    holder.tv.setVisibility(View.GONE);
                }
            }
            updateSendedView(tmpMessage, holder, isShowDate);
            // Failed sends leave sendMsgs here; successful ones stay until onReceivedSelfMsg
            // matches the echo.
            sendMsgs.remove(tmpMessage.getTraceId());
        } else if (status == Message.Status.SUCCESS) {
            Message tmpMessage = holderMessage;
            // The server id and time are copied so recall, last-message and read checks use the
            // server's values.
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
        // Uploaded clips play from their download path when present; otherwise isPlay is cleared
        // and a download starts, and onLoadResult sets isPlay again and plays when it ends.
        if (body.hasUpload()) {
            new StringBuilder().append("playAudio----audioInfo.hasUpload()==true     path===")
                    .append(body.getAudioPath());
            String audioPath = body.getAudioPath();
            if (new File(audioPath).exists()) {
                audioPlayer.playAudio(audioPath);
                return;
            }
            // The position argument is the message id narrowed to int by the caller.
            body.isPlay = false;
            GroupAudioMsgDealing.getInstance().downloadAudio(position, body.remoteUrl, audioPath);
        } else {
            new StringBuilder().append("playAudio----audioInfo.hasUpload()==false     getLocalPath==")
                    .append(body.getLocalPath());
            // A clip not yet uploaded plays from its local recording only if the file exists.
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
        // Received rows show the sender's avatar and name or remark; sent rows show the current
        // user's. Rows of any other direction are left unchanged.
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
            // mystery_online is read from the noble object in the sender's extended info JSON;
            // malformed JSON is printed and counts as false.
            boolean isMysteryOnline = false;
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
            // A remark wins over the nickname unless the sender is in mystery online mode.
            holder.tv_userId.setText(showName);
            ImageUtils.showAvator(avatar, holder.head_iv);
            GroupActiveMarkView memberActiveMark = holder.member_active_mark;
            if (memberActiveMark != null) {
                memberActiveMark.setData(message.getActiveMark(), message.getRole(), true);
            }
        } else if (message.getDirect().equals(Message.Direct.SEND)) {
            // Sent rows read the cached BizUser for userId on each bind; a null user shows no name
            // and an empty avatar.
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
        // Shows dice or rock-paper-scissors: an unplayed received one shows its animation, then
        // its result after one second. Sent ones, or ones already played, show the result at once.
        // The frame is a fixed 40 dp square either way.
        final ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return;
        }
        // showResultDirectly is true for sent rows, so only received, unplayed results animate.
        if (!showResultDirectly && !body.isPlayed) {
            String animUrl;
            // The animation URL is chosen by pic_type from the host-set URLs.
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
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                        boolean isFirstResource) {
                    return false;
                }
            });
            // The delayed runnable is posted on the image view, so it runs on the main thread and
            // loads into the same view reference.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The message is reported read before the result loads, at the moment the
                    // animation ends.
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
        // Applied after either path so the frame size does not depend on the image loaded.
        int size = DisplayUtils.dip2px(40.0F);
        photo.setLayoutParams(getImageViewLayoutParams(photo, size, size));
        photo.setClickable(false);
    }

    /**
     * 显示热门表情
     */
    private void showHotEmojiView(CutImageView photo, ImageView imageView, Message message) {
        ALog.i("chatdev", "showImageView展示hot表情方法执行");
        // Loads a sticker with disk caching for all variants and no transformation, so animated
        // images keep their frames. local_gif frames use sizes from ImageUtils.calcWidthHeight;
        // others use the fixed square.
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return;
        }
        String remoteUrl = body.getRemoteUrl();
        // dontTransform skips Glide's default transformation, so the image is not cropped to the
        // view.
        GlideApp.with(imageView).load(remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontTransform().into(imageView);
        if ("local_gif".equals(body.getPic_type())) {
            ImageUtils.calcWidthHeight(body);
            photo.setLayoutParams(getImageViewLayoutParams(photo, body.getWidth(), body.getHeight()));
        } else {
            int size = HOT_EMOJI_SIZE;
            photo.setLayoutParams(getImageViewLayoutParams(photo, size, size));
        }
        photo.setClickable(false);
    }

    /**
     * Shows the recall loading dialog, created once with its text set and outside touches
     * disabled.
     */
    private void showRecallLoading() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingDialog(activity);
            // FLAG_ALT_FOCUSABLE_IM keeps the dialog from taking the soft keyboard's input, so an
            // open keyboard stays with the chat input.
            mLoadingView.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mLoadingView.setLoadingText("消息撤回中");
            mLoadingView.setCanceledOnTouchOutside(false);
        }
        mLoadingView.show();
    }

    /**
     * Dismisses only if shown, so success and error callbacks can both call it.
     */
    private void hideRecallLoading() {
        if (mLoadingView != null && mLoadingView.isShowing()) {
            mLoadingView.dismiss();
        }
    }

    /**
     * Asks for confirmation, then recalls the message on the server with its server id, type value
     * and a body snapshot. A loading dialog shows until the callback answers.
     */
    private void recallMessage(final Message message) {
        // The ordinal is compared below with other ordinals of the same enum.
        final int type = message.getType().ordinal();

        // The dialog is built once and positioned at the bottom; later calls reuse it.
        if (recallDialog == null) {
            recallDialog = new ExitGroupChatDialog(context);
            recallDialog.setContent("是否撤回该条消息？");
            Window window = recallDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
        }

        // A fresh callback per recall; it hides the loading dialog on both outcomes.
        recallCallBack = new QChatCallback() {

            @Override
            public void onSuccess(Object o) {
                callHideRecallLoading(MessageAdapter.this);
                // A null success result is treated as a failed recall and only toasts.
                if (o == null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "撤回不成功，请检查网络设置");
                }
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                callHideRecallLoading(MessageAdapter.this);
                // Error code -1 or an empty message falls back to the network literal.
                if (errorCode == -1 || TextUtils.isEmpty(errorInfo)) {
                    errorInfo = "撤回不成功，请检查网络设置";
                }
                ToastUtils.showToast(AppEnvLite.getContext(), errorInfo);
            }
        };

        // The listener is replaced on each call, so OK recalls the message this call was made for.
        recallDialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {
            @Override
            public void onCLickOk() {
                if (recallDialog != null) {
                    recallDialog.dismiss();
                }
                // Without network the recall is abandoned before analytics or loading.
                if (!HttpUtilsLite.isNetworkAvailable(getContext(MessageAdapter.this))) {
                    ToastUtils.showToast(getContext(MessageAdapter.this), "撤回不成功，请检查网络设置");
                    return;
                }
                // A bare RECALL message is built only so eventGroupChat reports the recall label.
                Message msg = new Message();
                msg.setType(Message.Type.RECALL);
                callEventGroupChat(MessageAdapter.this, msg);
                dispatchShowRecallLoading(MessageAdapter.this);

                // Text and at messages send their text, media messages their body JSON, and other
                // types an empty body.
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
                // The recall uses the server id copied in on send success; the type is sent as its
                // value, not its ordinal.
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

    /**
     * 展示时间戳
     */
    private void showTimestamp(Message message, int position, View convertView){
        // Shows the time above a row when it is the first one, flagged to show time, or far enough
        // from the previous row per DateUtils.isShowEnough.
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        ALog.i("msgtag","position的值："+position);
        ALog.i("msgtag","message.getMsgTime()的值："+message.getMsgTime());
        // 第一条消息或标记了显示时间的消息一定展示时间
        if (position == 0 || (message.getTimeShow() == true)) {
            ALog.i("msgtag","position == 0,显示时间");
            timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
            return;
        }
        // 其他情况判断当前与上一条消息时间差是否大于阈值
        Message prevMessage = getMessage(position - 1);
        // getMessage(position - 1) is in range because position 0 returned above.
        if (DateUtils.isShowEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
            ALog.i("msgtag","两条消息时间离得稍长,显示时间");
            timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            ALog.i("msgtag","隐藏时间布局");
            timestamp.setVisibility(View.GONE);
        }

    }

    /**
     * Real-name prompt; OK opens the real-name screen by class name in this app's package, passing
     * from = 3. Cancel only closes.
     */
    private void showVerfyDialog(String errMsg){
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setTitle(StringUtilsLite.getString(R.string.comment_goto_authentication_tips));
        dialog.setContent(errMsg);
        dialog.setCancelText(StringUtilsLite.getString(R.string.comment_authentication_not_now));
        dialog.setOkText(StringUtilsLite.getString(R.string.comment_goto_authentication));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                // The intent is started from the activity read at tap time, which is null after
                // onDestroy.
                Intent intent = new Intent();
                intent.setClassName(AppEnvLite.getPackageName(), "com.bralefen.me.realname.UnApplyRealNameActivity");
                intent.putExtra("from",3);
                getActivity(MessageAdapter.this).startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 展示视频封面
     */
    private boolean showVideoCoverView(final ChatImageView iv, final Message message) {
        ALog.i("msgtag","showVideoCoverView展示图片方法执行");
        // Shows a video cover from the thumbnail byte cache, or reads the file in the background
        // and fills the view when done. It returns true in both cases and false only without a
        // body.
        VideoMessageBody messageBody = (VideoMessageBody) message.getBody();
        if (messageBody == null) {
            return false;
        }

        final String cover = messageBody.cover;
        // 先从图片缓存中读取
        byte[] image = ImageCacheManager.getTinyCaches(cover);
        // A cache hit decodes and applies the bitmap synchronously and sizes the view to it.
        if (image != null) {
            Bitmap mThumbNailBmp = GlobalUtils.compressBitmapByWH(activity, image);
            if (mThumbNailBmp != null) {
                BitmapDrawable bd = GlobalUtils.getBitmapDrawable(mThumbNailBmp);
                if (bd != null) {
                    ALog.i("msgtag", "从内存中读取图片");
                    iv.setLayoutParams(getImageViewLayoutParams(iv, mThumbNailBmp.getWidth(), mThumbNailBmp.getHeight()));
                    iv.setBackgroundDrawable(bd);
                    iv.setClickable(true);
                    iv.setTag(message);
                    iv.setOnClickListener(imageClickListener);
                    return true;
                }
            }
        }
        // 内存中没有,文件读取
        ALog.i("msgtag","从文件缓存中读取图片");
        // The file is read off the main thread; results are posted back through GlobalUtils'
        // handler.
        AsyncHelper.asyncRun(new AsyncHelper.AsyncRunnable() {
            @Override
            public Object run() {
                // 视频封面缓存的key
                ALog.i("msgtag","tinyPath："+cover);
                byte[] data = CommonUtils.getFileBytes(cover);
                return data;
            }
        }, new AsyncHelper.AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                ALog.i("msgtag","onSuccess方法执行！！");
                ALog.i("msgtag","data的值："+data);
                final byte[] tinyBytes = (byte[])data;
                // No bytes reset the view to the placeholder and disable taps.
                if (tinyBytes == null) {
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setImageNull(iv);
                        }
                    });
                } else {
                    // The bytes are cached under the cover path, so the next bind takes the
                    // synchronous branch.
                    ImageCacheManager.setTinyCaches(cover, tinyBytes);
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap mThumbNailBmp = GlobalUtils.compressBitmapByWH(getActivity(MessageAdapter.this), tinyBytes);
                            if (mThumbNailBmp == null) {
                                return;
                            }
                            BitmapDrawable bd = GlobalUtils.getBitmapDrawable(mThumbNailBmp);
                            if (bd == null) {
                                return;
                            }
                            iv.setLayoutParams(getImageViewLayoutParams(iv, mThumbNailBmp.getWidth(), mThumbNailBmp.getHeight()));
                            iv.setBackgroundDrawable(bd);
                            iv.setClickable(true);
                            iv.setTag(message);
                            iv.setOnClickListener(imageClickListener);
                            // During the screen's first load, each late-loaded image asks the
                            // controller to scroll so new rows stay in view.
                            if (mImChatViewControl.init_first){
                                mImChatViewControl.dealScrollNewItem();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                ALog.i("msgtag","onFailure方法执行！！");
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setImageNull(iv);
                    }
                });
            }
        });
        // true means display has started, not that it finished.
        return true;
    }

    /**
     * Makes endIndex's span clickable to open red-packet details. It returns null for empty text,
     * and plain text when the range does not fit.
     */
    private SpannableString stripUnderlines(String mContent, final int startIndex, int endIndex,
                                            final RedBagTipMessageBody redBagTipMessageBody) {
        // The only caller checks emptiness first, so this branch does not reach setText.
        if (TextUtils.isEmpty(mContent)) {
            return null;
        }
        SpannableString s = new SpannableString(mContent);
        // The range must lie inside the text, e.g. startIndex 4 and endIndex 6 need at least 6
        // characters.
        if (s.length() > startIndex && s.length() >= endIndex && startIndex >= 0 && endIndex >= 0) {
            Clickable clickable = new Clickable(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ALog.i("","--checkRedBagTip--redBagMessageBody:"+redBagTipMessageBody.toString());
                    getRedBagDetail(redBagTipMessageBody.getSender(),redBagTipMessageBody.getTsId());

                }
            });
            s.setSpan(clickable, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * ClickableSpan that forwards taps to a View.OnClickListener and draws without underline or
     * shadow in a fixed color.
     */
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
         * The color is set after super, so it replaces the link color from the theme.
         */
        @Override
        public void updateDrawState(TextPaint ds) {// 覆盖原有的updateDrawState   
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
            ds.setColor(Color.parseColor("#FB6C13"));  //修改链接文字颜色   
        }
    }


    /**
     * Logs the holder's identity and main views; with this class's ALog it has no output.
     */
    private void test_holder(ViewHolder holder){
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.Position-->>"+holder.Position);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.MessageType-->>"+holder.MessageType);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.burst-->>"+holder.burst);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.iv-->>"+holder.iv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.tv-->>"+holder.tv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.pb-->>"+holder.pb);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.staus_iv-->>"+holder.staus_iv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.head_iv-->>"+holder.head_iv);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.tv_userId-->>"+holder.tv_userId);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.dbg_tv_sender-->>"+holder.dbg_tv_sender);
        ALog.i("dbg02","--MessageAdapter--test_holder--holder.dbg_tv_receiver-->>"+holder.dbg_tv_receiver);
        ALog.i("dbg02","--MessageAdapter--handleImageMessage--1-Thread.currentThread().getName()-->>"+Thread.currentThread().getName());
    }

    /**
     * Sets the duration text, bubble width, tap action and play icon of a sent voice row. The two
     * isShowAudio branches set the same things, so the flag changes nothing else.
     */
    private void updateAudioInfo(final Message message, final View voiceContainer, final TextView voiceLength, final ImageView voiceImage,
                                 long duration, boolean isShowAudio, boolean isPlayAudio, final boolean isAvailable) {
        // e.g. a 30 s clip gets 30″ and the width calcAudioWidth gives for 30.
        if (isShowAudio) {
            voiceLength.setVisibility(View.VISIBLE);
            voiceImage.setVisibility(View.VISIBLE);
            // The double prime marks seconds.
            voiceLength.setText(duration + "″");
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
            voiceContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ALog.i("","isAvailable==="+isAvailable);
                    // When isAvailable is true the tap only shows the unapproved text; otherwise
                    // playback goes through canPlayAudio and playOrStopAudio.
                    if (isAvailable){
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                    }else{
                        if (!canPlayAudio()){
                            return;
                        }
                        playOrStopAudio(message);
                    }
                }
            });
        } else {
            voiceLength.setVisibility(View.VISIBLE);
            voiceImage.setVisibility(View.VISIBLE);
            voiceLength.setText(duration + "″");
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
            voiceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvailable){
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                    }else{
                        if (!canPlayAudio()){
                            return;
                        }
                        playOrStopAudio(message);
                    }
                }
            });
        }
        // A playing body gets a fresh animation drawable started on each bind; otherwise the
        // static icon.
        if (isPlayAudio ){
            AnimationDrawable animationDrawable = (AnimationDrawable) AppCompatResources.getDrawable(voiceImage.getContext(),com.bralefen.baseui.R.drawable.audio_play_right_anim);
            voiceImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }else{
            voiceImage.setImageResource(com.bralefen.baseui.R.drawable.audio_play_right);
        }
    }

    /**
     * Received counterpart of updateAudioInfo, which also shows the unread dot until the body is
     * played. Only the isShowAudio branch sets a tap action.
     */
    private void updateLeftAudioInfo(final Message message, final View voiceContainer, final TextView voiceLength,final ImageView audioDot, final ImageView voiceImage,
                                     long duration, boolean isShowAudio, boolean isPlayAudio,final boolean isAvailable) {
        // handleVoiceMessage passes true, so this branch runs for every received voice row.
        if (isShowAudio) {
            //设置时长
            voiceLength.setText(duration + "″");
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
            //设置未播放或者已播放
            ALog.i("","message.getReadType()===="+message.getReadType().getValue()
                + "   msgid==="+message.getMsgId());
            // The dot depends on the body's isPlayed, not on the message's read type logged above.
            if (message.getBody() != null && message.getBody() instanceof AudioMeaasgeBody){
                if (((AudioMeaasgeBody) message.getBody()).isPlayed) {
                    audioDot.setVisibility(View.GONE);
                }else{
                    audioDot.setVisibility(View.VISIBLE);
                }
            }else{
                audioDot.setVisibility(View.GONE);
            }

            voiceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same isAvailable rule as sent rows: true only toasts.
                    if (isAvailable){
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                    }else{
                        if (!canPlayAudio()){
                            return;
                        }
                        // isPlayed is set before playback, so the dot is gone on the next refresh
                        // even if playback then fails.
                        if (message.getBody() != null && message.getBody() instanceof AudioMeaasgeBody){
                            ((AudioMeaasgeBody) message.getBody()).isPlayed = true;
                        }

                        //调用接口修改已经播放
                        QChatAgent.getInstance().updateMessageRead(message.getMsgSvrId(),isAdapterLastMsg(MessageAdapter.this, message.getMsgSvrId()));
                        // The server read update is reported with whether this is the last
                        // message, then playback toggles.
                        playOrStopAudio(message);
                    }

                }
            });
        } else {
            //设置时长
            voiceLength.setText(duration + "″");
            // Without the tap branch only duration and width are set, so the recycled view's
            // previous tap action stays.
            int audioWidth = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
            if (lp != null) {
                lp.width = audioWidth;
                voiceContainer.setLayoutParams(lp);
            }
        }

        // Same animation rule as sent rows, with the left-facing drawables.
        if (isPlayAudio ){
            AnimationDrawable animationDrawable = (AnimationDrawable) AppCompatResources.getDrawable(voiceImage.getContext(),com.bralefen.baseui.R.drawable.audio_play_left_anim);
            voiceImage.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }else{
            voiceImage.setImageResource(com.bralefen.baseui.R.drawable.audio_play_left);
        }
    }

    /**
     * Shows success or failure on the holder's status views and, when notifyOnChange is false,
     * refreshes the whole list. Other statuses leave the views as they are.
     */
    private void updateSendedView(final Message message, final ViewHolder holder, boolean notifyOnChange) {
        ALog.i("msgtag","updateSendedView方法执行！！");
        // 更新发送消息状态
        if (message.getStatus() == Message.Status.SUCCESS) {
            // holder.pb and staus_iv must exist; every type that sends binds both.
            holder.pb.setVisibility(View.GONE);
            holder.staus_iv.setVisibility(View.GONE);
        } else if (message.getStatus() == Message.Status.FAIL) {
            holder.pb.setVisibility(View.GONE);
            holder.staus_iv.setVisibility(View.VISIBLE);
        }
        // The flag is false for sends started from a bind and true for resends through
        // updateItemView, which update only their row.
        if (!notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends one message without refreshing; the caller must call refresh. The mark argument is
     * only logged.
     */
    public void addMessage(Message msg,String mark) {
        ALog.e("dbg03","--MessageAdapter--addMessage--1-Thread.currentThread().getName()-->>"+Thread.currentThread().getName());
        ALog.e("dbg03","--MessageAdapter--addMessage--1-isInMainThread()-->>"+Tools.isInMainThread());

        ALog.i("dbg03","--MessageAdapter--addMessage--mark->>"+mark +" , type--->"+msg.getType());
        // addMessage recreates the list if it is null, so it works before any conversation is
        // loaded.
        if (msgList == null){
            msgList = new ArrayList<Message>();
        }
        //自己发送的消息补上徽章号和角色
        if (msg.getDirect() == Message.Direct.SEND) {
            // Outgoing messages are stamped with this group's cached active mark string (empty
            // when none) and role, so the row shows them before the server echo; onReceivedSelfMsg
            // corrects them later.
            QHGroupMemberActiveMark memberActiveMark = UserCache.getActiveMark(groupId);
            msg.setActiveMark(memberActiveMark != null ? memberActiveMark.activeMarkStr : "");
            msg.setRole(UserCache.getRole(groupId));
        }
        // No notifyDataSetChanged here; the new row appears on the next refresh.
        msgList.add(msg);
    }
    /**
     * Rotates the current user's cached noble id 1 to 2 to 3 to 1; any other value, including
     * none, becomes 1. NobleId_self is then reread from the cache.
     */
    public void changeNobleId_self() {
        String nobleId = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        if (nobleId == null) {
            nobleId = "-null";
        }
        // The cached BizUser is modified in place, so other readers of the same cache see the new
        // id.
        if (nobleId.equals("1")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("2");
        } else if (nobleId.equals("2")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("3");
        } else if (nobleId.equals("3")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        } else {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        }
        NobleId_self = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        ALog.i("dbg02","--MessageAdapter--changeNobleId_self--NobleId_self-->>"+NobleId_self);
    }

	/**
	 * Opens a red packet after asking the server for its status. The reply fixes the local status
	 * once (3 received, 1 or 2 as the server reports), persists it, and then shows details, the
	 * opening view in the matching mode, or the real-name handling.
	 */
	public void checkRedBag(final Message message,
			final RedBagMessageBody redBagMessageBody) {
		new StringBuilder().append("--checkRedBag--redBagMessageBody:")
				.append(redBagMessageBody.toString());
		// Without network only a toast shows; no dialog is opened.
		if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
			ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(com.qihoo.qchatkit.R.string.red_bag_network_exception));
			return;
		}
		// Shares the progress dialog with getRedBagDetail.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
		}
		progressDialog.setOptions(false, new ProgressDialog.Progressdialoglistener() {

			@Override
			public void onDialogDispear() {
			}
		});
		progressDialog.showLoading();
		// The wrapper is kept in a field so onDestroy can clear its listener.
		redBagStatusCallback = new GetRedBagStatusCallback(new QChatCallback<DialogPackageInfoBean>() {
			@Override
			public void onError(int errno, String errmsg) {
				String msg;
				if (TextUtils.isEmpty(errmsg)) {
					msg = StringUtilsLite.getString(com.qihoo.qchatkit.R.string.red_bag_network_exception);
				} else {
					msg = errmsg;
				}
				ToastUtils.showToast(AppEnvLite.getContext(), msg);
				if (progressDialog != null) {
					progressDialog.dismissLoading();
				}
			}

			@Override
			public void onSuccess(DialogPackageInfoBean infoBean) {
				// A finished screen ignores the reply, as in the detail request.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				if (infoBean == null) {
					onError(-1, null);
					return;
				}
				// Any nonzero errno shows the server's message, or the network text when it is
				// empty.
				if (infoBean.errno != 0) {
					onError(infoBean.errno, infoBean.errmsg);
					return;
				}
				if (progressDialog != null) {
					progressDialog.dismissLoading();
				}
				// The local status is written only while it is still 0, so a packet already marked
				// is never changed by later replies.
				if (redBagMessageBody.getLocalStatus() == 0) {
					int localStatus;
					// Any amount of one's own means already received, e.g. mamountself 5 gives
					// status 3.
					if (infoBean.mamountself > 0) {
						localStatus = 3;
					} else {
						// Server statuses other than 1 and 2 map to 0, which leaves nothing to
						// store.
						localStatus = infoBean.status;
						if (localStatus != 1 && localStatus != 2) {
							localStatus = 0;
						}
					}
					// The body is changed before the async save, so the next bind shows the new
					// status even if the save fails.
					if (localStatus > 0) {
						redBagMessageBody.setLocalStatus(localStatus);
						// The save result is announced on the main thread through an
						// UpdateMessageStatus event carrying the message id; failures are only
						// logged.
						QChatKitAgent.asyncUpdateMessage(message, new QChatCallback() {
							@Override
							public void onSuccess(Object result) {
								GlobalUtils.getHandler().post(new Runnable() {
									@Override
									public void run() {
										ALog.i("redbag","--asyncUpdateMessage--更新成功");
										EventBusManager.getInstance().getEventBus().post(new UpdateMessageStatus(message.getMsgId()));
									}
								});
							}

							@Override
							public void onError(int errno, String errmsg) {
								ALog.i("redbag","--asyncUpdateMessage--更新失败"
										+",errno的值："+errno+",errmsg的值："+errmsg);
							}
						});
					}
				}
				// After a received packet the detail request follows, using the same sender and ts
				// id.
				if (infoBean.mamountself > 0) {
					callGetRedBagDetail(redBagMessageBody.getSender(), redBagMessageBody.getTsId());
				} else {
					// Local 2 and 1 open the view in those modes, e.g. local 0 with server status
					// 2 becomes 2 above and opens mode 2 here.
					if (redBagMessageBody.getLocalStatus() == 2) {
						openRedPackrtView = new OpenRedPackrtView(activity,
								infoBean, message, redBagMessageBody, 2);
						openRedPackrtView.show();
					} else if (redBagMessageBody.getLocalStatus() == 1) {
						openRedPackrtView = new OpenRedPackrtView(activity,
								infoBean, message, redBagMessageBody, 1);
						openRedPackrtView.show();
					} else {
						// Certification states 2 and 3 block opening; any other state opens the
						// view in mode 0.
						int code = infoBean.certificationStatus;
						if (code == 2 || code == 3) {
							callHandleRealNameCertify(code, infoBean.certificationStatusMessage);
						} else {
							openRedPackrtView = new OpenRedPackrtView(activity,
									infoBean, message, redBagMessageBody, 0);
							openRedPackrtView.show();
						}
					}
				}
			}
		});
		QChatKitAgent.getRedBagStatus(redBagMessageBody.getSender(),
				redBagMessageBody.getTsId(), redBagStatusCallback);
	}

	/**
	 * Records the list's visible range from the scroll callback; nothing is refreshed.
	 */
	public void deal_onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.VisibleItemFirst_here = firstVisibleItem;
		this.visibleItemCount_here = visibleItemCount;
		this.totalItemCount_here = totalItemCount;

		// Inclusive last index, e.g. first 10 with 5 visible gives 14; with 0 visible it is one
		// less than the first.
		this.VisibleItemLast_here = firstVisibleItem+visibleItemCount-1;

		ALog.i("dev01","--MessageAdapter--deal_onScroll--VisibleItemFirst_here-->"+this.VisibleItemFirst_here);
		ALog.i("dev01","--MessageAdapter--deal_onScroll--VisibleItemLast_here-->"+this.VisibleItemLast_here);
		ALog.i("dev01","--MessageAdapter--deal_onScroll--visibleItemCount_here-->"+this.visibleItemCount_here);
		ALog.i("dev01","--MessageAdapter--deal_onScroll--totalItemCount_here-->"+this.totalItemCount_here);

	}

	/**
	 * A null list counts as empty.
	 */
	@Override
	public int getCount() {
		if (msgList == null) {
			return 0;
		} else {
			return msgList.size();
		}
	}

	/**
	 * Writes width and height into the view's own layout params and returns them. The caller must
	 * still pass them to setLayoutParams to trigger layout, and the view must already have params,
	 * as children of an inflated row do.
	 */
	public ViewGroup.LayoutParams getImageViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		lp.width = width;
		return lp;
	}

	/**
	 * View type numbers returned by getItemViewType; the gap at 5 is the unknown type, returned as
	 * MAX_VIEWTYPE - 1.
	 */
	private final static int TXT_RECEIVE_VIEWTYPE = 0;
	private final static int TXT_SEND_VIEWTYPE = 1;
	private final static int IMG_SEND_VIEWTYPE = 2;
	private final static int IMG_RECEIVE_VIEWTYPE = 3;
	private final static int NOTICE_MESSAGE_VIEWTYPE = 4;
	/*
	 *
	 * Brust 爆炸 消息类型
	 */
	private final static int MAX_VIEWTYPE = 6;
	/**
	 * Red packets, tips, cards, recalls, voice, video, big cards, gifts and image notices take 7
	 * to 22, one per direction where both exist.
	 */
	private final static int RED_BAG_SEND_VIEWTYPE = 7;
	private final static int RED_BAG_RECEIVE_VIEWTYPE = 8;
	private final static int RED_BAG_TIP_MESSAGE_VIEWTYPE = 9;//sendred tip
	private final static int CARD_SEND_VIEWTYPE = 10;//普通分享名片发送消息类型
	private final static int CARD_RECEIVE_VIEWTYPE = 11;//普通分享名片接收消息类型
	private final static int RECALL_MESSAGE_VIEWTYPE = 12;
	private final static int VOICE_SEND_VIEWTYPE = 13;//语音发送类型
	private final static int VOICE_RECEIVE_VIEWTYPE = 14;//语音接收类型
	private final static int VIDEO_SEND_VIEWTYPE = 15;//视频发送类型
	private final static int VIDEO_RECEIVE_VIEWTYPE = 16;//视频接收类型
	private final static int BIG_CARD_SEND_VIEWTYPE = 17;//大名片样式发送消息类型
	private final static int BIG_CARD_RECEIVE_VIEWTYPE = 18;//大名片样式接收消息类型
	private final static int GIFT_SEND_VIEWTYPE = 19;//礼物发送
	private final static int GIFT_RECEIVE_VIEWTYPE = 20;//礼物接收
	private final static int NOTICE_IMAGE_MESSAGE_SEND_VIEWTYPE = 21;
	private final static int NOTICE_IMAGE_MESSAGE_RECEIVE_VIEWTYPE = 22;

	/**
	 * Maps a row to its view type so ListView only recycles matching layouts. Types not listed,
	 * such as CHECK and VIDEO_CHECK, return -1, which is AdapterView.ITEM_VIEW_TYPE_IGNORE, so
	 * those rows are not recycled.
	 */
	@Override
	public int getItemViewType(int position) {
		Message message = getMessage(position);
		// Text and at messages share a layout per direction, so getView may reuse one for the
		// other.
		if (message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					TXT_RECEIVE_VIEWTYPE :
					TXT_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.IMAGE) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					IMG_RECEIVE_VIEWTYPE :
					IMG_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.NOTICE_IMAGE) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					NOTICE_IMAGE_MESSAGE_RECEIVE_VIEWTYPE :
                    NOTICE_IMAGE_MESSAGE_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.NOTICE) {
			return NOTICE_MESSAGE_VIEWTYPE;
		} else if (message.getType() == Message.Type.BURST) {
			return MAX_VIEWTYPE;
		} else if (message.getType() == Message.Type.UNKONWN) {
			return MAX_VIEWTYPE - 1;
		} else if (message.getType() == Message.Type.RED_BAG) {
			return message.getDirect() == Message.Direct.RECEIVE ?
					RED_BAG_RECEIVE_VIEWTYPE :
					RED_BAG_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.CARD
                || message.getType() == Message.Type.CARD_NEW) {
            // Only card bodies are inspected; any other body gets the normal card type.
            MessageBody messageBody = message.getBody();
            if (messageBody instanceof CardMessageBody) {
                if (Message.Type.CARD_NEW == message.getType()) {
                    CardMessageBody cardMessageBody = (CardMessageBody) messageBody;
                    /**版本校验不通过时,按普通非自定义类型消息处理*/
                    if (cardMessageBody.isVersionInvalid()) {
                        // The message itself is downgraded, so getView, createViewByMessage and
                        // the handlers all treat it as unknown from here on.
                        message.setType(Message.Type.UNKONWN);
                        return MAX_VIEWTYPE - 1;
                    }
                }
                /**用大名片样式展示名片消息*/
                if (((CardMessageBody) messageBody).isBigCardMode()) {
                    return message.getDirect() == Message.Direct.RECEIVE ?
                            BIG_CARD_RECEIVE_VIEWTYPE :
                            BIG_CARD_SEND_VIEWTYPE;
                }
            }
			return message.getDirect() == Message.Direct.RECEIVE ?
					CARD_RECEIVE_VIEWTYPE :
					CARD_SEND_VIEWTYPE;
		}else if(message.getType() == Message.Type.GIFT){
            return message.getDirect() == Message.Direct.RECEIVE ?
                    GIFT_RECEIVE_VIEWTYPE :
                    GIFT_SEND_VIEWTYPE;
        }else if(message.getType() == Message.Type.VIDEO){
			return message.getDirect() == Message.Direct.RECEIVE ?
					VIDEO_RECEIVE_VIEWTYPE :
					VIDEO_SEND_VIEWTYPE;
		}else if(message.getType() == Message.Type.VOICE){
			return message.getDirect() == Message.Direct.RECEIVE ?
					VOICE_RECEIVE_VIEWTYPE :
					VOICE_SEND_VIEWTYPE;
		} else if (message.getType() == Message.Type.RECALL) {
			return RECALL_MESSAGE_VIEWTYPE;
		} else if (message.getType() == Message.Type.RED_BAG_TIP) {
			return RED_BAG_TIP_MESSAGE_VIEWTYPE;
		} else{
			ALog.i("dev_error","--MessageAdapter--getItemViewType--dev_error--message.getType()-->>"+message.getType());
			// -1 is ITEM_VIEW_TYPE_IGNORE, which ListView accepts outside 0..getViewTypeCount()-1.
			return -1;
		}
	}

	/**
	 * Null when the list is missing or empty.
	 */
	public Message getLastMessage() {
		if (msgList != null && !msgList.isEmpty()) {
			return msgList.get(msgList.size() - 1);
		}
		return null;
	}

	public Message getMessage(int position) {
		// Out-of-range positions, including -1, yield null.
		if (msgList != null && position >= 0 & position < msgList.size()) {
			return msgList.get(position);
		}
		return null;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Binding runs in fixed steps: unread callback, holder reuse or a new view, burst buttons,
		// avatar and name, per-type handler, avatar and status listeners, then timestamp.
		final Message message = getItem(position);

		// The callback fires once, when the row of the first unread message is bound, and is then
		// dropped.
		if (unreadMessageCheckBack != null) {
			if (message.getMsgId() == firstUnReadMsgId) {
				unreadMessageCheckBack.onSuccess(message);
				unreadMessageCheckBack = null;
			}
		}

		ViewHolder ViewHolder;
		View localView;
		// A fresh row records the message's identity in the holder so later binds can test whether
		// the layout still fits.
		if (convertView == null) {
			ViewHolder = new ViewHolder();
			localView = createViewByMessage(message, ViewHolder, position);
			ViewHolder.TraceId = message.getTraceId();
			ViewHolder.Position = position;
			ViewHolder.MessageType = message.getType();
			ViewHolder.direct = message.getDirect();

			test_holder(ViewHolder);
			localView.setTag(ViewHolder);
			test_holder(ViewHolder);

		} else {
			// The holder's trace id and position are refreshed on every bind, even when the view
			// is about to be replaced.
			ViewHolder = (ViewHolder) convertView.getTag();
			ViewHolder.TraceId = message.getTraceId();
			ViewHolder.Position = position;

			// ListView already hands back views of the same view type, so these checks matter
			// mainly for NOTICE, whose two layouts share one view type.
			if (ViewHolder.MessageType == message.getType()) {//第一层筛选 消息类型相同

				boolean is_General_default = false;
				boolean is_notice_message = false;

				if (message.getType() == Message.Type.NOTICE) {
					MessageBody messageBody = message.getBody();
					if (messageBody instanceof NoticeMessageBody) {
						if (((NoticeMessageBody) messageBody).getAction() == QHGroup.Action.NEWER_JOIN_NOTICE) {
							is_notice_message = true;
						}
					}
				}

				// Text and at rows also check direction, although their view type already
				// separates it.
				is_General_default = (message.getType() == Message.Type.TXT
						|| message.getType() == Message.Type.AT);
				// noticeAction is always 0 for text and at rows, so only a direction change
				// rebuilds them.
				if (is_General_default) {
					if(ViewHolder.direct != message.getDirect()
							|| ViewHolder.noticeAction != (is_notice_message ? 1 : 0)){//第二层筛选
						ViewHolder = new ViewHolder();
						ViewHolder.noticeAction = (is_notice_message ? 1 : 0);
						localView = createViewByMessage(message, ViewHolder, position);
						localView.setTag(ViewHolder);
						ViewHolder.TraceId = message.getTraceId();
						ViewHolder.Position = position;
						ViewHolder.MessageType = message.getType();
						ViewHolder.direct = message.getDirect();
					} else{
						localView = convertView;
					}
				} else if(ViewHolder.noticeAction != (is_notice_message ? 1 : 0)){
					// A NOTICE row switching between plain and card layout is rebuilt;
					// noticeAction is 1 for the card layout.
					ViewHolder = new ViewHolder();
					ViewHolder.noticeAction = (is_notice_message ? 1 : 0);
					localView = createViewByMessage(message, ViewHolder, position);
					localView.setTag(ViewHolder);
					ViewHolder.TraceId = message.getTraceId();
					ViewHolder.Position = position;
					ViewHolder.MessageType = message.getType();
					ViewHolder.direct = message.getDirect();
				} else{
					localView = convertView;
				}
			} else {
				// Text and at messages of the same direction share a layout, so a view for one is
				// reused for the other as is.
				if ((message.getType() == Message.Type.TXT && ViewHolder.MessageType == Message.Type.AT && ViewHolder.direct == message.getDirect())
						||(message.getType() == Message.Type.AT && ViewHolder.MessageType == Message.Type.TXT && ViewHolder.direct == message.getDirect())) {
					localView = convertView;
				}else {
					// Any other type mismatch builds a new view and holder.
					ViewHolder = new ViewHolder();
					localView = createViewByMessage(message, ViewHolder, position);
					localView.setTag(ViewHolder);
					ViewHolder.TraceId = message.getTraceId();
					ViewHolder.Position = position;
					ViewHolder.MessageType = message.getType();
					ViewHolder.direct = message.getDirect();
				}
			}
		}

		// Burst rows get a title with the sender's nickname and the group name, and their buttons
		// go to the listener held by GroupManagerController.
		if (message.getType() == Message.Type.BURST) {
			GroupManagerController.OnBurstListener onBurstListener = GroupManagerController
					.InstanceHolder.groupManagerController.getOnBurstListener();
			MessageBody messageBody = message.getBody();
			if (messageBody instanceof BurstMessageBody && messageBody != null) {
				ALog.i("devlog", "message.getMsgId()的值：" + message.getMsgId());
				if (message.getFrom() != null && message.getFrom().getNickname() != null) {
					// The title keeps its previous text when the sender or nickname is missing.
					ViewHolder.tvBurstTitle
							.setText(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.chat_burst_title, message.getFrom().getNickname(), groupName));
				}
				// Buttons are wired even when the listener is null; the taps then do nothing.
				exectuteClick(ViewHolder, message, onBurstListener);
			}
		}

		// Rows without an avatar or name skip this, so their holder fields are never touched.
		if (message.getType() != Message.Type.RECALL &&
				message.getType() != Message.Type.NOTICE &&
				message.getType() != Message.Type.UNKONWN &&
				message.getType() != Message.Type.RED_BAG_TIP &&
				message.getType() != Message.Type.CHECK &&
                message.getType() != Message.Type.VIDEO_CHECK){

			showAvatorAndName(message, ViewHolder);
		}
        // Each handler reads only the holder fields that createViewByMessage set for its type;
        // CHECK and VIDEO_CHECK fall to default and are left as inflated.
        switch(message.getType()){
            case IMAGE:
                handleImageMessage(message,ViewHolder,position,localView);
                break;
			case TXT:
				handleTextMessage(message,ViewHolder,position);
				break;
			case RECALL:
				handleRecallMessage(message,ViewHolder,position);
				break;
			case AT:
				handleAtMessage(message,ViewHolder,position);
				break;
			case NOTICE:
				isNull = handleNoticeMessage(message,ViewHolder,position);
				break;
            case NOTICE_IMAGE:
                handleNoticeNewMessage(message,ViewHolder,position,localView);
                break;
            case RED_BAG:
                handleRedBagMessage(message, ViewHolder, position, localView);
                break;
            case RED_BAG_TIP:
                handleRedBagTipMessage(message, ViewHolder);
                break;
            case CARD:
            case CARD_NEW:
                handleCardMessage(message,ViewHolder);
                break;
            case GIFT:
                handleGiftMessage(message,ViewHolder);
                break;
			case VOICE:
				handleVoiceMessage(message,ViewHolder,position);
				break;
			case VIDEO:
			    handleVideoMessage(message,ViewHolder,position);
                break;
			case UNKONWN:
				handleUnkonwnMessage(message,ViewHolder,position);
				break;
            default:
                break;
		}

		// On sent rows a long press on one's own avatar is consumed with no action, and the
		// failure icon offers a resend.
		if (message.getDirect() == Message.Direct.SEND) {
			if (ViewHolder.head_iv != null) {
				// Returning true marks the long press handled, so it goes no further.
				ViewHolder.head_iv.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
			}
			// Looked up in the row because not every holder binds the status view.
			View statusView = localView.findViewById(com.qihoo.qchatkit.R.id.msg_status);
			if (statusView != null) {
				statusView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callDealAgainSend(message, position);
					}
				});
			}

		} else {
			// On received rows a long press calls the host listener, and touches set flags on the
			// controller.
			if (ViewHolder.head_iv != null) {

				ViewHolder.head_iv
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								getAvatorOnLongClickListener()
										.avatorOnLongClick(message);
								return true;
							}
						});

				// These flags tell the controller that a press began on an avatar; DOWN also
				// clears its list press flag.
				ViewHolder.head_iv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						com.qihoo.qchatkit.push.ALog.i("dev02", "--MessageAdapter--holder.head_iv.setOnTouchListener--01--event.getAction()-->>" + motionEvent.getAction());

						// Only DOWN, CANCEL and UP are handled; moves leave the flags as they are.
						if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
							mImChatViewControl.setAvatorOnLongClickListener_mark = true;
							mImChatViewControl.ListView_ACTION_DOWN_Yes = false;
						} else if(motionEvent.getAction()== MotionEvent.ACTION_CANCEL){
							mImChatViewControl.setAvatorOnLongClickListener_mark = false;
						} else if(motionEvent.getAction()== MotionEvent.ACTION_UP){
							mImChatViewControl.setAvatorOnLongClickListener_mark = false;
						}
						// false lets the touch go on to the click and long-click listeners.
						return false;
					}
				});

			}
		}

		// The tap is handled only in PORTRAIT mode; it opens the profile of the current user for
		// sent rows, or of the sender for received rows.
		if(ViewHolder.head_iv != null){
            ViewHolder.head_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Other view types ignore avatar taps.
                    if(mChatViewType != Constant.ChatViewType.PORTRAIT){//不是头像模式，点击头像，不予理会
                        ALog.i("dev02", "--MessageAdapter--head_iv.setOnClickListener--非PORTRAIT不跳-->>" );
                        return;
                    }
					long userId;
					if (message.getDirect() == Message.Direct.SEND) {
						userId = getUserId3();
					} else {
						// Received rows use the sender's id; a message without a sender cannot
						// reach this with a non-null from.
						userId = message.getFrom().getId();
					}
                    // The profile screen is started by class name with the user id, then
                    // goActivity runs on the same activity.
                    GlobalUtils.throwPackageStartActivity(activity,
                            GlobalUtils.packageName,
                            "com.bralefen.profile.ta.PersonalActivity",
                            userId);
                    GlobalUtils.goActivity(activity);
                }
            });
        }

		// isNull is true after any notice except an active-status change, so most notice rows show
		// no time.
		if (isNull && message.getType() == Message.Type.NOTICE) {
			final TextView timestamp = (TextView) localView.findViewById(com.qihoo.qchatkit.R.id.timestamp);
			timestamp.setVisibility(View.GONE);
			ALog.i("devlog", "通知类型下隐藏时间布局");
		} else {
			showTimestamp(message, position, localView);
		}
		return localView;
	}

	/**
	 * Hides the menu only when it belongs to the given message, e.g. when that message is removed
	 * while its menu is open.
	 */
	public void hideItemPopup(Message message) {
		if (message != null && itemPopup != null && itemPopup.getMessage() != null
				&& message.getMsgId() == itemPopup.getMessage().getMsgId()) {
			itemPopup.hide();
		}
	}

	/**
	 * False once onDestroy has dropped the popup.
	 */
	public boolean isPopupShowing() {
		return itemPopup != null && itemPopup.isShowing();
	}

	/**
	 * Only the red-packet opening view is closed here.
	 */
	public void hiddenAllDialog() {
		if (openRedPackrtView != null) {
			if (openRedPackrtView.isShowing()) {
				openRedPackrtView.dismiss();
			}
		}
	}

    /**
     * Listener callback that refreshes every row.
     */
    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Tears down in a fixed order: playback stops while listeners still exist, then the audio
     * listeners, the player, the red-packet listeners and the popup are released, and the activity
     * reference is cleared.
     */
    public void onDestroy() {
        // Stopping first lets the playing row's state reset while the adapter is still whole.
        stopCurrentAudio();
        // Clearing the singleton's listener ends download callbacks into this adapter.
        GroupAudioMsgDealing.getInstance().setLoadListener(null);
        audioPlayer.setOnPrepareListener(null);
        audioPlayer.setOnCompletionListener(null);
        audioPlayer.setOnErrorListener(null);
        // The player is released after its listeners are removed, so no callback arrives for a
        // released player.
        audioPlayer.release();

        if (recallCallBack != null) {
            recallCallBack = null;
        }

        // Pending red-packet replies then have no listener, and their UI code never runs.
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

        // Later callbacks that check activity for null, such as the red-packet replies, stop
        // there.
        activity = null;

    }

    /**
     * Reconciles the server echo of a message this adapter sent. The list copy is found by trace
     * id and taken out of sendMsgs; its active mark and role are corrected. The method returns
     * true when something changed or the image is a dice or rock-paper-scissors result.
     */
    @Override
    public boolean onReceivedSelfMsg(Message msg) {

        // An echo for a message not sent through this adapter returns false with no refresh.
        Message localMsg = sendMsgs.remove(msg.getTraceId());
        if (localMsg == null) {
            return false;
        }
        // localActiveMark holds the echo's mark and activeMark the list copy's, despite the names.
        boolean needUpdate = false;
        // 如果本地消息有标签但是返回信息没有标签，处理标签
        QHGroupMemberActiveMark localActiveMark = msg.getActiveMark();
        QHGroupMemberActiveMark activeMark = localMsg.getActiveMark();
        // The copy's mark is cleared with an empty string, which the row then shows as no mark.
        if (localActiveMark == null &&
                activeMark != null) {
            localMsg.setActiveMark("");
            needUpdate = true;
        }
        // The echo's text is stored on the copy, as addMessage does for new messages.
        if (localActiveMark != null &&
                activeMark == null) {
            String markTxt = msg.getActiveMarkText();
            localMsg.setActiveMark(markTxt);
            needUpdate = true;
        }
        // isSame decides when two marks count as different.
        if (localActiveMark != null &&
                activeMark != null &&
                !localActiveMark.isSame(activeMark)) {
            String markTxt = msg.getActiveMarkText();
            localMsg.setActiveMark(markTxt);
            needUpdate = true;
        }
        // 如果返回的消息中的角色和本地消息的角色不同，更新本地消息的角色
        boolean isRoleChange = false;
        // Roles compare by identity; any difference takes the server's role.
        if (msg.getRole() != localMsg.getRole()) {
            isRoleChange = true;
            localMsg.setRole(msg.getRole());
        }
        // Dice and rock-paper-scissors echoes always report true so their result is redrawn from
        // the server data.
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
        // The refresh is posted either way; the return value only tells the caller whether the
        // message itself changed.
        return needUpdate || isRoleChange || isDicePic;
    }

    //播放或者停止播放音频
    public void playOrStopAudio(Message message) {
        // Toggles playback for a voice message, keeping at most one body selected. e.g. tap A
        // plays A; tap B stops A and plays B; tap B again stops B and clears the selection. The
        // list is refreshed after every toggle.
        if (message == null || message.getBody() == null) {
            return;
        }

        AudioMeaasgeBody currentBody = (AudioMeaasgeBody) message.getBody();
        new StringBuilder().append("playOrStopAudio---").append(currentBody.toString());

        // A selected body means a clip may be playing; the cases below cover a tap on it and a tap
        // on another.
        if (currentAudioMeaasgeBody != null) {
            // Tapping the selected clip flips its flag; stopping it also clears the selection.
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
                // The old clip is stopped only if still playing, so a clip that ended is just
                // replaced.
                if (currentAudioMeaasgeBody.isPlay) {
                    currentAudioMeaasgeBody.isPlay = false;
                    audioPlayer.stopAudio(getAudioPath(currentAudioMeaasgeBody));
                    currentAudioMeaasgeBody = null;
                }

                // The new body flips from its own flag, so a body left marked playing would be
                // stopped instead.
                currentBody.isPlay = !currentBody.isPlay;
                if (currentBody.isPlay) {
                    currentAudioMeaasgeBody = currentBody;
                    playAudio((int) message.getMsgId(), currentBody);
                } else {
                    audioPlayer.stopAudio(getAudioPath(currentBody));
                }
            }

        } else {
            // With nothing selected the tapped body becomes current when it turns on.
            currentBody.isPlay = !currentBody.isPlay;
            if (currentBody.isPlay) {
                currentAudioMeaasgeBody = currentBody;
                playAudio((int) message.getMsgId(), currentBody);
            } else {
                audioPlayer.stopAudio(getAudioPath(currentBody));
            }

        }

        // The refresh redraws icons and animations from the bodies' isPlay flags.
        notifyDataSetChanged();
    }



    //更新
    public void refresh() {
        // Refreshes all rows; addMessage, removeMessage and updateConversation rely on callers to
        // do this.
        ALog.i("yuanyc", "refresh方法执行！！");
        notifyDataSetChanged();
    }

    /**
     * Removes the first message with this id and stops; no refresh.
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
        // Plain sends show the spinner and percentage.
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
     * Placeholder for a missing image; a null tag makes the image tap handlers return early.
     */
    public void setImageNull(ImageView view) {
        view.setBackgroundResource(R.drawable.default_image);
        view.setClickable(false);
        view.setTag(null);
    }

    /**
     * Card tips depend on this list, so every row is refreshed.
     */
    public void setLivingLiveIds(ArrayList<Long> ids) {
        this.mLivingLiveIds = ids;
        notifyDataChanged();
    }

    //消息长按事件，按消息类型弹出撤回/复制/删除菜单
    public void setMassageLongTouchEvent(final View itemView, final Message message) {

        // Fills and shows the shared popup by message type: text rows get recall, copy and delete;
        // media rows recall and delete; red packets, cards, image notices and gifts only delete.
        // Recall appears only for one's own settled messages within three minutes. Other types
        // show no menu.
        int type = message.getType().ordinal();
        boolean isNoticeAt = isNoticeAt(message);
        // The three-minute rule is computed once per press, before the type is known.
        boolean isShowReCallTimeOut = isShowReCallTimeOut(message);

        // The actions are built before the menu, and each captures this message for when it is
        // picked.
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
                // e.g. one's own text sent two minutes ago with status SUCCESS gets all three
                // entries.
                Resources localResources = activity.getResources();
                String[] textArray = {localResources.getString(R.string.recall_message), localResources.getString(R.string.copy_message), localResources.getString(R.string.delete_message)};
                int[] iconArray = {R.drawable.group_chat_icon_withdraw, R.drawable.group_chat_icon_copy, R.drawable.group_chat_icon_delete};
                Runnable[] listenerArray = new Runnable[]{reCall, copy, delete};
                // Received messages, @all messages, messages over three minutes old and unsettled
                // or failed sends lose the recall entry.
                if (message.getDirect() == Message.Direct.RECEIVE || isNoticeAt
                        || isShowReCallTimeOut
                        || message.getStatus() == Message.Status.FAIL || message.getStatus() == Message.Status.SENDING
                        || message.getStatus() == Message.Status.LOCAL_SAVED) {
                    localResources = activity.getResources();
                    textArray = new String[]{localResources.getString(R.string.copy_message), localResources.getString(R.string.delete_message)};
                    iconArray = new int[]{R.drawable.group_chat_icon_copy, R.drawable.group_chat_icon_delete};
                    listenerArray = new Runnable[]{copy, delete};
                }

                // The popup keeps the message so hideItemPopup can later tell whose menu is open.
                itemPopup.setTextArray(textArray);
                itemPopup.setListenerArray(listenerArray);
                itemPopup.setIconArry(iconArray);
                itemPopup.setMessage(message);
                itemPopup.show(itemView);
            return;
        }
        // 消息为语音、图片、视频
        if (type == Message.Type.VOICE.ordinal() || type == Message.Type.IMAGE.ordinal() || type == Message.Type.VIDEO.ordinal()) {
                // Media rows never offer copy.
                Resources localResources = activity.getResources();
                String[] textArray = {localResources.getString(R.string.recall_message), localResources.getString(R.string.delete_message)};
                int[] iconArray = {R.drawable.group_chat_icon_withdraw, R.drawable.group_chat_icon_delete};
                Runnable[] listenerArray = new Runnable[]{reCall, delete};

                // The same conditions as for text decide whether recall is offered.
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
            // These types use the plain delete string, not the delete-message one.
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
        
        // Gifts get the same delete-only menu.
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
        // Arms the one-shot callback fired by getView for this message id.
        this.firstUnReadMsgId = firstUnReadMsgId;
        this.unreadMessageCheckBack = unreadMessageCheckBack;
    }

    //展示图片
    public boolean showImageView(ChatImageView iv, Message message) {
        ALog.i("yuanyc", "showImageView展示图片方法执行");

        // 定义内存缓存中的key,便于读取图片
        String tinyPath;
        // Shows an image thumbnail from the byte cache, or reads it in the background and fills
        // the view when done. The cache key is the local thumbnail path for sent images and the
        // received thumbnail path otherwise.
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return false;
        }

        // Sent images are keyed by their local file, received ones by the stored thumbnail path.
        if (Message.Direct.SEND == message.getDirect()) {
            tinyPath = body.getTinyLocalPath();
        } else {
            tinyPath = body.getTinyPath();
        }

        // 内存缓存中读取图片
        byte[] datas = ImageCacheManager.getTinyCaches(tinyPath);
        // A cache hit decodes, sizes the view to the bitmap and sets the tap handler
        // synchronously.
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
        // The captured key is also the file path read in the background.
        final String key = tinyPath;
        // The file is read off the main thread, and results are posted to GlobalUtils' handler.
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
                // Cached so the next bind of this image takes the synchronous branch.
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
                        // During the first load, late images ask the controller to keep new rows
                        // in view.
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
        // true means display started; the async path may still end with the placeholder.
        return true;
    }

    /**
     * Must cover every view type getItemViewType returns except -1, which the list treats as
     * ignore.
     */
    @Override
    public int getViewTypeCount() {
        return 23;
    }

    /**
     * Shows a locally sent GIF from its thumbnail file at the size ImageUtils.calcWidthHeight
     * gives, without Glide's default transformation so frames are not cropped.
     */
    public boolean showImageViewLocalGif(CutImageView ivCut,ImageView imageView, final Message message) {
        ALog.i("yuanyc", "showImageView展示图片方法执行");
        ImageMessageBody imgBody = (ImageMessageBody)message.getBody();
        if (imgBody == null) {
            return false;
        }

        String tinyLocalPath = imgBody.getTinyLocalPath();
        // The thumbnail path must be non-null; an empty path still yields a file URI that just
        // fails to load.
        Uri localUri = Uri.fromFile(new File(tinyLocalPath));
        ImageUtils.calcWidthHeight(imgBody);

        ViewGroup.LayoutParams params = getImageViewLayoutParams(ivCut,
                imgBody.getWidth(),
                imgBody.getHeight());

        ivCut.setLayoutParams(params);
        ivCut.setClickable(false);
        new StringBuilder().append("showImageViewLocalGif,uri:").append(localUri.toString());
        // Loading by URI string makes Glide read the file directly.
        GlideApp.with(imageView).load(localUri.toString()).dontTransform().into(imageView);
        return true;
    }

    /**
     * Stops the clip of one voice message by its path; the selection and isPlay flag are left as
     * they are.
     */
    public void stopAudioByMessage(Message m) {

        if (m == null || m.getBody() == null)
            return;
        // Only voice messages have audio to stop.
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
     * Stops and deselects the current clip; the list is refreshed only if it was playing, and the
     * selection is cleared either way.
     */
    public void stopCurrentAudio() {
        if (currentAudioMeaasgeBody != null && currentAudioMeaasgeBody.isPlay) {
            currentAudioMeaasgeBody.isPlay = false;
            audioPlayer.stopAudio(getAudioPath(currentAudioMeaasgeBody));
            notifyDataSetChanged();

        }
        // Cleared even when nothing was playing, so a pending download result finds no match in
        // onLoadResult.
        currentAudioMeaasgeBody = null;
    }

    /**
     * Stops a clip by path without touching the selection.
     */
    public void stopLocalAudio(String localUrl) {
        audioPlayer.stopAudio(localUrl);
    }

    /***
     * 用会话的消息列表替换当前消息
     * @param conversation
     * @param mark
     */
    public void updateConversation(Conversation conversation,String mark) {
        // Replaces the list with a copy of the conversation's messages. The host callback sees the
        // new list only on the first load, and no refresh is done here.
        StringBuilder sb = new StringBuilder();
        sb.append("--MessageAdapter--updateConversation--1-Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
        sb.append("--MessageAdapter--updateConversation--1-isInMainThread()-->>" + Tools.isInMainThread());

        List<Message> msgList_new = new ArrayList<>();

        // copyMsgList fills a new list, so later changes to the conversation do not alter the
        // adapter's list.
        conversation.copyMsgList(msgList_new);

        ALog.i("wjw03", "--MessageAdapter--updateConversation--mark->>"+mark);
        ALog.i("wjw03", "--MessageAdapter--updateConversation--msgList_new.size())-2->>"+msgList_new.size());

        // Only the first load, when the adapter was empty, asks the host which lives are on.
        if (getCount() == 0 && mCallback != null) {
            mCallback.getIsLiving(msgList_new);
        }
        // The swap happens after the callback, so the callback can read the new list before it is
        // shown.
        msgList = msgList_new;

    }

    /**
     * Resends the message shown in an existing row, using that row's views. It refreshes the
     * holder's progress, status, name and avatar views from the view, sends with the resend flag,
     * and redraws the timestamp.
     */
    public void updateItemView(View view, int position, final Message item) {
        ALog.i("yuanyc", "updateView方法执行！！");
        ALog.i("yuanyc", "view的值：" + view);
        ALog.i("yuanyc", "message的值：" + item);
        if (view == null | item == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Images keep progress in the picture layout's bar, other types in the sending spinner.
        holder.pb = null;
        if (item.getType() == Message.Type.IMAGE) {
            holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
        } else {
            holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
        }
        holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
        holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
        holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);
        holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);

        // The resend flag means completion updates only this row's holder, without a full refresh.
        sendMsgInBackground(item, holder, true);
        showTimestamp(item, position, view);
    }

    /**
     * 更新单条消息的 cell 数据
     * @param listView listView
     * @param msgId msgId
     */
    public void updateSingleRow(ListView listView, long msgId) {
        // Rebinds the visible row of one message in place, if it is on screen; off-screen rows are
        // left to the next refresh.
        StringBuilder sb = new StringBuilder();
        sb.append("--updateSingleRow--id:").append(msgId);
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();

            // Positions run from first to last visible inclusive, e.g. 10 to 14.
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

                // getChildAt counts from the first visible row, so position 12 with first 10 is
                // child 2.
                View v = listView.getChildAt(pos - start);
                getView(pos - 1, v, listView);
                break;
            }
        }
    }

    /**
     * Null for a missing list or an out-of-range position.
     */
    @Override
    public Message getItem(int position) {
        if (null == msgList) {
            return null;
        }
        return getMessage(position);
    }

    /**
     * Row ids are positions, so they change whenever rows are added or removed above.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Starts an asynchronous send: status views are reset, the message is set to CREATE and passed
     * to QChatKitAgent.asyncSendMsg, then recorded in sendMsgs for the echo and reported to
     * analytics.
     */
    public void sendMsgInBackground(final Message message,
                                    final ViewHolder holder, boolean isResend, boolean lastMsgSuperScript) {
        ALog.i("yuanyc", "sendMsgInBackground方法执行！！");
        ALog.i("yuanyc", "isResend的值：" + isResend);
        if (holder.staus_iv != null) {
            holder.staus_iv.setVisibility(View.GONE);
        }
        // lastMsgSuperScript hides the spinner and percentage; it is true only for dice and
        // rock-paper-scissors results.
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
        // The message is set to CREATE before sending; rows rebound before a status arrives see
        // CREATE.
        message.setStatus(Message.Status.CREATE);
        message.getBody();

        //异步发消息
        QChatKitAgent.asyncSendMsg(message, new SendMsgInBackgroundCallback(this, message, holder, isResend));

        // Status updates reach the adapter through a posted runnable, so when this runs on the
        // main thread the map entry exists before they are handled.
        sendMsgs.put(message.getTraceId(), message);
        // Every send is reported, including resends and the automatic sends from binds.
        eventGroupChat(message);
    }

    /**
     * Send status callback that keeps the adapter and holder only weakly, so an unfinished send
     * does not keep the chat screen alive.
     */
    private static class SendMsgInBackgroundCallback implements QChatKitAgent.MsgStatusCallback {
        /**
         * The list's own message instance, held strongly so its status can be updated once the
         * send settles.
         */
        private Message message;
        /**
         * A row recycled or dropped before the result arrives lets this reference clear, and the
         * update is skipped.
         */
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
            // A null update is ignored.
            if (msg == null)
                return;
            // Updates are moved to the main thread before any view is touched.
            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final MessageAdapter parent = weakParent.get();
                        final ViewHolder holderRoot = holder.get();
                        // Once the adapter or holder has been collected the update is dropped.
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
     * Stops the current clip only when its remote URL matches, e.g. when that message is deleted
     * or recalled elsewhere.
     */
    public void stopCurrentAudio(String remoteUrl) {
        if (remoteUrl == null || currentAudioMeaasgeBody == null)
            return;

        // Comparison uses TextUtils.equals, so an empty remote URL on the current body matches
        // only an empty argument.
        if (!TextUtils.equals(remoteUrl, currentAudioMeaasgeBody.remoteUrl))
            return;

        stopCurrentAudio();
    }

    /**
     * Per-row cache of child views plus the identity getView compares when reusing a row. View
     * fields are null unless createViewByMessage or updateItemView set them for the row's type.
     */
    public static class ViewHolder {

        /**
         * Direction, type and noticeAction decide in getView whether a recycled view can be
         * reused.
         */
        public Message.Direct direct;
        public Message.Type MessageType;
        public String TraceId ;
        public int Position;

        /**
         * 1 for the new-member notice card layout, 0 otherwise; holders built for other types keep
         * 0.
         */
        public int noticeAction;

        /**
         * tv changes role by type: chat text, image or video percentage, red-packet title, card
         * title, recall text or notice text.
         */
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
}
