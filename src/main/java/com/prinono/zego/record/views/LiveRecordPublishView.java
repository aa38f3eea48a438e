package com.prinono.zego.record.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.NobleInvisibleHelper;

import org.json.JSONObject;

/**
 * The publish page of a clip recorded in a room (the content of the record view's bottom dialog):
 * the user writes a line and publishes the uploaded clip (TOPIC/PUBLISH_VIDEO with the text, the
 * clip's address, cover and size), or closes the page. It closes itself when its activity goes.
 */
public class LiveRecordPublishView implements BaseFragmentActivity.ActEventListener {

    public interface LiveRecordCallback {
        void close();
    }

    private View contentView;
    private EditText contentEdit;
    private BundleData data;
    private LiveRecordCallback callback;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private boolean publishing;

    public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        invisibleCallBack = callBack;
    }

    public void setContentView(Activity activity, int layoutRes) {
        contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        contentEdit = contentView.findViewById(R.id.live_record_publish_content);
        contentView.findViewById(R.id.live_record_publish_close).setOnClickListener(v -> finish());
        contentView.findViewById(R.id.live_record_publish_button).setOnClickListener(v -> publish());
    }

    /** Takes the uploaded clip; refused (false) while the room is busy or without a clip. */
    public boolean setData(Activity activity, BundleData data, boolean busy) {
        if (busy || data == null || TextUtils.isEmpty(data.getVideoUrl())) {
            return false;
        }
        this.data = data;
        return true;
    }

    public View getContentView() {
        return contentView;
    }

    public void setLiveRecordCallback(LiveRecordCallback callback) {
        this.callback = callback;
    }

    /** The page is on screen: the text field takes the focus. */
    public void init() {
        if (contentEdit != null) {
            contentEdit.requestFocus();
        }
    }

    public void onBackPressed() {
        finish();
    }

    public void finish() {
        if (callback != null) {
            callback.close();
        }
    }

    public void recycle() {
        callback = null;
        data = null;
    }

    @Override
    public void onActivityDestroy() {
        finish();
    }

    private void publish() {
        if (publishing || data == null) {
            return;
        }
        publishing = true;
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.TOPIC.PUBLISH_VIDEO, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                ThreadUtils.runOnUiThread(() -> {
                    publishing = false;
                    ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getString(R.string.publish_success));
                    finish();
                });
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                ThreadUtils.runOnUiThread(() -> {
                    publishing = false;
                    ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(msg)
                            ? AppEnvLite.getContext().getString(R.string.publish_failed) : msg);
                });
            }
        });
        TextView edit = contentEdit;
        request.addPostParameter("content", edit == null ? "" : edit.getText().toString());
        request.addPostParameter("mp4", data.getVideoUrl());
        request.addPostParameter("cover", data.getCoverUrl() == null ? "" : data.getCoverUrl());
        request.addPostParameter("width", String.valueOf(data.getWidth()));
        request.addPostParameter("height", String.valueOf(data.getHeight()));
        HttpClient.executeAsync(request);
    }
}
