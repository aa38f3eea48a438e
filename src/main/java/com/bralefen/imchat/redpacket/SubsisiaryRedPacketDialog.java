package com.bralefen.imchat.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.im.R;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.utils.StringUtilsLite;

/**
 * Who received a red packet and how much. Built from a known state, or from a packet whose
 * state loadAndShow asks the server for. mode 1 is the sender's view, 0 a receiver's.
 */
public class SubsisiaryRedPacketDialog extends Dialog {

    private final ImRedPacketBean redPacket;
    private final int mode;
    private final TextView titleView;
    private final LinearLayout receiversView;

    public SubsisiaryRedPacketDialog(Activity activity, ImRedPacketBean redPacket, int mode) {
        super(activity);
        this.redPacket = redPacket;
        this.mode = mode;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        root.addView(titleView);
        ScrollView scroll = new ScrollView(activity);
        receiversView = new LinearLayout(activity);
        receiversView.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(receiversView);
        root.addView(scroll);
        setContentView(root);
        if (redPacket != null) {
            titleView.setText(redPacket.title);
        }
    }

    public SubsisiaryRedPacketDialog(Activity activity, DialogPackageInfoBean info, int mode) {
        this(activity, (ImRedPacketBean) null, mode);
        fill(info);
    }

    /** A receiver's view (mode 0) of the packet's state. */
    public SubsisiaryRedPacketDialog(Activity activity, DialogPackageInfoBean info) {
        this(activity, info, 0);
    }

    /** Asks for the packet's receivers and shows them. */
    public void loadAndShow() {
        ImRedPacketHelper.getInstance().checkRedPacketDetail(redPacket, new CheckRedPacketDetailListener() {
            @Override
            public void onSuccess(DialogPackageInfoBean dialogBean) {
                fill(dialogBean);
                show();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void fill(DialogPackageInfoBean info) {
        receiversView.removeAllViews();
        if (info == null || info.receivers == null || info.receivers.isEmpty()) {
            TextView none = new TextView(getContext());
            none.setText(mode == 1 ? R.string.imchat_redpacket_none_received : R.string.imchat_redpacket_none_yet);
            receiversView.addView(none);
            return;
        }
        for (DialogPackageInfoBean.Receiver receiver : info.receivers) {
            TextView row = new TextView(getContext());
            row.setText(StringUtilsLite.getString(R.string.imchat_redpacket_receiver_row, receiver.nickname, receiver.amount));
            receiversView.addView(row);
        }
    }
}
