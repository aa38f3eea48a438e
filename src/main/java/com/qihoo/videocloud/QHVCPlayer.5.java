package com.qihoo.videocloud;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.view.QHVCTextureView;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Player facade that also acts as the callback for its PlayerControl. A resolution switch swaps in
 * a second PlayerControl under mPlayerLock and moves the callback, display handle and session to
 * it.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    // player_control
    private PlayerControl mPlayerControl;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    private String  mObjTag = "";
    private String  mChannelId;
    private volatile int mCurrentState = 0;
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private long    mPlayerId = 0;
    private volatile boolean mHwDecode = false;
    private String  mSessionId;
    private int     mPlayMode = 1;

    private NetHelper mNetHelper;
    private String[]    mSource;
    private String[]    mSourceRids;
    private volatile int mSourceIndex;
    /**
     * Index of the pending source; it is copied into mSourceIndex only when a resolution switch
     * completes.
     */
    private volatile int mSourceIndexCache;
    private String      mSn;

    private String  mPlayUrl;
    private ILiveCloudDisplay mCurrentDisplay;
    private boolean mMute = false;

    private boolean mInBackground = false; // 是否在后台 自动切换时需要根据该值

    private int videoWidth;
    private int videoHeight;

    private volatile boolean isRecording;
    private ByteBuffer mAACByteBuffer = null;
    private String mPlayScene;
    private QHVCSdkConfig mConfig;
    private int mPlayType;
    private long mAverageBitrate;
    private long mAudioBitrate;
    private long mAverageFps;
    Map<String, Object> mMediaInfoMap;
    Map<String, Object> mStatsMap;

    /**
     * Passed to onFrameAvailable to make the EGL surface produce a snapshot frame.
     */
    private SurfaceTexture mSurfaceTextCache;

    /**
     * Only states 3 and 4 allow a snapshot; any other state reports error 1007 synchronously, on
     * the caller's thread.
     */
    private void snapshotWithSwapSurface(final QHVCSnapshotListener l) {
        if (mCurrentState != 3
                && mCurrentState != 4) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface state=" + mCurrentState);
            l.onError(1007, "当前播放器状态无效");
            return;
        }

        if (mSurfaceTextureEGLSurface != null) {
            // The listener must be registered before onFrameAvailable below fires, or the
            // triggered frame would have no listener to report to.
            mSurfaceTextureEGLSurface.snapshot(new SurfaceTextureEGLSurface.SurfaceTextureSnapshotListener() {
                @Override
                public void onError(final int errCode, final String errMsg) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface err="+errCode+", msg="+errMsg);
                    // Results are handed back through postMsg, so the listener does not run on the
                    // EGL callback thread.
                    postMsg(new Runnable() {
                        @Override
                        public void run() {
                            l.onError(errCode, errMsg);
                        }
                    });
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface bitmap="+bitmap);
                    long st = System.currentTimeMillis();
                    Matrix matrix = null;
                    if (mCurrentDisplay != null && mCurrentDisplay instanceof View) {
                        matrix = getTransformMatrix((View) mCurrentDisplay);
                    } else {
                        matrix = getTransformMatrix(null);
                    }
                    // With no matrix the raw EGL bitmap is delivered untransformed.
                    if (matrix != null) {
                        bitmap = Bitmap.createBitmap(bitmap
                                , 0, 0, bitmap.getWidth(), bitmap.getHeight()
                                , matrix, true);
                    }

                    PlayerLogger.d("QHVCPlayer", mObjTag, "snapshot egl_surface transform bitmap=" + bitmap
                            + ", time=" + (System.currentTimeMillis() - st));
                    PlayerLogger.d("QHVCPlayer", mObjTag, "snapshot egl_surface scale bitmap=" + bitmap
                            + ", time=" + (System.currentTimeMillis() - st));
                    final Bitmap finalBitmap = bitmap;
                    postMsg(new Runnable() {
                        @Override
                        public void run() {
                            l.onSuccess(finalBitmap);
                        }
                    });
                }
            });

            // 触发截图
            mSurfaceTextureEGLSurface.onFrameAvailable(mSurfaceTextCache);
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface not support");
            l.onError(1007, null);
        }
    }

    /**
     * Returns false without calling the listener when the display is not a TextureView or no
     * bitmap could be made; true means onSuccess has been posted.
     */
    private boolean snapshotWithTextureView(final QHVCSnapshotListener l) {
        if (mCurrentDisplay == null
                || !(mCurrentDisplay instanceof TextureView)) {
            return false;
        }

        int w = videoWidth;
        int h = videoHeight;
        int rotate = getRotate();
        PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot video source rotate="+rotate);
        // For a 90 or 270 property rotation the capture size is swapped, so a 1280x720 video is
        // read as a 720x1280 bitmap.
        if (getPropertyRotate() == 90 || getPropertyRotate() == 270) {
            w = videoHeight;
            h = videoWidth;
        }
        TextureView view = (TextureView) mCurrentDisplay;
        long st = System.currentTimeMillis();
        final Bitmap bitmap = view.getBitmap(w, h);
        if (bitmap != null) {
            // The rotation from getRotate is then applied to the captured bitmap.
            Bitmap out = rotaingBitmap(rotate, bitmap);
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot texture_view bitmap=" + out + ", time=" + (System.currentTimeMillis() - st));
            if (out != null) {
                final Bitmap finalBitmap = out;
                postMsg(new Runnable() {
                    @Override
                    public void run() {
                        l.onSuccess(finalBitmap);
                    }
                });
                return true;
            }
        }
        return false;
    }

    private void startRecordAAC() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "startRecordAAC");
        // The 40960-byte direct buffer is allocated once and reused across recordings until
        // stopRecordAAC drops it.
        if ( mAACByteBuffer == null){
            mAACByteBuffer = ByteBuffer.allocateDirect(40960);   //40k buffer
        }
        try {
            // With no player control or a zero player id, recording is silently not started.
            if (null != mPlayerControl && 0 != mPlayerId) {
                mPlayerControl.startRecordAAC(mAACByteBuffer, 40960, System.currentTimeMillis());
            }
        }catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        }

    }

    private void stopRecordAAC() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "stopRecordAAC");
        try {
            if (null != mPlayerControl && 0 != mPlayerId) {
                mPlayerControl.stopRecordAAC();
            }
            // Cleared even when no native recording ran, so the next start allocates a new buffer.
            mAACByteBuffer = null;
        }catch (Exception e){
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        }
    }

    /**
     * Increments a per-key counter, starting at 1; does nothing before mStatsMap exists. A
     * non-Integer value under the key throws ClassCastException.
     */
    private void statsCount(String key) {
        if (mStatsMap != null) {
            Integer exists = (Integer) mStatsMap.get(key);
            if (exists != null) {
                int count = exists + 1;
                mStatsMap.put(key, count);
            } else {
                mStatsMap.put(key, 1);
            }
        }
    }

    private void statsLiveFixedTime() {
        Map<String, String> infoMap = new HashMap<>();

        Map<String, Object> mediaInfoMap = getMediaInformation();
        // With no media info the event is still sent, but with an empty map.
        if (mediaInfoMap != null && !mediaInfoMap.isEmpty()) {
            infoMap.put("vbr", Long.toString(mAverageBitrate));
            infoMap.put("abr", Long.toString(mAudioBitrate));

            Integer fpsValue = (Integer) mediaInfoMap.get("video_fps");
            // Reported fps of zero or less falls back to the running average.
            if (fpsValue != null && fpsValue > 0) {
                infoMap.put("fps", fpsValue.toString());
            } else {
                infoMap.put("fps", Long.toString(mAverageFps));
            }

            Integer vw = (Integer) mediaInfoMap.get("video_width");
            Integer vh = (Integer) mediaInfoMap.get("video_height");
            if (vw != null && vh != null) {
                infoMap.put("wh", vw.toString() + "x" + vh.toString());
            } else {
                infoMap.put("wh", "0x0");
            }

            String vformat = (String) mediaInfoMap.get("video_format");
            if (vformat != null) {
                infoMap.put("codec", vformat);
            } else {
                infoMap.put("codec", "unknown");
            }
        }
        // Bitrates here are sent as stored, unlike the session-stop report, which divides the
        // average bitrate by 1000.
        Stats.notifyCommonStat(mSessionId, "live_info", 411, 0, infoMap);

    }

    private void statsSessionStart(@NonNull String url) {
        Map<String, String> extra = new HashMap<>();
        extra.put("module", "player");
        extra.put("sdk_ver", QHVCPlayer.getVersion());
        extra.put("so_ver", QHVCPlayer.getNativeVersion());
        extra.put("playtype", String.valueOf(mPlayType));
        // playscene is only sent when set and non-empty.
        if(!TextUtils.isEmpty(mPlayScene)) {
            extra.put("playscene", mPlayScene);
        }
        Stats.sessionStart(url, mConfig.getUserId(), mChannelId, mConfig.getNetworkType(), mSn, extra);
    }

    /**
     * Builds the session-stop report. Every known key gets a default ("0", "0x0" or "") when
     * missing or not of the expected type, so the report always has the same fields for each map
     * that is present.
     */
    public static void statsSessionStop(@NonNull String sessionId, boolean isBackPress
            , boolean isHardware, Map<String, Object> mediaInfoMap, Map<String, Object> statsMap
            , long averageBitrate, long averageFps) {
        Map<String, String> infoMap = new HashMap<>();
        // du|vbr|abr|codec|fps|wh|
        if (mediaInfoMap != null) {
            Object du = mediaInfoMap.get("video_duration");
            if (du != null && (du instanceof Integer)) {
                infoMap.put("du", du.toString());
            } else {
                infoMap.put("du", "0");
            }

            Object vbr = mediaInfoMap.get("bitrate");
            if ( vbr != null && (vbr instanceof Integer) && (Integer)vbr > 0) {
                infoMap.put("vbr", vbr.toString());
            } else {
                // Falls back to the average, e.g. 1500000 becomes "1500".
                infoMap.put("vbr", Long.toString(averageBitrate / 1000));
            }
            Object abr = mediaInfoMap.get("audio_bitrate");
            if ( abr != null && (abr instanceof Integer) && (Integer)abr > 0) {
                infoMap.put("abr", abr.toString());
            } else {
                infoMap.put("abr", "0");
            }
            Object fpsValue = mediaInfoMap.get("video_fps");
            if (fpsValue != null && (fpsValue instanceof Integer) && (Integer)fpsValue > 0) {
                infoMap.put("fps", fpsValue.toString());
            } else {
                infoMap.put("fps", Long.toString(averageFps));
            }
            Object vw = mediaInfoMap.get("video_width");
            Object vh = mediaInfoMap.get("video_height");
            if (vw != null && vh != null && vw instanceof Integer && vh instanceof Integer) {
                infoMap.put("wh", vw.toString() + "x" + vh.toString());
            } else {
                infoMap.put("wh", "0x0");
            }
            Object vformat = mediaInfoMap.get("video_format");
            if (vformat != null && (vformat instanceof String)) {
                infoMap.put("codec", vformat.toString());
            } else {
                infoMap.put("codec", "");
            }
        }

        // seek|rec|seq|sra|srm|swi_er
        if (statsMap != null) {
            Object seek = statsMap.get("seek");
            if (seek != null && seek instanceof Integer) {
                infoMap.put("seek", seek.toString());
            } else {
                infoMap.put("seek", "0");
            }
            Object rec = statsMap.get("rec");
            if (rec != null && rec instanceof Integer) {
                infoMap.put("rec", rec.toString());
            } else {
                infoMap.put("rec", "0");
            }
            Object recEr = statsMap.get("rec_er");
            if (recEr != null && recEr instanceof Integer) {
                infoMap.put("rec_er", recEr.toString());
            } else {
                infoMap.put("rec_er", "0");
            }

            // On back press the sequence is reported as "last" instead of the counter.
            if (!isBackPress) {
                Object seq = statsMap.get("seq");
                if (seq != null && seq instanceof Integer) {
                    infoMap.put("seq", seq.toString());
                } else {
                    infoMap.put("seq", "0");
                }
            } else {
                infoMap.put("seq", "last");
            }

            Object sra = statsMap.get("sra");
            if (sra != null && sra instanceof Integer) {
                infoMap.put("sra", sra.toString());
            } else {
                infoMap.put("sra", "0");
            }
            Object sraEr = statsMap.get("sra_er");
            if (sraEr != null && sraEr instanceof Integer) {
                infoMap.put("sra_er", sraEr.toString());
            } else {
                infoMap.put("sra_er", "0");
            }

            Object srm = statsMap.get("srm");
            if (srm != null && srm instanceof Integer) {
                infoMap.put("srm", srm.toString());
            } else {
                infoMap.put("srm", "0");
            }
            Object srmEr = statsMap.get("srm_er");
            if (srmEr != null && srmEr instanceof Integer) {
                infoMap.put("srm_er", srmEr.toString());
            } else {
                infoMap.put("srm_er", "0");
            }

            // swi_er is reported once and then removed so the next session does not repeat it; a
            // map that cannot be modified keeps the value.
            Object swiEr = statsMap.get("swi_er");
            if (swiEr != null && swiEr instanceof Integer) {
                infoMap.put("swi_er", swiEr.toString());
                try {
                    statsMap.remove("swi_er");
                } catch (UnsupportedOperationException ignore) {

                }
            }
        }
        if (isHardware) {
            infoMap.put("hw", "1");
        } else {
            infoMap.put("hw", "0");
        }

        Stats.sessionStop(sessionId, infoMap);
    }

    private void statsSwitch(boolean autoSwitch, String extraInfo) {
        Map<String, String> infoMap = new HashMap<>();
        if (autoSwitch) {
            infoMap.put("sw_auto", "1");
        } else {
            infoMap.put("sw_auto", "0");
        }
        infoMap.put("sw_fg", extraInfo);
        Stats.notifyCommonStat(mSessionId, "switch", 410, 0, infoMap);
    }

    QHVCResolutionMgr mResolutionMgr;
    QHVCPlayMonitor mPlayMonitor;

    /**
     * Runs only while the manager is in switch status 5. Message 110 is removed and status moved
     * to 6 before the attempt, so a failure still leaves status 6 for switchResolutionError to
     * handle.
     */
    private void switchResolutionDo() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "switch resolution do");
        if (mPlayerControl != null
                && mResolutionMgr != null
                && mResolutionMgr.getSwitchStatus() == 5) {
            removeHandlerMsg(110);
            mResolutionMgr.updateStatus(6);
            // A switch is only done while playing in the foreground and not recording; otherwise
            // it is reported as an error.
            if (isPlaying() && !mInBackground && !isRecording) {
                if (switchResolutionDoImpl() == 0) {
                    switchResolutionSuccess(0, mPlayUrl);
                } else {
                    switchResolutionError(-1, "real switch error");
                }
            } else {
                switchResolutionError(-1, "real switch error. invalid state");
            }
        }
    }

    private int switchResolutionDoImpl() {
        // Held for the whole swap; the thread that closes the old player takes the same lock, so
        // close cannot start until this method returns.
        mPlayerLock.lock();
        try {
            Logger.i("QHVCPlayer", mObjTag, "switch resolution begin");
            QHVCResolutionMgr.SecondPlayerInfo secondPlayerInfo = mResolutionMgr.getSecondPlayer();
            long secondPlayerId = secondPlayerInfo.playerId;
            PlayerControl secondPlayerControl = secondPlayerInfo.control;
            int secondPlayerPosition = secondPlayerInfo.position;
            String secondPlayUrl = secondPlayerInfo.url;
            String secondSessionId = secondPlayerInfo.sessionId;
            if (mPlayerControl == null
                    || secondPlayerId == 0
                    || secondPlayerControl == null
                    || secondPlayUrl  == null) {
                return -1;
            }

            if (!isPlaying()) {
                return -1;
            }

            // 再暂停第一个player
            int currentPosition = getCurrentPosition();
            // The first player is muted before pausing so no audio overlaps with the second
            // player; the user's mute setting is restored on the new control.
            boolean isMute = mMute;
            mPlayerControl.setMute(true);
            mPlayerControl.pause(-1);

            // 暂停surface渲染
            if (mCurrentDisplay instanceof QHVCTextureView) {
                ((QHVCTextureView) mCurrentDisplay).pauseSurface();
            }

            // The old session's stats are closed and the averages reset so they are not carried
            // into the second player's session.
            if (!TextUtils.isEmpty(mSessionId)) {
                statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap
                        , mAverageBitrate, mAverageFps);
                mAverageBitrate = 0;
                mAudioBitrate = 0;
                mAverageFps = 0;
            }

            final PlayerControl cacheFirstPlayerCtrl = this.mPlayerControl;
            // 切换播放器
            mPlayerControl = secondPlayerControl;
            // The callback is cleared and then set to this on the second control, so it only
            // reports to this player after the swap.
            mPlayerControl.setCallback(null);
            mPlayerId = secondPlayerId;
            mPlayerControl.setCallback(this);
            this.mSessionId = secondSessionId;


            // 恢复播放器设置
            mCurrentDisplay.setHandle(secondPlayerId);
            setPlayMode(this.mPlayMode);
            mPlayUrl = secondPlayUrl;
            mPlayerControl.setMute(isMute);
            mMute = isMute;
            this.mSourceIndex = this.mSourceIndexCache;
            if (this.mSourceRids != null
                    && this.mSourceIndex >= 0 && this.mSourceIndex < this.mSourceRids.length) {
                mSn = mSource[this.mSourceIndex];
            }
            if (mNetHelper != null && this.mSourceRids != null
                    && this.mSourceIndex >= 0 && this.mSourceIndex < this.mSourceRids.length) {
                mNetHelper.setDataSource(mSourceRids[mSourceIndex], mSource[mSourceIndex]);
            }
            // State is set before start() so the player counts as playing on the new control.
            mCurrentState = 4;
            start();

            // The second player is only re-sought when it drifts more than 200 ms from where the
            // first stopped, e.g. 10000 vs 10350 seeks back to 10000, while 10150 is left as is.
            if (currentPosition >= 0) {
                int seekPos = secondPlayerPosition - currentPosition;
                int offsetSeekPosThreshold = 200;
                if (Math.abs(seekPos) > offsetSeekPosThreshold) {
                    Logger.e("QHVCPlayer", mObjTag, "do seekTo. position: " + currentPosition
                            + " second player position: " + secondPlayerPosition
                            + " diff: " + seekPos);
                    mPlayerControl.seekTo(currentPosition, true);
                }
            }

            // 恢复surface渲染
            if (mCurrentDisplay instanceof QHVCTextureView) {
                ((QHVCTextureView) mCurrentDisplay).resumeSurface();
            }

            // The second control starts in foreground mode, so background mode must be reapplied.
            if (mInBackground) {
                mPlayerControl.setInBackground(mInBackground);
            }

            PlayerLogger.d("QHVCPlayer", mObjTag, "second player playing... index = " + mSourceIndex);

            // 释放第一个player
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mPlayerLock.lock();
                    try {
                        if(cacheFirstPlayerCtrl != null) {
                            PlayerLogger.d("QHVCPlayer", mObjTag, "release switch. first player close: " + String.valueOf(cacheFirstPlayerCtrl));
                            cacheFirstPlayerCtrl.close(0);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
            }).start();
            Logger.i("QHVCPlayer", mObjTag, "switch resolution end");
        } finally {
            mPlayerLock.unlock();
        }
        return 0;
    }

    private void switchResolutionError(int ret, String errmsg) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution failed. " + ret + " " + errmsg);

        if (mResolutionMgr != null
                && !mResolutionMgr.isUnStart()) {

            // Only a switch that had started is stopped, with code -100.
            switchResolutionStopInternal(-100);
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, -1, 0
                    , null);
        }
    }

}
