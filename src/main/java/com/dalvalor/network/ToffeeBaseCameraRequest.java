package com.dalvalor.network;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.dalvalor.listener.ToffeeBaseHttpListDataListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A request of the editor's material server. Its answer {"errno", "errmsg", "data": [...]} is read
 * as a list of the listener's parse class and handed over on the network's thread with the answer's
 * text; errno other than 0, or an answer that is no JSON, is a failure (on the main thread).
 */
public class ToffeeBaseCameraRequest extends HttpRequest<Object> {
    private final ToffeeBaseHttpListDataListener listener;

    public ToffeeBaseCameraRequest(int method, String url, ToffeeBaseHttpListDataListener listener) {
        super(method, url);
        this.listener = listener;
    }

    @Override
    protected void parseResponse(String text) {
        List<Object> list;
        try {
            JSONObject root = new JSONObject(text);
            int errno = root.optInt("errno");
            if (errno != 0) {
                deliverFailure(new HttpError(root.optString("errmsg"), errno));
                return;
            }
            JSONArray data = root.optJSONArray("data");
            list = data == null ? new ArrayList<>() : new Gson().fromJson(data.toString(),
                    TypeToken.getParameterized(List.class, listener.getParseClass()).getType());
        } catch (Exception e) {
            deliverFailure(new HttpError(e));
            return;
        }
        if (listener != null) listener.onDataReturn(list, text);
    }

    @Override
    protected void deliverFailure(final HttpError error) {
        if (listener == null) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }
}
