package com.bralefen.main;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.main.home.data.NoticeManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a page of notices once the managers are bound: GET /Notice/getList with the type, the
 * paging cursor (the first page when the list is being refreshed or loaded afresh) and the typed
 * query. The answer's data.list goes into NoticeManager with data.cursor, and the list is told.
 */
class NoticeListCallback implements BindChecker.Callback {

	static final String URL = "https://" + HttpConstant.API_HOST + "/Notice/getList";

	private final NoticeActivity activity;
	private final int type;

	NoticeListCallback(NoticeActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onBound(ServiceManager serviceManager, DataManager dataManager) {
		final boolean more = activity.listView != null && activity.listView.isLoadingMore();
		final String cursor = more ? NoticeManager.getInstance().getCursor() : NoticeManager.FIRST_CURSOR;
		JsonRequest request = new JsonRequest(HttpConstant.toBackend(URL), new JsonRequestListener() {
			@Override
			public void onFailure(HttpError e, int errno, String msg, JSONObject jsonObject) {
				if (activity.listView != null) {
					activity.listView.stopRefresh(false);
					activity.listView.stopLoadMore();
				}
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				JSONObject data = jsonObject.optJSONObject("data");
				List<Object> page = new ArrayList<>();
				String next = NoticeManager.NO_MORE;
				if (data != null) {
					JSONArray list = data.optJSONArray("list");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject item = list.optJSONObject(i);
						if (item != null) {
							page.add(item);
						}
					}
					next = data.optString("cursor", NoticeManager.NO_MORE);
				}
				if (more) {
					NoticeManager.getInstance().addNotices(page, next);
				} else {
					NoticeManager.getInstance().setNotices(page, next);
				}
				if (!activity.visible) {
					return;
				}
				if (activity.adapter != null) {
					activity.adapter.setData(NoticeManager.getInstance().getNotices());
				}
				if (activity.listView != null) {
					activity.listView.stopRefresh(true);
					activity.listView.stopLoadMore();
					activity.listView.setNoMoreData(NoticeManager.NO_MORE.equals(next));
				}
			}
		});
		request.addGetParameter("type", String.valueOf(type));
		request.addGetParameter("cursor", cursor);
		if (activity.inputEdit != null) {
			request.addGetParameter("keyword", activity.inputEdit.getText().toString().trim());
		}
		HttpClient.executeAsync(request);
	}
}
