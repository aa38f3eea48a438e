package com.bralefen.bar.widget.danmaku;

import org.json.JSONArray;
import org.json.JSONException;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * The bar's topic danmakus from a loaded stream: a JSON array of topics, as the bar_danmu_topic
 * preference holds them, one scrolling danmaku each; a stream that is no such array gives none.
 */
public class TopicDanmukuParser extends BaseDanmakuParser {

    @Override
    protected IDanmakus parse() {
        Danmakus danmakus = new Danmakus();
        Object data = dataSource == null ? null : dataSource.data();
        if (data == null) {
            return danmakus;
        }
        try {
            JSONArray array = new JSONArray(data.toString());
            for (int i = 0; i < array.length(); i++) {
                BaseDanmaku danmaku = new BaseDanmaku(1);
                danmaku.text = array.optString(i);
                danmakus.addItem(danmaku);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return danmakus;
    }
}
