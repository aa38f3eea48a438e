/*
 * Connects a video render view with a link SDK session, showing the local camera at position 0 and
 * a remote linked stream at position 1. attachView() initializes the view and the link SDK and
 * adds the local item. Link callbacks then track the session's sn, join state and host engine, and
 * add the remote item once both a join and an engine are present, while errors and stops reset
 * that state through resetLink(). Beauty, makeup and effect settings are reapplied after layout
 * changes, first frames and video size changes, gated by the listener's mute flag and
 * BarStateManager's low levels. The user's own speaking volume is also sampled to ask the listener
 * for a restart.
 */
package com.bralefen.bar.manager;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bar.BarConstant;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.linkmanager.LinkSdkManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.router.BarRouter;
import com.bralefen.router.BarRouterWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LiquifyManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RenderManager {
    private String TAG = RenderManager.class.getSimpleName();

    private IVideoRenderViewInterface renderView;

    /**
     * True from onJoinSuccess until resetLink(); addLive does nothing while it is false.
     */
    public boolean linked = false;

    private LinkSdkManager linkManager;
    /**
     * The remote item, kept so it can be added later, when the join or the engine arrives or after
     * a phone call; resetLink() clears it.
     */
    private RenderItemInfo playItem;

    private String sn;
    private OnLinkListener linkListener;
    /**
     * Set by onHostInEngineReady and cleared by stopLink(); playVideoInPos returns early while it
     * is null.
     */
    private QHLiveCloudHostInEngine hostEngine;

    /**
     * Set it with setLinkListener before attachView, or shouldMute() returns false during attach
     * and the local video starts disabled.
     */
    public interface OnLinkListener{
        void onSnReady(String sn);
        void onLinkError(String msg);
        boolean isMuteEnabled();
        boolean isFaceUActive();
        void onRestart();
        void onSnUpdated(String sn);
    }

    public void attachView(Activity context, IVideoRenderViewInterface renderView, TextureView view) {
        if (null != renderView) {
            this.renderView = renderView;

            this.renderView.init(context);
            this.renderView.setRenderListener(renderListener);

            this.renderView.enableTopRenderView(view);

            // The link SDK is created only after the view is initialized and given the render
            // listener, and before the local item is added.
            initLinkSdk();

            // The local item starts with an empty rect; updateLayout later gives it its real
            // bounds.
            addLocalView(new Rect(0, 0, 0, 0));
            // Both flags are the inverse of shouldMute(): when isMuteEnabled() is true, both are
            // passed as false.
            this.renderView.muteLocalVideoStream(!shouldMute(), !shouldMute());
        }
    }

    /**
     * When this is true the local video is enabled and makeup and effects may apply; with no
     * listener it is false, so they are dismissed.
     */
    private boolean shouldMute(){
        if(linkListener != null){
            return linkListener.isMuteEnabled();
        }

        return false;
    }

    public void resume() {
        if (null != renderView){
            renderView.onResume();
        }
    }

    public void pause() {
        if (null != renderView) {
            renderView.onPause();
        }
    }

    /**
     * Remembered when a call starts and restored when it ends; stays false if no engine existed
     * when the call began.
     */
    private boolean speakerphoneOn;
    public void onPhoneState(boolean phoning) {
        if (phoning) {
            if (null != renderView){
                renderView.stopLive(3);
            }

            if (hostEngine != null){
                speakerphoneOn = hostEngine.isSpeakerphoneEnabled();
                LivingLog.d(TAG, "phoneState PHONING=" + phoning + "  SpeakerPhoneEnabled=" + speakerphoneOn);
            }
        } else {
            // After the call ends the remote item goes back to position 1 full-screen; addLive
            // skips it unless linked and playItem is set.
            addLive(playItem, 1, new Rect(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()), false);
            if (hostEngine != null) {
                hostEngine.setEnableSpeakerphone(speakerphoneOn);
                LivingLog.d(TAG, "phoneState PHONING=" + phoning + "  setEnableSpeakerphone=" + speakerphoneOn);
            }
        }
    }

    public void stopLink(){
        LogManagerLite.getInstance().log("barlive", "stopLink renderstop start");
        // The engine is cleared before the view check, so playVideoInPos stops early afterwards
        // even with no view attached.
        hostEngine = null;
        if (renderView != null) {
            renderView.setLinkHostInEngine((QHLiveCloudHostInEngine) null);
            renderView.removeLiveByPos(1, 0);
            // The link manager is stopped only when a view is attached.
            linkManager.stopLink();
            renderView.stopLive();
        }
    }

    public void release() {
        // The remote side is removed and the link stopped before the local item is removed and the
        // camera stopped; linkManager is cleared so a later attachView builds a new one.
        stopLink();
        if(renderView != null) {
            renderView.setRenderListener(null);
            renderView.removeLiveByPos(0, 0);
            renderView.stopCamera();
            renderView = null;
        }

        linkManager = null;
    }

    /**
     * Read only when addLocalView builds the item, so a change takes effect on the next
     * addLocalView.
     */
    public boolean frontCamera = true;
    public void addLocalView(Rect rect){
        RenderItemInfo itemInfo = new RenderItemInfo();
        itemInfo.renderType = RenderItemInfo.RenderType.LiveGL;
        itemInfo.channel = "live_bralefen_bar";
        itemInfo.screenIndex = 1;
        itemInfo.uid = UserUtils.getUserId();
        itemInfo.frontCamera = frontCamera;

        // Same rule as in attachView: the local video is disabled whenever shouldMute() is false.
        itemInfo.disableVideo = !shouldMute();

        if(renderView != null){
            renderView.addLive(itemInfo, 0, rect, false);
        }
    }

    public void updateLayout(Rect rect) {
        if (renderView != null) {
            renderView.setViewLayout(0, rect);
            // The local item's visibility follows shouldMute(); all three settings are reapplied
            // after the layout change.
            renderView.setLiveVisibleByPos(0, shouldMute());

            applyBeauty();
            applyMakeup();
            applyEffect();
        }
    }

    public void setMute(boolean mute){
        if (renderView != null) {
            renderView.setMute(mute);
        }
    }

    public void applyFaceU(boolean apply, String usingID) {
        // Before Lollipop nothing is shown or dismissed, so any earlier state stays.
        if(!BarConstant.isLollipopOrLater()) {
            return;
        }

        if(!apply) {
            if(renderView != null) {
                renderView.dismissFaceU(false);
            }
        } else {
            if(!TextUtils.isEmpty(usingID)) {
                String path = FileUtilsLite.getBarFaceuDir() +usingID;
                // With no router, or no gift info from it, nothing is shown and any FaceU already
                // on screen stays.
                IGiftInfo giftInfo = findGiftInfo(null);
                if(renderView != null
                        && giftInfo != null) {
                    renderView.showFaceU(path, giftInfo, LiquifyManager.getLiquifyString(path), false, 0);
                }
            } else {
                // A true apply flag with an empty id dismisses, the same as apply false.
                if(renderView != null) {
                    renderView.dismissFaceU(false);
                }
            }
        }
    }

    public void applyFaceUEffect(boolean apply, String usingID) {
        if(!BarConstant.isLollipopOrLater()) {
            return;
        }

        if(!apply) {
            if(renderView != null) {
                renderView.dismissFaceUEffect();
            }
        } else {

            if(!TextUtils.isEmpty(usingID)) {
                String path = FileUtilsLite.getBarEffectDir() +usingID;
                // Same gift info rule as applyFaceU: without it the effect is neither shown nor
                // dismissed.
                IGiftInfo giftInfo = findGiftInfo(null);
                if(renderView != null
                        && giftInfo != null) {
                    renderView.showFaceUEffect(path, giftInfo, false, 0);
                }
            } else {
                if(renderView != null) {
                    renderView.dismissFaceUEffect();
                }
            }
        }
    }

    /**
     * Returns null when no router is registered.
     */
    private IGiftInfo findGiftInfo(GiftEffectModel effectModel) {
        BarRouter router = BarRouterWrapper.getRouter();
        if(router != null) {
            return router.getGiftInfo(effectModel);
        }

        return null;
    }


    public void joinChannel(String channel){
        // Ignored before attachView and after release, when no link manager exists.
        if(linkManager != null){
            linkManager.joinChannel(channel);
        }
    }

    public void refreshEffects() {
        applyBeauty();
        applyMakeup();
        applyEffect();
    }

    public void onResourceLock(BarResourceLock lock) {
        // Type 1 reapplies makeup and type 2 the effect; other types change nothing, and beauty is
        // never touched here.
        switch (lock.type) {
            case 1:
                applyMakeup();
                break;
            case 2:
                applyEffect();
                break;
            default:
                break;
        }
    }

    public void applyBeauty() {
        if(!BarConstant.isLollipopOrLater()) {
            return;
        }

        if (null == renderView) {
            return;
        }

        // At low level 0 all four values are fixed at 0.25 instead of the saved preferences;
        // otherwise each preference falls back to 0.25 when unset.
        if(BarStateManager.getInstance().updateLowLevel0()) {
            renderView.setBeauty(0.25f, 0.25f, 0.25f, 0.25f);
        } else {
            renderView.setBeauty(PreferenceManagerLite.getFloatPref("bar_save_nenfu_key", 0.25f),
                    PreferenceManagerLite.getFloatPref("bar_save_beauty_key", 0.25f),
                    PreferenceManagerLite.getFloatPref("bar_save_shoulian_key", 0.25f),
                    PreferenceManagerLite.getFloatPref("bar_save_dayan_key", 0.25f));
        }
    }

    public void applyMakeup() {
        // Checked in order: the mute flag, then low level 1, then the selection. With no selected
        // item the current FaceU stays as it is.
        if (!shouldMute()) {
            applyFaceU(false, "");
            return;
        }

        if(BarStateManager.getInstance().updateLowLevel1()) {
            applyFaceU(false, "");
            return;
        }

        BarConfig.Mengyan mengyan = BarResManager.getInstance().getSelectedMengyan();
        if (mengyan != null) {
            applyFaceU(true, mengyan.id);
        }
    }

    public void applyEffect() {
        if (!shouldMute()) {
            applyFaceUEffect(false, "");
            return;
        }

        // Same order as applyMakeup, with low level 2.
        if(BarStateManager.getInstance().updateLowLevel2()) {
            applyFaceUEffect(false, "");
            return;
        }

        BarConfig.Effect effect = BarResManager.getInstance().getSelectedEffect();
        if (effect != null) {
            applyFaceUEffect(true, effect.id);
        }
    }

    public void playVideoInPos (int pos, String newsn, String newusign, String newuid, Rect rect) {
        LivingLog.e(TAG, "playVideoInPos pos=" + pos + " sn=" + newsn + " uid=" + newuid);

        // The item is stored before the engine check, so even on the early return it is kept, and
        // onHostInEngineReady or onJoinSuccess later adds it at position 1 full-screen; pos
        // applies only to this immediate add.
        playItem = new RenderItemInfo();
        playItem.renderType = RenderItemInfo.RenderType.PlayerLink;
        playItem.channel = "live_bralefen_bar";

        playItem.usign = newusign;
        playItem.sn = newsn;
        playItem.uid = newuid;
        playItem.screenIndex = 0;

        if (hostEngine == null){
            LivingLog.log(TAG, "playVideoInPos hostInEngine==null");
            return;
        }else {
            if (renderView != null) {
                renderView.setLinkHostInEngine(hostEngine);
            }
        }
        // This add still needs linked to be true.
        addLive(playItem, pos, rect, false);
        LogManagerLite.getInstance().log("barlive", "playVideoInPos - sn:" + playItem.sn);
    }

    private void addLive(RenderItemInfo itemInfo, int pos, Rect rect, boolean randomSet){
        // All three must hold, or the call does nothing without a log.
        if (renderView != null && itemInfo != null && linked) {
            renderView.addLive(itemInfo, pos, rect, randomSet);
            LogManagerLite.getInstance().log("barlive", "addLive pos:" + pos + " - sn:" + playItem.sn);
        }
    }

    private void initLinkSdk(){
        // Built once and kept until release() clears it.
        if (linkManager == null) {
            linkManager = new LinkSdkManager(new LinkSdkManager.Builder("live_bralefen_bar", "bralefen", UserUtils.getUserId())
                    .setParam("10Zuysr^i9y{8O;<18P"));

            linkManager.setCallback(new LinkSdkManager.LinkSdkCallback() {
                @Override
                public void onGetSn(String newSn){
                    // An empty sn is reported as an error, and any earlier sn is kept.
                    if (TextUtils.isEmpty(newSn)) {
                        if(linkListener != null){
                            linkListener.onLinkError("onGetSn failed!!!");
                        }

                        return;
                    }

                    // The sn is not reported here; onJoinSuccess passes it on.
                    sn = newSn;
                }

                @Override
                public void onJoinSuccess(String channel, String uid, int elapsed) {
                    LivingLog.log(TAG, "onJoinSuccess = " + uid);

                    // Join and engine can arrive in either order: this branch covers an engine
                    // that came first, and onHostInEngineReady covers a join that came first.
                    linked = true;
                    LogManagerLite.getInstance().log("barlive", "onJoinSuccess channel:" + channel + " - uid:" + uid);
                    if (renderView != null && hostEngine != null) {
                        renderView.setLinkHostInEngine(hostEngine);
                        addLive(playItem, 1, new Rect(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()), false);
                    }

                    if(linkListener != null) {
                        // onSnReady fires only if onGetSn gave a non-empty sn before the join.
                        if(!TextUtils.isEmpty(sn)){
                            linkListener.onSnReady(sn);
                        }
                    }
                }

                @Override
                public void onJoinError() {
                    LivingLog.log(TAG, "onJoinError");

                    if(linkListener != null){
                        linkListener.onLinkError("onJoinError");
                    }

                    // resetLink leaves the render view and hostEngine as they are, so the remote
                    // item is not removed here.
                    resetLink();
                }

                @Override
                public void onStopLink() {
                    LivingLog.log(TAG, "onStopLink");
                    if(linkListener != null){
                        linkListener.onLinkError("onStopLink");
                    }

                    resetLink();
                }

                @Override
                public void onUserOffline(String uid) {
                    LivingLog.log(TAG, "onUserOffline=" + uid);
                    if(linkListener != null){
                        linkListener.onLinkError("onUserOffline = " + uid);
                    }

                    resetLink();
                }

                @Override
                public void onVideoSizeChanged(String uid, int width, int height, int extra) {
                    if (renderView != null) {
                        renderView.setSurfaceSize(uid, width, height);

                        // Effects are reapplied unless the listener reports FaceU active; with no
                        // listener they are always reapplied.
                        if(linkListener == null || !linkListener.isFaceUActive()){
                            applyBeauty();
                            applyMakeup();
                            applyEffect();
                        }

                        if (linkListener != null) {
                            // The uid from the size change is what the listener receives as the
                            // sn.
                            linkListener.onSnUpdated(uid);
                        }
                    }
                }

                @Override
                public void onSurfaceTextureReady(SurfaceTexture surface, int width, int height) {
                    if (renderView != null) {
                        renderView.setLiveSurface(surface, width, height, 15);
                    }
                }

                @Override
                public void onHostInEngineReady(QHLiveCloudHostInEngine engine) {
                    // 把引擎传给渲染层
                    hostEngine = engine;
                    if (renderView != null) {
                        renderView.setLinkHostInEngine(hostEngine);
                        // The join-then-engine order; the engine-then-join order is handled in
                        // onJoinSuccess.
                        if (playItem != null && linked) {
                            //播放流，固定推到1位置
                            addLive(playItem, 1, new Rect(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()), false);
                            LogManagerLite.getInstance().log("barlive", "playVideo - sn:" + playItem.sn);
                        }
                    }
                }

                @Override
                public void onAudioVolumeIndication(QHLiveCloudEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
                    // Only the first entry with the user's own uid is checked; other speakers are
                    // ignored.
                    for(int i = 0; i < speakers.length; i ++){
                        if(TextUtils.equals(speakers[i].uid, UserUtils.getUserId())){
                            checkVolumeAndRestart(speakers[i].volume);
                            break;
                        }
                    }
                }
            });
        }
    }

    private boolean volumeHigh = false;
    private int volumeHighThreshold = 20;
    private int volumeLowThreshold = 5;
    /**
     * 20 * 1000 = 20000 ms between the last restart and the next sampling.
     */
    private int volumeCheckInterval = 20 * 1000;
    private List<Integer> volumeHistory = new ArrayList<>();
    /**
     * Uptime in ms of the last restart; it starts at 0, so sampling begins once uptime passes 20
     * s, and after each restart samples are skipped for 20 s.
     */
    private long lastVolumeCheckTime;

    // 平均音量先超过高阈值、再降到低阈值以下时，通知重连
    private boolean checkVolumeAndRestart(int volume) {
        // Volume is watched only at wine level 4.
        if (BarStateManager.getInstance().getWineLevel() != 4) {
            return false;
        }
        long currentTime = SystemClock.uptimeMillis();
        if (currentTime - lastVolumeCheckTime > volumeCheckInterval) {
            // The oldest sample is dropped only when there are already four, so the history holds
            // at most four samples.
            if (volumeHistory.size() > 3) {
                volumeHistory.remove(0);
            }
            volumeHistory.add(volume);
            int total = 0;
            for (int item : volumeHistory) {
                total += item;
            }
            // Integer average: 30,30,30,30 gives 30, over 20, so volumeHigh is set. Then zeros:
            // 30,30,30,0 gives 22, then 15, then 7, and 0,0,0,0 gives 0, under 5, so a restart is
            // requested.
            int averageVolume = total / volumeHistory.size();
            if (averageVolume > volumeHighThreshold) {
                volumeHigh = true;
            } else if (volumeHigh && averageVolume < volumeLowThreshold) {
                // Resetting all three means the next restart needs a new high phase after a 20 s
                // pause.
                lastVolumeCheckTime = currentTime;
                volumeHigh = false;
                volumeHistory.clear();
                if (linkListener != null) {
                    linkListener.onRestart();
                }
                return true;
            }
        }
        return false;
    }

    private void resetLink(){
        // Only link state is cleared; the render view and hostEngine are left as they are.
        linked = false;
        sn = null;
        playItem = null;
    }

    public void enableLinkAudio(boolean enable){
        if(linkManager != null){
            linkManager.enableAudio(enable);
        }
    }

    public void setRemoteVisible(boolean visible) {
        if (renderView != null) {
            renderView.setLiveVisibleByPos(1, visible);
        }
    }

    public void setLocalVisible(boolean visible) {
        if (renderView != null) {
            if (visible) {
                // Showing calls muteLocalVideoStream(true, false) first; hiding changes only the
                // visibility.
                renderView.muteLocalVideoStream(true, false);
            }
            renderView.setLiveVisibleByPos(0, visible);
        }
    }

    // 预览画面
    public void setPreviewVisible(boolean visible){
        if (renderView != null) {
            // Both stream flags are set to the inverse of visible, together with position 0's
            // visibility.
            renderView.muteLocalVideoStream(!visible, !visible);
            renderView.setLiveVisibleByPos(0, visible);
        }
    }

    /**
     * Registered on the view in attachView and removed in release().
     */
    IVideoRenderListener renderListener = new IVideoRenderListener() {
        @Override
        public void onInfo(int i, long l) {
        }

        @Override
        public void onError(int event, long code) {
            LivingLog.log(TAG, "onError=" + event + " - " + code);

            if (linkListener != null) {
                // The message joins event and code with a space: event 2 and code 5 give "2 5";
                // the link is then reset.
                linkListener.onLinkError(event + " " + code);
            }
            resetLink();
        }

        @Override
        public void onItemSizeChanged(int i, Rect rect) {
        }

        @Override
        public void onTargetFrame(byte[] bytes, int i, int i1) {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingStop() {
        }

        @Override
        public void onBufferingProgress(int i) {
        }

        @Override
        public void onFirstFrameAvailable(String sn, int uid, String extra) {
            // The first frame reapplies all three settings unless the listener reports FaceU
            // active.
            if(linkListener == null || !linkListener.isFaceUActive()) {
                applyBeauty();
                applyMakeup();
                applyEffect();
            }
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onSizeChanged(int i, int i1) {
        }

        @Override
        public void onCocosStop(String s) {

        }

        @Override
        public int onCocosCallSecureAPI(String cmd, JSONObject param) {
            // Answers 0 to every command.
            return 0;
        }

        @Override
        public void onCocosInited(String s) {

        }

        @Override
        public void onCocosError(String s) {

        }

        @Override
        public void onCocosCommonNotify(String cmd, int data) {

        }

        @Override
        public void notifyToast(String liveSn, int event) {
        }
    };


    /**
     * 设置美颜参数
     */
    public void setBeautyLevels(float eye, float skin, float like, float nenfu) {
        if(!BarConstant.isLollipopOrLater()) {
            return;
        }

        // Passes the values straight to the view, without the preferences and low level check that
        // applyBeauty uses.
        if(renderView != null) {
            renderView.setBeauty(eye, skin, like, nenfu);
        }
    }

    /**
     * Later calls use the new listener, but attachView reads it only once, when it runs.
     */
    public void setLinkListener(OnLinkListener listener){
        linkListener = listener;
    }

}
