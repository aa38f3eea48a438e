package com.bralefen.commentuser;

import android.content.Context;
import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a room's audience from offset (LIVE/AUDIENCES: liveid, offset) and hands the viewers of its
 * data.users (uid, nickname, avatar, guest) to the handler as {@link #MSG_USERS}.
 */
public class UserListTask {
    public static final int MSG_USERS = 10040;

    private final Handler handler;
    private final int liveId;
    private final int offset;

    public UserListTask(Handler handler, Context context, int liveId, int offset) {
        this.handler = handler;
        this.liveId = liveId;
        this.offset = offset;
    }

    public void execute(String... params) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_GET, HttpConstant.LIVE.AUDIENCES, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("users");
                ArrayList<stuUserItem> users = new ArrayList<stuUserItem>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    if (o == null) continue;
                    stuUserItem user = new stuUserItem();
                    user.uid = o.optString("uid", null);
                    user.nickname = o.optString("nickname", null);
                    user.avatar = o.optString("avatar", null);
                    user.userType = o.optInt("guest");
                    if (user.uid != null) users.add(user);
                }
                handler.sendMessage(handler.obtainMessage(MSG_USERS, users));
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject json) {
            }
        });
        request.addGetParameter("liveid", String.valueOf(liveId));
        request.addGetParameter("offset", String.valueOf(offset));
        HttpClient.executeAsync(request);
    }
}
