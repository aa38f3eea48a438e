package com.bralefen.main.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;

import com.bralefen.R;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * The submit of the live notice (LIVE/PICK_TIME_SUBMIT): the live's title, the start time that the
 * wheels give, the cover photo (JPEG, base64) if one was picked and whether to share to Weibo. The
 * screen closes once the server took it; a failure lets the user try again.
 */
class SubmitClickListener implements View.OnClickListener {
    private final PickToTimeImgActivity activity;

    SubmitClickListener(PickToTimeImgActivity activity) {
        this.activity = activity;
    }

    /**
     * The start (ms) that the wheels give: today or tomorrow (day 0 or 1), at the hour, at the
     * ten-minute slot (0 to 5).
     */
    static long startTime(Calendar now, int day, int hour, int slot) {
        Calendar start = (Calendar) now.clone();
        start.add(Calendar.DAY_OF_MONTH, day);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, slot * 10);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        long start = startTime(Calendar.getInstance(), activity.dayWheel.getCurrentItem(),
                activity.hourWheel.getCurrentItem(), activity.minsWheel.getCurrentItem());
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.PICK_TIME_SUBMIT, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject json) {
                activity.dismissProgressDialog();
                activity.submitButton.setEnabled(true);
                ToastUtils.showToast(activity, R.string.text_picktime_failed);
            }

            @Override
            public void onResponse(JSONObject json) {
                activity.dismissProgressDialog();
                ToastUtils.showToast(activity, R.string.text_picktime_submitted);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
        request.addPostParameter("title", activity.contents == null ? "" : activity.contents);
        request.addPostParameter("start_time", String.valueOf(start / 1000));
        if (activity.previewBitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            activity.previewBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            request.addPostParameter("cover", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        }
        boolean share = activity.weiboShareHandler != null && activity.cameraCheckBox.isChecked();
        request.addPostParameter("share_weibo", share ? "1" : "0");
        activity.submitButton.setEnabled(false);
        activity.showProgressDialog(R.string.text_picktime_submitting);
        HttpClient.executeAsync(request);
    }
}
