/*
 * Uploads a composed screen recording and its cover image, then publishes them to one of two
 * server endpoints, reporting progress and errors to a PublishVideoListener. The
 * ComposeVideoManager singleton calls back into this object, and each callback is posted as a
 * message to a WeakHandler; handleMessage then forwards it to the listener. A compose success
 * message starts startUploadTask, which runs the video and cover uploads side by side. Both upload
 * callbacks funnel into postUploadResult, and checkUploadsDone starts the publish request once
 * both URLs have arrived. The publish result goes back through postUploadResult and sets state to
 * 2. The cancelled flag, the listener reference and the upload states are shared by all of these
 * steps.
 */
package com.bralefen.screenrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.cac.CacManager;
import com.bralefen.cloudcontrolblock.manager.CloudControlBlockManager;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishVideoManager implements ComposeVideoManager.ComposeListener, WeakHandler.IHandler {

	/**
	 * Set to null by release, so every callback re-checks it before use and goes quiet after
	 * release.
	 */
	private PublishVideoListener listener;
	/**
	 * 上传视频结果的base progress，用于标志上一步进度完成的位置
	 * 例如，合成视频完成了90%，则base progress=90
	 */
	private int baseProgress = 0;
	
	private boolean started = false;
	private File videoFile;
	/**
	 * 视频封面
	 */
	private File coverFile;
	/**
	 * 视频url
	 */
	private String videoUrl;
	/**
	 * 视频的cover url
	 */
	private String coverUrl;
	/**
	 * 已完成的个数 only two CallBack =2 视频和封面都已发送
	 */
	private int finishedCount = 0;
	/**
	 * Publish text and labels, filled from VideoUploadData by setVideoData; sent only by
	 * publishTopic.
	 */
	private String content = "";
	private List<String> labels = null;
	/**
	 * 发布成功后返回的结果
	 */
	private String publishedId;
	/**
	 * -1 before any work, 0 while an upload or publish is running, 1 after reportFailure, 2 once a
	 * publish has succeeded; isPublished reads only the value 2.
	 */
	private int state = -1;
	private VideoUploadData videoData;
	private UploadS3Manager videoUploader;
	private UploadS3Manager coverUploader;
	private boolean autoPublish = true;
	/**
	 * 取消任务
	 */
	private boolean cancelled = false;
	private int videoUploadState=0;
	private int coverUploadState=0;
	
	/**
	 * Receives the compose callbacks as messages 8193, 8194 and 8195 and hands each one to
	 * handleMessage.
	 */
	private WeakHandler handler;
	
	public interface PublishVideoListener {
		void onProgress(int progress);
		/**
		 * 本地视频已开始上传
		 */
		void onUploadStart();
		/**
		 * 发布到服务器成功
		 */
		void onPublishStarted();
		/**
		 * 合成视频完成
		 */
		void onComposeDone();
		/**
		 * 分享或发布出错
		 * @param errorMsg 错误原因
		 */
		void onError(String errorMsg);
	}
	
	
	/**
	 * Registers this object as the singleton's compose listener, so it takes over from any earlier
	 * registered instance.
	 */
	public PublishVideoManager(Context context, PublishVideoListener l) {
		handler = new WeakHandler(this);
		listener = l;
		ComposeVideoManager.getInstance().setComposeListener(this);
	}
	
	public static void logDebug(String format, Object... args) {
	}
	
	
	/**
	 * 
	 * @param type 0->视频，1->封面，2->已发布
	 * @param progress 已经完成的百分比
	 */
	private void updateProgress(final int type, float progress) {
		if (null == listener) {
			return;
		}
		if (progress < 0.0f) {
			progress = 0.0f;
		}
		if (progress > 1.0f) {
			progress = 1.0f;
		}
		
		// Holds video progress at 90% until the cover URL and the published id both exist, so the
		// bar cannot reach 100 before publishing ends.
		if (type == 0 && progress >= 0.9f) {
			if (null == coverUrl || null == publishedId) {
				progress = 0.9f;
			}
		}

		if (type == 2) {
			progress = 1.0f;
		}
		
		// Scales progress into the range left after composing; for example, baseProgress 90 and
		// progress 0.5 give 90 + 10 * 0.5 = 95, and 0.9 gives 99.
		final int value = progress == 1.0f ? 100 : (int) (baseProgress + ((100 - baseProgress) * progress));
		
		// Type 1 (cover) is clamped but never forwarded to the listener.
		if ((type == 2) || (type == 0)) {//发布或者视频上传类型才更新
			ThreadUtils.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Re-checked because release may clear the listener before this runnable runs
					// on the UI thread.
					if (null != listener) {
						listener.onProgress(value);
					}
				}
			});
		}

	}
	
	private void notifyError(String msg) {
		if (null != listener) {
			listener.onError(msg);
		}
	}
	
	/**
	 * Calls listener.onError directly on the calling thread, then marks the state as failed.
	 */
	private void reportFailure() {
		notifyError(StringUtils.getString(R.string.publish_failed));
		state = 1;
	}
	
	/**
	 * Sent only after a topic publish succeeds while cancelled is set; its response and failure
	 * are both ignored.
	 */
	private void sendRelateRequest(String livId) {
		ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean result) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					BaseBean extra) {
			}

			@Override
			public void onResponse(BaseBean result) {
            }
		};

		ModelRequest request = new ModelRequest(1, HttpConstant.FEED.RELATE_VIDEO, requestListener);
		request.addPostParameter("relateid", livId);
		HttpClient.executeAsync(request);
	}

	/**
	 * Runs alongside uploadVideo, and both report through postUploadResult with type 1 or 0. The
	 * first URL of the finished task becomes coverUrl.
	 */
	private void uploadCover() {
		state = 0;
		coverUploadState=0;
		coverUploader=new UploadS3Manager();
		coverUploader.uploadImage("screen_recorder", coverFile, new UploadS3Manager.UploadS3Listener() {
			
			@Override
			public void onSuccess(UploadS3Manager.UploadS3Task task) {
				updateProgress(1, 1.0f);
				postUploadResult(true, 1, (String) task.getUrls().get(0));
			}
			
			@Override
			public void onFailed(int errorState, int statusCode, String errorMsg, String extra) {
				LogManager.getInstance().log("upload-cover, falied, errno:" + errorState);
				postUploadResult(false, 1, null);
				
			}
		});

	}
	
	/**
	 * The first URL of the finished task becomes videoUrl. A failure reports an error right away
	 * through postUploadResult.
	 */
	private void uploadVideo() {
		videoUploadState=0;
		state=0;
		videoUploader=new UploadS3Manager();
		videoUploader.uploadVideo("screen_recorder", videoFile, new UploadS3Manager.UploadS3Listener() {
			
			@Override
			public void onSuccess(UploadS3Manager.UploadS3Task task) {
				postUploadResult(true, 0, (String) task.getUrls().get(0));
			}
			
			@Override
			public void onFailed(int errorState, int statusCode, String errorMsg, String extra) {
				LogManager.getInstance().log("upload-video, falied, errno:" + errorState);
				postUploadResult(false, 0, null);
			}
		});

	}
	
	/**
	 * Called only from the success branch of postUploadResult, so finishedCount counts successful
	 * uploads only, and a publish starts only when both the video and the cover have succeeded.
	 */
	private void checkUploadsDone(int type) {
		if (type == 2) {
			state = 2;
			if (null != listener) {
				listener.onPublishStarted();
			}
		}
		if (type == 1 || type == 0) {
			finishedCount += 1;
			// The order of the two uploads does not matter; whichever finishes second triggers the
			// publish, with the mode choosing which endpoint to use.
			if (finishedCount == 2) {
				// all the upload task finish	
				if (videoData != null && VideoUploadData.isPengpengVideo(videoData.getMode())) {
					publishPengpengVideo();
				} else {
					publishTopic();
				}
			}
		}
	}
	
	/**
	 * The null and cancelled checks guard against a cancel arriving while uploads were running; in
	 * that case a failure is reported instead of publishing.
	 */
	private void publishPengpengVideo() {
		if (videoUrl == null || coverUrl == null || cancelled) {
			reportFailure();
			return;
		}
		state = 0;
		JsonRequestListener requestListener = new JsonRequestListener() {
			@Override
			public void onFailure(HttpError error, int errno, String errmsg, JSONObject extra) {
				postUploadResult(false, 2, null);
				LogManager.getInstance().log("upload-exampleapp, falied, errno:" + errno + ", msg:" + errmsg);
			}

			@Override
			public void onResponse(JSONObject result) {
				if (result == null) {
					postUploadResult(false, 2, null);
					LogManager.getInstance().log("upload-exampleapp, falied, response is null");
				} else {
					// A missing errno defaults to -1, so a response without that field counts as a
					// failure.
					int errno = result.optInt("errno", -1);
					if (errno == 0) {
						PreferenceManagerLite.putBooleanPref("pengpeng_has_user_info", true);
						// Progress reaches 100 before onPublishStarted fires, and publishedId
						// stays null on this path.
						updateProgress(2, 1.0f);
						postUploadResult(true, 2, null);
					} else {
						postUploadResult(false, 2, null);
						LogManager.getInstance().log("upload-exampleapp, falied, errno:" + errno);
					}
				}
			}
		};
		JsonRequest request = new JsonRequest(1, HttpConstant.PengPeng.PUBLISH_VIDEO, requestListener);
		request.addPostParameter("video", videoUrl);
		request.addPostParameter("image", coverUrl);
		request.addPostParameter("width", String.valueOf(videoData.getWidth()));
		request.addPostParameter("height", String.valueOf(videoData.getHeight()));
		HttpClient.executeAsync(request);
	}
	
	/**
	 * 发布视频到服务器
	 */
	private void publishTopic() {
	
		if (videoUrl == null || coverUrl == null || cancelled) {
			reportFailure();
			return;
		}
		state = 0;
		// Labels are sent as a JSON array string, for example ["a","b"], or as an empty string
		// when labels is null.
		String labelStr = "";
		if (labels != null) {
			JSONArray jsonArray = new JSONArray();
			for (String label : labels) {
				jsonArray.put(label);
			}
			labelStr = jsonArray.toString();
		}
		ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean result) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg,
					BaseBean extra) {
				postUploadResult(false, 2, null);
				LogManager.getInstance().log("upload-exampleapp, falied, errno:" + errno + ", msg:" + errmsg);

				// For errno 1189, CacManager is started and the block handling is skipped; every
				// other errno goes to CloudControlBlockManager. The failure has already been
				// reported either way.
				if (errno == 1189) {
					new CacManager().start();
					return;
				} else {
					CloudControlBlockManager.Companion.getInstance().handleError(errno, errmsg);
				}
			}

			@Override
			public void onResponse(BaseBean result) {
				String livId = null;
				if (result == null) {
					postUploadResult(false, 2, null);
					LogManager.getInstance().log("upload-exampleapp, falied, response is null");
				} else {
					try {
						JSONObject json = new JSONObject(result.data);
						// optString gives an empty string when videoid is absent, so publishedId
						// can be empty even on success.
						livId = json.optString("videoid");
						updateProgress(2, 1.0f);
						postUploadResult(true, 2, livId);

						// Publishing may finish after markCancelled was called; the new id is then
						// sent to the relate endpoint.
						if (cancelled && !TextUtils.isEmpty(livId)) {
							sendRelateRequest(livId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						postUploadResult(false, 2, null);
						LogManager.getInstance().log("upload-exampleapp, falied, json data:" + result);
					}

				}

			}
		};

		ModelRequest request = new ModelRequest(1, HttpConstant.TOPIC.PUBLISH_VIDEO, requestListener);
		request.addPostParameter("content", content);
		request.addPostParameter("labels", labelStr);
		request.addPostParameter("mp4", videoUrl);
		request.addPostParameter("duration", String.valueOf(videoData.getDuration()));
		request.addPostParameter("cover", coverUrl);
		request.addPostParameter("width", String.valueOf(videoData.getWidth()));
		request.addPostParameter("height", String.valueOf(videoData.getHeight()));
		request.addPostParameter("mode", videoData.getMode() + "");
		request.addPostParameter("point", Location.getLongitude() + "," + Location.getLatitude());
		request.addPostParameter("location", Location.getLoc());
		request.addPostParameter("province", Location.getProvince());
		request.addPostParameter("city", Location.getCity());
		request.addPostParameter("district", Location.getDistrict());
		request.addPostParameter("position", videoData.isPositionOn() ? "Y" : "N");
		if (!TextUtils.isEmpty(videoData.getFestival_theme())) {
			request.addPostParameter("festival_theme", videoData.getFestival_theme());
		}

		HttpClient.executeAsync(request);
	}
	
	private void onJobBody() {
		
	}

	/**
	 * Needs a non-null videoData, which the caller checks first. Returns false when either path is
	 * empty or either file is missing; the File fields are still set in the missing-file case.
	 */
	private boolean initBundleData() {
		String videoPath = videoData.getVideo();
		String coverPath = videoData.getCover();
		if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(coverPath)) {
			LogManager.getInstance().log("UploadVideoHelper:initBundleData" + " isEmpty = "
					+ TextUtils.isEmpty(videoPath) + "," + TextUtils.isEmpty(coverPath));
			return false;
		}
		// 视频
		videoFile = new File(videoPath);
		// 封面
		coverFile = new File(coverPath);
		if (!videoFile.exists() || !coverFile.exists()) {
			LogManager.getInstance().log("UploadVideoHelper:initBundleData" + " exists = "
					+ !videoFile.exists() + "," + !coverFile.exists() + ","
					+ videoFile + "," + coverFile);
			return false;
		}
		return true;
	}
	
	/**
	 * type 0 is video, 1 is cover, 2 is publish. Upload states are 0 pending, 1 failed, 2
	 * succeeded; a video success checks whether the cover upload has already failed.
	 */
	private void postUploadResult(boolean success, int type, String result) {
		logDebug("postUploadResult on thread : %s", Thread.currentThread());
		if (success) {
			if (type == 0) {
				videoUrl = result;
				logDebug("视频上传成功 result =%s ", result);
				videoUploadState=2;
				// The cover failed earlier while the video was still pending, so no error was
				// reported then; it is reported now, once, after the video succeeds.
				if(coverUploadState==1){
					reportFailure();
				}
			}
			if (type == 1) {
				logDebug("封面上传成功 result =%s ", result);
				coverUrl = result;
				coverUploadState=2;
			}
			if (type == 2) {
				logDebug("发布到ExampleApp成功 result =%s ", result);
				publishedId = result;
			}
			checkUploadsDone(type);
		} else {
			if (type == 0) {
				videoUploadState = 1;
				logDebug("视频上传失败");
				reportFailure();
			}
			if (type == 1) {
				coverUploadState = 1;
				logDebug("封面上传失败");
				// A cover failure reports an error only once the video upload has succeeded; a
				// failed video has already reported. A video failure reports one at once.
				if (videoUploadState == 2) {
					reportFailure();
				}
			}
			if (type == 2) {
				logDebug("发布到ExampleApp失败");
				reportFailure();
			}
		}
	}
	
	/**
	 * 开始上传合成好的视频
	 * @param baseProgress 基础进度
	 */
	public void startUploadTask(int baseProgress) {
		this.baseProgress = baseProgress;
		// Any failed precondition is reported as a video upload failure. That path sets
		// videoUploadState to 1 and calls notifyError, which stays silent if the listener is null.
		if (listener == null || videoData == null || !initBundleData()) {
			LogManager.getInstance().log("UploadVideoHelper:startUploadTask,"+(listener == null)+","+(videoData == null));
			postUploadResult(false, 0, null);
			return;
		}
		listener.onUploadStart();
		JobWorker.submit(new JobWorker.Task<Void>() {

			@Override
			public Void doInBackground() {
				onJobBody();
				return null;
			}
			
			@Override
			public void onComplete(Void result) {
				super.onComplete(result);
				// Both uploads start only from onComplete, after the background step has returned.
				uploadVideo();
				uploadCover();
			}
		});
	}
	/**
	 * The listener is cleared first so that upload cancellations or late callbacks reach no one.
	 * The shared ComposeVideoManager is released as well.
	 */
	public void release() {
		listener = null;
		ComposeVideoManager.getInstance().release();
		if (null != coverUploader) {
			coverUploader.cancel();
			coverUploader = null;
		}
		if (null != videoUploader) {
			videoUploader.cancel();
			videoUploader = null;
		}
	}
	
	public void setAutoPublish(boolean autoPublish) {
		this.autoPublish = autoPublish;
	}
	
	/**
	 * A null argument clears videoData but leaves content and labels from the previous data.
	 */
	public void setVideoData(VideoUploadData data) {
		this.videoData = data;
		if (null != data) {
			this.content = data.getTitle();
			this.labels = data.getLabels();
		}
	}
	
	/**
	 * Runs on the WeakHandler's thread, so compose progress reaches the listener there and not on
	 * the ComposeVideoManager's thread.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 8193: // 合成进度
				if (listener != null) {
					listener.onProgress(msg.arg1);
				}
				break;
			case 8195: // 合成结束
				if (listener != null) {
					listener.onComposeDone();
				}
				break;
			// The compose progress value becomes baseProgress, so upload progress continues from
			// where composing stopped.
			case 8194: // 合成成功
				if (listener != null) {
					listener.onProgress(msg.arg1);
				}
				this.startUploadTask(msg.arg1);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Cancels the video upload only and keeps the reference; the cover upload keeps running.
	 */
	public void cancelVideoUpload() {
		if (null != videoUploader) {
			videoUploader.cancel();
		}
	}
	
	/**
	 * Only sets the flag; uploads continue, but a later publish reports failure, and the start
	 * broadcast is suppressed.
	 */
	public void markCancelled() {
		cancelled = true;
	}
	
	@Override
	public void onComposeFinished() {
		handler.sendEmptyMessage(8195);
	}

	@Override
	public void onComposeProgress(int progress) {
		Message msg = handler.obtainMessage(8193);
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}
	
	/**
	 * 合成成功，开始自动上传
	 */
	@Override
	public void onComposeSuccess(int progress, String videoPath, String coverPath, int w, int h, long duration) {
		// Without videoData, the composed paths have nowhere to be stored, so no 8194 message is
		// sent and the upload never starts.
		if (null != videoData) {
			videoData.setVideo(videoPath)
					.setCover(coverPath)
					.setWidth(w)
					.setHeight(h)
					.setDuration(duration);
			Message msg = handler.obtainMessage(8194);
			msg.arg1 = progress;
			handler.sendMessage(msg);
		}
	}
	/**
	 * When a local path is asked for, the existing local cover file is preferred; otherwise
	 * coverUrl is returned, which is null until the cover upload succeeds.
	 */
	public String getCoverPath(boolean isUrl) {
		if (isUrl) {
			return coverUrl;
		}
		if (null != coverFile && coverFile.exists()) {
			return coverFile.getAbsolutePath();
		}
		return coverUrl;
	}

	public String getPublishedId() {
		return publishedId;
	}
	public boolean isPublished() {
		return state == 2;
	}
	/**
	 * Sent as a global broadcast carrying the publish type, and the video mode when videoData is
	 * set.
	 */
	public void sendPublishStartBroadcast(Context context) {
		if (null == context || cancelled) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.bralefen.video.publish_start");
		intent.putExtra("publish_type", ComposeVideoManager.getInstance().getPublishType());
		if (null != videoData) {
			intent.putExtra("video_mode", videoData.getMode());
		}
		context.sendBroadcast(intent);
	}
	/**
	 * Sent through LocalBroadcastManager, so only receivers inside this app process get it;
	 * nothing is sent without videoData.
	 */
	public void sendSuccessBroadcast(Context context) {
		if (null == context || null == videoData) {
			return;
		}
		Intent intent = new Intent("com.bralefen.broadcast.sendvideo.success");
		String source = videoData.getSource();
		intent.putExtra("source", source);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
