package com.qihoo.videocloud;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.config.JInstanceSetting;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.JStatInfo;
import com.qihoo.livecloud.utils.JTranserSEIUIDecodeNotify;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * qihoo 云播视频播放器
 * Qihoo cloud video player
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    /**
     * Guards mPlayerControl, mPlayerId and the native JPlayer calls. It is reentrant because
     * rtmpLive holds it while setPlayerId and the codec setters lock it again.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();

    /**
     * Guards only mEventHandler, so messages can be posted without waiting on mPlayerLock.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    private static class TransferSeiRegisterItem {

        String strUUID;
        int i_seiType;
    }

    private Context mContext;

    private EventHandler mEventHandler;

    private ListenerInfo mListenerInfo;

    private PlayerControl mPlayerControl;

    /**
     * 0 means no native player is open; the setters check it before calling native code.
     */
    private long mPlayerId = 0; // 播放器句柄
    private String mPlayUrl;

    private Surface mSurfaceRead;
    private Surface mSurfaceReadForSoft;//软解时采集数据专用的surface

    private ILiveCloudDisplay mCurrentDisplay;

    private PlayerSettings mPlayerSettings = null;

    /**
     * 10 is software decode and 11 is hardware; setUseHw only sets hardware bits when this is 11.
     */
    private int mDecodeMode = 10;
    // 标识是否使用硬解码
    private volatile boolean mHwDecode = false;
    private int mHwDecodeType = 0;
    // [应用声明周期内] 某一编码格式使用硬件解码失败过，则不再使用硬件解码
    private boolean m264HwDecodeFailed = false;
    private boolean m265HwDecodeFailed = false;
    
    private int previewDurationMillis = 0;
    private boolean mAddToGroup = false;
    private int mGroup = 0;
    private boolean mMute = false;

    /**
     * -1 leaves the native transport unchanged; rtmpLive only calls setTransport for other values.
     */
    private int mTransportProtocol = -1;
    private int mPlayMode = 1;
    private boolean mInBackground = false;
    private boolean firstSetDisplay;

    private Map<String, Object> mExpectOption;
    private int mExpectWidth;
    private int mExpectHeight;
    private int mExpectFps;
    private int perfStatSecond;
    private long mEntryTime;
    private String mSessionId;
    private int decryptType;
    private String decryptKey;
    private String mHttpHeader; //http播放器携带http header
    private int mEnableAnalyzeSei;
    private int mEnableAnalyzeSeiDropSeiOutdate;
    private int mAnalyzeSeiMode = 0;
    private int delay_report_interval_ms;
    private String mObjTag = "";

    /**
     * A negative value turns off stream sharing; setPlayerId only calls setShared when this is 0
     * or more.
     */
    private int mVideoStream = -1;
    private long shareStreamId = 0L;
    private int mAdapterFlag = 0;

    private volatile IQHVCPlayerAdvanced.DataCallBackListener dataCallBackListener;
    private volatile IQHVCPlayerAdvanced.DelayListener delayCallBackListener;

    private final List<TransferSeiRegisterItem> mTransferSeiRegisters;
    private JStatInfo m_statInfo;
    private JInstanceSetting m_instanceSetting;
    private IQHVCPlayerAdvanced.OnTransferSeiDecodeListener m_transferSEIListener;

    /**
     * Static, so the choice is shared by every player in the process.
     */
    private static final AtomicBoolean mUseSoftFirstFrame = new AtomicBoolean(false);
    /**
     * Static: the Lent 265 library path is handed to native code at most once per process,
     * whichever player does it first.
     */
    private static volatile boolean mIsSetLent265SoPath = false;

    /**
     * State codes match setCurState: -1 error, 1 idle, 2 preparing, 3 playing, 4 paused, 5 stop, 6
     * completed, and anything else is logged as UNINIT.
     */
    private volatile int mCurrentState = 0;

    private void setSurfaceSync(String where, long playId, Surface surface) {
        mPlayerLock.lock();
        try {
            JPlayer.setSurface(where, playId, surface);
        } finally {
            mPlayerLock.unlock();
        }
        // Only a real surface can start the native engine. Clearing the surface with null just
        // passes it through. The engine check runs after the lock is released.
        if (surface != null) {
            checkIfStartNativeEngine("setSurfaceSync");
        }
    }

    private void sendMsg(final int what) {
        sendMsg(what, 0, 0, null);
    }

    private void sendMsgDelayed(final int what, long delayMillis) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.sendEmptyMessageDelayed(what, delayMillis);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * The whole open-and-start sequence runs under mPlayerLock, so other locked calls cannot see a
     * half-configured player.
     */
    private void rtmpLive() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "rtmpLive");

        long playId = 0;

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                playId = mPlayerControl.openVideoUrl(mPlayUrl);

                // A playId of 0 means openVideoUrl failed. Instance settings, stats and SEI setup
                // are skipped, but the 105 message and setPlayerId(0) still run below.
                if (playId != 0) {
                    if (m_instanceSetting != null) {
                        mPlayerControl.setInstanceSetting(m_instanceSetting);
                    }
                    mPlayerControl.StatStart(m_statInfo);
                    mPlayerControl.setEntryTime(this.mEntryTime);
                    PlayerLogger.i("QHVCPlayer", mObjTag, "openVideoUrl setupTransferSeiBridge");
                    setupTransferSeiBridge(playId);
                }
                PlayerLogger.i("QHVCPlayer", mObjTag, "openVideoUrl playerId : " + playId);
                sendMsg(105, 2000, 20001);
                setPlayerId(playId);
                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }
                mPlayerControl.setCallback(this);
                if (playId != 0) {
                    if (!TextUtils.isEmpty(decryptKey)) {
                        mPlayerControl.setDecryptKey(playId, decryptKey, decryptType);
                    }
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playId, previewDurationMillis);
                    }
                    if (mTransportProtocol != -1) {
                        mPlayerControl.setTransport(mTransportProtocol);
                    }

                    if (!TextUtils.isEmpty(this.mHttpHeader)) {
                        mPlayerControl.setHttpHeader(playId, mHttpHeader);
                    }

                    mPlayerControl.enableAnalyzeSei(playId, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate, mAnalyzeSeiMode);

                    // The soft-decode capture surface is set before the display surface, and both
                    // are set before startLive.
                    if (mUseSoftFirstFrame.get()) {
                        if (mSurfaceReadForSoft != null) {
                            PlayerLogger.i("QHVCPlayer", mPlayerId, "JPlayer.setSurface" +
                                    " from=openVideoUrl_startNativePlayerEngine" +
                                    " playerId=" + playId +
                                    " surfaceForSoft=" + mSurfaceReadForSoft);
                            JPlayer.setSurfaceForSoft("openVideoUrl_startNativePlayerEngine", playId, mSurfaceReadForSoft);
                        }
                    }
                    if (mSurfaceRead != null) {
                        mPlayerControl.setSurface("openVideoUrl_startNativePlayerEngine", playId, mSurfaceRead);
                    }

                    // The map stays null unless a packet listener exists; the only key it carries
                    // turns on packet callbacks.
                    Map<String, Object> map = null;
                    if (mListenerInfo.onPacketListener != null) {
                        map = new HashMap<>();
                        map.put("start_live_param_set_packet_callback", 1);
                    }

                    mPlayerControl.startLive(map);
                }
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    private void setAppContext(Context context) {
        PlayerControl.setAppContext(context);
    }

    /**
     * Unknown codes, including the initial 0, are logged as UNINIT but are still stored.
     */
    private void setCurState(int state) {
        mCurrentState = state;
        String stateStr = "UNINIT";
        switch (mCurrentState) {
            case -1:
                stateStr = "ERROR";
                break;
            case 1:
                stateStr = "IDLE";
                break;
            case 2:
                stateStr = "PREPARING";
                break;
            case 4:
                stateStr = "PAUSED";
                break;
            case 3:
                stateStr = "PLAYING";
                break;
            case 5:
                stateStr = "STOP";
                break;
            case 6:
                stateStr = "COMPLETED";
                break;
            default:
                break;
        }
        PlayerLogger.i("QHVCPlayer", mObjTag, "CurState=" + stateStr);
    }

    /**
     * Software decode is the default. The requested type is used only if the settings ask for
     * hardware decode and at least one of H.264 or H.265 hardware decode is enabled globally.
     */
    private void setDecoderMode(int type) {
        // 强制默认软解
        mDecodeMode = 10;
        if (mPlayerSettings != null) {

            if (mPlayerSettings.getUse_hw_decode() == 1) {
                int h264Hw = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264();
                int h265Hw = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265();
                if (h264Hw != 0 || h265Hw != 0) {
                    mDecodeMode = type;
                }
            }
        }
    }

    /**
     * 设置播放模式
     *
     * @param mode 播放模式
     * @return 错误码
     */
    private int setPlayMode(int mode) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayMode mode=" + mode);
        int ret = 0;
        mPlayerLock.lock();
        try {
            if (mPlayerId != 0 && mPlayerControl != null) {
                mPlayerControl.setPlayMode(mPlayMode);
            } else {
                ret = 1007;
                PlayerLogger.w("QHVCPlayer", mObjTag, "player not init.");
            }
        } finally {
            mPlayerLock.unlock();
        }
        return ret;
    }

    private void setPlayerId(long playerId) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayerId playerId=" + playerId);
        mPlayerLock.lock();
        try {
            // The native player id is set first, so mute, sharing and the adapter flag apply to
            // the new player.
            if (mPlayerControl != null) {
                mPlayerControl.setPlayerId(playerId);
                PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayerId mMute= " + mMute);
                mPlayerControl.setMute(mMute);
                if (mVideoStream >= 0) {
                    mPlayerControl.setShared(playerId, mVideoStream, mPlayUrl, shareStreamId);
                }
                if (mAdapterFlag == 1) {
                    mPlayerControl.setAdapterDecoderFlag(playerId, mAdapterFlag);
                }
            }
            // setUseHw runs before mPlayerId is updated. The 265 setters below get the new id and
            // checkSettings=false, so they send 0 or return early.
            setUseHw(mPlayerControl, mSessionId);
            mPlayerId = playerId;
            setUseQy265dec(mPlayerControl, mPlayerId, false);
            setUseLent265dec(mPlayerControl, mPlayerId, false);
            mPlayerControl.setStreamType(cStreamType());
        } finally {
            mPlayerLock.unlock();
        }

        // The display gets the native handle only on the first player id after a display was set.
        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(playerId);
            }
            firstSetDisplay = false;
        }
        // disableRender can throw IllegalStateException; it is logged so the rest of the setup
        // still runs.
        try {
            disableRender(mInBackground);
        } catch (IllegalStateException e) {
            Logger.e("QHVCPlayer", e.getMessage());
        }

        if (mAddToGroup) {
            // The flag is cleared first, so a pending group join is applied only once.
            mAddToGroup = false;
            addToGroup(mGroup);
        }
        
        setPlayMode(mPlayMode);


        // Raw frame callbacks are only registered in software decode mode (10).
        if (dataCallBackListener != null && getDecoderMode() == 10) {
            mPlayerLock.lock();
            try {
                PlayerLogger.i("QHVCPlayer", mObjTag, "setFrameDataCallBack");
                JPlayer.setFrameDataCallBack(mPlayerId, mExpectWidth, mExpectHeight, mExpectFps, mExpectOption);
            } finally {
                mPlayerLock.unlock();
            }
        }

        if (delayCallBackListener != null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "delayCallBackListener");
            JPlayer.setDelayCallBack(mPlayerId, delay_report_interval_ms);
        }

        if (mListenerInfo != null && mListenerInfo.perfStatListener != null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "perfStatListener");
            JPlayer.setPerfStatCallBack(mPlayerId, perfStatSecond);
        }
    }

    private void setPreviewDurationMillis(int previewDurationMillis) {
        this.previewDurationMillis = previewDurationMillis;
    }

    /**
     * With checkSettings false the flag is always 0. If the settings ask for Qy265 but the device
     * lacks support, 0 is used for this player and a plugin download is started.
     */
    private void setUseQy265dec(PlayerControl playerControl, long playerId, boolean checkSettings) {
        if (playerId == 0 || playerControl == null) {
            return;
        }
        int useQy265dec = 0;

        if (checkSettings) {
            if (mPlayerSettings != null) {
                useQy265dec = mPlayerSettings.getUse_qy265dec();
            }

            if (useQy265dec != 0) {
                boolean support = QHVCQyCodec.supportQy265dec(mContext);
                if (support) {
                    useQy265dec = 1;
                } else {
                    useQy265dec = 0;
                    QHVCQyCodec.downloadAndInstall(mContext);
                }
            }
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "setUseQy265dec playerId: " + playerId + " flags: " + useQy265dec);

        mPlayerLock.lock();
        try {
            if (playerId != 0) {
                mPlayerControl.setUseQy265dec(playerId, useQy265dec);
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * With checkSettings false, or when support is missing, the flag is 0 and nothing is sent to
     * native code. When support is missing, a plugin download is started.
     */
    private void setUseLent265dec(PlayerControl playerControl, long playerId, boolean checkSettings) {
        if (playerId == 0 || playerControl == null) {
            return;
        }

        int useLent265dec = 0;
        if (checkSettings && mPlayerSettings != null) {
            useLent265dec = mPlayerSettings.getUse_lent265decode();
            if (useLent265dec != 0) {
                useLent265dec = QHVCLentCodec.supportLent265dec(mContext) ? 1 : 0;
                if (useLent265dec == 0) { // 下载插件
                    QHVCLentCodec.downloadAndInstall(mContext);
                }
            }
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "setUseLent265dec playerId: " + playerId + " flags: " + useLent265dec);

        mPlayerLock.lock();
        try {
            if (playerId != 0 && useLent265dec == 1) {
                if (!mIsSetLent265SoPath) {
                    String path;
                    if (QHVCLentCodec.isLentSoInApk(mContext)) {
                        path = QHVCLentCodec.getLentSoInstallPath(mContext);
                        // If the in-APK path is empty, the static flag stays false and the next
                        // player tries again.
                        if (!TextUtils.isEmpty(path)) {
                            mPlayerControl.setUseLent265SoPath(playerId, path);
                            mIsSetLent265SoPath = true;
                        }
                    } else {
                        path = QHVCLentCodec.getPluginDir() + "lenthevcdec" + File.separator;
                        mPlayerControl.setUseLent265SoPath(playerId, path);
                        mIsSetLent265SoPath = true;
                    }
                }
                mPlayerControl.setUseLent265dec(playerId, useLent265dec);
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * packageName stays "" if the package lookup fails, and that empty name is passed to native
     * code.
     */
    private void setUseHw(PlayerControl playerControl, String sessionId) {
        String packageName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            packageName = packageManager.getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PlayerLogger.d("QHVCPlayer", mObjTag, "packageName=" + packageName);

        // Example: both codecs enabled and neither marked failed gives 1 | 2 = 3, logged as 0b11.
        // H.265 only gives 2, logged as 0b10.
        int useHwDecode = 0; // 0 false, 1 h264 hw, 2 h265 hw, 3 h264 h265 hw
        if (mDecodeMode == 11) {
            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() != 0) {
                if (!m264HwDecodeFailed) {
                    useHwDecode |= 1;
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "app lifecycle h264 already hw decode failed. not try");
                }
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "device in h264 blacklist. " + Build.BRAND + "_" + Build.MODEL);
            }

            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265() != 0) {
                if (!m265HwDecodeFailed) {
                    useHwDecode |= 2;
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "app lifecycle h265 already hw decode failed. not try");
                }
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "device in h265 blacklist. " + Build.BRAND + "_" + Build.MODEL);
            }
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "hw decode flag: 0b" + Integer.toBinaryString(useHwDecode));

        // Without a control, the flag is only logged: mHwDecode is not updated and no stat is
        // sent.
        if (playerControl == null) {
            return;
        }

        boolean b_hwdecode = useHwDecode != 0;
        if (!TextUtils.isEmpty(sessionId)) {
            String strDecodeInfo = "b_hwdecode=" + ((b_hwdecode) ? '1' : '0');
            Stats.notifyCommonStat(sessionId, "decodemd", 402, 0, strDecodeInfo);
        }

        mHwDecode = (useHwDecode != 0);
        playerControl.setUseHwDecoderPriority(useHwDecode, mHwDecodeType, packageName);
    }

    private void setupTransferSeiBridge(long playerId) {
        if (mPlayerControl == null || playerId == 0) {
            return;
        }
        {
            final JTranserSEIUIDecodeNotify notify = new JTranserSEIUIDecodeNotify() {
                @Override
                public void onTransferSEINotify(String uuid, ByteBuffer byteBuffer, int len, boolean reliable) {
                    // Notifications are dropped when no listener is set or the player handle is 0.
                    if (m_transferSEIListener != null) {
                        int handle = QHVCPlayer.this.getHandle();
                        if (handle != 0) {
                            m_transferSEIListener.onTransferSeiDecode(
                                    handle,
                                    uuid, byteBuffer, len, reliable);
                        }
                    }
                }
            };

            int retTransferSei = mPlayerControl.setTransferSEIDecodeCb(playerId
                    , notify
            );
            if (retTransferSei != 0) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "setTransferSEIDecodeCb failed ret=" + retTransferSei + " playerId=" + playerId);
            }
        }

        // register transfer sei by uuid on start
        synchronized (mTransferSeiRegisters) {
            for (TransferSeiRegisterItem item : mTransferSeiRegisters) {
                int retTransferSei = mPlayerControl.registerTransferSEI(playerId, item.strUUID, item.i_seiType);
                PlayerLogger.i("QHVCPlayer", mObjTag, "registerTransferSEI on start uuid=" + item.strUUID + " ret=" + retTransferSei);
            }
        }
    }
}
