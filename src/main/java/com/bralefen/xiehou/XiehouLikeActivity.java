package com.bralefen.xiehou;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.xiehou.bean.XiehouLikeBean;

/** The anchors the user liked in the meet stack (the stack's like-list button opens it). */
public class XiehouLikeActivity extends Activity {
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        setContentView(scroll);
        line("我喜欢的主播", 18, Color.BLACK);
        ModelRequest<XiehouLikeBean> request = new ModelRequest<>(0, "https://" + HttpConstant.API_HOST + "/meet/likeList",
                new ModelRequestListener<XiehouLikeBean>() {
                    @Override
                    public void onAsyncResponse(XiehouLikeBean bean) {
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String msg, XiehouLikeBean bean) {
                        line(msg == null || msg.isEmpty() ? "加载失败" : msg, 15, Color.GRAY);
                    }

                    @Override
                    public void onResponse(XiehouLikeBean bean) {
                        if (isFinishing()) {
                            return;
                        }
                        if (bean == null || bean.list == null || bean.list.isEmpty()) {
                            line("还没有喜欢的主播", 15, Color.GRAY);
                            return;
                        }
                        for (XiehouLikeBean.ListBean item : bean.list) {
                            line(item.nickname == null ? item.uid : item.nickname, 16, Color.DKGRAY);
                        }
                    }
                });
        request.addGetParameter("offset", "0");
        HttpClient.executeAsync(request);
    }

    private void line(String text, int size, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        list.addView(view);
    }
}
