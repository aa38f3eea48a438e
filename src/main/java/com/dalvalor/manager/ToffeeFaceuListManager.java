/*
 * Keeps one in-memory list of face items and one of gift items, and hands lists to weakly held
 * callbacks on the thread used by ThreadHelper.post. The lists are filled from JSON caches saved
 * through ToffeeMaterialManager under keys built from a prefix, the type value and an optional
 * cid. fetchFromServer first replays the cached (or bundled default) list through onListLoaded. It
 * then requests the server, saves a changed response, reports onListUpdated and merges the new
 * cache into the shared list through loadFromCache. Only beans whose id_ct
 * ToffeeResourceCacheManager reports as cached enter the shared lists, and validateCache prunes
 * them when a resource file is gone.
 */
package com.dalvalor.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.toffee.ToffeeFileUtils;
import com.bralefen.utils.LogUtils;
import com.dalvalor.R;
import com.dalvalor.asyctask.ToffeeNoParamAsyncTask;
import com.dalvalor.info.ToffeeBaseListResponseBean;
import com.dalvalor.info.ToffeeEncryptBean;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.listener.IToffeeDataEmptyCallBack;
import com.dalvalor.listener.IToffeeGetListCallBack;
import com.dalvalor.listener.ToffeeBaseHttpListDataListener;
import com.dalvalor.network.ToffeeBaseCameraRequest;
import com.dalvalor.network.ToffeeNetworkUrls;
import com.dalvalor.utils.ToffeeTextResourceReader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Singleton; all state lives in instance fields, so every caller shares the same lists, callbacks
 * and loaded-cid set.
 */
public class ToffeeFaceuListManager {
    private static final String TAG = ToffeeFaceuListManager.class.getSimpleName();

    /**
     * Concrete subclass so parseFaceList can pass a Class token for the generic response type; the
     * parsed items arrive in its data field.
     */
    private class FaceListResponseBean extends ToffeeBaseListResponseBean<ToffeeFaceItemBean> {

    }

    /**
     * Volatile for the double-checked locking in getInstance; reading this field directly gives
     * null until getInstance has run once.
     */
    public static volatile ToffeeFaceuListManager instance;
    /**
     * Replaced on every loadFromCache call, so it holds the most recent receiver; fetchFromServer
     * reuses it to merge fresh server data for that receiver.
     */
    private WeakReference<IToffeeGetListCallBack> listCallbackRef;
    /**
     * Set by asyncLoadFromCache and read only when loadFromCache runs with a non-null cid; the
     * last call wins.
     */
    private WeakReference<IToffeeDataEmptyCallBack> emptyCallbackRef;

    /**
     * Accumulated lists returned by reference from getList and changed in place by loadFromCache,
     * addItem, the remove methods and clearAll.
     */
    private List<ToffeeFaceItemBean> faceuList = new ArrayList<>();
    private List<ToffeeFaceItemBean> giftList = new ArrayList<>();
    /**
     * Example: type value "a" and cid "7" give the key prefix + "a7", and a null cid gives prefix
     * + "a".
     */
    private static String cacheKeyPrefix = "fu_l_p_s_k";
    /**
     * Synchronized because cids are added from a background task and from a posted runnable, and
     * removed in onFailure.
     */
    private Set<String> loadedCids = Collections.synchronizedSet(new HashSet<String>());

    private ToffeeFaceuListManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check keeps two
     * racing threads from creating two instances.
     */
    public static ToffeeFaceuListManager getInstance() {
        if (instance == null) {
            synchronized (ToffeeFaceuListManager.class) {
                if (instance == null) {
                    instance = new ToffeeFaceuListManager();
                }
            }
        }
        return instance;
    }


    /**
     * Adds to the live faceu or gift list returned by getList, so results build up across calls.
     * Only items whose resource is already cached are added, and contains keeps out duplicates by
     * equals. The posted list is a copy of that shared instance, taken under this object's lock.
     */
    private synchronized void loadFromCache(ToffeeCategoryType type,String cid, WeakReference<IToffeeGetListCallBack> callback) {
        // Stored so a later server change can re-run this merge for the same receiver.
        listCallbackRef = callback;
        // This is the shared list itself, not a copy, so every item added here persists for later
        // calls and for getList.
        final List<ToffeeFaceItemBean> result = getList(type);
        // With a cid only that cid's cache is merged, and the empty callback is also notified
        // before the list is posted.
        if (cid != null) {
            String json = getCache(type,cid);
            List<ToffeeFaceItemBean> list = null;
            if (!TextUtils.isEmpty(json)) {
                list = parseFaceList(json);
                if (list != null) {
                    for (int i = 0, len = list.size(); i < len; i++) {
                        ToffeeFaceItemBean bean = list.get(i);
                        if (isCached(bean)) {
                            if (!result.contains(bean)) {
                                result.add(bean);
                            }
                        }
                    }
                }
            }
            // Copied while this object's lock is held, so the posted callback sees a fixed list
            // even if the shared one changes later.
            final List<ToffeeFaceItemBean> snapshot = new ArrayList<>(result);
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    if (emptyCallbackRef != null) {
                        final IToffeeDataEmptyCallBack callback = emptyCallbackRef.get();
                        if (callback != null) {
                            // Reported for the my-tab category, not for the cid whose cache was
                            // merged.
                            callback.onDataEmpty(type, ToffeeTabCategory.getMyTabCategory(), false);
                        }
                    }
                    if (callback != null) {
                        IToffeeGetListCallBack listCallBack = callback.get();
                        if (listCallBack != null) {
                            // The merged list is reported under the my-tab cid whichever cid was
                            // passed in.
                            listCallBack.onListLoaded(ToffeeTabCategory.getMyTabCategory().getCid(), snapshot);
                        }
                    }
                }
            });
        } else {
            // Without a cid every category of this type is merged, and then items outside all
            // categories are dropped.
            final List<ToffeeTabCategory> categoryList = ToffeeFaceuCategoryManagerV2.getInstance().getCategories(type);
            if (categoryList != null) {
                for (ToffeeTabCategory cat : categoryList) {
                    String json = getCache(type,cat.getCid());
                    List<ToffeeFaceItemBean> list = null;
                    if (!TextUtils.isEmpty(json)) {
                        list = parseFaceList(json);
                        if (list != null) {
                            for (int i = 0, len = list.size(); i < len; i++) {
                                ToffeeFaceItemBean bean = list.get(i);
                                if (isCached(bean)) {
                                    if (!result.contains(bean)) {
                                        result.add(bean);
                                    }
                                }
                            }
                        }
                    }
                }
                // Filtering runs on the shared list, so items left by earlier calls whose
                // categories match none of these cids are removed too.
                filterByCategories(result, categoryList);
            } else {
                // With no category list the type-wide cache is used, falling back to the bundled
                // default list when that cache is empty.
                String json = getCache(type,null);
                List<ToffeeFaceItemBean> list = null;
                if (!TextUtils.isEmpty(json)) {
                    list = parseFaceList(json);
                } else {
                    json = ToffeeTextResourceReader.readTextFile(AppEnvLite.getContext(), R.raw.toffee_faceu_default_list);
                    list = parseFaceList(json);
                }
                if (list != null) {
                    for (int i = 0, len = list.size(); i < len; i++) {
                        ToffeeFaceItemBean bean = list.get(i);
                        if (isCached(bean)) {
                            if (!result.contains(bean)) {
                                result.add(bean);
                            }
                        }
                    }
                }
            }
            final List<ToffeeFaceItemBean> snapshot = new ArrayList<>(result);
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        IToffeeGetListCallBack listCallBack = callback.get();
                        if (listCallBack != null) {
                            listCallBack.onListLoaded(ToffeeTabCategory.getMyTabCategory().getCid(), snapshot);
                        }
                    }
                }
            });
        }
    }

    /**
     * Notifies the callback of the new tab with no list.
     */
    private void notifyNewTab(IToffeeGetListCallBack callback) {
        // Held weakly so the posted runnable does not keep the receiver alive; the callback
        // receives a null list under the new-tab cid.
        final WeakReference<IToffeeGetListCallBack> callbackRef = new WeakReference<>(callback);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (callbackRef != null) {
                    IToffeeGetListCallBack listCallBack = callbackRef.get();
                    if (listCallBack != null) {
                        listCallBack.onListLoaded(ToffeeTabCategory.getNewTabCategory().getCid(), null);
                    }
                }
            }
        });
    }


    /**
     * Returns null for empty input or when parsing yields null; otherwise the response's data
     * field, which may itself be null.
     */
    private List<ToffeeFaceItemBean> parseFaceList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The JSON is decoded through ToffeeEncryptBean.parseString into the response subclass.
        FaceListResponseBean listResponseBean = new ToffeeEncryptBean<FaceListResponseBean>().parseString(json, FaceListResponseBean.class);
        if (listResponseBean != null) {
            return listResponseBean.data;
        }
        return null;
    }

    /**
     * Synchronized on this, the same lock as getCache and loadFromCache, so a save never
     * interleaves with a merge's reads.
     */
    private synchronized void saveCache(String json, ToffeeCategoryType type,String cid) {
        if (cid != null) {
            ToffeeMaterialManager.saveString(cacheKeyPrefix + type.getValue() + cid, json);
        } else {
            ToffeeMaterialManager.saveString(cacheKeyPrefix + type.getValue(), json);
        }
    }

    /**
     * A null stored value is turned into "", so callers only need TextUtils.isEmpty.
     */
    private synchronized String getCache(ToffeeCategoryType type,String cid) {
        String value = "";
        if (cid == null) {
            value = ToffeeMaterialManager.getString(cacheKeyPrefix + type.getValue());
        } else {
            value = ToffeeMaterialManager.getString(cacheKeyPrefix + type.getValue() + cid);
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        return value;
    }

    /**
     * Unlike loadFromCache, the hot list is not filtered by isCached and is not merged into the
     * shared lists; it is posted under the hot-tab cid.
     */
    private void loadHotList(ToffeeCategoryType type,IToffeeGetListCallBack callback) {
        final WeakReference<IToffeeGetListCallBack> callbackRef = new WeakReference<>(callback);
        String json = getCache(type,null);
        List<ToffeeFaceItemBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = parseFaceList(json);
        } else {
            json = ToffeeTextResourceReader.readTextFile(AppEnvLite.getContext(), R.raw.toffee_faceu_default_list);
            list = parseFaceList(json);
        }
        final List<ToffeeFaceItemBean> hotList = list;
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (callbackRef != null) {
                    IToffeeGetListCallBack listCallBack = callbackRef.get();
                    if (listCallBack != null) {
                        listCallBack.onListLoaded(ToffeeTabCategory.getHotTabCategory().getCid(), hotList);
                    }
                }
            }
        });
    }

    /**
     * @return the faceu list for faceu, otherwise the gift list
     */
    public List<ToffeeFaceItemBean> getList(ToffeeCategoryType type) {
        if (type == ToffeeCategoryType.faceu) {
            return faceuList;
        } else {
            return giftList;
        }
    }

    /**
     * True from the moment fetchFromServer starts for the cid until onFailure or clearLoadedCids
     * removes it.
     */
    public boolean isLoaded(String cid) {
        if (loadedCids.contains(cid)) {
            return true;
        }
        return false;
    }

    public boolean isCached(ToffeeFaceItemBean bean) {
        if (bean == null) {
            return false;
        }
        // id_ct is the key used for the resource cache here and in removeCached and addToCache.
        String id_ct = bean.getId_ct();
        return ToffeeResourceCacheManager.getInstance().isCached(id_ct);
    }

    public boolean isCachedId(String id) {
        if (id == null) {
            return false;
        }
        return ToffeeResourceCacheManager.getInstance().isCached(id);
    }

    public void removeCached(ToffeeFaceItemBean bean) {
        if (bean == null) {
            return;
        }
        String id_ct = bean.getId_ct();
        ToffeeResourceCacheManager.getInstance().removeCache(id_ct);
    }

    public void removeCachedId(String id) {
        if (id == null) {
            return;
        }
        ToffeeResourceCacheManager.getInstance().removeCache(id);
    }

    /**
     * Duplicates are rejected by equals; gift goes to giftList and any other type goes to
     * faceuList.
     */
    public void addItem(ToffeeCategoryType type,ToffeeFaceItemBean bean) {
        if (type == ToffeeCategoryType.gift) {
            if (!giftList.contains(bean)) {
                giftList.add(bean);
            }
        } else {
            if (!faceuList.contains(bean)) {
                faceuList.add(bean);
            }
        }
    }

    /**
     * Marking the resource as cached lets later loadFromCache merges include this bean.
     */
    public void addToCache(ToffeeFaceItemBean o) {
        if (o == null) {
            return;
        }
        String id_ct = o.getId_ct();
        ToffeeResourceCacheManager.getInstance().addCache(id_ct);
    }

    @SuppressLint("StaticFieldLeak")
    public void asyncGetList(final ToffeeCategoryType type,final IToffeeGetListCallBack callback){
        new ToffeeNoParamAsyncTask(){
            @Override
            protected Void doInBackground(Void... voids) {
                loadHotList(type,callback);
                return null;
            }
        }.executeTask(new Void[0]);
    }
    @SuppressLint("StaticFieldLeak")
    public void asyncLoadFromCache(final ToffeeCategoryType type,final String cid,final IToffeeGetListCallBack callback,final IToffeeDataEmptyCallBack emptyCallback){
        // Set before the task starts, so it is already in place when loadFromCache posts its
        // runnable.
        emptyCallbackRef=new WeakReference<>(emptyCallback);
        new ToffeeNoParamAsyncTask(){
            @Override
            protected Void doInBackground(Void... voids) {
                // A fresh weak reference is made for each call, so the task does not keep the
                // receiver alive.
                loadFromCache(type,cid,new WeakReference<>(callback));
                return null;
            }
        }.executeTask(new Void[0]);
    }
    @SuppressLint("StaticFieldLeak")
    public void asyncNotifyNewTab(final IToffeeGetListCallBack callback){
        new ToffeeNoParamAsyncTask(){
            @Override
            protected Void doInBackground(Void... voids) {
                notifyNewTab(callback);
                return null;
            }
        }.executeTask(new Void[0]);
    }

    @SuppressLint("StaticFieldLeak")
    public void asyncFetchFromServer(final ToffeeCategoryType type,final String cid,final boolean useDefault,final WeakReference<IToffeeGetListCallBack> callback){
        new ToffeeNoParamAsyncTask(){
            @Override
            protected Void doInBackground(Void... voids) {
                fetchFromServer(type,cid,useDefault,callback);
                return null;
            }
        }.executeTask(new Void[0]);
    }

    /**
     * just load from cache,do not data request
     */
    @SuppressLint("StaticFieldLeak")
    public void asyncLoadCache(final ToffeeCategoryType type,final String cid, final WeakReference<IToffeeGetListCallBack> callback) {
        new ToffeeNoParamAsyncTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Reads the raw cache for this cid, or the type-wide cache when cid is null; there
                // is no default list and no isCached filter.
                final String json = getCache(type,cid);
                // When no callback is given nothing is parsed or posted.
                if (callback != null) {
                    final List<ToffeeFaceItemBean> list = parseFaceList(json);
                    LogUtils.d(TAG, "asyncUpdateFacuListFromCache cid %s cache size:", list == null ? 0 : list.size());
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                IToffeeGetListCallBack listCallBack = callback.get();
                                if (listCallBack != null) {
                                    listCallBack.onListLoaded(cid, list);
                                }
                            }
                        }
                    });
                }
                return null;
            }
        }.executeTask(new Void[0]);
    }

    private  void fetchFromServer(final ToffeeCategoryType type,final String cid,boolean useDefault, final WeakReference<IToffeeGetListCallBack> callback) {
        // Marked before the request is sent, so isLoaded already returns true while the request is
        // in flight.
        loadedCids.add(cid);


        String json = getCache(type,cid);
        // The bundled R.raw.toffee_faceu_default_list list stands in only when the caller allows it and nothing is cached
        // for this type and cid.
        if (useDefault && TextUtils.isEmpty(json)) {
            json = ToffeeTextResourceReader.readTextFile(AppEnvLite.getContext(), R.raw.toffee_faceu_default_list);
        }
        // oldJson can be the default list's text, so a response identical to it counts as
        // unchanged and is not saved.
        final String oldJson = json;
        if (callback != null) {
            LogUtils.d(TAG, "getListCallBack-callback1 for cid %s,callback:%s", cid, callback.get());
            // The cached data is delivered first, so the receiver can show something before the
            // network answers.
            final List<ToffeeFaceItemBean> list = parseFaceList(json);
            LogUtils.d(TAG, "cid %s cache size:%s", cid, list == null ? 0 : list.size());
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        IToffeeGetListCallBack listCallBack = callback.get();
                        if (listCallBack != null) {
                            listCallBack.onListLoaded(cid, list);
                        }
                    }
                }
            });
        }
        // The listener receives both the parsed items and the raw response string; the raw string
        // is what gets cached and compared.
        HttpRequest request = new ToffeeBaseCameraRequest(0, ToffeeNetworkUrls.FACEU_LIST_GET, new ToffeeBaseHttpListDataListener() {
                    @Override
                    public Class getParseClass() {
                        return ToffeeFaceItemBean.class;
                    }

                    @Override
                    public void onDataReturn(Object data, String strResult) {
                        LogUtils.d(TAG, "onDataReturn for cid %s : %s", cid, strResult);
                        // Change detection is an exact string comparison against the cached or
                        // default JSON.
                        boolean dataChanged = !TextUtils.equals(strResult, oldJson);
                        LogUtils.d(TAG, "dataChanged for cid %s:%s", cid, dataChanged);
                        if (dataChanged) {
                            // Saved before the loadFromCache calls below, so those merges read the
                            // new JSON.
                            saveCache(strResult, type, cid);
                        }
                        final boolean finalDataChanged = dataChanged;
                        ThreadHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                loadedCids.add(cid);
                                if (callback != null) {
                                    IToffeeGetListCallBack listCallBack = callback.get();
                                    LogUtils.d(TAG, "getListCallBack-callback2 for cid %s,callback:%s", cid, listCallBack);
                                    if (listCallBack != null) {
                                        LogUtils.d(TAG, "updateFaceuList from server on Success for cid %s,list size:%s", cid, data == null ? 0 : ((List<ToffeeFaceItemBean>) data).size());
                                        // data is cast to a list of beans, matching the class
                                        // given by getParseClass.
                                        listCallBack.onListUpdated(cid, (List<ToffeeFaceItemBean>) data, finalDataChanged);
                                    }
                                }
                                // The "-1" cid is never merged; for other cids the receiver of
                                // this request gets the merged list.
                                if (finalDataChanged && !cid.equals("-1")) {
                                    if (callback != null) {
                                        loadFromCache(type, cid, callback);
                                    }

                                }
                            }
                        });
                        // The most recent loadFromCache receiver is also refreshed on the response
                        // thread; merging the same cache twice adds nothing new, since contains
                        // rejects duplicates.
                        if (dataChanged) {
                            if (!cid.equals("-1") && listCallbackRef != null) {
                                LogUtils.log(TAG, "dataChanged:getMyListCallBack==" + listCallbackRef + ";cid==" + cid.toString());
                                loadFromCache(type,cid,listCallbackRef);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        // Removing the cid makes isLoaded false again, so callers can retry the
                        // fetch.
                        loadedCids.remove(cid);
                        LogUtils.log(TAG, "onFailure"+error.toString());
                    }
                });
                // Query parameters: cat carries the requested type while mtype always carries the
                // faceu value.
                request.addGetParameter("id", "0");
                request.addGetParameter("cat",type.getValue());
                request.addGetParameter("cid", cid);
                request.addGetParameter("mtype", ToffeeCategoryType.faceu.getValue());
                request.addGetParameter("rtype", String.valueOf(1));
                request.addGetParameter("level", "11");
                HttpClient.executeAsync(request);
    }

    /**
     * An item is kept when any of its category ids matches a given category cid; items with a null
     * category list are removed.
     */
    private void filterByCategories(List<ToffeeFaceItemBean> list, List<ToffeeTabCategory> categoryList) {
        if (categoryList == null) {
            return;
        }
        List<String> cids = new ArrayList<>();
        for (ToffeeTabCategory category : categoryList) {
            cids.add(category.getCid());
        }
        if (list != null) {
            // Removal goes through the iterator, so the list can be changed during the loop
            // without a ConcurrentModificationException.
            for (Iterator<ToffeeFaceItemBean> iterator = list.iterator(); iterator.hasNext(); ) {
                boolean addInCategories = false;
                ToffeeFaceItemBean itemBean = iterator.next();
                List<String> catIds = itemBean.getCategory();
                if (catIds != null) {
                    for (String cid : catIds) {
                        if (cids.contains(cid)) {
                            addInCategories = true;
                            break;
                        }
                    }
                }
                if (!addInCategories && list.contains(itemBean)) {
                    iterator.remove();
                }
            }

        }
    }

    /**
     * Acts only when zipPath is empty or names a missing file; otherwise nothing changes.
     */
    public void validateCache(ToffeeCategoryType type, String zipPath, String itemId) {
        if (TextUtils.isEmpty(zipPath) || (!new File(zipPath).exists())) {
            //remove  material item ,resource when  file is not exist
            String dir = ToffeeFileUtils.getResourceDir();
            File file = new File(dir);


            if (!file.exists()) {
                //clear All
                ToffeeFaceuListManager.getInstance().clearAll();
            } else {
                // A null from listFiles, as for a path that is not a directory, leads to clearAll
                // just as an empty directory does.
                if (file.listFiles() != null && !(file.listFiles().length == 0)) {
                    // With other resources still present, only this item loses its cache mark and
                    // its entry in the list for its type.
                    if (ToffeeFaceuListManager.getInstance().isCachedId(itemId)) {
                        ToffeeFaceuListManager.getInstance().removeCachedId(itemId);
                    }
                    if (type == ToffeeCategoryType.gift) {
                        removeGiftById(itemId);
                    } else {
                        removeFaceuById(itemId);
                    }

                } else {
                    ToffeeFaceuListManager.getInstance().clearAll();
                }
            }
        }
    }

    /**
     * Removes only the first item whose id_ct equals itemId and reports whether one was found; the
     * break matters because len is fixed and removal shifts later indexes.
     */
    public boolean removeGiftById(String itemId) {
        boolean isFind = false;
        for (int i = 0, len = giftList.size(); i < len; i++) {
            ToffeeFaceItemBean item = giftList.get(i);
            if (item.getId_ct().equals(itemId)) {
                giftList.remove(i);
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    /**
     * Same single-match removal as removeGiftById, applied to the faceu list.
     */
    public boolean removeFaceuById(String itemId) {
        boolean isFind = false;
        for (int i = 0, len = faceuList.size(); i < len; i++) {
            ToffeeFaceItemBean item = faceuList.get(i);
            if (item.getId_ct().equals(itemId)) {
                faceuList.remove(i);
                isFind = true;
                break;
            }
        }
        return isFind;
    }
    /**
     * Clears the resource cache marks and both shared lists; the stored JSON caches and loadedCids
     * are left as they are.
     */
    public void clearAll() {
        ToffeeResourceCacheManager.getInstance().clearCache();
        giftList.clear();
        faceuList.clear();
    }


    /**
     * Afterwards isLoaded returns false for every cid until fetchFromServer runs for it again.
     */
    public void clearLoadedCids() {
        loadedCids.clear();
    }
}
