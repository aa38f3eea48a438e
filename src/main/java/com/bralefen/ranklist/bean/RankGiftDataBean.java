package com.bralefen.ranklist.bean;

import com.bralefen.bean.feed.IParser;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A gift (contribution) rank as the server answers it: its entries in rank order.
 */
public class RankGiftDataBean {
    public ArrayList<RankGiftItemBean> rank;

    /**
     * Reads the answer's data object with Gson; a missing object gives null.
     */
    public static class RankGiftDataBeanParser implements IParser<RankGiftDataBean> {
        @Override
        public RankGiftDataBean parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            return JSONUtils.fromJson(RankGiftDataBean.class, jsonObject.toString());
        }
    }
}
