/*
 * A chat gift preview view that plays a sent gift's effect over its own layout, either as a scaled
 * icon sprite on a sprite surface or as a queued big-gift effect through ImBigGiftWrapper.
 * setListener must come before setupGiftViews, because with no listener isFromDialog2 reports true
 * and no render view, wrapper or surface is built. setupGiftViews gives the render view's target
 * surface to both effect controllers, and bigGiftListener hands the wrapper that same surface and
 * sends 3D, FaceU and virtual effects to those controllers. release hides the view and clears
 * running effects, while onDestroy tears down the wrapper and controllers for good.
 */
package com.bralefen.imgift.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.CustomConstraint;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.faceu.FaceuController;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.newimchat.giftplay.ImBigGiftWrapper;
import com.bralefen.newimchat.repeatgift.play.RepeatPlayController;
import com.bralefen.newimchat.repeatgift.play.SpiritSurFaceView;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.gift.GiftRenderPlayList;
import com.bralefen.video_render.views.RenderTextureView;
import com.bralefen.views.VoteSurface;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bribenor.FaceUBaseSurface;

public class ImChatGiftPreView extends CustomConstraint implements WeakHandler.IHandler {

    private RenderTextureView renderTextureView;
    /**
     * Bound to the main looper so layout updates posted from the layout listener run on the UI
     * thread; handleMessage is empty, so only posted runnables have any effect.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Both controllers exist from construction but get their target surface only in
     * initRenderView, so they draw nothing before setupGiftViews runs outside a dialog.
     */
    private FaceuController faceuController = new FaceuController();
    private Ogre3DController ogreController = new Ogre3DController();
    private LeftGiftAnimView leftGiftAnimView;
    private BigGiftView bigGiftView;
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Posting defers the update until after the current layout pass; the bounds are
            // captured here, not read later.
            handler.post(() -> updateDisplayState(right, left, bottom, top));
        }

        // Width and height are taken from the new bounds, so a 0,0 to 1920,1080 layout passes
        // width 1920 and height 1080 to DisplayUtils.isLandscape.
        private void updateDisplayState(int right, int left, int bottom, int top) {
            if (renderTextureView != null) {
                displayChanged = DisplayUtils.isLandscape(right - left, bottom - top);
            }
        }
    };
    /**
     * Written only by the layout listener, and only while renderTextureView is non-null.
     */
    private boolean displayChanged = false;
    private ImBigGiftWrapper bigGiftWrapper;
    /**
     * Answers the wrapper's queries with fixed values: FaceU is supported, the scene is "other",
     * PK effects are not hidden, and no face info (-1) or seat rect (null) is available.
     */
    private BigGiftWrapper.BigGiftWrapperListener bigGiftListener = new BigGiftWrapper.BigGiftWrapperListener() {

        @Override
        public boolean isSupportFaceU() {
            return true;
        }

        @Override
        public String getGiftScene() {
            return "other";
        }

        @Override
        public boolean isHideAllPkEffect() {
            return false;
        }

        @Override
        public TargetScreenSurface getTargetScreen() {
            // Returns the same surface that initRenderView gave to the FaceU and Ogre controllers,
            // so wrapper-driven and controller-driven effects share one drawing target.
            return renderTextureView.getTargetSurface();
        }

        @Override
        public int getGiftFaceInfo(String callerId, FaceUBaseSurface.FaceUFaceInfo[] infos, boolean isFullFrame, long pushId) {
            return -1;
        }

        @Override
        public void do3DGift(RenderGiftInfo giftInfo, EffectAnimCallback callback, AnimCaptureCallback capture) {
            if (ogreController != null) {
                ogreController.show3DGiftEffect(giftInfo, callback, capture, false);
            }
        }

        @Override
        public void doFaceUGift(GiftEffectModel giftEffectModel, EffectAnimCallback callback, AnimCaptureCallback capture, final int number) {
            if (faceuController != null) {
                faceuController.playGift(giftEffectModel, callback, capture, number);
            }
        }

        @Override
        public void doVirtualGift(RenderGiftInfo giftInfo, EffectAnimCallback callback, AnimCaptureCallback capture) {
            // When the virtual version is above 1, the effect is logged and reported as ended at
            // once instead of played, so the callback still gets its end signal.
            if (VirtualGlobal.getMaxVersion() > 1) {
                LogManager.getInstance().log("virtual_imchat", "doVirtualGift: VirtualGlobal.getMaxPriorityVersion()>VirtualConfig.ClientVersion");
                if (callback != null) {
                    callback.onEffectEnd();
                }
            } else {
                if (ogreController != null) {
                    ogreController.showVirtualEffect(giftInfo, callback, capture, false, false);
                }
            }
        }

        @Override
        public void doVirtualPK(RenderGiftInfo giftInfo, EffectAnimCallback callback, AnimCaptureCallback capture) {
        }

        @Override
        public void setFaceFind(String callerId, boolean isFullFrame) {
        }

        @Override
        public boolean useLeftBigAnim() {
            return false;
        }

        @Override
        public boolean isDestroyed() {
            return false;
        }

        @Override
        public GiftRenderPlayList.SeatRectInfo getSeatRectInfo(String id) {
            return null;
        }

        @Override
        public void onShowGiftStart(ChatGift chatGift) {

        }

        @Override
        public void stopCurrentGift() {

        }

        @Override
        public void onShowGiftSuccess(IGiftInfo order) {

        }
    };

    /**
     * Supplies host activity, stop state, receiver and dialog or orientation flags; every private
     * getter below has a fallback for when it is null.
     */
    private GiftPreviewListener listener;
    public VoteSurface voteSurface;
    public SpiritSurFaceView spiritSurface;

    public ImChatGiftPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_chat_gift_preview;
    }

    @Override
    protected void initView() {

    }

    public void setListener(GiftPreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener this returns null, which makes addVoteSurface and addSpiritSurface do
     * nothing.
     */
    private Activity getHostActivity() {
        if (listener == null) {
            return null;
        }
        return listener.getActivity();
    }

    private AuchorBean getAuthorBean() {
        if (listener == null) {
            return null;
        }
        return listener.getAuchorBean();
    }

    /**
     * Falls back to an empty receiver id, which then goes into ChatGift.receiverid unchanged.
     */
    private String getReceiverId() {
        if (listener == null) {
            return "";
        }
        return listener.getReceiverUid();
    }

    /**
     * Needs the layout inflated first, since it looks up the render view by id; it is called only
     * from setupGiftViews, before the wrapper is created.
     */
    private void initRenderView() {
        renderTextureView = (RenderTextureView) findViewById(R.id.render_texture_view);
        renderTextureView.addOnLayoutChangeListener(layoutChangeListener);
        // A one-shot listener that removes itself on the first global layout it sees.
        renderTextureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (renderTextureView != null) {
                    int width = renderTextureView.getWidth();
                    int height = renderTextureView.getHeight();
                    String tag = "height--===";
                    tag += height;
                    // Removing a listener from an observer that is no longer alive throws
                    // IllegalStateException, so the removal is guarded.
                    if (renderTextureView.getViewTreeObserver() != null
                            && renderTextureView.getViewTreeObserver().isAlive()) {
                        renderTextureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        // FaceU is initialised and started immediately, and Ogre is pointed at the same target
        // surface, before any gift can reach them.
        faceuController.init(null, renderTextureView.getTargetSurface());
        faceuController.start();
        ogreController.setTargetSurface(renderTextureView.getTargetSurface());
    }

    /**
     * Returns true with no listener; a true result makes setupGiftViews build nothing and makes
     * showGift return before showing anything.
     */
    private boolean isFromDialog2() {
        if (listener == null) {
            return true;
        }
        return listener.isFromDialog();
    }

    /**
     * Returns true with no listener, which drops the sprite that the icon load would otherwise
     * add.
     */
    private boolean isStopped() {
        if (listener == null) {
            return true;
        }
        return listener.isStop();
    }

    private boolean isHorizontal() {
        if (listener == null) {
            return true;
        }
        return listener.isisHorizonta();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void resetGiftState() {
    }

    /**
     * Hides the view and stops running effects in the same order showGift uses: clear the wrapper
     * queue, stop the Ogre gift, reset the wrapper, then clear the sprites.
     */
    public void release() {
        setVisibility(INVISIBLE);
        if (bigGiftWrapper != null) {
            bigGiftWrapper.clearAll();
        }
        if (ogreController != null) {
            ogreController.stopGift();
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.reset();
        }
        if (spiritSurface != null) {
            spiritSurface.clearSprites();
        }
    }

    /**
     * Repeat-send gifts go to the sprite surface with their icon as a sprite; all other gifts are
     * wrapped in a ChatGift and queued on the big-gift wrapper.
     */
    public void showGift(GiftModel modle, boolean fromLocal) {
        if (modle == null) {
            return;
        }
        if (isHorizontal() && fromLocal) {
            resetGiftState();
            String tag = "横屏自己发送的礼物消息";
            tag += modle.isSupportRepeatSendGift();
        }

        // In dialog mode nothing is shown, even though the horizontal local-send step above has
        // already run.
        if (isFromDialog2()) {
            return;
        }
        setVisibility(VISIBLE);
        if (modle.isSupportRepeatSendGift()) {
            if (spiritSurface != null) {
                // Existing effects are cleared unless the surface is already animating and the
                // gift is local; a local send while animating gives !true || !true = false and
                // keeps the running animation, while a remote gift gives false || true = true and
                // resets everything.
                if (!spiritSurface.isAnimating() || !fromLocal) {
                    spiritSurface.clearSprites();
                    if (bigGiftWrapper != null) {
                        bigGiftWrapper.clearAll();
                    }
                    if (ogreController != null) {
                        ogreController.stopGift();
                    }
                    if (bigGiftWrapper != null) {
                        bigGiftWrapper.reset();
                        bigGiftWrapper.hideBigGift();
                    }
                }
                // play runs whether or not the state was cleared, so a local repeat send keeps
                // driving the current animation.
                spiritSurface.play(fromLocal);
            }
            String tag = "消息发送成功返回---isrepeatGift====";
            tag += modle.isSupportRepeatSendGift();
            try {

                // Any exception from building the bean or starting the load is caught below, so a
                // bad model only skips the sprite.
                GiftBean giftbean = modle.toGiftBean();

                if (giftbean != null) {
                    String tag2 = "try load giftBean.icon:";
                    tag2 += giftbean.icon;
                    GlideImageLoader.Companion.getInstance().loadBitmap(giftbean.icon, getContext(), new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            if (bitmap != null) {

                                // The icon is scaled to a 50dp square before it is handed to the
                                // UI thread, so the sprite surface always gets a fixed-size
                                // bitmap.
                                Bitmap bp = RepeatPlayController.scaleBitmap(bitmap, DisplayUtils.dip2px(50), DisplayUtils.dip2px(50));
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The load finishes asynchronously, so the host may have
                                        // stopped in the meantime; a stopped host gets no sprite.
                                        if (isStopped()) {
                                            return;
                                        }
                                        // Ensures the sprite surface exists, because the load may
                                        // finish before it was ever created; creation still needs
                                        // a live host activity.
                                        addSpiritSurface();
                                        // Experience red packets still run play above but never
                                        // get an icon sprite.
                                        if (spiritSurface != null && !modle.isExpRedPacket()) {
                                            spiritSurface.addSprite(1, bp);
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Current effects are stopped only while renderTextureView is set, so after onDestroy
            // or a dialog-mode setup this clearing is skipped.
            resetGiftState();
            if (renderTextureView != null) {
                if (bigGiftWrapper != null) {
                    bigGiftWrapper.clearAll();
                }
                if (ogreController != null) {
                    ogreController.stopGift();
                }
                if (bigGiftWrapper != null) {
                    bigGiftWrapper.reset();
                    bigGiftWrapper.hideBigGift();
                }
                if (spiritSurface != null) {
                    spiritSurface.clearSprites();
                    // The sprite surface is cleared and restarted here too, so a non-repeat gift
                    // ends any repeat animation in progress.
                    spiritSurface.play(fromLocal);
                }
            }
            ChatGift chatGift = new ChatGift();
            // The sender is the current user and the receiver comes from the listener; if a step
            // throws, the ChatGift is kept with whatever fields were filled.
            try {
                chatGift.mGiftBean = modle.toGiftBean();
                chatGift.mAuthorBean = UserUtils.getMyAuchorBean();
                chatGift.senderid = UserUtilsLite.getUserId();
                chatGift.mReceiver = getAuthorBean();
                chatGift.receiverid = getReceiverId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Virtual gifts, red packets and experience red packets are never queued on the
            // wrapper.
            if (bigGiftWrapper != null && !modle.isVirtualGift() && !modle.isRedPacket() && !modle.isExpRedPacket()) {
                bigGiftWrapper.addChatGift(chatGift);
            }
        }
    }

    public void onDestroy() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.destroy();
        }
        // Dropping the reference makes later showGift calls skip their clearing block.
        renderTextureView = null;
        if (faceuController != null) {
            faceuController.destroy();
        }
        if (ogreController != null) {
            ogreController.release();
        }
    }

    /**
     * Creates the vote surface at most once, and only while the host activity exists and is not
     * finishing; repeated calls do nothing.
     */
    public void addVoteSurface() {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (voteSurface == null) {
                voteSurface = new VoteSurface(getHostActivity());
                // Both z-order flags place this SurfaceView above the window, so its effects draw
                // over the normal view content.
                voteSurface.setZOrderMediaOverlay(true);
                voteSurface.setZOrderOnTop(true);
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Full-size params aligned to the bottom right, with a right margin of -16dp.
                layoutParams.setMargins(0, 0, DisplayUtils.dip2px(-16), 0);
                voteSurface.setLayoutParams(layoutParams);
                addView(voteSurface);
            }
        }
    }

    /**
     * Created lazily, from setupGiftViews or from the icon load callback, with the same z-order
     * and layout params as the vote surface; an existing surface is reused.
     */
    public void addSpiritSurface() {
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }

        if (spiritSurface == null) {
            spiritSurface = new SpiritSurFaceView(getHostActivity());
            spiritSurface.setZOrderMediaOverlay(true);
            spiritSurface.setZOrderOnTop(true);
            final RelativeLayout.LayoutParams layoutParams_spiritSurface = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams_spiritSurface.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams_spiritSurface.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams_spiritSurface.setMargins(0, 0, DisplayUtils.dip2px(-16), 0);
            spiritSurface.setLayoutParams(layoutParams_spiritSurface);
            addView(spiritSurface);
        }
    }

    /**
     * Must run after setListener and after the layout is inflated, since it looks up child views
     * by id and the dialog flag decides what is built.
     */
    public void setupGiftViews() {
        bigGiftView = (BigGiftView) findViewById(R.id.big_gift_view);
        leftGiftAnimView = (LeftGiftAnimView) findViewById(R.id.left_gift_anim_view);
        // Render view, wrapper and surfaces are set up only outside dialogs. The vote surface is
        // added before the wrapper is made, so the wrapper draws its full-screen effects on it.
        if (!isFromDialog2()) {
            initRenderView();
            addVoteSurface();
            bigGiftWrapper = new ImBigGiftWrapper(bigGiftView, voteSurface, leftGiftAnimView);
            bigGiftWrapper.setListener(bigGiftListener);
        }
        if (!isFromDialog2()) {
            addSpiritSurface();
        }
    }

    /**
     * The host implements this; isFromDialog true turns off all setup and playback, isStop gates
     * adding sprites, and isisHorizonta is checked for local sends.
     */
    public interface GiftPreviewListener {

        Activity getActivity();

        boolean isStop();

        AuchorBean getAuchorBean();

        String getReceiverUid();

        boolean isFromDialog();

        boolean isisHorizonta();
    }

}
