/*
 * Renders one seat of a multi-seat room as either a video tile or an audio tile, handing the
 * actual widgets to a ProomVideoGroup and a ProomRadioGroup that share one inflated layout.
 * setContents is the central entry point: it stores the seat's data and branches on roleMode and
 * on whether the content is a host role. It then calls an admin or viewer show method, which calls
 * applyVideoMode or applyRadioMode keyed on the content type. linkControl gathers the seat's link
 * id, user id and live/video flags for the listener's control callbacks. Two counters,
 * coverLoadToken and labelToken, let asynchronous image loads drop results that newer contents or
 * labels have replaced.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.renderscript.RSRuntimeException;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover;
import com.bralefen.live.layout.bean.AvatarFrame;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.PRoomUseRankBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.prinono.zego.widgets.MyDragListener2;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

/**
 * Acts as its own click target, as the callback target for both groups' control clicks, and as the
 * handler callback that hides gift labels when their timer fires.
 */
public class ProomVideoCoverView extends ConstraintLayout implements View.OnClickListener, WeakHandler.IHandler, IProomVideoCover, IProomViewAction, ProomRadioGroup.OnClickControlView {

    /**
     * Message code that showGiftLabel schedules with a delay and handleMessage consumes;
     * hideLabels and every new showGiftLabel remove it, so only the latest label's timer is
     * pending.
     */
    private final static int MSG_HIDE_LABEL = 60;
    private final static String TAG = "ProomVideoCoverView";
    private static final float DEFAULT_ALPHA_MIN = 0.1f;
    private static final float DEFAULT_SCALE_MAX = 1.5f;
    private static final float DEFAULT_SCALE = 1.0f;
    private static final float DEFAULT_OFFSET = 0.0f;

    /**
     * Background drawable of the border image, captured once in init; its level is set to 1 for
     * host seats, 0 for non-host seats in role mode 2, and 2 when setBorderVisible shows the
     * border for such a seat.
     */
    private Drawable borderBackground;
    private Context context;
    /**
     * Label view that gift labels target, chosen by selectLabelView; it stays null until a role
     * mode 2 or 3 setContents call, and until then showGiftLabel and handleMessage do nothing.
     */
    private IProomLabalView currentLabelView;
    private ImageView borderIv;

    private SimpleDraweeView coverBg;
    private SimpleDraweeView overlayBg;
    private WeakHandler handler = new WeakHandler(this);

    private ProomCoverListener coverListener;
    private PRoomPermission permission;
    private ContentsBean contents;
    /**
     * Seat index parsed by setPRoomIndex, or -1 when unset or unparsable; it is reported through
     * onPRoomIndexClick when an empty seat is tapped.
     */
    private int pRoomIndex = -1;

    /**
     * Last role mode passed to setContents; refresh replays it and setBorderVisible uses it to
     * choose the border level.
     */
    private int roleMode = 0;
    /**
     * True only after an apply method shows a live audio anchor (type 4); setSpeek ignores
     * speaking updates while it is false.
     */
    private boolean isSpeaking = false;
    private boolean isAdminMode;
    private boolean isSpeakerMuted;

    /**
     * Reused for the life of the view; each setContents call overwrites its flags and, in role
     * modes 2 and 3, its link id, host role and user id before it is handed to onControlClick.
     */
    private LinkControlBean linkControl = new LinkControlBean();
    private Rect posRect;
    private boolean isLocked = false;
    private ProomVideoGroup videoGroup = new ProomVideoGroup();
    private ProomRadioGroup radioGroup = new ProomRadioGroup();
    private ProomLabalImageView videoLabelView;
    private ProomLabalImageView radioLabelView;
    private String extraTag;
    private AtomicBoolean isPending = new AtomicBoolean();
    private int displayState = 1;
    private boolean shouldRefreshAvatarFrame = false;
    private AnimatorSet animatorSet;
    /**
     * Incremented on every non-null setContents; a blurred-cover load captures it and drops its
     * result if the value has moved on, so a slow avatar download for a previous occupant cannot
     * overwrite the current tile.
     */
    private int coverLoadToken = 0;
    /**
     * Incremented by every showGiftLabel call; a label image is applied and its hide timer started
     * only if no newer label request has been made since.
     */
    private int labelToken = 0;

    public ProomVideoCoverView(Context context) {
        this(context, null);
    }

    public ProomVideoCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProomVideoCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both groups bind to the same inflated tree and must be bound before any setContents call,
     * because those calls go straight to the groups' views. Giving this view the id
     * proom_video_cover makes onClick's whole-tile branch match taps on the view itself.
     */
    private void init(Context context) {
        this.context = context;
        setId(R.id.proom_video_cover);
        View view = inflate(context, R.layout.proom_video_cover_view, this);
        radioGroup.bindViews(context, view);
        videoGroup.bindViews(context, view);
        radioGroup.setOnClickControlView(this);
        videoGroup.setOnClickControlView(this);

        coverBg = view.findViewById(R.id.proom_cover_bg);
        overlayBg = view.findViewById(R.id.proom_cover_overlay_bg);
        radioLabelView = findViewById(R.id.img_labal_radio);
        videoLabelView = findViewById(R.id.img_labal_video);
        borderIv = view.findViewById(R.id.proom_video_border_iv);
        borderBackground = borderIv.getBackground();
        setOnClickListener(this);
    }

    public void setCoverListener(ProomCoverListener coverListener) {
        this.coverListener = coverListener;
    }


    /**
     * Dragging is handled as this view's touch listener, and reset() removes it again by passing
     * null.
     */
    public void setDragListener(MyDragListener2 dragListener) {
        setOnTouchListener(dragListener);
    }

    /**
     * Fired from the groups' control views; it passes the current permission and linkControl
     * without checking whether contents exist.
     */
    @Override
    public void onMuteClick() {
        if (coverListener != null) {
            coverListener.onControlClick(permission, linkControl);
        }
    }

    @Override
    public void onSpeakerClick() {
        if (coverListener != null && contents != null) {
            coverListener.onUserClick(contents.getUserId());
        }
    }

    /**
     * Avatar taps are forwarded as onUserLongClick, whereas speaker taps go to onUserClick; both
     * need stored contents to supply the user id.
     */
    @Override
    public void onAvatarClick() {
        if (coverListener != null && contents != null) {
            coverListener.onUserLongClick(contents.getUserId());
        }
    }

    /**
     * Both groups receive both counts, and each group decides which one it displays.
     */
    public void setSeat(String audioCount, String videoCount) {
        if (radioGroup != null) {
            radioGroup.setRadioNum(audioCount, videoCount);
        }

        if (videoGroup != null) {
            videoGroup.updateVideoNum(audioCount, videoCount);
        }
    }

    /**
     * Re-running setContents with the stored arguments re-evaluates the admin or viewer choice;
     * before the first non-null setContents, refresh returns immediately and only the permission
     * is stored.
     */
    public void setPermission(PRoomPermission permission) {
        this.permission = permission;
        refresh();
    }

    /**
     * Any parse failure, including a null or non-numeric string, is logged and leaves -1; for
     * example "3" stores 3 and "x" stores -1.
     */
    public void setPRoomIndex(String pRoomIndex) {
        try {
            this.pRoomIndex = Integer.parseInt(pRoomIndex);
        } catch (Exception e) {
            LivingLog.log("PROOM6", String.format("setPRoomIndex:" + e.getLocalizedMessage()));
            this.pRoomIndex = -1;
        }
    }

    public void setRadioLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        if (radioGroup != null) {
            radioGroup.adaptLayout(layoutParams);
        }
    }

    public void setPosRect(Rect posRect) {
        this.posRect = posRect;
    }

    @Override
    public Rect getPosRect() {
        return posRect;
    }

    private int getPRoomIndex() {
        return pRoomIndex;
    }

    /**
     * Compares the incoming avatar frame with the stored one, so it must run before contents is
     * overwritten. Both frames absent gives false, and exactly one present gives true. Both
     * present with equal animation and image strings gives false, and any difference gives true.
     * No stored contents also gives true.
     */
    private void updateAvatarFrameState(ContentsBean contentsBean) {
        if (contents != null && contentsBean != null) {
            AvatarFrame newAvatarFrame = contentsBean.getAvatarFrame();
            AvatarFrame oldAvatarFrame = contents.getAvatarFrame();
            if ((oldAvatarFrame != null && newAvatarFrame == null)
                    || oldAvatarFrame == null && newAvatarFrame != null) {
                shouldRefreshAvatarFrame = true;
            } else if (oldAvatarFrame == null) {
                shouldRefreshAvatarFrame = false;
            } else if (TextUtils.equals(oldAvatarFrame.animation, newAvatarFrame.animation)
                    && TextUtils.equals(oldAvatarFrame.image, newAvatarFrame.image)) {
                shouldRefreshAvatarFrame = false;
            } else {
                shouldRefreshAvatarFrame = true;
            }
        } else {
            shouldRefreshAvatarFrame = true;
        }
    }

    /**
     * A null bean is ignored entirely and keeps all previous state, which also makes refresh a
     * no-op before the first real contents arrive. The token bump comes first so that any pending
     * blur load is invalidated even if the mode hides the tile.
     */
    public void setContents(int roleMode, ContentsBean contentsBean, boolean isAdminMode, boolean isLocked, String incomeTag) {
        if (contentsBean == null) {
            return;
        }
        this.roleMode = roleMode;
        coverLoadToken++;
        // Must run before the assignment below because it reads the previous contents.
        updateAvatarFrameState(contentsBean);

        this.contents = contentsBean;
        this.isLocked = isLocked;
        this.isAdminMode = isAdminMode;
        this.extraTag = incomeTag;
        // Flags are copied on every call, but the link id, host role and user id are only updated
        // in role modes 2 and 3.
        linkControl.setFlags(contentsBean.getFlags());
        switch (roleMode) {
            // Role mode 1 shows a bare tile with every group widget hidden, and only for a
            // non-admin caller when the seat has a linked user; otherwise the tile is gone. In
            // both cases the speaker animation, animator and labels are stopped.
            case 1: {
                if (!isAdminMode && contentsBean.hasLinkUser()) {
                    setVisibility(View.VISIBLE);
                    borderIv.setVisibility(View.GONE);
                    videoGroup.hideAllViews();
                    radioGroup.hideAllViews();
                } else {
                    setVisibility(View.GONE);
                }
                radioGroup.pauseSpeakerAnimation();
                cancelAnimation();
                hideLabels();
            }
            break;
            // Role mode 2 splits on the content: a host role gets the audio layout with border
            // level 1 and gift labels on the radio label view, while anything else gets the video
            // layout with border level 0, a visible border and labels on the video label view.
            case 2: {
                if (contentsBean.isHostRole()) {
                    linkControl.setLinkId(contentsBean.getLinkId());
                    linkControl.setHostRole(true);
                    setVisibility(View.VISIBLE);
                    if (borderBackground != null) {
                        borderBackground.setLevel(1);
                    }
                    if (PRoomPermission.isAdmin(permission)) {
                        showRadioForAdmin(contentsBean);
                    } else {
                        showRadioForViewer(contentsBean);
                    }
                    borderIv.setVisibility(View.INVISIBLE);
                    selectLabelView(false);
                } else {
                    linkControl.setLinkId(contentsBean.getLinkId());
                    linkControl.setHostRole(false);
                    setVisibility(View.VISIBLE);
                    if (borderBackground != null) {
                        borderBackground.setLevel(0);
                    }
                    if (radioGroup != null) {
                        radioGroup.hideMuteView();
                    }
                    if (PRoomPermission.isAdmin(permission)) {
                        showVideoForAdmin(contentsBean);
                    } else {
                        showVideoForViewer(contentsBean);
                    }
                    borderIv.setVisibility(View.VISIBLE);
                    selectLabelView(true);
                }
            }
            break;
            // Role mode 3 always takes the host audio path, whatever contentsBean.isHostRole
            // returns.
            case 3: {
                linkControl.setLinkId(contentsBean.getLinkId());
                linkControl.setHostRole(true);
                setVisibility(View.VISIBLE);
                borderIv.setVisibility(View.INVISIBLE);
                if (borderBackground != null) {
                    borderBackground.setLevel(1);
                }
                if (PRoomPermission.isAdmin(permission)) {
                    showRadioForAdmin(contentsBean);
                } else {
                    showRadioForViewer(contentsBean);
                }
                selectLabelView(false);
            }
            break;
            // Any other role mode, including the initial 0, hides the tile and stops animations
            // and labels.
            default: {
                setVisibility(View.GONE);
                radioGroup.pauseSpeakerAnimation();
                cancelAnimation();
                hideLabels();
            }
            break;
        }
    }

    /**
     * Only switches the target for future gift labels; a label already showing on the other view
     * stays until hidden.
     */
    private void selectLabelView(boolean isVideo) {
        currentLabelView = isVideo ? videoLabelView : radioLabelView;
    }

    private void refresh() {
        setContents(roleMode, contents, isAdminMode, isLocked, extraTag);
    }

    /**
     * With a linked user, the user id is set before setControlViewState so that canControl sees
     * the current occupant. An author that getAuthor returns as null makes applyVideoMode return
     * without changing the groups. Without a linked user, controls are cleared, but resetViews
     * leaves gift labels and their timer alone.
     */
    private void showVideoForAdmin(ContentsBean contentsBean) {
        if (contentsBean.hasLinkUser()) {
            linkControl.setUserId(contentsBean.getUserId());
            if (videoGroup != null) {
                videoGroup.setControlViewState(linkControl.canControl(), permission);
                videoGroup.loadIncomeIcon(extraTag, true);
            }
            applyVideoMode(contentsBean.getType(), contentsBean.getContent().getAuthor());

            if (radioGroup != null) {
                radioGroup.hideMuteView();
            }
            // The blurred avatar cover is shown only when the content is not showing video and an
            // author exists; otherwise the cover and overlay are hidden and the cover's background
            // is reset to transparent.
            if (contentsBean.isShowVideo() || contentsBean == null || contentsBean.getContent() == null || contentsBean.getContent().getAuthor() == null) {
                coverBg.setVisibility(GONE);
                coverBg.setBackgroundResource(android.R.color.transparent);
                overlayBg.setVisibility(GONE);
            } else {
                showMuteMaskBackground(contentsBean.getContent().getAuthor());
            }
        } else {
            radioGroup.hideAllViews();
            videoGroup.resetViews();
            resetViews();
        }
    }

    /**
     * Same as the admin path except for the empty seat, where resetViewsWithCancel also hides gift
     * labels.
     */
    private void showVideoForViewer(ContentsBean contentsBean) {
        if (contentsBean.hasLinkUser()) {
            linkControl.setUserId(contentsBean.getUserId());
            if (videoGroup != null) {
                videoGroup.setControlViewState(linkControl.canControl(), permission);
                videoGroup.loadIncomeIcon(extraTag, true);
            }
            applyVideoMode(contentsBean.getType(), contentsBean.getContent().getAuthor());

            if (radioGroup != null) {
                radioGroup.hideMuteView();
            }
            if (contentsBean.isShowVideo() || contentsBean == null || contentsBean.getContent() == null || contentsBean.getContent().getAuthor() == null) {
                coverBg.setVisibility(GONE);
                coverBg.setBackgroundResource(android.R.color.transparent);
                overlayBg.setVisibility(GONE);
            } else {
                showMuteMaskBackground(contentsBean.getContent().getAuthor());
            }
        } else {
            radioGroup.hideAllViews();
            videoGroup.resetViews();
            resetViewsWithCancel();
        }
    }

    // 显示麦位
    private void showRadioForAdmin(ContentsBean contentsBean) {
        // An audio tile never uses the blurred cover, so the cover and overlay are hidden before
        // the anchor is drawn. The avatar frame is reapplied on every call, whatever
        // updateAvatarFrameState decided. An empty seat resets the radio group and keeps labels,
        // as resetViews does.
        if (contentsBean.hasLinkUser()) {
            linkControl.setUserId(contentsBean.getUserId());
            if (radioGroup != null) {
                radioGroup.setControlViewState(linkControl.canControl(), permission);
                radioGroup.setIncomeIcon(extraTag, true);
            }
            coverBg.setVisibility(GONE);
            overlayBg.setVisibility(GONE);
            applyRadioMode(contentsBean.getType(),
                    contentsBean.getContent().getAuthor(),
                    contentsBean.getSeat(),
                    contentsBean.getContent().isIs_hidden_count(),
                    contentsBean.isHostRole(),
                    contentsBean.getAvatar_circlr_color());
            LivingLog.e("PROOM7", String.format("showRadioModeAdmin shouldRefreshAvatarFrame:%b", shouldRefreshAvatarFrame));
            radioGroup.setAvatarFrame(contentsBean.getAvatarFrame());
        } else {
            radioGroup.resetView();
            videoGroup.hideAllViews();
            resetViews();
        }
    }

    /**
     * Differs from the admin variant only for an empty seat, where labels are also hidden through
     * resetViewsWithCancel.
     */
    private void showRadioForViewer(ContentsBean contentsBean) {
        if (contentsBean.hasLinkUser()) {
            linkControl.setUserId(contentsBean.getUserId());
            coverBg.setVisibility(GONE);
            overlayBg.setVisibility(GONE);
            if (radioGroup != null) {
                radioGroup.setControlViewState(linkControl.canControl(), permission);
                radioGroup.setIncomeIcon(extraTag, true);
            }
            applyRadioMode(contentsBean.getType(),
                    contentsBean.getContent().getAuthor(),
                    contentsBean.getSeat(),
                    contentsBean.getContent().isIs_hidden_count(),
                    contentsBean.isHostRole(),
                    contentsBean.getAvatar_circlr_color());
            LivingLog.e("PROOM7", String.format("showRadioModeAdmin shouldRefreshAvatarFrame:%b", shouldRefreshAvatarFrame));
            radioGroup.setAvatarFrame(contentsBean.getAvatarFrame());
        } else {
            radioGroup.resetView();
            videoGroup.hideAllViews();
            coverBg.setVisibility(GONE);
            resetViewsWithCancel();
        }
    }

    /**
     * A null author returns before any state changes, leaving the previous widgets on screen. Type
     * 4 shows a live anchor and is the only case that sets isSpeaking. Type 5 shows a paused
     * anchor, and other types hide both groups and cancel the animator. Every branch reports
     * onAvatarStateChanged with needShow false. Both callers pass contentsBean.isHostRole() as
     * isHide.
     */
    private void applyRadioMode(int type, final AuchorBean auchorBean, String seat, boolean hideCount, boolean isHide, String color) {
        if (auchorBean == null) {
            return;
        }
        switch (type) {
            case 4: {
                isSpeakerMuted = false;
                isSpeaking = true;
                linkControl.setLive(true);
                linkControl.setVideo(false);
                radioGroup.showLiveAnchor(auchorBean, seat, hideCount, isHide, color);
                videoGroup.hideAllViews();
                dispatchAvatarAction(auchorBean.getUid(), false);
            }
            break;
            case 5: {
                isSpeakerMuted = true;
                isSpeaking = false;
                radioGroup.showPausedAnchor(auchorBean, seat, hideCount, isHide, color);
                videoGroup.hideAllViews();
                linkControl.setLive(false);
                linkControl.setVideo(false);
                dispatchAvatarAction(auchorBean.getUid(), false);
            }
            break;
            default: {
                isSpeakerMuted = false;
                isSpeaking = false;
                radioGroup.hideAllViews();
                videoGroup.hideAllViews();
                dispatchAvatarAction(auchorBean.getUid(), false);
                //停止动画
                cancelAnimation();
            }
        }
    }

    /**
     * Clears control state in both groups with a null permission and hides the cover, overlay and
     * border; gift labels and their timer are left untouched.
     */
    private void resetViews() {
        isSpeaking = false;
        if (radioGroup != null) {
            radioGroup.setControlViewState(false, null);
        }
        if (videoGroup != null) {
            videoGroup.setControlViewState(false, null);
        }
        coverBg.setVisibility(GONE);
        overlayBg.setVisibility(GONE);
        borderIv.setVisibility(View.GONE);
        //停止动画
        cancelAnimation();
    }

    /**
     * Same as resetViews, plus hideLabels, which clears both label images and removes the pending
     * hide message.
     */
    private void resetViewsWithCancel() {
        isSpeaking = false;
        if (radioGroup != null) {
            radioGroup.setControlViewState(false, null);
        }
        if (videoGroup != null) {
            videoGroup.setControlViewState(false, null);
        }
        coverBg.setVisibility(GONE);
        overlayBg.setVisibility(GONE);
        borderIv.setVisibility(View.GONE);
        //停止动画
        cancelAnimation();
        hideLabels();
    }

    /**
     * A null author returns without changes. Types 2 (live) and 3 (muted) show video states and
     * are the only ones that report needShow true. Types 4 and 5 show audio-style states and bind
     * the anchor into the radio group. They read the avatar frame from contents, which setContents
     * has already stored. Other types hide everything and pause the speaker animation.
     */
    private void applyVideoMode(int type, final AuchorBean auchorBean) {
        if (auchorBean == null) {
            return;
        }
        switch (type) {
            case 2: {
                isSpeakerMuted = false;
                isSpeaking = false;
                videoGroup.showLiveState(auchorBean);
                radioGroup.hideAllViews();
                linkControl.setLive(true);
                linkControl.setVideo(true);
                dispatchAvatarAction(auchorBean.getUid(), true);
            }
            break;
            case 3: {
                isSpeakerMuted = true;
                isSpeaking = false;
                videoGroup.showMutedState(auchorBean);
                radioGroup.hideAllViews();
                linkControl.setLive(false);
                linkControl.setVideo(true);
                dispatchAvatarAction(auchorBean.getUid(), true);
            }
            break;
            case 4: {
                isSpeakerMuted = false;
                isSpeaking = true;
                videoGroup.showOtherState(auchorBean);
                radioGroup.bindAnchor(auchorBean);
                radioGroup.setAvatarFrame(contents.getAvatarFrame());
                linkControl.setLive(true);
                linkControl.setVideo(false);
                dispatchAvatarAction(auchorBean.getUid(), false);
            }
            break;
            case 5: {
                isSpeakerMuted = true;
                isSpeaking = false;
                videoGroup.showOfflineState(auchorBean);
                radioGroup.bindAnchorPaused(auchorBean);
                radioGroup.setAvatarFrame(contents.getAvatarFrame());
                linkControl.setLive(false);
                linkControl.setVideo(false);
                dispatchAvatarAction(auchorBean.getUid(), false);
            }
            break;
            default: {
                isSpeakerMuted = false;
                isSpeaking = false;
                videoGroup.hideAllViews();
                radioGroup.hideAllViews();
                dispatchAvatarAction(auchorBean.getUid(), false);
                radioGroup.pauseSpeakerAnimation();
                //停止动画
                cancelAnimation();
            }
        }
    }

    /**
     * Tells the listener whether this seat's user should be shown as video (true) or not (false);
     * it does nothing without a listener.
     */
    private void dispatchAvatarAction(String userId, boolean needShow) {
        if (coverListener != null) {
            coverListener.onAvatarStateChanged(userId, needShow);
        }
    }

    /**
     * Speaking updates only drive the speaker animation while the tile shows a live audio anchor,
     * so muted, video or empty seats never start it.
     */
    public void setSpeek(boolean speek) {
        if (isSpeaking) {
            if (speek) {
                radioGroup.resumeSpeakerAnimation();
            } else {
                radioGroup.pauseSpeakerAnimation();
            }
        }
    }

    /**
     * Worked cases: a non-host in role mode 2 becomes visible at level 2 when shown, and when
     * hidden drops to level 0 but stays visible. A host becomes visible at level 1 when shown and
     * gone when hidden. Other non-hosts become visible with an unchanged level when shown and gone
     * when hidden. Nothing happens without contents.
     */
    public void setBorderVisible(boolean isShow) {
        if (contents == null) {
            return;
        }
        if (borderIv != null) {
            if (isShow) {
                borderIv.setVisibility(VISIBLE);
                if (!contents.isHostRole() && roleMode == 2) {
                    if (borderBackground != null) {
                        borderBackground.setLevel(2);
                    }
                } else if (contents.isHostRole()) {
                    if (borderBackground != null) {
                        borderBackground.setLevel(1);
                    }
                }
            } else {
                if (!contents.isHostRole() && roleMode == 2) {
                    if (borderBackground != null) {
                        borderBackground.setLevel(0);
                    }
                } else {
                    borderIv.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Loads the URL from getAvatarM and, on success, copies the bitmap on the loader's callback.
     * It then posts the work to coverBg's message queue, where the cover is made visible and the
     * blurred copy is set. Load failures are only logged, and the cover keeps whatever it showed
     * before.
     */
    private void showMuteMaskBackground(final AuchorBean auchorBean) {
        if (auchorBean == null) {
            LivingLog.log("PROOM6", "ProomVideoGroup showMuteMaskBackgroud auchorBean is null");
            return;
        }
        if (coverBg == null) {
            LivingLog.log("PROOM6", "ProomVideoGroup showMuteMaskBackgroud imageView is null");
            return;
        }
        // Captured now and compared inside the posted runnable, so a later setContents call turns
        // this load into a no-op.
        final int coverToken = coverLoadToken;
        FrescoImageLoader.getInstance().loadBitmap(auchorBean.getAvatarM(), context, new BaseBitmapDataSubscriber() {

            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                final Bitmap test = Bitmap.createBitmap(bitmap);
                if (test != null && coverBg != null)
                    coverBg.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (coverToken != coverLoadToken) {
                                    return;
                                }
                                coverBg.setVisibility(View.VISIBLE);
                                // blurBitmap recycles its input, so the copy must not be used
                                // after this call.
                                Bitmap blur = blurBitmap(context, test);
                                coverBg.setImageBitmap(blur);
                            } catch (Exception e) {
                                LivingLog.log(TAG, e.getLocalizedMessage());
                            }
                        }
                    });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                LivingLog.log("PROOM6", String.format("ProomVideoCoverView setBlurBackground onFailureImpl url:%s", auchorBean.getAvatarM()));
            }
        });
    }

    /**
     * Draws the input into a new ARGB_8888 bitmap of the same size, since the divisors and the
     * canvas scale are all 1. It blurs with radius 25 via RenderScript from API 17, falling back
     * to FastBlur when RenderScript throws RSRuntimeException or on older versions. The result is
     * scaled back to the input's size.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int scaledWidth = width / 1;
        int scaledHeight = height / 1;

        Bitmap outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        float scale = 1f / 1;
        canvas.scale(scale, scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        final int BLUR_RADIUS = 25;
        Bitmap bf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                bf = RSBlur.blur(context, outputBitmap, BLUR_RADIUS);
            } catch (RSRuntimeException e) {
                bf = FastBlur.blur(outputBitmap, BLUR_RADIUS, true);
            }
        } else {
            bf = FastBlur.blur(outputBitmap, BLUR_RADIUS, true);
        }

        bf = Bitmap.createScaledBitmap(bf, bitmap.getWidth(), bitmap.getHeight(), true);
        // The input is recycled here, so callers must pass a bitmap they own and no longer need.
        bitmap.recycle();
        return bf;
    }

    /**
     * A no-op when no animator set exists.
     */
    private void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Without a listener, every tap is ignored. The more button needs stored contents. A tap on
     * the tile itself, matched by the id set in init, reports the contents when the seat has a
     * linked user, and otherwise reports the seat index with the current permission.
     */
    @Override
    public void onClick(View v) {
        if (coverListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.proom_cover_more_iv: {
                if (contents != null) {
                    coverListener.onControlClick(permission, linkControl);
                }
            }
            break;
            case R.id.proom_video_cover: {
                if (coverListener != null && contents != null) {
                    if (contents.hasLinkUser()) {
                        coverListener.onContentsClick(contents);
                    } else {
                        coverListener.onPRoomIndexClick(permission, getPRoomIndex());
                    }
                }
            }
            break;
        }
    }

    /**
     * Passes an empty icon URL with a false flag to both groups.
     */
    private void clearLabels() {
        if (videoGroup != null) {
            videoGroup.loadIncomeIcon("", false);
        }
        if (radioGroup != null) {
            radioGroup.setIncomeIcon("", false);
        }
    }

    /**
     * Clearing contents makes refresh and setBorderVisible do nothing until the next setContents.
     * roleMode, permission, pRoomIndex and linkControl are kept as they were.
     */
    public void reset() {
        contents = null;
        isLocked = false;
        extraTag = "";
        clearLabels();
        setOnTouchListener(null);
        setVisibility(GONE);
        hideLabels();
    }

    /**
     * Rank and focus updates apply only to non-host seats; the focus view is hidden before the
     * rank is shown.
     */
    @Override
    public void setUseRank(PRoomUseRankBean bean) {
        if (linkControl != null && !linkControl.isHostRole()) {
            videoGroup.setFacousVisible(false);
            videoGroup.updateUserRank(bean);
        }
    }

    /**
     * The uid argument is not used; only non-host seats change their focus view.
     */
    @Override
    public void setViewVisible(String uid, boolean isShow) {
        if (linkControl != null && !linkControl.isHostRole()) {
            LivingLog.e("PROOM7", String.format("updateFocusView isShow:%b", isShow));
            videoGroup.setFacousVisible(isShow);
        }
    }

    /**
     * Hides the focus view and the rank; the income views are not touched.
     */
    @Override
    public void clearAll() {
        if (videoGroup != null) {
            videoGroup.setFacousVisible(false);
            videoGroup.hideUserRank();
        }
    }

    /**
     * Both groups get the icon whichever one is visible, so the label is already correct if
     * setContents later switches layouts.
     */
    @Override
    public void showNotice(String uid, String iconUrl, boolean blanlTag) {
        LivingLog.e("PROOM7", String.format("updateIncomeIconView iconUrl:%s", iconUrl));
        videoGroup.loadIncomeIcon(iconUrl, blanlTag);
        radioGroup.setIncomeIcon(iconUrl, blanlTag);
    }

    /**
     * The total is formatted once with NumberUtils.formatScaled at scale 2 and the same string
     * goes to both groups.
     */
    @Override
    public void showEntry(String uid, long totalValue) {
        String value = NumberUtils.formatScaled(totalValue, 2);
        videoGroup.updateIncome(value);
        radioGroup.setIncomeNum(value);
    }

    @Override
    public void setIncomViewVisibility(String id, boolean boo) {
        LivingLog.e("PROOM5", String.format("setIncomViewVisibility : %b", boo));
        videoGroup.setIncomeVisible(boo);
        // The radio group's setter takes a hidden flag, so the value is inverted for it.
        radioGroup.setIncomeHidden(!boo);
    }

    /**
     * The pending hide is cancelled and the token bumped before the null check, so a new request
     * invalidates any in-flight label load even when no label view is selected. The label view is
     * made visible at once, before its image arrives.
     */
    @Override
    public void showGiftLabel(final ChatGift chatGift) {
        handler.removeMessages(MSG_HIDE_LABEL);
        final int token = ++labelToken;
        if (currentLabelView == null) {
            return;
        }

        IProomLabalView imageView = currentLabelView;
        imageView.setVisibility(View.VISIBLE);

        FrescoImageLoader.getInstance().loadBitmap(chatGift.mGiftBean.relativeInfo.property.getLabalPic(), getContext(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }

                final Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);

                post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses whichever label view is current when the image arrives, which may
                        // differ from the one made visible above if setContents switched layouts
                        // meanwhile.
                        if (currentLabelView == null || token != labelToken) {
                            return;
                        }
                        currentLabelView.setImageBitmap(bitmapCopy);
                        // The label duration is multiplied by 1000 to give milliseconds; for
                        // example, a duration of 3 hides the label after 3000 ms.
                        handler.sendEmptyMessageDelayed(MSG_HIDE_LABEL, (chatGift.mGiftBean.relativeInfo.property.getLabalDuration() * 1000));
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        });
    }

    /**
     * Clears and hides both label views whichever one is current, and removes the pending hide
     * message.
     */
    @Override
    public void hideLabels() {
        radioLabelView.setImageBitmap(null);
        radioLabelView.setVisibility(View.GONE);

        videoLabelView.setImageBitmap(null);
        videoLabelView.setVisibility(View.GONE);

        handler.removeMessages(MSG_HIDE_LABEL);
    }

    /**
     * Hides whichever label view is current when the timer fires.
     */
    @Override
    public void handleMessage(Message msg) {
        if (currentLabelView == null) {
            return;
        }
        switch (msg.what) {
            case MSG_HIDE_LABEL: {
                currentLabelView.setVisibility(View.GONE);
                currentLabelView.setImageBitmap(null);
            }
            break;
        }
    }

    /**
     * Callbacks for taps on the seat, its controls and its users, and for avatar visibility
     * changes; setContents and the click handlers call them only when a listener is set.
     */
    public interface ProomCoverListener {
        void onPRoomIndexClick(PRoomPermission permission, int pRoomIndex);

        void onControlClick(PRoomPermission permission, LinkControlBean linkControlBean);

        void onContentsClick(ContentsBean contentsBean);

        void onUserClick(String uid);

        void onAvatarStateChanged(String uid, boolean needShow);

        boolean isInteractive();

        void onUserLongClick(String uid);
    }


}
