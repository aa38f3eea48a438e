/*
 * Gathers the data for the default search screen. It runs a focus feed request and a tags banner
 * request together through ConcurrentDataLoader. When they complete, it adds the hot tags cached
 * in preferences and passes all three to the listener. Each value arrives as null when it is
 * missing or unusable. The parsers are created once and reused by every request that load builds.
 */
package com.bralefen.search.fragment;

import android.text.TextUtils;

import com.bralefen.bean.TagsBannerFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.recommend.beans.RankData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDefaultDataloader {

	private SearchDefaultDataloaderListener listener;

	private FocusData.FocusDataParser focusParser;

	private RankData.RankDataParser rankParser;

	private TagsBannerFeed.TagsBannerFeedParser tagsParser;

	public interface SearchDefaultDataloaderListener {
		void onDataLoaded(List<String> hotTags,
				FocusData focusdata, TagsBannerFeed tagsBannerFeed);
	}

	public SearchDefaultDataloader(SearchDefaultDataloaderListener listener) {
		this.listener = listener;
		focusParser = new FocusData.FocusDataParser();
		rankParser = new RankData.RankDataParser();
		tagsParser = new TagsBannerFeed.TagsBannerFeedParser();
	}

	private ModelAdapterRequest<FocusData> buildFocusRequest() {
		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(
				HttpConstant.FEED.FOCUS);
		request.setParser(focusParser);
		request.addGetParameter("num", String.valueOf(15));
		request.addGetParameter("name", "recommend");
        request.addGetParameter("district", Location.getDistrict());
		request.addGetParameter("privacy", "Y");
		return request;
	}

	private ModelAdapterRequest<TagsBannerFeed> buildTagsRequest() {
		ModelAdapterRequest<TagsBannerFeed> request = new ModelAdapterRequest<>(
				HttpConstant.SEARCH.TAGS_BANNER);
		request.setParser(tagsParser);
		return request;
	}

	/**
	 * Expects JSON such as {"tags":[{"tag":"a"},{"tag":"b"}]} and returns ["a","b"]. It returns
	 * null when the stored string is empty or the JSON does not parse, and one malformed entry
	 * discards the whole list.
	 */
	private List<String> loadHotTags() {
		String tags = PreferenceManagerLite.getString(
				"search_hot_tags");
		if (TextUtils.isEmpty(tags)) {
			return null;
		}
		try {
			JSONObject tagsBean = new JSONObject(tags);
			JSONArray array = tagsBean.getJSONArray("tags");
			List<String> tagStrs = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				tagStrs.add(array.getJSONObject(i).getString("tag"));
			}
			return tagStrs;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void load() {
		ConcurrentDataLoader loader = new ConcurrentDataLoader();
		// The callback reads result[0] as FocusData and result[1] as TagsBannerFeed, so this order
		// and the classes array must stay in step.
		ModelAdapterRequest[] requests = new ModelAdapterRequest[] {
				buildFocusRequest(), buildTagsRequest()};
		Class[] classes = new Class[] { FocusData.class, TagsBannerFeed.class };
		loader.loadAdapterModels(requests, classes,
				new ConcurrentDataLoader.Callbacks() {
					@Override
					public void onComplete(Object[] result) {
						if (listener == null) {
							return;
						}
						// A null overall result skips the cached hot tags as well, so the listener
						// gets three nulls.
						if (result == null) {
							listener.onDataLoaded(null, null, null);
						} else {
							List<String> tags = loadHotTags();

							FocusData focusData = null;
							if (result.length > 0
									&& result[0] instanceof FocusData) {
								focusData = (FocusData) result[0];
							}

							TagsBannerFeed tagsBannerFeed = null;
							if (result.length > 1
									&& result[1] instanceof TagsBannerFeed) {
								TagsBannerFeed tmp = (TagsBannerFeed) result[1];
								// A banner feed with no tags is passed on as null, the same as a
								// missing one.
								if (tmp.tags != null && tmp.tags.size() > 0) {
									tagsBannerFeed = tmp;
								}
							}
							listener.onDataLoaded(tags, focusData, tagsBannerFeed);

						}
					}
				});
	}
}
