/*
 * Lazily created singleton that turns a Tuya point string into a TuyaRenderPointList. Each
 * three-field segment starts a point sequence for one gift, and later two-field segments extend
 * it. Gift effects found in GiftManagerCache are collected by id, and each bean gets its effect
 * directory path. Unparseable coordinates become -1 instead of failing the parse.
 */
package com.bralefen.detail.gift.model.tuya;

import android.text.TextUtils;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderPointBean;
import com.bralefen.detail.gift.model.tuya.render.TuyaRenderPointList;
import com.bralefen.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TuyaDataManager {

    private static TuyaDataManager instance;

    private TuyaDataManager() {

    }

    /**
     * The unsynchronized null check skips locking once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static TuyaDataManager getInstance() {
        if (instance == null) {
            synchronized (TuyaDataManager.class) {
                if (instance == null) {
                    instance = new TuyaDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析涂鸦点串：各段以"|"分隔，三项的段为"礼物id,x,y"，开始一个新的礼物点序列；
     * 其余段按"x,y"追加到上一个序列
     */
    public TuyaRenderPointList parseRenderPoints(String str) {

        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        HashMap<String, GiftEffectModel> giftmap = new HashMap();
        String[] allStrings = str.split("\\|");
        List<TuyaRenderPointBean> pointList = new ArrayList();
        for (int i = 0; i < allStrings.length; i++) {
            String[] strings = allStrings[i].split(",");
            // Skips empty segments, such as those produced by a leading or doubled "|".
            if (TextUtils.isEmpty(allStrings[i])){
                continue;
            }
            if (strings != null) {
                // Example: for "12,10,20|30,40|7,5,5", this branch creates gift 12 with [10,20]
                // and gift 7 with [5,5], and the middle segment extends gift 12's list to
                // [10,20,30,40].
                if (strings.length == 3) {
                    TuyaRenderPointBean pointBean = new TuyaRenderPointBean();
                    pointBean.giftid = strings[0];
                    GiftEffectModel gift = GiftManagerCache.getInstance().getGiftEffect(pointBean.giftid);
                    // An id missing from the cache still gets a bean, but with no path and no
                    // giftmap entry.
                    if (null != gift) {
                        giftmap.put(pointBean.giftid, gift);
                        pointBean.path = FileUtils.getGiftEffectDir() + gift.ver;
                    }

                    List<Integer> pointArray = new ArrayList<>();
                    pointArray.add(parseIntOrDefault(strings[1]));
                    pointArray.add(parseIntOrDefault(strings[2]));
                    pointBean.pointArray = pointArray;
                    pointList.add(pointBean);
                } else {
                    // Segments with two or more fields other than three append their first two
                    // values to the newest bean. One-field segments, and any segment that comes
                    // before the first three-field segment, are dropped.
                    int length = pointList.size();
                    if (length > 0) {
                        TuyaRenderPointBean pointBean = pointList.get(length - 1);
                        if (pointBean != null && pointBean.pointArray != null && strings.length >= 2) {
                            pointBean.pointArray.add(parseIntOrDefault(strings[0]));
                            pointBean.pointArray.add(parseIntOrDefault(strings[1]));
                        }
                    }
                }
            }
        }

        TuyaRenderPointList renderPointList = new TuyaRenderPointList();
        renderPointList.pointList = pointList;
        renderPointList.giftmap = giftmap;
        return renderPointList;
    }

    /**
     * Returns -1 for any value that cannot be parsed, including null, so a bad coordinate stays in
     * the list as -1.
     */
    private int parseIntOrDefault(String value) {
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Falls back to 1.0f when the value is null or not a float.
     */
    public Float parseFloatOrDefault(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 1.0f;
        }
    }
}
