package com.bralefen.imchat.dealing;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.uploadS3.UploadS3Manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Sends voice messages: the recording named in the message's url2 ({"path", "duration"}) is
 * uploaded, its address goes into url1 ({"encryptUrl", "duration"}) and the message is sent
 * through ImDealing. A failed upload marks the message failed.
 */
public class AudioMsgDealing {

    private static final AudioMsgDealing INSTANCE = new AudioMsgDealing();

    public static AudioMsgDealing getInstance() {
        return INSTANCE;
    }

    public void sendAudio(final MessageBean message) {
        final String path;
        final long duration;
        try {
            JSONObject local = new JSONObject(message.getUrl2());
            path = local.optString("path");
            duration = local.optLong("duration");
        } catch (JSONException e) {
            fail(message);
            return;
        }
        new UploadS3Manager().uploadAudio("im", new File(path), new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                List<String> urls = task.getUrls();
                if (urls == null || urls.isEmpty()) {
                    fail(message);
                    return;
                }
                try {
                    JSONObject remote = new JSONObject();
                    remote.put("encryptUrl", urls.get(0));
                    remote.put("duration", duration);
                    message.setUrl1(remote.toString());
                } catch (JSONException e) {
                    fail(message);
                    return;
                }
                ImApi.getInstance().updateMessageFields(message, "url1");
                ImDealing.getInstance().sendMessage(message);
            }

            @Override
            public void onFailed(int errorState, int statusCode, String errorMsg, String extra) {
                fail(message);
            }
        });
    }

    private void fail(MessageBean message) {
        message.setStatus(2);
        ImDealing.getInstance().markMessageFailed(message);
    }
}
