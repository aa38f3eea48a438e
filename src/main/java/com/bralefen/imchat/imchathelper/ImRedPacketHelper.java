package com.bralefen.imchat.imchathelper;

import android.text.TextUtils;

import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import org.json.JSONObject;

/**
 * Red packets of private chats: reads a packet from its message and asks the server for its
 * state. While enabled is off the chat shows packets as plain tip rows.
 */
public class ImRedPacketHelper {

    public static boolean enabled = true;

    private static final ImRedPacketHelper INSTANCE = new ImRedPacketHelper();

    public static ImRedPacketHelper getInstance() {
        return INSTANCE;
    }

    /** Packet of a message's textjson: id (also as "redpacket_id"), sender and title; null when unreadable. */
    public static ImRedPacketBean parse(String textJson) {
        if (TextUtils.isEmpty(textJson)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(textJson);
            ImRedPacketBean bean = new ImRedPacketBean();
            bean.id = json.optString("id", json.optString("redpacket_id"));
            bean.sender = json.optString("sender");
            bean.title = json.optString("title");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /** Asks the server for the packet's state and its receivers. */
    public void checkRedPacketDetail(ImRedPacketBean redPacket, final CheckRedPacketDetailListener listener) {
        ModelRequest<DialogPackageInfoBean> request = new ModelRequest<DialogPackageInfoBean>(HttpConstant.WALLET.RED_PACKET_DETAIL,
                new ModelRequestListener<DialogPackageInfoBean>() {
                    @Override
                    public void onAsyncResponse(DialogPackageInfoBean bean) {
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String msg, DialogPackageInfoBean bean) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(DialogPackageInfoBean bean) {
                        if (listener != null) {
                            listener.onSuccess(bean);
                        }
                    }
                });
        request.addGetParameter("id", redPacket == null ? "" : redPacket.id);
        HttpClient.executeAsync(request);
    }
}
