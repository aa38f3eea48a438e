package com.bralefen.xiehou.manager;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's meet info: the seconds until the matches come back (left) and the cards left
 * (cardNum), asked of the server and told to every listener.
 */
public class MeetInfoManager {

    public interface MeetInfoManagerListener {
        void onMeetInfoUpdate(long left, int cardNum);

        void onMeetInfoFailed();
    }

    private static final MeetInfoManager instance = new MeetInfoManager();

    private final List<MeetInfoManagerListener> listeners = new ArrayList<>();

    public static MeetInfoManager getInstance() {
        return instance;
    }

    public void addListener(MeetInfoManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetInfoManagerListener listener) {
        listeners.remove(listener);
    }

    public void requestMeetInfo() {
        ModelRequest<BaseBean> request = new ModelRequest<>(0, "https://" + HttpConstant.API_HOST + "/meet/info",
                new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean bean) {
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String msg, BaseBean bean) {
                        for (MeetInfoManagerListener listener : new ArrayList<>(listeners)) {
                            listener.onMeetInfoFailed();
                        }
                    }

                    @Override
                    public void onResponse(BaseBean bean) {
                        JSONObject data;
                        try {
                            data = new JSONObject(bean.data);
                        } catch (Exception e) {
                            onFailure(null, 0, null, bean);
                            return;
                        }
                        for (MeetInfoManagerListener listener : new ArrayList<>(listeners)) {
                            listener.onMeetInfoUpdate(data.optLong("left"), data.optInt("cardNum"));
                        }
                    }
                });
        HttpClient.executeAsync(request);
    }
}
