package com.bralefen.screenrecorder;

import com.bralefen.uploadS3.UploadS3Manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads a recorded clip (its video file, through UploadS3Manager) and tells its listener of the
 * start, the progress (0..1), the end or the error; retry uploads it again, cancel stops it.
 */
public class UploadVideoHelper {

    public interface UploadVideoListener {
        boolean shouldCancel();

        void onStartUpload(String srcPathOfVideo);

        void onProgress(float progress);

        void onUploadSuccess();

        void onUploadError(String error);
    }

    private final UploadVideoListener listener;
    private final UploadS3Manager uploader = new UploadS3Manager();
    private String title = "";
    private ArrayList<String> visibleUsers = new ArrayList<>();
    private BundleData data;
    private String videoUrl = "";

    /** withCover: whether a cover picture goes up too; a room's clip has none of its own. */
    public UploadVideoHelper(UploadVideoListener listener, boolean withCover) {
        this.listener = listener;
    }

    public UploadVideoHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public UploadVideoHelper setVisibleUsers(ArrayList<String> users) {
        this.visibleUsers = users;
        return this;
    }

    public void upload(BundleData data) {
        this.data = data;
        if (listener.shouldCancel()) {
            return;
        }
        listener.onStartUpload(data.getVideoPath());
        uploader.uploadVideo("screen_recorder", new File(data.getVideoPath()), new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                videoUrl = task.getUrls().isEmpty() ? "" : task.getUrls().get(0);
                listener.onProgress(1f);
                listener.onUploadSuccess();
            }

            @Override
            public void onFailed(int errorState, int statusCode, String errorMsg, String extra) {
                listener.onUploadError(errorMsg);
            }
        });
    }

    public void retry() {
        if (data != null) {
            upload(data);
        }
    }

    public void cancel() {
        uploader.cancel();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return "";
    }

    /** The upload's result as the publish request takes it: the address, title and who may see it (withUsers). */
    public String getUploadInfo(boolean withUsers) {
        JSONObject info = new JSONObject();
        try {
            info.put("video", videoUrl);
            info.put("title", title);
            if (withUsers) {
                info.put("visible_users", String.join(",", visibleUsers));
            }
        } catch (JSONException ignored) {
        }
        return info.toString();
    }
}
