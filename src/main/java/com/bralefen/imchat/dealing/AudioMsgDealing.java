package com.bralefen.imchat.dealing;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.uploadS3.UploadS3Manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

    private final OkHttpClient httpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioLoadListener audioLoadListener;

    /** The one listener told when a download ends (null: nobody). */
    public void setAudioLoadListener(AudioLoadListener listener) {
        audioLoadListener = listener;
    }

    /**
     * Downloads a voice clip to path on a background thread, then tells the listener on the main
     * thread: success, the HTTP code (-1 when no answer came), the clip's key and the path.
     */
    public void downloadAudio(final int msgId, final String audioKey, final String url, final String path) {
        if (url == null || url.length() == 0 || path == null || path.length() == 0) {
            notifyLoaded(false, -1, audioKey, path);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                int code = -1;
                File target = new File(path);
                File part = new File(path + ".part");
                try {
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
                    try {
                        code = response.code();
                        if (response.isSuccessful() && response.body() != null) {
                            InputStream in = response.body().byteStream();
                            OutputStream out = new FileOutputStream(part);
                            try {
                                byte[] buffer = new byte[8192];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                            success = part.renameTo(target);
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    success = false;
                }
                if (!success) {
                    part.delete();
                }
                notifyLoaded(success, code, audioKey, path);
            }
        }, "im-audio-" + msgId).start();
    }

    private void notifyLoaded(final boolean success, final int code, final String audioKey, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioLoadListener listener = audioLoadListener;
                if (listener != null) {
                    listener.onAudioLoaded(success, code, audioKey, path);
                }
            }
        });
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
