/*
 * Feeds a refreshable list with pages of KnightApplyBean for one group id, asking
 * NetManagerUtils.getApplyList for 30 entries at a time. onRefresh resets the shared offset to 0.
 * Each successful response stores the offset the server returns, and the next onLoadMore sends it,
 * so load-more requests depend on an earlier successful response. Results and failures go to the
 * RefreshCallback that was passed in, through separate refresh and load-more methods.
 */
package com.bralefen.knightgroup.dataloader;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightApplyBean;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

public class KnightGroupApplyListDataLoader implements RefreshListener<KnightApplyBean, KnightApplyBean> {

	/**
	 * The next position to request; the response callbacks write it and the next request reads it.
	 */
	protected int offset;

	//必传的参数
	private int groupId;

	public KnightGroupApplyListDataLoader(int groupId){
		this.groupId = groupId;
	}
	@Override
	public void onRefresh(final RefreshCallback<KnightApplyBean, KnightApplyBean> refreshCallback, boolean fromCache) {

		ModelRequestListener listener = new ModelRequestListener<KnightApplyBean>() {

			@Override
			public void onAsyncResponse(KnightApplyBean result) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String message, KnightApplyBean result) {
				if (refreshCallback != null) {
					refreshCallback.onRefreshResult(result, false, false);
				}

			}

			@Override
			public void onResponse(KnightApplyBean result) {
				if (refreshCallback != null) {
					if (result != null) {
						offset = result.offset;
						boolean otherMore = false;
						// Refresh reports more pages only when the server sets more and the page
						// is non-empty; for example, more=true with an empty list gives false,
						// which stops further loading.
						if (result.more && result.list != null && result.list.size() != 0) {
							otherMore = true;
						} else {
							otherMore = false;
						}
						refreshCallback.onRefreshResult(result, true, otherMore);
					} else {
						refreshCallback.onRefreshResult(null, false, false);
					}
				}
			}

		};


		// The reset comes before the request is sent, so a refresh always starts at 0, even after
		// earlier load-mores moved the offset.
		offset = 0;
		NetManagerUtils.getApplyList(groupId, offset, 30, listener);
	}

	@Override
	public void onLoadMore(final RefreshCallback<KnightApplyBean, KnightApplyBean> refreshCallback) {

		ModelRequestListener listener = new ModelRequestListener<KnightApplyBean>() {

			@Override
			public void onAsyncResponse(KnightApplyBean result) {

			}

			@Override
			public void onFailure(HttpError error, int errno, String message, KnightApplyBean result) {
				if (refreshCallback != null) {
					refreshCallback.onLoadMoreResult(result, false, false);
				}
			}

			@Override
			public void onResponse(KnightApplyBean result) {
				if (refreshCallback != null) {
					if (result != null) {
						offset = result.offset;

							// Unlike refresh, load-more passes the server's more flag through
							// without checking the list size.
							refreshCallback.onLoadMoreResult(result, true, result.more);
					} else {
						refreshCallback.onLoadMoreResult(null, false, false);
					}
				}
			}

		};
		NetManagerUtils.getApplyList(groupId, offset, 30, listener);

	}

}
