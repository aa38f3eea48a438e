/*
 * Singleton that holds the fly-screen options fetched from the server and the one currently
 * selected. requestFlyList posts a request to FLY_SCREEN_LIST. On success the callback rebuilds
 * flyList, copies each level 1, 2 or 3 entry's id into the static level fields, marks the list
 * loaded, selects the first entry and notifies the registered listener. isAvailable also acts as a
 * lazy trigger: while nothing is loaded or selected, it starts a fetch and reports false. The
 * getters return 0 until a selection exists.
 */
package com.bralefen.detail.Comment;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlyCommentManager {
    /**
     * These defaults hold until a response contains an entry of that level. Each such entry
     * overwrites the field, so with duplicate levels the last one wins.
     */
    public static int levelOneFlyId = 1;
    public static int levelTwoFlyId = 2;
    public static int levelThreeFlyId = 3;

    private static FlyCommentManager instance;

    private FlyBean currentFly;
    private ArrayList<FlyBean> flyList = new ArrayList<FlyBean>();
    /**
     * Set true only after a non-empty list is parsed, and nothing in this class sets it back to
     * false, so later failed fetches keep the old list.
     */
    private boolean listLoaded = false;

    /**
     * A non-static inner class, so instances belong to a FlyCommentManager. Fields come from the
     * matching JSON keys via optInt and are 0 when a key is absent.
     */
    public class FlyBean {
        public int flyId;
        public int amount;
        public int level;
        public int limitUserLevel;
        public int freeNum;     //当前免费次数
    }

    /**
     * Kept across requests. A null argument to requestFlyList leaves the previous listener in
     * place, so the lazy fetch from isAvailable still notifies it until removeListener clears it.
     */
    private FlyCommentListener listener;

    public interface FlyCommentListener {
        void onFlyListLoaded();

        void onFlyListFailed();
    }

    private FlyCommentManager() {

    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static FlyCommentManager getInstance() {
        if (instance == null) {
            synchronized (FlyCommentManager.class) {
                if (instance == null) {
                    instance = new FlyCommentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false on every call until a response has been parsed, and each false call sends
     * another request.
     */
    public boolean isAvailable() {
        if (listLoaded && currentFly != null) {
            return true;
        } else {
            requestFlyList(null);
            return false;
        }
    }

    public int getCurrentFlyId() {
        if (currentFly != null) {
            return currentFly.flyId;
        }
        return 0;
    }

    public void setCurrentFly(FlyBean currentFly) {
        this.currentFly = currentFly;
    }

    /**
     * Returns the live list, not a copy; the response callback clears and refills this same
     * object.
     */
    public ArrayList<FlyBean> getFlyList() {
        return flyList;
    }

    public int getCurrentLevel() {
        if (currentFly != null) {
            return currentFly.level;
        }
        return 0;
    }

    public int getCurrentAmount() {
        if (currentFly != null) {
            return currentFly.amount;
        }
        return 0;
    }

    public void refresh() {
        if (isAvailable()) {

        } else {

        }
    }

    public void requestFlyList(FlyCommentListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // These early exits return without calling either listener method, so a caller
                // waiting for a callback hears nothing on a malformed response.
                if (jsonObject == null) {
                    return;
                }
                if (!jsonObject.has("data")) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }
                data.optInt("totalnum");
                if (data.has("flyscreen_list")) {
                    JSONArray jsonArray = data.optJSONArray("flyscreen_list");
                    // An empty or missing array returns before clear, so the list and selection
                    // loaded earlier stay intact.
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        return;
                    }
                    flyList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject flyJson = jsonArray.optJSONObject(i);
                        FlyBean flyBean = new FlyBean();
                        flyBean.flyId = flyJson.optInt("flyid");
                        flyBean.amount = flyJson.optInt("amount");
                        flyBean.level = flyJson.optInt("level");
                        flyBean.limitUserLevel = flyJson.optInt("limituserlevel");
                        flyBean.freeNum = flyJson.optInt("free_num");
                        flyList.add(flyBean);
                        // Entries at other levels are still added to flyList but update no static
                        // id.
                        switch (flyBean.level) {
                            case 1:
                                levelOneFlyId = flyBean.flyId;
                                // Only the level-1 entry's free count is saved through UserUtils.
                                UserUtils.setFlyFreeNum(flyBean.freeNum);
                                break;
                            case 2:
                                levelTwoFlyId = flyBean.flyId;
                                break;
                            case 3:
                                levelThreeFlyId = flyBean.flyId;
                                break;
                        }
                    }
                    // Past the non-empty check the loop has added at least one entry, so this
                    // selects the first parsed entry and replaces any earlier selection.
                    if (flyList != null && flyList.size() > 0) {
                        listLoaded = true;
                        currentFly = flyList.get(0);
                    }
                    // This is the only path that calls onFlyListLoaded, and it runs after the
                    // state is updated, so the listener can read the new list and selection.
                    if (FlyCommentManager.this.listener != null) {
                        FlyCommentManager.this.listener.onFlyListLoaded();
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String error, JSONObject errorData) {
                // A failure leaves flyList, listLoaded and currentFly unchanged.
                if (!TextUtils.isEmpty(error)) {
                    LivingLog.e("dev", error);
                }
                if (FlyCommentManager.this.listener != null) {
                    FlyCommentManager.this.listener.onFlyListFailed();
                }
            }
        };
        // f goes into the URL built by HttpUtils.buildUrl. The other values are POST parameters,
        // with the numbers passed as strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.FLY_SCREEN_LIST, params);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, requestListener);
        request.addPostParameter("platform", (Object) (3 + ""));
        request.addPostParameter("start", (Object) (0 + ""));
        request.addPostParameter("length", (Object) (10 + ""));
        request.addPostParameter("token", (Object) UserUtils.getToken());
        // Runs asynchronously, so this method returns before the response and isAvailable stays
        // false until the callback has run.
        HttpClient.executeAsync(request);
    }

    /**
     * Does not cancel a request already in flight. Its result still updates the list, just without
     * a callback.
     */
    public void removeListener() {
        listener = null;
    }
}
