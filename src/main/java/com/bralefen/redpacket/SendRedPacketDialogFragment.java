package com.bralefen.redpacket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;

/**
 * The sheet that sends a red packet to a room's anchor: it holds the single red packet page,
 * which closes the sheet once the packet is sent.
 */
public class SendRedPacketDialogFragment extends DialogFragment {

    private static final int CONTAINER_ID = R.id.fragment_container;
    private boolean sent;

    public static SendRedPacketDialogFragment newInstance(AuchorBean anchor, String liveId) {
        SendRedPacketDialogFragment dialog = new SendRedPacketDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("auchor", anchor);
        args.putString("liveId", liveId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(CONTAINER_ID);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            Bundle args = requireArguments();
            Fragment page = SingleRedPacketFragment.newInstance(args.getParcelable("auchor"), args.getString("liveId"));
            getChildFragmentManager().beginTransaction().add(CONTAINER_ID, page).commitNow();
        }
    }

    /** The page sent its packet. */
    public void onSendSuccess() {
        sent = true;
    }

    public boolean isSent() {
        return sent;
    }
}
