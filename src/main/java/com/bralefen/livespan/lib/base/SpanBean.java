package com.bralefen.livespan.lib.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of one span of a chat line, stored by span kind (e.g. 66 and 73 the author, 67 the
 * knight badge, 69 a gift icon url, 72 a button). A kind set twice keeps the last value; a kind
 * never set gives null.
 */
public class SpanBean {

    private final Map<Integer, Object> data = new HashMap<>();

    public void setData(int kind, Object value) {
        data.put(kind, value);
    }

    public Object getData(int kind) {
        return data.get(kind);
    }
}
