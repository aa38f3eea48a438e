package com.qihoo.videocloud;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.utils.JStatInfo;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityDrawer;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityEffect;
import com.qihoo.videocloud.model.QualityEffect;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Player facade that forwards settings to a PlayerControl and a native player id, and keeps
 * listener state in mListenerInfo.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
	private String mObjTag = "";

	private final ReentrantLock mPlayerLock = new ReentrantLock();
	private final ReentrantLock mHandlerLock = new ReentrantLock();

	/**
	 * Zero means no native player yet; calls that need one skip or fail while it is zero.
	 */
	private long mPlayerId = 0L;

	private PlayerControl mPlayerControl;

	private ListenerInfo mListenerInfo;

	private volatile boolean isResolutionAdapt;
	private int mReturnProto = 8;

	private boolean enableQualityFilter;

	private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityEffects;

	private PlayerSettings mPlayerSettings = null;
	private JStatInfo m_statInfo;
	
	private int mPlayMode = 1;
	private float mPlayBackRate = 1.0F;

	private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

	private OnTransferSeiDecodeListener m_transferSEIListener;

	private boolean mScreenOnWhilePlaying;

	private QHVCSubtitleManager mQHVCSubtitleManager;

	QHVCPlayMonitor mPlayMonitor;

	QHVCResolutionMgr mResolutionMgr;

	/**
	 * Only ever assigned a value of at least 1000 ms, by setOnDelayListener.
	 */
	private int delay_report_interval_ms;

	private volatile DelayListener delayCallBackListener;

	private volatile DataCallBackListener dataCallBackListener;
	private int mExpectWidth;
	private int mExpectHeight;
	private int mExpectFps;
	private Map<String, Object> mExpectOption;

	private int perfStatSecond;

	@Override
	public void setOnCompletionListener(OnCompletionListener completionListener) {
		mListenerInfo.onCompletionListener = completionListener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		mListenerInfo.onPreparedListener = preparedListener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
		mListenerInfo.onBufferingUpdateListener = bufferingUpdateListener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener infoListener) {
		mListenerInfo.onInfoListener = infoListener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
		mListenerInfo.onVideoSizeChangedListener = videoSizeChangedListener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener errorListener) {
		mListenerInfo.onErrorListener = errorListener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
		mListenerInfo.onSeekCompleteListener = seekCompleteListener;
	}


	@Override
	public void setOnAudioPCMListener(OnAudioPCMListener onAudioPCMListener) {
		PlayerLogger.i("QHVCPlayer", mObjTag, "call setOnAudioPCMListener = " + onAudioPCMListener);

		// Clearing when no listener is set does nothing, so a null here never stops a recording it
		// did not start.
		if (onAudioPCMListener == null) {
			if (mListenerInfo.onAudioPCMListener != null) {
				// Recording is stopped before the listener is cleared.
				stopRecordAAC();
				mListenerInfo.onAudioPCMListener = onAudioPCMListener;
			}
		} else {
			// A new listener replaces any previous one and recording is started again, even if one
			// was already running.
			mListenerInfo.onAudioPCMListener = onAudioPCMListener;
			startRecordAAC();
		}
	}

	@Override
	public int setOnAudioVolumeListener(OnAudioVolumeListener listener, long period) {
		PlayerLogger.i("QHVCPlayer", mObjTag, "setOnAudioVolumeListener listener=" + listener + " period=" + period);
		// Volume reporting is live-only; other streams get 1007 and the listener is left
		// unchanged.
		if (!isLive()) {
			PlayerLogger.w("QHVCPlayer", mObjTag, "only support live!");
			return 1007;
		}

		// Handler messages are updated under mHandlerLock so that setting and clearing cannot
		// interleave.
		mHandlerLock.lock();
		try {
			if (listener != null && period > 0) {
				mListenerInfo.onAudioVolumeListener = listener;
				mListenerInfo.onAudioVolumePeriod = period;
				// Any pending 107 is removed before sending, so at most one is queued after this
				// call.
				removeHandlerMsg(107);
				sendMsg(107);
			} else {
				mListenerInfo.onAudioVolumeListener = null;
				mListenerInfo.onAudioVolumePeriod = 0L;
				removeHandlerMsg(107);
			}
		} finally {
			mHandlerLock.unlock();
		}
		return 0;
	}

	// 切换分辨率回调
	private volatile QHVCSwitchResolutionListener switchResolutionListener;

	@Override
	public void setOnFrameDateCallBack(int width,int height,int fps, Map<String, Object> option, DataCallBackListener datacallbacklistener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setOnFrameDateCallBack width=" + width + ",height=" + height + ",fps=" + fps + ",dataCallBackListener=" + datacallbacklistener);
		dataCallBackListener = datacallbacklistener;
		// The request is stored even without a player, so it can be applied once mPlayerId is set.
		mExpectWidth = width;
		mExpectHeight = height;
		mExpectFps = fps;
		mExpectOption = option;
		if (mPlayerId != 0) {

			// Decoder mode 10 delivers frames from the native player; other modes go through the
			// EGL surface, and without a surface nothing is forwarded.
			if (getDecoderMode() == 10) {
				if (datacallbacklistener != null) {
					PlayerLogger.i("QHVCPlayer", mObjTag,"setFrameDataCallBack");
					JPlayer.setFrameDataCallBack(mPlayerId, mExpectWidth, mExpectHeight, mExpectFps, mExpectOption);

				} else {
					PlayerLogger.i("QHVCPlayer", mObjTag,"cancelFrameDataCallBack");
					JPlayer.cancelFrameDataCallBack(mPlayerId);
				}
			} else if (mSurfaceTextureEGLSurface != null) {
				int paramFrameType = 0;
				if (mExpectOption.containsKey("callback_param_frame_type")) {
					paramFrameType = (Integer) mExpectOption.get("callback_param_frame_type");
				}
				mSurfaceTextureEGLSurface.setOnDataCallBackListener(datacallbacklistener, mExpectWidth, mExpectHeight, paramFrameType, mExpectFps);
			}
		}
	}

	@Override
	public void setOnDelayListener(int report_interval_ms,DelayListener delaycallbacklistener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setOnDelayCallBack report_interval_ms=" + report_interval_ms + ",delayCallBackListener=" + delaycallbacklistener);
		delayCallBackListener = delaycallbacklistener;
		// Intervals under 1000 ms are ignored and the previous interval is kept, but the listener
		// is still replaced.
		if (report_interval_ms >= 1000)
			delay_report_interval_ms = report_interval_ms;
	}

	@Override
	public void setOnPerfStatListener(int nSecond, PerfStatListener perfstatlistener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setOnPerfStatListener nSecond=" + nSecond + ",perfStatListener=" + perfstatlistener);
		mListenerInfo.perfStatListener = perfstatlistener;
		perfStatSecond = nSecond;
	}

	@Override
	public int setPlayBackRate(float rate) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setPlayBackRate rate=" + rate);
		boolean setSucc = false;

		mPlayerLock.lock();
		try {
			// Without a player the rate is not stored and 1007 is returned.
			if (mPlayerControl == null || mPlayerId == 0) {
				setSucc = false;
			} else {
				mPlayBackRate = rate;
				if (mReturnProto == 2 && mSurfaceTextureEGLSurface != null) {
					setSucc = true;
					// For proto 2 the rate change and the codec flush happen under the GL thread
					// manager's monitor, so the GL thread cannot run between them.
					synchronized (mSurfaceTextureEGLSurface.getGLThreadManager()) {
						mPlayerControl.setPlayBackRate(rate);
						mSurfaceTextureEGLSurface.notifyMediaCodecFlush();
						PlayerLogger.i("QHVCPlayer", mObjTag,"setPlayBackRate rate=" + rate + " mReturnProto == Constants.EProto.EPROTO_RELAY");
					}
				} else {
					setSucc = true;
					mPlayerControl.setPlayBackRate(rate);
				}
			}
		} finally {
			mPlayerLock.unlock();
		}
		// Runs after the player lock is released; any successful rate change stops a resolution
		// switch with reason -6.
		if (setSucc) {
			switchResolutionStopInternal(-6);

			if (mPlayMonitor != null) {
				mPlayMonitor.stat(7, 0, 0, rate);
			}
		}
		return setSucc ? 0 : 1007;
	}

	@Override
	public void setQualityFilter(QualityEffect effect) {
		// All quality filter calls do nothing unless enableQualityFilter is set.
		if (!enableQualityFilter) {
			PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter useQualityFilter is not open");
			return;
		}

		int type = effect.getType();

		// Type 0 is rejected and the current filters are left unchanged.
		if (type == 0) {
			PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter effect type cannot be null");
			return;
		}

		QHVCEditQualityEffect tempEffect = new QHVCEditQualityEffect(type);
		float intensity = effect.getIntensity();
		tempEffect.setIntensity(intensity);

		// A LUT effect is dropped unless its image file exists.
		if (QHVCEditQualityDrawer.isLutShader(type)) {
			String lutPath = tempEffect.getPath();
			PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter the lut path=" + lutPath);
			if (lutPath == null || !new File(lutPath).exists()) {
				PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter the lut effect image is not exist");
				return;
			}
		}

		// Keyed by type, so a new effect replaces the earlier one of the same type; the whole map
		// is then pushed to the surface.
		qualityEffects.put(type, tempEffect);

		if (mSurfaceTextureEGLSurface != null) {
			mSurfaceTextureEGLSurface.setQualityFilters(qualityEffects);
		}
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"ScreenOnWhilePlaying=" + screenOn);
		this.mScreenOnWhilePlaying = screenOn;
	}

	@Override
	public void setStatInfo(JStatInfo info) {
		// Copies into the existing stat object; null is ignored.
		if(null != info) {
			m_statInfo.copy(info);
		}
	}


	@Override
	public void setStatDevice(String device) {
		if(null != mPlayerControl) {
			mPlayerControl.SetStatDevice(device);
		}
	}

	@Override
	public int setResolutionAdapt(boolean isAdapt, final QHVCSwitchResolutionListener listener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"resolution adapt. isAdapt: " + isAdapt);
		// Without a resolution manager nothing changes, but 0 is still returned.
		if (mResolutionMgr != null) {

			// A switch that has already started is stopped before the mode or listener changes.
			if(!mResolutionMgr.isUnStart()) {
				switchResolutionStop("resolution adapt. stop last switch!");
			}

			isResolutionAdapt = isAdapt;
			this.switchResolutionListener = listener;
			if (isAdapt) {
				if (isPlaying()) {
					removeHandlerMsg(109);
					int switch_buffering_first = mPlayerSettings != null ? mPlayerSettings.getSwitch_buffering_first() : 0;
					// Base delay of 3500 ms plus the buffering setting; for example, 500 gives
					// 4000 ms. Only scheduled while playing, and any earlier 109 is removed first.
					int delayTime =  3500 + switch_buffering_first;
					sendMsgDelayed(109, delayTime);
				}
			} else {
				removeHandlerMsg(109);
			}

			if (mPlayMonitor != null) {
				mPlayMonitor.stat(5, 0, 0, null);
			}
		}
		return 0;
	}

	@Override
	public void setOnTransferSeiDecodeListener(OnTransferSeiDecodeListener listener) {
		m_transferSEIListener = listener;
	}

	@Override
	public void setOnCodecSwitchListener(OnCodecSwitchListener listener) {
		mListenerInfo.onCodecSwitchListener = listener;
	}

	@Override
	public void setOnRealBufferingEventListener(OnRealBufferingEventListener listener) {
		mListenerInfo.onRealBufferingEventListener = listener;
	}

	@Override
	public void setOnBufferingEventListener(OnBufferingEventListener listener) {
		mListenerInfo.onBufferingEventListener = listener;
	}

	@Override
	public int setSubtitles(String[] subtitles, int offsetms) {
		// Returns -1 for null or empty input without touching the manager.
		if (subtitles != null && subtitles.length > 0) {
			for (int i = 0; i < subtitles.length; i++) {
				PlayerLogger.i("QHVCPlayer", "setSubtitles" + subtitles[i] + " " + offsetms);
			}

			// The manager is given this player before the subtitles are loaded.
			mQHVCSubtitleManager.setPlayer(this);
			return mQHVCSubtitleManager.setSubtitles(subtitles, offsetms);
		}
		return -1;
	}

	public void setPlayerControlConfig(PlayerControl playerControl, long id, String path) {
		PlayerLogger.i("QHVCPlayer", mObjTag, "set player control config.");
		// A null control or zero id leaves the control unconfigured.
		if (playerControl == null || id == 0) {
			return;
		}

		setUseHw(playerControl, path);
		setUseQy265dec(playerControl, id, false);
		setUseLent265dec(playerControl, id, false);
		playerControl.setStreamType(cStreamType());
		playerControl.setPlayMode(mPlayMode);
	}



	@Override
	public void setOnPacketListener(final OnPacketListener onPacketListener) {
		mListenerInfo.onPacketListener = onPacketListener;
	}

	@Override
	public void setOnUserDefinedDataListener(final OnUserDefinedDataListener listener) {
		mListenerInfo.onUserDefinedDataListener = listener;
	}

	@Override
	public void setOnPlayerNetStatsListener(final OnPlayerNetStatsListener listener) {
		mListenerInfo.onPlayerNetStatsListener = listener;
	}

	@Override
	public void setOnCustomizeSeiMetaListener(final OnCustomizeSeiMetaListener listener) {
		mListenerInfo.onCustomizeSeiMetaListener = listener;
	}

	@Override
	public void setOnSeiMetaListener(final OnSeiMetaListener listener) {
		mListenerInfo.onSeiMetaListener = listener;
	}

	@Override
	public void setOnProgressChangeListener(onProgressChangeListener onProgressChangeListener) {
		mListenerInfo.onProgressChangeListener = onProgressChangeListener;
	}
}
