/*
 * Controls the local side of a link-mic session: it creates a recorder session for a stream id,
 * then brings up an RTC worker whose engine publishes the local camera and plays remote users
 * through a render view. Messages on the weak handler carry session results, beauty levels, face
 * effects and auto-quit back into the controller. Engine events come in through callBackEvent,
 * which is registered on each engine preparation and flips the joined flag or tears down the
 * worker. The usual order is setListener and setRenderView, then startSession; leaveLink ends the
 * link, and release drops the listener and view.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManager;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LiquifyManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.rtc.IMineRtcListener;
import com.bralefen.rtc.IRtcEngine;
import com.bralefen.rtc.info.RtcJoinBean;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.Random;

/**
 * 连麦推流、拉流、特效等控制类
 **/
public class LinkMicStreamController implements WeakHandler.IHandler {
    private static final String LOG_TAG = "dev-linkstream";

    /**
     * Created with this controller as its handler, so messages sent through it, including those of
     * the recorder session that gets it in startSession, arrive in handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    private WorkerThread worker;
    private CreateRecorderSession recorderSession;
    private IVideoRenderViewInterface renderView;
    private LinkStreamListener listener;
    private FpsInfo fpsInfo;

    /**
     * Guards startSession against overlapping requests; it goes false when a session is requested
     * and back to true only when message 11 or 12 arrives.
     */
    private boolean canStartSession = true;
    /**
     * False from joinChannel until onJoinChannelSuccess and again after onLeaveChannel; remote
     * players get the linked render type only while it is true.
     */
    private boolean isChannelJoined = false;
    private boolean isAudioMuted = false;
    /**
     * Set from the recorder session in message 11 and cleared by leaveLink; onStart and
     * onActivityStop act only when it is non-empty, so a stop keeps it and a later start can
     * resume the same stream.
     */
    private String publishStreamId;
    /**
     * Publisher size used for the render view and the worker's preview texture; playVideoInPos
     * resets both to 360 by 640 whenever it creates a publisher.
     */
    private int videoWidth = 360;
    private int videoHeight = 640;
    private boolean isRadioMode = false;
    /**
     * All four beauty levels are read once, at construction, from the same preference keys that
     * handleMessage writes, so a change survives a new controller; 0 is used when nothing is
     * stored.
     */
    private float nenFuLevel = PreferenceManager.getFloat("save_nenfu_key", 0.0f);
    private float beautyLevel = PreferenceManager.getFloat("save_beauty_key", 0.0f);
    private float faceSlimLevel = PreferenceManager.getFloat("save_shoulian_key", 0.0f);
    private float bigEyeLevel = PreferenceManager.getFloat("save_dayan_key", 0.0f);
    /**
     * Toggled by switchCamera even with no render view and copied into the next publisher's render
     * item.
     */
    private boolean frontCameraEnabled = true;

    /**
     * Paired entry by entry with GRADIENT_POSITIONS, four colors at four stops from 0 to 1, for
     * setGradientBackground.
     */
    public static final int[] GRADIENT_COLORS = new int[]{0x2a0056, 0x2d084c, 0x211e26, 0x211e26};
    public static final float[] GRADIENT_POSITIONS = new float[]{0.0f, 0.25f, 0.7f, 1.0f};
    private static final int AUTO_QUIT_WHAT = 3002;
    private static final int ROLE_HOST = 1;
    /**
     * Both flags are computed once at class load; SUPPORT_LIVE_GL gates the LiveGL render type and
     * the SDK flag gates the preview surface and the LinkGL type.
     */
    private static final boolean SUPPORT_LIVE_GL = HardwareSupport.supportsLiveGL();
    private static final boolean IS_LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= 21;

    public void setListener(LinkStreamListener l) {
        listener = l;
    }

    public void setRenderView(IVideoRenderViewInterface renderView) {
        this.renderView = renderView;
    }

    public boolean isChannelJoined() {
        return isChannelJoined;
    }

    /**
     * Only one session request runs at a time: the flag is cleared before the request and restored
     * by the handler. The recorder session is built once and reused; the activity for the request
     * comes from the listener.
     */
    public void startSession(String roomId) {
        if (!canStartSession) return;
        canStartSession = false;
        if (recorderSession == null) {
            recorderSession = new CreateRecorderSession(handler);
        }
        if (listener == null) return;
        recorderSession.createSession(listener.getActivity(), buildConfig(), roomId);
    }

    /**
     * Builds the request config from user, device and app values. A logged-in user supplies the
     * uid, otherwise the guest uid is used; sid is an MD5 of the current millisecond time joined
     * with a random int, and ts is the time in whole seconds, for example 1700000000123 ms gives
     * "1700000000".
     */
    private LiveCloudConfig buildConfig() {
        LiveCloudConfig config = new LiveCloudConfig();
        if (listener != null) {
            // An empty channel from the listener falls back to "live_bralefen_v2". Without a
            // listener no cid or network type is set.
            if (TextUtils.isEmpty(listener.getChannel())) {
                config.setCid("live_bralefen_v2");
            } else {
                config.setCid(listener.getChannel());
            }
        }
        if (UserUtils.isLogin()) {
            config.setUid(UserUtils.getUserId());
        } else {
            config.setUid(YoukeHelper.getGuestUid());
        }
        config.setVer(AppEnv.getVersionName());
        config.setBid("bralefen");
        config.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt())));
        config.setMid(AppEnvLite.getDeviceId());
        if (listener != null) {
            config.setNet(String.valueOf(HttpUtils.getNetworkType(listener.getActivity())));
        }
        config.setSn("");
        config.setSign(UserUtilsLite.getSign());
        config.setTs(String.valueOf(System.currentTimeMillis() / 1000));
        return config;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                canStartSession = true;
                String proomId = recorderSession.getStreamId();
                // An empty stream id counts as a failure and nothing is published; otherwise the
                // id is kept and publishing starts with needPlayVideo true, which leads to joining
                // the channel.
                if (TextUtils.isEmpty(proomId)) {
                    if (listener != null) listener.onSessionFailed();
                    return;
                }
                publishStreamId = proomId;
                startPublish(proomId, true, false);
                break;
            case 12:
                canStartSession = true;
                break;
            case 3002:
                LivingLog.d(LOG_TAG, "AUTO_QUIT_LINK");
                if (listener != null) listener.onAutoQuitLink();
                leaveLink();
                break;
            case 555:
                // Each beauty case replaces one level, pushes all four to the render view so the
                // others keep their values, then stores the changed one under its preference key.
                nenFuLevel = (float) msg.obj;
                if (renderView != null) {
                    renderView.setBeauty(nenFuLevel, beautyLevel, faceSlimLevel, bigEyeLevel);
                }
                PreferenceManager.setFloat("save_nenfu_key", nenFuLevel);
                break;
            case 556:
                beautyLevel = (float) msg.obj;
                if (renderView != null)
                    renderView.setBeauty(nenFuLevel, beautyLevel, faceSlimLevel, bigEyeLevel);
                PreferenceManager.setFloat("save_beauty_key", beautyLevel);
                break;
            case 557:
                bigEyeLevel = (float) msg.obj;
                if (renderView != null)
                    renderView.setBeauty(nenFuLevel, beautyLevel, faceSlimLevel, bigEyeLevel);
                PreferenceManager.setFloat("save_dayan_key", bigEyeLevel);
                break;
            case 559:
                faceSlimLevel = (float) msg.obj;
                if (renderView != null)
                    renderView.setBeauty(nenFuLevel, beautyLevel, faceSlimLevel, bigEyeLevel);
                PreferenceManager.setFloat("save_shoulian_key", faceSlimLevel);
                break;
            case 9812:
                // The id becomes a directory under the app path plus "faceeff"; no gift model and
                // gift type 0 are passed.
                applyFaceU(true, (String) msg.obj, false, null, null, 0);
                break;
            case 9813:
                applyFaceU(false, "", false, null, null, 0);
                break;
        }
    }

    /**
     * Cancels a pending auto-quit first. A missing worker or engine leads to stopPublish before
     * anything else. While linking, a kept stream is resumed after 1000 ms and onStartCompleted
     * follows at 2000 ms, so completion comes after the resume; otherwise completion is only
     * posted to the next handler turn.
     */
    public void onStart(final boolean startlivenow) {
        handler.removeMessages(AUTO_QUIT_WHAT);
        if (worker == null) {
            LivingLog.warn(LOG_TAG, "onStart mIsInLinking and mWorker == null");
            stopPublish(true);
        } else if (worker.getHostInEngine() == null) {
            LivingLog.warn(LOG_TAG, "onStart mIsInLinking and mWorker.getHostInEngine() == null");
            stopPublish(true);
        }

        if (listener != null && listener.isInLinking()) {
            if (!TextUtils.isEmpty(publishStreamId)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumePublish(startlivenow);
                    }
                }, 1000);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStartCompleted();
                    }
                }
            }, 2000);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStartCompleted();
                    }
                }
            });
        }
    }

    public void onActivityStop() {
        // Does nothing when no stream is being published. The stream id is left in place so
        // onStart can resume it.
        if (TextUtils.isEmpty(publishStreamId)) return;
        stopPublish(false);
        if (renderView != null) renderView.stopCamera();
        LogManager.getInstance().writeLog("dev-linkstream" + "onActivityStop");
    }

    /**
     * Picks the effect directory from the flags: switching off with a restore id shows that
     * restore effect, switching on with an id shows it, and an empty id in either case dismisses
     * the effect. For example, off with restore id "x" loads app path plus "faceeff" + separator +
     * "x".
     */
    public void applyFaceU(boolean b_on_off, String str_id, boolean b_is_faceugift, String str_id_restore_when_off, GiftEffectModel giftEffectModel, int giftType) {
        LogManager.getInstance().writeLog("dev-linkstream" + " FaceU, b_on_off:" + b_on_off + ", str_id:" + str_id + ", b_is_faceugift:" + b_is_faceugift + ", str_id_restore_when_off:" + str_id_restore_when_off);
        if (!b_on_off) {
            if (!TextUtils.isEmpty(str_id_restore_when_off)) {
                showFaceUEffect(GlobalFunctions.getAppDirPath(AppEnvLite.getContext()) + "faceeff" + File.separator + str_id_restore_when_off, giftEffectModel, giftType);
            } else {
                dismissFaceU();
            }
        } else {
            if (!TextUtils.isEmpty(str_id))
                showFaceUEffect(GlobalFunctions.getAppDirPath(AppEnvLite.getContext()) + "faceeff" + File.separator + str_id, giftEffectModel, giftType);
            else {
                dismissFaceU();
            }
        }
    }

    /**
     * Forwards the path, a RenderGiftInfo built from the model and the liquify string looked up
     * for that path to the render view; the result is always 0.
     */
    private int showFaceUEffect(String path, GiftEffectModel giftEffectModel, int giftType) {
        if (renderView != null)
            renderView.showFaceU(path, new RenderGiftInfo(giftEffectModel), LiquifyManager.INSTANCE.getLiquifyString(path), false, giftType);
        return 0;
    }

    private int dismissFaceU() {
        if (renderView != null) renderView.dismissFaceU(false);
        return 0;
    }

    /**
     * Clearing publishStreamId first keeps onStart and onActivityStop from resuming this stream.
     * The local view, surface and engine are detached from the render view before the worker is
     * asked to leave the live id's channel; the worker itself is exited and dropped later, in
     * onLeaveChannel.
     */
    public void leaveLink() {
        if (listener != null) listener.onLeaveLink();
        publishStreamId = null;
        if (renderView != null) {
            renderView.removeLiveByUid(UserUtils.getUserId(), 5);
            renderView.setLiveSurface(null, 0, 0, 15);
            renderView.setLinkHostInEngine((IRtcEngine) null);
        }
        if (worker != null && listener != null) {
            worker.leaveChannel(listener.getLiveId());
        }
        if (recorderSession != null) {
            recorderSession.release();
        }
    }

    /**
     * Resumes without rejoining the channel: needPlayVideo false reattaches only the preview
     * surface, and startPublish's doStartHostin runs prepareEngine again with the same flag.
     */
    private void resumePublish(boolean startlivenow) {
        prepareEngine(false);
        startPublish(publishStreamId, false, startlivenow);
    }

    /**
     * needPlayVideo is logged as resetPos. The listener hears onPublishStarted after the local
     * publisher has been added, passing startlivenow through unchanged.
     */
    private void startPublish(final String proomId, final boolean needPlayVideo, boolean startlivenow) {
        LogManager.getInstance().writeLog("proom startPublish: publishStreamID=" + proomId + " - resetPos=" + needPlayVideo + " - publishuid=" + UserUtils.getUserId());
        LivingLog.e(LOG_TAG, "startPublish, mPublishStreamID:" + proomId);
        doStartHostin(needPlayVideo, proomId);
        if (listener != null) {
            listener.onPublishStarted(startlivenow);
        }
    }

    /**
     * Prepares the engine and then adds the local publisher at the listener's publish position,
     * with the stream id as sn, an empty usign, the user's uid, an empty Rect, forced change and
     * the tencentgl path; the video is hidden when the listener reports video disabled.
     */
    private void doStartHostin(boolean needPlayVideo, String proomId) {
        prepareEngine(needPlayVideo);
        if (listener != null) {
            playVideoInPos(listener.getPublishPosition(), listener.getChannel(), proomId, "", UserUtils.getUserId(), new Rect(), true, true, true, !listener.isVideoEnabled());
        } else {
            LivingLog.warn("PROOM5", "LinkMicStreamController doStartHostin mListener isn null");
        }
    }

    /**
     * Stops sending without leaving the channel: the recorder session is released, the surface
     * detached, and local audio muted with preview stopped on the engine if one exists. The worker
     * and the joined flag are left as they are.
     */
    public void stopPublish(boolean needClear) {
        if (listener != null) {
            listener.onStopPublish();
        }
        if (recorderSession != null) {
            recorderSession.release();
        }
        if (renderView != null) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (worker != null) {
            IRtcEngine engine = worker.getHostInEngine();
            if (engine != null) {
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
        }
    }

    /**
     * The worker is ensured before anything else, and configured with scene 8 before its engine is
     * read. Local audio is unmuted only if the user has not muted it. With needPlayVideo the
     * channel is joined and the surface is attached later, in onJoinChannelSuccess; without it the
     * preview surface is attached right away on API 21 and later.
     */
    private void prepareEngine(boolean needPlayVideo) {
        ensureWorker();
        configEngine(8);
        IRtcEngine engine = worker.getHostInEngine();
        HostInCallback.getInstance().addCallBack(callBackEvent);

        if (renderView != null) {
            renderView.setLinkHostInEngine(engine);
        }
        if (!isAudioMuted) {
            engine.muteLocalAudioStream(false);
        }

        if (needPlayVideo) {
            joinChannel();
        } else {
            if (IS_LOLLIPOP_OR_LATER && worker != null && renderView != null) {
                SurfaceTexture previewTexture = worker.getSurfaceTexture(videoWidth, videoHeight);
                renderView.setLiveSurface(previewTexture, videoWidth, videoHeight, 15);
            }
        }
    }

    /**
     * The worker is built once with the current join bean and started only when not ready;
     * waitForReady is called right after start, before the engine is used.
     */
    private void ensureWorker() {
        if (worker == null) {
            worker = new WorkerThread(3, 0, joinBean());
        }
        if (!worker.isReady()) {
            worker.start();
            worker.waitForReady();
        }
    }

    /** The join bean of the current form: the live id is the channel the worker joins. */
    private RtcJoinBean joinBean() {
        // A missing listener or a null live id gives an empty channel name.
        String channel = listener != null ? listener.getLiveId() : "";
        return new RtcJoinBean(new JSONObject(Collections.singletonMap("channel_name", channel == null ? "" : channel)));
    }

    private void joinChannel() {
        LivingLog.d(LOG_TAG, "joinChannel");
        // Reset before joining so remote players are not given the linked type until the join
        // callback confirms it.
        isChannelJoined = false;

        if (worker != null && listener != null) {
            worker.joinChannel(listener.getLiveId(), UserUtils.getUserId(), ROLE_HOST);
        }
    }

    /**
     * A frame setting from setFpsInfo wins and supplies width, height, fps and rate; otherwise the
     * fixed value 38 is passed. Both paths pass the current audio mute state so the engine starts
     * in it.
     */
    private void configEngine(int scene) {
        if (fpsInfo != null) {
            if (worker != null) {
                LivingLog.e(LOG_TAG, "doConfigEngine " + fpsInfo);
                worker.configEngineEx(joinBean(), scene, fpsInfo.getWidth(), fpsInfo.getHeight(), fpsInfo.getFps(), fpsInfo.getRate(), true, isAudioMuted, "");
            }
        } else {
            if (worker != null)
                worker.configEngine(joinBean(), scene, 38, true, isAudioMuted, "");
        }
    }

    /**
     * Builds one render item and adds it at pos. With needCreatePublisher it describes the local
     * camera; otherwise it describes a remote user and returns early for the user's own uid. The
     * parameter key is not read here.
     */
    private void playVideoInPos(int pos, String key, String sn, String usign, final String uid, Rect rect, boolean forceChange,
                                boolean needCreatePublisher, boolean useTencentgl, boolean isHideVideo) {
        LogManager.getInstance().writeLog("proom playVideoInPos: uid=" + uid + " - sn=" + sn + " - isPublish=" + needCreatePublisher + ", pos:" + pos);
        if (renderView == null) return;

        RenderItemInfo renderItemInfo = new RenderItemInfo();
        if (needCreatePublisher) {
            videoWidth = 360;
            videoHeight = 640;
            renderView.setLiveVideoSize(videoWidth, videoHeight);
            renderItemInfo.frontCamera = frontCameraEnabled;
            // Render type for the publisher: the tencentgl path gives LinkGL on API 21 and later
            // and LinkGuest below; the other path needs LiveGL support and throws
            // IllegalArgumentException without it.
            if (useTencentgl) {
                if (IS_LOLLIPOP_OR_LATER) {
                    renderItemInfo.renderType = RenderItemInfo.RenderType.LinkGL;
                } else {
                    renderItemInfo.renderType = RenderItemInfo.RenderType.LinkGuest;
                }
                renderView.dismissFaceU(isHideVideo);
            } else {
                if (!SUPPORT_LIVE_GL) {
                    throw new IllegalArgumentException("this phone not support LiveGL");
                }
                renderItemInfo.renderType = RenderItemInfo.RenderType.LiveGL;
            }
        } else {
            if (TextUtils.equals(uid, UserUtilsLite.getUserId())) return;
            // A remote user gets PlayerLink only when the channel is joined, the listener is
            // linking and a worker exists, and then the engine must be present or a
            // NullPointerException is thrown; in every other case Player360 is used. For example,
            // a remote add before onJoinChannelSuccess gives Player360.
            if (isChannelJoined && listener != null && listener.isInLinking() && worker != null) {
                IRtcEngine engine = worker.getHostInEngine();
                if (engine == null) {
                    LivingLog.warn(LOG_TAG, "playVideoInPos hostInEngine==null");
                    throw new NullPointerException("hostInEngine==null");
                }
                renderView.setLinkHostInEngine(engine);
                renderItemInfo.renderType = RenderItemInfo.RenderType.PlayerLink;
            } else {
                renderItemInfo.renderType = RenderItemInfo.RenderType.Player360;
            }
        }

        if (listener != null) renderItemInfo.channel = listener.getChannel();
        renderItemInfo.usign = usign;
        renderItemInfo.sn = sn;
        renderItemInfo.uid = uid;
        renderItemInfo.roomID = getRoomId();

        // Hard decoding is forced off below API 21; from 21 it follows the preference unless the
        // item already has it on.
        if (Build.VERSION.SDK_INT >= 21) {
            if (!renderItemInfo.isHardDecoding) {
                renderItemInfo.isHardDecoding = PreferenceManager.isHardDecodingEnabled();
            }
        } else {
            renderItemInfo.isHardDecoding = false;
        }
        LivingLog.e("PROOM5", String.format("playVideoInPos isHideVideo:%b", isHideVideo));
        renderItemInfo.disableVideo = isHideVideo;
        renderView.addLive(renderItemInfo, pos, rect, forceChange, renderItemInfo.disableVideo);
        // Mirroring is switched off each time a publisher is added, whatever the stored mirror
        // preference.
        if (needCreatePublisher) {
            renderView.setLiveMirror(false);
        }
    }

    /**
     * Parses the listener's room id with 0 as the fallback value, narrows it to int and takes the
     * absolute value; "-42" gives 42, and no listener gives 0.
     */
    public int getRoomId() {
        long rid = NumberUtils.parseLongOr(listener != null ? listener.getRoomId() : "0", 0L);
        int applyrid = (int) rid;
        return Math.abs(applyrid);
    }

    public void stopCamera() {
        if (renderView != null) renderView.stopCamera();
    }

    public String getStreamId() {
        return publishStreamId;
    }

    /**
     * Frames go to the worker with the current millisecond time; without a worker they are
     * dropped.
     */
    public void pushFrame(byte[] data, int width, int height) {
        if (worker == null) return;
        worker.onFrameAvailable(data, width, height, 0, System.currentTimeMillis(), 1);
    }

    public void setVisibleByUid(String uid, boolean isVisible) {
        if (renderView == null) return;
        renderView.setLiveVisibleByUid(uid, isVisible);
    }

    /**
     * The video flag is passed for both arguments. Nothing changes, including the stored audio
     * flag that prepareEngine and configEngine read, when no render view is set.
     */
    public void setMuteState(boolean muteVideo, boolean muteAudio) {
        if (renderView == null) return;
        renderView.muteLocalVideoStream(muteVideo, muteVideo);
        renderView.setMute(muteAudio);
        isAudioMuted = muteAudio;
    }

    /**
     * Turns volume reports on at the worker, whose events reach onAudioVolumeIndication;
     * enableVolumeIndication instead goes to the render view with its own listener.
     */
    public void enableAudioVolume(boolean enable) {
        if (worker != null) {
            worker.enableAudioVolumeIndication(enable);
        }
    }

    public void enableVolumeIndication(boolean enable, IVideoAudioVolumeListener listener) {
        if (renderView != null) {
            renderView.enableAudioVolumeIndication(enable, listener);
        }
    }

    /**
     * Adds a remote player at position 0 without forcing a change.
     */
    public void addRemoteVideo(String key, String sn, String usign, final String uid, Rect rect) {
        playVideoInPos(0, key, sn, usign, uid, rect, false, false, false, false);
    }

    public void addVideoAtPos(int pos, String key, String sn, String usign, String uid, Rect rect, boolean isHideVideo) {
        playVideoInPos(pos, key, sn, usign, uid, rect, false, false, false, isHideVideo);
    }

    public void applyLayout(LiveMicLayoutBean bean) {
        // A null bean leaves radio mode off.
        isRadioMode = bean != null && bean.isRadioMode();
    }

    public void removeVideoByUid(String uid) {
        if (renderView != null) {
            renderView.removeLiveByUid(uid, 5);
        }
    }

    public void removeVideoByPos(int pos) {
        if (renderView != null) {
            renderView.removeLiveByPos(pos, 5);
        }
        LogManager.getInstance().writeLog("proom removeVideoByPos =" + pos);
    }

    public void switchCamera() {
        frontCameraEnabled = !frontCameraEnabled;
        if (renderView != null) renderView.switchCamera();
    }

    /**
     * On the back camera mirroring is forced off with a toast. On the front camera the stored
     * switch is inverted: a stored true turns mirroring off and saves false, otherwise mirroring
     * is turned on and true is saved.
     */
    public void toggleMirror() {
        if (renderView == null) return;
        if (!renderView.isFrontCamera()) {
            renderView.setLiveMirror(false);
            ToastUtils.showToast(AppEnvLite.getContext(), "镜像功能只支持前置摄像头哦");
        } else if (PreferenceManager.getBoolean("live_more_mirror_switch", false)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_mirror_mode_open));
            renderView.setLiveMirror(false);
            PreferenceManager.setBoolean("live_more_mirror_switch", false);
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_mirror_mode_closed));
            renderView.setLiveMirror(true);
            PreferenceManager.setBoolean("live_more_mirror_switch", true);
        }
    }

    public void setGradientBackground() {
        if (renderView != null) renderView.setBackgroundGradient(GRADIENT_COLORS, GRADIENT_POSITIONS);
    }

    public void removeGradientBackground() {
        if (renderView != null) renderView.removeBackgroundGradient();
    }

    public WeakHandler getHandler() {
        return handler;
    }
    
    /**
     * Engine event handler shared by all links of this controller; prepareEngine registers it and
     * both onLeaveChannel and release unregister it.
     */
    private HostInCallBackEvent callBackEvent = new HostInCallBackEvent() {
        @Override
        public void onLeaveChannel(IMineRtcListener.RtcStats stats) {
            if (worker != null) {
                worker.exit(true);
                worker = null;
            }
            isChannelJoined = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HostInCallback.getInstance().removeCallBack(callBackEvent);
                    if (listener != null) listener.onChannelLeft();
                }
            }, 0);
        }

        @Override
        public void onError(int uid, int err) {
            Log.e(LOG_TAG, "HostInCallBackEvent onError " + uid + " code=" + err);
        }

        @Override
        public void onConnectionLost(int uid) {
            Log.e(LOG_TAG, "HostInCallBackEvent onConnectionLost " + uid);
            if (listener == null) return;
            // Shows the retry toast in the listener's activity; nothing is reconnected here.
            ToastUtils.showToast(listener.getActivity(), listener.getActivity().getResources().getString(R.string.link_disconnected_retry));
        }

        @Override
        public void onAudioVolumeIndication(final IMineRtcListener.AudioVolumeInfo[] speakers, final int totalVolume) {
            // Empty or null speaker arrays are dropped; others are handed to the listener on the
            // thread ThreadUtils posts to.
            if (speakers == null || speakers.length <= 0) return;
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAudioVolumeIndication(speakers, totalVolume);
                    }
                }
            });
        }

        @Override
        public void onUserOffline(String uid, int reason) {
            Log.e(LOG_TAG, "HostInCallBackEvent onUserOffline uid=" + uid + " reason=" + reason);
        }

        @Override
        public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
            // The listener is told with hidePlayer false, and the render view is given the remote
            // frame size for that uid.
            LivingLog.e(LOG_TAG, "onFirstRemoteVideoFrame uid=" + uid + " width=" + width + " height=" + height);
            if (listener != null) {
                listener.onFirstRemoteFrame(false);
            }
            if (renderView != null) {
                renderView.setSurfaceSize(uid, width, height);
            }
        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
        }

        @Override
        public void onLocalVideoStats(IMineRtcListener.LocalVideoStats stats) {
        }

        @Override
        public void onVideoSizeChanged(String uid, int width, int height, int rotation) {
        }

        @Override
        public void onRemoteVideoStats(IMineRtcListener.RemoteVideoStats stats) {
        }

        @Override
        public void onRtcStats(IMineRtcListener.RtcStats stats) {

        }

        @Override
        public void onJoinChannelSuccess(String channel, final String uid, int elapsed) {
            isChannelJoined = true;
            if (listener != null) {
                listener.onJoinChannelSuccess(publishStreamId);
            }

            LivingLog.e(LOG_TAG, "onJoinChannelSuccess ");
            if (IS_LOLLIPOP_OR_LATER) {
                if (worker != null) {
                    SurfaceTexture previewTexture = worker.getSurfaceTexture(videoWidth, videoHeight);
                    LivingLog.d(LOG_TAG, "mWorker.getSurfaceTexture " + previewTexture);
                    if (renderView != null) {
                        renderView.setLiveSurface(previewTexture, videoWidth, videoHeight, 15);
                    }
                }
            }
        }
    };

    /**
     * Detaches from engine events and volume reports and drops the listener and view; the worker
     * is not stopped here. After this most calls do nothing, since they check both references for
     * null.
     */
    public void release() {
        HostInCallback.getInstance().removeCallBack(callBackEvent);
        if (renderView != null) {
            renderView.enableAudioVolumeIndication(false, null);
        }
        listener = null;
        renderView = null;
    }

    public void setFpsInfo(FpsInfo fpsInfo) {
        this.fpsInfo = fpsInfo;
    }

    /**
     * Callbacks and queries the controller relies on: it asks for channel, live id, room id,
     * publish position and linking state, and reports session, publish, join, frame, volume and
     * leave events back.
     */
    public interface LinkStreamListener {
        int getPublishPosition();
        boolean isVideoEnabled();
        void onAutoQuitLink();
        void onStartCompleted();
        void onChannelLeft();
        boolean isInLinking();
        String getChannel();
        String getLiveId();
        String getRoomId();
        boolean isLinkMode();
        Activity getActivity();
        void onJoinChannelSuccess(String proomId);
        void onPublishStarted(boolean startlivenow);
        void onFirstRemoteFrame(boolean hidePlayer);
        void onLeaveLink();
        void onSessionFailed();
        void onAudioVolumeIndication(IMineRtcListener.AudioVolumeInfo[] speakers, int totalVolume);
        void onStopPublish();
        String getHostUid();
    }
}
