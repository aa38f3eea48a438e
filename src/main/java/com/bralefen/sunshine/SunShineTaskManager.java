package com.bralefen.sunshine;

import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.sunshine.bean.SunShineEventBusBean;
import com.bralefen.utils.ToastUtils;
import com.bralefen.base.BaseApplication;

import org.json.JSONObject;

/**
 * The watch-live sunshine tasks' rewards: a reward is asked with the task's name, id and category
 * (Sun/TASK_REWARD); the sunshine it gives (sun, and the user's total) is posted as a
 * SunShineEventBusBean, a refusal shows the server's message.
 */
public class SunShineTaskManager {

    private static final SunShineTaskManager INSTANCE = new SunShineTaskManager();

    public static SunShineTaskManager getInstance() {
        return INSTANCE;
    }

    public void requestTaskReward(String name, String taskid, String category) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.Sun.TASK_REWARD, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                SunShineEventBusBean bean = new SunShineEventBusBean();
                if (data != null) {
                    bean.sunAmount = data.optInt("sun");
                    bean.sunTotal = data.optInt("total");
                }
                EventBusManager.getInstance().getBus().post(bean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                if (msg != null && !msg.isEmpty()) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }
        });
        request.addPostParameter("name", name);
        request.addPostParameter("taskid", taskid);
        request.addPostParameter("category", category);
        HttpClient.executeAsync(request);
    }
}
