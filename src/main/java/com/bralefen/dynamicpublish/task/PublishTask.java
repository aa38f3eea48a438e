package com.bralefen.dynamicpublish.task;

import com.bralefen.bean.feed.PublishFeed;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.uploadS3.UploadS3Manager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One dynamic to publish: its text and media files. Run by {@link com.bralefen.dynamicpublish.DynamicPublishManager}:
 * the files are uploaded one after another (UploadS3Manager, as images or, for a video task, as
 * videos), then FEED/PUBLISH_DYNAMIC posts the text with the files' addresses. The progress runs
 * to 90 over the uploads and reaches 100 when the dynamic is posted; the status code is 0 until
 * the task ends, {@link #STATUS_PUBLISHED} once posted, else the failure's errno (or -1).
 */
public class PublishTask {

    public static final int STATUS_PUBLISHED = 100;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PICTURE = 2;

    /** What the task reports while it runs. */
    public interface Callback {
        void onProgress(PublishTask task, int progress);

        void onPublished(PublishTask task);

        void onFailed(PublishTask task, String error);
    }

    private final String pubId = UUID.randomUUID().toString();
    private final int pubType;
    private final String content;
    private final List<String> mediaPaths;
    private volatile int progress;
    private volatile int statusCode;
    private volatile boolean publishing;
    private UploadS3Manager uploader;
    private HttpTask request;
    private boolean shouldGetFeed;

    public PublishTask(int pubType, String content, List<String> mediaPaths) {
        this.pubType = pubType;
        this.content = content == null ? "" : content;
        this.mediaPaths = mediaPaths == null ? new ArrayList<>() : new ArrayList<>(mediaPaths);
    }

    public String getPubId() {
        return pubId;
    }

    /** Whether the server is asked to answer the published feed. */
    public void setShouldGetFeed(boolean shouldGetFeed) {
        this.shouldGetFeed = shouldGetFeed;
    }

    public int getPubType() {
        return pubType;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public boolean isFailed() {
        return !publishing && statusCode != 0 && statusCode != STATUS_PUBLISHED;
    }

    /** The row that shows this task in a feed list. */
    public PublishFeed getPublishFeed() {
        PublishFeed feed = new PublishFeed();
        feed.pubId = pubId;
        feed.pubType = pubType;
        feed.progress = progress;
        return feed;
    }

    /** Starts (or starts again) the uploads and the post. */
    public synchronized void start(Callback callback) {
        publishing = true;
        statusCode = 0;
        progress = 0;
        uploader = new UploadS3Manager();
        uploadFrom(0, new ArrayList<>(), callback);
    }

    /** Stops the task; no more reports come. */
    public synchronized void cancel() {
        publishing = false;
        if (uploader != null) {
            uploader.cancel();
        }
        if (request != null) {
            request.cancel();
        }
    }

    private void uploadFrom(int index, List<String> urls, Callback callback) {
        if (!publishing) {
            return;
        }
        if (index >= mediaPaths.size()) {
            post(urls, callback);
            return;
        }
        UploadS3Manager.UploadS3Listener listener = new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task uploaded) {
                urls.addAll(uploaded.getUrls());
                progress = (index + 1) * 90 / mediaPaths.size();
                callback.onProgress(PublishTask.this, progress);
                uploadFrom(index + 1, urls, callback);
            }

            @Override
            public void onFailed(int errorState, int code, String errorMsg, String extra) {
                fail(code == 0 ? -1 : code, errorMsg, callback);
            }
        };
        File file = new File(mediaPaths.get(index));
        if (pubType == TYPE_VIDEO) {
            uploader.uploadVideo("dynamic", file, listener);
        } else {
            uploader.uploadImage("dynamic", file, listener);
        }
    }

    private void post(List<String> urls, Callback callback) {
        JsonRequest post = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.FEED.PUBLISH_DYNAMIC, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (!publishing) {
                    return;
                }
                progress = 100;
                statusCode = STATUS_PUBLISHED;
                publishing = false;
                callback.onPublished(PublishTask.this);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                fail(errno == 0 ? -1 : errno, msg, callback);
            }
        });
        addPostParameters(post, urls);
        request = HttpClient.executeAsync(post);
    }

    /** The post's fields: the text, the type, the uploaded addresses in order; a kind of task adds its own. */
    protected void addPostParameters(JsonRequest post, List<String> urls) {
        post.addPostParameter("content", content);
        post.addPostParameter("type", String.valueOf(pubType));
        post.addPostParameter("urls", String.join(",", urls));
        post.addPostParameter("get_feed", shouldGetFeed ? "1" : "0");
    }

    private void fail(int code, String msg, Callback callback) {
        if (!publishing) {
            return;
        }
        statusCode = code;
        publishing = false;
        callback.onFailed(this, msg == null ? "" : msg);
    }
}
