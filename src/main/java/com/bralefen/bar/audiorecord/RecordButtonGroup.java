/*
 * Drives the recording panel. It reacts to gestures from AudioRecordView, tells RecordManager to
 * record, stop, play back or switch files, and uploads a finished clip. The state field is set to
 * 2 when recording starts, 4 for playback, 1 once a clip is finished, and 0 on stop, re-record or
 * failure, and it decides how recorder progress and topic dragging are handled. New recordings go
 * to a temporary path. After the server accepts an upload, that file is renamed onto the saved
 * path, which the recorder then uses. Topics are fetched at construction and whenever the stack
 * runs out, and the current topic id is sent with each upload.
 */
package com.bralefen.bar.audiorecord;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.bar.audiorecord.manager.RecordManager;
import com.bralefen.bar.audiorecord.view.AudioRecordView;
import com.bralefen.bar.bean.UserConfig;
import com.bralefen.bar.bean.VoiceTopicBean;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.view.BarProgressBarDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 语音录制按钮组
 */

public class RecordButtonGroup {

    /**
     * Lets the host react. Started and stopped bracket a recording, and onPublished fires after a
     * server-accepted upload or on release when no temporary file exists.
     */
    public interface onRecordGroupListener {
        void onRecordingStarted();

        void onRecordingStopped();

        void onPublished();
    }

    RecordManager recordManager;
    AudioRecordView recordView;
    private onRecordGroupListener groupListener;
    private BarProgressBarDialog progressDialog;

    /**
     * Sent as topic_id with the upload. It starts at "0" and is replaced by the topic selected
     * after loading or swiped to.
     */
    private String topicId = "0";

    private float maxDuration = 60 * 1000f; //语音弹幕最大时长为1分钟
    /**
     * Milliseconds. It is set from recorder progress while recording and from the clip total
     * during playback, and is sent to the server in whole seconds.
     */
    private long recordDuration;

    private int state = 0;

    /**
     * Both paths are read once, when the object is built, and stay fixed afterwards.
     */
    private String recordingPath = BarResManager.getInstance().getTempVoiceFilePath();
    private String savedPath = BarResManager.getInstance().getVoiceFilePath();

    /**
     * hasTopic is the dialog's audioReady flag. If a saved recording exists and the flag is true,
     * the saved file is deleted so the user starts fresh. Otherwise the panel opens in state 1,
     * shows the saved clip's length from the user config, and points the recorder at the saved
     * file so playback uses it.
     */
    RecordButtonGroup(AudioRecordView recordView, boolean hasTopic) {
        recordManager = new RecordManager();
        recordManager.setRecordPath(recordingPath);
        this.recordView = recordView;
        recordView.setOnRecordViewListener(recordViewListener);
        recordManager.setRecorderListener(recorderListener);
        // The response handler reads state when it runs on the UI thread, so the state set below
        // for a restored clip affects whether topics can be dragged.
        requestVoiceTopics();

        if (hasSavedRecord()) {
            if (hasTopic) {
                discardSavedRecord();
            } else {
                state = 1;
                recordView.setState(state);
                if (BarStateManager.getInstance().getUserConfig() != null) {
                    // voice_duration is stored in seconds, matching what the upload sends, and the
                    // view takes milliseconds, so 12 becomes 12000.
                    recordView.setTime(BarStateManager.getInstance().getUserConfig().voice_duration * 1000L);
                }
                recordManager.setRecordPath(savedPath);
            }
        }
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * The dialog is created once and reused. Each show resets the progress to 0 and sets the
     * message and status.
     */
    private void showUploadProgress() {
        if (progressDialog == null) {
            progressDialog = new BarProgressBarDialog(recordView.getContext());
        }
        progressDialog.show();
        progressDialog.setProgress(0);
        progressDialog.setMessage("上传中");
        progressDialog.setStatus(-1);
    }

    private void dismissUploadProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * On failure the dialog stays open and switches to its failed display instead of closing.
     */
    private void resetUploadProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.showFailed();
        }
    }

    public void upload() {
        // Without a network connection the upload is refused before any progress is shown.
        if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), "网络出现异常，请检查网络情况", false);
            return;
        }
        showUploadProgress();
        final File recordFile = recordManager.getRecordFile();
        if (recordFile != null && recordFile.exists()) {
            // The MD5 is computed before uploading. It is sent to the server and also stored with
            // the voice in BarStateManager.
            final String md5 = SecurityUtils.getFileMd5(recordFile);
            UploadS3Manager uploadManager = new UploadS3Manager();
            uploadManager.uploadAudio("bar", recordFile, new UploadS3Manager.UploadS3Listener() {
                @Override
                public void onFailed(int code, int subCode, String message, String detail) {
                    // Posted to the UI thread before the progress dialog is touched.
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            resetUploadProgress();
                        }
                    });
                }

                @Override
                public void onProgress(long hasReadSize, long total) {
                    // Multiplying before dividing keeps integer precision: 350 of 1000 bytes gives
                    // 35000 / 1000 = 35 percent.
                    int percent = (int) ((100 * hasReadSize) / total);
                    progressDialog.setProgress(percent);
                }

                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task response) {
                    List<String> urls = response.getUrls();
                    // Only the first returned URL is used. An empty list or a blank URL is handled
                    // as a failure.
                    if (urls != null && urls.size() > 0) {
                        final String url = urls.get(0);
                        if (TextUtils.isEmpty(url)) {
                            resetUploadProgress();
                            return;
                        }
                        // After the file upload, a second request registers the voice with the
                        // server. It posts the URL, topic, MD5 and duration as form parameters.
                        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
                            @Override
                            public void onAsyncResponse(JSONObject json) {
                                if (BarStateManager.getInstance().getVoiceStatus() == 0) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("status", "0");
                                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_CompleteRecordingPage_PublishBtnClick", params);
                                }
                                // The old saved file is deleted first so the rename can take its
                                // place. Once the rename succeeds the temporary path is gone, so
                                // hasRecording returns false and a later release only calls
                                // onPublished.
                                File saved = new File(savedPath);
                                if (saved.exists()) {
                                    saved.delete();
                                }
                                recordFile.renameTo(saved);
                                // Records the new voice in the shared state, then points the
                                // recorder at the saved file for later playback.
                                BarStateManager.getInstance().setVoice(topicId, url, md5, recordDuration);
                                recordManager.setRecordPath(savedPath);
                                if (groupListener != null) {
                                    groupListener.onPublished();
                                }
                            }

                            @Override
                            public void onResponse(JSONObject json) {
                                // Here the progress dialog is only hidden. Moving the file and
                                // publishing happen in onAsyncResponse.
                                dismissUploadProgress();
                            }

                            @Override
                            public void onFailure(HttpError error, int errorno, String errmsg, JSONObject response) {
                                if (BarStateManager.getInstance().getVoiceStatus() == 0) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("status", "1");
                                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_CompleteRecordingPage_PublishBtnClick", params);
                                }
                                resetUploadProgress();
                            }
                        };
                        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Bar.ADD_VOICE, listener);
                        LogManagerLite.getInstance().log("barlive", "add voice url = " + url);
                        request.addPostParameter("voice", url);
                        request.addPostParameter("topic_id", topicId);
                        request.addPostParameter("voice_md5", md5);
                        // Sent in whole seconds with the remainder truncated, so 7800 ms becomes
                        // 7.
                        request.addPostParameter("voice_duration", String.valueOf(recordDuration / 1000));
                        HttpClient.executeAsync(request);
                    } else {
                        resetUploadProgress();
                    }
                }
            });
        }
    }

    /**
     * 获取主题语音
     */
    public void requestVoiceTopics() {
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncResponse(JSONObject json) {
                // stackState stays 2 unless a non-empty topic list is parsed, in which case it
                // becomes 1. The state and the list, which may be null, are both handed to the
                // view.
                int stackState = 2;
                List<VoiceTopicBean> list = null;
                if(json != null){
                    JSONObject dataJson = json.optJSONObject("data");
                    if (dataJson != null) {
                        String voiceTopicData = dataJson.optString("voice_topic");
                        list = JSONUtils.fromJsonArray(VoiceTopicBean[].class, voiceTopicData);
                        if (list != null && list.size() > 0) {
                            UserConfig userConfig = BarStateManager.getInstance().getUserConfig();
                            VoiceTopicBean selectedTopic = null;
                            // When the user config has voice_status 1 and a voice_topic, the topic
                            // with the same id is moved to the front of the list.
                            if (userConfig != null && userConfig.voice_status == 1 && userConfig.voice_topic != null) {
                                for (VoiceTopicBean topic : list) {
                                    if (topic != null && TextUtils.equals(userConfig.voice_topic.id, topic.id)) {
                                        selectedTopic = topic;
                                        break;
                                    }
                                }
                            }
                            if (selectedTopic != null) {
                                list.remove(selectedTopic);
                                list.add(0, selectedTopic);
                            } else {
                                // With no matching topic and a voice status of 0, an introductory
                                // topic with id "0" is inserted first and the view's guide is
                                // marked as animating. In every branch the first entry becomes the
                                // selected topic.
                                if (BarStateManager.getInstance().getVoiceStatus() == 0) {
                                    VoiceTopicBean initBean = new VoiceTopicBean();
                                    initBean.id = "0";
                                    initBean.topic = "嗨~欢迎来到星河酒吧";
                                    initBean.content = BarResManager.getInstance().getContentGuide();
                                    list.add(0, initBean);
                                    recordView.guideAnimating = true;
                                    recordView.setCanDrag(false);
                                }
                                selectedTopic = list.get(0);
                            }
                            setTopicId(selectedTopic != null ? selectedTopic.id : "0");
                            stackState = 1;
                        }
                    }
                }
                final List<VoiceTopicBean> finalList = list;
                final int finalStackState = stackState;
                // Parsing above runs in onAsyncResponse. The view updates are posted to the UI
                // thread.
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        // Dragging is allowed only when topics have loaded and state is 0. A
                        // restored clip (state 1) or a recording in progress (state 2) therefore
                        // cannot swipe topics.
                        if (finalStackState == 1 && state == 0) { //空数据不显示时不可拖动
                            recordView.setCanDrag(true);
                        } else {
                            recordView.setCanDrag(false);
                        }
                        recordView.setStackData(finalStackState, finalList);
                    }
                });
            }

            @Override
            public void onResponse(JSONObject json) {

            }

            @Override
            public void onFailure(HttpError error, int errorno, String errmsg, JSONObject response) {
                // A failed request gives the stack state 2 with no data, the same result as an
                // empty or unparsable response.
                recordView.setStackData(2, null);
                recordView.setCanDrag(false);
            }
        };
        JsonRequest request = new JsonRequest(HttpConstant.Bar.VOICE_TOPIC, listener);
        HttpClient.executeAsync(request);
    }

    /**
     * Checks only that the temporary path exists. hasSavedRecord also requires a regular file.
     */
    public boolean hasRecording() {
        File f = new File(recordingPath);
        return f.exists();
    }

    public boolean hasSavedRecord() {
        File f = new File(savedPath);
        return f.exists() && f.isFile();
    }

    /**
     * Deletes the temporary file and releases the recorder. The saved file is left untouched.
     */
    public void clearRecording() {
        File f = new File(recordingPath);
        if (f.exists()) {
            f.delete();
        }
        recordManager.releaseAll();
    }

    public void setGroupListener(onRecordGroupListener listener) {
        this.groupListener = listener;
    }

    public void discardSavedRecord() {
        if (hasSavedRecord()) {
            FileUtilsLite.deleteFile(savedPath);
        }
    }

    private AudioRecordView.onRecordViewListener recordViewListener = new AudioRecordView.onRecordViewListener() {
        @Override
        public void onRecordStart() {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_RecordingPage_RecordBtnClick");
            // State is set to 2 before the recorder starts, so progress callbacks from this
            // recording are handled in the recording branch.
            state = 2;
            if (groupListener != null) {
                groupListener.onRecordingStarted();
            }
            recordManager.startRecord();
        }

        @Override
        public void onRecordStop() {
            // Once state is 0, any progress callback that still arrives takes the stop branch in
            // onProgress and shows the too-short tip.
            state = 0;
            if (groupListener != null) {
                groupListener.onRecordingStopped();
            }
            recordManager.stopRecord();
        }

        @Override
        public void onLongPress() {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_CompleteRecordingPage_AuditionBtnClick");
            // State 4 marks playback. onPlayProgress then counts the timer down until
            // onPlayComplete.
            state = 4;
            recordManager.startPlayback();
        }

        @Override
        public void onSlideUp() {
            // Stopping playback early puts the full clip length back on the timer.
            state = 1;
            recordManager.stopPlayback();
            recordView.setTime(recordDuration);
        }

        @Override
        public void onSlideDown() {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_CompleteRecordingPage_ReRecordingBtnClick");
            // Points the recorder back at the temporary path, so the next recording does not
            // overwrite the saved file.
            state = 0;
            recordView.setState(state);
            recordManager.setRecordPath(recordingPath);
        }

        @Override
        public void onRelease() {
            // With no temporary file, for example a saved clip restored at construction, release
            // only notifies onPublished. Otherwise it uploads the clip.
            if (!hasRecording()) {
                if (groupListener != null) {
                    groupListener.onPublished();
                }
            } else {
                upload();
            }
        }

        @Override
        public void onTopicSwiped(VoiceTopicBean topicBean) {
            setTopicId(topicBean != null ? topicBean.id : "0");
        }

        @Override
        public void onStackEmpty() {
            // An exhausted stack triggers a fresh topic request, which rebuilds the stack through
            // the same handler.
            requestVoiceTopics();
        }
    };

    private RecordManager.RecorderListener recorderListener = new RecordManager.RecorderListener() {
        private final String tooShortTip = "录制时间太短，不能少于5秒";

        @Override
        public void onProgress(long millis) {
            // Progress is a fraction of maxDuration, so 15000 ms gives 0.25 of the 60000 ms limit.
            if (state == 2) {
                recordView.setProgress(millis / maxDuration);
                recordDuration = millis;
                recordView.setTime(millis);
            } else if (state == 0) {
                //录制已经结束
                LogManagerLite.getInstance().log("barlive", "recordProcess state = 0");
                recordView.setState(0);
                recordManager.stopRecord();
                ToastUtils.showToast(AppEnvLite.getContext(), tooShortTip, false);
            }
        }

        @Override
        public void onRecordFinished(File file) {
            // A null file is treated as too short and returns to state 0, while a real file moves
            // to state 1. Both cases re-enable the host's close button through onRecordingStopped.
            if (file == null) {
                ToastUtils.showToast(AppEnvLite.getContext(), tooShortTip, false);
                state = 0;
            } else {
                state = 1;
            }
            recordView.setState(state);
            if (groupListener != null) {
                groupListener.onRecordingStopped();
            }
        }

        @Override
        public void onRecordFailed() {
            state = 0;
            recordView.setState(state);
        }

        @Override
        public void onPlayProgress(long current, long total) {
            // recordDuration is refreshed from the total the player reports. The timer shows the
            // time remaining, so 3000 of 10000 shows 7000.
            recordDuration = total;
            recordView.setTime(total - current);
        }

        @Override
        public void onPlayComplete() {
            // When playback ends the panel returns to state 1 and shows the full clip length
            // again.
            state = 1;
            recordView.setState(state);
            recordView.setTime(recordDuration);
        }
    };

}
