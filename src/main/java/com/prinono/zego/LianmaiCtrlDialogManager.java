package com.prinono.zego;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import com.bralefen.R;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.utils.Utils;
import com.prinono.zego.dialog.LianmaiCtrlSidebar;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.linkapp.view.LianmaiCtrlView;

/**
 * The link guest's control panel in a watched room: a bottom dialog in portrait, a sidebar in
 * landscape (the same panel as PRoomCtrlDialogManager's, on LianmaiCtrlView). Beauty and face
 * effects are offered unless the link is audio only; the panel's mode is the virtual-live mode.
 */
public class LianmaiCtrlDialogManager {

	private Dialog portDialog;
	private LianmaiCtrlSidebar landDialog;
	private LianmaiCtrlView ctrlView;

	public void show(Activity activity, LianmaiCtrlCallback callback, boolean isLandscape, boolean isAudioMode,
					 boolean isOwnerMode, String mode) {
		dismiss();
		ctrlView = new LianmaiCtrlView(!isAudioMode, mode);
		ctrlView.setContentView(activity, isLandscape ? R.layout.lianmai_ctrl_land : R.layout.lianmai_ctrl_port);
		ctrlView.setLianmaiCtrlCallback(callback);
		if (isLandscape) {
			landDialog = new LianmaiCtrlSidebar(activity);
			landDialog.setContentView(ctrlView.getContentView());
			landDialog.show();
		} else {
			portDialog = HJDialogBuilder.newBuilder(activity).setCancelable(true).setTheme(
					com.bralefen.baseui.R.style.dialog_theme).setGravity(Gravity.BOTTOM)
					.setWidth(LayoutParams.MATCH_PARENT).setHeight(LayoutParams.WRAP_CONTENT).build();
			portDialog.setContentView(ctrlView.getContentView());
			portDialog.show();
		}
	}

	/** isOpen: the guest's voice is off, as the panel's audio button passes it on. */
	public void updateVoiceState(boolean isOpen) {
		if (ctrlView != null) {
			ctrlView.setMute(isOpen);
		}
	}

	public void dismiss() {
		Utils.dismissDialog(portDialog);
		Utils.dismissPopupWindow(landDialog);
		portDialog = null;
		landDialog = null;
	}
}
