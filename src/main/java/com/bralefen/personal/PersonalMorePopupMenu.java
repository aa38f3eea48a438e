/*
 * Shows a small action menu in a dialog for one target id and passes the chosen action to a
 * ButtonMoreListener. Callers may first call setOptions to store flags for the optional toggle
 * row, then call show, which builds the dialog's views the first time only. On every show it
 * refreshes the blacklist label from BlackManager and the toggle row from the stored flags, then
 * sizes the window and displays it. Each click dismisses the dialog, then calls the listener
 * method mapped to that view id; one id only closes the dialog.
 */
package com.bralefen.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.baseui.R;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;

public class PersonalMorePopupMenu implements View.OnClickListener {
    private String targetId;
    /**
     * Both flags start false, so if setOptions is never called the toggle row is hidden.
     */
    private boolean showExtraOption = false;
    private boolean extraOptionEnabled = false;

    public ButtonMoreListener listener;
    private Dialog dialog;
    /**
     * Stays null until the first show call builds the views.
     */
    View contentView = null;
    private TextView blacklistText, reportText, toggleText;
    private View toggleDivider;
    private Context context;

    public PersonalMorePopupMenu(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Runs only while dialog is null, so views are inflated once per instance; the dialog keeps
     * the first Context it was built with, even if later show calls pass another one.
     */
    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.y0, null);
        dialog = new Dialog(context, R.style.i);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A touch outside the content cancels the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        blacklistText = (TextView) contentView.findViewById(R.id.Y2);
        reportText = (TextView) contentView.findViewById(R.id.c3);
        toggleText = (TextView) contentView.findViewById(R.id.b3);
        toggleDivider = contentView.findViewById(R.id.a4);
        // These two rows are wired by id and have no fields; their text is never changed here.
        contentView.findViewById(R.id.Z2).setOnClickListener(this);
        contentView.findViewById(R.id.a3).setOnClickListener(this);
        reportText.setOnClickListener(this);
        toggleText.setOnClickListener(this);
        // This id has no listener callback in onClick and only closes the dialog.
        contentView.findViewById(R.id.M).setOnClickListener(this);
        blacklistText.setOnClickListener(this);
    }

    /**
     * The divider is shown and hidden together with the toggle row, so a hidden row leaves no
     * stray separator.
     */
    private void updateOptions(boolean showExtraOption, boolean extraOptionEnabled) {
        if (showExtraOption) {
            toggleText.setVisibility(View.VISIBLE);
            toggleDivider.setVisibility(View.VISIBLE);
        } else {
            toggleText.setVisibility(View.GONE);
            toggleDivider.setVisibility(View.GONE);
        }
        // The label is set even when the row is hidden, so it is already correct if a later show
        // makes the row visible.
        if(extraOptionEnabled) {
            toggleText.setText(StringUtilsLite.getString(R.string.k3));
        } else {
            toggleText.setText(StringUtilsLite.getString(R.string.l3));
        }
    }

    /**
     * Only stores the flags; they are applied to the views on the next show call, not to a dialog
     * already on screen.
     */
    public void setOptions(boolean showExtraOption, boolean extraOptionEnabled) {
        this.showExtraOption = showExtraOption;
        this.extraOptionEnabled = extraOptionEnabled;
    }

    public void show(Context context, View parent, ButtonMoreListener listener) {
        // The listener is replaced on every call, so clicks go to whichever listener the latest
        // show passed.
        this.listener = listener;
        if (dialog == null) {
            initView(context);
        }
        this.context = context;
        // Recomputed on each show, so a blacklist change made since the last time the menu opened
        // is reflected in the label.
        if(BlackManager.getInstance().isBlacklisted(targetId)) {
            blacklistText.setText(StringUtilsLite.getString(R.string.m3));
        } else {
            blacklistText.setText(StringUtilsLite.getString(R.string.i0));
        }
        updateOptions(showExtraOption, extraOptionEnabled);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Sets the width to the full screen width and a vertical offset equal to the screen
        // height; where that places the window depends on the gravity set by the dialog style.
        lp.x = 0;
        lp.y = DisplayUtils.getScreenHeight();
        lp.width = DisplayUtils.getScreenWidth();
        w.setAttributes(lp);
        dialog.show();
    }

    public interface ButtonMoreListener {
        void onBlacklist();

        void onReport();

        void onShare();

        void onMute();

        void onUnfollow();
    }

    /**
     * Each branch dismisses first, checking isShowing, and then calls the listener only if one is
     * set, so with no listener a click just closes the menu.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Y2) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onBlacklist();
            }
        } else if (id == R.id.Z2) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onReport();
            }
        } else if (id == R.id.a3) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onShare();
            }
        } else if (id == R.id.c3) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onMute();
            }
        } else if (id == R.id.b3) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onUnfollow();
            }
        } else if (id == R.id.M) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
