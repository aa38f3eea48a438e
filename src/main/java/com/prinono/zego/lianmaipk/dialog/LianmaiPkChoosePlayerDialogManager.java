/*
 * Shows the PK choose-player picker as a bottom dialog in portrait or as a sidebar in landscape,
 * each holding its own LianmaiPkChoosePlayerView wired to the one callback given at construction.
 * showDialog first closes whichever container is open and creates the container and view for the
 * requested orientation only the first time it is needed. It then rebinds the PK info on every
 * call and shows the container. The dialog, sidebar and both views are kept between calls, so
 * later calls only rebind data.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.sidebar.LianmaiPkChoosePlayerSidebar;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.lianmaipk.view.LianmaiPkChoosePlayerView;
import com.prinono.zego.lianmaipk.view.LianmaiPkChoosePlayerView$ChoosePlayerCallback;

/**
 * PK对战，选择对战玩家的dialog
 */

public class LianmaiPkChoosePlayerDialogManager {

    public static final String TAG = "LianmaiPkChoosePlayerDialog";

    private LianmaiPkChoosePlayerSidebar sidebar;
    private Dialog dialog;

    private LianmaiPkChoosePlayerView portraitView;
    private LianmaiPkChoosePlayerView landscapeView;

    private LianmaiPkChoosePlayerView$ChoosePlayerCallback callback;

    /**
     * The same callback is handed to both views, so a choice reaches it from either orientation.
     */
    public LianmaiPkChoosePlayerDialogManager(LianmaiPkChoosePlayerView$ChoosePlayerCallback callback) {
        this.callback = callback;
    }

    public void showDialog(Activity activity, boolean isLandscape, LinkPkGetPkInfoBean pkInfo) {
        LivingLog.e(TAG, "showDialog:isLandscape:" + isLandscape);
        // Invalid PK info returns before anything is dismissed, leaving a container already on
        // screen as it was.
        if (!LianmaiPkUtil.isPkInfoValid(pkInfo)){
            return;
        }
        if (!isLandscape) {
            // Closing both containers first keeps at most one of them on screen after an
            // orientation change.
            dismiss();
            // Built once and then reused; the width fills the parent and the height comes from a
            // dimension resource.
            if (dialog == null || portraitView == null) {
                dialog = HJDialogBuilder.newBuilder(activity)
                        .setCancelable(true)
                        .setStyle(2131624121)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setHeight(activity.getResources().getDimensionPixelSize(2131100110))
                        .create();
                portraitView = new LianmaiPkChoosePlayerView();
                portraitView.setContentView(activity, 2131427990);
                portraitView.setCallback(callback);
                dialog.setContentView(portraitView.getContentView());
            }

            // Rebinding on every call refreshes a reused view with the latest players.
            portraitView.bindPkInfo(pkInfo);
            LivingLog.e(TAG, "showDialog:isShowing:" + dialog.isShowing());
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dismiss();
            if (sidebar == null || landscapeView == null) {
                sidebar = new LianmaiPkChoosePlayerSidebar(activity);
                landscapeView = new LianmaiPkChoosePlayerView();
                landscapeView.setContentView(activity, 2131427994);
                landscapeView.setCallback(callback);
                sidebar.setContentView(landscapeView.getContentView());
            }

            landscapeView.bindPkInfo(pkInfo);

            LivingLog.e(TAG, "showDialog:isShowing:" + sidebar.isShowing());
            if (!sidebar.isShowing()) {
                sidebar.show();
            }
        }
    }

    public void dismiss() {
        Utils.dismissDialog(dialog);
        Utils.dismissPopupWindow(sidebar);
    }

    /**
     * True when either the portrait dialog or the landscape sidebar is showing.
     */
    public boolean isDialogShowing() {
        return Utils.isDialogShowing(dialog) || Utils.isPopupWindowShowing(sidebar);
    }

}
