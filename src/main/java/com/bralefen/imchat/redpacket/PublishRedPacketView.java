package com.bralefen.imchat.redpacket;

import android.os.Bundle;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.ImRedPacketRuleBean;
import com.bralefen.redpacket.SendRedPacketDialogFragment;

/**
 * The sheet that publishes a red packet in a private chat: the single red packet page for the
 * chat partner, full screen in mode 2.
 */
public class PublishRedPacketView extends SendRedPacketDialogFragment {

    public static PublishRedPacketView newInstance(String uid, int mode, ImRedPacketRuleBean rule) {
        PublishRedPacketView view = new PublishRedPacketView();
        AuchorBean anchor = new AuchorBean();
        anchor.uid = uid;
        Bundle args = new Bundle();
        args.putParcelable("auchor", anchor);
        args.putString("liveId", null);
        args.putInt("mode", mode);
        view.setArguments(args);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getInt("mode") == 2) {
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
    }
}
