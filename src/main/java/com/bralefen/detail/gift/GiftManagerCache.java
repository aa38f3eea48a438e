package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.engine.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gift list cache. The list of each platform is fetched over HTTP
 * ({@link #GIFT_LIST_URL}, answer {"errno", "data": GiftListBean}), held in memory, and kept in
 * the preferences so that the next start can show it before the network answers
 * ({@link #loadGiftList}). Gifts are looked up by id in an index that is built when a list
 * arrives (the host filter empties and refills the categories of a held list, the index stays).
 * It also remembers the gift last sent on each platform, the custom repeat choices, the game
 * categories the current room allows, and the welfare gift list.
 */
public class GiftManagerCache extends GiftBaseCache {

    public static final String TAG = "GiftManagerCache";

    static final String GIFT_LIST_URL = "https://" + HttpConstant.GIFT_HOST + "/Gift/GIFT_LIST";
    static final String WELFARE_LIST_URL = "https://" + HttpConstant.GIFT_HOST + "/Gift/WELFARE_LIST";

    private static final String KEY_LIST = "gift_list_cache_";
    private static final String KEY_SELECTED = "gift_last_selected_";
    private static final String KEY_REPEAT = "gift_custom_repeat_list";
    private static final String KEY_MULTI_MODE = "gift_multi_mode_selection";

    /** Told when a gift list request is over: the list and its custom repeat choices, or a failure. */
    public interface GetGiftListBeanCallBack {
        void onGiftListBean(GiftListBean giftListBean);

        void onRepeat(List<GiftCustomRepeatBean> repeat);

        void onFailure();
    }

    /** Told when the welfare gift list has arrived, or could not be fetched. */
    public interface GetGiftWelfareBeanCallBack {
        void onWelfareLoaded(GiftListBean giftListBean);

        void onWelfareFailed();
    }

    /** Told, while the gift panel of a room type is closed, that its list has been updated. */
    public interface OnCloseUpdateGiftPagerView {
        void onCloseUpdate(int roomType, GiftListBean bean);
    }

    private static volatile GiftManagerCache instance;

    public static GiftManagerCache getInstance() {
        if (instance == null) {
            synchronized (GiftManagerCache.class) {
                if (instance == null) {
                    instance = new GiftManagerCache();
                }
            }
        }
        return instance;
    }

    /** Gift models by id, over every list that has arrived. */
    private final Map<String, GiftModel> giftsById = new ConcurrentHashMap<>();
    /** Gift models by platform, then id. */
    private final Map<Integer, Map<String, GiftModel>> giftsByPlatform = new ConcurrentHashMap<>();
    private final Map<Integer, List<GiftUpdateCallBack>> updateListeners = new ConcurrentHashMap<>();
    private final Map<Integer, OnCloseUpdateGiftPagerView> closedPanels = new ConcurrentHashMap<>();
    private final List<GetGiftWelfareBeanCallBack> welfareListeners = new CopyOnWriteArrayList<>();
    private volatile List<String> gameCategoryIds;

    GiftManagerCache() {
    }

    // ---- gift lists ----

    /** The list of this platform held in memory, or null. */
    public GiftListBean getCachedGiftList(int platform) {
        return getCachedList(platform);
    }

    /**
     * The list of this platform from memory or, failing that, from the copy kept in the
     * preferences (which is then held in memory). Null when neither has one.
     */
    public GiftListBean loadGiftList(int platform) {
        GiftListBean held = getCachedList(platform);
        if (held != null) {
            return held;
        }
        String text = PreferenceManager.getString(KEY_LIST + platform);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        GiftListBean bean;
        try {
            bean = parseData(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
        if (bean == null) {
            return null;
        }
        keep(platform, bean, null);
        return bean;
    }

    /** Fetches the list of this platform, keeps it and tells the callback and the registered listeners. */
    public void updateGiftList(String pos, final int platform, final GiftUpdateCallBack callBack) {
        fetch(pos, platform, null, callBack);
    }

    /**
     * Fetches the list of this platform, sending the version held; an answer with the same
     * version leaves the held list in place (the callback gets the held one).
     */
    public void updateGiftWithCheck(String pos, final int platform, final GiftUpdateCallBack callBack) {
        GiftListBean held = loadGiftList(platform);
        fetch(pos, platform, held == null ? null : held.version, callBack);
    }

    /** The held list of this room type if there is one, otherwise a fetch. */
    public void requestGiftList(String from, int roomType, GetGiftListBeanCallBack callBack) {
        GiftListBean held = loadGiftList(roomType);
        if (held != null && !held.isEmpty()) {
            if (callBack != null) {
                callBack.onGiftListBean(held);
                callBack.onRepeat(held.repeat);
            }
            return;
        }
        refreshGiftList(from, roomType, callBack);
    }

    /** Always fetches the list of this room type. */
    public void refreshGiftList(String from, int roomType, final GetGiftListBeanCallBack callBack) {
        fetch(from, roomType, null, new GiftUpdateCallBack() {
            @Override
            public void onGiftUpdated(int platform, GiftListBean bean) {
                if (callBack != null) {
                    callBack.onGiftListBean(bean);
                    callBack.onRepeat(bean.repeat);
                }
            }

            @Override
            public void onGiftUpdateFailed(int platform) {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }
        });
    }

    /**
     * Registers a listener for every update of this room type's list. It gets the list held now
     * at once; without one the list is fetched, and the listener hears of it as of any update.
     */
    public void registerGiftUpdate(String from, final int roomType, final GiftUpdateCallBack callBack) {
        if (callBack == null) {
            return;
        }
        List<GiftUpdateCallBack> list = updateListeners.get(roomType);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            updateListeners.put(roomType, list);
        }
        if (!list.contains(callBack)) {
            list.add(callBack);
        }
        GiftListBean held = loadGiftList(roomType);
        if (held != null && !held.isEmpty()) {
            callBack.onGiftUpdated(roomType, held);
            return;
        }
        fetch(from, roomType, null, null);
    }

    /** Removes a listener given to {@link #registerGiftUpdate}, whatever its room type. */
    public void unregisterGiftUpdate(GiftUpdateCallBack callBack) {
        if (callBack != null) {
            for (List<GiftUpdateCallBack> list : updateListeners.values()) {
                list.remove(callBack);
            }
        }
    }

    /**
     * The panel of this room type has been closed: later updates of its list go to this
     * listener (replacing one given before), so the closed panel can refresh itself.
     */
    public void onPanelClosed(int roomType, OnCloseUpdateGiftPagerView listener) {
        if (listener == null) {
            closedPanels.remove(roomType);
        } else {
            closedPanels.put(roomType, listener);
        }
    }

    /** How many gifts the held list of this room type has over all its categories. */
    public int getGiftCount(int roomType) {
        Map<String, GiftModel> gifts = giftsByPlatform.get(roomType);
        return gifts == null ? 0 : gifts.size();
    }

    /** The gift with this id from any list that has arrived, or null. */
    public GiftModel getGiftModel(String giftId) {
        return giftId == null ? null : giftsById.get(giftId);
    }

    /** The gift with this id from the list of this platform, or null. */
    public GiftModel getGiftModel(int platform, String giftId) {
        Map<String, GiftModel> gifts = giftsByPlatform.get(platform);
        return gifts == null || giftId == null ? null : gifts.get(giftId);
    }

    /** The first effect file of the gift with this id, or null. */
    public GiftEffectModel getGiftEffect(String giftId) {
        GiftModel gift = getGiftModel(giftId);
        if (gift == null || gift.property == null || gift.property.effect == null || gift.property.effect.isEmpty()) {
            return null;
        }
        return gift.property.effect.get(0);
    }

    /**
     * Categories were taken out of the held list of this platform: a remembered gift of a
     * category that is gone is forgotten.
     */
    public void onCategoriesRemoved(int platform) {
        JSONObject selected = getLastSelectedGift(platform);
        GiftListBean bean = getCachedList(platform);
        if (selected == null || bean == null || bean.category == null) {
            return;
        }
        String categoryId = selected.optString("categoryID");
        for (Category category : bean.category) {
            if (category != null && TextUtils.equals(category.category_id, categoryId)) {
                return;
            }
        }
        PreferenceManager.putString(KEY_SELECTED + platform, "");
    }

    /** Drops every list held in memory (the copies in the preferences stay). */
    public void clearCache() {
        LISTS.clear();
        giftsByPlatform.clear();
        giftsById.clear();
    }

    // ---- room state ----

    /** The game categories (category ids) that the current room allows, or null. */
    public List<String> getGameCategoryIds() {
        return gameCategoryIds;
    }

    /** The live room sent the game categories it allows (for the panel of this platform). */
    public void updateGiftClassification(int platform, List<String> categoryIds) {
        setClassification(categoryIds);
    }

    /** The party room sent the game categories it allows. */
    public void setGiftClassification(int roomId, List<String> categoryIds) {
        setClassification(categoryIds);
    }

    private void setClassification(List<String> categoryIds) {
        gameCategoryIds = categoryIds == null ? null : Collections.unmodifiableList(new ArrayList<>(categoryIds));
    }

    /** Leaving a room: its game categories no longer apply. */
    public void clearRoomGifts() {
        gameCategoryIds = null;
    }

    /** Leaving a room: the closed panels' listeners are dropped. */
    public void clearRoomCache() {
        closedPanels.clear();
    }

    // ---- remembered choices ----

    @Override
    public void saveRecentGift(int platform, GiftModel gift) {
        if (gift == null || TextUtils.isEmpty(gift.giftid)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("giftID", gift.giftid);
            json.put("categoryID", gift.categoryID);
        } catch (JSONException e) {
            return;
        }
        PreferenceManager.putString(KEY_SELECTED + platform, json.toString());
    }

    /** The gift last sent on this platform as {"giftID", "categoryID"}, or null. */
    public JSONObject getLastSelectedGift(int platform) {
        String text = PreferenceManager.getString(KEY_SELECTED + platform);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the custom repeat choices that came with a list. */
    public void saveCustomRepeatList(List<GiftCustomRepeatBean> list) {
        PreferenceManager.putString(KEY_REPEAT, list == null ? "" : JSONUtils.toJson(list));
    }

    /** Remembers which sub gift was chosen for a multi-mode gift. */
    public void saveMultiModeSelection(String mainGiftId, String subGiftId) {
        if (TextUtils.isEmpty(mainGiftId)) {
            return;
        }
        JSONObject all;
        try {
            String text = PreferenceManager.getString(KEY_MULTI_MODE);
            all = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
            all.put(mainGiftId, subGiftId == null ? "" : subGiftId);
        } catch (JSONException e) {
            return;
        }
        PreferenceManager.putString(KEY_MULTI_MODE, all.toString());
    }

    // ---- welfare gifts ----

    /** Registers a listener for every welfare list that arrives. */
    public void registerWelfareCallBack(GetGiftWelfareBeanCallBack callBack) {
        if (callBack != null && !welfareListeners.contains(callBack)) {
            welfareListeners.add(callBack);
        }
    }

    /** Removes a listener given to {@link #registerWelfareCallBack}. */
    public void unregisterWelfareCallBack(GetGiftWelfareBeanCallBack callBack) {
        if (callBack != null) {
            welfareListeners.remove(callBack);
        }
    }

    /**
     * Fetches the welfare gift list; the callback (may be null) and the registered listeners get
     * it.
     */
    public void requestWelfareGifts(final GetGiftWelfareBeanCallBack callBack) {
        JsonRequest request = new JsonRequest(WELFARE_LIST_URL, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                GiftListBean bean = parseList(json);
                if (bean == null) {
                    welfareFailed(callBack);
                    return;
                }
                bean.processPortList(10);
                if (callBack != null) {
                    callBack.onWelfareLoaded(bean);
                }
                for (GetGiftWelfareBeanCallBack listener : welfareListeners) {
                    if (listener != callBack) {
                        listener.onWelfareLoaded(bean);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                welfareFailed(callBack);
            }
        });
        HttpClient.executeAsync(request);
    }

    private void welfareFailed(GetGiftWelfareBeanCallBack callBack) {
        if (callBack != null) {
            callBack.onWelfareFailed();
        }
        for (GetGiftWelfareBeanCallBack listener : welfareListeners) {
            if (listener != callBack) {
                listener.onWelfareFailed();
            }
        }
    }

    // ---- fetching ----

    private void fetch(String pos, final int platform, final String heldVersion, final GiftUpdateCallBack callBack) {
        JsonRequest request = new JsonRequest(GIFT_LIST_URL, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                GiftListBean bean = parseList(json);
                if (bean == null) {
                    failed(platform, callBack);
                    return;
                }
                GiftListBean held = getCachedList(platform);
                if (heldVersion != null && held != null && TextUtils.equals(heldVersion, bean.version)) {
                    if (callBack != null) {
                        callBack.onGiftUpdated(platform, held);
                    }
                    return;
                }
                bean.platform = platform;
                keep(platform, bean, json.optJSONObject("data"));
                if (callBack != null) {
                    callBack.onGiftUpdated(platform, bean);
                }
                List<GiftUpdateCallBack> listeners = updateListeners.get(platform);
                if (listeners != null) {
                    for (GiftUpdateCallBack listener : listeners) {
                        if (listener != callBack) {
                            listener.onGiftUpdated(platform, bean);
                        }
                    }
                }
                OnCloseUpdateGiftPagerView closed = closedPanels.get(platform);
                if (closed != null) {
                    closed.onCloseUpdate(platform, bean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                failed(platform, callBack);
            }
        });
        request.addGetParameter("platform", String.valueOf(platform));
        if (pos != null) {
            request.addGetParameter("pos", pos);
        }
        if (heldVersion != null) {
            request.addGetParameter("version", heldVersion);
        }
        HttpClient.executeAsync(request);
    }

    private void failed(int platform, GiftUpdateCallBack callBack) {
        if (callBack != null) {
            callBack.onGiftUpdateFailed(platform);
        }
        List<GiftUpdateCallBack> listeners = updateListeners.get(platform);
        if (listeners != null) {
            for (GiftUpdateCallBack listener : listeners) {
                if (listener != callBack) {
                    listener.onGiftUpdateFailed(platform);
                }
            }
        }
    }

    private static GiftListBean parseList(JSONObject json) {
        return parseData(json == null ? null : json.optJSONObject("data"));
    }

    /**
     * The list in an answer's data: its categories name their gifts by id ("gift"); the gifts
     * themselves come in "gifts" and are put into the categories that name them.
     */
    static GiftListBean parseData(JSONObject data) {
        if (data == null) {
            return null;
        }
        GiftListBean bean;
        Map<String, GiftModel> gifts = new HashMap<>();
        try {
            bean = JSONUtils.fromJson(GiftListBean.class, data.toString());
            JSONArray array = data.optJSONArray("gifts");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                GiftModel gift = item == null ? null : JSONUtils.fromJson(GiftModel.class, item.toString());
                if (gift != null && !TextUtils.isEmpty(gift.giftid)) {
                    gifts.put(gift.giftid, gift);
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (bean == null) {
            return null;
        }
        if (bean.category != null) {
            for (Category category : bean.category) {
                if (category == null || category.gift == null
                        || (category.giftModels != null && !category.giftModels.isEmpty())) {
                    continue;
                }
                category.giftModels = new ArrayList<>();
                for (String id : category.gift) {
                    GiftModel gift = gifts.get(id);
                    if (gift != null) {
                        category.giftModels.add(gift);
                    }
                }
            }
        }
        return bean;
    }

    /** Holds a list in memory, indexes its gifts, and keeps its answer (when given) in the preferences. */
    private void keep(int platform, GiftListBean bean, JSONObject answer) {
        Map<String, GiftModel> gifts = new ConcurrentHashMap<>();
        if (bean.category != null) {
            for (Category category : bean.category) {
                if (category == null || category.giftModels == null) {
                    continue;
                }
                for (GiftModel gift : category.giftModels) {
                    if (gift != null && !TextUtils.isEmpty(gift.giftid)) {
                        if (TextUtils.isEmpty(gift.categoryID)) {
                            gift.categoryID = category.category_id;
                        }
                        gifts.put(gift.giftid, gift);
                    }
                }
            }
        }
        bean.processPortList(10);
        giftsByPlatform.put(platform, gifts);
        giftsById.putAll(gifts);
        LISTS.put(platform, bean);
        if (answer != null) {
            PreferenceManager.putString(KEY_LIST + platform, answer.toString());
        }
    }
}
