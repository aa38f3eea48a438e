/*
 * Loads a rank list page by page for a list wrapper. onRefresh starts from offset "0", and
 * onLoadMore continues from the offset the last response returned. Both send their request through
 * fetchRanks with the current user's id and the stored type. Each call builds its own listener,
 * which reports the page through onRefreshResult or onLoadMoreResult and saves the returned offset
 * in the shared field. A load-more sent before the previous answer arrives reuses the older
 * offset. Subclasses change only fetchRanks, to call a different request.
 */
package com.bralefen.fansgroup.grouplist.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;

public class FansGroupScoreDataLoader implements RecyclerListViewWrapper.RefreshListener<RankClubDataBean, RankClubDataBean> {

	/**
	 * Rank type sent with every request and set only through setParams; the fragments in this
	 * document pass 2, 4 or 5.
	 */
	protected int type;
	/**
	 * Paging cursor, sent as text. onRefresh resets it and each successful response replaces it.
	 * Example: a refresh answered with offset 20 leaves "20", which the next onLoadMore sends.
	 */
	protected String offset = "0";
	
	/**
	 * Only type is stored. authorId and clubId are accepted but not kept, and requests use the
	 * current user's id instead.
	 */
	public void setParams(String authorId, String clubId, int type) {
		this.type = type;
	}

	@Override
	public void onRefresh(final RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> refreshCallback, boolean needCache) {
		ModelRequestListener request = new ModelRequestListener<RankClubDataBean>() {
			@Override
			public void onFailure(HttpError error, int errno, String msg, RankClubDataBean extra) {
				if (refreshCallback != null) {
					// A failed refresh passes the error's extra bean through with success false
					// and no more pages.
					refreshCallback.onRefreshResult(extra, false, false);
				}
			}
			
			@Override
			public void onResponse(RankClubDataBean rankBean) {
				if (refreshCallback != null && rankBean != null) {
					// Stored before the callback runs, so a load-more started from inside the
					// callback already sends the new cursor.
					offset = String.valueOf(rankBean.offset);
					boolean hasMore = rankBean.more;
					// an empty page means there is nothing more to load
					if (rankBean.rank == null || rankBean.rank.size() == 0) {
						hasMore = false;
					}
					refreshCallback.onRefreshResult(rankBean, true, hasMore);
				} else {
					refreshCallback.onRefreshResult(null, false, false);
				}
			}

			@Override
			public void onAsyncResponse(RankClubDataBean response) {

			}
		};
		// Reset after the listener is built but before the fetch, so a refresh always asks for the
		// first page from offset "0".
		offset = "0";
		fetchRanks(request);

	}

	@Override
	public void onLoadMore(final RecyclerListViewWrapper.RefreshCallback<RankClubDataBean, RankClubDataBean> refreshCallback) {
		ModelRequestListener request = new ModelRequestListener<RankClubDataBean>() {
			@Override
			public void onFailure(HttpError error, int errno, String msg, RankClubDataBean extra) {
				if (refreshCallback != null) {
					// Unlike a failed refresh, a failed load-more reports success false but more
					// pages true.
					refreshCallback.onLoadMoreResult(extra, false, true);
				}
			}
			
			@Override
			public void onResponse(RankClubDataBean rankBean) {
				if (refreshCallback != null && rankBean != null) {
					offset = String.valueOf(rankBean.offset);
					// No empty-page check is made here: the server's more flag is passed on as it
					// is.
					refreshCallback.onLoadMoreResult(rankBean, true, rankBean.more);
				} else {
					refreshCallback.onLoadMoreResult(null, false, false);
				}
			}

			@Override
			public void onAsyncResponse(RankClubDataBean response) {

			}
		};
		fetchRanks(request);
	}

	/**
	 * The single request point for both paths. FansGroupJinkuDataLoader and
	 * FansGroupRenqiDataLoader override it with their own FansGroupManagerV2 call and keep the
	 * same type and offset.
	 */
	protected void fetchRanks(ModelRequestListener request) {
		FansGroupManagerV2.requestScoreRank(UserUtilsLite.getUserId(), this.type, this.offset, request);
	}
}
