package com.bralefen.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.ProomInfo;

/**
 * Asks a viewer to follow the room's anchor: it names the anchor, and its follow button tells the
 * listener and closes the dialog.
 */
public class GuideFocusDialog extends DialogFragment {
    public static final Companion Companion = new Companion();

    public interface Listener {
        void onFocusClick(AuchorBean auchorBean, Companion.GuideFocusArgs args);
    }

    public static class Companion {
        public static final String TAG = "GuideFocusDialog";

        public String getTAG() {
            return TAG;
        }

        /** The anchor to follow, and the public room it is in when isProom. */
        public static class GuideFocusArgs {
            private final boolean proom;
            private final AuchorBean auchorBean;
            private final ProomInfo proomInfo;

            public GuideFocusArgs(boolean proom, AuchorBean auchorBean, ProomInfo proomInfo) {
                this.proom = proom;
                this.auchorBean = auchorBean;
                this.proomInfo = proomInfo;
            }

            public boolean isProom() {
                return proom;
            }

            public AuchorBean getAuchorBean() {
                return auchorBean;
            }

            public ProomInfo getProomInfo() {
                return proomInfo;
            }

            public GuideFocusArgs copy(boolean proom, AuchorBean auchorBean, ProomInfo proomInfo) {
                return new GuideFocusArgs(proom, auchorBean, proomInfo);
            }
        }
    }

    private Companion.GuideFocusArgs args;
    private Listener listener;

    public static GuideFocusDialog newInstance(Companion.GuideFocusArgs args) {
        GuideFocusDialog dialog = new GuideFocusDialog();
        dialog.args = args;
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(requireContext());
        AuchorBean auchorBean = args == null ? null : args.getAuchorBean();
        if (auchorBean != null) {
            name.setText(auchorBean.getVerifiedName());
        }
        content.addView(name);
        Button follow = new Button(requireContext());
        follow.setText(R.string.guide_focus_follow);
        follow.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFocusClick(auchorBean, args);
            }
            dismissAllowingStateLoss();
        });
        content.addView(follow);
        dialog.setContentView(content);
        return dialog;
    }
}
