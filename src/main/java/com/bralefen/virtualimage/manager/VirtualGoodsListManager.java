package com.bralefen.virtualimage.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The virtual goods list ({"goodsList":[{"goodsId","unit",...}]}): fetched from the server when
 * its version changes, kept in the preferences, and read as goods id to resource unit.
 */
public class VirtualGoodsListManager {
    private static final String KEY_GOODS_LIST = "virtual_goods_list";
    private static final String GOODS_LIST_KEY = "goodsList";
    private static final VirtualGoodsListManager INSTANCE = new VirtualGoodsListManager();

    public interface UpdataStateListener {
        void onSuccess();

        void onFailed();
    }

    private volatile Map<String, String> unitsByGoods = new HashMap<>();

    /** Per unit: false while it waits in the shopping cart. */
    private final Map<String, Boolean> unitStates = new HashMap<>();

    private VirtualGoodsListManager() {
    }

    public static VirtualGoodsListManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setUnitState(String unit, boolean state) {
        unitStates.put(unit, state);
    }

    /** The stored goods list as the server sent it ("" before the first fetch). */
    public static String getGoodsListJson() {
        return PreferenceManagerLite.getStringPref(KEY_GOODS_LIST);
    }

    /** Fetches the goods list; a good answer is stored and read in before the listener hears it. */
    public static void requestGoodsList(final UpdataStateListener listener) {
        JsonRequest request = new JsonRequest(0, HttpConstant.VirtualImage.GOODS_LIST, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject jsonObject) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
                if (data == null || !data.has(GOODS_LIST_KEY)) {
                    onFailure(null, -1, "no goods list", jsonObject);
                    return;
                }
                PreferenceManagerLite.putStringPref(KEY_GOODS_LIST, data.toString());
                getInstance().reload();
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
        HttpClient.executeAsync(request);
    }

    /** Reads the stored list again; entries without a goods id or unit are skipped. */
    public void reload() {
        Map<String, String> units = new HashMap<>();
        String json = getGoodsListJson();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONObject(json).optJSONArray(GOODS_LIST_KEY);
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject goods = array.optJSONObject(i);
                    if (goods == null) {
                        continue;
                    }
                    String goodsId = goods.optString("goodsId");
                    String unit = goods.optString("unit");
                    if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(unit)) {
                        units.put(goodsId, unit);
                    }
                }
            } catch (Exception e) {
                // a damaged copy reads as an empty list until the next fetch
            }
        }
        unitsByGoods = units;
    }

    /** The resource unit the goods uses; null when the goods is unknown. */
    public String getResourceName(String goodsId) {
        return goodsId == null ? null : unitsByGoods.get(goodsId);
    }
}
