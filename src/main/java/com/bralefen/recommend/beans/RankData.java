package com.bralefen.recommend.beans;

import com.bralefen.bean.feed.IParser;

import org.json.JSONObject;

/**
 * A rank block of the recommend answers. The search page's default loader builds its parser
 * beside those of the focus feed and the tag banner.
 */
public class RankData {

	public RankData() {
	}

	public static final class RankDataParser implements IParser<RankData> {
		@Override
		public RankData parse(JSONObject json) {
			return new RankData();
		}
	}
}
