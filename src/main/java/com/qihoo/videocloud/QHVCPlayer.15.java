package com.qihoo.videocloud;

import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.utils.PlayerLogger;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Player that routes native engine callbacks to user listeners. mPlayerLock guards mPlayerControl
 * and mPlayerId, and mHandlerLock is held while the volume listener runs.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private PlayerControl mPlayerControl;
    /**
     * Zero means no native player exists. The buffering-stop handler skips setMute in that case.
     */
    private long mPlayerId = 0;
    private boolean mMute = false;
    private volatile boolean isRecording;

    private class PreStartStatus {
        volatile boolean isInternalReStart = false;
        volatile boolean isNeedStartNativeEngine = true;
        volatile boolean isScheduleSuc = false;
        volatile boolean isCallPrepareAsync = false;
        volatile boolean isAlreadySetSurface = false;

        @Override
        public String toString() {
            return "PreStartStatus{" +
                    "isNeedStartNativeEngine=" + isNeedStartNativeEngine +
                    ", isScheduleSuc=" + isScheduleSuc +
                    ", isCallPrepareAsync=" + isCallPrepareAsync +
                    ", isAlreadySetSurface=" + isAlreadySetSurface +
                    '}';
        }
    }

    /**
     * Holds the user's listeners for one player. Almost every SafeCall drops the event when
     * getHandle() returns 0. Error, prepared and a few info codes are the exceptions.
     */
    static class ListenerInfo {
        QHVCPlayer qhvcPlayer = null;
        private AudioInfo audioInfo = null;
        private IQHVCPlayer.OnBufferingEventListener onBufferingEventListener = null;
        private IQHVCPlayer.onProgressChangeListener onProgressChangeListener = null;
        private IQHVCPlayer.OnBufferingUpdateListener onBufferingUpdateListener = null;
        private IQHVCPlayer.OnCompletionListener onCompletionListener = null;
        private IQHVCPlayer.OnErrorListener onErrorListener = null;
        private IQHVCPlayer.OnInfoListener onInfoListener = null;
        private IQHVCPlayer.OnPreparedListener onPreparedListener = null;
        private IQHVCPlayer.OnSeekCompleteListener onSeekCompleteListener = null;
        private IQHVCPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = null;
        private IQHVCPlayer.OnRealBufferingEventListener onRealBufferingEventListener = null;

        private IQHVCPlayerAdvanced.OnUserDefinedDataListener onUserDefinedDataListener = null;
        private volatile IQHVCPlayerAdvanced.OnAudioPCMListener onAudioPCMListener = null;
        private long onAudioVolumePeriod = 0;
        private IQHVCPlayerAdvanced.OnAudioVolumeListener onAudioVolumeListener = null;
        private IQHVCPlayerAdvanced.OnPlayerNetStatsListener onPlayerNetStatsListener = null;
        public IQHVCPlayerAdvanced.OnPacketListener onPacketListener = null;
        public IQHVCPlayerAdvanced.PerfStatListener perfStatListener = null;
        public IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener onCustomizeSeiMetaListener = null;

        public IQHVCPlayerAdvanced.OnSeiMetaListener onSeiMetaListener = null;
        public IQHVCPlayer.OnCodecSwitchListener onCodecSwitchListener = null;

        public ListenerInfo(QHVCPlayer qhvcPlayer) {
            this.qhvcPlayer = qhvcPlayer;
        }

        /**
         * Returns 0 when no player is attached, and callers treat 0 as "no handle".
         */
        private int getHandle() {
            if (qhvcPlayer != null) {
                return qhvcPlayer.getHandle();
            }

            return 0;
        }

        private void onAudioVolumeSafeCall(int volume) {
            int uid = getHandle();
            if (uid == 0) {
                return;
            }

            if (qhvcPlayer == null) {
                return;
            }

            // The volume listener is read and invoked under the player's mHandlerLock, so it runs
            // while no other holder of that lock is active.
            qhvcPlayer.mHandlerLock.lock();
            try {
                if (onAudioVolumeListener != null) {
                    onAudioVolumeListener.onAudioVolume(uid, volume);
                }
            } finally {
                qhvcPlayer.mHandlerLock.unlock();
            }
        }

        private void onAudioFrameDataSafeCall(int codecType, int channelNum, int bitPerSample, ByteBuffer data, long time) {
            // onAudioPCMListener is volatile and is read again before the call, so a listener
            // cleared in between is not invoked.
            if (onAudioPCMListener == null) {
                return;
            }

            int uid = getHandle();
            if (uid == 0) {
                return;
            }

            // Audio info is fetched once per ListenerInfo. The object is kept even when
            // getAudioInfo returns nonzero, so a failed query is logged but not repeated.
            if (audioInfo == null) {
                audioInfo = new AudioInfo();
                int ret = qhvcPlayer.getAudioInfo(audioInfo);
                if (ret != 0) {
                    PlayerLogger.d("QHVCPlayer", "get audio info failed. ret = " + ret);
                }
            }

            if (audioInfo != null) {
                // Rewinds the buffer and caps it at bitPerSample bytes, so the listener reads from
                // index 0 up to that count.
                data.position(0);
                data.limit(bitPerSample);
                if (onAudioPCMListener != null) {
                    onAudioPCMListener.onAudioPCM(uid, codecType, data, time, audioInfo.getChannel(), audioInfo.getSampleRate(), audioInfo.getBitsPerSample());
                }
            }
        }

        private void onBufferingEventStartSafeCall() {
            if (onBufferingEventListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingEventListener.onBufferingStart(uid);
                }
            }

            // Recording is paused while buffering. onBufferingEventStopSafeCall resumes it.
            if (qhvcPlayer.isRecording) {
                qhvcPlayer.pauseRecord();
            }
        }

        private void onBufferingEventProgressSafeCall(int percent) {
            if (onBufferingEventListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingEventListener.onBufferingProgress(uid, percent);
                }
            }
        }

        private void onBufferingEventStopSafeCall() {
            // Reapplies the stored mute flag once buffering ends. Any Throwable is only logged, so
            // the stop listener and record resume still run.
            try {
                qhvcPlayer.mPlayerLock.lock();
                try {
                    // Checked under mPlayerLock so setMute is never sent to a released or missing
                    // native player.
                    if (qhvcPlayer.mPlayerControl != null && qhvcPlayer.mPlayerId != 0) {
                        qhvcPlayer.mPlayerControl.setMute(qhvcPlayer.mMute);
                        PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute=" + qhvcPlayer.mMute);
                    }
                } finally {
                    qhvcPlayer.mPlayerLock.unlock();
                }
            } catch (Throwable e) {
                PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute exception:" + e.toString());
            }

            if (onBufferingEventListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingEventListener.onBufferingStop(uid);
                }
            }

            if (qhvcPlayer.isRecording) {
                qhvcPlayer.resumerRecord();
            }
        }

        private void onBufferingUpdateSafeCall(int percent) {
            if (onBufferingUpdateListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingUpdateListener.onBufferingUpdate(uid, percent);
                }
            }
        }

        private void onCompletionSafeCall() {
            // For VOD, the resolution switch is stopped internally before the completion listener
            // is told.
            if (null != qhvcPlayer && qhvcPlayer.isVod()) {
                qhvcPlayer.switchResolutionStopInternal(-100);
            }
            if (onCompletionListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onCompletionListener.onCompletion(uid);
                }
            }
        }

        private boolean onErrorSafeCall(int what, int extra) {
            if (onErrorListener != null) {
                // Unlike the other callbacks, the handle is passed even when it is 0. Returns
                // false when no listener is set.
                return onErrorListener.onError(getHandle(), what, extra);
            }
            return false;
        }

        private void onInfoSafeCall(int what, int extra) {
            if (onInfoListener != null) {
                int uid = getHandle();
                // Info codes 2010, -800 and -799 are delivered even without a handle, and then uid
                // is 0.
                if (uid != 0 || what == 2010 || what == -800 || what == -799) {
                    onInfoListener.onInfo(uid, what, extra);
                }
            }
        }

        private void onPreparedSafeCall() {
            // Delivered without any handle check.
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        }

        private void onSeekCompleteSafeCall() {
            // The seek is counted in stats even when no listener is set or the handle is 0.
            qhvcPlayer.statsCount("seek");
            if (onSeekCompleteListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onSeekCompleteListener.onSeekComplete(uid);
                }
            }
        }

        private void onVideoSizeChangedSafeCall(int width, int height) {
            if (onVideoSizeChangedListener != null) {
                int uid = getHandle();
                if (uid == 0) {
                    return;
                }

                // Logged only when a listener exists and the handle is nonzero.
                PlayerLogger.i("QHVCPlayer", "onVideoSizeChangedSafeCall"  + width + " " + height);
                onVideoSizeChangedListener.onVideoSizeChanged(uid, width, height);
            }
        }

        private void onUserDefinedDataSafeCall(byte[] content) {
            if (onUserDefinedDataListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onUserDefinedDataListener.onUserDefinedData(uid, content);
                }
            }
        }

        private void onPlayerNetStatsSafeCall(long cdn_bytes, long cdn_net_speed, long download_speed,
                                              long play_pos, long buffer_pos, long buffer_duration,
                                              long video_cache_frames, long audio_cache_frames, long video_cache_duration) {
            if (onPlayerNetStatsListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onPlayerNetStatsListener.onPlayerNetStats(uid, cdn_bytes, cdn_net_speed, download_speed,
                            play_pos, buffer_pos, buffer_duration, video_cache_frames,
                            audio_cache_frames, video_cache_duration);
                }
            }
        }

        private void onPerfStatSafeCall(Map oPerfDict) {
            if (perfStatListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    perfStatListener.onPerfStat(oPerfDict, uid);
                }
            }
        }

        private void onCustomizeSeiMetaSafeCall(byte[] seiMetaData, byte[] uuid) {
            if (onCustomizeSeiMetaListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onCustomizeSeiMetaListener.onCustomizeSeiMeta(uid, seiMetaData, uuid);
                }
            }
        }

        private void setOnProgressChangeSafeCall(int curduration, int totalduration) {
            if (onProgressChangeListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onProgressChangeListener.onProgressChange(uid, curduration, totalduration);
                }
            }
        }

        private void onCodecSwitchSafeCall(int codecType) {
            if (onCodecSwitchListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onCodecSwitchListener.onCodecSwitch(uid, codecType);
                }
            }
        }
    }

    /**
     * Pairs a SEI UUID string with its SEI type.
     */
    private static class TransferSeiRegisterItem {
        String strUUID;
        int i_seiType;
    }

    /**
     * Plain holder for one engine message: the player id, a command, two long parameters and an
     * int user value.
     */
    public static class PlayerMsg {
        public long playerId;
        public int command;
        public long para1;
        public long para2;
        public int user;

        public PlayerMsg(long id, int c, long p1, long p2, int u) {
            playerId = id;
            command = c;
            para1 = p1;
            para2 = p2;
            user = u;
        }
    }

    /**
     * Source-only retention, so the annotation is dropped at compile time and serves only
     * source-level checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StatsKey {
    }

    /**
     * Source-only retention, like StatsKey.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerState {
    }

    public class P2pTaskInfo {
        public long downSpeed;                       // 当前下载速度
        public long p2pDownSpeed;                    // 当前点对点下载速度
        public long cdnDownSpeed;                    // 当前CDN下载速度
        public long p2pDownSize;                     // 点对点下载总大小
        public long cdnDownSize;                     // CDN下载总大小
        public long cachedSize;                      // 已缓存大小
        public long totalSize;                       // 资源总大小
        public boolean cacheFinish;                  // 是否已缓存完成

        @Override
        public String toString() {
            return "TaskInfo{" +
                    "downSpeed=" + downSpeed +
                    ", p2pDownSpeed=" + p2pDownSpeed +
                    ", cdnDownSpeed=" + cdnDownSpeed +
                    ", p2pDownSize=" + p2pDownSize +
                    ", cdnDownSize=" + cdnDownSize +
                    ", cachedSize=" + cachedSize +
                    ", totalSize=" + totalSize +
                    ", cacheFinish=" + cacheFinish +
                    '}';
        }
    }
}
