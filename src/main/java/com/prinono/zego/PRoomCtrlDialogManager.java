/*
 * Shows a control panel, either as a bottom-anchored dialog in portrait or as a sidebar popup in
 * landscape. Each panel is built lazily with its own view, the given callback and the stream mode.
 * Every show first closes both panels, so at most one is on screen. Both panels report their
 * dismissal to onDismiss, which drops the cached objects. The next showDialog then rebuilds with
 * the activity and callback it is given.
 */
package com.prinono.zego;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.dialog.LianmaiCtrlSidebar;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.linkapp.view.LianmaiCtrlView;
import com.prinono.zego.linkapp.view.PRoomCtrlView;

public class PRoomCtrlDialogManager implements DialogInterface.OnDismissListener {
	public static final String TAG = "LianmaiCtrlDialogManager";
	
	/**
	 * Portrait panel; null until the first portrait show, and null again after onDismiss clears
	 * it.
	 */
	private Dialog mPortDialog;
	private LianmaiCtrlSidebar mLandDialog;
	
	private PRoomCtrlView mPortLianmaiCtrlView;
	private LianmaiCtrlView mLandLianmaiCtrlView;
	
	/**
	 * isLink and streamMode reach the portrait view only when it is built. Camera and subtitle
	 * support are applied again on every portrait show, and the landscape view's mode on every
	 * landscape show.
	 */
	public void showDialog(Activity activity, LianmaiCtrlCallback callback, boolean isLandscape, boolean isLink,
						   boolean supportBackCamera, boolean supportSubtitle, String streamMode) {
		if (!isLandscape) {
			// Whatever panel is open is closed before this one is shown, and that dismissal goes
			// through onDismiss.
			dismissDialog();
			if (mPortDialog == null) {
					mPortDialog = HJDialogBuilder.newBuilder(activity).setCancelable(true).setTheme(
							com.bralefen.baseui.R.style.dialog_theme).setGravity(
							Gravity.BOTTOM).setWidth(LayoutParams.MATCH_PARENT).setHeight(LayoutParams.WRAP_CONTENT).build();
					mPortLianmaiCtrlView = new PRoomCtrlView(isLink, streamMode);
					mPortLianmaiCtrlView.setContentView(activity, R.layout.lianmai_ctrl_port);
					mPortLianmaiCtrlView.setLianmaiCtrlCallback(callback);
					mPortDialog.setContentView(mPortLianmaiCtrlView.getContentView());
					mPortDialog.setOnDismissListener(this);
			}
			if (mPortLianmaiCtrlView != null) {
				mPortLianmaiCtrlView.supportCamera(supportBackCamera);
			}
			if (mPortLianmaiCtrlView != null) {
				mPortLianmaiCtrlView.supportLargeSubtitle(supportSubtitle);
			}
			Window window = mPortDialog.getWindow();
			if (window != null && window.getAttributes() != null && mPortLianmaiCtrlView != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				// With rowCount 3, a base of 200 px and a row of 80 px, the height is 200 + 2 × 80
				// = 360 px.
				int rowCount = mPortLianmaiCtrlView.getRowCount();
				// base height plus one row height for every row after the first
				params.height = DisplayUtils.getDimensionPixelSize(activity,
						R.dimen.ctrl_port_base_height) + (rowCount - 1) * DisplayUtils.getDimensionPixelSize(activity,
						R.dimen.ctrl_port_row_height);
				window.setAttributes(params);
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			if (!mPortDialog.isShowing()) {
				mPortDialog.show();
			}
		} else {
			dismissDialog();
			if (mLandDialog == null) {
					mLandDialog = new LianmaiCtrlSidebar(activity);
					mLandLianmaiCtrlView = new LianmaiCtrlView(isLink, streamMode);
					mLandLianmaiCtrlView.setContentView(activity,
							R.layout.lianmai_ctrl_land);
					mLandLianmaiCtrlView.setLianmaiCtrlCallback(callback);
					mLandDialog.setContentView(
							mLandLianmaiCtrlView.getContentView());
					// PopupWindow's dismiss listener has no DialogInterface to pass, so it
					// forwards null; onDismiss never reads its argument.
					mLandDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							PRoomCtrlDialogManager.this.onDismiss(null);
						}
					});
			}
			if (mLandLianmaiCtrlView != null) {
				mLandLianmaiCtrlView.setMode(streamMode);
			}
			if (!mLandDialog.isShowing()) {
				mLandDialog.show();
			}
		}
	}

	public void dismissDialog() {
		Utils.dismissDialog(mPortDialog);
		Utils.dismissPopupWindow(mLandDialog);
	}

	public boolean isDialogShowing() {
		return Utils.isDialogShowing(mPortDialog) || Utils.isPopupWindowShowing(mLandDialog);
	}

	/**
	 * Dismissing either dialog drops both dialog references, unless the portrait dialog has been
	 * shown again meanwhile, so the next showDialog builds a new one with the current activity and
	 * callback.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mPortDialog != null && mPortDialog.isShowing()) {
			return;
		}
		mPortDialog = null;
		mLandDialog = null;
		// mLandLianmaiCtrlView stays set, but it is replaced on the next landscape show because
		// mLandDialog is null by then.
		mPortLianmaiCtrlView = null;
	}

}
