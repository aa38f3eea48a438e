/*
 * Asks for confirmation in a dialog and, when OK is pressed, sends an asynchronous feed delete
 * request for the stored relateId, reporting start, success and failure to a DeleteVideoListener.
 * setData has to be called before show, because the request and the success callback use the
 * relateId and item stored there. The dialog field stays set until the dialog's Trigger callback
 * clears it, and show does nothing while it is set.
 */
package com.bralefen.main.home.view;

import android.content.Context;
import android.view.View;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.lidroid.xutils.BaseBean;

public class VideoDeletePopupMenu {

	private CustomDialogNew dialog;

	private String relateId;

	private Object videoItem;

	public void show(Context context, View anchorView) {
		if (dialog == null) {
			showDialog(context);
		}
	}
	
	private DeleteVideoListener listener;
	
	public void setDeleteVideoListener(DeleteVideoListener listener) {
		this.listener = listener;
	}
	
	public void setData(String relateId, Object obj) {
		this.relateId = relateId;
		videoItem = obj;
	}
	
	private void showDialog(Context context) {
		if (dialog == null) {
			dialog = new CustomDialogNew(context);
		}
		dialog.show();
		// The content text is set after show(), on every new dialog instance.
		dialog.setContent(StringUtils.getString(R.string.comfirm_delete, new Object[0]));
		
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			
			@Override
			public void onCLickOk() {
				sendDeleteRequest();
			}
			
			@Override
			public void onClickCancel() {
			}

			@Override
			public void Trigger(Object trigger) {
				// Clearing the field is what lets the next show call build a new dialog.
				dialog = null;
			}
		});
	}

	/**
	 * onDeleteStart fires before the request is queued, so it always comes before the success or
	 * failure callback.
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
				// Only errno 0 counts as success; any other errno becomes a failure with the fixed
				// code 1099 and a localized message, not the server's.
				if (response.errno == 0) {				// 删除成功
					if (listener != null) {
						// The event bus post sits inside the listener check, so the item is posted
						// only when a listener is registered.
						EventBusManager.getInstance().getBus().post(videoItem);
						listener.onDeleteSuccess(videoItem);
					}
				} else {		// 失败
					if (listener != null) {
						listener.onDeleteFailed(1099, StringUtils.getString(R.string.toast_delete_failure, new Object[0]));
					}
				}
			}
			
		};
		ModelRequest request = new ModelRequest(HttpConstant.FEED.DELETE, requestListener);
		// The id goes out as the GET parameter "relateid".
		request.addGetParameter("relateid", relateId);
		HttpClient.executeAsync(request);
	}

	public interface DeleteVideoListener {
		public void onDeleteStart();

		public void onDeleteSuccess(Object data);

		public void onDeleteFailed(int errno, String msg);
	}
	
}
