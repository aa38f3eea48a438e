/*
 * Groups the topic background, text and icon of a ConstraintLayout into one ConstraintGroup so
 * they show or hide together, and passes taps on the background to a BarTopicListener. submitTopic
 * sends the new topic through BarNetManager. On success it reports the server's topic to the
 * listener, or the submitted one when the reply carries none, and shows a toast. On failure it
 * reports false with an empty topic and toasts the server message or a fixed fallback. The
 * listener is read when each callback runs, so setListener may come after construction.
 */
package com.bralefen.bar.widget;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.constraint.ConstraintGroup;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BarTopicGroup {

    private ConstraintGroup group = new ConstraintGroup(0);

    private TextView topicText;

    public BarTopicGroup(ConstraintLayout constraintLayout) {
        // The background is registered through addViewById, which also returns the view used as
        // the tap target below; the text and icon are looked up first and then added under their
        // own ids.
        View bgView = group.addViewById(constraintLayout, R.id.bar_topic_bg, 0);
        topicText = constraintLayout.findViewById(R.id.bar_topic_tv);
        View ivView = constraintLayout.findViewById(R.id.bar_topic_iv);
        group.addView(topicText, R.id.bar_topic_tv, 0);
        group.addView(ivView, R.id.bar_topic_iv, 0);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is only set through setListener, so a tap before that call does
                // nothing.
                if (listener != null) {
                    listener.onTopicClick();
                }
            }
        });
    }

    public void setVisible(boolean visible){
        if (group != null) {
            // INVISIBLE rather than GONE keeps the group's space in the layout, so views
            // constrained to it do not shift.
            group.setVisibility(visible? View.VISIBLE : View.INVISIBLE);
        }
    }

    private BarTopicListener listener;

    public void setListener(BarTopicListener listener) {
        this.listener = listener;
    }

    public void setTopicText(String topic) {
        if (topicText != null) {
            topicText.setText(topic);
        }
    }

    public void submitTopic(final String topic, String bid) {
        // JSONObject.quote escapes quotes and backslashes, so a topic of He said "hi" becomes
        // {"topic":"He said \"hi\""} and the body stays valid JSON.
        BarNetManager.updateInviteData(bid, "{\"topic\":" + JSONObject.quote(topic) + "}", "", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int rspCode, String message, BaseBean response) {
                if (listener != null) {
                    listener.onTopicResult(false, "");
                }
                ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(message) ? "设置话题失败" : message);
            }

            @Override
            public void onResponse(BaseBean response) {
                // Only errno 0 is treated as success; a response with any other errno gets no
                // listener callback and no toast here.
                if (response != null && response.errno == 0) {
                    String newTopic = "";
                    try {
                        // A missing "topic" key makes optString return "", and a parse failure
                        // leaves newTopic as "", so both cases fall back to the topic the caller
                        // submitted.
                        newTopic = new JSONObject(response.data).optString("topic");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(newTopic)) {
                        newTopic = topic;
                    }
                    if (listener != null) {
                        listener.onTopicResult(true, newTopic);
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), "设置话题成功");
                }
            }
        });
    }

    public interface BarTopicListener {
        void onTopicResult(boolean success, String topic);

        void onTopicClick();
    }
}
