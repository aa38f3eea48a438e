package com.bralefen.detail.refactor.livefeature.arredpacket;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.detail.refactor.livefeature.arredpacket.bean.ARRedPacket;

/** What the tap on a caught AR red packet gave: the amount won, or the answer's error text. */
public class ARRedpacketGetDialog {
    private final Context context;

    public ARRedpacketGetDialog(Context context) {
        this.context = context;
    }

    /** The message the dialog shows for a packet (or none) and the server's error text. */
    static String messageOf(ARRedPacket packet, String error) {
        if (packet != null && !TextUtils.isEmpty(packet.amount)) {
            String text = "恭喜你抢到" + packet.amount;
            if (!TextUtils.isEmpty(packet.amount_tips)) {
                text += "\n" + packet.amount_tips;
            }
            return text;
        }
        return TextUtils.isEmpty(error) ? "红包已被抢完" : error;
    }

    public AlertDialog showPacket(ARRedPacket packet, String error) {
        return new AlertDialog.Builder(context)
                .setTitle("AR红包")
                .setMessage(messageOf(packet, error))
                .setPositiveButton("知道了", null)
                .show();
    }
}
