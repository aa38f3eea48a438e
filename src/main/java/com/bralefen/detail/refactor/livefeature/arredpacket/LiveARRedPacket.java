/*
 * Runs an AR red-packet game inside a portrait live room. Tapping the icon, once the user is
 * logged in and the permission request succeeds, turns on AR mode: a rear-camera layer goes over
 * the stream and location tracking starts toward the active target. A red packet becomes active
 * through chat types 179 and 180 or a sync pull whose status is 2. When location reports the user
 * in range, a delayed scan copies the assets, builds a game config JSON and starts the renderer's
 * red-packet overlay. The renderer reports direction and found state; a find held for over 2
 * seconds makes the circle clickable, and the click claims the packet through redpacketManager.
 * Boolean fields shared by every callback, plus handler messages 0 (start scan), 1 (one-second tip
 * tick) and 2 (default tip), hold the flow together.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatARRedPacket;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.livefeature.LivePortVideo;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.arredpacket.bean.ARRedPacket;
import com.bralefen.detail.refactor.livefeature.arredpacket.bean.GameConfig;
import com.bralefen.detail.refactor.livefeature.arredpacket.bean.GeoInfo;
import com.bralefen.detail.refactor.livefeature.arredpacket.bean.ScheduleBean;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpUtils;
import com.bralefen.party.dialog.LoadingNoBgDialog;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderArRedpacketListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.prinono.zego.bean.SyncPullBean;

import java.util.Random;

public class LiveARRedPacket extends LivePortVideo implements WeakHandler.IHandler {

    /**
     * Tag string only; no logging in this class passes it.
     */
    private static final String TAG = "LiveARRedPacket";
    // 红包方向
    public static final int DIRECTION_FRONT = 0;
    /**
     * Values 0 to 7 step clockwise from straight ahead around to front-right; handleMessage
     * matches the renderer's direction against the same literal numbers to pick the direction
     * words.
     */
    public static final int DIRECTION_FRONT_LEFT = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_BACK_LEFT = 3;
    public static final int DIRECTION_BACK = 4;
    public static final int DIRECTION_BACK_RIGHT = 5;
    public static final int DIRECTION_RIGHT = 6;
    public static final int DIRECTION_FRONT_RIGHT = 7;
    /**
     * Preference key; once showTipsDialog has shown the usage image it sets this to true, and the
     * dialog is never offered again.
     */
    public static final String TIPS_DIALOG_SHOW = "ar_tips_dialog_show";
    /**
     * Asset directory that is copied into the app data directory under SCAN_PATH before each scan
     * starts.
     */
    private static final String PACKET_PATH = "ar_redpacket/packet";
    private static final String SCAN_PATH = "ogre/packetScan";
    // 进入AR房间
    boolean arModeEnabled = false;
    private SimpleDraweeView iconView;
    private View overlayView;
    // 定位
    HightAccuracyMap360 locationMap;
    ARRedPacketCircleView circleView;
    /**
     * Reset to 0 whenever a schedule or packet arrives, which counts as in range for the tips but
     * not for starting a scan, since the scan needs a real negative reading.
     */
    double distance = 0; // 小于0表示在活动范围内
    private TextView tipsText;
    /**
     * Fetches the schedule and claims packets; results come back through the listener set in
     * initView.
     */
    ARRedpacketManager redpacketManager = new ARRedpacketManager();
    ARScanTipsView scanTipsView;
    private String directionText;

    /**
     * Set from the status of the latest red packet chat or sync (true only when the status is 2).
     */
    boolean redPacketActive = false; // 是否有红包关联
    /**
     * Only message 0 sets this to true; once it is true, isCaptureReady lets scheduleScan start
     * the overlay at once.
     */
    private boolean scanStarted = false; // 是否正在探测红包
    /**
     * False while a packet game runs, so the end of the game shows the finish dialog only once
     * before this flips back to true.
     */
    private boolean shouldShowFinish = true; // 游戏结束对话框

    /**
     * Delay before message 0 starts a scan; it is 10 at first, the server's duration after a
     * claim, and zero right after a scan starts, so that getScanDelayMillis picks a random value
     * next time.
     */
    long scanIntervalSeconds = 10;
    /**
     * Counts down once per tip tick; the renderer's found state is ignored until it reaches zero
     * or below.
     */
    long countdownSeconds = 10; // 提示语倒计时
    Random random = new Random();
    /**
     * -1 means the renderer has not reported a direction yet; otherwise it holds 0 to 7, as in the
     * DIRECTION constants.
     */
    int direction = -1;
    String defaultTip = "四处找找，探测红包";

    boolean redPacketFound = false; // 找到红包标记
    /**
     * Only this flag lets the circle click send a claim request; it is true only after an unbroken
     * detection longer than 2 seconds.
     */
    boolean arRedPacketFound = false; // 找到红包标记， 且稳定2s后逻辑判断红包，用于可抢，可点击

    /**
     * Image URL for the usage tips dialog, taken from the schedule result.
     */
    String arUsage;
    /**
     * Milliseconds at the last circle click; it is sent to the server in seconds.
     */
    long clickTime;
    /**
     * Latest packet chat from push or sync; its ids identify the packet in the claim request and
     * statistics.
     */
    ChatARRedPacket redPacketChat; // 抢红包
    /**
     * Location attached to the active packet; getActiveGeoInfo prefers it over the schedule's
     * geoInfo.
     */
    GeoInfo packetGeoInfo;
    GeoInfo geoInfo;
    private ARRedPacketFinishDialog finishDialog;
    LoadingNoBgDialog loadingDialog;

    /**
     * Milliseconds when the current continuous detection began, or 0 when no detection is in
     * progress; it is sent in seconds with the claim.
     */
    long detectStartTime;

    /**
     * Messages posted here reach handleMessage through this class's IHandler implementation.
     */
    Handler handler = new WeakHandler(this);
    /**
     * Text of the scan tip; tip ticks show it once the countdown is over and the packet has been
     * found.
     */
    String tipsMessage;

    /**
     * Wires every view and callback; views are looked up from liveHost, so this must run before
     * any other method touches them.
     */
    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        // 初始化
        locationMap = new HightAccuracyMap360(AppEnv.getContext());
        locationMap.setCityChangedListener(new HightAccuracyMap360.ILocationCityChangedListener() {

            @Override
            public void onDistanceChanged(double distanceParam) {
                // The HightAccuracyMap360 distance is stored first, so that the tip and the range
                // check below both see the new value.
                distance = distanceParam;

                updateDistanceTip(arModeEnabled, redPacketActive, distance, getActiveGeoInfo());
                // Once the user is in range of an active packet in AR mode, locating stops to
                // freeze the reading, and the scan is scheduled.
                if (distance < 0 && redPacketActive && arModeEnabled) {
                    locationMap.stopLocating();
                    scheduleScan();
                }

            }
        });

        // 出现红包圆圈，点击领取红包
        circleView = (ARRedPacketCircleView) liveHost.findViewById(R.id.circle_view);
        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the 2-second stable detection are ignored.
                if (!arRedPacketFound) {
                    return;
                }
                if (!HttpUtils.isNetworkConnected(AppEnv.getContext())) {
                    ToastUtils.showToast(AppEnv.getContext(), R.string.no_network);
                    return;
                }
                // 统计：ar直播间点击红包
                EventAgentWrapper.clickARRoom(AppEnv.getContext(), "chair_ar_red", UserUtils.getUserId(), liveId,
                        redPacketChat != null ? redPacketChat.red_packet_id : "");

                showLoadingDialog();
                clickTime = System.currentTimeMillis();
                // Times go out in whole seconds: a detection starting at 1700000000500 ms is sent
                // as 1700000000.
                if (redPacketChat != null) {
                    redpacketManager.requestRedPacket(redPacketChat.schedule_id, redPacketChat.red_packet_id, redPacketChat.author_uid,
                            liveId, locationMap.getCurrentLatitudeText(), locationMap.getCurrentLongitudeText(), detectStartTime / 1000, clickTime / 1000);
                }
            }
        });

        iconView = (SimpleDraweeView) liveHost.findViewById(R.id.draweeIconView);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUtils.isLogin()) {
                    // 未登录页面登录对话框
                    liveHost.showLogin();
                    return;
                }
                // AR mode switches on only when the permission request succeeds; a failure leaves
                // the room unchanged.
                new PermissionManager().requestPermission(liveHost.getActivity(), new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        // 统计
                        if (redPacketActive) {
                            EventAgentWrapper.clickARRoom(AppEnv.getContext(), "play_ar_red", UserUtils.getUserId(), liveId,
                                    redPacketChat != null ? redPacketChat.red_packet_id : "");
                        } else {
                            EventAgentWrapper.clickARRoom(AppEnv.getContext(), "ready_ar_red", UserUtils.getUserId(), liveId,
                                    redPacketChat != null ? redPacketChat.red_packet_id : "");
                        }
                        // 点击
                        arModeEnabled = true;
                        // applyPlayState reads the field for the circle, while its argument drives
                        // location and the camera; both hold the same value here.
                        applyPlayState(arModeEnabled);
                        showTipsDialog();
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });
        FrescoImageLoader.getInstance().loadImage(iconView, R.drawable.start_ar_red_packet);

        // 退出AR房间
        overlayView = liveHost.findViewById(R.id.ar_background);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计：退出ar直播间
                EventAgentWrapper.clickARRoom(AppEnv.getContext(), "3d_ar_red", UserUtils.getUserId(), liveId, redPacketChat != null ? redPacketChat.red_packet_id : "");

                // Leaving AR is blocked only while a packet is active and the last reading is in
                // range; out of range, or with no packet, the user may leave.
                if (arModeEnabled && redPacketActive) {
                    // 如果有红包，不能退出AR模式
                    if (distance < 0) {
                        ToastUtils.showText(AppEnv.getContext(), "游戏已开始，暂时不可以看主播哦~");
                        return;
                    }
                }
                arModeEnabled = false;
                applyPlayState(arModeEnabled);
            }
        });

        redpacketManager.setListener(new ARRedpacketManager.OnARRedPacketListener() {
            @Override
            public void onScheduleResult(ScheduleBean result, ChatARRedPacket redPacketChat, long scanIntervalSeconds) {
                if (result != null) {
                    if (locationMap != null) {
                        // Locating stops and distance returns to 0, so no old reading can start a
                        // scan against a target that may have changed.
                        locationMap.stopLocating();
                    }
                    distance = 0;
                    if (redPacketChat != null) {
                        packetGeoInfo = redPacketChat.geo_info;
                    }
                    geoInfo = result.geo_info;
                    LiveARRedPacket.this.scanIntervalSeconds = scanIntervalSeconds;

                    arUsage = result.ar_usage;

                    // Restarts locating toward the new active target if AR mode is on; otherwise
                    // it stops locating and hides the tip.
                    updateArLocation(arModeEnabled, getActiveGeoInfo());
                    // The usage image is loaded only while it has not been seen yet; once it is
                    // loaded, showTipsDialog runs on the UI thread and still requires AR mode at
                    // that moment.
                    if (!PreferenceCacheManagerLite.getBoolean(TIPS_DIALOG_SHOW, false)) {
                        FrescoImageLoader.getInstance().loadBitmap(arUsage, liveHost.getActivity(), new BaseBitmapDataSubscriber() {
                            @Override
                            protected void onNewResultImpl(Bitmap bitmap) {
                                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                    @Override
                                    public void onComplete(Object object) {
                                        showTipsDialog();
                                    }
                                });
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                            }
                        });
                    }

                } else {
                    // With no schedule, both targets are cleared; in AR mode with no packet and
                    // distance at or below 0, the tip then reads that the activity has not
                    // started.
                    geoInfo = null;
                    packetGeoInfo = null;
                    updateDistanceTip(arModeEnabled, redPacketActive, distance, null);
                }
            }

            @Override
            public void onRedPacketResult(ARRedPacket arRedPacket, int errno, String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A non-negative errno counts as a server answer, even for a failed claim; the
                // dialog below shows the error text with the packet.
                if (errno >= 0) {
                    {
                        // Stops the renderer overlay, hides the scan tips, restores the default
                        // tip, hides the circle and clears the detection timer before the result
                        // dialog appears.
                        prepareScanConfig(false);
                        if (scanTipsView != null) {
                            scanTipsView.setVisibility(View.GONE);
                        }
                        defaultTip = "四处找找，探索红包";
                        circleView.hideRedPacket();
                        detectStartTime = 0;
                    }
                    LogManager.getInstance().writeLog("arredpacket " + liveId + " receive = " + arRedPacket + " - errno=" + errno + " - msg=" + error);

                    ARRedpacketGetDialog dialog = new ARRedpacketGetDialog(liveHost.getActivity());
                    dialog.showPacket(arRedPacket, error);

                    // 服务器下发的duration，重置duration
                    if (arRedPacket != null) {
                        scanIntervalSeconds = arRedPacket.duration;
                    }

                    // 重置
                    resetState();
                    if (circleView != null) {
                        circleView.showRedPacket();
                    }
                    // Re-applies the current packet state; if the packet is still active, this
                    // stops locating, resets distance and restarts it, so a new in-range reading
                    // schedules the next round.
                    onRedPacketChanged(redPacketActive, redPacketChat);
                } else {
                    // A negative errno leaves the detection state untouched, so the user can tap
                    // the circle again.
                    ToastUtils.showToast(AppEnv.getContext(), R.string.network_exception);
                }
            }
        });
        tipsText = (TextView) liveHost.findViewById(R.id.geo_tips);
        scanTipsView = (ARScanTipsView) liveHost.findViewById(R.id.direction_scan);
    }

    /**
     * The dialog is created once and reused on later clicks; the claim result dismisses it.
     */
    void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingNoBgDialog(liveHost.getActivity());
        }
        loadingDialog.hideMessage();
        loadingDialog.startLoading();
        loadingDialog.show();
    }

    /**
     * Requires AR mode and a usage image URL, and the preference must still be false; marking the
     * preference right after showing makes this a once-per-install dialog.
     */
    void showTipsDialog() {
        if (arModeEnabled && !TextUtils.isEmpty(arUsage) && !PreferenceCacheManagerLite.getBoolean(TIPS_DIALOG_SHOW, false)) {
            ARRedPacketTipsDialog dialog = new ARRedPacketTipsDialog(liveHost.getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.showWithImage(arUsage);
            PreferenceCacheManagerLite.putBoolean(TIPS_DIALOG_SHOW, true);
        }
    }

    /**
     * Clears the detection flags and tips but leaves handler messages and the renderer overlay
     * alone; callers stop those on their own when needed.
     */
    void resetState() {
        direction = -1;
        tipsMessage = "";
        arRedPacketFound = false;
        redPacketFound = false;
        scanStarted = false;
        if (circleView != null) {
            circleView.setHighlighted(false);
        }
        if (scanTipsView != null) {
            scanTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Message 0: the delayed scan start. Setting the interval to 0 makes the next
            // getScanDelayMillis pick a fresh random delay.
            case 0:
                scanStarted = true;
                scanIntervalSeconds = 0;

                // The conditions are checked again because AR mode, packet state or distance may
                // have changed during the delay; if they no longer hold, the overlay is stopped
                // instead.
                if (isCaptureReady()) {
                    prepareScanConfig(true);
                } else {
                    prepareScanConfig(false);
                }
                break;
            // Message 1: the tip tick; it posts itself again every second until it is removed.
            case 1:
                if (arModeEnabled) {
                    scanTipsView.setVisibility(View.VISIBLE);
                }
                // direction
                switch (direction) {
                    case 0:
                        directionText = "前方";
                        break;
                    case 1:
                        directionText = "左前方";
                        break;
                    case 2:
                        directionText = "左方";
                        break;
                    case 3:
                        directionText = "左后方";
                        break;
                    case 4:
                        directionText = "后方";
                        break;
                    case 5:
                        directionText = "右后方";
                        break;
                    case 6:
                        directionText = "右方";
                        break;
                    case 7:
                        directionText = "右前方";
                        break;
                    default:
                        directionText = "";
                }

                // During the countdown the tip shows the direction and the current count: at count
                // 12 facing direction 1, it shows the front-left words with 12 in front of the
                // distance text.
                if (countdownSeconds > 0) {
                    if (direction != -1) {
                        scanTipsView.setScanState(true, direction);
                        scanTipsView.setTips(directionText + countdownSeconds + "米有红包出没");
                    }

                } else {
                    // After the countdown, a found packet shows tipsMessage; otherwise the
                    // direction tip shows only when a direction has been reported.
                    if (redPacketFound || arRedPacketFound) {
                        scanTipsView.setScanState(false, 0);
                        scanTipsView.setTips(tipsMessage);
                    } else {
                        if (!TextUtils.isEmpty(directionText)) {
                            scanTipsView.setScanState(true, direction);
                            scanTipsView.setTips(directionText + "探测到红包");
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(1, 1 * 1000);
                // The count keeps falling below zero on later ticks; everything tests only for
                // greater than 0 or not.
                countdownSeconds--;
                break;
            // Message 2: posted 3 or 4 seconds after a scan is scheduled, to show the default
            // search tip.
            case 2:
                // 回到默认提示
                scanTipsView.setScanState(false, 0);
                scanTipsView.setVisibility(View.VISIBLE);
                tipsMessage = defaultTip;
                scanTipsView.setTips(tipsMessage);
                break;
        }
    }

    /**
     * Every condition must hold, and scanStarted is set only by message 0, so on the first
     * schedule the scan always waits for its delay.
     */
    private boolean isCaptureReady() {
        return arModeEnabled && redPacketActive && distance < 0 && scanStarted;
    }

    @Override
    public void onLiveEnd() {
        super.onLiveEnd();
        applyPlayState(arModeEnabled);
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
        }
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
        comboView.endCombo();
        liveStateController.setLiveStateListener((LiveStateListener) null);
        liveStateController.release();
        playStateController.setLiveStateListener((LiveStateListener) null);
        playStateController.reset();
    }

    @Override
    public void onLiveStateUpdate(LiveStateBean liveStateBean) {
        super.onLiveStateUpdate(liveStateBean);
    }

    /**
     * The schedule can only be fetched once the live state gives a known author.
     */
    @Override
    public void onLiveStateReady(LiveStateBean liveStateBean) {
        super.onLiveStateReady(liveStateBean);
        if (author != null && redpacketManager != null) {
            redpacketManager.fetchSchedule(author.getUid(), liveId);
        }
    }

    /**
     * The packet's own location wins whenever a packet has supplied one.
     */
    GeoInfo getActiveGeoInfo() {
        return packetGeoInfo != null ? packetGeoInfo : geoInfo;
    }

    /**
     * @param arModeEnabled    是否开启了AR场景
     * @param redPacketActive  是否发红包中
     * @param distance         大于0表示不在范围内
     * @param activeGeoInfoVal 当前生效的地点信息
     */
    void updateDistanceTip(boolean arModeEnabled, boolean redPacketActive, double distance, GeoInfo activeGeoInfoVal) {
        // Tips are hidden outside AR mode; in AR mode, distance above 0 shows the go-to-location
        // text, with "活动地点" when the target has no description.
        if (tipsText == null) {
            return;
        }
        if (arModeEnabled) {
            if (redPacketActive) {
                // 主播发红包中
                if (distance > 0) {
                    // 不在红包范围内
                    tipsText.setVisibility(View.VISIBLE);
                    String description = "活动地点";
                    if (activeGeoInfoVal != null && !TextUtils.isEmpty(activeGeoInfoVal.description)) {
                        description = activeGeoInfoVal.description;
                    }
                    tipsText.setText("啊哦！不在AR红包范围内\n请前往" + description + "参与活动");
                } else {
                    // 在红包范围内
                    tipsText.setVisibility(View.GONE);
                }
            } else {
                // 没有红包。
                if (distance > 0) {
                    // 在活动范围外
                    tipsText.setVisibility(View.VISIBLE);
                    String description = "活动地点";
                    if (activeGeoInfoVal != null && !TextUtils.isEmpty(activeGeoInfoVal.description)) {
                        description = activeGeoInfoVal.description;
                    }
                    tipsText.setText("啊哦！不在活动范围内\n请前往" + description + "参与活动");
                } else {
                    // In range (distance 0 or below) with no packet: no target at all means the
                    // activity has not started, and a target means waiting for the streamer.
                    if (activeGeoInfoVal == null) {
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("活动未开始");
                    } else {
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("请等待主播发红包");
                    }
                }
            }
        } else {
            tipsText.setVisibility(View.GONE);
        }
    }

    // 更新圆圈
    private void updateCircleView() {
        if (circleView == null) {
            return;
        }
        if (arModeEnabled) {
            if (!arRedPacketFound) {
                circleView.showRedPacket();
            } else {
                circleView.showIdleState();
            }
        } else {
            circleView.hideRedPacket();
        }
    }

    /**
     * The argument shadows the field; callers pass the field itself. The circle and location are
     * refreshed first, then the camera layer and the views are switched.
     */
    void applyPlayState(boolean arModeEnabled) {
        updateCircleView();
        updateArLocation(arModeEnabled, getActiveGeoInfo());

        if (arModeEnabled) {
            // 显示 AR 房间相机
            if (liveHost.renderView != null) {
                setCameraLayer(liveHost.renderView, true);
            }
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            }
            if (iconView != null) {
                iconView.setVisibility(View.INVISIBLE);
            }
            // Entering AR schedules a scan right away; it only takes effect once the user is in
            // range of an active packet.
            scheduleScan();
        } else {
            // 退出AR
            if (liveHost.renderView != null) {
                setCameraLayer(liveHost.renderView, false);
            }

            if (overlayView != null) {
                overlayView.setVisibility(View.INVISIBLE);
            }
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
            }
            if (scanTipsView != null) {
                scanTipsView.setVisibility(View.GONE);
            }

            // A detection that was never confirmed is dropped on exit, and the tip text is set to
            // the "detected" message for later display.
            if (redPacketFound && !arRedPacketFound) {
                redPacketFound = false;
                tipsMessage = "探测到红包";
            }

            // Leaving AR always stops the renderer overlay.
            prepareScanConfig(false);
        }

        // Re-runs clearScreen so the chrome matches the new mode while keeping the saved cleared
        // state.
        clearScreen(screenCleared);
    }

    /**
     * A new target needs the stop, set, start order; without a target in AR mode, or outside AR
     * mode, only the distance tip is refreshed.
     */
    private void updateArLocation(boolean arModeEnabled, GeoInfo activeGeoInfoVal) {
        if (arModeEnabled) {
            if (activeGeoInfoVal != null) {
                if (locationMap != null) {
                    locationMap.stopLocating();
                    locationMap.setTarget(activeGeoInfoVal.lat, activeGeoInfoVal.lng, activeGeoInfoVal.radius);
                    locationMap.startLocating();
                }
            } else {
                updateDistanceTip(arModeEnabled, redPacketActive, distance, activeGeoInfoVal);
            }
        } else {
            if (locationMap != null) {
                locationMap.stopLocating();
            }
            updateDistanceTip(arModeEnabled, redPacketActive, distance, activeGeoInfoVal);
        }
    }

    /**
     * The icon drawable tells whether a packet is running (stop image) or not (start image).
     */
    private void setIconState(boolean redPacketActive) {
        if (redPacketActive) {
            FrescoImageLoader.getInstance().loadImage(iconView, R.drawable.stop_ar_red_packet);
        } else {
            FrescoImageLoader.getInstance().loadImage(iconView, R.drawable.start_ar_red_packet);
        }
    }

    /**
     * Once a scan has started this restarts the overlay directly; otherwise, if eligible, it
     * replaces any pending message 0 and message 2, so repeated calls never stack timers.
     */
    void scheduleScan() {
        if (isCaptureReady()) {
            prepareScanConfig(true);
        } else if (distance < 0 && arModeEnabled && redPacketActive) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, getScanDelayMillis());

            // 3~4秒后显示默认提示
            int minNumber = 3;
            int maxNumber = 5;
            // nextInt(2) gives 0 or 1, so the default tip appears after 3 or 4 seconds; the first
            // scan delay is 10 seconds because scanIntervalSeconds starts at 10.
            long randomNumber = random.nextInt(maxNumber - minNumber) + minNumber;
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, randomNumber * 1000);
        }
    }

    /**
     * Reacts to a packet starting or ending, whether from push, sync or a claim result.
     */
    private void onRedPacketChanged(boolean redPacketActive, ChatARRedPacket redPacketChat) {
        if (redPacketActive) {
            // Distance returns to 0 so the scan waits for a fresh in-range reading at the new
            // target; scheduleScan below does nothing until then, because distance is not
            // negative.
            locationMap.stopLocating();
            distance = 0;
            if (redPacketChat != null) {
                packetGeoInfo = redPacketChat.geo_info;
            }
            updateArLocation(arModeEnabled, getActiveGeoInfo());
            scheduleScan();

            // Marks a game as running, so that its later end shows the finish dialog.
            shouldShowFinish = false;
            if (finishDialog != null) {
                finishDialog.dismiss();
            }
        } else {
            packetGeoInfo = null;
            defaultTip = "四处找找，探测红包";
            // 显示结束对话框
            if (!shouldShowFinish && arModeEnabled) {
                showFinishDialog();
                shouldShowFinish = true;
            }

            resetState();
            // Drops every pending scan, tick and default-tip message, stops the overlay and
            // restores the 10-second first delay for the next packet.
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
            prepareScanConfig(false);
            scanIntervalSeconds = 10;

            // 红包结束，重新拉取探测规则
            if (author != null && redpacketManager != null) {
                redpacketManager.fetchSchedule(author.getUid(), liveId);
            }
        }
        setIconState(redPacketActive);
        updateArLocation(arModeEnabled, getActiveGeoInfo());
        updateDistanceTip(arModeEnabled, redPacketActive, distance, getActiveGeoInfo());
    }

    private void showFinishDialog() {
        if (finishDialog == null) {
            finishDialog = new ARRedPacketFinishDialog(liveHost.getActivity());
        }
        if (!finishDialog.isShowing()) {
            finishDialog.show();
        }
    }

    /**
     * With true, the config is built on an IO job and the overlay starts when the job completes;
     * with false, the renderer overlay is turned off at once.
     */
    void prepareScanConfig(boolean isStart) {
        if (isStart) {
            JobWorker.submit_IO(new JobWorker.Task() {

                @Override
                public Object doInBackground() {
                    return buildConfigJson();
                }

                @Override
                public void onComplete(Object o) {
                    onConfigReady((String) o);
                }

                // Copies the packet assets into the data directory on every start, then serializes
                // a GameConfig whose resource path points at that copy.
                public String buildConfigJson() {
                    String resPath = GlobalFunctionsLite.getDataDir(AppEnvLite.getContext()) + SCAN_PATH;
                    FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), PACKET_PATH, resPath);
                    GameConfig gameConfig = new GameConfig();
                    gameConfig.getBaseRes().setResPath(resPath);
                    return JSONUtils.toJson(gameConfig);
                }

                public void onConfigReady(String gameJson) {
                    // nextInt(10) + 10 gives a countdown of 10 to 19 seconds, and the first tip
                    // tick follows half a second later.
                    countdownSeconds = random.nextInt(10) + 10;
                    tipsMessage = direction + countdownSeconds + "米有红包出没";
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 500);
                    if (liveHost.renderView != null) {
                        liveHost.renderView.showArRedpacket(true, gameJson, new IVideoRenderArRedpacketListener() {
                            @Override
                            public void onRedEnvelopeDirection(int i) {
                                direction = i;
                            }

                            @Override
                            public boolean onRedEnvelopeState(boolean found) {
                                final boolean env;

                                if (found && countdownSeconds <= 0) {
                                    // 圆圈稳定检测，持续2秒以上才算找到
                                    if (detectStartTime == 0) {
                                        detectStartTime = System.currentTimeMillis();
                                        env = false;
                                    } else if ((System.currentTimeMillis() - detectStartTime) > 2 * 1000) {
                                        env = true;
                                    } else {
                                        env = false;
                                    }
                                } else {
                                    detectStartTime = 0;
                                    env = false;
                                }
                                // The flag is set before the UI work is posted, so a circle click
                                // can already rely on it.
                                arRedPacketFound = env;
                                // 放UI线程
                                ThreadHelper.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (circleView != null) {
                                            // The same found-and-countdown test as above drives
                                            // the highlight, so a raw find lights the circle
                                            // before the 2 seconds have passed.
                                            if (found && countdownSeconds <= 0) {
                                                redPacketFound = true;
                                                circleView.setHighlighted(true);
                                                scanTipsView.setScanState(false, 0);
                                                scanTipsView.setVisibility(View.VISIBLE);
                                                tipsMessage = "探测到红包";
                                                scanTipsView.setTips(tipsMessage);
                                            } else {
                                                redPacketFound = false;
                                                circleView.setHighlighted(false);
                                            }
                                            // Once confirmed, the tip ticks stop, the tips hide
                                            // and the circle switches to idle, ready to be tapped.
                                            if (arRedPacketFound) {
                                                handler.removeMessages(1);
                                                scanTipsView.setScanState(false, 0);
                                                tipsMessage = "恭喜你找到一个红包";
                                                scanTipsView.setTips(tipsMessage);
                                                scanTipsView.setVisibility(View.GONE);
                                                circleView.showIdleState();
                                            }
                                        }
                                    }
                                });
                                return env;
                            }
                        });
                    }
                }

            });
        } else {
            if (liveHost.renderView != null) {
                liveHost.renderView.showArRedpacket(false, null, null);
            }
        }
    }

    /**
     * Opening adds a rear-camera LinkGuest item with uid "arcamera" over the full surface, turns
     * on manual z-order, puts layout 1 full-screen at z 0, and puts layout 0 over the overlay's
     * bounds at z 1.
     */
    private void setCameraLayer(IVideoRenderViewInterface renderView, boolean isOpened) {
        if (isOpened) {
            RenderItemInfo info = new RenderItemInfo();
            info.renderType = RenderItemInfo.RenderType.LinkGuest;
            info.frontCamera = false;
            info.uid = "arcamera";
            renderView.addLive(info, 1, new Rect(0, 0, renderView.getSurfaceWidth(), renderView.getSurfaceHeight()),
                    false);
            renderView.setUseManualZorder(true);
            renderView.setViewLayoutAndZorder(1, new Rect(0, 0, renderView.getSurfaceWidth(), renderView.getSurfaceHeight()), 0);
            if (overlayView != null) {
                renderView.setViewLayoutAndZorder(0, new Rect(overlayView.getLeft(), overlayView.getTop(),
                        overlayView.getRight(), overlayView.getBottom()), 1);
            }
        } else {
            // Closing turns off manual z-order, removes the camera by the same uid and returns
            // layout 0 to the full surface.
            renderView.setUseManualZorder(false);
            renderView.removeLiveByUid("arcamera", 5);
            renderView.setViewLayoutAndZorder(0, new Rect(0, 0, renderView.getSurfaceWidth(),
                    renderView.getSurfaceHeight()), 0);
        }
    }

    /**
     * Used outside AR mode: true hides all chrome except the video, false brings it back; the
     * cover and the contribute layout are always hidden.
     */
    private void applyScreenState(boolean onlyShowVideoRender) {
        showContributeLayout(false);
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
        playStateController.setCleared(true);
        if (onlyShowVideoRender) {
            if (giftPanel != null) {
                giftPanel.show(false);
            }
            if (comboView != null) {
                comboView.setComboVisibility(View.GONE);
            }
        } else {
            showGiftPanel();
        }
        if (liveLayout != null) {
            liveLayout.onClearScreen(screenCleared);
        }
        if (liveController != null) {
            liveController.setOnlyVideo(onlyShowVideoRender, arModeEnabled);
        }
        if (giftEffectView != null) {
            giftEffectView.setHidden(onlyShowVideoRender);
        }
        if (marqueeView != null) {
            marqueeView.onClearScreen(screenCleared);
        }
        if (interactLayout != null) {
            interactLayout.setShown(!onlyShowVideoRender);
        }
        if (noticeView != null) {
            noticeView.setHidden(onlyShowVideoRender);
        }
        showInteractiveGiftPanel(!onlyShowVideoRender);
        if (liveHost.renderView != null) {
            liveHost.renderView.setShowPngGift(!onlyShowVideoRender);
        }

        if (liveConfig != null) {
            if (liveConfig.isRedPacketEnabled() && redPacketsLayout != null) {
                redPacketsLayout.show(!onlyShowVideoRender);
            }

        }
        if (onlyShowVideoRender) {
            if (topLayout != null) {
                topLayout.setVisibility(View.INVISIBLE);
            }
            if (commentListView != null) {
                commentListView.showComments(false);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (rankLayout != null) {
                rankLayout.setVisibility(View.GONE);
            }
            if (menuLayout != null) {
                menuLayout.setVisibility(View.GONE);
            }
            if (rocketPanel != null) {
                rocketPanel.show(false);
            }
            if (promotionLayout != null) {
                promotionLayout.show(false);
            }
            if (chatListView != null) {
                chatListView.setVisibility(View.INVISIBLE);
            }
            if (guardMedalView != null) {
                this.guardMedalView.showMedal(false);
                this.guardMedalView.clear();
            }
            if (liveHost.popupLayer != null) {
                liveHost.popupLayer.dismiss();
            }
            if (floatLayout != null) {
                floatLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if (topLayout != null) {
                topLayout.setVisibility(View.VISIBLE);
            }
            if (commentListView != null) {
                commentListView.showComments(true);
            }
            if (rankLayout != null) {
                rankLayout.setVisibility(View.VISIBLE);
            }
            if (menuLayout != null) {
                menuLayout.setVisibility(View.VISIBLE);
            }
            if (rocketPanel != null) {
                // The rocket panel returns only when there is no config, or the config does not
                // hide it.
                if (liveConfig == null || !liveConfig.isRocketHidden()) {
                    rocketPanel.show(true);
                }
            }
            if (promotionLayout != null) {
                promotionLayout.show(true);
            }
            if (chatListView != null) {
                chatListView.setVisibility(View.VISIBLE);
            }
            if (guardMedalView != null) {
                this.guardMedalView.showMedal(true);
            }
        }
    }

    @Override
    public void clearScreen(boolean params) {
        LivingLog.log("LiveBase", "clearScreen - " + this.getClass().getSimpleName());
        screenCleared = params;
        if (arModeEnabled) {
            showContributeLayout(false);
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
            playStateController.setCleared(true);
            if (giftPanel != null) {
                giftPanel.show(false);
            }
            if (comboView != null) {
                comboView.setComboVisibility(View.GONE);
            }
            if (liveController != null) {
                liveController.setOnlyVideo(true, arModeEnabled);
            }
            if (comboView != null) {
                comboView.endCombo();
            }
            if (giftEffectView != null) {
                giftEffectView.setHidden(true);
            }
            if (marqueeView != null) {
                marqueeView.onClearScreen(true);
            }
            if (interactLayout != null) {
                interactLayout.setShown(false);
            }
            if (noticeView != null) {
                noticeView.setHidden(true);
            }
            showInteractiveGiftPanel(false);
            if (liveHost.renderView != null) {
                liveHost.renderView.setShowPngGift(false);
            }
            if (liveConfig != null) {
                if (liveConfig.isRedPacketEnabled() && redPacketsLayout != null) {
                    redPacketsLayout.show(false);
                }
            }
            if (topLayout != null) {
                topLayout.setVisibility(View.VISIBLE);
            }
            if (commentListView != null) {
                commentListView.showComments(true);
            }
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (rankLayout != null) {
                rankLayout.setVisibility(View.GONE);
            }
            if (menuLayout != null) {
                menuLayout.setVisibility(View.GONE);
            }
            if (rocketPanel != null) {
                rocketPanel.show(false);
            }
            if (promotionLayout != null) {
                promotionLayout.show(false);
            }
            if (chatListView != null) {
                chatListView.setVisibility(View.INVISIBLE);
            }
            if (guardMedalView != null) {
                this.guardMedalView.showMedal(false);
                this.guardMedalView.clear();
            }
            if (liveHost.popupLayer != null) {
                liveHost.popupLayer.dismiss();
            }
            if (floatLayout != null) {
                floatLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            applyScreenState(screenCleared);
        }

        if (liveController != null) {
            liveController.onClearScreen(screenCleared);
        }

    }

    @Override
    public void onContributeChanged(int contributeState, boolean needContributeClear, boolean needGiftClear) {
        showContributeLayout(false);
    }

    @Override
    protected void onVideoRenderChanged(boolean isNpipeline) {
        applyVideoVisibility(isNpipeline);
    }

    /**
     * A true argument uses the parent's handling; otherwise the chrome returns unless the screen
     * is cleared, and the cover, bottom panel, controls and comments are shown in every case.
     */
    private void applyVideoVisibility(boolean isNpipeline) {
        if (isNpipeline) {
            super.onVideoRenderChanged(isNpipeline);
        } else {
            if (!screenCleared) {
                if (topLayout != null) {
                    topLayout.setVisibility(View.VISIBLE);
                }
                if (rankLayout != null) {
                    rankLayout.setVisibility(View.VISIBLE);
                }
                if (menuLayout != null) {
                    menuLayout.setVisibility(View.VISIBLE);
                }
                if (promotionLayout != null) {
                    promotionLayout.show(true);
                }
                if (chatListView != null) {
                    chatListView.setVisibility(View.VISIBLE);
                }
                if (guardMedalView != null) {
                    this.guardMedalView.setShown(true);
                }
            }

            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            if (liveHost.bottomPanel != null) {
                liveHost.bottomPanel.setShown(true);
            }
            if (liveController != null) {
                liveController.showControls(true);
            }
            if (commentListView != null) {
                commentListView.setVisibility(View.VISIBLE);
            }
            if (liveLayout != null) {
                liveLayout.onClearScreen(screenCleared);
            }
            if (interactLayout != null) {
                interactLayout.setShown(!screenCleared);
            }
            comboView.endCombo();
        }
        if (liveController != null) {
            liveController.onVideoRenderChanged(isNpipeline);
        }
    }

    @Override
    public void pause() {

        if (liveHost.renderView != null) {
            setCameraLayer(liveHost.renderView, false);
        }
        if (locationMap != null) {
            locationMap.stopLocating();
        }
        if (circleView != null) {
            circleView.hideRedPacket();
        }
        prepareScanConfig(false);
        super.pause();
    }

    @Override
    protected void onDetach() {
    }

    @Override
    protected void showWorldRedPacket(WorldRedPacketItemBean worldRedPacketItemBean) {

    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        scanStarted = false;
        defaultTip = "四处找找，探测红包";

        geoInfo = null;
        packetGeoInfo = null;
        redPacketChat = null;
        arModeEnabled = false;
        redPacketActive = false;
        arRedPacketFound = false;
        redPacketFound = false;
        prepareScanConfig(false);

        shouldShowFinish = true;

        if (liveHost.renderView != null) {
            setCameraLayer(liveHost.renderView, false);
        }

        if (locationMap != null) {
            locationMap.stopLocating();
        }

        if (circleView != null) {
            circleView.hideRedPacket();
        }

        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }

        if (scanTipsView != null) {
            scanTipsView.setVisibility(View.GONE);
        }
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
        playStateController.setCleared(false);
        if (scanTipsView != null) {
            scanTipsView.setVisibility(View.GONE);
        }
        if (tipsText != null) {
            tipsText.setVisibility(View.GONE);
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }
        super.reset();
    }

    @Override
    public void destroy() {
        // reset runs after the parent's destroy, so it still clears this class's handler, camera
        // layer and views.
        super.destroy();
        reset();
    }

    @Override
    public void checkActivity() {
        if (liveHost.getActivity() != null && !liveHost.getActivity().isFinishing()) {
            return;
        }
    }

    @Override
    public void onChatReceived(BaseChat basechat) {
        super.onChatReceived(basechat);
        switch (basechat.type) {
            // Type 179 announces a packet and also toasts, with a hint to tap the icon when the
            // user is not in AR mode; type 180 updates the state without a toast.
            case 179:
                if (basechat instanceof ChatARRedPacket) {
                    redPacketChat = (ChatARRedPacket) basechat;
                    // Status 2 is the only value treated as active; any other value ends the game.
                    redPacketActive = redPacketChat.status == 2;
                    onRedPacketChanged(redPacketActive, redPacketChat);
                    LogManager.getInstance().writeLog("arredpacket " + liveId + " push 179 = " + redPacketChat.toString());
                    if (arModeEnabled) {
                        ToastUtils.showTextToast(AppEnv.getContext(), "主播发红包啦~", true);
                    } else {
                        ToastUtils.showTextToast(AppEnv.getContext(), "主播发红包啦~点击右下角红包开抢", true);
                    }
                }
                break;
            case 180:
                if (basechat instanceof ChatARRedPacket) {
                    redPacketChat = (ChatARRedPacket) basechat;
                    redPacketActive = redPacketChat.status == 2;
                    LogManager.getInstance().writeLog("arredpacket " + liveId + " push 180 = " + redPacketChat.toString());
                    onRedPacketChanged(redPacketActive, redPacketChat);
                }
                break;
        }
    }

    @Override
    public void onSyncPull(String key, SyncPullBean baseSync) {
        super.onSyncPull(key, baseSync);
        // Used for state pulled by sync; shouldShowFinish is cleared before onRedPacketChanged
        // when the pulled packet is active.
        if (TextUtils.equals(key, "ar_red_packet_sync") && baseSync.msg != null && baseSync.msg.ar_red_packet_sync != null) {
            redPacketChat = baseSync.msg.ar_red_packet_sync;
            redPacketActive = redPacketChat.status == 2;
            if (redPacketActive) {
                shouldShowFinish = false;
                if (arModeEnabled) {
                    ToastUtils.showTextToast(AppEnv.getContext(), "主播发红包啦~", true);
                } else {
                    ToastUtils.showTextToast(AppEnv.getContext(), "主播发红包啦~点击右下角红包开抢", true);
                }
            }
            onRedPacketChanged(redPacketActive, redPacketChat);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (author != null && redpacketManager != null) {
            // Unlike onLiveStateReady, a refresh calls refreshSchedule rather than fetchSchedule.
            redpacketManager.refreshSchedule(author.getUid(), liveId);
        }
    }

    /**
     * A zero or negative interval is replaced by a random 5 to 9 and kept: right after a scan
     * starts it is 0, so it might become 7, giving 7000 ms now and on later calls.
     */
    public long getScanDelayMillis() {
        if (scanIntervalSeconds <= 0) {
            scanIntervalSeconds = random.nextInt(5) + 5;
        }
        return scanIntervalSeconds * 1000;
    }

    @Override
    public void restoreLayout() {
        if (liveHost != null) {
            liveHost.restoreViews();
        }
        if (liveController != null) {
            liveController.showControls(true);
        }
        if (guardMedalView != null) {
            guardMedalView.refresh();
        }
    }

    @Override
    public void onValueChanged(long value, long valueCount, int from) {
    }
}
