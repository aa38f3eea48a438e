package com.bralefen.search;

import com.bralefen.bean.feed.IParser;
import com.bralefen.search.bean.SearchInfo;

import org.json.JSONObject;

/**
 * One page of SEARCH/SEARCH_ALL: the users found (user.users), the offset to ask the next page
 * from and whether there is more.
 */
public class SearchInfoAll {

    public String offset;

    public boolean more;

    /** Never null: a page without users holds an empty SearchInfo. */
    public SearchInfo user = new SearchInfo();

    /** Reads data.offset, data.more and data.user (parsed as SearchInfo). */
    public static final class SearchInfoParser implements IParser<SearchInfoAll> {
        @Override
        public SearchInfoAll parse(JSONObject json) {
            SearchInfoAll info = new SearchInfoAll();
            info.offset = json.optString("offset");
            info.more = json.optBoolean("more");
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                info.user = new SearchInfo.SearchInfoParser().parse(user);
            }
            return info;
        }
    }
}
