/*
 * Bridges H5 pages to native features: one handler is registered under every name in JS_METHODS
 * and sends each call to a JobWorker thread, where onCallMethods dispatches it by name. Handlers
 * cover listing and downloading files under the H5 directory, recording, playing and uploading
 * audio, page-to-page broadcasts over EventBus, countdown queries, task counters, and batched KTV
 * and game commands. Every reply goes through callBackJS, which hops to the UI thread and hands
 * the callback name and result to the CommonJsCallListener. The owner calls register to install
 * the methods and init to allow broadcast subscription. Then release detaches the callbacks and
 * the listeners on shared managers.
 */
package com.bralefen.h5plugin.bridge;

import android.Manifest;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.engine.logfile.LogManager;
import com.bralefen.audio.AudioRecorder;
import com.bralefen.audio.PlayListerner;
import com.bralefen.audio.RecordListener;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.countdown.CountdownManager;
import com.bralefen.countdown.info.TimerInfo;
import com.bralefen.detail.KtvLyricActivity;
import com.bralefen.detail.manager.KtvManager;
import com.bralefen.detail.manager.KtvPlayer;
import com.bralefen.detail.manager.game.GameManager;
import com.bralefen.detail.manager.game.GameSwitchBean;
import com.bralefen.detail.manager.ktvbean.KtvToneBean;
import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.dylayout.utils.DyUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.event.LiveRoomViewsEvent;
import com.bralefen.event.MoveLayerToIndex;
import com.bralefen.giftnew.manager.UserBuffManager;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.info.H5BroadcastInfo;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.knightgroup.activities.KnightGroupRecruitActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.proom.PRoomConstants;
import com.bralefen.proom.virtualview.event.UserListOffsetEvent;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.Logger;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.JSBridge;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonJsCall {
	public final static boolean KTV_FILE_LOG = true;
    public final static String TAG = "CommonJsCall";
    /**
     * Tag for every onKtvMethod entry written through LogManager, so KTV traffic can be filtered
     * apart from the general TAG entries.
     */
    public final static String TAG_KTV = "ktv_tag";
    private String path;
    private List<String> types;
    private volatile boolean isInit = false;
    /**
     * Set by init and cleared by unregisterBroadcast; onCallRegisterBroadcast subscribes this
     * object to EventBus only while it is true. It is volatile because it is written from the
     * owner's thread and read on JobWorker threads.
     */
    private volatile boolean isRegisterBroadcast = false;
    /**
     * Maps each page-chosen broadcast key to the callback that receives broadcasts. It is a plain
     * HashMap, so every read and write synchronizes on the map itself, including the iteration in
     * onEventMainThread.
     */
    private HashMap<String,String> mBroadcastHashMap = new HashMap<>();
    /**
     * Holds the latest callback name per bridge method, overwritten on each call. Listeners that
     * do not capture a callback (recorder, player, uploader, permission denial) look it up here
     * when they fire, so they answer the most recent caller of that method.
     */
    private Map<String,String> jsCallback = Collections.synchronizedMap(new HashMap<>());
    /**
     * Receives every reply. callBackJS calls it inside a try, so with a null listener each reply
     * throws there and is dropped after the stack trace is printed.
     */
    private CommonJsCallListener mListener;
    private UploadS3Manager uploadS3Manager=new UploadS3Manager();
    private PermissionManager permissionManager= new PermissionManager();
    /**
     * Created lazily by getAudioRecorder under the lock on this; recording, playback and upload
     * all share this one instance and its output path.
     */
    private AudioRecorder audioRecorder;
    /**
     * Maps a countDownId to the callback of a "watch_current_live" request whose timer was not
     * known yet. onCallCountDownTime writes it on a worker thread and onTimeReceive reads it on
     * the UI thread, hence the concurrent map.
     */
    private ConcurrentHashMap<String,String> mliveTimeHashMap = new ConcurrentHashMap<>();
    /**
     * Keeps the listener only; nothing is registered until register and init are called.
     */
    public CommonJsCall(CommonJsCallListener listener) {
        mListener = listener;
    }
    /**
     * Each name here is put into the bridge by both register overloads and has a matching case in
     * the switch of onCallMethods. A name added here without a case is logged and its callback
     * stored, but nothing else happens.
     */
    private static final String[] JS_METHODS = {
            "subPaths",
            "ktvMethods",
            "gameMethods",
            "downloadFile",
            "taskReward",
            "registerBroadcast",
            "unregisterBroadcast",
            "sendBroadcast",
            "audioBeginRecording",
            "audioStopRecording",
            "fileUpload",
            "beginAudioPlaying",
            "pauseAudioPlaying",
            "stopAudioPlaying",
            "resumeAudioPlaying",
            "registerSync",
            "unregisterSync",
            "getCountDownTime",
            "setUserListOffset",
            "scaleSize",
            "createKN",
            "applyJoinKN",
            "changeTaskNumType",
            "registerNetworkQuality",
            "uploadLog",
            "transmitUserBuffState",
			"updateLiveRoomViews",
            "moveLayerToIndex"
    };

    /**
     * Callback stored by registerNetworkQuality and used by networkQualityChange; null before
     * registration and after release, which silences quality pushes.
     */
    private String jsCallBackNetworkQuality = null;
    /**
     * Callback for the pending log upload. The upload listener reads this field at completion
     * time, so release setting it to null suppresses a reply that arrives later.
     */
    private String jsCallBackUploadLog=null;
    /**
     * The single handler behind all bridge names. It returns at once and runs the call on
     * JobWorker; any exception, such as the JSONException thrown by getString when a required key
     * is missing, is only printed, and the page gets no reply.
     */
    private IJSBridgeMethod methods = (method, callback, params) -> {
        JobWorker.execute(() -> {
            try {
                onCallMethods(method,callback,params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    };

    /**
     * Requires "URL" and "path" (getString throws when either is absent, ending the call). When
     * "unzip" is true the archive goes to the resolved path plus ".zip" and is unpacked into the
     * resolved path. For example, path "games/a" gives H5Dir/games/a.zip, unpacked into
     * H5Dir/games/a. Without unzip, the download is written to the resolved path itself.
     */
    private void onCallDownloadFile(String callback, JSONObject params) throws JSONException {
        //下载
        String url = params.getString("URL");
        String encodedPath = params.getString("path");
        File unzipSd = resolveInH5Dir(encodedPath);
        String localFileDir = unzipSd.getAbsolutePath();
        // optString yields an empty string when the page sends no md5.
        String md5 = params.optString("md5");
        boolean isNeedUnzip = params.optBoolean("unzip",false);
        String zipFilePath = isNeedUnzip ? localFileDir + ".zip" : localFileDir;

        CommonDownloadInfo info = new CommonDownloadInfo(url,zipFilePath);
        info.md5 = md5;
        info.needUnzip = isNeedUnzip;
        info.unzipPath = localFileDir;
        DownloadListener lis = new DownloadListener(info,localFileDir,callback,this);

        // The listener reports states 2 to 4 as the download proceeds; state 1 is sent right after
        // the request is handed to the download manager.
        CommonDownloadManager.getInstance().download(info,lis);
        lis.notifyState(1);
    }

    /**
     * Keeps page-supplied relative paths inside the H5 directory. Both paths are made canonical,
     * which removes ".." segments and follows symbolic links. The target is accepted only when it
     * equals the base or starts with the base plus a separator. Example: "a/../../x" resolves
     * outside and throws. Appending the separator stops a sibling such as "h5dir2" from matching
     * the prefix "h5dir". A canonicalization IOException is rejected the same way, and the
     * uncanonicalized target is returned on success.
     */
    private static File resolveInH5Dir(String relativePath) throws JSONException {
        File target = new File(FileUtilsLite.getH5Dir(), relativePath);
        File base = new File(FileUtilsLite.getH5Dir(), ".");
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                throw new JSONException("Invalid path: " + relativePath);
            }
        } catch (IOException e) {
            throw new JSONException("Invalid path: " + relativePath);
        }
        return target;
    }

    /**
     * Download progress listener that reaches the bridge through a WeakReference, so a pending
     * download does not hold the CommonJsCall in memory. Once that object is collected, updates
     * are dropped.
     */
    static class DownloadListener extends CommonDownloadManager.CommonDownloadListener{
        WeakReference<CommonJsCall> callRef;
        String callbackName;
        String localPath;

        DownloadListener(CommonDownloadInfo info,String path,String callback,CommonJsCall call){
            super(info);
            this.localPath = path;
            callbackName = callback;
            callRef = new WeakReference<>(call);
        }
        @Override
        public void onDownloadStart(CommonDownloadInfo info) {
            super.onDownloadStart(info);
            // State 2 marks the actual start of the transfer, after the superclass has handled its
            // part of onDownloadStart.
            notifyState(2);
        }

        @Override
        public void onDownloadSuccess(CommonDownloadInfo info,File files) {
            notifyState(3);
        }

        @Override
        public void onDownloadFailed(CommonDownloadInfo info,HttpError error) {
            //下载失败
            notifyState(4);
        }

        /**
         * Sends {path, progress, state} with result code 0 for every state, including failure
         * state 4, so the page must read "state" to tell success from failure. Progress is always
         * sent as 0. The path is the directory or file the page asked for, not the ".zip" name
         * used during download.
         */
        void notifyState(int state){
            CommonJsCall cJC = callRef.get();
            if(cJC==null)return;
            try {
                JSONObject js = new JSONObject();
                js.put("path", localPath);
                js.put("progress",0);
                js.put("state",state);
                cJC.callBackJS(callbackName, JSBridgeUtil.buildResult(0, "", js));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the recorder once, under the lock on this, so concurrent worker threads cannot build
     * two recorders. Recordings go to the app audio directory. Record errors and finishes are
     * reported to whichever callback was last stored for "audioStopRecording"; if the page never
     * called that method, both events are silent.
     */
    private AudioRecorder getAudioRecorder(){
        synchronized (this) {
            if (audioRecorder == null) {
				audioRecorder = new AudioRecorder();
                audioRecorder.prepareRecord(FileUtilsLite.getAudioDir(), new RecordListener() {
                    @Override
                    public void recordStart() {
                    }

                    @Override
                    public void recordError() {
                        String callbackJs = jsCallback.get("audioStopRecording");
                        if(!TextUtils.isEmpty(callbackJs)){
                            // Error result with code 1 and a fixed message string for the page.
                            callBackJS(callbackJs,JSBridgeUtil.buildResult(1, "\u5f55\u97f3\u5931\u8d25", null));
                        }
                    }

                    @Override
                    public void recordFinish(long duration,@Nullable String path) {
                        String callbackJs = jsCallback.get("audioStopRecording");
                        if(!TextUtils.isEmpty(callbackJs)){
                            JSONObject js = new JSONObject();
                            try {
                                // The recorder may pass a null path; org.json's put removes the
                                // key for a null value, so the page then receives an empty data
                                // object.
                                js.put("path",path);
                                callBackJS(callbackJs,JSBridgeUtil.buildResult(0, "", js));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                // The playback listener is attached only when the recorder is first built, so
                // every later play call reports through the same listener.
                audioRecorder.setPlayListener(playListerner);
            }
            return audioRecorder;
        }
    }

    /**
     * Only playback errors reach the page, with code 1, through the last "beginAudioPlaying"
     * callback; start and completion are not reported.
     */
    private PlayListerner playListerner = new PlayListerner() {
        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayComplete() {

        }

        @Override
        public void onPlayError(@Nullable Integer progress, @Nullable Integer duration) {
            String callbackJs = jsCallback.get("beginAudioPlaying");
            if(!TextUtils.isEmpty(callbackJs)){
                callBackJS(callbackJs,JSBridgeUtil.buildResult(1, "\u64ad\u653e\u5931\u8d25", null));
            }
        }
    };


    /**
     * Logs the call, then stores its callback under the method name before dispatching. Listeners
     * that look the callback up later therefore see this call's callback. A later call with the
     * same name replaces it.
     */
    private void onCallMethods(String method, String callback, JSONObject params) throws JSONException {
        LogManager.getInstance().writeLog(TAG,"method = "+method + " - "+callback + " - "+(params!=null ? params.toString() : ""));
        //保存jsCallback
        jsCallback.put(method,callback);

        switch (method) {
            case "subPaths":
                onCallSubPaths(callback,params);
                break;
            case "gameMethods":
                onGameMethods(callback,params);
                break;
			case "updateLiveRoomViews":
				updateLiveRoomViews(callback,params);
				break;
			case "ktvMethods":
				onKtvMethods(callback,params);
				break;
            case "downloadFile":
                onCallDownloadFile(callback,params);
                break;
            case "taskReward":{
                onCallTaskReward(callback,params);
            }
                break;
            case "audioBeginRecording":{
                onCallAudioRecord(method,callback,params);
            }
                break;
            case "audioStopRecording":{
                onCallAudioRecord(method,callback,params);
            }
                break;
            case "fileUpload":{
                onCallFileUpload(method,callback,params);
            }
                break;
            case "beginAudioPlaying":{
                onCallAudioPlay(method,callback,params);
            }
                break;

            case "pauseAudioPlaying":{
                onCallAudioPlay(method,callback,params);
            }
                break;

            case "stopAudioPlaying":{
                onCallAudioPlay(method,callback,params);
            }
                break;
            case "resumeAudioPlaying":{
                onCallAudioPlay(method,callback,params);
            }
            break;
            case "registerSync":{
                onCallRegisterSync(method,callback,params);
            }
            break;
            case "unregisterSync":{
                onCallUnRegisterSync(method,callback,params);
            }
            break;
            case "getCountDownTime":
                onCallCountDownTime(callback,params);
                break;
            case "setUserListOffset":
				onSetUserListOffset(callback,params);
                break;
            case "scaleSize":
                onScaleSize(callback,params);
                break;
            case "createKN":
                onCreateKN(method,callback,params);
                break;
            case "applyJoinKN":
                onApplyJoinKN(method,callback,params);
                break;
            case "changeTaskNumType":
                onChangeTaskNumType(callback,params);
            	break;
            case "registerBroadcast":
                onCallRegisterBroadcast(callback,params);
                break;
            case "unregisterBroadcast":
                onCallUnRegisterBroadcast(callback,params);
                break;
            case "sendBroadcast":
                onCallSendBroadcast(callback,params);
                break;
            case "registerNetworkQuality":
                onNetworkQuality(callback,params);
                break;
			case "uploadLog":
			    onUploadLog(callback,params);
			    break;
            case "transmitUserBuffState":
                transmitUserBuffState(callback,params);
                break;
			case "moveLayerToIndex":
				moveLayerToIndex(callback,params);
				break;
        }
    }

    /**
     * Parses the "scene" string and "list" array into events and posts each one on EventBus in
     * list order. The callback is not answered. A null params throws at the log line and is caught
     * below.
     */
    private void updateLiveRoomViews(String callback, JSONObject params) {
		try {
			LogManager.getInstance().writeLog(TAG, "updateLiveRoomViews-CommonJsCall-" + params.toString());
			List<LiveRoomViewsEvent> events = LiveRoomViewsEvent.parseList(params.optString("scene", ""), params.optJSONArray("list"));
			for (LiveRoomViewsEvent event : events) {
				EventBusManager.getInstance().getEventBus().post(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts a request to move the layer named by "name" to position "index". A missing name
	 * becomes an empty string and a missing index becomes 0. No reply is sent.
	 */
	private void moveLayerToIndex(String callback, JSONObject params) {
		try {
			LogManager.getInstance().writeLog(TAG, "moveLayerToIndex-CommonJsCall-" + params.toString());
			String tag = params.optString("name");
			int toIndex = params.optInt("index");
			EventBusManager.getInstance().getEventBus().post(new MoveLayerToIndex(tag,toIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the single upload listener held by the shared LogManager, then starts the upload
	 * for the current user. Success and failure both answer with code 0; failure sends an empty
	 * "url", so the page tells them apart by whether the url is empty. Without params nothing is
	 * uploaded, but the callback is still stored.
	 */
	private void onUploadLog(String callback,JSONObject params) {
		jsCallBackUploadLog = callback;
		if(params!=null){
			LogManager.getInstance().setUploadLogListener(new LogManager.UploadLogListener() {
				@Override
				public void onSuccess(String url) {
					// Reads the field rather than the captured callback, so a newer uploadLog call
					// or release changes who is answered.
					if(!TextUtils.isEmpty(jsCallBackUploadLog)){
						JSONObject ret=null;
						try{
							ret = new JSONObject().put("url",url);
						}catch(Exception e){
							e.printStackTrace();
						}
						callBackJS(jsCallBackUploadLog,JSBridgeUtil.buildResult(0, "", ret));
					}
				}
				@Override
				public void onFailed() {
					if(!TextUtils.isEmpty(jsCallBackUploadLog)){
						JSONObject ret=null;
						try{
							ret = new JSONObject().put("url","");
						}catch(Exception e){
							e.printStackTrace();
						}
						callBackJS(jsCallBackUploadLog,JSBridgeUtil.buildResult(0, "", ret));
					}
				}

			});
			LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 0,true);

		}
	}
    /**
     * 网络变化的回调
     */
    public void networkQualityChange(int quality){
        if(!TextUtils.isEmpty(jsCallBackNetworkQuality)){
            JSONObject jsonObject=null;
			try {
				jsonObject = new JSONObject().put("uid",UserUtilsLite.getUserId());
				jsonObject.put("txQuality",quality);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callBackJS(jsCallBackNetworkQuality,JSBridgeUtil.buildResult(0, "", jsonObject));
		}

	}

	/**
	 * Only stores the callback; the page gets no reply until the first networkQualityChange call.
	 */
	private void onNetworkQuality(String callback,JSONObject params) {
        jsCallBackNetworkQuality=callback;
    }

    /**
     * Wraps the page's params in an H5BroadcastInfo and posts it on EventBus. Every subscribed
     * CommonJsCall receives it, including this one if it has registered keys. The sender's own
     * callback is not answered.
     */
    private void onCallSendBroadcast(String callback, JSONObject params) {
       if(params!=null){
           H5BroadcastInfo info = new H5BroadcastInfo();
           info.setBroadcast(params);
           EventBusManager.getInstance().getEventBus().post(info);
       }
    }

    /**
     * "clearAll" takes precedence over "key". It drops every key and leaves EventBus. Otherwise
     * the named key is removed, and the object unsubscribes once no keys remain. Removing an
     * unknown key keeps the subscription as long as other keys exist.
     */
    private void onCallUnRegisterBroadcast(String callback, JSONObject params) {
        if (params == null) {
            return;
        }
        String id = params.optString("key");
        boolean isAll = params.optBoolean("clearAll", false);
        if (isAll) {

            synchronized (mBroadcastHashMap) {
                mBroadcastHashMap.clear();
                if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                    EventBusManager.getInstance().getEventBus().unregister(this);
                }
            }

            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (mBroadcastHashMap) {
            mBroadcastHashMap.remove(id);
            if (mBroadcastHashMap.size() == 0) {
                if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                    EventBusManager.getInstance().getEventBus().unregister(this);
                }
            }
        }

    }

    /**
     * Both a callback and a non-empty "key" are required. Reusing a key replaces its callback. The
     * object subscribes only after init has set isRegisterBroadcast; before that the key is stored
     * but no broadcast is delivered until a later registration made after init.
     */
    private void onCallRegisterBroadcast(String callback, JSONObject params) {
        if (TextUtils.isEmpty(callback) || params == null) {
            return;
        }
        String id = params.optString("key");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (mBroadcastHashMap) {
            mBroadcastHashMap.put(id,callback);
            if (isRegisterBroadcast && !EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
        }
    }

    /**
     * Runs on the main thread for each broadcast from any sender. The same result object goes to
     * every stored callback, and the iteration holds the map lock, so concurrent register or
     * unregister calls wait until delivery has been queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(H5BroadcastInfo info) {
        synchronized (mBroadcastHashMap) {
            if (info == null || info.getBroadcast() == null) {
                return;
            }
            JSONObject jsonObject = JSBridgeUtil.buildResult(0, "", info.getBroadcast());
            for (Map.Entry<String, String> entry : mBroadcastHashMap.entrySet()) {
                String callback = entry.getValue();
                if(!TextUtils.isEmpty(callback))
                    callBackJS(callback, jsonObject);
            }
        }
    }

    /**
     * Stores "num_type" (0 when absent) as the global task number type and acknowledges with an
     * empty success result; without params nothing is stored or answered.
     */
    private void onChangeTaskNumType(String callback, JSONObject params) {
    	if(params!=null){
		    int type = params.optInt("num_type",0);
			PRoomConstants.Companion.setTaskNumType(type);
		    callBackJS(callback,JSBridgeUtil.buildResult(0, "", null));
	    }
    }

    /**
     * Opens the recruit screen from the application context; params are ignored and no reply is
     * sent.
     */
    private void onApplyJoinKN(String method, String callback, JSONObject params) {
        //加入爵位
        KnightGroupRecruitActivity.Companion.start(AppEnvLite.getContext());
    }

    /**
     * Opens the in-app H5 page at the CREATE_KNIGHT_GROUP address; params are ignored and no reply
     * is sent.
     */
    private void onCreateKN(String method, String callback, JSONObject params) {
        JumpUtils.H5Inner.url(H5UrlConstants.CREATE_KNIGHT_GROUP).start(AppEnvLite.getContext());
    }

    /**
     * Converts the page's "value" through DisplayUtils.dpToPx and replies with the integer result
     * under "value". optDouble returns NaN when the key is missing, and that NaN is passed on to
     * the conversion.
     */
    private void onScaleSize(String callback, JSONObject params) {
        if(params!=null){
            double value = params.optDouble("value");
            float v = Double.valueOf(value).floatValue();
            int pt = DisplayUtils.dpToPx(v);
            JSONObject js = null;
            try {
                js = new JSONObject().put("value",pt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackJS(callback,JSBridgeUtil.buildResult(0, "", js));
        }
    }

    /**
     * Reads "l" and "t" from the "offset" object (0 when absent), converts both with DyUtils.toPx,
     * and posts the raw and converted values together so subscribers can use either. No reply is
     * sent.
     */
    private void onSetUserListOffset(String callback, JSONObject params) {
        if(params!=null){
            JSONObject offset = params.optJSONObject("offset");
            if(offset!=null){
                double l = offset.optDouble("l",0);
                double t = offset.optDouble("t",0);

                DyUtils utils = DyUtils.INSTANCE;

                int offsetL = utils.toPx(l);
                int offsetT = utils.toPx(t);

                EventBusManager.getInstance().getEventBus().post(new UserListOffsetEvent(l,t,offsetL,offsetT));
            }
        }
    }

    /**
     * Answers a countdown query in one of two ways, depending on "countDownAction". optString
     * returns an empty string, never null, so a missing countDownId continues with an empty id.
     */
    private void onCallCountDownTime(String callback, JSONObject params) {
        if(params!=null){
            String countDownId = params.optString("countDownId");

            if(countDownId!=null){

                long totalTime=0;
                int  remainTime=0;

                 String countDownAction = params.optString("countDownAction");
                 //如果是拉取房间的整体时长
                 boolean isRoomTotalTime = TextUtils.equals("watch_current_live",countDownAction);

                 // Room-total path: the reply is immediate and built from CountdownManager's timer
                 // map.
                 if(isRoomTotalTime){
                     TimerInfo timerInfo = CountdownManager.getInstance().getTimerMap().get(countDownId);
                     if(timerInfo!=null){
                         // The timer is known, so any callback parked earlier for this id is
                         // dropped and onTimeReceive will not answer it a second time.
                         mliveTimeHashMap.remove(countDownId);

                         // Remaining milliseconds are the timer's end (onceStartTime +
                         // countdowntime) minus elapsed realtime, clamped at 0. Example: start
                         // 100000, countdown 60000, now 130000 gives 30000 ms, sent as remainTime
                         // 30 (integer division truncates).
                         long rTotal = (timerInfo.onceStartTime+timerInfo.countdowntime) - SystemClock.elapsedRealtime();
                         if (rTotal <= 0) {
                             rTotal = 0;
                         }
                         totalTime = timerInfo.totalTime;
                         remainTime = (int) (rTotal / 1000);
                     }else{
                         // The timer is unknown: the callback is parked for onTimeReceive, and
                         // zeros are still sent below. The page therefore receives a zero reply
                         // first and the real value later.
                         mliveTimeHashMap.put(countDownId,callback);
                     }

                     try {
                         JSONObject jb  = new JSONObject();
                         jb.put("totalTime",totalTime);
                         jb.put("remainTime",remainTime);

                         callBackJS(callback, JSBridgeUtil.buildResult(0, "", jb));

                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                 }else{
                     //如果是拉取当前房间的倒计时
                     CountdownManager.getInstance().requestCountDown(countDownId, new CountdownManager.CountDownListener() {
                         @Override
                         public void onTimerInfo(@Nullable final TimerInfo info) {
                             if(info!=null){
                                 ThreadUtils.runOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         long totalTime=0;
                                         int  remainTime=0;
                                         if(info!=null){
                                             // countdowntime is converted from milliseconds to
                                             // whole seconds by truncation, so 59999 becomes 59.
                                             remainTime = (int)(info.countdowntime/1000);
                                             totalTime = info.totalTime;
                                         }
                                         try {
                                             JSONObject js = new JSONObject().put("totalTime",totalTime).put("remainTime",remainTime);
                                             callBackJS(callback,JSBridgeUtil.buildResult(0, "", js));
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                         }
                                     }
                                 });

                             }
                         }

                     });
                 }
            }
        }
    }

    /**
     * Forwarded to the listener with the method name so it can tell unregisterSync from
     * registerSync; ignored when params is null.
     */
    private void onCallUnRegisterSync(String method, String callback, JSONObject params) {
        if(params!=null){
            if(mListener!=null){
                mListener.receiverJS(method,callback,params);
            }
        }
    }

    /**
     * Same forwarding as onCallUnRegisterSync; the listener decides what registering means and
     * answers through its own means.
     */
    private void onCallRegisterSync(String method, String callback, JSONObject params) {
        if(params!=null){
            if(mListener!=null){
                mListener.receiverJS(method,callback,params);
            }
        }
    }

    /**
     * All four playback commands act on the recorder's current output path, i.e. the latest
     * recording; params are ignored. With no recording path yet, nothing happens and no reply is
     * sent.
     */
    private void onCallAudioPlay(String methods, String callback, JSONObject params) {
			AudioRecorder audioRecorder = getAudioRecorder();
            final String audioPath = audioRecorder.getOutputPath();

            if(!TextUtils.isEmpty(audioPath)){
                switch (methods){
                    case "stopAudioPlaying":{
                        audioRecorder.stopPlayback(audioPath);

                    }break;
                    case "beginAudioPlaying":{
                        audioRecorder.playAudio(audioPath);
                    }break;
                    case "resumeAudioPlaying":{
                        audioRecorder.resumePlayback(audioPath);
                    }break;
                    case "pauseAudioPlaying":{
                        audioRecorder.pausePlayback(audioPath);
                    }break;
                    default:
                        break;
                }
            }
    }

    /**
     * Uploads the latest recording under module "h5_jsbridge", whatever params say. Both outcomes
     * look up the "fileUpload" callback when the upload finishes, so overlapping calls answer the
     * latest caller. Success returns the first url; failure passes the uploader's code and
     * message.
     */
    private void onCallFileUpload(String method, String callback, JSONObject params) {
        AudioRecorder audioRecorder = getAudioRecorder();
        final String audioPath = audioRecorder.getOutputPath();
        if(!TextUtils.isEmpty(audioPath)){
            File file = new File(audioPath);
            String module = "h5_jsbridge";
            uploadS3Manager.upload(module, file, new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task task) {
                    String fileCallbackJS = jsCallback.get("fileUpload");
                    if(task!=null){

                        // An empty url list or an empty first url produces no reply at all.
                        if(task.getUrls().size()>0){
                            String url = (String) task.getUrls().get(0);
                            if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileCallbackJS)){
                                JSONObject js = new JSONObject();
                                try {
                                    js.put("url",url);
                                    callBackJS(fileCallbackJS,JSBridgeUtil.buildResult(0, "", js));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailed(int code, int code2, String msg, String extra) {
                    String fileCallbackJS = jsCallback.get("fileUpload");
                    if(!TextUtils.isEmpty(fileCallbackJS)){
                        callBackJS(fileCallbackJS,JSBridgeUtil.buildResult(code, msg, null));
                    }
                }
            });
        }
    }

    /**
     * Handles both recording commands; the reply for a successful stop comes from recordFinish in
     * getAudioRecorder.
     */
    private void onCallAudioRecord(String method, String callback, JSONObject params) {
        switch (method){
            case "audioBeginRecording":{

                // Recording starts only after RECORD_AUDIO is granted, using "filename" (empty
                // when absent). A denial answers the begin callback with code 1 and a fixed
                // message.
                permissionManager.requestPermission(AppEnvLite.getContext(), Manifest.permission.RECORD_AUDIO, new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        if(params!=null){
                            String name = params.optString("filename");

                            getAudioRecorder().startRecord(name);
                        }
                    }

                    @Override
                    public void onFail() {
                        String callbackJs = jsCallback.get("audioBeginRecording");
                        if(!TextUtils.isEmpty(callbackJs)){
                            callBackJS(callbackJs,JSBridgeUtil.buildResult(1, "\u6ca1\u6709\u5f55\u97f3\u6743\u9650", null));
                        }
                    }
                });

            }break;
            case "audioStopRecording":{
                // The "save" value decides the outcome: 0 discards the recording, and 1 stops and
                // keeps it, which triggers recordFinish and the path reply. Any other value does
                // nothing. A null params throws here and is caught by the worker wrapper.
                int save = params.optInt("save");

                if(save==0){
                    getAudioRecorder().cancelRecord();
                }else if(save==1){
                    getAudioRecorder().stopRecord();
                }
            }break;
        }
    }

    /**
     * Applies each present key in a fixed order: decrement (never below 0), accumulate, then
     * absolute total_num, anchor count and anchor progress, all per current user. Order matters.
     * Stored 3 with {total_decrement, total_num:5} ends at 5. A stored 0 with both decrement and
     * accumulate ends at 1, because the floor applies before the increment.
     */
    private void onCallTaskReward(String callback, JSONObject params) {
    	if(params!=null){
    		boolean isUpdate = false;
    		if(params.has("total_decrement")){
    			isUpdate =true;
    			int total = PreferenceManager.getTaskTotalNum(UserUtilsLite.getUserId());
    			if(total>0){
    				total--;
    			}
    			PreferenceManager.setTaskTotalNum(UserUtilsLite.getUserId(), total);
		    }

    		if(params.has("total_accumulate")){
    			isUpdate =true;
				int total = PreferenceManager.getTaskTotalNum(UserUtilsLite.getUserId());
				total++;
				PreferenceManager.setTaskTotalNum(UserUtilsLite.getUserId(), total);
		    }

    		if(params.has("total_num")){
    			isUpdate =true;
			    int total_num = params.optInt("total_num");
			    PreferenceManager.setTaskTotalNum(UserUtilsLite.getUserId(), total_num);
		    }

    		if(params.has("anchor_num")){
    			isUpdate =true;
			    int anchorNum = params.optInt("anchor_num");
			    PreferenceManager.setAnchorTaskNum(UserUtilsLite.getUserId(), anchorNum);
		    }

    		if(params.has("anchor_progress")){
    			isUpdate =true;
			    String anchorProgress = params.optString("anchor_progress");
			    PreferenceManager.setAnchorTaskProgress(UserUtilsLite.getUserId(), anchorProgress);

		    }
            // Only entries with type 1 are stored, so the last such entry wins. This key does not
            // set isUpdate, so on its own it triggers no push message.
            if(params.has("reward_tab_num")){
                JSONArray rewards = params.optJSONArray("reward_tab_num");
                if(rewards!=null && rewards.length()>0){
                    for(int i=0;i<rewards.length();i++){
                        try {
                            JSONObject reward = rewards.getJSONObject(i);
                            int rewardNum =reward.optInt("reward_num");
                            int rewardType =reward.optInt("type");
                            String title =reward.optString("title");
                            if(rewardType == 1){
                                PreferenceManager.setRewardTabNum(UserUtilsLite.getUserId(),rewardNum);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }

    		// Any counter change is announced by posting a BasePushMessage with mType 158 on
    		// EventBus; the page's callback is not answered.
    		if(isUpdate){
    			BasePushMessage pushMessage = new BasePushMessage();
    			pushMessage.mType = 158;
			    EventBusManager.getInstance().getEventBus().post(pushMessage);
		    }
	    }
    }

    /**
     * Replies at once with userBuffState 1 when UserBuffManager reports a buff and 0 otherwise. It
     * then installs a listener on the shared manager, replacing any previous one. Every later
     * start or end mutates the same JSON object and replies again through the same callback.
     */
    private void transmitUserBuffState(final String callback,JSONObject params){
        Logger.debug("transmitUserBuffState",callback);
        if(callback!=null){

            try {

                final JSONObject buffState = new JSONObject();
                int userBuffState = 0;
                if(UserBuffManager.Companion.getInstance().isBuffing()){
                    userBuffState = 1;
                }
                buffState.put("userBuffState",userBuffState);
                callBackJS(callback,JSBridgeUtil.buildResult(0, "", buffState));

                UserBuffManager.Companion.getInstance().setBuffStatusListener(new UserBuffManager.BuffStatusListener() {
                    @Override
                    public void onCountdownStart() {
                        try {
                            buffState.put("userBuffState",1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.debug("transmitUserBuffState","onBuffStarted",buffState);
                        callBackJS(callback,JSBridgeUtil.buildResult(0, "", buffState));
                    }

                    @Override
                    public void onCountdownEnd() {
                        try {
                            buffState.put("userBuffState",0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.debug("transmitUserBuffState","onBuffEnd",buffState);

                        callBackJS(callback,JSBridgeUtil.buildResult(0, "", buffState));
                    }
                });

            }catch (Throwable th){
                th.printStackTrace();
            }
        }
    }


    /**
     * 注册js方法
     */
    public void register(HashMap<String,IJSBridgeMethod> mMethodMap) {
        for(String JS_NAME : JS_METHODS){
            mMethodMap.put(JS_NAME,methods);
        }
    }

    /**
     * 注册js方法
     */
    public void register(JSBridge jsBridge) {
        for(String JS_NAME : JS_METHODS){
            jsBridge.registerMethod(JS_NAME,methods);
        }
    }

    /**
     * Requires "path", resolved inside the H5 directory. Replies with each entry's absolute path
     * and whether it is a file. The reply uses group "subPaths", so an H5PluginManager listener
     * routes it through callBackJSWithGroup.
     */
    private void onCallSubPaths(String callback, JSONObject params) throws JSONException {
        String encodedPath = params.getString("path");
        encodedPath = resolveInH5Dir(encodedPath).getAbsolutePath();
        File[] files;
        final ArrayList<String> typeList = new ArrayList<>();

        // Entries in "types" are lowercased suffixes, and empty entries are skipped. If none
        // remain, every entry is listed, directories included.
        JSONArray types = params.optJSONArray("types");
        if (types != null) {
            for (int i = 0; i < types.length(); i++) {
                String json = types.optString(i);
                if (!TextUtils.isEmpty(json)) {
                    typeList.add(json.toLowerCase());
                }
            }
        }
        if (typeList.isEmpty()) {
            files = new File(encodedPath).listFiles();
        }else{
            files = new File(encodedPath).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Matching is a case-insensitive suffix test, so type "mp3" accepts "Song.MP3"
                    // and also any directory whose name ends in "mp3".
                    filename = filename.toLowerCase();
                    for (String type : typeList) {
                        if (filename.endsWith(type)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        JSONArray array = new JSONArray();
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // "paths" array rather than an error. Entry order is whatever the file system returns.
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    JSONObject json = new JSONObject();
                    json.put("path",file.getAbsolutePath());
                    json.put("isFile",file.isFile());
                    array.put(json);
                }
            }
        }
        JSONObject paths = new JSONObject();
        paths.put("paths", array);
        callBackJS("subPaths",callback, JSBridgeUtil.buildResult(0, "", paths));
    }


    /**
     * Runs a batch: each element of "methods" carries its own method, args and callback. An
     * element that is not an object is printed and skipped, and the rest still run.
     */
    private void onGameMethods(String callback, JSONObject params) {
        if (params != null) {
            JSONArray methods = params.optJSONArray("methods");
            if (methods != null && methods.length() > 0) {
                for (int i = 0; i < methods.length(); i++) {
                    try {
                        JSONObject ktvJSON = methods.getJSONObject(i);
                        String ktvMethod = ktvJSON.optString("method");
                        JSONObject argsJSON = ktvJSON.optJSONObject("args");
                        String ktvCallback = ktvJSON.optString("callback");
                        onGameMethod(ktvMethod, argsJSON, ktvCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Read by the SUD player listener when each event arrives; an empty value means state changes
     * are not forwarded. release resets it.
     */
    private String sudPlayerStateCallback = "";
    // The game listeners this instance installed, so release clears only its own.
    private GameManager.GameLifecycleListener gameLifecycleListener;
    private GameManager.DiscoActionListener discoActionListener;
    private GameManager.SudGamePlayerStateListener sudGamePlayerStateListener;
    /**
     * Routes one game command to GameManager or EventBus; unknown method names are ignored. The
     * listeners installed here are kept in fields so release can remove them only while they are
     * still the ones installed.
     */
    private void onGameMethod(String method, JSONObject argsJSON, String callback) {
        GameManager.Companion companion = GameManager.Companion;
        Logger.debug(companion.getTag(), method, argsJSON, callback);
        if(TextUtils.equals(method, "switchGame")) {
            if(argsJSON != null) {
                String appRoomId = argsJSON.optString("appRoomId");
                long mgId = 0;
                try{
                    // mgId arrives as a string; a missing or unparseable value is printed and
                    // leaves mgId at 0, and the switch event is still posted.
                    mgId = Long.parseLong(argsJSON.optString("mgId"));
                }catch (Throwable e){
                    e.printStackTrace();
                }
                Logger.debug(GameManager.Companion.getTag(), mgId);
                EventBusManager.getInstance().getEventBus().post(new GameSwitchBean(appRoomId, mgId));
            }
        } else if(TextUtils.equals(method, "registerGameCallback")) {
            // Replaces any lifecycle listener on the shared GameManager; each of the five states
            // answers the callback with {method: stateName} and code 0.
            companion.getInstance().setGameLifecycleListener(gameLifecycleListener = new GameManager.GameLifecycleListener() {
                @Override
                public void onGameStarted() {
                    Logger.debug(GameManager.Companion.getTag(), "h5CallBack", "onGameStarted");
                    onGameCallback(callback, "onGameStarted", null, 0);
                }

                @Override
                public void onGameDestroyed() {
                    Logger.debug(GameManager.Companion.getTag(), "h5CallBack", "onGameDestroyed");
                    onGameCallback(callback, "onGameDestroyed", null, 0);
                }
                @Override
                public void onGameIdle(){
                    Logger.debug(GameManager.Companion.getTag(), "h5CallBack", "onGameIdle");
                    onGameCallback(callback, "onGameIdle", null, 0);
                }
                @Override
                public void onGamePlaying(){
                    Logger.debug(GameManager.Companion.getTag(), "h5CallBack", "onGamePlaying");
                    onGameCallback(callback, "onGamePlaying", null, 0);
                }
                @Override
                public void onGameLoading(){
                    Logger.debug(GameManager.Companion.getTag(), "h5CallBack", "onGameLoading");
                    onGameCallback(callback, "onGameLoading", null, 0);
                }
            });
        } else if (TextUtils.equals(method, "app_common_game_disco_action")) {
            // 游戏信息
            if (argsJSON != null) {
                // Passes the whole args object, serialized, to GameManager.
                String data = argsJSON.toString();
                companion.getInstance().sendDiscoAction(data);
            }
        } else if (TextUtils.equals(method, "common_sud_action")) {
            if (argsJSON != null) {
                String state = argsJSON.optString("state");
                String data = argsJSON.optString("data");
                companion.getInstance().sendSudAction(state, data);
            }
        }  else if (TextUtils.equals(method, "sud_game_config")) {
            if (argsJSON != null) {
                String data = argsJSON.optString("data");
                companion.getInstance().setSudGameConfig(data);
            }
        }  else if (TextUtils.equals(method, "sud_game_view_info")) {
            if (argsJSON != null) {
                try{
                    String data = argsJSON.optString("view_game_rect");
                    companion.getInstance().setSudGameViewInfo(data);
                }catch (Exception e){
                    throw new RuntimeException(e);
                }
            }
        } else if(TextUtils.equals(method, "registerGameDiscoActionCallback")){
            // 注册游戏回调
            companion.getInstance().setDiscoActionListener(discoActionListener = (actionMethod, actionArgs) -> onGameCallback(callback, actionMethod, actionArgs, 0));
        }else if(TextUtils.equals(method, "registerSudPlayerStateChange")){
            // 注册游戏回调
            registerSudPlayerStateChange(callback);
        }
    }

    /**
     * Stores the callback and installs a player-state listener, replacing any previous one. Events
     * are forwarded only while callback, state and data are all non-empty. The data string must
     * parse as a JSON object; otherwise the event is dropped silently.
     */
    private void registerSudPlayerStateChange(String callback){
        sudPlayerStateCallback = callback;

        GameManager.Companion.getInstance().setSudGamePlayerStateListener(sudGamePlayerStateListener = new GameManager.SudGamePlayerStateListener() {

            @Override
            public void onPlayerStateChange(@Nullable String state, @Nullable String dataJson) {
                if(!TextUtils.isEmpty(sudPlayerStateCallback) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(dataJson)){
                    JSONObject jsonData = new JSONObject();
                    try {
                        JSONObject arg0 = new JSONObject(dataJson);
                        jsonData.put("state",state);
                        jsonData.put("args",arg0);

                        // Replies under group "registerSudPlayerStateChange" as {state, args}.
                        callBackJS("registerSudPlayerStateChange",sudPlayerStateCallback, JSBridgeUtil.buildResult(0, "",jsonData));
                    }catch (JSONException e){

                    }
                }
            }
        });
    }

    /**
     * Builds {method, args} with code passed through; "args" is left out when null. The game
     * listeners use it to report events.
     */
    private void onGameCallback(String callback, String method, JSONObject argsJSON, int code) {
        JSONObject result = new JSONObject();
        try {
            result.put("method", method);
            if (argsJSON != null) {
                result.put("args", argsJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackJS(callback, JSBridgeUtil.buildResult(code, "", result));
    }

    /**
     * Batch form of KTV commands; each element of "methods" is run through onKtvMethod, and a
     * non-object element is printed and skipped.
     */
    private void onKtvMethods(String callback, JSONObject params) {
            if(params!=null){
                JSONArray methods = params.optJSONArray("methods");
                if(methods!=null && methods.length()>0){
                    for(int i=0;i<methods.length();i++){
                        try {
                            JSONObject method = methods.getJSONObject(i);
                            String ktvMethod = method.optString("method");
                            JSONObject args = method.optJSONObject("args");
                            String ktvCallback = method.optString("callback");
                            onKtvMethod(ktvMethod,args,ktvCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    }


	/**
	 * Runs one KTV command. Playback control goes straight to the KtvPlayer singleton. Audio
	 * tuning commands become KtvToneBean events carrying the method name and one or two values,
	 * for an EventBus subscriber to apply. An empty method is ignored, and none of these commands
	 * sends a reply.
	 */
	private void onKtvMethod(String method,JSONObject args,String callback) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        if (args != null) {
            LogManager.getInstance().writeLog(TAG_KTV, "onKtvMethod: method = " + method+",args = "+args.toString());
        } else {
            LogManager.getInstance().writeLog(TAG_KTV, "onKtvMethod: method = " + method+",args = null");
        }
        if (method.equals("requestAccompaniment") || method.equals("getKrcLyricByToken") || method.equals("download")) {

        } else if (method.equals("loadCopyrightedMusic")) {
            KtvToneBean ktvToneBean = new KtvToneBean();
            ktvToneBean.setMethod(method);
            // The tone event is posted before play starts, so subscribers learn of the song load
            // first; "position" defaults to 0.
            EventBusManager.getInstance().getEventBus().post(ktvToneBean);

            if (args != null) {
                String resource_id = args.optString("resource_id");
                long position = args.optLong("position");
                KtvPlayer.getInstance().play(resource_id,position);
            }
        } else if (method.equals("pause")) {
            KtvPlayer.getInstance().pause();
        } else if (method.equals("resume")) {
            KtvPlayer.getInstance().resume();
        } else if (method.equals("stop")) {
            // Stops only when a player instance already exists.
            if (KtvPlayer.hasInstance()) {
                KtvPlayer.getInstance().stop();//结束歌曲播放
            }
        } else if (method.equals("release")) {
            // The player is released before the manager.
            KtvPlayer.getInstance().release();
            KtvManager.getInstance().release();
        } else if (method.equals("registerPlayerCallback")) {

        } else if (method.equals("setAudioStream")) {
            if (args != null) {
                int streamIndex = args.optInt("streamIndex");
                KtvPlayer.getInstance().setAudioStream(streamIndex);
            }
        } else if (method.equals("enableInEarMonitoring")) {
            if (args != null) {
                boolean enabled = args.optBoolean("enabled");

                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueBoolean(enabled);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setInEarMonitoringVolume")) {
            if (args != null) {
                int volume = args.optInt("volume");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueInt(volume);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setPlayMusicVolume") || method.equals("setPlayVolume")) {
            if (args != null) {
                int volume = args.optInt("volume");
                KtvPlayer.getInstance().setVolume(volume);
            }
        } else if (method.equals("setCaptureVolume")) {
            if (args != null) {
                int volume = args.optInt("volume");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueInt(volume);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setReverbPreset")) {
            if (args != null) {
                int reverb = args.optInt("reverb");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueInt(reverb);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setAudioDeviceMode")) {
            if (args != null) {
                int mode = args.optInt("mode");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueInt(mode);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setAECMode")) {
            if (args != null) {
                int mode = args.optInt("mode");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueInt(mode);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setNoiseSuppressMode")) {
            if (args != null) {
                int mode = args.optInt("mode");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueInt(mode);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setRecvMinBufferLevel")) {
            // The one command here that carries two values: minLevel in the first int slot and
            // maxLevel in the second.
            if (args != null) {
                int minLevel = args.optInt("minLevel");
                int maxLevel = args.optInt("maxLevel");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueInt(minLevel);
                ktvToneBean.setValueInt2(maxLevel);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("setParameters")) {
            if(args!=null){
                String extraParameters = args.optString("extraParameters");
                KtvToneBean ktvToneBean = new KtvToneBean();
                ktvToneBean.setMethod(method);
                ktvToneBean.setValueString(extraParameters);
                EventBusManager.getInstance().getEventBus().post(ktvToneBean);
            }
        } else if (method.equals("showLyricPage")) {
            // Opens the lyric screen from the application context; args are ignored.
            KtvLyricActivity.Companion.start(AppEnvLite.getContext());
        } else if (method.equals("getDuration")) {

        }
    }

    private void onktvCallback(String callback,String method, int index,int code) {
        JSONObject js = new JSONObject();
        try {
            js.put("method", method);
            JSONObject args = new JSONObject();
            args.put("\u00efndex", index);
            js.put("args", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = JSBridgeUtil.buildResult(code, "", js);
        callBackJS(callback, jsonObject);
    }

    /**
     * Only allows broadcast subscription; the object joins EventBus on the next registerBroadcast
     * call from a page.
     */
    public void init(){
        registerBroadcast();
    }

    private void registerBroadcast(){
        isRegisterBroadcast = true;
    }

    /**
     * Clears the keys and leaves EventBus under the map lock, then resets the flag. Later
     * registerBroadcast calls then store keys without subscribing until init runs again.
     */
    private void unregisterBroadcast(){
        synchronized (mBroadcastHashMap) {
            if (mBroadcastHashMap != null) {
                mBroadcastHashMap.clear();
            }
            if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().unregister(this);
            }
        }

        isRegisterBroadcast = false;
    }

    /**
     * Clears the callbacks and the listeners this instance installed on the shared log, buff and
     * game managers, and leaves the broadcast bus.
     */
    public void release(){
        LogManager.getInstance().setUploadLogListener(null);
        jsCallBackNetworkQuality=null;
    	jsCallBackUploadLog = null;
    	mliveTimeHashMap.clear();
    	unregisterBroadcast();
        UserBuffManager.Companion.getInstance().setBuffStatusListener(null);
        GameManager gameManager = GameManager.Companion.getInstance();
        // Compared by identity: if another CommonJsCall has since installed its own game listener,
        // that listener stays in place and only this instance's one is cleared.
        if (gameManager.getGameLifecycleListener() == gameLifecycleListener) {
            gameManager.setGameLifecycleListener(null);
        }
        if (gameManager.getDiscoActionListener() == discoActionListener) {
            gameManager.setDiscoActionListener(null);
        }
        if (gameManager.getSudGamePlayerStateListener() == sudGamePlayerStateListener) {
            gameManager.setSudGamePlayerStateListener(null);
        }
        // Resetting the callback stops forwarding even if a listener installed by this instance is
        // still attached to GameManager.
        sudPlayerStateCallback = "";
    }

    /**
     * Called when a live-time value arrives for countDownId. Only a callback parked by a
     * room-total request is answered, sending time as both totalTime and remainTime (the latter
     * cast to int), e.g. 3600 gives {totalTime:3600, remainTime:3600}.
     */
    public void onTimeReceive(final String countDownId, final long time) {
        final String callback = mliveTimeHashMap.get(countDownId);
        if(!TextUtils.isEmpty(callback)){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long totalTime=time;
                    int  remainTime=(int)time;
                    try {
                        JSONObject js = new JSONObject().put("totalTime",totalTime).put("remainTime",remainTime);
                        callBackJS(callback,JSBridgeUtil.buildResult(0, "", js));

                        // Removed after a successful reply, so each parked request is answered
                        // once.
                        mliveTimeHashMap.remove(countDownId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    /**
     * Sends with no group, which always ends in the listener's plain callBackJS.
     */
    private void callBackJS(String name, JSONObject params) {
        callBackJS(null, name, params);
    }

    /**
     * Queues the reply on the UI thread. The grouped call is used only when the listener is an
     * H5PluginManager and a group name is given; otherwise the plain callBackJS is used.
     * Exceptions are printed, not rethrown.
     */
    private void callBackJS(String groupName, String name, JSONObject params) {

        ThreadUtils.runOnUiThread(() -> {
            try {
                if(mListener instanceof H5PluginManager && !TextUtils.isEmpty(groupName)){
                    ((H5PluginManager) mListener).callBackJSWithGroup(groupName,name, params);
                }else {
                    mListener.callBackJS(name, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    /**
     * Implemented by the page host: callBackJS receives a callback name and a result built by
     * JSBridgeUtil.buildResult, and receiverJS receives registerSync and unregisterSync calls
     * unchanged.
     */
    public interface CommonJsCallListener {
        void callBackJS(String name, JSONObject params);
        void receiverJS(String method, String callback, JSONObject params);
    }
}
