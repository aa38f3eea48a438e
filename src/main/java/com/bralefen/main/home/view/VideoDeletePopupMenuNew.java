/*
 * Shows a dialog built once from an inflated layout, with a delete action, a cancel action and an
 * optional save row. Its click handler either dismisses the dialog or sends an asynchronous feed
 * delete request for the relateId stored by setData. Progress reaches a DeleteVideoListener. The
 * dialog and its views are created on the first show and reused after that. Save-row visibility
 * and window placement are applied again on every show.
 */
package com.bralefen.main.home.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

public class VideoDeletePopupMenuNew implements View.OnClickListener {

	private Dialog dialog;

	private String relateId;

	private Object item;
	
	/**
	 * Read on every show to choose whether the save row and its divider are visible.
	 */
	private boolean showSaveActions;
	
	private View contentView;
	
	private View saveAction;
	
	private TextView deleteAction;
	
	private View saveDivider;
	
	public void show(Context context, View anchorView) {
		if (dialog == null) {
			createDialog(context);
		}
		// When the save row is hidden, the delete action gets the single-button background so it
		// stands alone; the visible branch leaves its background unchanged.
		if (showSaveActions) {
			saveDivider.setVisibility(View.VISIBLE);
			saveAction.setVisibility(View.VISIBLE);
		} else {
			saveDivider.setVisibility(View.GONE);
			saveAction.setVisibility(View.GONE);
			deleteAction.setBackgroundResource(R.drawable.btn_selector_single);
		}
		// The window attributes are set before show() on every call: x 0, y equal to the screen
		// height, width equal to the screen width, so the dialog spans the full screen width.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = DisplayUtils.getScreenHeight();
		lp.width = DisplayUtils.getScreenWidth();
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
	
	private DeleteVideoListener listener;
	
	public void setDeleteVideoListener(DeleteVideoListener listener) {
		this.listener = listener;
	}
	
	public void setData(String relateId, Object obj) {
		this.relateId = relateId;
		item = obj;
	}
	
	/**
	 * The layout is inflated with no parent, so its size comes from the LayoutParams passed to
	 * setContentView: full width, wrap-content height.
	 */
	private void createDialog(Context cxt) {
		contentView = LayoutInflater.from(cxt).inflate(R.layout.video_more_popup_menu, null);
		dialog = new Dialog(cxt, R.style.UserMiniDialog);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		contentView.findViewById(R.id.cancel_tv).setOnClickListener(this);
		// The view with id video_action_report serves as the delete action and is relabeled with
		// the delete text.
		deleteAction = (TextView) contentView.findViewById(R.id.video_action_report);
		saveAction = contentView.findViewById(R.id.video_action_save);
		saveDivider = contentView.findViewById(R.id.video_save_divider);
		saveAction.setOnClickListener(this);
		deleteAction.setOnClickListener(this);
		deleteAction.setText(StringUtils.getString(R.string.user_delete_text, new Object[0]));
	}

	/**
	 * onDeleteStart is called synchronously. The result arrives later through the request
	 * listener, after onClick has already dismissed the dialog.
	 */
	private void sendDeleteRequest() {
		if (listener != null) {
			listener.onDeleteStart();
		}
		ModelRequestListener requestListener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean response) {
			}

			@Override
			public void onFailure(HttpError error, int errno, String message, BaseBean response) {
				if (listener != null) {
					listener.onDeleteFailed(errno, message);
				}
			}

			@Override
			public void onResponse(BaseBean response) {
				// errno 0 reports the stored item as deleted; any other errno reports code 1099
				// with a localized failure message.
				if (response.errno == 0) {				// 删除成功
					if (listener != null) {
						listener.onDeleteSuccess(item);
					}
				} else {		// 失败
					if (listener != null) {
						listener.onDeleteFailed(1099, StringUtils.getString(R.string.toast_delete_failure, new Object[0]));
					}
				}
			}
			
		};
		ModelRequest request = new ModelRequest(HttpConstant.FEED.DELETE, requestListener);
		request.addGetParameter("relateid", relateId);
		HttpClient.executeAsync(request);
	}

	public interface DeleteVideoListener {
		
		public void onDeleteStart();

		public void onDeleteSuccess(Object data);

		public void onDeleteFailed(int errno, String msg);
	}

	/**
	 * Views are told apart by id. Any id without a case, including the save row, falls through
	 * without action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv:
			dialog.dismiss();
			break;
		case R.id.video_action_report:
			// The request is sent before dismissing, so the listener's onDeleteStart runs while
			// the dialog is still showing.
			sendDeleteRequest();
			dialog.dismiss();
			break;
		}
	}
	
}
