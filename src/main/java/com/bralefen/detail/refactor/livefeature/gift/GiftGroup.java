/*
 * Shows chat gifts in a room view and lays out the areas they appear in. The constructor finds two
 * small-gift rows, a broadcast row, a big-gift wrapper and a video player in the root view, and
 * gives both rows one shared queue of waiting gifts. addGift filters each gift, then sends
 * effect-capable gifts to the big-gift wrapper and the rest to showSimpleGift, which keeps a
 * running repeat count per gift key and picks a free row or queues the gift. Combo effects go
 * download, load, addRepeatCombo and are played one at a time under the showRepeatBigAnim flag,
 * with the video callbacks starting the next one. The layout setters turn screen-size fractions or
 * given pixel tops into top margins, and several methods return early once destroy has run.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.Comment.block.H5ActivityAreaBlock;
import com.bralefen.detail.gift.GiftRepeatManager;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.repeat.RepeatComboBean;
import com.bralefen.detail.refactor.livefeature.profile.ProfileListener;
import com.bralefen.embroidered.views.VideoGiftPlayView;
import com.bralefen.event.LiveRoomViewsState;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.view.GiftBroadAnimAware;
import com.bralefen.gift.view.GiftBroadcastListener;
import com.bralefen.gift.view.GiftBroadcastView;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.gradual.GradualRecycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GiftGroup {
    /**
     * True from the moment a combo video is started until a video callback, or bigAnimListener
     * with effects off, clears it; doRepeatBigAnim starts nothing new while it is true.
     */
    private AtomicBoolean showRepeatBigAnim = new AtomicBoolean(false);
    /**
     * When a big gift is about to show, a visible top row is stopped, cleared and hidden.
     */
    private BigGiftWrapper.BigGiftShowListener bigGiftShowListener = new BigGiftWrapper.BigGiftShowListener() {
        @Override
        public void onShowPrepared() {
            // Only the top row is cleared; pickGiftView likewise keeps new gifts off the top row
            // while the wrapper's left animation is showing.
            if (giftAnimViewTop.getVisibility() == View.VISIBLE) {
                giftAnimViewTop.stopAnim();
                giftAnimViewTop.clear();
                giftAnimViewTop.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Read by addGift: when false, gifts are not shown at all. Set from the isGiftState argument
     * of setVisibleWithState and true after construction.
     */
    public AtomicBoolean giftEnabled = new AtomicBoolean();
    /**
     * Read by showSimpleGift, which returns at once when false; set from the visible argument of
     * setVisibleWithState.
     */
    public AtomicBoolean visibleEnabled = new AtomicBoolean();
    /**
     * Per author uid, the time isAuthorCooldownPassed last allowed an effect; it is emptied by
     * destroy.
     */
    private Map<String, Long> lastSendTimes = new HashMap<>();
    private long lastGiftTime = 0;
    private int liveBaseLineMargin = 0;
    /**
     * Running repeat count per SimpleGiftInfo key, which showSimpleGift adds to and clearCaches
     * empties.
     */
    public Map<String, Integer> repeatNums = new HashMap<>(100);
    /**
     * Gifts waiting for a free row. The constructor hands this list and giftInfoMap to both rows,
     * so the rows draw from one queue, and the map lets a repeat of a waiting gift update its
     * entry instead of adding another.
     */
    public List<LeftGiftAnimView.SimpleGiftInfo> pendingGiftInfos = new ArrayList<>();
    private Map<String, LeftGiftAnimView.SimpleGiftInfo> giftInfoMap = new HashMap<>();
    private final WeakHandler handler = new WeakHandler(new WeakHandler.IHandler() {
        @Override
        public void handleMessage(Message msg) {
        }
    }, Looper.getMainLooper());
    private GiftGroup.OnStateChangedListener stateChangedListener;
    private boolean destroyed = false;
    private BigGiftWrapper bigGiftWrapper;
    private LeftGiftAnimView giftAnimViewTop;
    private LeftGiftAnimView giftAnimViewBottom;
    private final TuhaoEnterView tuhaoEnterView;
    private final LeftGiftAnimView broadcastAnimView;
    private GradualRecycleView giftRecycleView;
    private View baseLineView;
    private View upperGiftView;
    private View middleGiftView;
    private View lowerGiftView;
    private View bottomGiftView;
    private VideoGiftPlayView videoGiftPlayView;

    private boolean isLiveRoom;
    private boolean simpleUi = false;
    private boolean islandVideo = false;
    private boolean giftMode = false;
    private boolean fullscreenMode = false;
    private boolean alternateLayout = false;
    private boolean proomEnabled = false;
    private int portBaseLine;
    private int landBaseLine;
    private int upperMarginCompact;
    private int upperMargin;
    private int upperLandMargin;
    /**
     * Starts at 120dp; updateMargins and setUpperMargin replace it with upperMargin minus
     * upperMarginCompact.
     */
    private int bigGiftOffset = DisplayUtils.dpToPx(120.0F);
    private int middleMargin;
    private int middleLandMargin;
    private int lowerMargin;
    private int lowerLandMargin;
    private int giftItemOffset;
    private int bottomMargin;
    private int bottomLandMargin;
    private boolean giftEffectEnabled = true;

    /**
     * A group whose big-gift queue reports to no play listener.
     */
    public GiftGroup(boolean isLiveRoom, View rootView, VoteSurface voteSurface, LeftGiftAnimView.OnAnimItemClickListener listener) {
        this(isLiveRoom, rootView, voteSurface, listener, null);
    }

    /**
     * The root view must hold every view looked up here: the first row call on a missing row
     * throws a NullPointerException. The second listener goes only to the big-gift wrapper and may
     * be null.
     */
    public GiftGroup(boolean isLiveRoom, View rootView, VoteSurface voteSurface, LeftGiftAnimView.OnAnimItemClickListener listener, BigGiftPlayListener listener2) {
        this.isLiveRoom = isLiveRoom;
        giftAnimViewTop = (LeftGiftAnimView) rootView.findViewById(R.id.ux);
        giftAnimViewBottom = (LeftGiftAnimView) rootView.findViewById(R.id.vx);
        // The bottom row is marked secondary in both calls; the top row keeps the defaults.
        giftAnimViewBottom.setSecondary(true);
        giftAnimViewBottom.setSecondaryStyle(true);
        videoGiftPlayView = (VideoGiftPlayView) rootView.findViewById(R.id.ox);
        videoGiftPlayView.setDisplayMode(VideoGiftPlayView.DISPLAY_MODE_FILL);
        videoGiftPlayView.setVideoGiftStateListener(videoGiftStateListener);
        baseLineView = rootView.findViewById(R.id.o3);
        upperGiftView = rootView.findViewById(R.id.Ci);
        middleGiftView = rootView.findViewById(R.id.He);
        lowerGiftView = rootView.findViewById(R.id.sh);
        bottomGiftView = rootView.findViewById(R.id.Pg0);
        giftRecycleView = (GradualRecycleView) rootView.findViewById(R.id.uk);
        giftAnimViewTop.setOnAnimItemClickListener(listener);
        giftAnimViewBottom.setOnAnimItemClickListener(listener);
        // Kept so setProfileListener can tell whether the caller gave a click listener.
        itemClickListener = listener;

        BigGiftView bigGiftView = rootView.findViewById(R.id.C3);
        GiftBroadcastView broadcastView = rootView.findViewById(R.id.Ai);
        MarginWindowInsetsKt.applyTopInset(broadcastView);
        ImageView broadcastIcon = rootView.findViewById(R.id.ti);
        // The same icon view is handed to the broadcast view here and to the broadcast row below.
        broadcastView.setBroadcastIcon(broadcastIcon);

        broadcastAnimView = (LeftGiftAnimView) rootView.findViewById(R.id.z3);
        tuhaoEnterView = (TuhaoEnterView) rootView.findViewById(R.id.D10);
        broadcastAnimView.setBroadcastIcon(broadcastIcon);

        bigGiftWrapper = new BigGiftWrapper(bigGiftView, broadcastView, voteSurface, broadcastAnimView,
                listener2);
        // Lets the wrapper clear the top row before it shows a big gift.
        bigGiftWrapper.setShowListener(bigGiftShowListener);
        giftAnimViewTop.setGiftQueue(pendingGiftInfos, giftInfoMap);
        giftAnimViewBottom.setGiftQueue(pendingGiftInfos, giftInfoMap);
        // Indices 0 and 1 tell the two rows apart while they share one queue.
        giftAnimViewTop.setIndex(0);
        giftAnimViewBottom.setIndex(1);
        // Both gates start open, so gifts show until setVisible or setVisibleWithState closes
        // them.
        giftEnabled.set(true);
        visibleEnabled.set(true);

        // Portrait baseline at 62% of the screen height and landscape at 45% of its width; a 2000
        // px tall, 1080 px wide screen gives 1240 and 486.
        portBaseLine = (int) (DisplayUtils.getScreenHeight() * 0.62F);
        landBaseLine = (int) (DisplayUtils.getScreenWidth() * 0.45F);
        giftItemOffset = rootView.getResources().getDimensionPixelOffset(R.dimen.J);

        // Portrait tops for the four areas from the same height: for 2000 px, upper 1080, middle
        // 1300, lower 940 and bottom 1400; the landscape ones use the width.
        upperMargin = (int) (DisplayUtils.getScreenHeight() * 0.54F);
        upperLandMargin = (int) (DisplayUtils.getScreenWidth() * 0.21F);
        // The compact upper top lies 150dp above upperMargin; updateMargins and setUpperMargin use
        // the gap between the two as bigGiftOffset.
        upperMarginCompact = upperMargin - DisplayUtils.dpToPx(150.0F);

        middleMargin = (int) (DisplayUtils.getScreenHeight() * 0.65F);
        middleLandMargin = (int) (DisplayUtils.getScreenWidth() * 0.56F);

        lowerMargin = (int) (DisplayUtils.getScreenHeight() * 0.47F);
        lowerLandMargin = (int) (DisplayUtils.getScreenWidth() * 0.43F);

        bottomMargin = (int) (DisplayUtils.getScreenHeight() * 0.7F);
        bottomLandMargin = (int) (DisplayUtils.getScreenWidth() * 0.43F);
        // Combo videos asked for by either row go through the same listener as the combo queue.
        giftAnimViewTop.setOnShowBigAnimListener(bigAnimListener);
        giftAnimViewBottom.setOnShowBigAnimListener(bigAnimListener);
    }

    /**
     * Plays the combo video of one orientation's frame set in the full-size video view.
     */
    private LeftGiftAnimView.OnShowBigAnimListener bigAnimListener = new LeftGiftAnimView.OnShowBigAnimListener() {
        @Override
        public void onShowBigAnim(boolean f_l, String path, int w, int h) {
            // With effects disabled, the combo video is not played and the busy flag is cleared.
            if (!giftEffectEnabled) {
                showRepeatBigAnim.set(false);
                return;
            }
            // When the video ends, fails or its file is missing, videoGiftStateListener clears the
            // busy flag and starts the next queued combo.
            videoGiftPlayView.playVideo(path, "", 1, w, h);
            LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect  showBigAnim");
        }
    };
    /**
     * Combos waiting to play, oldest first; doNextRepeatBigAnim removes the head only once it has
     * started.
     */
    private LinkedList<RepeatComboBean> repeatCombos = new LinkedList<>();
    /**
     * Every ending, whether a missing file, completion or error, clears the busy flag and moves to
     * the next combo; the first frame is only logged.
     */
    private VideoGiftPlayView.IVideoGiftStateListener videoGiftStateListener = new VideoGiftPlayView.IVideoGiftStateListener() {
        @Override
        public void onFileNotExist(String svgaPath) {
            LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect fileNotExist");
            showRepeatBigAnim.set(false);
            doNextRepeatBigAnim();
        }

        @Override
        public void onComplete() {
            LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect onComplete");
            showRepeatBigAnim.set(false);
            doNextRepeatBigAnim();
        }

        @Override
        public void onError() {
            LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect onError");
            showRepeatBigAnim.set(false);
            doNextRepeatBigAnim();
        }

        @Override
        public void onFirstFrame() {
            LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect onFirstFrame");
        }
    };

    /**
     * Peeks and removes only after a start, so a combo that arrives while another plays stays at
     * the head. Trace: addRepeatCombo(A) starts A and removes it; addRepeatCombo(B) while A plays
     * leaves [B]; A's onComplete clears the flag, starts B and removes it.
     */
    private void doNextRepeatBigAnim() {
        LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect doNextRepeatBigAnim list:" + repeatCombos.size());
        RepeatComboBean comboBean = repeatCombos.peek();
        boolean showResult = comboBean != null && doRepeatBigAnim(comboBean);
        if (showResult) {
            repeatCombos.poll();
        }
    }

    /**
     * Returns whether the caller may drop the bean: false while a combo is playing, true for a
     * null bean and true once playback was asked for.
     */
    private boolean doRepeatBigAnim(RepeatComboBean comboBean) {
        LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect doRepeatBigAnim 1 showRepeatBigAnim:" + showRepeatBigAnim.get());
        if (showRepeatBigAnim.get()) {
            return false;
        }

        if (comboBean == null) {
            return true;
        }

        // Set before playing, even when the current orientation has no frame set. The video state
        // callbacks clear it again, and so does the listener when effects are disabled.
        showRepeatBigAnim.set(true);
        // Landscape uses the f_l frame set and portrait f_p; loadRepeatEffect queues only beans
        // that have both.
        if (bigAnimListener != null) {
            if (DisplayUtils.isLandscape()) {
                if (comboBean.getF_l() != null) {
                    bigAnimListener.onShowBigAnim(true, comboBean.getF_l().getPath(), comboBean.getF_l().getW(), comboBean.getF_l().getH());
                }
            } else {
                if (comboBean.getF_p() != null) {
                    bigAnimListener.onShowBigAnim(false, comboBean.getF_p().getPath(), comboBean.getF_p().getW(), comboBean.getF_p().getH());
                }
            }
        }
        LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect doRepeatBigAnim 2 showRepeatBigAnim:" + showRepeatBigAnim.get());
        return true;
    }

    /**
     * Effect-capable gifts go to the wrapper's queue; nothing happens without a wrapper or a gift.
     */
    private void showEffectGift(ChatGift gift) {
        if (bigGiftWrapper != null && gift != null) {
            bigGiftWrapper.addChatGift(gift);
        }
    }

    public void updateLayoutParams() {
        boolean isMarginParams = baseLineView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
    }

    /**
     * In simple UI the landscape tops are used, 19dp lower with the alternate layout. A 1080 px
     * wide screen gives upper 226, middle 604, lower and bottom 464, plus 57 px each at density 3.
     * updateLayoutState passes the same flag to updateBaseLine2 as its landscape argument.
     */
    private void applyUpperMargins() {
        if (simpleUi) {
            int offset = 0;
            if (alternateLayout) {
                offset = DisplayUtils.dip2px(19);
            } else {
                offset = 0;
            }
            if (middleGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleGiftView.getLayoutParams();
                params.topMargin = middleLandMargin + offset;
                middleGiftView.setLayoutParams(params);
            }
            if (upperGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upperGiftView.getLayoutParams();
                params.topMargin = upperLandMargin + offset;
                upperGiftView.setLayoutParams(params);
            }
            if (lowerGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lowerGiftView.getLayoutParams();
                params.topMargin = lowerLandMargin + offset;
                lowerGiftView.setLayoutParams(params);
            }
            if (bottomGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomGiftView.getLayoutParams();
                params.topMargin = bottomLandMargin + offset;
                bottomGiftView.setLayoutParams(params);
            }
        } else {
            // Otherwise every area returns to its stored portrait top, with no gift-mode offsets.
            if (middleGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleGiftView.getLayoutParams();
                params.topMargin = middleMargin;
                middleGiftView.setLayoutParams(params);
            }
            if (upperGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upperGiftView.getLayoutParams();
                params.topMargin = upperMargin;
                upperGiftView.setLayoutParams(params);
            }
            if (lowerGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lowerGiftView.getLayoutParams();
                params.topMargin = lowerMargin;
                lowerGiftView.setLayoutParams(params);
            }
            if (bottomGiftView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomGiftView.getLayoutParams();
                params.topMargin = bottomMargin;
                bottomGiftView.setLayoutParams(params);
            }

        }
    }

    /**
     * Puts the baseline view at the stored portBaseLine; setPortBaseLine calls this after storing
     * a new value.
     */
    private void applyBaseLineMargin() {
        if (middleGiftView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
            params.topMargin = portBaseLine;
            baseLineView.setLayoutParams(params);
            updateLayoutParams();
        }
    }

    /**
     * Offset order: fullscreen mode uses bigGiftOffset, gift mode 13dp, otherwise 0. With
     * middleMargin 1300 in gift mode at density 3 the top becomes 1300 - 39 = 1261.
     */
    private void applyMiddleMargin() {
        int offset = 0;
        if (fullscreenMode) {
            offset = bigGiftOffset;
        } else if (giftMode) {
            offset = DisplayUtils.dip2px(13);
        }
        if (middleGiftView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleGiftView.getLayoutParams();
            params.topMargin = middleMargin - offset;
            middleGiftView.setLayoutParams(params);
        }
    }

    /**
     * Same offset rule as the middle area, applied to upperMargin.
     */
    private void applyUpperMargin() {
        int offset = 0;
        if (fullscreenMode) {
            offset = bigGiftOffset;
        } else if (giftMode) {
            offset = DisplayUtils.dip2px(13);
        }
        if (upperGiftView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upperGiftView.getLayoutParams();
            params.topMargin = upperMargin - offset;
            upperGiftView.setLayoutParams(params);
        }
    }

    /**
     * In gift mode the lower area moves up 120dp rather than 13dp: lowerMargin 940 at density 3
     * becomes 940 - 360 = 580.
     */
    private void applyLowerMargin() {
        int offset = 0;
        if (fullscreenMode) {
            offset = bigGiftOffset;
        } else if (giftMode) {
            offset = DisplayUtils.dip2px(120);
        }
        if (lowerGiftView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lowerGiftView.getLayoutParams();
            params.topMargin = lowerMargin - offset;
            lowerGiftView.setLayoutParams(params);
        }
    }

    /**
     * No change in simple UI. Fullscreen mode moves all three areas up by the upper-to-compact
     * gap, and only while upperMargin is above the compact top; gift mode moves only the lower
     * area; otherwise all three go back to their stored tops.
     */
    private void updateMargins(boolean force) {
        if (simpleUi) {
            return;
        }
        if (fullscreenMode) {
            if (upperMargin > upperMarginCompact) {
                bigGiftOffset = upperMargin - upperMarginCompact;
                applyLowerMargin();
                applyMiddleMargin();
                applyUpperMargin();
            }
        } else if (giftMode) {
            applyLowerMargin();
        } else {
            applyLowerMargin();
            applyMiddleMargin();
            applyUpperMargin();
        }
    }

    /**
     * The bottom area takes no mode offset.
     */
    private void applyBottomMargin() {
        if (bottomGiftView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomGiftView.getLayoutParams();
            params.topMargin = bottomMargin;
            bottomGiftView.setLayoutParams(params);
        }
    }

    /**
     * addGift fills relativeInfo before calling this, so it is non-null here. A gift key's first
     * arrival stores max(keepRepeatNum, 1); later ones add keepRepeatNum to the stored count:
     * keepRepeatNum 0 gives 1, then keepRepeatNum 5 gives 6.
     */
    private synchronized void showSimpleGift(ChatGift gift) {
        if (!visibleEnabled.get()) {
            return;
        }
        if (gift == null || gift.mGiftBean == null) {
            return;
        }
        boolean isCustomRepeat = gift.mGiftBean.relativeInfo.customRepeat != null && gift.mGiftBean.relativeInfo.customRepeat.number > 0;

        // Built first to get the gift's key and to ask the rows whether one is already showing
        // this gift.
        LeftGiftAnimView.SimpleGiftInfo info = new LeftGiftAnimView.SimpleGiftInfo(gift, shouldShowGiftEffect());
        String key = info.getKey();
        Integer number = repeatNums.get(key);
        int keepRepeatNum = gift.mGiftBean.relativeInfo.getKeepRepeatNum();
        int amount = keepRepeatNum;
        if (amount <= 0) {
            amount = 1;
        }
        int repeatNum = amount;

        if (number != null) {
            repeatNum = keepRepeatNum + number;
            // A custom-repeat gift whose key is already counted is dropped here, before its count
            // is stored or anything is shown.
            if (isCustomRepeat) {
                return;
            }
        }
        // Subtype 1 keeps the repeat number the gift came with; the running count is stored for it
        // all the same.
        if (gift.mGiftBean.subtype != 1) {
            gift.mGiftBean.relativeInfo.repeatNum = repeatNum;
        }
        repeatNums.put(key, repeatNum);

        // A null row means both rows are busy with other gifts, so the gift waits in the shared
        // queue.
        LeftGiftAnimView animView = pickGiftView(info);
        if (animView != null) {
            animView.showGift(gift, shouldShowGiftEffect());
            animView.startAnim();
        } else {
            // One queue entry per key: a gift already waiting takes the new total, or is marked
            // custom-repeat, instead of being queued twice.
            LeftGiftAnimView.SimpleGiftInfo giftInfo = giftInfoMap.get(key);
            if (giftInfo == null) {
                giftInfo = new LeftGiftAnimView.SimpleGiftInfo(gift, shouldShowGiftEffect());
                pendingGiftInfos.add(giftInfo);
                giftInfoMap.put(giftInfo.getKey(), giftInfo);
            }
            if (isCustomRepeat) {
                giftInfo.markCustomRepeat();
            } else {
                giftInfo.setRepeatNum(repeatNum);
            }
        }
    }

    //判断两个礼物展示区域都显示时，对后来的礼物选用哪个礼物区域进行展示
    private LeftGiftAnimView pickGiftView(LeftGiftAnimView.SimpleGiftInfo info) {
        // Choice order: a row already showing this gift, then an idle row, the top row first each
        // time; the top row is passed over while the wrapper's left animation shows. Null means
        // queue the gift.
        boolean showBigGift = bigGiftWrapper != null && bigGiftWrapper.isLeftAnimShowing();
        if (giftAnimViewTop.isShowingGift(info) && !showBigGift) {
            return giftAnimViewTop;
        } else if (giftAnimViewBottom.isShowingGift(info)) {
            return giftAnimViewBottom;
        } else if (giftAnimViewTop.isIdle() && !showBigGift) {
            return giftAnimViewTop;
        } else if (giftAnimViewBottom.isIdle()) {
            return giftAnimViewBottom;
        } else {
            return null;
        }
    }

    /**
     * False when the gift has no receiver.
     */
    public static boolean isGiftToSelf(ChatGift gift) {
        return gift.mReceiver != null && TextUtils.equals(gift.mReceiver.getUid(), UserUtilsLite.getUserId());
    }

    /**
     * An empty uid falls back to the current user, giving the same answer as isGiftToSelf.
     */
    public static boolean isGiftToUser(ChatGift gift, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return gift.mReceiver != null && TextUtils.equals(gift.mReceiver.getUid(), UserUtilsLite.getUserId());
        } else {
            return gift.mReceiver != null && TextUtils.equals(gift.mReceiver.getUid(), uid);
        }
    }

    /**
     * A penalty with the effect and ugly_time needs a penalty gift, ugly_time above 0 and FaceU;
     * an un-penalty gift gives an empty penalty. Any other gift, or a null link in the property
     * chain, gives null. The gift itself must not be null.
     */
    public static GiftPenalty createGiftPenalty(ChatGift gift) {
        if (gift.mGiftBean != null && gift.mGiftBean.relativeInfo != null
                && gift.mGiftBean.relativeInfo.property != null) {
            GiftPropertyAndroid android = gift.mGiftBean.relativeInfo.property.property_android;
            if (android != null && android.effect != null) {
                if (android.isPenaltyGift() && android.ugly_time > 0 && android.isFaceU()) {
                    return new GiftPenalty(android.effect.toEffectModel(), android.ugly_time);
                } else if (android.isUnPenaltyGift()) {
                    return new GiftPenalty();
                }
            }
        }
        return null;
    }

    public interface OnStateChangedListener {
        void onStateChanged();
    }

    /**
     * The queues are released first while the rows and wrapper are still held; afterwards those
     * fields are null and guarded methods return early.
     */
    public void destroy() {
        releaseGiftViews();
        destroyed = true;
        if (giftAnimViewTop != null) {
            giftAnimViewTop.onDestroy();
            giftAnimViewTop = null;
        }
        if (giftAnimViewBottom != null) {
            giftAnimViewBottom.onDestroy();
            giftAnimViewBottom = null;
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.destroy();
            bigGiftWrapper = null;
        }
        if (lastSendTimes != null) {
            lastSendTimes.clear();
        }
    }

    /**
     * A state update while the gift panel is up keeps the baseline raised for it.
     */
    public void updateState(boolean simpleUi, boolean hasAlternateLayout, boolean islandVideo, boolean simpleMode) {
        updateLayoutState(simpleUi, hasAlternateLayout, islandVideo, simpleMode, giftViewShowing);
    }

    /**
     * Order: store the flags, place the baseline, set the area tops, then tell the listener.
     * simpleUi is passed as updateBaseLine2's landscape argument and simpleMode as its simpleUI
     * argument.
     */
    public void updateLayoutState(boolean simpleUi, boolean hasAlternateLayout, boolean islandVideo, boolean simpleMode, boolean isShowGift) {
        this.simpleUi = simpleUi;
        this.islandVideo = islandVideo;
        this.alternateLayout = hasAlternateLayout;
        updateBaseLine2(simpleUi, islandVideo, simpleMode, isShowGift);
        applyUpperMargins();
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged();
        }
    }

    /**
     * Forwards the flag unchanged to the wrapper's setGiftPaused.
     */
    public void setBigGiftVisible(boolean show) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setGiftPaused(show);
        }
    }

    public void resetBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.requestNextGift();
        }
    }

    /**
     * An empty uid means the current user; a null gift or author gives false.
     */
    public boolean isGiftFromUser(ChatGift gift, String uid) {
        if (TextUtils.isEmpty(uid)) {
            uid = UserUtilsLite.getUserId();
        }
        if (gift != null && gift.mAuthorBean != null
                && TextUtils.equals(gift.mAuthorBean.getUid(), uid)) {
            return true;
        }
        return false;
    }

    public void setCaptureCallback(AnimCaptureCallback callback) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setCaptureCallback(callback);
        }
    }

    public void setBroadAnimAware(GiftBroadAnimAware aware) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setBroadAnimAware(aware);
        }
    }

    /**
     * The wrapper and the broadcast row are given the same listener.
     */
    public void setBroadcastListener(GiftBroadcastListener listener) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setBroadcastListener(listener);
        }
        if (broadcastAnimView != null) {
            broadcastAnimView.setBroadcastListener(listener);
        }
    }

    /**
     * Forwards to setAnchorSupportsFaceU, as setFaceU does; the giftEnabled field is left as it
     * is.
     */
    public void setGiftEnabled(boolean enabled) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setAnchorSupportsFaceU(enabled);
        }
    }

    public void setBigGiftWrapperListener(BigGiftWrapper.BigGiftWrapperListener listener) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setWrapperListener(listener);
        }
    }

    /**
     * The baseline goes below the top inset: a baseLine of 800 with a 60 px inset puts it at 860.
     */
    public void setLiveBaseLine(int baseLine) {
        LivingLog.log("demo-giftgroup", "setLivePRoomBaseLine-----" + baseLine);
        if (baseLineView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
            liveBaseLineMargin = baseLine + MarginWindowInsetsKt.getTopInset();
            params.topMargin = liveBaseLineMargin;
            baseLineView.setLayoutParams(params);
            updateLayoutParams();
        }
    }

    public void setStateChangedListener(GiftGroup.OnStateChangedListener listener) {
        this.stateChangedListener = listener;
    }

    /**
     * Read by bigAnimListener, showBigGift and playRoomEffect; a combo video already playing goes
     * on.
     */
    public void setGiftEffectEnabled(boolean enabled) {
        giftEffectEnabled = enabled;
    }

    /**
     * setWatchingRender calls this with the negation of its flag.
     */
    public void setBigGiftAllowed(boolean allowed) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setVisible(allowed);
        }
    }

    /**
     * Both the show gate and the gift-state gate follow the one flag.
     */
    public synchronized void setVisible(boolean visible) {
        setVisibleWithState(visible, visible);
    }

    /**
     * Hiding sets the rows, the broadcast row and the video view to INVISIBLE; passing true only
     * reopens the gates and the rows' show flags, and leaves view visibility unchanged here.
     */
    public synchronized void setVisibleWithState(boolean visible, boolean isGiftState) {
        if (destroyed) {
            return;
        }
        giftEnabled.set(isGiftState);
        visibleEnabled.set(visible);
        giftAnimViewTop.setShowEnabled(visible);
        giftAnimViewBottom.setShowEnabled(visible);
        broadcastAnimView.setShowEnabled(visible);
        bigGiftWrapper.setGiftStateEnabled(isGiftState);
        if (!visible) {
            giftAnimViewTop.setVisibility(View.INVISIBLE);
            giftAnimViewBottom.setVisibility(View.INVISIBLE);
            broadcastAnimView.setVisibility(View.INVISIBLE);
            videoGiftPlayView.setVisibility(View.INVISIBLE);
            LogManager.getInstance().log("gift, setVisible false");
        }
    }

    /**
     * Raises the gift rows and the video gift above sibling views drawn at a lower Z.
     */
    public void setTranslationZ(float z) {
        if (destroyed) {
            return;
        }
        giftAnimViewTop.setTranslationZ(z);
        giftAnimViewBottom.setTranslationZ(z);
        videoGiftPlayView.setTranslationZ(z);
    }

    /**
     * Forwards the flag to the wrapper's setAllow3DGift.
     */
    public void setBigGiftActive(boolean active) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setAllow3DGift(active);
        }
    }

    /**
     * giftMode must be set before updateMargins, which reads it; in gift mode only the lower area
     * moves. The baseline takes the 13dp gift-mode offset on the next updateLayoutState.
     */
    public void enterSimpleMode() {
        giftMode = true;
        LiveRoomViewsState.INSTANCE.setSuppressed(true);
        updateMargins(false);
        boolean enabled = giftMode;
        setAnimViewsEnabled(enabled);
    }

    /**
     * With giftMode false, updateMargins puts all three areas back at their stored tops.
     */
    public void exitSimpleMode() {
        giftMode = false;
        LiveRoomViewsState.INSTANCE.setSuppressed(false);
        updateMargins(false);
        setAnimViewsEnabled(giftMode);
    }

    /**
     * Appends, then starts the head at once if no combo is playing.
     */
    public synchronized void addRepeatCombo(RepeatComboBean comboBean) {
        repeatCombos.add(comboBean);
        doNextRepeatBigAnim();
    }

    /**
     * Two steps, downloading and then loading. A loaded combo is queued only when it has both
     * orientation frame sets; failures are only logged.
     */
    public void loadRepeatEffect(GiftEffectModel model) {
        if (model == null) {
            return;
        }
        GiftVideoManager.getInstance().downloadPng(model, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onDownloadSuccess(GiftEffectModel model, String filePath) {
                LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect down success  filePath: " + filePath);
                GiftRepeatManager.getInstance().loadPng(model, new GiftRepeatManager.OnLoadPngListener() {
                    @Override
                    public void onLoadFail(GiftEffectModel model) {
                        LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect load fail:" + model);
                    }

                    @Override
                    public void onLoadSuccess(GiftEffectModel model, RepeatComboBean result) {
                        if (result == null) {
                            return;
                        }
                        if (result.getF_l() == null || result.getF_p() == null) {
                            return;
                        }
                        LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect load success:" + model);
                        addRepeatCombo(result);
                    }
                });
            }

            @Override
            public void onDownloadFail(GiftEffectModel model) {
                LogManager.getInstance().logWithTag("GiftGroup", "showFunnyRepeatEffect down fail : " + model);
            }
        });
    }

    /**
     * Each view is null-checked, so released rows are skipped after destroy.
     */
    public void setAnimViewsEnabled(boolean enabled) {
        if (giftAnimViewTop != null) {
            giftAnimViewTop.setGiftMode(enabled);
        }
        if (giftAnimViewBottom != null) {
            giftAnimViewBottom.setGiftMode(enabled);
        }
        if (broadcastAnimView != null) {
            broadcastAnimView.setGiftMode(enabled);
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.setGiftMode(enabled);
        }
    }

    /**
     * Landscape puts the baseline at landBaseLine, 19dp lower with the alternate layout. In
     * portrait the checks run in order: the simpleUI case, 20dp up and only with the alternate
     * layout; island video at portBaseLine; gift mode 13dp up; gift panel showing 110dp up;
     * otherwise portBaseLine. For portBaseLine 1240 at density 3 with the panel up, that is 1240 -
     * 330 = 910.
     */
    public void updateBaseLine2(boolean isLandscape, boolean islandVideo, boolean simpleUI, boolean isShowGift) {
        if (baseLineView != null) {
            RelativeLayout.LayoutParams params;
            if (alternateLayout) {
                if (isLandscape) {
                    params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                    params.topMargin = landBaseLine + DisplayUtils.dip2px(19);
                    baseLineView.setLayoutParams(params);
                } else if(simpleUI) {
                    params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                    params.topMargin = portBaseLine - DisplayUtils.dip2px(20);
                    baseLineView.setLayoutParams(params);
                } else {
                    if (islandVideo) {
                        params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                        params.topMargin = portBaseLine;
                        baseLineView.setLayoutParams(params);
                    } else {
                        if (giftMode) {
                            params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                            params.topMargin = portBaseLine - DisplayUtils.dip2px(13);
                            baseLineView.setLayoutParams(params);
                        } else {
                            if (isShowGift) {
                                params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                                params.topMargin = portBaseLine - DisplayUtils.dip2px(110);
                                baseLineView.setLayoutParams(params);
                            } else {
                                params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                                params.topMargin = portBaseLine;
                                baseLineView.setLayoutParams(params);
                            }
                        }
                    }
                }
            } else {
                if (isLandscape) {
                    params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                    params.topMargin = landBaseLine;
                    baseLineView.setLayoutParams(params);

                } else {
                    if (islandVideo) {
                        params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                        params.topMargin = portBaseLine;
                        baseLineView.setLayoutParams(params);
                    } else {
                        if (giftMode) {
                            params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                            params.topMargin = portBaseLine - DisplayUtils.dip2px(13);
                            baseLineView.setLayoutParams(params);
                        } else {
                            if (isShowGift) {
                                params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                                params.topMargin = portBaseLine - DisplayUtils.dip2px(110);
                                baseLineView.setLayoutParams(params);
                            } else {
                                params = (RelativeLayout.LayoutParams) baseLineView.getLayoutParams();
                                params.topMargin = portBaseLine;
                                baseLineView.setLayoutParams(params);
                            }

                        }
                    }
                }
            }
            updateLayoutParams();
        }
    }

    /**
     * Ignored in simple UI; otherwise stored for later updateBaseLine2 calls and applied at once.
     */
    public void setPortBaseLine(int portBaseLine) {
        if (simpleUi) {
            return;
        }
        this.portBaseLine = portBaseLine;
        applyBaseLineMargin();
    }

    /**
     * Ignored in simple UI. Otherwise this sets the shared loaded flag of LiveRoomViewsState, and
     * the applied top still has the mode offset taken off.
     */
    public void setMiddleMargin(int middleMargin) {
        if (simpleUi) {
            return;
        }

        this.middleMargin = middleMargin;
        applyMiddleMargin();
        LiveRoomViewsState.INSTANCE.getLoadedFlag().set(true);
        LogManager.getInstance().logWithTag(LiveRoomViewsState.INSTANCE.getLogTag(), "进场，js回调" + middleMargin);
    }

    /**
     * Both rows slide up by 70% of the offset over 300 ms: an offset of 200 gives -140.
     * translationY is absolute, so an offset of 0 brings them back.
     */
    public void translateGiftViews(boolean b, int offset) {
        if (giftAnimViewTop != null && giftAnimViewBottom != null) {
            giftAnimViewTop.animate()
                    .translationY((float) (-offset * 0.7))
                    .setInterpolator(new InterJ())
                    .setDuration(300)
                    .start();

            giftAnimViewBottom.animate()
                    .translationY((float) (-offset * 0.7))
                    .setInterpolator(new InterJ())
                    .setDuration(300)
                    .start();
        }
    }

    /**
     * Ignored in simple UI; otherwise it also sets the shared ready flag.
     */
    public void setLowerMargin(int lowerMargin) {
        if (simpleUi) {
            return;
        }
        this.lowerMargin = lowerMargin;
        applyLowerMargin();
        LiveRoomViewsState.INSTANCE.getReadyFlag().set(true);
        LogManager.getInstance().logWithTag(LiveRoomViewsState.INSTANCE.getLogTag(), "飞屏，js回调" + lowerMargin);
    }

    /**
     * Also sets the timed-out flag that addGift checks: until this runs, gifts that neither come
     * from nor go to the current user are dropped. upperMargin 1000 against a compact top of 630
     * gives bigGiftOffset 370.
     */
    public void setUpperMargin(int upperMargin) {
        if (simpleUi) {
            return;
        }

        this.upperMargin = upperMargin;
        this.bigGiftOffset = upperMargin - upperMarginCompact;
        applyUpperMargin();
        LiveRoomViewsState.INSTANCE.getTimedOutFlag().set(true);
        LogManager.getInstance().logWithTag(LiveRoomViewsState.INSTANCE.getLogTag(), "礼物，js回调" + upperMargin);
    }

    /**
     * Filters in order: H5 activity block, comment-area block, party-room notice, the giftEnabled
     * and destroyed gates, the timed-out check and the amount limit. Only then are defaults filled
     * and the gift routed.
     */
    public synchronized void addGift(ChatGift gift) {
        if (H5ActivityAreaBlock.visible || H5ActivityAreaBlock.active) {
            LogManager.getInstance().logWithTag("gift", "H5ActivityAreaBlock.activityBlockEffect");
            return;
        }
        if (gift != null && gift.mGiftBean != null && gift.mAuthorBean != null) {

            // Live rooms and other rooms ask the one block manager, keyed by author uid and gift
            // amount.
            if (!isLiveRoom && CommentAreaBlockManager.getInstance().isGiftBlocked(gift.mAuthorBean.uid, gift.mGiftBean.amount) ||
                    isLiveRoom && CommentAreaBlockManager.getInstance().isGiftBlocked(gift.mAuthorBean.uid, gift.mGiftBean.amount)) {
                LogManager.getInstance().logWithTag("gift", "礼物屏蔽");
                return;
            }
            // A party room hears of every gift sent in it: its receiver, the gift and the count.
            if (proomGiftListener != null) {
                // The count passed on is at least 1. This notice comes before the giftEnabled and
                // destroyed checks, so it is given even when nothing is shown.
                proomGiftListener.onGiftSent(gift.mReceiver, gift.mGiftBean.giftid, Math.max(1, gift.mGiftBean.repeatNum));
            }

            if (giftEnabled.get() && !destroyed) {
                // Before setUpperMargin has run, only the current user's own sent or received
                // gifts go on.
                if (!LiveRoomViewsState.INSTANCE.getTimedOutFlag().get()) {
                    try {
                        boolean authorIsSelf = TextUtils.equals(gift.mAuthorBean.getUid(), UserUtilsLite.getUserId());
                        boolean isSelf = gift.mReceiver != null && TextUtils.equals(gift.mReceiver.getUid(), UserUtilsLite.getUserId());
                        //如果不是自己发送的区域礼物。且回调没执行， 扔掉
                        if (!authorIsSelf && !isSelf) {
                            LogManager.getInstance().logWithTag(LiveRoomViewsState.INSTANCE.getLogTag(), "他人礼物，js未回调，扔");
                            return;
                        } else {
                            LogManager.getInstance().logWithTag(LiveRoomViewsState.INSTANCE.getLogTag(), "自己礼物，js未回调，扔");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogManager.getInstance().logWithTag(LiveRoomViewsState.INSTANCE.getLogTag(), "礼物，js未回调，异常"+Log.getStackTraceString(e));
                    }
                }
                // A positive amount below limit_amount shows nothing: with limit 100, amount 50 is
                // dropped, while amount 0 or 150 goes on.
                if (gift.mGiftBean != null && gift.mGiftBean.amount > 0
                        && gift.mGiftBean.amount < gift.limit_amount) {
                    LogManager.getInstance().log("限制特效, limit_amount:" + gift.limit_amount + ", amount:" + gift.mGiftBean.amount + ", giftId:" + gift.mGiftBean.giftid);
                    return;
                }

                if (gift.mGiftBean == null || gift.mAuthorBean == null) {
                    LogManager.getInstance().log("gift, add ChatBean, sender is null");
                } else {
                    // A missing or empty relativeInfo is replaced, so showSimpleGift and
                    // isSupportEffectGift always have one; a missing property is copied from it.
                    if (gift.mGiftBean.relativeInfo == null || gift.mGiftBean.relativeInfo.isEmpty()) {
                        gift.mGiftBean.relativeInfo = GiftRelativeInfo.createCompatible();
                    }
                    if (gift.mGiftBean.property == null) {
                        gift.mGiftBean.property = gift.mGiftBean.relativeInfo.property;
                    }
                    // Effect-capable gifts go to the wrapper. Others may be taken by
                    // GiftShowManager; once a party-room interceptor is set, it takes every
                    // remaining gift and none reach the rows.
                    if (gift.mGiftBean.relativeInfo.isSupportEffectGift()) {
                        showEffectGift(gift);
                    } else {
                        if (GiftShowManager.Companion.getInstance().intercept(gift)) {
                            return;
                        }
                        if (smallGiftInterceptor != null) {
                            smallGiftInterceptor.interceptSmallGift(gift);
                            return;
                        }
                        showSimpleGift(gift);
                    }
                }
            }
        } else {
            LogManager.getInstance().logWithTag("gift", "chatBean == null||chatBean.mGiftBean ==null||chatBean.mAuthorBean==null");
        }
    }

    /**
     * Ignored in simple UI; the bottom area takes the value with no mode offset.
     */
    public void setBottomMargin(int margin) {
        if (simpleUi) {
            return;
        }
        bottomMargin = margin;
        applyBottomMargin();
    }

    /**
     * Goes straight to the wrapper's full-screen queue, past addGift's filters; only the effect
     * switch is checked.
     */
    public void showBigGift(ChatGift gift) {
        if (!giftEffectEnabled) {
            return;
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.enqueueFullScreenGift(gift);
        }
    }

    /**
     * True on an author's first gift and again once 3 whole minutes have passed since the last
     * true answer, which alone resets the time: 179,000 ms gives 2 and false, 180,000 ms gives 3
     * and true. A null gift, null author or empty uid gives false.
     */
    public boolean isAuthorCooldownPassed(ChatGift giftBean) {
        boolean effectEnable = false;
        if (giftBean != null && giftBean.mAuthorBean != null) {
            String uid = giftBean.mAuthorBean.getUid();
            if (TextUtils.isEmpty(uid)) {
                return effectEnable;
            } else {
                Long lastTime = lastSendTimes.get(uid);
                if (lastTime != null) {
                    long switchTime = 1000 * 60;
                    if ((System.currentTimeMillis() - lastTime) / switchTime >= 3) {
                        lastSendTimes.put(uid, System.currentTimeMillis());
                        effectEnable = true;
                    } else {
                        effectEnable = false;
                    }
                } else {
                    lastSendTimes.put(uid, System.currentTimeMillis());
                    effectEnable = true;
                }
            }
        }
        return effectEnable;
    }

    /**
     * Forwards to the wrapper's checkPngPlaying2.
     */
    public void pauseBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.checkPngPlaying2();
        }
    }

    /**
     * True only when proomEnabled is set and ProomStateGetter reports no party room; the value
     * goes into each SimpleGiftInfo and into showGift.
     */
    public boolean shouldShowGiftEffect() {
        return proomEnabled && !ProomStateGetter.isInProom();
    }

    /**
     * The wrapper's queues are reset before the small-gift caches are cleared.
     */
    public void releaseGiftViews() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.resetQueues();
        }
        clearCaches();
    }

    /**
     * The queue, its key map and the counts are cleared together, so the map never names a gift
     * the queue has lost; the next gift of a key counts from max(keepRepeatNum, 1) again.
     */
    public void clearCaches() {
        if (pendingGiftInfos != null) {
            pendingGiftInfos.clear();
        }
        if (giftAnimViewTop != null) {
            giftAnimViewTop.clear();
        }
        if (giftAnimViewBottom != null) {
            giftAnimViewBottom.clear();
        }
        if (repeatNums != null) {
            repeatNums.clear();
        }
        if (giftInfoMap != null) {
            giftInfoMap.clear();
        }
    }

    /**
     * The wrapper's queue size, or 0 without a wrapper; isDelayed treats any positive value as
     * busy.
     */
    public int getBigGiftStatus() {
        if (bigGiftWrapper != null) {
            return bigGiftWrapper.getQueueSize();
        } else {
            return 0;
        }
    }

    /**
     * Forwards to the wrapper's resumePending.
     */
    public void startBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.resumePending();
        }
    }


    // The game room (GameBase) also asks these of the group.

    /** A gift to receiverUid waits behind queued big gifts (the viewer's own gift when fromServer is false). */
    public boolean isDelayed(String receiverUid, String userId, boolean fromServer) {
        // With an empty big-gift queue nothing is delayed. With 2 queued, a server gift is
        // delayed, and a local one is delayed unless receiverUid equals userId.
        return getBigGiftStatus() > 0 && (fromServer || !TextUtils.equals(receiverUid, userId));
    }

    /**
     * Read only by updateState, which passes it to updateLayoutState as isShowGift.
     */
    private boolean giftViewShowing;
    /**
     * Read when a sender is clicked, so a later call changes where the @-mention goes.
     */
    private ProfileListener profileListener;

    /**
     * Whether the room's gift panel is up; layout updates then keep the gift rows above it.
     */
    public void setGiftViewShowing(boolean showing) {
        giftViewShowing = showing;
    }

    private LeftGiftAnimView.OnAnimItemClickListener itemClickListener;

    /**
     * The room that shows the profile cards. Where the group was given no item click listener, a
     * click on a gift row's sender @-mentions the sender in that room.
     */
    public void setProfileListener(ProfileListener listener) {
        profileListener = listener;
        // Runs only when the constructor got a null click listener; each call installs a new
        // lambda on both rows.
        if (itemClickListener == null && giftAnimViewTop != null && giftAnimViewBottom != null) {
            LeftGiftAnimView.OnAnimItemClickListener atSender = user -> {
                if (profileListener != null && user != null) {
                    profileListener.onAtUser(user.nickname);
                }
            };
            giftAnimViewTop.setOnAnimItemClickListener(atSender);
            giftAnimViewBottom.setOnAnimItemClickListener(atSender);
        }
    }

    // ---- The legacy room (LiveBase) calls these. ----

    private boolean micStatus;
    /**
     * These record the values last given to their setters.
     */
    private boolean watchingRender = true;
    /**
     * giftChannelMargin, enterMargin and danmuMargin are also applied through setUpperMargin,
     * setMiddleMargin and setLowerMargin, which ignore them in simple UI.
     */
    private int giftChannelMargin;
    private int enterMargin;
    private int flyMargin;
    private int danmuMargin;

    /** Whether a gift from the sender to the receiver is still waiting for its effect. */
    public boolean isInEffectQueue(String receiverUid, String senderUid, boolean fullScreen) {
        // False when there is no wrapper.
        return bigGiftWrapper != null && bigGiftWrapper.hasQueuedGift(receiverUid, senderUid, fullScreen);
    }

    /** A delayed gift notice is kept back while its gift to the receiver still waits for its effect. */
    public boolean checkDelayReceiver(String receiverUid, String senderUid, boolean fullScreen) {
        return isInEffectQueue(receiverUid, senderUid, fullScreen);
    }

    /** Running small-gift animations (both rows and the broadcast row). */
    public int getAnimCount() {
        // Counts the VISIBLE ones among the three rows, skipping nulls, so the result runs from 0
        // to 3.
        int count = 0;
        for (LeftGiftAnimView view : new LeftGiftAnimView[]{giftAnimViewTop, giftAnimViewBottom, broadcastAnimView}) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Closes both gates and hides the rows through setVisible(false).
     */
    public void hidePanel() {
        setVisible(false);
    }

    /** A room-wide effect is played like a repeat effect. */
    public void playRoomEffect(GiftEffectModel model) {
        // Room effects share the combo queue, so they wait behind any combo already playing.
        if (model != null && giftEffectEnabled) {
            loadRepeatEffect(model);
        }
    }

    public void setCallback(GiftGroup.OnStateChangedListener listener) {
        setStateChangedListener(listener);
    }

    /** The room's anchor supports FaceU gifts. */
    public void setFaceU(boolean faceU) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setAnchorSupportsFaceU(faceU);
        }
    }

    /** The room renders its watchers' gifts itself; big gifts are then not played here. */
    public void setWatchingRender(boolean watchingRender) {
        // true turns big gifts off in the wrapper, false turns them back on.
        this.watchingRender = watchingRender;
        setBigGiftAllowed(!watchingRender);
    }

    /** A gift's magic (its room effect) is played like a repeat effect. */
    public void addMagic(GiftEffectModel model) {
        playRoomEffect(model);
    }

    public void setMicStatus(boolean micStatus) {
        this.micStatus = micStatus;
    }

    /** The H5 page's layout puts the gift channel at this top (px). */
    public void setGiftChannelMargin(int top) {
        // Stored even in simple UI, where setUpperMargin leaves the layout and the timed-out flag
        // unchanged.
        giftChannelMargin = top;
        setUpperMargin(top);
    }

    public void setEnterMargin(int top) {
        enterMargin = top;
        // Sets the middle area and the loaded flag through setMiddleMargin.
        setMiddleMargin(top);
    }

    public void setFlyMargin(int top) {
        flyMargin = top;
    }

    public void setDanmuMargin(int top) {
        danmuMargin = top;
        // Sets the lower area and the ready flag through setLowerMargin.
        setLowerMargin(top);
    }

    /** A party room plays its small gifts over the receivers' seats instead of the gift rows. */
    public interface ProomSmallGiftInterceptor {
        void interceptSmallGift(ChatGift gift);
    }

    /**
     * When set, addGift hands it every small gift that GiftShowManager did not take, in place of
     * showSimpleGift.
     */
    private ProomSmallGiftInterceptor smallGiftInterceptor;
    private ProomGiftListener proomGiftListener;

    public void setSmallGiftInterceptor(ProomSmallGiftInterceptor interceptor) {
        this.smallGiftInterceptor = interceptor;
    }

    public void setProomGiftListener(ProomGiftListener listener) {
        this.proomGiftListener = listener;
    }

    // ---- The legacy party room's calls (LivePRoomBase) ----

    /** Whether a tap on a gift row's item is taken (the party room's seats take them instead). */
    public void setGiftButtonEnabled(boolean enabled) {
        // Rows refuse taps when false; this is skipped after destroy.
        if (destroyed) {
            return;
        }
        giftAnimViewTop.setClickable(enabled);
        giftAnimViewBottom.setClickable(enabled);
    }

    /** Which gift areas may show: the two gift rows, the broadcast row and the rich users' entry. */
    public void setButtonsVisible(boolean topRow, boolean bottomRow, boolean broadcastRow, boolean enterRow) {
        if (destroyed) {
            return;
        }
        // The rows and the broadcast row take show flags, while the entry view is set VISIBLE or
        // GONE directly.
        giftAnimViewTop.setShowEnabled(topRow);
        giftAnimViewBottom.setShowEnabled(bottomRow);
        broadcastAnimView.setShowEnabled(broadcastRow);
        if (tuhaoEnterView != null) {
            tuhaoEnterView.setVisibility(enterRow ? View.VISIBLE : View.GONE);
        }
    }
}
