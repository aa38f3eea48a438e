/*
 * Drives one seat of a room cover layout, switching it between an occupied look (avatar, speaker
 * animation, mute button, name, count and income) and an empty placeholder. bindViews looks up the
 * child views from a root, and the show, bind, reset and hide methods then set their visibility
 * and content; most other methods dereference those views, so bindViews must run first.
 * setAvatarFrame shows a static frame image and requests an animated frame from
 * AvatarFrameDownloader; when it arrives, a WeakHandler message loop alternates the animated and
 * static frames until resetAvatarFrame removes the pending messages and raises the shared stop
 * flag. The mute button is shown only when isCanControl, built from the state stored by
 * setControlViewState, allows it.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.AvatarFrame;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.RoundedImageView;

/**
 * Implements WeakHandler.IHandler so that the handler created in the constructor delivers the
 * frame-cycle messages back to handleMessage.
 */
public class ProomRadioGroup implements WeakHandler.IHandler{

    // The avatar frame alternates between playing its animation and showing the static frame
    private static final int MSG_PLAY_AVATAR_FRAME = 17;
    private static final int MSG_PLAY_STATIC_AVATAR_FRAME = 18;

    /**
     * bindViews forwards taps on the mute image to onMuteClick; nothing happens if no listener is
     * set.
     */
    public interface OnClickControlView {
        void onMuteClick();
        void onAvatarClick();
        void onSpeakerClick();
    }

    private LottieAnimationView lottieSpeaker;
    private ImageView muteIv;
    private SimpleDraweeView avatarView;
    private TextView audioNumText;
    private SimpleDraweeView avatarFrameView;
    private SimpleDraweeView staticAvatarFrameView;
    private TextView incomeText;

    private View emptyView;
    private TextView emptyText;
    private TextView nameText;

    private OnClickControlView controlViewListener;
    /**
     * Set by resumeSpeakerAnimation and cleared by pauseSpeakerAnimation; together with the Lottie
     * view's own isAnimating state it stops either call from repeating its work.
     */
    private boolean isSpeakerPlaying;

    /**
     * permission and isMe are written only by setControlViewState and are re-read through
     * isCanControl every time mute visibility is decided.
     */
    private PRoomPermission permission;
    private boolean isMe;


    private AvatarFrameDownloader avatarFrameDownloader;
    private AvatarFrameDownloader.AvatarFrameDownloaderListern downloaderListener;
    private AvatarFrameDownloader.AvatarFrameInfo avatarFrameInfo;
    private AnimationDrawable avatarAnimation;
    /**
     * Starts true. setAvatarFrame clears it just before a download, and resetAvatarFrame sets it
     * again. Both the download callback and handleMessage return early while it is true, so a late
     * download or an already queued message does nothing after a reset. It is volatile so a write
     * is seen by whichever thread reads it next.
     */
    private volatile boolean isStopAvatarFrame = true;
    private WeakHandler handler;

    /**
     * URL of the ranklist income icon that was last applied successfully, or empty when none is;
     * setIncomeIcon uses it to skip reloading the same URL.
     */
    private String incomeUrl = "";

    public ProomRadioGroup(){
        handler = new WeakHandler(this);
    }

    public void bindViews(Context context,View root){
        lottieSpeaker = root.findViewById(R.id.proom_cover_speaker);

        muteIv = root.findViewById(R.id.proom_cover_audio_mute_iv);
        avatarView = root.findViewById(R.id.proom_cover_avatar_iv);
        audioNumText = root.findViewById(R.id.proom_cover_audio_num);
        avatarFrameView = root.findViewById(R.id.proom_avator_frame);
        staticAvatarFrameView = root.findViewById(R.id.proom_static_avator_frame);
        incomeText = root.findViewById(R.id.proom_income_num);

        nameText = root.findViewById(R.id.proom_cover_user_tv);

        emptyView = root.findViewById(R.id.proom_empty_iv);
        emptyText = root.findViewById(R.id.proom_cover_empty_tv);

        muteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(controlViewListener != null){
                    controlViewListener.onMuteClick();
                }
            }
        });
    }

    /**
     * sex must not be null because equals is called on it; "F" and "M" pick the female and male
     * backgrounds, and any other value falls back to the unknown background.
     */
    public void setRadioNum(String sex,String num){
        if(audioNumText != null){
            audioNumText.setText(num);
            if(sex.equals("F")){
                audioNumText.setBackgroundResource(R.drawable.proom_radio_num_female_bg);
            }else if(sex.equals("M")){
                audioNumText.setBackgroundResource(R.drawable.proom_radio_num_male_bg);
            }else{
                audioNumText.setBackgroundResource(R.drawable.proom_radio_num_unkonw_bg);
            }
        }
        // While the empty placeholder is showing, the number is mirrored into its text as well.
        if(emptyText != null && emptyText.getVisibility() == View.VISIBLE){
            emptyText.setText(num);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // Checked before the switch so that messages queued before a reset are dropped instead of
        // restarting the cycle.
        if (isStopAvatarFrame) {
            LivingLog.e("PROOM7", String.format("isStopAvatarFrame:%b",isStopAvatarFrame));
            return;
        }
        switch (what) {
            // Restarts the animation and schedules the switch to static after frames × 100 ms ×
            // singleLoop; for example 20 frames with singleLoop 2 gives 4000 ms.
            case MSG_PLAY_AVATAR_FRAME:
                LivingLog.e("PROOM7", "MSG_PLAY_AVATAR_FRAME_ANIMATION");
                if (avatarFrameInfo != null && avatarFrameInfo.animation != null) {
                    avatarFrameView.setVisibility(View.VISIBLE);
                    // With alwaysShowStatic, the static frame stays visible underneath while the
                    // animation plays.
                    staticAvatarFrameView.setVisibility(avatarFrameInfo.alwaysShowStatic ? View.VISIBLE : View.GONE);
                    avatarAnimation.start();
                    handler.sendEmptyMessageDelayed(MSG_PLAY_STATIC_AVATAR_FRAME, avatarFrameInfo.animation.getNumberOfFrames() * 100 * avatarFrameInfo.singleLoop);
                }
                break;
            // Shows only the static frame, then schedules the next animated run after interval
            // seconds, for example 5 gives 5000 ms. The two cases re-post each other, so the cycle
            // continues until resetAvatarFrame removes both messages.
            case MSG_PLAY_STATIC_AVATAR_FRAME:
                LivingLog.e("PROOM7", "MSG_PLAY_STATIC_AVATAR_FRAME_ANIMATION");
                avatarFrameView.setVisibility(View.GONE);
                avatarAnimation.stop();
                staticAvatarFrameView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(MSG_PLAY_AVATAR_FRAME, avatarFrameInfo.interval * 1000);
                break;
        }

    }

    /**
     * A null frame only resets. Otherwise the reset cancels any earlier cycle first, the static
     * image is applied if there is one, and a download starts only when an animation URL is
     * present.
     */
    public void setAvatarFrame(AvatarFrame frame) {
        LivingLog.e("PROOM6", String.format("setAvatarFrame"));

        if (frame==null){
            resetAvatarFrame();
            return;
        }
        resetAvatarFrame();
        if(!TextUtils.isEmpty(frame.image)) {
            staticAvatarFrameView.setVisibility(View.VISIBLE);
            staticAvatarFrameView.setImageURI(frame.image);
        }else{
            // INVISIBLE rather than GONE keeps the frame's layout space when there is no static
            // image.
            staticAvatarFrameView.setVisibility(View.INVISIBLE);
        }
        // Returning here leaves the stop flag at the true value set by the reset, so no message
        // loop can start.
        if(TextUtils.isEmpty(frame.animation))
            return;
        if(avatarFrameDownloader == null)
            avatarFrameDownloader = AvatarFrameDownloader.getInstance();
        // Cleared before the download is requested so that onLoaded accepts the result; a reset
        // before the callback arrives makes onLoaded ignore it.
        isStopAvatarFrame = false;

        downloaderListener = new AvatarFrameDownloader.AvatarFrameDownloaderListern() {
            @Override
            public void onLoaded(final AvatarFrameDownloader.AvatarFrameInfo info) {
                LogManagerLite.getInstance().log("PROOM7",String.format("onLoadDrawableSuccess"));
                if(isStopAvatarFrame){
                    LogManagerLite.getInstance().log("PROOM7",String.format("isStopAvatarFrame is true,don't show"));
                    return;
                }
                avatarFrameInfo = info;
                if (avatarFrameInfo != null && avatarFrameInfo.alwaysShowStatic) {
                    staticAvatarFrameView.setVisibility(View.VISIBLE);
                    // Reapplies the image captured from this call's frame when the downloaded info
                    // asks for the static layer to stay visible.
                    staticAvatarFrameView.setImageURI(frame.image);
                }
                playAvatarAnimation(avatarFrameInfo);
            }

            @Override
            public void onFailed() {
                LogManagerLite.getInstance().log("PROOM7",String.format("onLoadDrawableFailed"));
                // Failure stops any cycle and hides the animated view; the static image set
                // earlier in setAvatarFrame stays as it is.
                resetAvatarFrame();

            }
        };
        avatarFrameDownloader.download(frame.animation, downloaderListener);
    }

    /**
     * Installs info.animation as the animated view's drawable, starts it if it is not already
     * running, and posts the first switch to static using the same frames × 100 ms × singleLoop
     * delay that handleMessage uses.
     */
    private void playAvatarAnimation(AvatarFrameDownloader.AvatarFrameInfo info) {
        LivingLog.e("PROOM7", String.format("playAvatarAnimation"));

        if (info == null) {
            return;
        }
        staticAvatarFrameView.setVisibility(info.alwaysShowStatic ? View.VISIBLE : View.GONE);
        if (info != null) {
            avatarAnimation = info.animation;
            avatarFrameView.setVisibility(View.VISIBLE);
            avatarFrameView.setImageDrawable(avatarAnimation);
        }
        if (!avatarAnimation.isRunning()) {
            avatarAnimation.start();
        }
        handler.sendEmptyMessageDelayed(MSG_PLAY_STATIC_AVATAR_FRAME, avatarAnimation.getNumberOfFrames() * 100 * info.singleLoop);

    }

    /**
     * Removes both message types before stopping the drawable so that no queued step restarts it.
     * The static frame view is not touched here, so resetView and hideAllViews hide it themselves.
     */
    private void resetAvatarFrame() {
        handler.removeMessages(MSG_PLAY_STATIC_AVATAR_FRAME);
        handler.removeMessages(MSG_PLAY_AVATAR_FRAME);

        if(avatarAnimation != null)
            avatarAnimation.stop();

        if(avatarFrameView != null)
            avatarFrameView.setVisibility(View.GONE);

        isStopAvatarFrame = true;
        avatarFrameInfo = null;
        downloaderListener = null;
    }

    /**
     * True when PRoomPermission grants control for the stored permission or when this seat belongs
     * to the current user.
     */
    private boolean isCanControl(){
        return PRoomPermission.hasControlPermission(permission) || isMe;
    }


    /**
     * Stores the state that isCanControl reads, then applies it at once to the mute button's
     * visibility and clickability.
     */
    public void setControlViewState(boolean isMe, PRoomPermission permission){
        this.permission = permission;
        this.isMe = isMe;

        boolean isCanAction = isCanControl();
        LivingLog.e("setControlViewState",String.format("isMe:%b,isCanAction:%b",isMe,isCanAction));
        if (muteIv != null) {
            muteIv.setVisibility(isCanAction ? View.VISIBLE : View.GONE);
            muteIv.setClickable(isCanAction);
        }
    }

    public void hideMuteView(){
        hideView(muteIv);
    }

    public void setOnClickControlView(OnClickControlView listener){
        this.controlViewListener = listener;
    }

    public void setIncomeNum(String num){
        if(incomeText != null){
            incomeText.setText(num);
        }
    }



    /**
     * INVISIBLE rather than GONE keeps the income text's space in the layout.
     */
    public void setIncomeHidden(boolean isGone) {
        if(incomeText != null)
            incomeText.setVisibility(isGone ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * An empty URL outside ranklist mode clears the cached URL and restores the default icon. A
     * ranklist URL equal to the cached one is skipped. Ranklist mode loads the bitmap, and a
     * non-ranklist URL only restores the default icon without changing the cache.
     */
    public void setIncomeIcon(final String url,final boolean isRanklist){
        if(TextUtils.isEmpty(url) && !isRanklist){
            incomeUrl = "";
            resetIncomeIcon();
            return;
        }
        if(!TextUtils.isEmpty(url)){
            if(incomeUrl.equals(url) && isRanklist){
                return;
            }

        }
        if(incomeText != null){
            if(isRanklist){
                FrescoImageLoader.getInstance().loadBitmap(url, AppEnvLite.getContext(), new BaseBitmapDataSubscriber() {
                    // The Fresco result arrives off the UI thread, so the view is updated inside a
                    // runnable posted with ThreadUtils.runOnUiThread.
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if(bitmap == null || bitmap.isRecycled())
                            return;
                        final Bitmap bit = Bitmap.createBitmap(bitmap);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Drawable drawable = incomeText.getResources().getDrawable(R.drawable.proom_tai_income);
                                    // The loaded bitmap is scaled to the default income drawable's
                                    // minimum size so both icons match. setBounds is required
                                    // because TextView.setCompoundDrawables draws using the bounds
                                    // already set on each drawable.
                                    BitmapDrawable bd =new BitmapDrawable(Bitmap.createScaledBitmap(bit, drawable.getMinimumWidth(), drawable.getMinimumHeight(), true));
                                    bd.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    incomeText.setCompoundDrawables(bd, null, null, null);
                                    incomeUrl = url;
                                }catch (Exception e){
                                    LivingLog.logError("PROOM6",String.format(e.getLocalizedMessage()));
                                }
                            }
                        });
                    }

                    // On failure the icon is removed entirely rather than reset to the default,
                    // and the cache is cleared so the next call with the same URL loads again.
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                incomeText.setCompoundDrawables(null,null,null,null);
                                incomeUrl = "";
                            }
                        });
                    }
                });
             }else{
                resetIncomeIcon();
            }
        }
    }

    /**
     * Posted to the UI thread and reached without its own null check, so incomeText must already
     * be bound. The default drawable gets its bounds from its minimum size so that
     * setCompoundDrawables can draw it.
     */
    private void resetIncomeIcon() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = incomeText.getResources().getDrawable(R.drawable.proom_tai_income);
                drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                incomeText.setCompoundDrawables(drawable,null,null,null);
            }
        });
    }

    /**
     * setMuteState makes the content views visible before applyAnchorInfo runs, so the income
     * visibility that applyAnchorInfo sets is the one that lasts.
     */
    public void showLiveAnchor(AuchorBean auchorBean, String audioNum, boolean isIncomeHidden, boolean isMtoM, String ringColor) {
        setMuteState(false);
        setEmptyVisibility(View.GONE);
        applyAnchorInfo(auchorBean, audioNum, isIncomeHidden, isMtoM, ringColor);
    }

    /**
     * Same steps as showLiveAnchor, but with the mute image shown, the speaker hidden, and any
     * looping speaker animation paused.
     */
    public void showPausedAnchor(AuchorBean auchorBean, String audioNum, boolean isIncomeHidden, boolean isMtoM, String ringColor) {
        setMuteState(true);
        setEmptyVisibility(View.GONE);
        applyAnchorInfo(auchorBean, audioNum, isIncomeHidden, isMtoM, ringColor);
        pauseSpeakerAnimation();
    }


    /**
     * Shows the placeholder, hides the content and both frame layers, stops the frame cycle and
     * resets the income text to "0". setIncomeIcon("", false) also clears the cached ranklist URL
     * and restores the default icon.
     */
    public void resetView(){
        setEmptyVisibility(View.VISIBLE);
        setAllVisibility(View.GONE);
        hideView(avatarFrameView);
        pauseSpeakerAnimation();
        resetAvatarFrame();
        hideView(staticAvatarFrameView);
        if (incomeText != null) {
            incomeText.setText("0");
        }
        if(incomeText != null){
            setIncomeIcon("",false);
        }
    }

    /**
     * A smaller occupied state: only the speaker, the avatar and, when control is allowed, the
     * mute button are shown. The text views and the placeholder are hidden, and no ring color is
     * applied.
     */
    public void bindAnchor(AuchorBean bean){
        showView(lottieSpeaker);
        showView(avatarView);

        boolean isCanAction = isCanControl();
        if (isCanAction) {
            showView(muteIv);
        }else{
            hideView(muteIv);
        }
        hideView(audioNumText);
        hideView(nameText);
        hideView(incomeText);
        hideView(emptyView);
        hideView(emptyText);
        if (avatarView != null) {
            FrescoImageLoader.getInstance().displayImage(avatarView, bean.getAvatarM());
        }
    }

    /**
     * Same as bindAnchor except that the speaker view is hidden and its looping animation is
     * paused.
     */
    public void bindAnchorPaused(AuchorBean bean){
        hideView(lottieSpeaker);
        showView(avatarView);

        boolean isCanAction = isCanControl();
        if (isCanAction) {
            showView(muteIv);
        }else{
            hideView(muteIv);
        }
        hideView(audioNumText);
        hideView(nameText);
        hideView(incomeText);
        hideView(emptyView);
        hideView(emptyText);
        if (avatarView != null) {
            FrescoImageLoader.getInstance().displayImage(avatarView, bean.getAvatarM());
        }
        pauseSpeakerAnimation();
    }

    /**
     * Unlike resetView, this also hides the empty placeholder, so the seat shows nothing at all.
     */
    public void hideAllViews(){
        hideView(lottieSpeaker);
        hideView(avatarView);
        hideView(muteIv);
        hideView(audioNumText);
        hideView(nameText);
        hideView(incomeText);
        hideView(emptyView);
        hideView(emptyText);
        hideView(staticAvatarFrameView);
        resetAvatarFrame();
        pauseSpeakerAnimation();
        if (incomeText != null) {
            incomeText.setText("0");
        }
    }

    /**
     * loop(false) lets the current Lottie pass finish instead of cancelling it mid-frame.
     * lottieSpeaker is dereferenced without a null check, so bindViews must have run.
     */
    public void pauseSpeakerAnimation(){
        if(isSpeakerPlaying && this.lottieSpeaker.isAnimating()){
            this.lottieSpeaker.loop(false);
            this.isSpeakerPlaying = false;
        }
    }

    /**
     * Rewinds to progress 0 and loops from the start, but only when neither this class nor the
     * view reports the speaker as already playing.
     */
    public void resumeSpeakerAnimation(){
        if(!isSpeakerPlaying && !this.lottieSpeaker.isAnimating()){
            this.lottieSpeaker.setProgress(0f);
            this.lottieSpeaker.loop(true);
            this.lottieSpeaker.playAnimation();
            this.isSpeakerPlaying = true;
        }
    }

    /**
     * auchorBean must not be null. The ring color is applied only together with the avatar image,
     * and an empty or unparsable color keeps the current rounding.
     */
    private void applyAnchorInfo(AuchorBean auchorBean, String audioNum, boolean isIncomeHidden, boolean isMtoM, String ringColor) {
        if (audioNumText != null) {
            audioNumText.setText(audioNum);
        }
        if (nameText != null) {
            nameText.setText(auchorBean.getVerifiedName());
        }
        if (avatarView != null) {
            FrescoImageLoader.getInstance().displayImage(avatarView, auchorBean.getAvatarM());
            setAvatarRingColor(ringColor);
        }
        if (incomeText != null) {
            incomeText.setVisibility(isIncomeHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * When muted, the mute image is shown whatever the permission. Otherwise the unmute image is
     * shown only if isCanControl allows it, and the button is hidden if not.
     */
    private void setMuteState(boolean showMute) {
        if (lottieSpeaker != null) {
            lottieSpeaker.setVisibility(View.VISIBLE);
        }
        if (muteIv != null) {
            if (showMute) {
                showView(muteIv);
                muteIv.setImageResource(R.drawable.ic_proom_radio_mute);
            } else if(isCanControl()){
                showView(muteIv);
                muteIv.setImageResource(R.drawable.ic_proom_radio_unmute);
            }else{
                hideView(muteIv);
            }
            // Overrides the VISIBLE set at the top: the speaker is hidden while muted. This line
            // runs only when muteIv is bound.
            lottieSpeaker.setVisibility(showMute ? View.GONE : View.VISIBLE);
        }
        if (audioNumText != null) {
            audioNumText.setVisibility(View.VISIBLE);
        }
        if (avatarView != null) {
            avatarView.setVisibility(View.VISIBLE);
        }
        if (nameText != null) {
            nameText.setVisibility(View.VISIBLE);
        }
        if (incomeText != null) {
            incomeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies one visibility to all content views, except that the mute button is always hidden
     * when control is not allowed.
     */
    private void setAllVisibility(int visibility) {
        if (lottieSpeaker != null) {
            lottieSpeaker.setVisibility(visibility);
        }
        if (muteIv != null) {
            if(isCanControl()){
                muteIv.setVisibility(visibility);
            }else{
                hideView(muteIv);
            }
        }
        if (audioNumText != null) {
            audioNumText.setVisibility(visibility);
        }
        if (avatarView != null) {
            avatarView.setVisibility(visibility);
        }
        if (nameText != null) {
            nameText.setVisibility(visibility);
        }
        if (incomeText != null) {
            incomeText.setVisibility(visibility);
        }
    }

    private void setEmptyVisibility(int emptyVisibility) {
        if(emptyView != null){
            emptyView.setVisibility(emptyVisibility);
        }
        if(this.emptyText != null){
            this.emptyText.setVisibility(emptyVisibility);
        }
        // Showing the placeholder also hides both avatar frame layers; hiding it leaves the frame
        // layers as they are.
        if (emptyVisibility == View.VISIBLE) {
            if (avatarFrameView != null) {
                avatarFrameView.setVisibility(View.GONE);
            }
            if (staticAvatarFrameView != null) {
                staticAvatarFrameView.setVisibility(View.GONE);
            }
        }
    }

    private void hideView(View v){
        if(v != null){
            v.setVisibility(View.GONE);
        }
    }

    private void showView(View v){
        if(v != null){
            v.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Picks an avatar size from the seat width as a share of screen width. Below 20% it uses 11.2%
     * and smaller text (12 and 10); above 30% it uses 19.2%; otherwise it uses about 14.13%. On a
     * 1080-pixel screen, widths 200, 400 and 300 give avatars of 120, 207 and 152. Only the first
     * branch changes text sizes.
     */
    public void adaptLayout(RelativeLayout.LayoutParams params){

        float root_widht = DisplayUtils.getScreenWidth();

        float width_28 = root_widht * 0.3f;

        int normalWidth = (int)(DisplayUtils.getScreenWidth() * 0.112f);

        int normalWidthM = (int)(DisplayUtils.getScreenWidth() * 0.192f);

        int normalWidthS = (int)(DisplayUtils.getScreenWidth() * 0.14133333f);
        if (params.width< root_widht*0.2f){
            applyLayoutSize(normalWidth,params.width);
            nameText.setTextSize(12);
            incomeText.setTextSize(10);
        }else if (params.width> width_28){
            applyLayoutSize(normalWidthM,params.width);
        }else{
            applyLayoutSize(normalWidthS,params.width);
        }

    }

    /**
     * Parses the color with Color.parseColor and sets a circular rounding with a border of width
     * 3. An unparsable string throws IllegalArgumentException, which is logged, and the avatar's
     * rounding stays unchanged.
     */
    private void setAvatarRingColor(String colorString){
        if(TextUtils.isEmpty(colorString)) return;
        try{
            int color = Color.parseColor(colorString);
            RoundingParams pa = RoundingParams.fromCornersRadius(5);
            pa.setBorder(color,3);
            pa.setRoundAsCircle(true);
            avatarView.getHierarchy().setRoundingParams(pa);
        }catch (IllegalArgumentException e){
            LivingLog.logError("PROOM6", String.format("setAvatarRingColor colorString:%s",colorString));
        }
    }



    /**
     * The casts require every sized view except the empty placeholder to have ConstraintLayout
     * parameters. With an avatar width of 120, the speaker becomes 180, both frame views 183 and
     * the mute button 40.
     */
    private void applyLayoutSize(int avatar_widht,int orginAvatarWidth){
        ConstraintLayout.LayoutParams lottieParams = (ConstraintLayout.LayoutParams) this.lottieSpeaker.getLayoutParams();
        ConstraintLayout.LayoutParams avatarParams = (ConstraintLayout.LayoutParams) this.avatarView.getLayoutParams();
        ConstraintLayout.LayoutParams avatarFrameParams = (ConstraintLayout.LayoutParams) this.avatarFrameView.getLayoutParams();
        ConstraintLayout.LayoutParams staticFrameParams = (ConstraintLayout.LayoutParams) this.staticAvatarFrameView.getLayoutParams();
        ViewGroup.LayoutParams emptyParams = this.emptyView.getLayoutParams();
        ConstraintLayout.LayoutParams muteParams = (ConstraintLayout.LayoutParams) this.muteIv.getLayoutParams();
        lottieParams.width = (int)(avatar_widht+avatar_widht*0.5f);
        lottieParams.height = (int)(avatar_widht+avatar_widht*0.5f);
        avatarFrameParams.width = (int)(avatar_widht * 1.5333333f);
        avatarFrameParams.height = (int)(avatar_widht * 1.5333333f);
        staticFrameParams.width = (int)(avatar_widht * 1.5333333f);
        staticFrameParams.height = (int)(avatar_widht * 1.5333333f);


        avatarParams.width = avatar_widht;
        avatarParams.height = avatar_widht;
        emptyParams.width = avatar_widht;
        emptyParams.height = avatar_widht;
        muteParams.width = muteParams.height = avatar_widht/3;
    }
}
