package com.bralefen.imchat.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.im.R;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.RedBagMessageBody;

/**
 * A red packet shown to be opened. mode 0: it can still be opened, and the button asks the
 * server to open it; mode 1: the user already opened it.
 */
public class OpenRedPackrtView extends Dialog {

    private final ImRedPacketBean redPacket;

    public OpenRedPackrtView(Activity activity, ImRedPacketBean redPacket, DialogPackageInfoBean info, int mode) {
        super(activity);
        this.redPacket = redPacket;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(redPacket == null ? "" : redPacket.title);
        root.addView(title);
        if (mode == 1) {
            TextView opened = new TextView(activity);
            opened.setText(R.string.imchat_redpacket_opened);
            root.addView(opened);
        } else {
            Button open = new Button(activity);
            open.setText(R.string.imchat_redpacket_open);
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPacket();
                }
            });
            root.addView(open);
        }
        setContentView(root);
    }

    /**
     * A group chat's red packet (qchatkit's MessageAdapter): the packet is the message body's
     * tsid, sender and comment.
     */
    public OpenRedPackrtView(Activity activity, DialogPackageInfoBean info, Message message, RedBagMessageBody body, int mode) {
        this(activity, toRedPacket(body), info, mode);
    }

    private static ImRedPacketBean toRedPacket(RedBagMessageBody body) {
        if (body == null) {
            return null;
        }
        ImRedPacketBean packet = new ImRedPacketBean();
        packet.id = body.getTsId();
        packet.sender = String.valueOf(body.getSender());
        packet.title = body.getComment();
        return packet;
    }

    void openPacket() {
        ModelRequest<DialogPackageInfoBean> request = new ModelRequest<DialogPackageInfoBean>(HttpRequest.METHOD_POST, HttpConstant.WALLET.RED_PACKET_OPEN,
                new ModelRequestListener<DialogPackageInfoBean>() {
                    @Override
                    public void onAsyncResponse(DialogPackageInfoBean bean) {
                    }

                    @Override
                    public void onFailure(HttpError e, int errno, String msg, DialogPackageInfoBean bean) {
                        ToastUtils.showToast(getContext(), msg == null ? "" : msg);
                        dismiss();
                    }

                    @Override
                    public void onResponse(DialogPackageInfoBean bean) {
                        ToastUtils.showToast(getContext(), R.string.imchat_redpacket_opened);
                        dismiss();
                    }
                });
        request.addPostParameter("id", redPacket == null ? "" : redPacket.id);
        HttpClient.executeAsync(request);
    }
}
