package com.bralefen.detail.refactor.livefeature.arredpacket;

import android.app.AlertDialog;
import android.content.Context;

/** Tells a player in AR mode that the host's red packets are over. */
public class ARRedPacketFinishDialog extends AlertDialog {
    public ARRedPacketFinishDialog(Context context) {
        super(context);
        setTitle("AR红包");
        setMessage("本轮红包已结束，等待主播发下一轮红包吧");
        setButton(BUTTON_POSITIVE, "知道了", (dialog, which) -> dismiss());
    }
}
