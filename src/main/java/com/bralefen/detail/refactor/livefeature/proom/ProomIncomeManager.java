/*
 * Caches each anchor uid's income, read from the income_p_seven_days field, and fetches values
 * with one asynchronous POST per call. updateAnchors compares the wanted uid set with the cache,
 * drops stale entries, marks new uids as in flight in requestingByUid and requests only those,
 * while fetchAnchors requests the whole set. The response callback fills incomeByUid, consulting
 * the static per-uid date cache to keep the newest snapshot, clears the in-flight flags and hands
 * the listener the requested uids. getIncome returns 0 for any uid without a value.
 */
package com.bralefen.detail.refactor.livefeature.proom;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProomIncomeManager {

    public static final int MAX_BATCH_SIZE = 15 ;

    /**
     * A key present here counts as loaded, and updateAnchors will not request that uid again.
     */
    Map<String, Long> incomeByUid = new HashMap<String, Long>();

    /**
     * True while a request for the uid is pending; it is set before sending and cleared when a
     * response with or without data, or a failure, is handled.
     */
    Map<String, Boolean> requestingByUid = new HashMap<String, Boolean>();

    ProomIncomeListener listener ;

    public ProomIncomeManager(){
    }

    public void updateAnchors(Set<String> newUids){
        // A null or empty set empties both maps but keeps the listener and the static date cache,
        // unlike reset.
        if(newUids == null || newUids.size() == 0){
            incomeByUid.clear();
            requestingByUid.clear();
            return;
        }
        // keySet is a live view of the map, so stale uids are collected into a list first and
        // removed afterwards; removing while iterating would throw
        // ConcurrentModificationException.
        Set<String> oldUids = incomeByUid.keySet() ;
        List<String> willRemove = new ArrayList<String>() ;
        for(String u : oldUids){
            if(!newUids.contains(u)){
                willRemove.add(u);
            }
        }
        List<String> willAdd = new ArrayList<String>() ;
        synchronized (this){
            for(String u : willRemove){
                incomeByUid.remove(u);
                requestingByUid.remove(u);
            }
            // Example: the cache holds {a}, newUids is {a, b, c} and b is already in flight, so a
            // and b are skipped and only c is flagged and requested.
            for(String u : newUids){
                if(incomeByUid.containsKey(u)){
                    continue;
                }
                Boolean requesting = requestingByUid.get(u);
                if(requesting != null && requesting){
                    continue;
                }
                requestingByUid.put(u, true);
                willAdd.add(u);
            }
        }
        if(willAdd.size() == 0){
            return;
        }
        requestIncome(willAdd);
    }

    /**
     * Unlike updateAnchors, this neither checks the cache nor flags uids as in flight, so it
     * requests every uid even when one is already pending.
     */
    public void fetchAnchors(Set<String> anchors){
        if (anchors == null || anchors.size() == 0) {
            incomeByUid.clear();
            requestingByUid.clear();
            return;
        }
        List<String> anchorsList = new ArrayList<>();
        anchorsList.addAll(anchors);
        requestIncome(anchorsList);
    }

    private void requestIncome(final List<String> uids){
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(jsonObject == null){
                    return;
                }
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Date of the snapshot in milliseconds; it stays 0 when the field is missing
                    // or empty, and 0 switches off the date comparison below.
                    long datetime = 0L;
                    if (data.has("datetime")) {
                        String date = data.optString("datetime");
                        if (!TextUtils.isEmpty(date)) {
                            datetime = NumberUtils.parseLongOr(TimeUtils.dateToMillis(date, "yyyyMMdd"), 0L);
                        }
                    }
                    boolean isUseDate = datetime > 0 ;
                    if (data.has("pockets")) {
                        try {
                            JSONArray pocketArray = (JSONArray) data.get("pockets");
                            int len = pocketArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject obj = pocketArray.getJSONObject(i);
                                if (obj != null && obj.has("uid")) {
                                    long income = obj.optLong("income_p_seven_days");
                                    String uid = obj.getString("uid");
                                    // With a date, a newer snapshot replaces the income and
                                    // records its date, the same date keeps the larger value, and
                                    // an older one is ignored. Example: cached date D with income
                                    // 50, incoming date D with income 80, stores 80.
                                    if (isUseDate) {
                                        long dateCache = getDateIncome(uid);
                                        if (datetime > dateCache) {
                                            incomeByUid.put(uid, income);
                                            putDateIncome(uid, datetime);
                                        } else if (datetime == dateCache) {
                                            Long old = incomeByUid.get(uid);
                                            if (old == null || old < income) {
                                                incomeByUid.put(uid, income);
                                            }
                                        }
                                    }else {
                                        incomeByUid.put(uid, income);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Flags are cleared for every requested uid, including uids the server left
                    // out, so they can be requested again later.
                    for(String u : uids){
                        requestingByUid.put(u, false);
                    }
                    if(listener != null){
                        // The listener receives a copy of all requested uids, not only those that
                        // came back with an income.
                        listener.onIncomeLoaded(new ArrayList<String>(uids));
                    }
                } else {
                    for(String u : uids){
                        requestingByUid.put(u, false);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errMsg, JSONObject data) {
                for(String u : uids){
                    requestingByUid.put(u, false);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.ANCHOR_INCOME, params);
        SecurityPostJsonRequest postIncomeRequest = new SecurityPostJsonRequest(url, requestListener);
        // All uids travel as one anchor_uid parameter in a single request.
        postIncomeRequest.addPostParameter("anchor_uid", uids);
        HttpClient.executeAsync(postIncomeRequest);
    }

    public void clearIncome(){
        incomeByUid.clear();
        requestingByUid.clear();
    }

    /**
     * Unlike clearIncome, this also drops the listener and clears the static date cache, which
     * every instance shares.
     */
    public void reset(){
        incomeByUid.clear();
        requestingByUid.clear();
        listener = null ;
        clearDateIncome();
    }

    public long getIncome(String uid){
        Long value = incomeByUid.get(uid);
        if(value == null){
            return 0L ;
        }
        return value.longValue();
    }

    public void putIncome(String uid, long income) {
        incomeByUid.put(uid, income);
    }

    public void setListener(ProomIncomeListener listener){
        this.listener = listener ;
    }

    // Date of the latest income snapshot per uid, shared by all instances.
    private static Map<String, Long> dateIncomeCache = new HashMap<>();

    /**
     * Returns 0 when no date is recorded, so any positive parsed date counts as newer.
     */
    public static long getDateIncome(String uid){
        Long value = dateIncomeCache.get(uid);
        if(value == null){
            return 0L ;
        }
        return value.longValue();
    }

    public static void putDateIncome(String uid, long datetime) {
        dateIncomeCache.put(uid, datetime);
    }

    public static void clearDateIncome() {
        dateIncomeCache.clear();
    }

    public interface ProomIncomeListener {
        void onIncomeLoaded(List<String> uids);
    }
}
