/*
 * Fetches the pictorial title shown for a gift and keeps a per-gift cache of it. fetchTitle reads
 * the cache in a JobWorker background task. A cached bean newer than 60 seconds is posted straight
 * to the event subject as SHOW_GIFT_TITLE_DESC_PICTORIAL with source "cache". Otherwise
 * sendTitleRequest posts to the server, caches a reply whose gift id matches, and posts that reply
 * with source "http". The cache is one JSON map from gift id to bean in preferences, rewritten
 * whole on each store. The single shared instance keeps at most one pending request, so a new
 * request or cancelRequest cancels whatever is in flight.
 */
package com.bralefen.imgift.manager.top.title;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.XpackConfig;
import com.bralefen.detail.gift.model.GiftPictorialTitleBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.utils.JobWorker;

import java.util.HashMap;
import java.util.Map;

public class GiftTitleManager {
	/**
	 * Created on the first getInstance call; the inner null check stops two threads that both saw
	 * null from each creating an instance.
	 */
	private static GiftTitleManager instance;

	/**
	 * The request in flight, if any, shared by every caller of this single instance.
	 */
	private HttpTask requestTask;

	private GiftTitleManager() {
	}

	public static GiftTitleManager getInstance() {
		if (instance == null) {
			synchronized (GiftTitleManager.class) {
				if (instance == null) {
					instance = new GiftTitleManager();
				}
			}
		}
		return instance;
	}

	private void sendTitleRequest(final String giftName, final String giftId,
			final String getTitle, final GiftEventSubject eventSubject) {
		// Only the latest request is kept; starting one cancels the one before it.
		if (requestTask != null) {
			requestTask.cancel();
		}

		ModelRequestListener<GiftPictorialTitleBean> listener = new ModelRequestListener<GiftPictorialTitleBean>() {
			@Override
			public void onAsyncResponse(GiftPictorialTitleBean giftPictorialTitleBean) {
				// Replies whose giftid differs from the requested id are neither cached here nor
				// posted in onResponse.
				if (giftPictorialTitleBean != null && TextUtils.equals(giftPictorialTitleBean.giftid, giftId)) {
					cacheTitle(giftId, giftPictorialTitleBean);
				}
			}

			@Override
			public void onResponse(GiftPictorialTitleBean giftPictorialTitleBean) {
				if (giftPictorialTitleBean != null && TextUtils.equals(giftPictorialTitleBean.giftid, giftId)) {
					if (eventSubject != null) {
						eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_GIFT_TITLE_DESC_PICTORIAL, "http", giftPictorialTitleBean));
					}
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, GiftPictorialTitleBean errobj) {

			}
		};
		Map<String, String> args = new HashMap<>();
		args.put("f", XpackConfig.getFlavor());
		String url = HttpUtils.buildUrl(HttpConstant.WALLET.GIFT_PICTORIAL_TITLE, args);
		HttpRequest httpRequest = new SecurityPostModelRequest<>(url, listener);
		httpRequest.addSecurityPostParameter("giftid", giftId);
		httpRequest.addSecurityPostParameter("gift_name", giftName);
		httpRequest.addSecurityPostParameter("get_title", getTitle);
		httpRequest.setRetry(false);
		requestTask = HttpClient.executeAsync(httpRequest);
	}
	/**
	 * Parses the whole stored map on each call; returns null when nothing is stored, the JSON
	 * fails to parse, or the gift has no entry.
	 */
	private GiftPictorialTitleBean getCachedTitle(String giftId){
		HashMap<String, GiftPictorialTitleBean> titleMap = readTitleCache();
		if(titleMap != null){
			return titleMap.get(giftId);
		}
		return null;
	}

	/**
	 * Synchronized so that two stores cannot both read the old map, with the later write dropping
	 * the other's entry. Empty ids and null beans are ignored.
	 */
	private synchronized void cacheTitle(String giftId, GiftPictorialTitleBean bean) {
		if (TextUtils.isEmpty(giftId) || bean == null) {
			return;
		}
		HashMap<String, GiftPictorialTitleBean> titleMap = readTitleCache();
		if (titleMap == null) {
			titleMap = new HashMap<>();
		}
		titleMap.put(giftId, bean);
		saveTitleCache(titleMap);
	}
	private HashMap<String, GiftPictorialTitleBean> readTitleCache(){
		String json = PreferenceManagerLite.getString("GIFT_PICTORIAL_TITLE_CACHE_NEW");
		// An empty or missing string and a parse failure both give null, which callers treat as an
		// empty cache.
		if(!TextUtils.isEmpty(json)){
			HashMap<String, GiftPictorialTitleBean> result = null;
			try {
				result = new Gson().fromJson(json, new TypeToken<HashMap<String, GiftPictorialTitleBean>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}

	private void saveTitleCache(HashMap<String, GiftPictorialTitleBean> cache){
		if(cache != null){
			PreferenceManagerLite.putStringPref("GIFT_PICTORIAL_TITLE_CACHE_NEW", new Gson().toJson(cache));
		}
	}


	/** The lazy holder's name for cancelRequest. */
	public void clear() {
		cancelRequest();
	}

	/** The lazy holder's name for fetchTitle. */
	public void requestGiftTitle(String giftName, String giftId, String getTitle, GiftEventSubject eventSubject) {
		fetchTitle(giftName, giftId, getTitle, eventSubject);
	}

	/**
	 * The field is cleared after cancelling so that a later cancel or request does not cancel the
	 * same task again.
	 */
	public void cancelRequest() {
		if (requestTask != null) {
			requestTask.cancel();
			requestTask = null;
		}
	}

	public void fetchTitle(final String giftName, final String giftId, final String getTitle, final GiftEventSubject eventSubject) {
		JobWorker.submit(new JobWorker.Task<GiftPictorialTitleBean>() {
			@Override
			public GiftPictorialTitleBean doInBackground() {
				// The preference read and the JSON parse run inside the background task.
				return getCachedTitle(giftId);
			}

			@Override
			public void onComplete(GiftPictorialTitleBean bean) {
				if(bean != null) {
					long now = System.currentTimeMillis() / 1000;
					// bean.time is compared in seconds. With time 1000, now 1030 gives 30 ≤ 60 and
					// the cache is used. Now 1061 gives 61, and now 1000 fails now > time, so both
					// fall through to a request.
					if (now - bean.time <= 60*1 && now > bean.time) {//缓存题目60s有效
						if (TextUtils.equals(bean.giftid, giftId)) {
							if (eventSubject != null) {
								eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_GIFT_TITLE_DESC_PICTORIAL, "cache", bean));
							}
							return;
						}
					}
				}
				// Reached on a cache miss, a stale entry or a gift id mismatch.
				sendTitleRequest(giftName, giftId, getTitle, eventSubject);
			}
		});
	}

	/**
	 * A pictorial push for a gift: its cached title keeps the new collection, and the gift panel's
	 * title shows the progress.
	 */
	public void updateGiftTitle(String giftId, com.bralefen.detail.gift.model.GiftPictorialBean collection,
			GiftEventSubject eventSubject) {
		// The cache read and, on a hit, the store both run on the calling thread. Without a cached
		// entry, the new bean carries only the id and collection; it is posted but not stored.
		GiftPictorialTitleBean bean = getCachedTitle(giftId);
		if (bean != null) {
			bean.collection = collection;
			cacheTitle(giftId, bean);
		} else {
			bean = new GiftPictorialTitleBean();
			bean.giftid = giftId;
			bean.collection = collection;
		}
		if (eventSubject != null) {
			eventSubject.postEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_GIFT_PICTORIAL, "push", bean));
		}
	}
}
