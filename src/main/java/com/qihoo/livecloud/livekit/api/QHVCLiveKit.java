package com.qihoo.livecloud.livekit.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;

import com.livecloud.jni.LibYuv;
import com.qihoo.faceapi.IQhFaceAuthorizeCallback;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;
import com.qihoo.livecloud.hc.HCCameraSurfaceRenderer;
import com.qihoo.livecloud.hc.HCTextureMovieEncoder;
import com.qihoo.livecloud.livekit.camera.CameraHelper;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Accelerometer;
import com.qihoo.livecloud.tools.BaseToolConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.utils.JStatInfo;
import com.qihoo.makeup.gpu.IQhMakeUpAuthorizeCallback;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class QHVCLiveKit {
    private static String TAG = QHVCLiveKit.class.getSimpleName();
	private static final String VERSION = "0.0.0.0";

    /**
     * Read by setCameraFocusMode: when true, FOCUS_MODE_AUTO is preferred over continuous video
     * focus. It is computed once when the class loads.
     */
    public static boolean bAutoFocus=false;
    static{
    	// The model tests use substring matching, so any model string that contains one of the
    	// listed entries also turns auto focus on.
    	String sModel = android.os.Build.MODEL;
		// 这些机型使用自动对焦
		if(sModel.contains("GT-I9505")||
			sModel.contains("GT-I9506")||
			sModel.contains("GT-I9500")||
			sModel.contains("SGH-I337")||
			sModel.contains("SGH-M919")||
			sModel.contains("SCH-I545")||
			sModel.contains("SPH-L720")||
			sModel.contains("GT-I9508")||
			sModel.contains("SHV-E300")||
			sModel.contains("SCH-R970") ||
			sModel.contains("SM-N900") ||
			sModel.contains("LG-D801"))
		{
			// Needed because "SM-N9008" contains "SM-N900" and passes the outer test. This one
			// model is left with bAutoFocus false.
			if(
					sModel.contains("SM-N9008")
					){

			} else {
				bAutoFocus=true;
			}
		}
    }
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object. release()
     * sets it back to null, so the next getInstance builds a new instance.
     */
    private static volatile QHVCLiveKit mInstance = null;
    protected Context mContext;
    private Activity mCurrentActivty;
    protected GLSurfaceView mGlSurfaceView;
    private boolean isVideoEncodeMirro;
    /**
     * Created and started lazily by updateDirection.
     */
    private Accelerometer acc;
    protected RecorderCallBack mRecorderCallBack;
    private QHVCOutputImageCallBack mOutputImageCallBack;
    protected QHVCMediaSettings mQHVCMediaSettings;
    protected QHVCPublishSettings mQHVCPublishSettings;
    protected QHVCRecorderCallBack mQHVCRecorderCallBack;
    private QHVCCloudPreviewCallback mQHVCCloudPreviewCallback;

    /**
     * Sent as the publish address when the output is not file-only, and used as the sn in
     * getConfig when no sn was set. Both are read during prepare, so set it before prepare.
     */
    protected String rtmpPushAddr = "";
    /**
     * 800 * 768 = 614400. prepare and switchCameraFacing copy it into MediaSettings through
     * transformMediaSettings, and setBitrate replaces it.
     */
    protected int avgBitrate = 800 * 768;
    /**
     * Filled on the first successful open in resetCamera and reused for every later open,
     * including after the facing changes.
     */
    private List<Camera.Size> mCameraSizes = null;
    /**
     * Compare-and-set in releaseCamera lets only one thread run the release sequence at a time. A
     * second caller returns at once instead of waiting.
     */
    private AtomicBoolean releasingCamera = new AtomicBoolean(false);
    /**当前相机类型默认为前置，0为后置*/
    private int mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * 1 or 2 as set by setEncodeMethod. Camera input, renderer construction, publish pause/resume
     * and watermarking all branch on it, so it must be fixed before prepare.
     */
    protected int mEncodeMethod;
    protected String mChannelId = "";
    /**是否开始startPreview*/
    private boolean isStartRecord = false;
    private boolean enableVideo = true;
    private boolean enableAudio = true;
    /**
     * 1 means portrait (720x1280 preview). setOrientation treats any other value as landscape
     * (1280x720). Some checks here test ==1 and others !=2.
     */
    private int orientation = 1;
    private int previewWidth = 720;
    private int previewHeight = 1280;
    /** 最终硬编输出大小 */
    protected int hardEncodeSizeWidth = 360;
    protected int hardEncodeSizeHeight = 640;
    /**
     * A size code for getHardEncodeSize. The default 0 matches no case there, so the 360x640
     * defaults above stay in effect.
     */
    private int mHardEncodeSize;
    /**
     * Opened only in resetCamera and set to null in releaseCamera. It is touched from caller
     * threads, the worker thread and the renderer callback.
     */
    private Camera mCamera;
    /**
     * Set in prepare from the output video format (0 gives 1, 16 gives 2; other formats keep the
     * previous value) and handed to HCTextureMovieEncoder.
     */
    private int mEncodeType;
	protected HCTextureMovieEncoder mTextureMovieEncoder;
	protected HCCameraSurfaceRenderer mHCCameraSurfaceRenderer;
    /**
     * Supplied by the renderer's onSurfaceCreated. resetCamera starts preview only once this is
     * non-null. When the camera opens first, preview starts later in onSurfaceCreated.
     */
    private SurfaceTexture mCurrentSurfacetexure;
    protected LiveCloudRecorder mLiveCloudRecorder;
    /**
     * Created lazily by resetCamera or by the face-detection task, and set to null by release.
     */
    private CameraHelper mCameraHelper;
    /**
     * Passed to the recorder once, in prepare.
     */
    private int openAutoAdjust;
    private int currAuthStatus;
	/**
	 * Shared by the detector thread, which writes points and stack_faces, and by the renderer and
	 * encoder, which receive it in initSurfaceRenderer.
	 */
	protected QHVCDrawEff2 m_draw_eff = new QHVCDrawEff2();
	/**
	 * Unlike the public constructor, this one always initializes LiveCloudRecorder and keeps
	 * isUsePublish at its default true. setEncodeMethod(1) may downgrade to 2 on devices without
	 * hardware support.
	 */
	protected QHVCLiveKit(Context context) {
		mContext = context;
		ModuleVersion.setRecorderVersion(getVersion());
		LiveCloudRecorder.init();
		if (workThreadPoolExecutor == null) {
			workThreadPoolExecutor = Executors.newSingleThreadExecutor();
		}
		setEncodeMethod(1);
        // One session id per instance, built from an MD5 of the current time plus a random int.
        // getConfig and transformPublishSettings both send this same value.
        mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf((new Random()).nextInt()));
        qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----QHVCLiveKit()-----");
	}

	public static String getVersion() {
		return BaseToolConfig.GetUnifiedVersion();
	}

	protected LiveCloudConfig config;

	/**
	 * Reuses one LiveCloudConfig and rewrites its fields on every call from the current channel
	 * id, SDK config and session id. A non-empty sn takes precedence over rtmpPushAddr, and a sign
	 * is written only when utoken is non-empty.
	 */
	protected LiveCloudConfig getConfig() {
		if (config == null) {
			config = new LiveCloudConfig();
		}
		config.setCid(mChannelId);
		config.setUid(qhvcSdkConfig.getUserId());
		config.setVer(qhvcSdkConfig.getAppVersion());
		config.setBid(qhvcSdkConfig.getBusinessId());
		config.setSid(mStateSessionId);
		config.setMid(qhvcSdkConfig.getMachineId());
		config.setNet(qhvcSdkConfig.getNetworkType());
		RecorderLogger.i(TAG, "LiveCloud---------getConfig():sn:" + sn);
		if (!TextUtils.isEmpty(sn)) {
			config.setSn(sn);
		} else {
			config.setSn(rtmpPushAddr);
		}
		if(!TextUtils.isEmpty(utoken)){
			config.setSign(utoken);
		}
		RecorderLogger.i(TAG, "LiveCloud---------getConfig():config:" + config.toString());
		return config;
	}

	    /** 定时请求渲染的Timer*/
	    private Timer mFPSTimer;
	    private TimerTask mFPSTimerTask;
	/**
	 * The task is created and scheduled only once, because both fields are checked for null.
	 * Repeated onSurfaceCreated calls therefore do not stack timers. The period is 1000/fps ms in
	 * integer math: fps 15 gives 66 ms, and fps 0 or below falls back to 33 ms. An fps above 1000
	 * gives a period of 0, which Timer rejects. The renderer is in RENDERMODE_WHEN_DIRTY, so this
	 * timer is what drives frames.
	 */
	private void initControlFPSTimer(int mFps) {
		if (mFPSTimer == null) {
			mFPSTimer = new Timer();
		}
		if (mFPSTimerTask == null) {
			mFPSTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread. A NullPointerException from requestRender is
					// swallowed here, because an exception escaping a TimerTask would end the
					// Timer thread and stop all later renders.
					if (mGlSurfaceView != null) {
						try {
							mGlSurfaceView.requestRender();
						} catch (NullPointerException e) {

						}

					}
				}
			};
			if(mFps>0){
				mFPSTimer.scheduleAtFixedRate(mFPSTimerTask, 0, (1000/mFps));
			}else{
				mFPSTimer.scheduleAtFixedRate(mFPSTimerTask, 0, (1000/30));
			}
		}
	}
	protected String mStateSessionId;
	protected QHVCSdkConfig qhvcSdkConfig;
	private int mDirection;
	/**
	 * The recorder library is initialized only when isUsePublish is true. The flag is stored for
	 * prepare, the renderer and the encoder, and it also gates the face-detection preview
	 * callback.
	 */
	public QHVCLiveKit(Context context, boolean isUsePublish) {
		mContext = context;
		ModuleVersion.setRecorderVersion(getVersion());
		if(isUsePublish)
			LiveCloudRecorder.init();
		this.isUsePublish=isUsePublish;
		if (workThreadPoolExecutor == null) {
			workThreadPoolExecutor = Executors.newSingleThreadExecutor();
		}
		setEncodeMethod(1);
        mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf((new Random()).nextInt()));
        qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----QHVCLiveKit()-----");
	}
	/**
	 * The renderer calls this once its GL surface exists and hands over the SurfaceTexture that
	 * the camera must draw into.
	 */
	HCCameraSurfaceRenderer.RendererCallback mRendererCallback = new HCCameraSurfaceRenderer.RendererCallback() {
		@Override
		public void onSurfaceCreated(SurfaceTexture texture) {
			RecorderLogger.i(TAG, "LiveCloud------onSurfaceCreated");
			mCurrentSurfacetexure = texture;
			// When prepare has already opened the camera, preview starts here. Otherwise
			// resetCamera starts it later using the stored texture.
			if (mCamera != null) {
				try {
					mCamera.setPreviewTexture(mCurrentSurfacetexure);
					setPreViewCallbackWithBuffs();
					mCamera.startPreview();
				} catch (final RuntimeException e) {
					e.printStackTrace();
					if (mQHVCRecorderCallBack != null) {
						mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
					}
					RecorderLogger.e(TAG, "LiveCloud------onSurfaceCreated():e:" + e.toString());
				} catch (final IOException e) {
					e.printStackTrace();
					if (mQHVCRecorderCallBack != null) {
						mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
					}
					RecorderLogger.e(TAG, "LiveCloud------onSurfaceCreated():e:" + e.toString());
				}
			}
			// mediaSetting is assigned by transformMediaSettings during prepare, so prepare must
			// run before the GL surface is created.
			initControlFPSTimer(mediaSetting.getFps());
		}
		@Override
		public void onSurfaceChanged(SurfaceTexture surface) {
		}
	};

	private int mFaceURotate = 1;
	/**人脸检测图像的缩小倍数*/
	private final int m_n_face_detected_scale = 8;
	/**
	 * When false, prepare replaces any settings with defaults and installs its own recorder
	 * callback from mQHVCRecorderCallBack.
	 */
	protected boolean isAdvance = false;
	private QhFaceInfo[] mInfos = null;
	private Object lockFace = new Object();

	/**
	 * Obtained on the first frame that needs effects or face points, then used only by the
	 * detector thread.
	 */
	private QHVCDrawEff2.QhTracker m_qh_tracker = null;
	private boolean m_b_use_qhfacedetected = true;
	private long n_frame_ctrl = 0;
	/**
	 * Scaled frame buffer, allocated once and used only on the single detector thread.
	 */
	private byte[] data_rotate_scale=null;
	private byte[] data_inner=null;
	private AtomicInteger m_thread_exec_counter = new AtomicInteger(0);
	/**
	 * Capacity 1, so only the newest frame waits for detection and older ones are dropped.
	 */
	private ArrayBlockingQueue<byte[]> m_yuv_buff = new ArrayBlockingQueue<byte[]>(1);
	/**
	 * Single thread, so detections run one at a time in order. release() shuts it down.
	 */
	private ExecutorService face_dectect_thread_exec=Executors.newSingleThreadExecutor();
	/**
	 * Runs on the camera's preview callback thread. Frames are ignored unless effects or face
	 * points are enabled on m_draw_eff. Each frame is copied, queued and followed by one detection
	 * task. Example: if frames A and B arrive before the detector runs, the queue holds only B,
	 * the first task takes B, and the second finds the queue empty and returns.
	 */
	private void catchPoints(byte [] yuv_buffer){
		if(!m_draw_eff.getUseEff()&&!m_draw_eff.getUseFacePoint())
		{
			return;
		}
		if (m_b_use_qhfacedetected && m_qh_tracker == null) {
			m_qh_tracker = m_draw_eff.getQhTracker(mContext);
		}
		n_frame_ctrl ++;
		if(	n_frame_ctrl%1 == 0) {
			if(data_inner == null){
				data_inner = new byte[yuv_buffer.length];
			}
			System.arraycopy(yuv_buffer,0,data_inner,0,yuv_buffer.length);
			// 队列只保留最新的一帧
			if(!m_yuv_buff.offer(data_inner)){
				m_yuv_buff.clear();
				m_yuv_buff.offer(data_inner);
			}
			// The queued frame now belongs to the detector thread, so the next frame gets its own array.
			data_inner = null;
			// Counts submitted tasks that have not yet polled the queue. Each task decrements it
			// whether or not it gets a frame.
			m_thread_exec_counter.incrementAndGet();
			face_dectect_thread_exec.execute(new Runnable() {
				@Override
				public void run() {
					byte[] data_inner = null;
					try {
						// A zero timeout makes this a non-blocking poll, so a task whose frame was
						// already consumed ends at once.
						data_inner = m_yuv_buff.poll(0, TimeUnit.MILLISECONDS);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					m_thread_exec_counter.decrementAndGet();
					if (data_inner == null)
						return;

					if (data_rotate_scale == null) {
						// Allocated from the preview size seen on the first frame. Both preview
						// sizes set by setOrientation have the same area (720*1280), so the buffer
						// still fits after an orientation change.
						data_rotate_scale = new byte[(1* previewWidth / m_n_face_detected_scale *previewHeight/ m_n_face_detected_scale) * 3 / 2];
					}
					long t = System.currentTimeMillis();
					if(mCameraHelper==null){
	            		mCameraHelper = new CameraHelper();

	            	}
					int rotation = 2==orientation? 0 : 90;
			        boolean bIsFrontCamera =     mCurrentCameraType == (CameraHelper.getCameraId(1)) ;
			        if (bIsFrontCamera) { // 前置
			            if (2==orientation) {
			            	rotation = (rotation) % 360;
			            } else {
			            	rotation +=180;
			            	rotation %=360;
			            }
			        }
					// The source size is given long side first because resetCamera sets the camera
					// preview size as (max, min). The output is 1/8 of each side, for example
					// 1280x720 to 160x90.
					LibYuv.turnAndRotation(data_inner, Math.max(previewWidth,previewHeight), Math.min(previewWidth,previewHeight), data_rotate_scale, Math.max(previewWidth,previewHeight) / m_n_face_detected_scale, Math.min(previewWidth,previewHeight) / m_n_face_detected_scale, 0,
							0, 1/*mirror*/);

					RecorderLogger.d(TAG,"DetectedFace rotate:" + rotation);

					if (m_b_use_qhfacedetected) {

						RecorderLogger.d(TAG,"trans time is: " + (System.currentTimeMillis() - t));
						t = System.currentTimeMillis();
						QHVCDrawEff2.QhTracker tracker = m_qh_tracker;
						QhFaceInfo info = tracker.detectedFace(data_rotate_scale, Math.max(previewWidth,previewHeight) / m_n_face_detected_scale, Math.min(previewWidth,previewHeight) / m_n_face_detected_scale, mCurrentCameraType == (CameraHelper.getCameraId(1)));
						RecorderLogger.d(TAG,"faceu time is: " + (System.currentTimeMillis() - t));
						// With no face found, both the stack and the flat point array are cleared,
						// so nothing stale remains for drawing.
						if (info == null) {
							synchronized (m_draw_eff.stack_lock) {
								m_draw_eff.stack_faces.clear();
							}
							m_draw_eff.points = null;
						} else {

							// Once more than 10 entries have piled up, the stack is emptied before
							// the push, which bounds it at 11.
							if (m_draw_eff.stack_faces.size() > 10) {
								synchronized (m_draw_eff.stack_lock) {
									m_draw_eff.stack_faces.clear();
								}
							}
							{
								PointF[] pointsArray = info.getPointsArray();
								// For the front camera each x is reflected about previewWidth / 8.
								if (bIsFrontCamera) {
									for (int j = 0; j < pointsArray.length; j++) {
										pointsArray[j].x = previewWidth / m_n_face_detected_scale - pointsArray[j].x;
									}
								}
								synchronized (m_draw_eff.stack_lock) {
									m_draw_eff.stack_faces.push(pointsArray);
								}

								if (pointsArray != null) {
									// A single 95-point buffer is allocated on first use and
									// overwritten on every detected frame.
									if (mPointFace == null) {
										mPointFace = new PointF[95];
										for (int i = 0, len = mPointFace.length; i < len; i++) {
											mPointFace[i] = new PointF();
										}
									}
									for (int i = 0; i < pointsArray.length; i++) {
										mPointFace[i].x = pointsArray[i].x;
										mPointFace[i].y = pointsArray[i].y;
									}

									// Points are flattened as x,y pairs, so point i lands at
									// indices 2i and 2i+1 (point 3 at 6 and 7). A new array is
									// filled completely and then assigned to points as a whole.
									float[] fs_2_float = new float[2 * 95];
									if (2 * 95 != mPointFace.length * 2) {
										fs_2_float = new float[mPointFace.length * 2];
									}
									for (int i = 0; i < mPointFace.length; i++) {
										fs_2_float[i * 2 + 0] = mPointFace[i].x;
										fs_2_float[i * 2 + 1] = mPointFace[i].y;
									}
									m_draw_eff.points = fs_2_float;
								}
							}

						}
					}
				}
			});
        }
	}

	/**
	 * Adapts the recorder's callback interface to the public callbacks, and each forward is
	 * skipped when its target is null. onCheckInterrupt turns the boolean answer into 1 or 0.
	 * snCallback is ignored, and scheduleCallback forwards with a null final argument. The adapter
	 * is also kept in mRecorderCallBack.
	 */
	protected RecorderCallBack initRecorderCallBack(final QHVCRecorderCallBack mQHVCRecorderCallBack, final QHVCScheduleCallBack mQHVCScheduleCallBack) {
		RecorderCallBack mRecorderCallBack = new RecorderCallBack() {
			@Override
			public void recorderState(int iWorkModel,int iStatusCode,int iEventCode,String strMsg) {
				if(mQHVCRecorderCallBack != null) {
					mQHVCRecorderCallBack.onState(iWorkModel,iStatusCode,iEventCode,strMsg);
				}
			}
			@Override
			public void onEncodedMessage(int audioVideoType, int iIsKey,ByteBuffer byteBuffer,int iByteSize,long iPTS) {
				if(mQHVCRecorderCallBack != null) {
					mQHVCRecorderCallBack.onEncodedMessage(audioVideoType, iIsKey, byteBuffer, iByteSize, iPTS);
				}
			}

			@Override
			public int onCheckInterrupt(int cbComm) {
				if(mQHVCRecorderCallBack!=null&&mQHVCRecorderCallBack.onNeedInterrupt(cbComm)) {
					return 1;
				}
				return 0;
			}

			@Override
			public void snCallback(int session, String sn){ }
			@Override
			public void scheduleCallback(int userData, int res,String scdAddr, String sn , String sid) {
				if(mQHVCScheduleCallBack!=null){
					RecorderLogger.e(TAG,"LiveCloud---------scheduleCallback sessionId : " + userData + " proto : " + res + " sn : " + scdAddr + " rtmpAddr: " + sid);
					mQHVCScheduleCallBack.scheduleCallback(userData, res, scdAddr, sn, sid, null);
				}
			}
		};
		this.mRecorderCallBack=mRecorderCallBack;
		return mRecorderCallBack;
	}

	/**
	 * The camera is opened or released only after startPreview, and only when the value actually
	 * changes. Before that the flag is just stored, for startPublish and resumePublish to read.
	 */
	public void setEnableVideo(boolean enableVideo) {
		if (isStartRecord && this.enableVideo != enableVideo) {
			RecorderLogger.i(TAG, "LiveCloud-----setEnableVideo()-----enableVideo:"+ enableVideo);
			if (enableVideo) {
				initCamera();
			} else {
				releaseCamera();
			}
		}
		this.enableVideo = enableVideo;
	}

	/**
	 * Read when initCamera hands input to the recorder and in resumePublish, so a change after
	 * prepare takes effect only on those paths.
	 */
	public void setEnableAudio(boolean enableAudio) {
		this.enableAudio = enableAudio;
	}

	public boolean isVideoEnable() {
		return enableVideo;
	}

	public boolean isAudioEnable() {
		return enableAudio;
	}

	/**
	 * Only the first call's context is used. Later contexts are ignored until release() clears the
	 * instance.
	 */
	public static QHVCLiveKit getInstance(Context context) {
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----getInstance()-----");
		if (mInstance == null) {
			synchronized (QHVCLiveKit.class) {
				if (mInstance == null) {
					mInstance = new QHVCLiveKit(context);
				}
			}
		}
		return mInstance;
	}
	/**
	 * Only reports an empty channel id through the state callback; prepare carries on regardless.
	 */
	private void checkPrepareConfig() {
		if (mQHVCRecorderCallBack != null) {
			if (TextUtils.isEmpty(mChannelId)) {
				mQHVCRecorderCallBack.onState(-1, 999003,0,"channelId为空");
			}
		}
	}
	/** 准备录制 */
	public int prepare() {
		// Order matters here. The recorder is created and configured, settings are given defaults,
		// and the session is created before initCamera, because initCamera passes the camera to
		// this recorder. The return value is the createSession result, and statistics start only
		// when it is positive.
		checkPrepareConfig();
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----prepare()----------");
		mLiveCloudRecorder = LiveCloudRecorder.staticCreate(false, isUsePublish);
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----prepare()--isAdvance " + isAdvance +" ismQHVCRecorderCallBack null "+ (mQHVCRecorderCallBack== null));
		if (!isAdvance) {
			mQHVCMediaSettings = new QHVCMediaSettings.Builder().build();
			mQHVCPublishSettings = new QHVCPublishSettings.Builder().build();
			mLiveCloudRecorder.setCallBack(initRecorderCallBack(mQHVCRecorderCallBack, null));
		}
		// getConfig reads mChannelId, sn, rtmpPushAddr and utoken, so all of them must be set
		// before prepare.
		mLiveCloudRecorder.setConfig(getConfig());
		if(!TextUtils.isEmpty(testScheduleUrl)) {
			mLiveCloudRecorder.test_setSchedulingUrl(testScheduleUrl);
		}
		if (mQHVCMediaSettings == null) {
			mQHVCMediaSettings = new QHVCMediaSettings.Builder().build();
		}

		if (mQHVCPublishSettings == null) {
			mQHVCPublishSettings = new QHVCPublishSettings.Builder().build();
		}

		if (mQHVCMediaSettings.getOutputVideoFormat() == 0)
			mEncodeType = 1;
		else if (mQHVCMediaSettings.getOutputVideoFormat() == 16)
			mEncodeType = 2;

			int iTmp = mLiveCloudRecorder.createSession(transformPublishSettings(), isUseSchedule, isUsePublish, mContext);
			if(iTmp>0){
				if(m_statInfo!=null)
				{
					mLiveCloudRecorder.StatStart(m_statInfo);
				}
			}
		mLiveCloudRecorder.setCodecName(mCodecName);
		mLiveCloudRecorder.setAutoAdjustState(openAutoAdjust);
		// The camera opens only if setDisplayPreview was called earlier. resetCamera returns at
		// once without a GL view, leaving mCamera null for setInputAndRecord.
		initCamera();
		initOutputImageCallback();
		initCloudPreviewCallback();
		return iTmp;
	}
	protected String utoken="";

	protected String testScheduleUrl="";

    /** 相机的参数*/
    protected Camera.Parameters cameraParameters = null;
    /** 是否使用调度 */
	protected boolean isUseSchedule = false;
    private boolean isUsePublish = true;
    private String mCodecName = "Unknown";

	public void setCodecName(String codecName) {
		mCodecName = codecName;
	}

	/**
	 * Reopens the camera and then sends it to the recorder with freshly built MediaSettings. With
	 * method 2, the second argument is false only for input video format 1. Method 1 always passes
	 * false.
	 */
	private void initCamera() {
		RecorderLogger.i(TAG, "LiveCloud-----initCamera()----mEncodeMethod:"+ mEncodeMethod);
			resetCamera();
			if (mEncodeMethod == 2) {
				if (mQHVCMediaSettings.getInputVideoFormat() == 1) {
					mLiveCloudRecorder.setInputAndRecord(mContext, false,enableAudio, mCamera, transformMediaSettings());
				} else {
					mLiveCloudRecorder.setInputAndRecord(mContext, true,enableAudio, mCamera, transformMediaSettings());
				}
			} else {
				mLiveCloudRecorder.setInputAndRecord(mContext, false, enableAudio,mCamera, transformMediaSettings());
			}
	}

	/**
	 * Method 2 builds a renderer with no encoder. Method 1 builds a texture encoder that starts
	 * paused (startPublish resumes it), wires it to the recorder and effects, and configures the
	 * renderer from mediaSetting. The I-frame interval is IDR interval divided by fps in integer
	 * math, so 60 and 15 give 4, and an fps of 0 throws ArithmeticException. mGlSurfaceView must
	 * already be set when setRenderer runs.
	 */
	private void initSurfaceRenderer() {
		RecorderLogger.i(TAG, "LiveCloud------initSurfaceRenderer()");
		if (mEncodeMethod == 2) {
			mHCCameraSurfaceRenderer = new HCCameraSurfaceRenderer(null, mRendererCallback, mContext, orientation, mEncodeMethod, isUsePublish);
		} else {
			mTextureMovieEncoder = new HCTextureMovieEncoder(mContext, mEncodeType, isUsePublish);
			mTextureMovieEncoder.pauseEncoder();
			mTextureMovieEncoder.setPublish(mLiveCloudRecorder);
			mTextureMovieEncoder.setDraEff(m_draw_eff);
			mHCCameraSurfaceRenderer = new HCCameraSurfaceRenderer(mTextureMovieEncoder, mRendererCallback, mContext, orientation, mEncodeMethod, isUsePublish);
			mHCCameraSurfaceRenderer.setEncodeSize(hardEncodeSizeWidth, hardEncodeSizeHeight);
			mHCCameraSurfaceRenderer.setBitrate(mediaSetting.getAvgBitrate());
			mHCCameraSurfaceRenderer.setMaxFps(mediaSetting.getFps());
			mHCCameraSurfaceRenderer.setIframeInterval(mediaSetting.getIDRInterval() / mediaSetting.getFps());
			mHCCameraSurfaceRenderer.setDrawEff(m_draw_eff);
			mHCCameraSurfaceRenderer.setUseQhface(m_b_use_qhfacedetected);
		}
		mGlSurfaceView.setRenderer(mHCCameraSurfaceRenderer);
		mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		if (mEncodeMethod == 1) {
			if (mGlSurfaceView != null) {
				// queueEvent runs this on the GL thread, where the renderer reads its preview
				// size.
				mGlSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mHCCameraSurfaceRenderer.setCameraPreviewSize(previewWidth, previewHeight, 8, 0);
						mHCCameraSurfaceRenderer.setIsFrontCamera(false);
					}
				});
			}
		}
	}

	/**
	 * Creates the parent directories of the MP4 path. A bare file name has no parent, so
	 * getParentFile() returns null there.
	 */
	private void checkFileExist(String fileDir) {
		File file = new File(fileDir);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
			RecorderLogger.i(TAG, "checkFileExist():mkdirs");
		}
	}

	/**
	 * Copies the public publish settings into the recorder's type. The push address is sent only
	 * when onlyToFile is 0 and is blank otherwise. The MP4 path is set, and its folders created,
	 * only when non-empty.
	 */
	protected PublishSettings transformPublishSettings() {
		PublishSettings mPublishSettings = new PublishSettings();
		mPublishSettings.setMax_retry(mQHVCPublishSettings.getMax_retry());
		mPublishSettings.setRetry_maxTime(mQHVCPublishSettings
				.getRetry_max_time());
		mPublishSettings.setSid(mStateSessionId);
		mPublishSettings.setMp4Optimize(mQHVCPublishSettings.getMp4Optimize());
		mPublishSettings.setOnlyToFile(mQHVCPublishSettings.getOnlyToFile());
		mPublishSettings.setSocketBufferSize(mQHVCPublishSettings
				.getSocketBufferSize());
		mPublishSettings.setNewDrop(mQHVCPublishSettings.getNewDrop());
		mPublishSettings.setDropThreshold(mQHVCPublishSettings
				.getDropThreshold());

		mPublishSettings.setPframeDropThreshold(mQHVCPublishSettings.getPframeDropThreshold());
		mPublishSettings.setIframeDropThreshold(mQHVCPublishSettings.getIframeDropThreshold());

		if(mQHVCPublishSettings.getOnlyToFile() == 0){
			mPublishSettings.setRtmpPushAddr(rtmpPushAddr);
		}else{
			mPublishSettings.setRtmpPushAddr("");
		}
		String mp4FileName = mQHVCPublishSettings.getMp4FileName();
		if (!TextUtils.isEmpty(mp4FileName)) {
			checkFileExist(mp4FileName);
			mPublishSettings.setMp4FileName(mp4FileName);
		}
		RecorderLogger.i(TAG, "transformPublishSettings():" + mPublishSettings.toString());
		return mPublishSettings;
	}

	private MediaSettings mediaSetting;
	/**
	 * Also stores the result in mediaSetting, which the renderer setup and FPS timer read later.
	 * With method 2, the source is the preview size, long side first. In portrait the codec height
	 * is the larger of the configured sides and rotation is 270 for front or 90 for back, so a
	 * 640/360 setting gives 360 wide by 640 high. Method 1 uses the hard encode size for both
	 * source and codec, with no rotation.
	 */
	protected MediaSettings transformMediaSettings() {
		mediaSetting = new MediaSettings();
		mediaSetting.setInputVideoFormat(mQHVCMediaSettings.getInputVideoFormat());
		mediaSetting.setOutputVideoFormat(mQHVCMediaSettings.getOutputVideoFormat());
		int mCameraOrientation;
		if (mEncodeMethod == 2) {
			mCameraOrientation = CameraHelper.getCameraDisplayOrientation(mCurrentActivty, mCurrentCameraType);
			RecorderLogger.i("LiveCloudRecorder", "-mCameraOrientation:" + mCameraOrientation + "*****");
			if (orientation == 1 ) {
				if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mediaSetting.setRotate(270);
				} else
					mediaSetting.setRotate(90);
				mediaSetting.setCodecHeight(Math.max(mQHVCMediaSettings.getCodecHeight(),mQHVCMediaSettings.getCodecWidth()));
				mediaSetting.setCodecWidth(Math.min(mQHVCMediaSettings.getCodecHeight(),mQHVCMediaSettings.getCodecWidth()));
			} else {
				// In landscape, only the front camera takes its rotation from the display
				// orientation (mod 360). The back camera uses 0.
				if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT)
					mediaSetting.setRotate(mCameraOrientation % 360);
				else
					mediaSetting.setRotate(0);
				mediaSetting.setCodecHeight(Math.min(mQHVCMediaSettings.getCodecHeight(),mQHVCMediaSettings.getCodecWidth()));
				mediaSetting.setCodecWidth(Math.max(mQHVCMediaSettings.getCodecHeight(),mQHVCMediaSettings.getCodecWidth()));
			}
			mediaSetting.setSourceWidth(Math.max(previewWidth,previewHeight));
			mediaSetting.setSourceHeight(Math.min(previewWidth,previewHeight));
		} else {
			mediaSetting.setSourceWidth(hardEncodeSizeWidth);
			mediaSetting.setSourceHeight(hardEncodeSizeHeight);
			mediaSetting.setCodecWidth(hardEncodeSizeWidth);
			mediaSetting.setCodecHeight(hardEncodeSizeHeight);
			mediaSetting.setRotate(0);
		}
		mediaSetting.setCropMode(mQHVCMediaSettings.getCropMode());
		mediaSetting.setAvgBitrate(avgBitrate);
		mediaSetting.setFps(mQHVCMediaSettings.getFps());
		mediaSetting.setInputAudioFormat(mQHVCMediaSettings.getInputAudioFormat());
		mediaSetting.setOutputAudioFormat(mQHVCMediaSettings.getOutputAudioFormat());
		mediaSetting.setSampleRate(mQHVCMediaSettings.getSampleRate());
		mediaSetting.setTargetBitrate(mQHVCMediaSettings.getTargetBitrate());
		mediaSetting.setChannelConfig(mQHVCMediaSettings.getChannelConfig());
		mediaSetting.setIDRInterval(mQHVCMediaSettings.getIFrameInterval());

		RecorderLogger.i(TAG, "transformMediaSettings():" + mediaSetting.toString());
		return mediaSetting;
	}

	/** 切换摄像头方向 */
	public void switchCameraFacing() {
		if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
			mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------switchCameraFacing()--------mCurrentCameraType:"
				+ mCurrentCameraType);
		initCamera();
	}

	/**
	 * 判断是否有前置摄像头
	 * 
	 * @return
	 */
	public boolean isSupportedCamerasFacingFront() {
		// Checks every camera id until one reports front facing.
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = null;

		for (int i = 0; i < numberOfCameras; i++) {
			info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isSupportedCamerasFacingFront()");
				return true;
			}
		}
		return false;
	}
	/** 设置相机方向，前置或后置 */
	public void setCameraFacing(int cameraFacing) {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setCameraFacing()----------cameraFacing:" + cameraFacing);
		if (cameraFacing == mCurrentCameraType) {
			return;
		}
		mCurrentCameraType = cameraFacing;
		resetCamera();
	}

	private void setCameraFocusing(float focusX, float focusY) {
	}

	private void setCameraZoom(float deltaDis) {
	}

    /** 获取相机方向，前置或后置 */
    public boolean isUseFrontCamera() {
    	RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isUseFrontCamera()  mCurrentCameraType:"+ mCurrentCameraType);
    	return mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

	/**
	 * Determine if you support flash light
	 * 
	 * @return true if support
	 */
	public boolean isSupportedFlashLight() {
		// Reads the parameters cached by the last resetCamera, so this is false until a camera has
		// been opened and configured.
		boolean supportedFlashLight = false;
		if (null == mCamera || null == cameraParameters) {
			RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----SupportedFlashLight  false");
			return false;
		}
		List<String> flashModes = cameraParameters.getSupportedFlashModes();
		if (flashModes == null || flashModes.size() == 0) {
			RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----SupportedFlashLight  false 0");
			return false;
		}
		supportedFlashLight = flashModes
				.contains(Camera.Parameters.FLASH_MODE_ON);
		return supportedFlashLight;
	}

	/**
	 * Turn on or off the flash light
	 * 
	 * @param open
	 *            true: turn on flash light
	 */
	public void openFlashLight(Boolean open) {
		// Edits the cached parameters and applies them to the camera. Any exception, including a
		// null Boolean being unboxed, is caught and only printed.
		try {
			// Support turn on and off the flash lights
			if (isSupportedFlashLight()) {
				if (open) {
					RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----openFlashLight()  FLASH_MODE_ON");
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----openFlashLight()  FLASH_MODE_OFF");
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				mCamera.setParameters(cameraParameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 判断是否有闪光灯，是否是开着的
	 * @return true if open
	 */
	public boolean isFlashLightOpen() {
		// Reports true only when the cached parameters hold torch mode, which is the mode
		// openFlashLight(true) writes.
		boolean isOpen = false;
		if (isSupportedFlashLight()) {// 支持打开关闭闪光灯
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters
					.getFlashMode())) {
				isOpen = true;
			} else {
				isOpen = false;
			}
		} else {
			isOpen = false;
		}
		RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isFlashLightOpen()  " + isOpen);
		return isOpen;
	}

	/**
	 * 判断是否支持焦距
	 * @return true if supported
	 */
	public boolean isSupporteZoom() {
		boolean isSupportZoom = false;
		if (null != mCamera && null != cameraParameters) {
			isSupportZoom = cameraParameters.isZoomSupported();
		}
		RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isSupporteZoom()  isZoomSupported:"+ isSupportZoom);
		return isSupportZoom;
	}

	/**
	 * 获取相机支持的最大焦距
	 * @return -1 if fail
	 */
	public int getCameraMaxZoom() {
		// Reads the live camera parameters. The cached ones are used only to check that a camera
		// was configured.
		int maxZoom = -1;
		if (null != mCamera && null != cameraParameters) {
			maxZoom = mCamera.getParameters().getMaxZoom();
		}
		RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getCameraMaxZoom()  maxZoom:"+ maxZoom);
		return maxZoom;
	}

	/**
	 * Setting the zoom value, 0 for the normal lens, the maximum number of
	 * getMaxZoom () The amount of change in the focal length of the lens
	 * 
	 * @param value  If the value smaller than 0 then set 0,
	 *            If the value larger than getMaxZoom(), then set getMaxZoom()
	 * @return true: return success 
	 */
	public boolean setZoom(int value) {
		// Clamps into [0, maxZoom]: -3 becomes 0, and 50 with a maximum of 30 becomes 30. It
		// writes fresh camera parameters, so cameraParameters is not updated. Any exception yields
		// false.
		boolean isSetZooom = false;
		try {
			if (isSupporteZoom()) {
				if (value < 0) {
					value = 0;
				} else if (value > mCamera.getParameters().getMaxZoom()) {
					value = mCamera.getParameters().getMaxZoom();
				}
				Camera.Parameters params = mCamera.getParameters();
				params.setZoom(value);
				RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----setZoom()  value:"+ value);
				mCamera.setParameters(params);
				isSetZooom=true;
			}
		} catch (Exception e) {
		}
		return isSetZooom;
	}

	/** 停止推流 */
	public void stop() {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------stop()----------");
		if (mLiveCloudRecorder != null) {
			mLiveCloudRecorder.stop(0);
		}
	}

	/**
	 * 设置摄像头图像渲染的View
	 * @param preview 一个GLSurfaceView
	 */
	public void setDisplayPreview(QHVCSurfaceView preview) {
		// Must be called before prepare and startPreview. GLSurfaceView requires the client
		// version to be set before setRenderer, which initSurfaceRenderer calls.
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setDisplayPreview()");
		mGlSurfaceView = preview;
		mGlSurfaceView.setEGLContextClientVersion(2);
	}

	public void startPreview() {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----startPreview()----------");
		// The renderer is installed only on the first call, or the first call after pausePreview,
		// which clears the flag.
		if (!isStartRecord) {
			initSurfaceRenderer();
		}
		isStartRecord = true;
	}

	public void startPublish() {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----startPublish()----------");
		// Only status 1 allows publishing. Any other status is reported as event 999004, carrying
		// the status value, and nothing starts.
		int authStatus = QHVCAppAuth.getInstance().getAuthStatus();
		currAuthStatus = authStatus;
		if (authStatus != 1) {
			if (mQHVCRecorderCallBack != null) {
				mQHVCRecorderCallBack.onState(-1, 999004, authStatus, "");
			}
			return;
		}
		if (mHCCameraSurfaceRenderer != null) {
			mHCCameraSurfaceRenderer.startEncode();
		}
		if (mLiveCloudRecorder != null) {
			mLiveCloudRecorder.start();
		}
		// The texture encoder was created paused in initSurfaceRenderer, so method 1 needs this
		// resume before any video is encoded.
		if (mEncodeMethod == 1 && enableVideo) {
			if (mTextureMovieEncoder != null) {
				mTextureMovieEncoder.resumeEncoder();
			}
		}
	}

	/** 恢复预览，重新打开相机 */
	public void resumePreview() {
		// Runs on the single worker thread, so it executes after any pause submitted earlier. With
		// method 2 the recorder is given the newly opened camera.
		if (workThreadPoolExecutor != null) {
			workThreadPoolExecutor.execute(new Runnable() {
				public void run() {
					RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------resumePreview----------");
					if (mLiveCloudRecorder != null && enableVideo) {
						resetCamera();
						if (mEncodeMethod == 2) {
							mLiveCloudRecorder.resumeVideoRecord(mCamera);
						}
					}
				}
			});
		}
	}

	/** 暂停预览，释放相机 */
	public void pausePreview() {
		// Releases the camera on the worker thread and clears isStartRecord, so the next
		// startPreview builds the renderer again.
		if (workThreadPoolExecutor != null) {
			workThreadPoolExecutor.execute(new Runnable() {
				public void run() {
					if (mLiveCloudRecorder != null) {
						RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------pausePreview()----------");
						releaseCamera();
						isStartRecord = false;
					}
				}
			});
		}
	}

	/**
	 * 重置相机
	 */
	private synchronized void resetCamera() {
		// synchronized serializes threads, and the flag makes a nested call on the same thread
		// return at once. Without a GL view nothing can display the camera, so nothing is opened.
		if (changeCameraLock || mGlSurfaceView == null) {
			return;
		}
		RecorderLogger.i(TAG, "LiveCloud------resetCamera()----");
		changeCameraLock = true;
		try {
			// mCurrentCameraType==1 为前置，0为后置
			if (mCamera != null) {
				releaseCamera();
			}
			// 启动前后置摄像头
			if (mCamera == null) {
				if (mCameraHelper == null) {
					mCameraHelper = new CameraHelper();
				}
				if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mCamera = mCameraHelper.openFrontCamera();
				} else {
					mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
					mCamera = mCameraHelper.openBackCamera();
				}
			}
			if (mCamera == null) {
				if (mQHVCRecorderCallBack != null) {
					mQHVCRecorderCallBack.onState(-1, 999001, 0, "打开相机失败");
				}
				return;
			}
			// Supported sizes are cached from the first camera opened. A null or empty list
			// returns early with the camera left open.
			Camera.Parameters parameters = mCamera.getParameters();
			if (null == mCameraSizes || mCameraSizes.size() == 0) {
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				if (sizes == null) {
					return;
				}
				mCameraSizes = new ArrayList<Camera.Size>();
				for (Camera.Size size : sizes) {
					if (Logger.LOG_ENABLE)
						Logger.e(TAG, "LiveCloud" + size.width + "===支持的size==="
								+ size.height);
					mCameraSizes.add(size);
				}
				if (mCameraSizes.size() == 0)
					return;
			}
			boolean isSuppertSize = false;
			// 全屏预览，比例为9:16,所以横屏或者竖屏就是以更长那一边进行
			if (orientation != 2) {
				for (Camera.Size size : mCameraSizes) {
					if (size != null && Math.max(size.width, size.height) == previewHeight && Math.min(size.width, size.height) == previewWidth) {
						isSuppertSize = true;
						break;
					}
				}
			} else {
				// 横屏，全宽以宽为准来计算
				for (Camera.Size size : mCameraSizes) {
					if (size != null && Math.max(size.width, size.height) == previewWidth&& Math.min(size.width, size.height) == previewHeight) {
						isSuppertSize = true;
						break;
					}
				}
			}
			if (isSuppertSize) {
				setCameraFocusMode(mCamera, parameters);
				// 单独把预览的fmt设置为NV21
				parameters.setPreviewFormat(ImageFormat.NV21);
				// 预览大小为
				// 横屏:16:9
				// 竖屏 9:16
				parameters.setPreviewSize(Math.max(previewWidth, previewHeight),Math.min(previewWidth, previewHeight));

				RecorderLogger.i(TAG, "LiveCloud------initCamera():orientation:"+ orientation);
				if (orientation != 2) {
					// Portrait rotates the landscape sensor image by 90 degrees for display.
					// Landscape uses 0.
					mCamera.setDisplayOrientation(90);
				} else {
					mCamera.setDisplayOrientation(0);
				}
				// Cached for the flash, zoom and preview-format queries.
				cameraParameters = parameters;
				mCamera.setParameters(parameters);
				try {
					if (mCurrentSurfacetexure != null) {
						mCamera.setPreviewTexture(mCurrentSurfacetexure);
						setPreViewCallbackWithBuffs();
						mCamera.startPreview();
					}
				} catch (IOException e) {
					// Wrapped so the outer catch reports it through the state callback like any
					// other open failure.
					throw new RuntimeException(e);
				}
			} else {
				// 相机不支持输出预览
				if (mQHVCRecorderCallBack != null) {
					mQHVCRecorderCallBack.onState(-1,999002,0, "相机不支持的预览尺寸");
				}
				releaseCamera();
				return;
			}
		} catch (final Exception e) {
			if (mQHVCRecorderCallBack != null) {
				mQHVCRecorderCallBack.onState(-1,999001, 0, "开相出现问题");
			}
			RecorderLogger.e(TAG, "LiveCloud------initCamera():e:" + e.toString());
			e.printStackTrace();
		} finally {
			// Always cleared, including after early returns and failures, so later resets are not
			// blocked.
			changeCameraLock = false;
		}
	}

	/** 是否锁住重置操作 */
	private boolean changeCameraLock = false;

	/**
	 * Picks the first supported mode in preference order: auto, continuous video, infinity when
	 * bAutoFocus is set, otherwise continuous video, then infinity. With none supported nothing
	 * changes and it returns false. On failure the old mode is put back into the parameters,
	 * because resetCamera applies the same object again.
	 */
	private boolean setCameraFocusMode(Camera camera, Camera.Parameters cameraParameters) {
		boolean isSupportedFocusModes = false;
		List<String> focusList = cameraParameters.getSupportedFocusModes();
		if (focusList == null) {
			return isSupportedFocusModes;
		} else {
			String falshMode = null;
			if (bAutoFocus) {
				if (focusList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					falshMode = Camera.Parameters.FOCUS_MODE_AUTO;
				} else if (focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					falshMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
				} else if(focusList.contains(Camera.Parameters.FOCUS_MODE_INFINITY)){
					falshMode = Camera.Parameters.FOCUS_MODE_INFINITY;
				}
			} else {
				if (focusList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					falshMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
				} else if(focusList.contains(Camera.Parameters.FOCUS_MODE_INFINITY)){
					falshMode = Camera.Parameters.FOCUS_MODE_INFINITY;
				}
			}
			String previousFocusMode = cameraParameters.getFocusMode();
			try {
				if (!TextUtils.isEmpty(falshMode)) {
					cameraParameters.setFocusMode(falshMode);
					camera.setParameters(cameraParameters);
					isSupportedFocusModes = true;
				}
			} catch (Exception e) {
				cameraParameters.setFocusMode(previousFocusMode);
			}
		}
		return isSupportedFocusModes;
	}

	/** 释放相机对象 */
	private void releaseCamera() {
		RecorderLogger.i(TAG, "LiveCloud------releaseCamere()1");
		// Callbacks and the texture are detached before stopPreview and release, so no frame
		// arrives during teardown. On any exception mCamera is still set to null, so the next
		// resetCamera opens a fresh camera.
		if (mCamera != null && releasingCamera.compareAndSet(false, true)) {
			try {
				mCamera.setPreviewCallback(null);
				mCamera.setPreviewCallbackWithBuffer(null);
				mCamera.setPreviewTexture(null);
				RecorderLogger.i(TAG, "LiveCloud------releaseCamere()2");
				mCamera.stopPreview();
				RecorderLogger.i(TAG, "LiveCloud------releaseCamere()3");
				mCamera.lock();
				mCamera.release();
				mCamera = null;
			} catch (final RuntimeException e) {
				if (mQHVCRecorderCallBack != null) {
					mQHVCRecorderCallBack.onState(-1,999001,0, "开相出现问题");
				}
				mCamera = null;
				RecorderLogger.e(TAG, "LiveCloud------releaseCamere():e:" + e.toString());
			} catch (final Exception e) {
				e.printStackTrace();
				if (mQHVCRecorderCallBack != null) {
					mQHVCRecorderCallBack.onState(-1,999001,0, "开相出现问题");
				}
				mCamera = null;
				RecorderLogger.e(TAG, "LiveCloud------releaseCamere():e:" + e.toString());
			}
			releasingCamera.set(false);
		}
	}

	/**
	 * Single thread, so pause and resume tasks run in the order they were submitted. release()
	 * shuts it down and sets it to null, after which those calls do nothing.
	 */
	private ExecutorService workThreadPoolExecutor;

	/**
	 * Applied only in prepare, so an output image callback must be set before prepare to take
	 * effect.
	 */
	private void initOutputImageCallback() {
		if (mLiveCloudRecorder != null && mOutputImageCallBack != null) {

			RecorderOutputImageCallBack i420DataCallback = new RecorderOutputImageCallBack() {
				@Override
				public void onOutputImage(byte[] bytes, int width,
						int height, int format) {
					mOutputImageCallBack.onOutputImage(bytes, width, height, format);
				}
			};
			mLiveCloudRecorder.setRecorderOutputImageCallBack(i420DataCallback);
		}
	}

	/**
	 * Called from both prepare and setCloudPreviewCallback, so either order installs the callback
	 * once the recorder exists.
	 */
	private void initCloudPreviewCallback() {
		if (mLiveCloudRecorder != null && mQHVCCloudPreviewCallback != null) {

			LiveCloudRecorder.CloudPreviewCallback cloudPreviewCallback = new LiveCloudRecorder.CloudPreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] bytes, int width, int height) {
					mQHVCCloudPreviewCallback.onPreviewFrame(bytes, width,height);
				}
			};
			mLiveCloudRecorder.setCloudPreviewCallback(cloudPreviewCallback);
		}
	}

	/** 恢复推流 */
	public void resumePublish() {
		if (workThreadPoolExecutor != null) {
			workThreadPoolExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (mLiveCloudRecorder != null) {
						RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------resumePublish----------enableVideo:"
								+ enableVideo + "---enableAudio:"+ enableAudio + "----mEncodeMethod:"+ mEncodeMethod);
						// State 3 is the value isPublishState tests for, and pausePublish sets 4.
						mLiveCloudRecorder.setPlayState(3);
						if (enableAudio) {
							mLiveCloudRecorder.resumeAudioRecord();
						}
						if (mEncodeMethod == 2) {
							if (enableVideo) {
								mLiveCloudRecorder.resumeVideoTransport();
							}
						} else {
							if (enableVideo && mTextureMovieEncoder != null) {
								mTextureMovieEncoder.resumeEncoder();
							}
						}
						// Audio and video are resumed before the publish itself. With method 1,
						// video resumes through the texture encoder rather than the recorder.
						mLiveCloudRecorder.resumePublish();
					}
				}
			});
		}
	}



	/** 暂停推流 */
	public void pausePublish() {
		if (workThreadPoolExecutor != null) {
			workThreadPoolExecutor.execute(new Runnable() {
				@Override
				public void run() {
					if (mLiveCloudRecorder != null) {
						RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------pausePublish----------");
						mLiveCloudRecorder.pauseAudioRecord();

						if (mEncodeMethod == 2) {
							// Method 2 pauses video capture in the recorder. Method 1 pauses the
							// texture encoder instead.
							mLiveCloudRecorder.pauseVideoRecord();
						} else {
							if (mTextureMovieEncoder != null) {
								mTextureMovieEncoder.pauseEncoder();
							}
						}
						mLiveCloudRecorder.pausePublish();
						mLiveCloudRecorder.setPlayState(4);
					}
				}
			});
		}
	}

	public void updateResolution(int width, int height) {
	}
	/** 设置编码方式：硬编或者软编 1是硬编 2是软编 */
	public void setEncodeMethod(int encodeMethod) {
		// A request for 1 falls back to 2 when hardware coding is unsupported. Any other value is
		// stored unchanged.
		mEncodeMethod = encodeMethod;
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setEncodeMethod()----mEncodeMethod:"+ mEncodeMethod);
		if (mEncodeMethod == 1) {
			if (!isSupportHardwareCoding()) {
				mEncodeMethod = 2;
				RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setEncodeMethod()----no supportHardware:"+ mEncodeMethod);
			}
		}
	}

	public int getEncodeMethod() {
		return mEncodeMethod;
	}

	/**
	 * 硬编接口， 是否支持硬编
	 * 
	 * @return false：不支持，true：支持
	 */
	public boolean isSupportHardwareCoding() {
		boolean flag = HCCameraSurfaceRenderer.isMeiyanSupported();
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------isSupportHardwareCoding():" + flag);
		return flag;
	}

	/**
	 * 初始化美颜库
	 * @param context
	 * @param mQhmakeupAppid
	 * @param mQhmakeupAppKey
	 * @param mQhmakeupSN
	 * @param mQhmakeupFaceWrapRequestFlags
	 * @param mQHVCBeautyInitCallBack
	 */
	public static void initBeautyLibs(final Context context, String mQhmakeupAppid,
									  String mQhmakeupAppKey, String mQhmakeupSN, String mQhmakeupFaceWrapRequestFlags, final QHVCBeautyInitCallBack mQHVCBeautyInitCallBack) {
		// When beauty is unsupported, neither authorization nor the callback runs. A nonzero
		// result clears the renderer's static beauty-ready flag before the callback gets the same
		// code.
		RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs()----------");
		if (HCCameraSurfaceRenderer.isMeiyanSupported()) {
			QhMakeUpApi.authorize(context, new IQhMakeUpAuthorizeCallback() {
				@Override
				public void onMakeUpAuthorizeCallback(int i) {
					RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs():onMakeUpAuthentCallback----------i:" + i);
					if(i!=0) {
					HCCameraSurfaceRenderer.initBeautyLibary_OK=false;
					}
					mQHVCBeautyInitCallBack.onCallback(i);
				}
			}, mQhmakeupAppid, mQhmakeupAppKey, mQhmakeupSN, mQhmakeupFaceWrapRequestFlags);
		} else {
			RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs()----------notSupportedMeiyan");
		}
	}

	/**
	 * 初始化人脸识别
	 * @param context
	 * @param mQhmakeupAppid
	 * @param mQhmakeupAppKey
	 * @param mQhmakeupSN
	 * @param mQhmakeupFaceWrapRequestFlags
	 * @param mQHVCFaceUInitCallBack
	 */
	public static void initFaceULibs(final Context context, String mQhmakeupAppid,
									  String mQhmakeupAppKey, String mQhmakeupSN, String mQhmakeupFaceWrapRequestFlags, final QHVCFaceUInitCallBack mQHVCFaceUInitCallBack) {
		// Same flow as initBeautyLibs, but for face authorization; a nonzero result clears the
		// face-ready flag.
		RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs()----------");
		if (HCCameraSurfaceRenderer.isMeiyanSupported()) {
			QhFaceApi.qhFaceAuthorize(context, new IQhFaceAuthorizeCallback() {
				@Override
				public void onFaceAuthorizeCallback(int i) {
					RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs():onAuthentCallback----------i:" + i);
					if(i!=0) {
						HCCameraSurfaceRenderer.initFaceULibaru_OK=false;
					}
					mQHVCFaceUInitCallBack.onCallback(i);
				}
			}, mQhmakeupAppid, mQhmakeupAppKey, mQhmakeupSN, mQhmakeupFaceWrapRequestFlags);
		} else {
			RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs()----------notSupportedMeiyan");
		}
	}


	public void setRtmpPushAddr(String rtmpPushAddr) {
		this.rtmpPushAddr = rtmpPushAddr;
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setRtmpPushAddr()-----rtmpPushAddr:"+ rtmpPushAddr);
	}
	public void setChannelId(String channelId) {
		// checkPrepareConfig reports an empty value during prepare, and getConfig sends it as the
		// cid.
		mChannelId = channelId;
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setChannelId()-----mChannelId:"+ mChannelId);
	}


	protected String sn = "";

	/**
	 * 设置sn地址
	 * @param sn
	 */
	public void setSn(String sn) {
		// When non-empty, getConfig sends this in place of the push address.
		this.sn = sn;
	}

	/**
	 * Passed to StatStart only when createSession returns a positive value.
	 */
	private JStatInfo m_statInfo=new JStatInfo();
	/**
	 * 设置手机的状态
	 * @param strDevice
	 */
	public void setStatDevice(String strDevice)
	{
		// Has no effect before prepare creates the recorder.
		if(mLiveCloudRecorder!=null)
		{
			mLiveCloudRecorder.SetStatDevice(strDevice);
		}
	}

	public void setStatInfo(JStatInfo statInfo){
		// A null argument is ignored. Call this before prepare for it to affect StatStart.
		if(statInfo!=null)
		{
			m_statInfo.copy(statInfo);
		}
	}

	/**
	 * 设置状态回调
	 * 
	 * @param mQHVCRecorderCallBack 状态回调
	 */
	public void setStateCallback(
			QHVCRecorderCallBack mQHVCRecorderCallBack) {
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setStateCallback()");
		// When isAdvance is false, prepare captures this callback in the recorder adapter, so it
		// must be set before prepare.
		this.mQHVCRecorderCallBack = mQHVCRecorderCallBack;
	}

	/**
	 * 拍照预览数据获取回调，
	 * @param mQHVCOutputImageCallBack 数据返回
	 */
	public void setOutputImageDataCallBack(
			QHVCOutputImageCallBack mQHVCOutputImageCallBack) {
		mOutputImageCallBack = mQHVCOutputImageCallBack;
	}

	/**
	 * 预览数据获取回调，
	 * @param mQHVCCloudPreviewCallback 数据返回
	 */
	public void setCloudPreviewCallback(
			QHVCCloudPreviewCallback mQHVCCloudPreviewCallback) {
		this.mQHVCCloudPreviewCallback = mQHVCCloudPreviewCallback;
		initCloudPreviewCallback();
	}

	/**
	 * 设置横竖屏
	 * @param mOrientation 横竖屏
	 */
	public void setOrientation(int mOrientation, Activity mActivity) {
		// Landscape is any value other than 1. The preview size and hard encode size are
		// recomputed here. The activity is used for the display orientation in method 2, and the
		// renderer takes the orientation when it is built, so call this before prepare.
		orientation = mOrientation;
		if (orientation == 1) {
			previewHeight = 1280;
			previewWidth = 720;
		} else {
			previewHeight = 720;
			previewWidth = 1280;
		}
		mCurrentActivty = mActivity;
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setOrientation():" + orientation + "-----previewHeight:"
					+ previewHeight + "-------previewWidth:" + previewWidth);
		getHardEncodeSize();
	}

	/**
	 * 设置硬编输出大小
	 * @param encodeSize
	 */
	public void setHardEncodeSize(int encodeSize) {
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setHardEncodeSize()----encodeSize:"+ encodeSize);
		// Recomputes the encode dimensions immediately for the current orientation.
		mHardEncodeSize = encodeSize;
		getHardEncodeSize();
	}

	/**
	 * 获取硬编尺寸
	 */
	private void getHardEncodeSize() {
		// Portrait gives the short side as width: code 1 is 360x640, and code 7 in landscape is
		// 854x480. Codes 4 to 6 are square in both orientations. Codes outside 1 to 8 leave the
		// previous values.
		switch (mHardEncodeSize) {
		case 1:
			if (orientation == 1) {
				hardEncodeSizeHeight = 640;
				hardEncodeSizeWidth = 360;
			} else {
				hardEncodeSizeWidth = 640;
				hardEncodeSizeHeight = 360;
			}
			break;
		case 2:
			if (orientation == 1) {
				hardEncodeSizeWidth = 720;
				hardEncodeSizeHeight = 1280;
			} else {
				hardEncodeSizeHeight = 720;
				hardEncodeSizeWidth = 1280;
			}
			break;
		case 3:
			if (orientation == 1) {
				hardEncodeSizeWidth = 1080;
				hardEncodeSizeHeight = 1920;
			} else {
				hardEncodeSizeWidth = 1920;
				hardEncodeSizeHeight = 1080;
			}
			break;
		case 4:
			hardEncodeSizeWidth = 360;
			hardEncodeSizeHeight = 360;
			break;
		case 5:
			hardEncodeSizeWidth = 480;
			hardEncodeSizeHeight = 480;
			break;
		case 6:
			hardEncodeSizeWidth = 720;
			hardEncodeSizeHeight = 720;
			break;
		case 7:
			if (orientation == 1) {
				hardEncodeSizeWidth = 480;
				hardEncodeSizeHeight = 854;
			} else {
				hardEncodeSizeHeight = 480;
				hardEncodeSizeWidth = 854;
			}
			break;
		case 8:
			if (orientation == 1) {
				hardEncodeSizeWidth = 640;
				hardEncodeSizeHeight = 1136;
			} else {
				hardEncodeSizeHeight = 640;
				hardEncodeSizeWidth = 1136;
			}
			break;
		}
		RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----getHardEncodeSize()----hardEncodeSizeWidth:"
					+ hardEncodeSizeWidth + "----hardEncodeSizeHeight:"+ hardEncodeSizeHeight);
	}

	/**
	 * 判断是否静音
	 * @return
	 */
	public boolean isMute() {
		boolean isMute = false;
		// False until prepare has created a recorder.
		if (mLiveCloudRecorder != null) {
			isMute = mLiveCloudRecorder.isMute();
			RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------isMute()----------isMute:" + isMute);
		}
		return isMute;
	}

	/**
	 * 静音或取消静音
	 * @param b ture 静音; false取消静音
	 */
	public void setMute(boolean b) {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setMute()----------isMute:" + b);
		if (mLiveCloudRecorder != null) {
			mLiveCloudRecorder.setMute(b);
		}
	}

	/**
	 * 是否镜像
	 * @param b ture 镜像; false无镜像
	 */
	public void setMirro(boolean b) {
		// Always stored, but forwarded only when a renderer exists. This method does not send a
		// value set before startPreview to the renderer.
		isVideoEncodeMirro = b;
		if (mHCCameraSurfaceRenderer != null) {
			RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------setMirro()--------isMirro:"+ b);
			mHCCameraSurfaceRenderer.setNeedMirro(b);
			mHCCameraSurfaceRenderer.setNeedPreviewMirro(b);
		}
	}

	/**
	 * 判断是否设置为镜像
	 * @return 是否镜像
	 */
	public boolean isMirro() {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------isMirro()--------isVideoEncodeMirro:"+ isVideoEncodeMirro);
		return isVideoEncodeMirro;
	}

	/**
	 * 设置自适应状态
	 * @param open 是否允许自适应
	 */
	public void setAutoAdjustState(int open) {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setAutoAdjustState()----------open:"+ open);
		// Read only in prepare.
		openAutoAdjust=open;
	}

	/**
	 * 设置码率
	 * @param i 码率
	 */
	public void setBitrate(int i) {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setBitrate()----------avgBitrate:"+ i);
		// Takes effect the next time transformMediaSettings runs, in prepare or
		// switchCameraFacing.
		avgBitrate = i;
	}

	public boolean isPublishState() {
		RecorderLogger.i(TAG, "LiveCloud-----isPublishState()----------");
		// True only for play state 3, the value resumePublish sets.
		if (mLiveCloudRecorder != null && mLiveCloudRecorder.getPlayState() == 3) {
			return true;
		}
		return false;
	}

	public void getOutputImage() {
		// Only sets a capture request on the renderer, and does nothing before startPreview.
		if (mHCCameraSurfaceRenderer != null) {
			RecorderLogger.i(TAG, "LiveCloud-----getOutputImage()----------");
			mHCCameraSurfaceRenderer.setNeedCapture();
		}
	}

	public QHVCDrawEff2 getQHVCDrawEff2() {
		return m_draw_eff;
	}

	public int getVideoOrientation() {
		int rotation = 0;
		// Returns 0 until a CameraHelper has been created by resetCamera or the detector task.
		if (mCameraHelper != null) {
			rotation = mCameraHelper.getVideoOrientation(mCurrentCameraType);
		}
		RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getVideoOrientation()  rotation:"+ rotation);
		return rotation;
	}

	/**
	 * 获取相机参数的图像格式
	 * 
	 * @return
	 */
	public int getPreviewFormat() {
		int imageFormat = 0;
		// Returns 0 until a camera is configured. resetCamera sets NV21.
		if (null != mCamera && null != cameraParameters) {
			imageFormat = cameraParameters.getPreviewFormat();
		}
		RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getPreviewFormat()  imageFormat:"+ imageFormat);
		return imageFormat;
	}

	private void setPreViewCallbackWithBuffs() {
		// The only place catchPoints is hooked to the camera. It applies to method 1 with beauty
		// support and publishing enabled, and it is called each time preview starts.
		if (this.mCamera != null && this.mEncodeMethod == 1
				&& HCCameraSurfaceRenderer.isMeiyanSupported() && this.isUsePublish) {
			mCamera.setPreviewCallback(mPreviewCallback);
		}
	}

    SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener=new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            mGlSurfaceView.requestRender();
        }
    };
	/**
	 * Invoked on the camera's callback thread for every preview frame.
	 */
	Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			catchPoints(data);
		}
	};

	/**
	 * 增加水印
	 * @param bitmap 水印bitmap
	 * @param x 水印左上角在源图像中的x坐标
	 * @param y 水印左上角在源图像中的y坐标
	 * @param opacity 水印的透明度
	 */
	public void addWaterMark(Bitmap bitmap, int x, int y, int opacity) {
		RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------addWaterMark()----------");
		// Method 2 passes the opacity to the recorder. Method 1 draws through the texture encoder,
		// which is not given the opacity.
		if (mEncodeMethod == 2) {
			if (mLiveCloudRecorder != null) {
				mLiveCloudRecorder.addWaterMark(bitmap, x, y, opacity);
			}
		} else {
			if (mTextureMovieEncoder != null) {
				mTextureMovieEncoder.addWaterMark(bitmap, x, y);
			}
		}
	}

	/**
	 * 移除所有的水印
	 */
	public void removeAllWaterMark() {
		// Each encode method clears watermarks in the component that drew them.
		if (mEncodeMethod == 2) {
			if (mLiveCloudRecorder != null) {
				RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------removeAllWaterMark()----------");
				mLiveCloudRecorder.removeAllWaterMark();
			}
		} else {
			if (mTextureMovieEncoder != null) {
				mTextureMovieEncoder.clear();
			}
		}
	}

	/**
	 * SEI信息插入编码器中
	 * @param timestamp 时间戳
	 * @param UUID  UUID
	 * @param SEIInfo SEI数据
	 * @param len SEI数据的长度
	 */
	public int encoderSEIAdd(long timestamp, String UUID, ByteBuffer SEIInfo,
			int len, int wait) {
		// Returns -1 when prepare has not created a recorder.
		if (mLiveCloudRecorder != null) {
			return mLiveCloudRecorder.encoderSEIAdd(timestamp, UUID, SEIInfo,
					len, wait);
		}else{
			return -1;
		}
	}

	/** 释放各种对象 */
	public void release() {
		// Shuts down in this order: camera, timer, detector thread (shutdownNow interrupts a
		// running detection), recorder, renderer pause on the GL thread, texture encoder, and then
		// the worker. awaitTermination with Long.MAX_VALUE days blocks the caller until every
		// queued pause or resume task has finished. Clearing mInstance makes the next getInstance
		// build a new object, since this one's executors are gone.
		RecorderLogger.i(TAG, "LiveCloud-----release()----------");
		releaseCamera();
		unInitTimer();
		mCameraHelper=null;
		if(face_dectect_thread_exec != null){
			face_dectect_thread_exec.shutdownNow();
			face_dectect_thread_exec = null;
		}
		if (mLiveCloudRecorder != null) {
			mLiveCloudRecorder.stop(0);
			mLiveCloudRecorder.release();
		}
		if (mGlSurfaceView != null) {
			this.mGlSurfaceView.queueEvent(new Runnable() {
				@Override
				public void run() {
					if (mHCCameraSurfaceRenderer != null) {
						mHCCameraSurfaceRenderer.notifyPausing();
					}
				}
			});
		}

		if (mTextureMovieEncoder != null) {
			mTextureMovieEncoder.stopRecording();
			mTextureMovieEncoder.clear();
		}
		mRecorderCallBack = null;
		if (workThreadPoolExecutor != null) {
			workThreadPoolExecutor.shutdown();
			try {
				workThreadPoolExecutor.awaitTermination(Long.MAX_VALUE,TimeUnit.DAYS);
			}catch(Exception e){
				e.printStackTrace();
			}
			workThreadPoolExecutor = null;
		}
		mQHVCCloudPreviewCallback=null;
		config = null;
		mInstance = null;
	}

	/** 释放定时器 */
	private void unInitTimer() {
		// Both fields are set to null so a later initControlFPSTimer can create and schedule them
		// again.
		if (mFPSTimer != null) {
			mFPSTimer.cancel();
			mFPSTimer = null;
		}
		if (mFPSTimerTask != null) {
			mFPSTimerTask.cancel();
			mFPSTimerTask = null;
		}
	}

	/**
	 * Starts the accelerometer lazily and reads a direction 0 to 3. For the back camera it maps d
	 * to (4 - d) % 4, which swaps 1 and 3 and leaves 0 and 2 unchanged.
	 */
	private int updateDirection(){
		boolean front = (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT);
		if(acc == null){
			acc = new Accelerometer(mContext);
			acc.start();
		}
		mDirection = Accelerometer.getDirection();
		if(!front) {
			mDirection = (4 - mDirection)%4;
		}

		switch (mDirection) {
			case 0:
				mDirection = 0;
				break;
			case 1:
				mDirection = 1;
				break;
			case 2:
				mDirection = 2;
				break;
			case 3:
				mDirection = 3;
				break;
		}
		return mDirection;
	}

	/**
	 * Returns a new array and leaves the input unchanged. Each point is remapped by rotation (0 or
	 * 1) and camera_face (0 to 3) within a width x height frame, and other rotations copy points
	 * unchanged. Example: rotation 0, face 0, width 160, height 90, point (10,20) gives (20,150)
	 * when mirror is true. With mirror false it is flipped again to (70,10).
	 */
	protected PointF[] transformPoints(PointF[] fs,int width,int height,int camera_face, int rotation,boolean mirror) {
		PointF fs2[] = new PointF[fs.length];
		long s = System.currentTimeMillis();
		for(int i=0;i<fs.length;i++)
		{
			fs2[i] = new PointF();
			fs2[i].set(fs[i]);
			if(rotation == 0)
			{
				if(camera_face == 0)
				{
					fs2[i].x = fs[i].y;
					fs2[i].y = width - fs[i].x;
					if(!mirror)
					{
						fs2[i].x = height-fs2[i].x;
						fs2[i].y = width-fs2[i].y;
					}
				}
				else if(camera_face==3){
					if(mirror)
					{
						fs2[i].x = height-fs[i].x;
						fs2[i].y = width-fs[i].y;
					}
				}
				else if(camera_face==2){
					fs2[i].x = height - fs[i].y;
					fs2[i].y = fs[i].x;
					if(!mirror)
					{
						fs2[i].x = height - fs2[i].x;
						fs2[i].y = width - fs2[i].y;
					}
				}
				else if(camera_face==1)
				{
					if(!mirror)
					{
						fs2[i].x = height - fs2[i].x;
						fs2[i].y = width - fs2[i].y;
					}
				}
			}
			else if(rotation == 1)
			{
				if(camera_face == 0)
				{

				}
				else if(camera_face==3){
					fs2[i].x = fs[i].y;
					fs2[i].y = height - fs[i].x;
				}
				else if(camera_face==2){
					fs2[i].x = width - fs[i].x;
					fs2[i].y = height - fs[i].y;
				}
				else if(camera_face==1)
				{
					fs2[i].x = width - fs[i].y;
					fs2[i].y = fs[i].x;
				}
			}
		}
		s = (System.currentTimeMillis() - s);
		return fs2;
	}

	private PointF[] mPointTmp = null;
	/**
	 * Reused 95-point buffer, written only by the detector thread in catchPoints.
	 */
	private PointF[] mPointFace = null;
}
