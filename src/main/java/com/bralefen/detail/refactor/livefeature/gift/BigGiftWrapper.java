/*
 * Queues live-room chat gifts and plays their big effects one at a time on the main thread. Each
 * effect goes to one of four paths: a PNG controller, a FaceU, 3D or virtual render requested
 * through the wrapper listener, a render-engine GiftWidget fed by the PNG controller callbacks, or
 * a fallback picture animation with a broadcast or left-side title banner. addChatGift inserts
 * each gift by priority and starts the head of the queue if nothing is playing; finishing
 * callbacks mostly go through scheduleNextGift, which posts MSG_LOAD_NEXT so loadNextGift pulls
 * the next gift. A separate full-screen queue is served before the normal queue and is drained
 * through onFullScreenFinished and MSG_SHOW_FULLSCREEN_ANIM. isAnimDoing keeps one effect running
 * at a time, and a 90-second timeout moves the queue on when no end callback arrives.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.cloudcontrol.bean.WorldRedPacketSkinConfigInfo;
import com.bralefen.cloudcontrol.bean.WorldRedPacketSkinConfigManager;
import com.bralefen.detail.gift.LegacyGiftPlaybackTelemetry;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener;
import com.bralefen.detail.watch.live.core.PKEffectController;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.editvideo.sdk.BaseProc;
import com.bralefen.env.WidgetZorder;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.view.GiftBroadAnimAware;
import com.bralefen.gift.view.GiftBroadcastListener;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.snackbar.ActivityUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.gift.GiftRenderPlayList;
import com.bralefen.video_render.widget.GiftWidget;
import com.bralefen.views.VoteSurface;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.bribenor.FaceUBaseSurface;
import com.lorriro.media.LorriRoContextSingleton;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the effect callback, handler target, view next-gift listener, vote-surface particle
 * callback and PNG listener all at once, so every finishing signal from those collaborators lands
 * in this object.
 */
public class BigGiftWrapper implements EffectAnimCallback, WeakHandler.IHandler, BigGiftView.LoadNextBigGiftListener, VoteSurface.playFullParticleAnimCallBack, PngGiftController.PngGiftListener {
    /**
     * Message codes for the WeakHandler, dispatched in handleMessage: the timeout forces the next
     * gift, load-next advances the queue, repeat re-checks a random-repeat chain, and
     * show-fullscreen pops the finished full-screen gift.
     */
    private static final int MSG_ANIM_TIMEOUT = 606;
    private static final int MSG_LOAD_NEXT = 505;
    private static final int MSG_REPEAT_GIFT = 709;
    private static final int MSG_SHOW_FULLSCREEN_ANIM = 707;

    /**
     * In milliseconds (90 s); scheduleAnimTimeout re-arms it for every started effect, and
     * MSG_LOAD_NEXT or a sprite end removes it.
     */
    private static final long ANIMATION_TIMEOUT = 90000L;
    /**
     * Inserts into and polls of giftQueue take this lock; addChatGift and the other synchronized
     * methods additionally lock on this object.
     */
    private Object queueLock;
    /**
     * Set through setAccepting; while false, gifts are still queued but loadNextGift, addChatGift
     * and the full-screen handler do not start them.
     */
    private AtomicBoolean canPlay = new AtomicBoolean();
    /**
     * Set by startGiftAnim once it accepts a gift and cleared by loadNextGift or resetQueues;
     * canAnim refuses new gifts while it is set, and loadNextGift(false) returns early while it is
     * clear, which turns repeated end callbacks into a single advance.
     */
    public AtomicBoolean isAnimDoing = new AtomicBoolean(false);

    private BigGiftWrapperListener wrapperListener;
    private GiftBroadcastViewDelegate broadcastDelegate;
    private VoteSurfaceDelegate voteDelegate;
    private BigGiftView view;

    /**
     * Normal effect queue; gifts flagged isFirstPriority sit at its head, and the insertion
     * helpers skip over them.
     */
    private LinkedList<ChatGift> giftQueue;
    //全屏礼物队列
    private LinkedList<ChatGift> fullScreenQueue;

    private WeakHandler handler;
    private String title;
    private String animPic;
    private String giftId;
    private long amount;

    /**
     * Created lazily by showGiftWidget and reused for later gifts; hideGiftWidget stops it and
     * removes it from the render engine, and destroy drops the reference.
     */
    GiftWidget giftWidget;
    /**
     * Once the FaceU files are found ready, this stays true and showGiftWidget stops asking the
     * dynamic loader again.
     */
    private boolean faceUResourcesReady;
    /**
     * Pause state from setGiftPaused, handed to the broadcast banner on each setGift.
     */
    private boolean stopped;

    /**
     * When false, addChatGift also drops 3D and effect-virtual gifts meant for someone else,
     * provided the anchor supports FaceU.
     */
    private boolean allow3DGift = true;
    private boolean enabled = true;
    private boolean visible = true;


    /**
     * Together with the next two fields, tracks the current send-together round: the receiver uid,
     * the sprite index within the round and the time of the last gift, all maintained by
     * updateSendTogetherIndex and passed to showSpriteGift.
     */
    private String sendTogetherUid = "";//礼物一起送的刷新性
    private int sendTogetherIndex = 0;//礼物一起送的刷新性
    private long sendTogetherTime = 0;//礼物一起送的刷新性

    private BigGiftPlayListener playListener = null;
    public volatile boolean soDownloading = false;
    private boolean soInited;
    /**
     * Highest effect_repeat_num seen per repeatId; addChatGift drops a gift whose number is lower
     * than the stored one. It is cleared in resetQueues, and by loadNextGift once it holds more
     * than 100 entries while idle.
     */
    private HashMap<String, Integer> repeatCountMap;
    /**
     * Non-empty only while a random-repeat chain is being shown on the left banner;
     * checkRepeatGift keeps polling while it is set, and loadNextGift and scheduleNextGift clear
     * it.
     */
    private volatile String repeatId = "";
    /**
     * The gift being shown; startGiftAnim and prepareGift set it, and banners, timeouts and error
     * reports read it.
     */
    private ChatGift currentGift;
    private boolean hasPkPlayer = false;
    private boolean isLinkRoom = false;
    /**
     * Colours indexed by pkNo - 1, which buildTitle clamps to 1 or 2, to tint the receiver's name
     * in a PK title.
     */
    private int[] colors = new int[]{Color.parseColor("#ff55c1"), Color.parseColor("#00b1ef")};
    /**
     * Set when a gift could not start because playListener asked to wait, or by requestNextGift;
     * resumePending consumes it.
     */
    private AtomicBoolean pendingNext;
    /**
     * True from the moment the PNG controller accepts a gift until onShowSuccessed, a sprite end
     * or checkPngPlaying2 clears it.
     */
    private boolean pngPlaying = false;
    private PngGiftController pngController;
    /**
     * Built alongside title in buildTitle; only the PK branch adds a colour span, so the other
     * branches hold plain text.
     */
    private SpannableString titleSpan;
    private GiftListener giftListener;
    /**
     * Mirrors the last value passed to setLeftAnimVisible.
     */
    private boolean leftAnimShowing = false;

    private BigGiftLeftAnimVisibilityListener leftAnimVisibilityListener;
    private GiftBroadAnimAware broadAnimAware;
    private BigGiftShowListener showListener;
    private boolean anchorSupportsFaceU;
    /**
     * Maps a skin id, as a string, to its JSON config. It is read once in the constructor and used
     * by the red-packet full-screen path.
     */
    private Map<String, String> skinConfigs;
    private AnimCaptureCallback captureCallback;

    LeftAnimDelegate leftAnimDelegate;

    /**
     * leftAnimDelegate must not be null, because it is muted unconditionally. The constructor also
     * registers this object as the view's next-gift listener and as the vote surface's particle
     * callback, and creates the PNG controller with this object as its listener.
     */
    public BigGiftWrapper(BigGiftView view, GiftBroadcastViewDelegate BroadcastDelegate,
                          VoteSurfaceDelegate eventSurfaceFullDelegate,
                          LeftAnimDelegate leftAnimDelegate,
                          BigGiftPlayListener playListener) {
        this.queueLock = new Object();
        this.giftQueue = new LinkedList();
        this.fullScreenQueue = new LinkedList();
        // Bound to the main looper, so timeouts, next-gift loads and repeat checks run on the UI
        // thread no matter which thread posted them.
        this.handler = new WeakHandler(this, Looper.getMainLooper());

        this.faceUResourcesReady = false;
        this.stopped = false;
        this.allow3DGift = true;
        this.enabled = true;
        this.visible = true;
        this.sendTogetherUid = "";
        this.sendTogetherIndex = 0;
        this.sendTogetherTime = 0L;
        this.playListener = null;
        this.soDownloading = false;
        this.soInited = false;
        this.repeatCountMap = new HashMap();
        this.repeatId = "";
        this.hasPkPlayer = false;
        this.isLinkRoom = false;
        this.colors = new int[]{Color.parseColor("#ff55c1"), Color.parseColor("#00b1ef")};
        this.pendingNext = new AtomicBoolean(false);
        this.pngPlaying = false;
        this.giftListener = new GiftListener();
        this.leftAnimShowing = false;
        this.playListener = playListener;
        this.view = view;
        this.broadcastDelegate = BroadcastDelegate;
        this.voteDelegate = eventSurfaceFullDelegate;
        pngController = new PngGiftController(this);

        if (this.view != null) {
            this.view.setLoadNextBigGiftListener(this);
        }

        if (this.voteDelegate != null) {
            this.voteDelegate.setPlayFullParticleAnimCallBack(this);
        }

        canPlay.set(true);
        leftAnimDelegate.setSoundOpen(false);
        this.leftAnimDelegate = leftAnimDelegate;

        // Parsed once here, so skin configs saved to preferences later are not seen by this
        // instance.
        skinConfigs = JSONUtils.toMap(PreferenceManagerLite.getWorldRedpacketSkinConfig());

    }


    /**
     * True when the gift has PK info with a supported player and its property does not ask to hide
     * repeat gifts; in that case the left banner names the receiver instead of using the built
     * title. chatBean.mGiftBean must not be null.
     */
    private boolean isPkReceiverGift(ChatGift chatBean) {
        GiftRelativeInfo info = chatBean.mGiftBean.relativeInfo;
        int noPkHint = 0;
        if (info != null) {
            GiftPropertyBean propertyBean = info.property;
            if (propertyBean != null) {
                noPkHint = propertyBean.isHideRepeatGift() ? 1 : 0;
            }
        }
        return chatBean.mPkInfo != null && chatBean.mPkInfo.hasSupportPlayer() && noPkHint == 0;
    }

    /**
     * Runs on MSG_REPEAT_GIFT while a random-repeat chain is showing. If the queue head belongs to
     * the same chain, it is pulled out and shown on the left banner only, without a new effect,
     * and the check is reposted every repeatDelay. An empty repeatId stops the loop; waiting
     * full-screen gifts pause it without a repost.
     */
    private void checkRepeatGift() {
        if(TextUtils.isEmpty(repeatId)){
            handler.removeMessages(MSG_REPEAT_GIFT);
            return;
        }
        if (fullScreenQueue.size() > 0) {
            return;
        }

        ChatGift bean = giftQueue.peek();
        if (bean != null && canPlay.get() && isLeftAnimMode()) {
            try {
                // A gift without relativeInfo throws here; the catch logs it and the check is
                // still rescheduled below.
                if (TextUtils.equals(bean.mGiftBean.relativeInfo.repeatId, repeatId)) {
                    synchronized (queueLock) {
                        giftQueue.poll();
                    }
                    LogManager.getInstance().log("BigGiftWrapper", "do manghe lianji = " + bean.mGiftBean.giftname + ",队列个数：" + giftQueue.size());
                    showSendTogetherGift(bean);
                }
            } catch (Exception ex) {
                LogManager.getInstance().logException("BigGiftWrapper",ex);
                ex.printStackTrace();
            }
            handler.removeMessages(MSG_REPEAT_GIFT);
            handler.sendEmptyMessageDelayed(MSG_REPEAT_GIFT, repeatDelay);
        }

    }

    /**
     * Static, so one value is shared by every instance. showLeftAnim overwrites it from the gift's
     * random_gift_repeat_duration, with a floor of 200 ms.
     */
    private static long repeatDelay = 300L;

    /**
     * Chosen by the host: with left mode, titles go to leftAnimDelegate; without it, they go to
     * the broadcast banner.
     */
    public boolean isLeftAnimMode() {
        return wrapperListener != null && wrapperListener.useLeftBigAnim();
    }

    /**
     * Returns true only once SLEntry is loaded and the LorriRo context is initialised. If the
     * files are missing, it starts one download and returns false, so the triggering gift is
     * dropped. A loadLibrary failure is only logged; init decides soInited.
     */
    private boolean ensureSoLoaded() {
        if (!soInited) {
            List<String> list = Arrays.asList(FilesWishList.SL_ENTRY_FILES);
            if (DynamicLoaderMgr.getInstance().isFilesReady(list)) {
                try {
                    System.loadLibrary("SLEntry");
                } catch (Throwable e) {
                    LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so已经存在 throwable1:" + e);
                }
                try {
                    LorriRoContextSingleton.init(BaseProc.getRootDir() + "LorriRo" + File.separator, 2, 4, 5 * 1024 * 1024, 5);
                    soInited = true;
                    LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so已经存在  isSLEntrySoInited：" + soInited);
                } catch (Throwable e1) {
                    LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so已经存在 throwable2:" + e1);
                    return soInited;
                }
                return soInited;
            } else {
                LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so需要下载 isSoDownloading：" + soDownloading);
                // Only one download runs at a time; any gift arriving during it is rejected rather
                // than held.
                if (this.soDownloading) {
                    return false;
                }

                this.soDownloading = true;
                // Each SL_ENTRY file is requested with the same value in the map handed to
                // downloadFiles.
                HashMap<String, Integer> h = new HashMap<>();
                for (String temp : FilesWishList.SL_ENTRY_FILES) {
                    h.put(temp, 100);
                }
                DynamicLoadListener apmLogListener = new DynamicLoadListener() {
                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onComplete(boolean isSuccess, CompleteType type) {
                        // Clears the download flag first, so a failed download can be retried by
                        // the next send-together gift. A success loads and initialises the library
                        // here, but gifts rejected earlier are not re-queued.
                        soDownloading = false;
                        if (isSuccess) {
                            try {
                                System.loadLibrary("SLEntry");
                                LorriRoContextSingleton.init(BaseProc.getRootDir() + "LorriRo" + File.separator, 2, 4, 5 * 1024 * 1024, 5);
                                soInited = true;
                                LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so下载成功 isSLEntrySoInited：" + soInited + ",isSoDownloading:" + soDownloading);
                            } catch (Throwable e) {
                                LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so下载成功 throwable3:" + e);
                            }
                        } else {
                            LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so下载失败");
                        }
                    }
                };
                DynamicLoaderMgr.getInstance().downloadFiles(apmLogListener, h);
                LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 so下载中...");
                return false;
            }
        }
        // Once initialised, later calls return at once without checking the files again.
        return true;
    }

    /**
     * Scans the gifts that are not first priority. It returns the index before the first gift of
     * the same chain with a higher repeat number, or the first gift of another chain after the run
     * of this chain; if the chain is playing now, it returns the first gift of another chain. It
     * returns -1 to append. Example: [P, A#1, B, A#3] with new A#2 returns 2, giving [P, A#1, A#2,
     * B, A#3].
     */
    private int findRepeatInsertPosition(@NonNull ChatGift chatBean) {
        try {
            int size = giftQueue.size();
            // This local shadows the repeatId field, which is still read through this.repeatId on
            // the next line.
            String repeatId = chatBean.mGiftBean.relativeInfo.repeatId;
            boolean addRepeatGift = TextUtils.equals(this.repeatId, repeatId);
            for (int index = 0; index < size; index++) {
                ChatGift temp = giftQueue.get(index);
                if (!temp.isFirstPriority) {
                    if (TextUtils.equals(temp.mGiftBean.relativeInfo.repeatId, repeatId)) {
                        if (temp.mGiftBean.relativeInfo.effect_repeat_num > chatBean.mGiftBean.relativeInfo.effect_repeat_num) {
                            return index;
                        } else {
                            addRepeatGift = true;
                        }
                    } else {
                        if (addRepeatGift) {
                            return index;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().logException(GiftShowManager.Companion.getTAG(),e);
        }
        return -1;
    }

    /**
     * Scans up to the first normal gift. It inserts after the last send-together gift for the same
     * receiver, else after the last one for another receiver, else after the priority gifts when
     * the queue holds no normal gift, else at the first normal gift. Example: [P, S(r1), S(r2), N]
     * places a new r1 gift at 2 and an r3 gift at 3; an empty queue gives 0. The result never
     * exceeds the queue size.
     */
    private int findSendTogetherInsertPosition(@NonNull ChatGift chatBean) {
        int insertPosition = -1;//插入的位置
        int lastPriorityGiftPos = -1;//最后一个一起送优先礼物位置
        int lastSameReceiverSendTogetherGiftPos = -1;//最后一个一起送相同主播礼物的位置
        int lastDiffReceiverSendTogetherGiftPos = -1;//最后一个一起送不同主播礼物的位置
        int firstNormalGiftPos = -1;//第一个普通礼物的位置
        String receiverUid = "";
        try {
            int size = giftQueue.size();
            receiverUid = chatBean.getReceiverUid();
            for (int i = 0; i < size; i++) {
                ChatGift temp = giftQueue.get(i);
                if (temp.isFirstPriority) {
                    lastPriorityGiftPos = i;
                } else if (!temp.isSendTogetherGift()) {
                    //找到普通礼物 就不再向后面找了
                    firstNormalGiftPos = i;
                    break;
                } else if (TextUtils.equals(receiverUid, temp.getReceiverUid())) {
                    lastSameReceiverSendTogetherGiftPos = i;
                } else {
                    lastDiffReceiverSendTogetherGiftPos = i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogManager.getInstance().log("gift", "addChatGift sendTogether receiverUid:" + receiverUid +
                ",lastPriorityGiftPos:" + lastPriorityGiftPos +
                ",lastSameReceiverSendTogetherGiftPos:" + lastSameReceiverSendTogetherGiftPos +
                ",lastDiffReceiverSendTogetherGiftPos:" + lastDiffReceiverSendTogetherGiftPos +
                ",firstNormalGiftPos:" + firstNormalGiftPos);

        if (lastSameReceiverSendTogetherGiftPos != -1) {
            insertPosition = lastSameReceiverSendTogetherGiftPos + 1;
        } else if (lastDiffReceiverSendTogetherGiftPos != -1) {
            insertPosition = lastDiffReceiverSendTogetherGiftPos + 1;
        } else if (firstNormalGiftPos == -1) {//说明队列里面全是优先礼物
            insertPosition = lastPriorityGiftPos + 1;
        } else {
            insertPosition = firstNormalGiftPos;
        }

        LogManager.getInstance().log("gift", "addChatGift sendTogether size:" + giftQueue.size() +
                ",receiverUid:" + receiverUid +
                ",insertPosition:" + insertPosition);
        return insertPosition;
    }

    /**
     * Clears the normal queue, the repeat counts, the PNG controller and the view, and clears
     * isAnimDoing so that the next addChatGift can start a gift at once.
     */
    public void resetQueues() {
        if (view != null) view.clearAnimation();
        if (giftQueue != null) {
            int size = giftQueue.size();
            if(size > 0){
                // The stack trace is logged only when queued gifts are actually discarded.
                LogManager.getInstance().log("BigGiftWrapper", "清除队列：" + size +","+ LivingLog.getStackTrace());
            }else {
                LogManager.getInstance().log("BigGiftWrapper", "清除队列：" + size);
            }
            giftQueue.clear();
        }
        if (repeatCountMap != null) repeatCountMap.clear();
        if (pngController != null) pngController.clear();
        if (view != null) view.clear();
        isAnimDoing.set(false);
    }


    public int getQueueSize() {
        return giftQueue != null ? giftQueue.size() : 0;
    }


    /**
     * Uses ignoreCheck so the deferred load runs even though no effect is marked as running.
     */
    public void resumePending() {
        if (pendingNext.get()) {
            pendingNext.set(false);
            loadNextGift(true);
        }
    }

    public boolean isLeftAnimShowing() {
        return leftAnimShowing;
    }

    public void setAnchorSupportsFaceU(boolean anchorSupportsFaceU) {
        this.anchorSupportsFaceU = anchorSupportsFaceU;
    }


    /**
     * Clears the repeat chain, then moves on only if an effect was running or ignoreCheck is set.
     * Full-screen gifts take precedence and are only peeked here; MSG_SHOW_FULLSCREEN_ANIM pops
     * them after they finish. A normal gift leaves the queue only when startGiftAnim accepts it.
     * With nothing to play, the left banner is hidden.
     */
    public void loadNextGift(boolean ignoreCheck) {
        repeatId = "";
        LogManager.getInstance().log("BigGiftWrapper", "bigGift, loadNextBig, mIsAnimDoing:" + isAnimDoing.get());
        if (isAnimDoing.get()) {
            isAnimDoing.set(false);
        } else if (!ignoreCheck) {
            return;
        }
        // isAnimDoing is already cleared at this point, so a later resumePending must pass
        // ignoreCheck to get past the check above.
        if (playListener != null && playListener.shouldWait()) {
            playListener.onWaiting();
            return;
        }
        if (fullScreenQueue.size() > 0) {
            ChatGift bean = fullScreenQueue.peek();
            if (bean != null && !TextUtils.isEmpty(bean.fullScreenAnimUrl)) {
                loadFullScreenAnim(bean);
            }
        } else {
            ChatGift chatBean = giftQueue.peek();
            if (chatBean != null && canPlay.get()) {
                if (startGiftAnim(chatBean)) {
                    synchronized (queueLock) {
                        giftQueue.poll();
                        LogManager.getInstance().log("BigGiftWrapper", "loadNextBig: 队列个数：" + giftQueue.size());
                    }
                }
            } else {
                // An idle queue is the only point where an oversized repeat map is trimmed; 100
                // entries is the threshold.
                if (repeatCountMap != null && repeatCountMap.size() > 100) {
                    repeatCountMap.clear();
                }
                setLeftAnimVisible(false);
            }
        }
    }

    private boolean isPkEffectHidden() {
        return wrapperListener == null ? false : wrapperListener.isHideAllPkEffect();
    }

    /**
     * Refuses while another effect runs. Otherwise it marks the wrapper busy and tries, in order,
     * the PNG controller, a virtual PK render, then playFaceUEffect, which falls back to the
     * picture animation. A gift missing its gift or author bean also returns true, so callers poll
     * it and it is discarded.
     */
    private boolean startGiftAnim(ChatGift chatBean) {
        if (!canAnim(chatBean)) {
            return false;
        }
        if (chatBean != null && chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {

            isAnimDoing.set(true);
            // Copies the nested property up so that later readers of mGiftBean.property, such as
            // the PK-hidden checks and the repeat delay, see it.
            if (chatBean.mGiftBean.property == null) {
                if (chatBean.mGiftBean.relativeInfo != null && chatBean.mGiftBean.relativeInfo.property != null) {
                    chatBean.mGiftBean.property = chatBean.mGiftBean.relativeInfo.property;
                }
            }
            LogManager.getInstance().log("BigGiftWrapper",
                    "bigGift, doBigAnim, giftId:" + chatBean.mGiftBean.giftid
                            + ", giftName:" + chatBean.mGiftBean.giftname
                            + ", senderId:" + chatBean.mAuthorBean.getUid() + " - " + chatBean.mGiftBean.isVirtualPKGift());
            if (view != null) {
                view.prepare();
            }
            // The PNG path is tried only when a wrapper listener is attached; on success it skips
            // prepareGift and relies on the timeout or the widget callbacks to finish.
            if (wrapperListener != null) {
                currentGift = chatBean;
                GiftUtil.setCurrentGift(currentGift);
                if (pngController.showGift(chatBean)) {
                    LogManager.getInstance().log("BigGiftWrapper", "mPngGiftController.showGift(chatBean)");
                    pngPlaying = true;
                    scheduleAnimTimeout();
                    return true;
                }
            }
            // Builds the title, animPic, giftId and amount before any effect starts, because the
            // fallback playTransAnim and the banners read these fields.
            prepareGift(chatBean);
            if (HardwareSupport.useFaceU()
                    && chatBean.mGiftBean.relativeInfo != null
                    && chatBean.mGiftBean.isVirtualPKGift()) {
                RenderGiftInfo renderInfo = new RenderGiftInfo(chatBean);
                wrapperListener.doVirtualPK(renderInfo, this, captureCallback);
                scheduleAnimTimeout();
                return true;
            } else {
                return playFaceUEffect(chatBean);
            }
        } else {
            LogManager.getInstance().log("BigGiftWrapper", "bigGift, canAnim, chatBean.giftInfo or chatBean.sender  is null:");
        }

        return true;
    }

    /**
     * Defaults to 2 plays. An empty faceuRepeatNum gives 1 for interactive gifts, a numeric string
     * is used as given, and text that does not parse keeps 2 even for interactive gifts. Examples:
     * "3" gives 3, empty with interactive gives 1, "x" gives 2.
     */
    private int getFaceUCount(GiftPropertyAndroid androidp) {
        int num = 2;
        if (TextUtils.isEmpty(androidp.faceuRepeatNum)) {
            if (androidp.isInteractive()) {
                num = 1;
            }
        } else {
            try {
                num = Integer.parseInt(androidp.faceuRepeatNum);
            } catch (Exception e) {
                //
            }
        }
        return num;
    }

    /**
     * Dispatches to the wrapper listener only when FaceU hardware, listener support and
     * relativeInfo are all present. When the receiver is the current user, FaceU, interactive, 3D
     * and effect-virtual gifts all render; for other receivers, only 3D and effect-virtual gifts
     * do. Anything not dispatched falls through to playTransAnim, so the method always returns
     * true.
     */
    private boolean playFaceUEffect(ChatGift chatBean) {
        boolean faceUtoMe = false;
        boolean toMe = chatBean != null
                && chatBean.mReceiver != null
                && chatBean.mReceiver.getUid() != null
                && chatBean.mReceiver.getUid().equals(UserUtilsLite.getUserId());
        GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
        String senderId = chatBean.mAuthorBean != null ? chatBean.mAuthorBean.uid : "";
        LogManager.getInstance().log("BigGiftWrapper", "faceU, doLocalEffect, giftId:" + giftId + ", title:" + title + ", useFaceU:" + HardwareSupport.useFaceU() + ", senderId:" + senderId);
        if (HardwareSupport.useFaceU() && wrapperListener != null && wrapperListener.isSupportFaceU() && relativeInfo != null) {
            GiftPropertyBean p = relativeInfo.property;
            if (p != null && p.property_android != null) {
                GiftPropertyAndroid androidp = p.property_android;
                if (toMe) {
                    if (androidp.isFaceU() || androidp.isInteractive() || androidp.is3DGift() || androidp.iseffectVirtualGift()) {
                        if (androidp.effect != null) {
                            GiftEffectModel model = androidp.effect.toEffectModel();
                            // Interactive effects carry the gift's interactive_info into the model
                            // handed to doFaceUGift.
                            if (androidp.isInteractive()) {
                                model.interactiveInfo = chatBean.mGiftBean.interactive_info;
                            }
                            String url = model.url;
                            // A destroyed host leaves faceUtoMe false, so the gift shows the
                            // fallback picture animation instead.
                            if (!wrapperListener.isDestroyed()) {
                                LogManager.getInstance().log("BigGiftWrapper", "faceU, before doRandomFaceU, giftId:" + giftId + ", title:" + title + ", pic:" + url);
                                scheduleGiftOptTime(url);
                                if (androidp.is3DGift()) {
                                    // With 3D gifts disabled in preferences, the picture animation
                                    // is shown and the method returns before any timeout is armed
                                    // here; playTransAnim arms its own.
                                    if (!PreferenceManager.is3DGiftEnabled()) {
                                        playTransAnim();
                                        return true;
                                    }
                                    RenderGiftInfo renderInfo = new RenderGiftInfo(chatBean);
                                    wrapperListener.do3DGift(renderInfo, this, captureCallback);
                                } else if (androidp.iseffectVirtualGift()) {
                                    RenderGiftInfo renderInfo = new RenderGiftInfo(chatBean);
                                    wrapperListener.doVirtualGift(renderInfo, this, captureCallback);
                                } else {
                                    wrapperListener.doFaceUGift(model, this, captureCallback, getFaceUCount(androidp));
                                }
                                scheduleAnimTimeout();
                                faceUtoMe = true;
                            }
                        }
                    }

                } else if (androidp.is3DGift() || androidp.iseffectVirtualGift()) {
                    if (androidp.effect != null) {
                        GiftEffectModel model = androidp.effect.toEffectModel();
                        if (androidp.isInteractive()) {
                            model.interactiveInfo = chatBean.mGiftBean.interactive_info;
                        }
                        String url = model.url;
                        if (!wrapperListener.isDestroyed()) {
                            LogManager.getInstance().log("BigGiftWrapper", "faceU, before doRandomFaceU, giftId:" + giftId + ", title:" + title + ", pic:" + url);
                            scheduleGiftOptTime(url);
                            if (androidp.is3DGift()) {
                                if (!PreferenceManager.is3DGiftEnabled()) {
                                    playTransAnim();
                                    return true;
                                }
                                RenderGiftInfo renderInfo = new RenderGiftInfo(chatBean);
                                wrapperListener.do3DGift(renderInfo, this, captureCallback);
                            } else if (androidp.iseffectVirtualGift()) {
                                RenderGiftInfo renderInfo = new RenderGiftInfo(chatBean);
                                wrapperListener.doVirtualGift(renderInfo, this, captureCallback);
                            } else {
                                wrapperListener.doFaceUGift(model, this, captureCallback, getFaceUCount(androidp));
                            }
                            scheduleAnimTimeout();
                            faceUtoMe = true;
                        }
                    }
                }
            }
        }
        if (!faceUtoMe) {
            LogManager.getInstance().log("BigGiftWrapper", "doTransAnim() faceUtoMe = " + faceUtoMe);
            playTransAnim();
        }
        return true;
    }

    /**
     * Only the isAnimDoing flag decides; the bean fields are checked just to build the log line.
     */
    private boolean canAnim(ChatGift chatBean) {
        if (isAnimDoing.get()) {
            if (chatBean != null && chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
                LogManager.getInstance().log("BigGiftWrapper", "bigGift, canAnim: false, giftId:" + chatBean.mGiftBean.giftid + ", giftName:" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
            }
            return false;
        }
        return true;
    }


    private void scheduleGiftOptTime(final String url) {
        GiftUtil.markGiftOptTime(url);
    }

    /**
     * Rebuilds the title from the given gift and pushes it to the banner; it is called when the
     * widget starts showing and when each sprite starts, so every sprite in a round gets its own
     * sender and receiver.
     */
    private void showGiftTitle(ChatGift chatBean) {
        if (chatBean == null || chatBean.mGiftBean == null) return;
        GiftBean mGiftBean = chatBean.mGiftBean;
        GiftRelativeInfo relativeInfo = mGiftBean.relativeInfo;
        buildTitle(chatBean, relativeInfo);
        if (broadcastDelegate != null) {
            updateBroadcastGift(title, chatBean.getAuchorBean(), chatBean.mGiftBean);
            showBroadcastGift();
        }
    }

    /**
     * Also finishes the left animation as a side effect, and returns a 500 ms delay so its exit
     * can play before the next gift loads. Without a delegate it returns 0.
     */
    private long getLeftAnimDelay() {
        if (leftAnimDelegate != null) {
            leftAnimDelegate.finishAnim();
            return 500L;
        }
        return 0L;
    }

    /**
     * In left mode this starts the left animation. Otherwise the broadcast banner gets the
     * receiver uid and a PK-hidden flag, which is true when the host hides all PK effects or when
     * the gift property sets gift_hide_pk_effect to 1.
     */
    private void showBroadcastGift() {
        if (isLeftAnimMode()) {
            if (broadAnimAware != null) {
                broadAnimAware.onAnimStart();
            }
            showLeftAnim();
        } else if (broadcastDelegate != null) {
            if (currentGift != null && currentGift.mReceiver != null) {
                boolean simulationChatGift = isPkEffectHidden();
                if (!simulationChatGift) {
                    GiftBean mGiftBean = currentGift.mGiftBean;
                    if (mGiftBean != null) {
                        GiftPropertyBean giftPropertyBean = mGiftBean.property;
                        if (giftPropertyBean != null) {
                            simulationChatGift = giftPropertyBean.gift_hide_pk_effect == 1;
                        }
                    }
                }
                broadcastDelegate.setReceiver(currentGift.mReceiver.uid, simulationChatGift);
            } else {
                broadcastDelegate.setReceiver(null, false);
            }
            broadcastDelegate.startAnim();
        }
    }

    /**
     * If the current gift is a random-repeat gift whose chain is unfinished, this starts the
     * repeat loop: the delay comes from the property with a floor of 200 ms, and the first check
     * waits an extra 500 ms. Example: a duration of 150 becomes 200, with the first check at 700
     * ms and later checks every 200 ms.
     */
    private void showLeftAnim() {
        LogManager.getInstance().log("BigGiftWrapper", "BigGiftWrapper, doBigLeftAnim:" + "currentChatBean:" + currentGift);
        if (currentGift != null && !GiftShowManager.Companion.getInstance().isRepeatFinished(currentGift) && GiftShowManager.Companion.getInstance().isRandomRepeatGift(currentGift)) {
            repeatDelay = currentGift.mGiftBean.property.random_gift_repeat_duration;
            if (repeatDelay < 200) repeatDelay = 200;
            handler.removeMessages(MSG_REPEAT_GIFT);
            handler.sendEmptyMessageDelayed(MSG_REPEAT_GIFT, repeatDelay + 500);
            repeatId = currentGift.mGiftBean.relativeInfo.repeatId;
        }
        String name = title;
        if (currentGift != null && currentGift.mReceiver != null) {
            if (isPkReceiverGift(currentGift)) {
                name = "给" + currentGift.mReceiver.getVerifiedName();
            }
            boolean simulationChatGift = isPkEffectHidden();
            if (!simulationChatGift) {
                GiftBean mGiftBean = currentGift.mGiftBean;
                if (mGiftBean != null) {
                    GiftPropertyBean giftPropertyBean = mGiftBean.property;
                    if (giftPropertyBean != null) {
                        simulationChatGift = giftPropertyBean.gift_hide_pk_effect == 1;
                    }
                }
            }
            leftAnimDelegate.setReceiver(currentGift.mReceiver.uid, simulationChatGift);
            leftAnimDelegate.setTitle(name, titleSpan);
        }
        // The visibility listener is told before the left animation starts, and showListener gets
        // its prepare call before showGift.
        setLeftAnimVisible(true);

        if (showListener != null) {
            showListener.onShowPrepared();
        }
        leftAnimDelegate.showGift(currentGift, false, true);
        leftAnimDelegate.startAnim();
    }

    /**
     * In left mode this calls getLeftAnimDelay, which also finishes the left animation; otherwise
     * it uses the broadcast banner's duration, or 0 when there is no banner.
     */
    private long getAnimDuration() {
        if (isLeftAnimMode()) {
            return getLeftAnimDelay();
        }

        return broadcastDelegate != null ? broadcastDelegate.getAnimDuration() : 0;
    }

    /**
     * Fallback animation that uses animPic, giftId and amount from prepareGift, so prepareGift
     * must run first. When a broadcast delegate exists, currentGift must not be null. An empty
     * title hides the banners instead of showing them. The timeout is armed to move on if no end
     * callback arrives.
     */
    private void playTransAnim() {
        LogManager.getInstance().log("BigGiftWrapper", "doTransAnim()");
        GiftUtil.markGiftOptTime(animPic);
        if (broadcastDelegate != null) {
            updateBroadcastGift(title, currentGift.getAuchorBean(), currentGift.mGiftBean);
            if (TextUtils.isEmpty(title)) {
                hideAnimViews();
            } else {
                showBroadcastGift();
            }
        }
        if (view != null) {
            view.showGift(animPic, giftId, amount);
        }

        scheduleAnimTimeout();
    }

    /**
     * Updates the left banner for a chained repeat gift without changing currentGift or starting
     * an effect; the PK-hidden flag is read from currentGift's property, not from the chained
     * gift.
     */
    private void showSendTogetherGift(ChatGift chatBean) {
        String name = title;
        if (chatBean != null && chatBean.mReceiver != null) {
            if (isPkReceiverGift(chatBean)) {
                name = "给" + chatBean.mReceiver.getVerifiedName();
            }
            boolean simulationChatGift = isPkEffectHidden();
            if (!simulationChatGift) {
                GiftBean mGiftBean = currentGift.mGiftBean;
                if (mGiftBean != null) {
                    GiftPropertyBean giftPropertyBean = mGiftBean.property;
                    if (giftPropertyBean != null) {
                        simulationChatGift = giftPropertyBean.gift_hide_pk_effect == 1;
                    }
                }
            }
            leftAnimDelegate.setReceiver(chatBean.mReceiver.uid, simulationChatGift);
            leftAnimDelegate.setTitle(name, titleSpan);
        }
        leftAnimDelegate.showGift(chatBean, false, true);
        leftAnimDelegate.startAnim();
    }

    /**
     * diffSender clears the left banner before the next gift. When the round is over, the widget
     * is removed and the load is posted. Otherwise loadNextGift runs directly while isAnimDoing is
     * still true, so the next gift is added as another sprite of the same widget.
     */
    private void onSpriteEnd(boolean lastOfAll, boolean diffSender) {
        if (diffSender) {
            if (leftAnimDelegate != null) {
                leftAnimDelegate.clear();
            }
        }
        if (lastOfAll) {
            hideGiftWidget();
            handler.sendEmptyMessageDelayed(MSG_LOAD_NEXT, 0);
            LogManager.getInstance().log("BigGiftWrapper", "showGift----doNextSpriteAnim 一起送已结束，清除渲染层 隐藏大礼物通道 延时500ms 执行下一个礼物");
        } else {
            loadNextGift(false);
            LogManager.getInstance().log("BigGiftWrapper", "showGift----doNextSpriteAnim 一起送未结束，继续执行下一个礼物");
        }
    }

    /**
     * Firing onShowSuccessed after the widget stops reports the info and schedules the next gift,
     * so stopping or pausing also moves the queue on.
     */
    private void stopCurrentGift2() {
        LogManager.getInstance().log("BigGiftWrapper", "stopCurrentGift()");
        if (this.giftWidget != null) {
            this.giftWidget.stop();
            VideoRenderEngine.INSTANCE.removeWidget(this.giftWidget, true);
            if (this.giftListener != null) {
                this.giftListener.onShowSuccessed();
            }
        }

        if (this.wrapperListener != null) {
            this.wrapperListener.stopCurrentGift();
        }

        if (this.leftAnimDelegate != null) {
            this.leftAnimDelegate.stopAnim();
        }

    }

    /**
     * Filters the gift, inserts it at a position that depends on its kind, then tries to start the
     * queue head. Send-together singles need the native library; FaceU-type gifts for others are
     * dropped when the anchor supports FaceU. Insert order is: virtual PK gifts first, then
     * large-v or effect-only gifts, then send-together gifts, then random-repeat chains, then
     * plain gifts at the tail.
     */
    public synchronized void addChatGift(ChatGift chatBean) {

        LogManager.getInstance().log("BigGiftWrapper", "BigGiftWrapper, addChatGift:chatBean:" + chatBean);
        if (chatBean == null) return;
        if(chatBean.isSendTogetherGiftSingle()){
            LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 isSLEntrySoInited：" + soInited);
            if(!ensureSoLoaded()){
                LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift----------是一起送单连击 checkSLEntry so未成功 不加载该礼物");
                return;
            }
        }
        if (TextUtils.isEmpty(chatBean.fullScreenAnimUrl)) {
            boolean toMe = chatBean.mReceiver != null
                    && chatBean.mReceiver.getUid() != null
                    && chatBean.mReceiver.getUid().equals(UserUtilsLite.getUserId());
            GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
            if (!toMe && relativeInfo != null && relativeInfo.property != null && relativeInfo.property.property_android != null) {
                GiftPropertyAndroid androidp = relativeInfo.property.property_android;
                if (androidp.isFaceU() || androidp.isInteractive() || androidp.isTuyaGift() ||
                        (!allow3DGift && (androidp.is3DGift() || androidp.iseffectVirtualGift()))) {
                    if (anchorSupportsFaceU) {
                        LogManager.getInstance().log("BigGiftWrapper", "bigGift, anchor support faceU, roomid:" + chatBean.roomId + ", giftId:" + chatBean.mGiftBean.giftid);
                        return;
                    }
                }
            }
        }
        if (chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
            LogManager.getInstance().log("BigGiftWrapper", "bigGift, addChatGift, giftId:" + chatBean.mGiftBean.giftid + ", giftName:" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
        }
        synchronized (queueLock) {
            // A virtual PK gift goes before the first non-PK gift. A large-v PK gift goes before
            // the first PK gift whose largev is not -1. Example: with [PK(largev 0), N], a normal
            // PK gift goes to index 1 and a large-v one to index 0. Any exception puts the gift at
            // the head.
            if (chatBean.mGiftBean != null && chatBean.mGiftBean.isVirtualPKGift()) {//pk
                LogManager.getInstance().log("BigGiftWrapper", "addChatGift: 是pk");
                try {
                    int size = giftQueue.size();
                    ChatGift temp = null;
                    int index = 0;
                    boolean inserted = false;
                    while (index < size) {
                        temp = giftQueue.get(index);
                        if (temp != null) {//防止为空
                            if (!temp.mGiftBean.isVirtualPKGift()) {//普通礼物不插队
                                giftQueue.add(index, chatBean);
                                LogManager.getInstance().log("BigGiftWrapper", "addChatGift: pk插队位置：" + index + "," + chatBean.mGiftBean.giftname);
                                chatBean.isFirstPriority = true;
                                inserted = true;
                                break;
                            } else if (chatBean.largev == 1) {
                                if (temp.largev != -1) {
                                    giftQueue.add(index, chatBean);
                                    LogManager.getInstance().log("BigGiftWrapper", "addChatGift: pk插队大v位置：" + index + "," + chatBean.mGiftBean.giftname);
                                    chatBean.isFirstPriority = true;
                                    inserted = true;
                                    break;
                                }
                            }
                        }
                        index++;
                    }
                    if (!inserted) {
                        LogManager.getInstance().log("BigGiftWrapper", "addChatGift: pk插队，放队尾," + chatBean.mGiftBean.giftname);
                        giftQueue.add(chatBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.getInstance().log("BigGiftWrapper", "addChatGift: pk插队，出现异常放队头," + chatBean.mGiftBean.giftname + "," + LivingLog.getStackTraceString(e));
                    giftQueue.addFirst(chatBean);
                    chatBean.isFirstPriority = true;
                }
            } else if (chatBean.largev == 1 || chatBean.isOnlyEffect()) {
                LogManager.getInstance().log("BigGiftWrapper", "addChatGift: 大v插队," + chatBean.mGiftBean.giftname);
                int size = giftQueue.size();
                try {
                    int index = 0;
                    ChatGift temp = null;
                    boolean finished = false;
                    while (index < size) {
                        temp = giftQueue.get(index);
                        if (temp != null) {//防止为空
                            if (temp.largev != 1) {//大v礼物不插队
                                giftQueue.add(index, chatBean);
                                LogManager.getInstance().log("BigGiftWrapper", "addChatGift: 大v插队位置：" + index + "," + chatBean.mGiftBean.giftname);
                                chatBean.isFirstPriority = true;
                                finished = true;
                                break;
                            }
                        }
                        index++;
                    }
                    if (!finished) {
                        LogManager.getInstance().log("BigGiftWrapper", "addChatGift: pk插队，放队尾," + chatBean.mGiftBean.giftname);
                        giftQueue.add(chatBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    giftQueue.addFirst(chatBean);
                    LogManager.getInstance().log("BigGiftWrapper", "addChatGift: 大v插队，出现异常放队头," + chatBean.mGiftBean.giftname + "," + LivingLog.getStackTraceString(e));
                    chatBean.isFirstPriority = true;
                }

            } else if (chatBean.mGiftBean != null && chatBean.mGiftBean.isSendTogetherGift()) {
                LogManager.getInstance().log("BigGiftWrapper", "addChatGift: 一起送插队礼物 ," + chatBean.mGiftBean.giftname);
                giftQueue.add(findSendTogetherInsertPosition(chatBean), chatBean);
            } else {
                // For random-repeat chains, a number lower than the highest one already seen for
                // the chain is dropped, while an equal or higher number is kept and stored.
                // Example: stored 5 with incoming 3 is dropped; incoming 5 is queued. Without
                // relativeInfo, num stays -1 and the insert helper falls back to appending.
                boolean addRepeatGift = GiftShowManager.Companion.getInstance().isRandomRepeatGift(chatBean);
                int num = -1;
                if (addRepeatGift) {
                    GiftRelativeInfo giftRelativeInfo = chatBean.mGiftBean.relativeInfo;
                    if (giftRelativeInfo != null) {
                        String repeatId = giftRelativeInfo.repeatId;
                        num = giftRelativeInfo.effect_repeat_num;
                        Integer last = repeatCountMap.get(repeatId);

                        if (last == null) {
                            last = 0;
                        }
                        if (last > num) {
                            LogManager.getInstance().log("BigGiftWrapper", "盲盒后开出的礼物先到，抛弃之前的：lastnum = " + last + ",num = " + num + "," + chatBean.mGiftBean.giftname);
                            return;
                        }
                        repeatCountMap.put(repeatId, num);
                    }

                    int insertPosition = findRepeatInsertPosition(chatBean);
                    LogManager.getInstance().log("BigGiftWrapper", "addChatGift: 盲盒礼物 findMangheInsertPosition " + chatBean.mGiftBean.giftname + "," + insertPosition + ",num = " + num);
                    if (insertPosition < 0) {
                        giftQueue.addLast(chatBean);
                    } else {
                        giftQueue.add(insertPosition, chatBean);
                    }
                } else {
                    LogManager.getInstance().log("BigGiftWrapper", "addChatGift: 不插队礼物 ," + chatBean.mGiftBean.giftname);
                    giftQueue.addLast(chatBean);
                }
            }
        }

        // The head may not be the gift just added; startGiftAnim refuses anyway while another
        // effect is running.
        ChatGift chatBean1 = giftQueue.peek();

        if (playListener != null && playListener.shouldWait()) {
            pendingNext.set(true);
            return;
        }
        // A playing vote-surface particle animation also holds back the start; the gift then waits
        // for the next load.
        if (canPlay.get() && (voteDelegate == null || !voteDelegate.isPlaying())) {
            if (startGiftAnim(chatBean1)) {
                synchronized (queueLock) {
                    giftQueue.poll();
                    LogManager.getInstance().log("BigGiftWrapper", "队列个数：" + giftQueue.size());
                }
            }
        }

    }

    /**
     * Type 0 starts only when the vote surface is idle and no big effect is running. Type 1 is
     * moved to the front and starts as soon as the vote surface is idle, even during a big effect.
     * With no vote delegate, neither branch runs and loadNextGift picks the gift up later.
     */
    public synchronized void enqueueFullScreenGift(ChatGift chatBean) {
        if (chatBean == null) {
            return;
        }
        fullScreenQueue.add(chatBean);
        if (playListener != null && playListener.shouldWait()) {
            pendingNext.set(true);
            playListener.onWaiting();
            return;
        }
        if (fullScreenQueue.size() > 0) {
            ChatGift bean = fullScreenQueue.peek();
            // The type test reads the newly added gift, while the gift played is the queue head.
            if ((voteDelegate != null && !voteDelegate.isPlaying()) && (bean != null) && !isAnimDoing.get() && chatBean.fullScreenType == 0) {
                loadFullScreenAnim(bean);
            } else if ((voteDelegate != null && !voteDelegate.isPlaying()) && (chatBean.fullScreenType == 1)) {
                fullScreenQueue.removeLastOccurrence(chatBean);
                fullScreenQueue.addFirst(chatBean);
                loadFullScreenAnim(chatBean);
            }
        }
    }

    /**
     * Sets giftId, hasPkPlayer, isLinkRoom, title and titleSpan. A link room always uses the PK
     * wording. PK names are cut to 6 characters and normal names to 8, each followed by "...".
     * Example: "abcdefghij" becomes "abcdef..." in a PK title.
     */
    private void buildTitle(ChatGift chatBean, GiftRelativeInfo relativeInfo) {
        giftId = chatBean.mGiftBean.giftid;
        String sendName = chatBean.mAuthorBean.getVerifiedName();
        int noPkHint = relativeInfo != null && relativeInfo.property != null && relativeInfo.property.isHideRepeatGift() ? 1 : 0;
        hasPkPlayer = chatBean.mPkInfo != null && chatBean.mPkInfo.hasSupportPlayer() && noPkHint == 0;
        isLinkRoom = !TextUtils.isEmpty(chatBean.link_room_id);
        if (isLinkRoom) {
            hasPkPlayer = true;
        }
        if (hasPkPlayer) {
            if (isLinkRoom) {
                AuchorBean auchorBean = chatBean.mReceiver;
                String pkMama = sendName;
                if (pkMama.length() > 6) {
                    pkMama = StringUtils.subString(
                            pkMama, 0, 6) + "...";
                }
                String pkPapa;
                if (auchorBean == null) {
                    pkPapa = "";
                } else {
                    pkPapa = auchorBean.getVerifiedName();
                }

                if (pkPapa.length() > 6) {
                    pkPapa = StringUtils.subString(
                            pkPapa, 0, 6) + "...";
                }
                title = StringUtils.getString(relativeInfo != null && relativeInfo.effect_repeat_num > 1 ? R.string.big_gift_title_pk_repeat : R.string.big_gift_title_pk,
                        pkMama, pkPapa, chatBean.mGiftBean.giftname);
                titleSpan = new SpannableString(title);
            } else {
                int pkNo;
                AuchorBean auchorBean = chatBean.mReceiver;
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean;
                bean = chatBean.mPkInfo.getSupportPkinfoBean();
                if (bean != null) {
                    pkNo = bean.getNo();
                } else {
                    pkNo = 1;
                }
                // Clamped to 1..2 so that colors[pkNo - 1] stays in bounds; a missing PK bean
                // counts as side 1.
                if (pkNo > 2) {
                    pkNo = 2;
                } else if (pkNo < 1) {
                    pkNo = 1;
                }
                // In an official PK where the receiver is not the supported player, the title
                // names the PK bean's anchor instead.
                if (auchorBean != null && bean != null && chatBean.mPkInfo.isOfficial() && !bean.isSupportPlayer(auchorBean.uid) && bean.getAuchorBean() != null) {
                    auchorBean = bean.getAuchorBean();
                }

                String pkMama = sendName;
                if (pkMama.length() > 6) {
                    pkMama = StringUtils.subString(
                            pkMama, 0, 6) + "...";
                }
                String pkPapa = "";
                if (auchorBean != null) pkPapa = auchorBean.getVerifiedName();
                if (pkPapa.length() > 6) {
                    pkPapa = StringUtils.subString(
                            pkPapa, 0, 6) + "...";
                }
                title = StringUtils.getString(relativeInfo != null && relativeInfo.effect_repeat_num > 1 ? R.string.big_gift_title_pk_repeat : R.string.big_gift_title_pk,
                        pkMama, pkPapa, chatBean.mGiftBean.giftname);
                titleSpan = new SpannableString(title);
                // pos1 includes any "..." suffix. The offsets assume the big_gift_title_pk_repeat text puts 2
                // characters, and big_gift_title_pk 3, between the two names. Example: a 5-character sender and a
                // 3-character receiver colour 7 to 10 (repeat) or 8 to 11 (single).
                int pos1 = pkMama.length();
                int pos2 = pkPapa.length();
                if (relativeInfo != null && relativeInfo.effect_repeat_num > 1) {
                    titleSpan.setSpan(new ForegroundColorSpan(colors[pkNo - 1]), pos1 + 2, pos1 + 2 + pos2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    titleSpan.setSpan(new ForegroundColorSpan(colors[pkNo - 1]), pos1 + 3, pos1 + 3 + pos2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

            }
        } else {
            String normalMama = sendName;
            if (normalMama.length() > 8) {
                normalMama = StringUtils.subString(
                        normalMama, 0, 8) + "...";
            }
            String normalPapa = "";
            // The receiver is named only when they differ from the room's live anchor found
            // through mRelateId; otherwise the title omits the receiver.
            String authorUid = ChatJsonUtils.getLiveAuchorUid(chatBean.mRelateId);

            if (!TextUtils.isEmpty(authorUid) && chatBean.mReceiver != null && !TextUtils.equals(authorUid, chatBean.mReceiver.getUid())) {
                normalPapa = chatBean.mReceiver.getVerifiedName();
                if (!TextUtils.isEmpty(normalPapa) && normalPapa.length() > 8) {
                    normalPapa = StringUtils.subString(
                            normalPapa, 0, 8) + "...";
                }
            }
            // noPkHint is 1 only when relativeInfo and its property exist, so the dereference
            // chain below is reached only with both present.
            if (noPkHint == 1) {
                GiftPropertyBean giftPropertyBean = chatBean.mGiftBean.relativeInfo.property;
                title = StringUtils.getString(R.string.big_gift_title_random_repeat, normalMama, giftPropertyBean.repeat_gift_num, giftPropertyBean.repeat_gift_name);
            } else if (TextUtils.isEmpty(normalPapa)) {
                if (relativeInfo != null && relativeInfo.isKTV()) {
                    title = StringUtils.getString(R.string.big_gift_title_ktv, normalMama, chatBean.mGiftBean.giftname);
                } else if (chatBean.mGiftBean.isSunGift()) {
                    title = StringUtils.getString(R.string.big_gift_title_sun, normalMama, chatBean.mGiftBean.giftname);
                } else {
                    title = StringUtils.getString(relativeInfo != null && relativeInfo.effect_repeat_num > 1 ? R.string.big_gift_title_repeat : R.string.big_gift_title,
                            normalMama, chatBean.mGiftBean.giftname);
                }
            } else {
                title = StringUtils.getString(relativeInfo != null && relativeInfo.effect_repeat_num > 1 ? R.string.big_gift_title_to_repeat : R.string.big_gift_title_to,
                        normalMama, normalPapa, chatBean.mGiftBean.giftname);
            }
            titleSpan = new SpannableString(title);
        }
    }

    /**
     * Type 0 loads the image URL through Glide; type 1 decodes the red-packet icon on an IO
     * worker. Both hand the bitmap to the vote surface. A load failure, a recycled bitmap or a
     * missing vote delegate calls onFullScreenFinished, which pops the gift and continues. Other
     * types do nothing.
     */
    private void loadFullScreenAnim(final ChatGift bean) {
        if (bean.fullScreenType == 0) {
            if (TextUtils.isEmpty(bean.fullScreenAnimUrl)) {
                return;
            }

            GlideImageLoader.Companion.getInstance().loadBitmap(bean.fullScreenAnimUrl, BaseApplication.getContext(),
                    new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (voteDelegate != null) {
                                if (resource == null || resource.isRecycled()) {
                                    onFullScreenFinished(bean.fullScreenType);
                                    return;
                                }
                                // Copies the bitmap before handing it over, so the vote surface
                                // holds its own Bitmap object rather than the one Glide delivered.
                                Bitmap temp = Bitmap.createBitmap(resource);
                                voteDelegate.playFullParticleAnim(temp, bean.fullScreenType);
                            } else {
                                onFullScreenFinished(bean.fullScreenType);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            onFullScreenFinished(bean.fullScreenType);
                        }
                    });
        } else if (bean.fullScreenType == 1) {
            // Starts from the bundled icon. If the gift's skinId has a config whose JSON names a
            // skin, and that skin's float icon file exists, the file is decoded instead. Any
            // missing step or exception keeps the bundled icon.
            JobWorker.submit_IO(new JobWorker.Task<Bitmap>() {

                @Override
                public Bitmap doInBackground() {
                    Bitmap bitmap = null;
                    bitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(),R.drawable.big_gift_world_red_packet_icon);
                    try {
                        if (bean == null) {
                            return bitmap;
                        }
                        if (skinConfigs == null || skinConfigs.size() == 0) {
                            return bitmap;
                        }
                        if (!skinConfigs.containsKey(String.valueOf(bean.skinId))) {
                            return bitmap;
                        }
                        String json = skinConfigs.get(String.valueOf(bean.skinId));
                        if (TextUtils.isEmpty(json)) {
                            return bitmap;
                        }
                        WorldRedPacketSkinConfigInfo infoskin = JSONUtils.fromJson(WorldRedPacketSkinConfigInfo.class, json);
                        if (infoskin != null && !TextUtils.isEmpty(infoskin.name)) {
                            WorldRedPacketSkinConfigManager manager = WorldRedPacketSkinConfigManager.getInstance();
                            String newPath = manager.getSkinEntryPath(infoskin.name, "world_redpacket_float_icon.png");
                            if (TextUtils.isEmpty(newPath)) {
                                return bitmap;
                            }
                            File file = new File(newPath);
                            if (!file.exists()) {
                                return bitmap;
                            }
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            return bitmap;
                        } else {
                            return bitmap;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }

                @Override
                public void onComplete(Bitmap result) {
                    if (voteDelegate != null) {
                        FinderEventsManager.onFullParticleShow(ActivityUtils.defaultContent);
                        voteDelegate.playFullParticleAnim(result, bean.fullScreenType);
                    } else {
                        onFullScreenFinished(bean.fullScreenType);
                    }
                }
            });
        }
    }

    /**
     * If a PNG gift was marked playing, this treats it as finished through onShowSuccessed, which
     * reports and schedules the next gift, and then clears the flag.
     */
    public void checkPngPlaying2() {
        LogManager.getInstance().log("BigGiftWrapper", "checkPngPlaying() isPngGiftPlaying = " + pngPlaying);
        if (pngPlaying) {
            if (giftListener != null) {
                giftListener.onShowSuccessed();
            }
            pngPlaying = false;
        }
    }

    /**
     * The title parameter shadows the field; in left mode the broadcast banner is never fed,
     * because showLeftAnim sets the left banner itself.
     */
    private void updateBroadcastGift(String title, AuchorBean auchorBean, GiftBean giftBean) {
        if (broadcastDelegate == null) return;
        if (isLeftAnimMode()) {
            return;
        }
        broadcastDelegate.setGift(title, titleSpan, auchorBean, giftBean, stopped, hasPkPlayer, isLinkRoom);
    }

    /**
     * Interactive gifts skip the fallback picture and just move on; other gifts show the picture
     * animation for the failed effect.
     */
    @Override
    public void onEffectFailed() {
        LogManager.getInstance().log("BigGiftWrapper", "effect anim failed, giftId:" + giftId + ", title:" + title);
        if (currentGift != null && currentGift.mGiftBean != null && currentGift.mGiftBean.isAndroidInteractive()) {
            scheduleNextGift();
        } else {
            playTransAnim();
        }
    }

    @Override
    public void onEffectEnd() {
        // Removes any load already posted first, so an end signal arriving after a timeout or
        // success does not queue a second advance.
        handler.removeMessages(MSG_LOAD_NEXT);
        scheduleNextGift();
    }

    @Override
    public void onAnimCancel() {
        stopCurrentGift2();
    }

    /**
     * Host contract: it reports show start and success, supplies the render surface, scene and
     * seat rects, performs FaceU, 3D, virtual and virtual-PK renders with this object as the
     * callback, and answers face queries forwarded from the widget.
     */
    public interface BigGiftWrapperListener extends PKEffectController {
        void onShowGiftStart(ChatGift gift);

        void onShowGiftSuccess(IGiftInfo renderInfo);

        String getGiftScene();

        TargetScreenSurface getTargetScreen();

        boolean useLeftBigAnim();

        GiftRenderPlayList.SeatRectInfo getSeatRectInfo(String uid);

        boolean isDestroyed();

        void doVirtualGift(RenderGiftInfo renderInfo, EffectAnimCallback callback, AnimCaptureCallback safeCallback);

        void do3DGift(RenderGiftInfo renderInfo, EffectAnimCallback callback, AnimCaptureCallback safeCallback);

        void doFaceUGift(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback safeCallback, int faceURepeatNum);

        void doVirtualPK(RenderGiftInfo renderInfo, EffectAnimCallback callback, AnimCaptureCallback safeCallback);

        void stopCurrentGift();

        int getGiftFaceInfo(String giftId, FaceUBaseSurface.FaceUFaceInfo[] infos, boolean hasFaceU, long nowPts);

        boolean isSupportFaceU();

        void setFaceFind(String faceUName, boolean find);
    }

    public void setLeftAnimVisible(boolean visible) {
        if (leftAnimVisibilityListener != null) {
            leftAnimVisibilityListener.onVisibilityChanged(visible);
        }
        leftAnimShowing = visible;
    }

    /**
     * Play-list and PNG-list gifts play once; the H264 and WebM variants below pass the remaining
     * play count through.
     */
    @Override
    public void showPlayListGift(IGiftInfo renderInfo, String dataPath) {
        showGiftWidget(renderInfo, dataPath, 1, GiftWidget.GiftType.Gift_PlayList);
    }

    @Override
    public void showPngListGift(IGiftInfo renderInfo, String dataPath) {
        showGiftWidget(renderInfo, dataPath, 1, GiftWidget.GiftType.Gift_PngList);
    }

    /**
     * Both values become the right and bottom edges of a rect anchored at 0,0. Example: (1080,
     * 600) gives Rect(0, 0, 1080, 600).
     */
    public void setGiftWidgetHeight(int left, int top) {
        setGiftWidgetRect(0, 0, left, top);
    }

    @Override
    public void showH264Gift(IGiftInfo renderInfo, String dataPath, int remainPlayCount) {
        showGiftWidget(renderInfo, dataPath, remainPlayCount, GiftWidget.GiftType.Gift_VideoH264);
    }

    /**
     * The named width and height become the rect's right and bottom edges; an empty rect leaves
     * the viewport unchanged. When a widget exists, wrapperListener must be set.
     */
    public void setGiftWidgetRect(int left, int top, int width, int height) {
        if (giftWidget != null) {
            TargetScreenSurface targetScreen = wrapperListener.getTargetScreen();
            if (targetScreen != null) {
                Rect destRect = new Rect(left, top, width, height);
                if (!destRect.isEmpty()) {
                    VideoRenderEngine.INSTANCE.setViewPort(this.giftWidget, targetScreen, destRect, giftWidget.getDisplayMode());
                }
            }
        }
    }

    @Override
    public void showWebmGift(IGiftInfo renderInfo, String dataPath, int remainPlayCount) {
        showGiftWidget(renderInfo, dataPath, remainPlayCount, GiftWidget.GiftType.Gift_VideoWebm);
    }

    @Override
    public void showPngGroupGift(IGiftInfo renderInfo, String dataPath) {
        showGiftWidget(renderInfo, dataPath, 1, GiftWidget.GiftType.Gift_PngGroup);
    }

    /**
     * Advances the send-together round first, creates the non-looping widget if needed, and stores
     * the info for onShowSuccessed and onShowGiftError. PNG groups are added as sprites by round
     * index and receiver. Other types count as the user's own gift when the FaceU files are ready
     * and the receiver uid equals ActivityUtils.defaultContent.
     */
    private void showGiftWidget(IGiftInfo renderInfo, String dataPath, int playCount, GiftWidget.GiftType giftType) {
        LogManager.getInstance().log("BigGiftWrapper", "onShowGift start");
        updateSendTogetherIndex(renderInfo);
        if (wrapperListener == null) {
            LogManager.getInstance().log("BigGiftWrapper", "onShowGift  mGiftWrapperListener == null");
            return;
        } else if (giftWidget == null) {
            giftWidget = new GiftWidget(giftListener, WidgetZorder.gift.ordinal());
            giftWidget.setLooping(false);
        }
        giftListener.pendingInfo = renderInfo;
        TargetScreenSurface targetScreen = wrapperListener.getTargetScreen();

        if (giftType == GiftWidget.GiftType.Gift_PngGroup) {
            LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether-- showPngGroupGift index:" + sendTogetherIndex + ",uid:" + sendTogetherUid);
            // targetScreen is dereferenced here and in the other branch, so the host must return a
            // surface.
            giftWidget.showSpriteGift(sendTogetherIndex, sendTogetherUid, targetScreen, dataPath, targetScreen.getDisplayRect(), renderInfo.getScreenShottime());

        } else {
            if (!faceUResourcesReady) {
                faceUResourcesReady = DynamicLoaderMgr.getInstance().isFilesReady(Arrays.asList(FilesWishList.FACEU_FILES));
            }
            boolean isMyGift = faceUResourcesReady && TextUtils.equals(ActivityUtils.defaultContent, renderInfo.getReceverUid());
            if (targetScreen != null) {
                LegacyGiftPlaybackTelemetry.reportGiftPlayback(giftType, LegacyGiftPlaybackTelemetry.Scene.LIVE_GIFT, renderInfo);
            }
            giftWidget.showGift(giftType, targetScreen, renderInfo.getReceverUid(), dataPath, playCount, targetScreen.getDisplayRect(), renderInfo.getScreenShottime(), isMyGift);
        }
        // Reapplies the stored visibility so that a freshly created widget honours an earlier
        // setVisible(false).
        setVisible(visible);
    }

    /**
     * Removes all handler messages first so that no timeout or load fires after teardown, then
     * stops the widget and destroys the view, the PNG controller and both banners. Finally it
     * drops the collaborators; the queues are left as they are.
     */
    public void destroy() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        this.hideGiftWidget();

        if (this.view != null) {
            this.view.onDestroy();
        }

        if (this.pngController != null) {
            this.pngController.destroy();
        }

        if (this.broadcastDelegate != null) {
            this.broadcastDelegate.onDestroy();
        }

        if (this.leftAnimDelegate != null) {
            this.leftAnimDelegate.onDestroy();
        }
        this.wrapperListener = null;
        this.captureCallback = null;
        this.view = null;
        this.broadcastDelegate = null;
        this.voteDelegate = null;
        this.giftWidget = null;

    }

    private void hideAnimViews() {
        if (broadcastDelegate != null) {
            broadcastDelegate.clearGift();
            broadcastDelegate.setVisibility(View.INVISIBLE);
        }

        if (leftAnimDelegate != null) {
            leftAnimDelegate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both pausing and resuming stop the current gift, which, when a widget exists, also schedules
     * the next one; resuming then tells broadAnimAware that an animation is starting.
     */
    public void setGiftPaused(boolean paused) {
        this.stopped = paused;
        stopCurrentGift2();
        if (!paused && this.broadAnimAware != null) {
            this.broadAnimAware.onAnimStart();
        }

    }


    private void hideGiftWidget() {
        if (giftWidget != null) {
            giftWidget.stop();
            VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
        }
    }


    /**
     * MSG_LOAD_NEXT cancels the timeout and duplicate loads, hides a visible broadcast banner (0
     * is View.VISIBLE) and clears the left one, then advances. The timeout hides the widget,
     * reports, and schedules the next gift. MSG_SHOW_FULLSCREEN_ANIM pops the finished full-screen
     * gift and starts the next full-screen or normal gift directly, because loadNextGift(false)
     * would return while isAnimDoing is false.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_REPEAT_GIFT) {
            checkRepeatGift();
        } else if (msg.what == MSG_LOAD_NEXT) {
            handler.removeMessages(MSG_ANIM_TIMEOUT);
            handler.removeMessages(MSG_LOAD_NEXT);
            if (this.broadcastDelegate != null && this.broadcastDelegate.getVisibility() == 0) {
                this.broadcastDelegate.setVisibility(View.INVISIBLE);
            }
            if (leftAnimDelegate != null) {
                leftAnimDelegate.clear();
            }
            loadNextGift(false);
        } else if (msg.what == MSG_ANIM_TIMEOUT) {
            //大礼物播放超时通知
            hideGiftWidget();
            // Kept in a try block because currentGift or its effect model may be null at timeout;
            // the report is skipped, but the queue still advances.
            try {
                HashMap<String, String> extParam = new HashMap();
                extParam.put("uid", UserUtilsLite.getUserId());
                extParam.put("giftid", currentGift.mGiftBean.giftid);
                extParam.put("giftname", currentGift.mGiftBean.giftname);
                RenderGiftInfo render = new RenderGiftInfo(currentGift);
                extParam.put("url", render.getEffectModel().url);
                ReportManager.report("gift_play_time_out", extParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            scheduleNextGift();
            if (currentGift != null && currentGift.mGiftBean != null) {
                LogManager.getInstance().log("BigGiftWrapper", "bigGift, MSG_ANIM_TIMEOUT, giftId:" + currentGift.mGiftBean.giftid);
            } else {
                LogManager.getInstance().log("BigGiftWrapper", "bigGift, MSG_ANIM_TIMEOUT, currentChatBean is null");
            }
        } else if (msg.what == MSG_SHOW_FULLSCREEN_ANIM) {
            fullScreenQueue.poll();
            if (playListener != null && playListener.shouldWait()) {
                playListener.onWaiting();
                return;
            }
            if (fullScreenQueue.size() > 0) {
                ChatGift bean = fullScreenQueue.peek();
                if (bean != null && !TextUtils.isEmpty(bean.fullScreenAnimUrl)) {
                    loadFullScreenAnim(bean);
                }
            } else {
                ChatGift chatBean = giftQueue.peek();
                if (chatBean != null && canPlay.get()) {
                    if (startGiftAnim(chatBean)) {
                        synchronized (queueLock) {
                            giftQueue.poll();
                            LogManager.getInstance().log("BigGiftWrapper", "handleMessage: 队列个数：" + giftQueue.size());
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the repeat loop and delays the next load by the banner's duration, so the banner
     * finishes first. Example: in left mode the delay is 500 ms, and without any banner the load
     * runs immediately.
     */
    private void scheduleNextGift() {
        handler.removeMessages(MSG_REPEAT_GIFT);
        repeatId = "";
        long animDuration = getAnimDuration();
        handler.sendEmptyMessageDelayed(MSG_LOAD_NEXT, animDuration);
    }

    /**
     * Removing the message first makes each start restart the 90-second window instead of keeping
     * an earlier deadline.
     */
    private void scheduleAnimTimeout() {
        this.handler.removeMessages(MSG_ANIM_TIMEOUT);
        this.handler.sendEmptyMessageDelayed(MSG_ANIM_TIMEOUT, ANIMATION_TIMEOUT);
    }

    /**
     * Marks a pending load; when nothing is animating and no particle effect plays, the listener's
     * onWaiting is called at once.
     */
    public void requestNextGift() {
        pendingNext.set(true);
        //如果没有在播放动画就触发下一个
        if (!isAnimDoing.get() && (voteDelegate == null || !voteDelegate.isPlaying()) && playListener != null) {
            playListener.onWaiting();
        }
    }

    /**
     * View callback that refreshes the broadcast banner for the current gift, or hides the banners
     * when the title is empty; a non-empty title requires currentGift.
     */
    @Override
    public void onLoadNextBigGift() {
        if (broadcastDelegate != null) {
            if (TextUtils.isEmpty(title)) {//隐藏操作 稳妥点
                hideAnimViews();
            } else {
                updateBroadcastGift(title, currentGift.getAuchorBean(), currentGift.mGiftBean);
                showBroadcastGift();
            }
        }
    }

    public void setLeftAnimVisibilityListener(BigGiftLeftAnimVisibilityListener leftAnimVisibilityListener) {
        this.leftAnimVisibilityListener = leftAnimVisibilityListener;
    }

    public void setGiftStateEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowListener(BigGiftShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * The aware object goes to the broadcast banner too, and is also kept here for the left-mode
     * start and for resume notifications.
     */
    public void setBroadAnimAware(GiftBroadAnimAware animAware) {
        if (broadcastDelegate != null) {
            broadcastDelegate.setBroadAnimAware(animAware);
        }
        this.broadAnimAware = animAware;
    }

    /**
     * Posts the pop and continue step rather than running it inline, so the queue work runs from
     * the handler on the main looper after the caller returns.
     */
    @Override
    public void onFullScreenFinished(int fullScreenType) {
        handler.sendEmptyMessage(MSG_SHOW_FULLSCREEN_ANIM);
    }

    public void setBroadcastListener(GiftBroadcastListener listener) {
        if (broadcastDelegate != null) {
            broadcastDelegate.setBroadcastListener(listener);
        }
    }

    private static final String TAG_SIMULATION = "BigGiftWrapper";

    /**
     * Reports the failure, then advances when no info is given or when the gift is a send-together
     * single. Any other gift gets the fallback picture animation built from the failed gift. A
     * non-null info must be a RenderGiftInfo, because it is cast.
     */
    @Override
    public void onDownloadFailed(IGiftInfo info) {
        LogManager.getInstance().log("BigGiftWrapper", "onDownloadFailed start");
        try {
            if (currentGift != null) {
                RenderGiftInfo render = new RenderGiftInfo(currentGift);
                String url = render.getEffectModel().url;
                LogManager.getInstance().log("BigGiftWrapper", "onDownloadFailed giftid = " + currentGift.mGiftBean.giftid
                        + ",giftname = " + currentGift.mGiftBean.giftname
                        + ",url = " + url);
                HashMap<String, String> extParam = new HashMap();
                extParam.put("uid", UserUtilsLite.getUserId());
                extParam.put("giftid", currentGift.mGiftBean.giftid);
                extParam.put("giftname", currentGift.mGiftBean.giftname);
                extParam.put("url", url);
                extParam.put("errormsg", "download fail");
                ReportManager.report("gift_play_error", extParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GiftUtil.reportGiftError(40);
        ChatGift bean = null;
        if (info == null) {
            onEffectEnd();
            LogManager.getInstance().log(TAG_SIMULATION, "surface gift anim download failed, bean=" + info);
            return;
        } else {
            RenderGiftInfo render = (RenderGiftInfo) info;
            bean = render.getChatGift();
        }

        if (bean != null && bean.mGiftBean != null && !bean.isSendTogetherGiftSingle()) {//一起送单独处理
            LogManager.getInstance().log(TAG_SIMULATION, "surface gift anim download failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
            prepareGift(bean);
            playTransAnim();
        } else {
            onEffectEnd();
            LogManager.getInstance().log(TAG_SIMULATION, "surface gift anim download failed, bean=" + bean);
        }
    }

    /**
     * The view receives the same callback, so fallback pictures can signal capture time too.
     */
    public void setCaptureCallback(AnimCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
        if (view != null) view.setCaptureCallback(captureCallback);
    }

    public void setWrapperListener(BigGiftWrapperListener wrapperListener) {
        this.wrapperListener = wrapperListener;
    }

    public void setBroadcastEnabled(boolean enabled) {
        if (broadcastDelegate != null) broadcastDelegate.setEnabled(enabled);
    }

    /**
     * Stored so that widgets created later get the same state. Hiding also forces the view
     * invisible, while showing only allows the view to show.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (giftWidget != null) {
            giftWidget.setVisible(visible);
            if (wrapperListener != null) {
                giftWidget.setVisibleOnScreen(wrapperListener.getTargetScreen().getSurface(), visible, true);
            }
        }
        if (view != null) {
            view.setCanShow(visible);
            if (!visible) view.setVisibility(View.INVISIBLE);
        }
    }

    public void disableVoteSurface() {
        if (voteDelegate != null) {
            voteDelegate.setEnabled(false);
        }
    }

    /**
     * Closing only hides the view and banners; the current effect keeps running and queued gifts
     * stay in place until this is reopened.
     */
    public synchronized void setAccepting(boolean canPlay2) {
        this.canPlay.set(canPlay2);
        if (!canPlay2) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            hideAnimViews();
        }
    }

    public void setAllow3DGift(boolean allow3DGift) {
        this.allow3DGift = allow3DGift;
    }

    /**
     * The end of a vote-surface particle animation schedules a load the same way an effect end
     * does.
     */
    @Override
    public void onFullParticleAnimEnd() {
        scheduleNextGift();
    }

    /**
     * Receives GiftWidget events for the current gift; pendingInfo is the info last passed to
     * showGiftWidget and is cleared once its success is reported.
     */
    private class GiftListener implements GiftWidget.GiftListener {
        IGiftInfo pendingInfo;

        @Override
        public void onGiftBestTime() {
            if (captureCallback != null) {
                captureCallback.onCaptureTime();
            }
        }

        /**
         * In landscape the sprite fills the display rect. In portrait it keeps the display width
         * and scales the height by the sprite's aspect with integer math. Example: width 1080 and
         * a 750x1334 sprite give 1080 * 1334 / 750 = 1920.
         */
        @Override
        public void onChangeSpriteViewPort(int width, int height) {
            if (wrapperListener != null) {
                TargetScreenSurface targetScreen = wrapperListener.getTargetScreen();
                if (targetScreen != null) {
                    Rect rect = targetScreen.getDisplayRect();
                    Rect destRect;
                    if (DisplayUtils.isLandscape()) {
                        destRect = new Rect(0, 0, rect.width(), rect.height());
                    } else {
                        destRect = new Rect(0, 0, rect.width(), rect.width() * height / width);
                    }
                    LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onChangeSpriteViewPort displayRect:" + rect + ",destRect:" + destRect + ",width:" + width + ",height:" + height);
                    if (giftWidget != null)
                        VideoRenderEngine.INSTANCE.setViewPort(giftWidget, targetScreen, destRect, DisplayMode.FIT);
                }
            }
        }

        /**
         * Effect-only gifts notify the host but show no title banner.
         */
        @Override
        public void onShowStart() {
            if (currentGift != null) {
                if (wrapperListener != null) {
                    wrapperListener.onShowGiftStart(currentGift);
                }
                if (currentGift.isOnlyEffect()) return;
                showGiftTitle(currentGift);
            }
        }

        @Override
        public void onShowSpriteStart(int index, @Nullable String uid) {
            LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteStart index:" + index + ",uid:" + uid);
            showGiftTitle(currentGift);
        }

        /**
         * Reports the pending info once, then clears it so a second success cannot report it
         * again; it also clears the PNG flag and schedules the next gift.
         */
        @Override
        public void onShowSuccessed() {
            LogManager.getInstance().log("BigGiftWrapper", "GiftListener onShowSuccessed");
            if (wrapperListener != null && pendingInfo != null) {
                wrapperListener.onShowGiftSuccess(pendingInfo);
                pendingInfo = null;
            }
            pngPlaying = false;
            scheduleNextGift();
        }

        /**
         * The timeout is removed for any sprite end, but only the end of the current round's index
         * finishes the round. The banner is cleared only when the next gift is a send-together
         * single from another round with a different sender.
         */
        @Override
        public void onShowSpriteEnd(int index, @Nullable String uid) {
            LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteEnd  index:" + index + ",uid:" + uid + ",currentSendTogetherGiftIndex:" + sendTogetherIndex);
            handler.removeMessages(MSG_ANIM_TIMEOUT);

            if (sendTogetherIndex == index) {
                boolean diffSender;
                ChatGift next = giftQueue.peek();
                LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteEnd  peek:" + next);
                if (next == null) {
                    LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteEnd 队列空了 没有礼物了");
                    diffSender = false;
                } else if (next.isSameAnchorSendTogetherGiftSingle(currentGift)) {
                    LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteEnd 下一个礼物是同一轮的");
                    diffSender = false;
                } else if (next.isSendTogetherGiftSingle()) {
                    diffSender = !TextUtils.equals(next.getSenderUid(), currentGift.getSenderUid());
                    LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteEnd 下一个礼物不是同一轮的");
                } else {
                    LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteEnd 下一个礼物是普通礼物");
                    diffSender = false;
                }

                pngPlaying = false;
                onSpriteEnd(true, diffSender);
            }
        }

        /**
         * When the next queued gift is a single for the same anchor in this round and the index
         * matches, it is loaded now and joins the widget as another sprite. Otherwise nothing
         * happens until onShowSpriteEnd.
         */
        @Override
        public void onShowSpriteNext(int index, @Nullable String uid) {
            ChatGift next = giftQueue.peek();
            if (next == null) {
                LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteNext 没有下一个礼物了，等待onShowSpriteEnd");
                return;
            }

            LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteNext  index:" + index + ",uid:" + uid + ",curIndex:" + sendTogetherIndex);
            if (next.isSameAnchorSendTogetherGiftSingle(currentGift) && sendTogetherIndex == index) {
                //加载下一个 当前的
                LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteNext  下一个礼物是当前轮的，取出执行addSprite");
                boolean diffSender = !TextUtils.equals(next.getSenderUid(), currentGift.getSenderUid());
                onSpriteEnd(false, diffSender);
            } else if (next.isSendTogetherGiftSingle()) {
                LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteNext 下一个礼物是一起送礼物，但不是当前轮的，等待onShowSpriteEnd");
            } else {
                LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteNext 下一个礼物是普通礼物，等待onShowSpriteEnd");
            }
        }

        /**
         * Removes the widget and moves on; the failed round is not retried.
         */
        @Override
        public void onShowSpriteError(int index, @Nullable String uid, @Nullable String error) {
            LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether--onShowSpriteError 出错了，准备执行下一个 释放渲染层 startNext");
            hideGiftWidget();
            scheduleNextGift();
        }

        /**
         * Without a usable pending gift, this just ends the effect. Otherwise it shows the
         * fallback picture, deletes the cached face effect files for the gift's version, and
         * reports the error; the URL in the report comes from currentGift, while the ids come from
         * the failed gift.
         */
        @Override
        public void onShowGiftError(String error) {
            RenderGiftInfo renderInfo = (RenderGiftInfo) pendingInfo;
            ChatGift bean = null;
            if (renderInfo != null) {
                bean = renderInfo.getChatGift();
            }
            LogManager.getInstance().log("BigGiftWrapper", "GiftListener onShowGiftError");
            if (bean == null || bean.mGiftBean == null) {
                onEffectEnd();
                LogManager.getInstance().log("BigGiftWrapper", "surface gift anim show failed, bean=" + bean);
            } else {
                LogManager.getInstance().log("BigGiftWrapper", "surface gift anim show failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
                prepareGift(bean);
                playTransAnim();
                cacheFaceEffect(bean.mGiftBean);

                try {
                    HashMap<String, String> extParam = new HashMap();
                    extParam.put("uid", UserUtilsLite.getUserId());
                    extParam.put("giftid", bean.mGiftBean.giftid);
                    extParam.put("giftname", bean.mGiftBean.giftname);
                    RenderGiftInfo render = new RenderGiftInfo(currentGift);
                    extParam.put("url", render.getEffectModel().url);
                    extParam.put("errormsg", error);
                    ReportManager.report("gift_play_error", extParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Deletes the files path plus faceeff/<ver> on an IO worker; gifts without an effect
         * version are left alone.
         */
        private void cacheFaceEffect(GiftBean giftBean) {
            if (giftBean != null && giftBean.relativeInfo != null && giftBean.relativeInfo.property != null && giftBean.relativeInfo.property.property_android != null &&
                    giftBean.relativeInfo.property.property_android.effect != null) {
                final String ver = giftBean.relativeInfo.property.property_android.effect.ver;
                if (!TextUtils.isEmpty(ver)) {
                    JobWorker.submit_IO(new JobWorker.Task<Object>() {
                        @Override
                        public Object doInBackground() {
                            FileUtilsLite.deleteFile(GlobalFunctionsLite.getFilesPath(BaseApplication.getContext())
                                            + "faceeff"
                                            + File.separator + ver
                            );
                            return null;
                        }
                    });
                }
            }
        }

        @Override
        public void setFaceFind(String key, boolean find) {
            if (wrapperListener != null) {
                wrapperListener.setFaceFind(key, find);
            }
        }

        /**
         * Forwards face queries to the host, returning -1 without one; getGiftScene and
         * getSeatRectInfo below likewise return null without a host.
         */
        @Override
        public int getGiftFaceInfo(@Nullable String giftId, @Nullable FaceUBaseSurface.FaceUFaceInfo[] infos, boolean hasFaceU, long nowPts) {
            if (wrapperListener != null) {
                return wrapperListener.getGiftFaceInfo(
                        giftId, infos, hasFaceU, nowPts);
            }
            return -1;
        }

        @Override
        @NonNull
        public String getGiftScene() {
            if (wrapperListener != null) {
                return wrapperListener.getGiftScene();
            }
            return null;
        }

        @Override
        @Nullable
        public GiftRenderPlayList.SeatRectInfo getSeatRectInfo(@Nullable String seiId) {
            if (wrapperListener != null) {
                return wrapperListener.getSeatRectInfo(seiId);
            }
            return null;
        }
    }

    /**
     * Fills the fields that the fallback animation and banners read. animPic prefers
     * property_android.pic unless it is empty or ends in .zip. chatBean.mGiftBean must not be
     * null.
     */
    private void prepareGift(ChatGift chatBean) {
        if (chatBean == null || chatBean.mAuthorBean == null) return;
        GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
        buildTitle(chatBean, relativeInfo);

        animPic = chatBean.mGiftBean.getAnimPic();

        if (relativeInfo != null && relativeInfo.property != null && relativeInfo.property.property_android != null) {
            String urlFaceEffect = relativeInfo.property.property_android.pic;
            if (!TextUtils.isEmpty(urlFaceEffect) && !urlFaceEffect.endsWith(".zip")) {
                animPic = urlFaceEffect;
            }
        }
        this.currentGift = chatBean;
        GiftUtil.setCurrentGift(currentGift);
        amount = chatBean.mGiftBean.amount;
    }


    /**
     * Only send-together singles change the round. Example with a 5000 ms duration: a gift for the
     * same receiver 3 s after the previous one raises the index, one after 6 s resets it to 0, and
     * one for a different receiver resets it to 0. The time is updated on every such gift, so each
     * window counts from the previous gift.
     */
    private void updateSendTogetherIndex(IGiftInfo renderInfo) {
        if (renderInfo instanceof RenderGiftInfo) {
            ChatGift giftBean = ((RenderGiftInfo) renderInfo).getChatGift();
            if (giftBean != null && giftBean.isSendTogetherGiftSingle()) {
                String uid = giftBean.getReceiverUid();

                if (TextUtils.equals(sendTogetherUid, uid)) {
                    boolean reset = System.currentTimeMillis() - sendTogetherTime > giftBean.getGiftSendTogetherDuration();
                    if (reset) {
                        sendTogetherIndex = 0;
                        LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether-- showPngGroupGift 当前时间大于5s，则开启下一轮，索引归0");
                    } else {
                        sendTogetherIndex++;
                        LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether-- showPngGroupGift 5s之内 索引自增");
                    }
                } else {
                    sendTogetherIndex = 0;
                    LogManager.getInstance().log("BigGiftWrapper", "showGift--sendTogether-- showPngGroupGift 首次开始或不同主播 索引归0");
                }
                sendTogetherUid = uid;
                sendTogetherTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Called from showLeftAnim after the banner is made visible and before the left animation
     * shows the gift.
     */
    public interface BigGiftShowListener {
        public void onShowPrepared();
    }

    /**
     * Whether a gift from the sender to the receiver waits in the effect queues; fullScreen also
     * looks at the full-screen queue.
     */
    public synchronized boolean hasQueuedGift(String receiverUid, String senderUid, boolean fullScreen) {
        if (hasQueuedGift(giftQueue, receiverUid, senderUid)) {
            return true;
        }
        return fullScreen && hasQueuedGift(fullScreenQueue, receiverUid, senderUid);
    }

    /**
     * Matches with TextUtils.equals, so a null uid matches a gift whose uid is also null; gifts
     * missing a receiver or author are skipped.
     */
    private static boolean hasQueuedGift(java.util.List<ChatGift> queue, String receiverUid, String senderUid) {
        if (queue == null) {
            return false;
        }
        for (ChatGift gift : queue) {
            if (gift != null && gift.mReceiver != null && gift.mAuthorBean != null
                    && TextUtils.equals(gift.mReceiver.getUid(), receiverUid)
                    && TextUtils.equals(gift.mAuthorBean.getUid(), senderUid)) {
                return true;
            }
        }
        return false;
    }
}
