package com.bralefen.imchat.audio;

import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.audio.view.ImRecordView;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.dealing.AudioMsgDealing;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.manager.EventBusManager;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchatkit.audio.GroupImAudioRecorder;
import com.qihoo.qchatkit.audio.GroupImRecordListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice recording of the private chat screen: a long press on the record view starts the
 * recorder, a release sends the clip to the chat's user as a voice message (its file and length
 * in url2, as resendAudio reads them), a release after sliding out cancels it.
 */
public class ImRecorderManager implements GroupImRecordListener {

    private final GroupImAudioRecorder audioRecorder = new GroupImAudioRecorder();
    private ImRecordView recordView;
    private View voiceCancelView;
    private String receiverUid;
    private ImRecordCallback recordCallback;

    public void init(ImRecordView recordView, final View voiceCancelView, String receiverUid) {
        this.recordView = recordView;
        this.voiceCancelView = voiceCancelView;
        this.receiverUid = receiverUid;
        recordView.setAudioActionListener(new ImAudioActionListener() {
            @Override
            public void actionDown() {
            }

            @Override
            public void actionLongClick() {
                if (recordCallback != null) {
                    recordCallback.onRecordStart();
                }
                audioRecorder.startRecord();
            }

            @Override
            public void actionMove(boolean outside) {
            }

            @Override
            public void actionUp() {
                audioRecorder.stopRecord();
                voiceCancelView.setVisibility(View.GONE);
            }

            @Override
            public void actionCancel() {
                audioRecorder.cancelRecord();
                voiceCancelView.setVisibility(View.GONE);
            }
        });
        audioRecorder.setRecordListener(this);
    }

    public void setRecordCallback(ImRecordCallback callback) {
        this.recordCallback = callback;
    }

    @Override
    public void recordProcess(long time) {
        if (recordView != null) {
            recordView.setTime(time);
        }
    }

    @Override
    public void recordFinish(final long time, final String recordFile) {
        if (recordView != null) {
            recordView.showRecording(false);
        }
        final String uid = receiverUid;
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                JSONObject local = new JSONObject();
                try {
                    local.put("path", recordFile);
                    local.put("duration", time);
                } catch (JSONException e) {
                    return;
                }
                MessageBean bean = ImApi.getInstance().buildOutgoingMessage("", uid, ImConst.voiceCallText,
                        MessageBean.TYPE_AUDIO, "", local.toString());
                MessageBean saved = MsgManager.getInstance().saveMessage(bean);
                EventBusManager.getInstance().getEventBus().post(saved.clone());
                AudioMsgDealing.getInstance().sendAudio(saved);
            }
        });
    }

    @Override
    public void recordShort() {
        if (recordView != null) {
            recordView.showRecording(false);
        }
        ToastUtils.showToast(AppEnvLite.getContext(), com.bralefen.im.R.string.im_record_too_short);
    }

    @Override
    public void recordError() {
        if (recordView != null) {
            recordView.showRecording(false);
        }
    }
}
