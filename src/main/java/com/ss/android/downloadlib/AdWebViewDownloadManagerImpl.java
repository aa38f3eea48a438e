/*
 * Keeps ad download records keyed by a long id in an insertion-ordered map and saves them as one
 * JSON object in SharedPreferences. The first a(...) callback reads the model's w() text as JSON
 * and takes the long under "extra". If that id is cached, it stores the given string as the
 * record's packageName and rewrites the whole map. DownloadInfo converts records to and from JSON
 * and builds the objects passed to the download library from a record. The other three callbacks
 * do nothing.
 */
package com.ss.android.downloadlib;

import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.a.a.b.b;
import com.ss.android.downloadlib.a.i;
import com.ss.android.socialbase.downloader.f.c;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于兼容webview在SP进行广告下载的 manager
 */

public class AdWebViewDownloadManagerImpl implements com.ss.android.a.a.b.a.a {

    /**
     * Insertion-ordered; the eldest entry is dropped once a new key pushes size past maxSize.
     */
    private BoundedMap<Long, DownloadInfo> downloadInfoCache = new BoundedMap<>();
    /**
     * Must be non-null whenever a record is updated, since saving dereferences it without a check.
     */
    private SharedPreferences prefs;

    /**
     * An empty w() skips all work; unparsable JSON leaves j at 0, so only a record cached under id
     * 0 would then be updated.
     */
    @Override
    public void a(@NonNull c downloadModel, String str) {
        String extra = downloadModel.w();
        long j = 0;
        if (!TextUtils.isEmpty(extra)) {
            try {
                j = com.ss.android.downloadlib.d.f.a(new JSONObject(extra), "extra");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (this.downloadInfoCache.containsKey(j)) {
                updatePackageName(j, str);
            }
        }
    }

    @Override
    public void a(@NonNull c c, com.ss.android.socialbase.downloader.d.a dVar, String str) {

    }

    @Override
    public void a(@NonNull c c) {

    }

    @Override
    public void b(c c, String str) {

    }

    /**
     * Re-putting an existing key keeps its position in insertion order and triggers no eviction;
     * the save then rewrites every cached record, not only this one.
     */
    private void updatePackageName(long adId, String pkg) {
        if (downloadInfoCache.containsKey(adId)) {
            DownloadInfo info = downloadInfoCache.get(adId);
            if (info != null)
                info.packageName = pkg;
            downloadInfoCache.put(adId, info);
            saveDownloadInfos(downloadInfoCache);
        }
    }

    /**
     * Keys are the ids as decimal strings, for example 42 becomes "42". A null record serializes
     * to null, and org.json's put with null removes the key, so that record is left out. A
     * JSONException stops the loop, but the entries added so far are still written,
     * asynchronously, by apply().
     */
    private void saveDownloadInfos(Map<Long, DownloadInfo> infoMap) {
        if (infoMap != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                for (Map.Entry<Long, DownloadInfo> infoEntry : infoMap.entrySet()) {
                    jsonObject.put(String.valueOf(infoEntry.getKey()), DownloadInfo.toJson(infoEntry.getValue()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            prefs.edit().putString("key_download_info_list", jsonObject.toString()).apply();
        }
    }


    /**
     * Field names match the JSON keys used by toJson and fromJson.
     */
    @Keep
    static class DownloadInfo {
        long adId;
        long extValue;
        String downloadUrl;
        String packageName;
        String appName;
        String mimeType;
        String userAgent;

        DownloadInfo(long adId, long extValue, String appName, String downloadUrl, String packageName, String mimeType, String userAgent) {
            this.adId = adId;
            this.extValue = extValue;
            this.appName = appName;
            this.downloadUrl = downloadUrl;
            this.packageName = packageName;
            this.mimeType = mimeType;
            this.userAgent = userAgent;
        }


        /**
         * Null string fields are dropped by put, so after fromJson a null appName comes back as ""
         * through optString.
         */
        static JSONObject toJson(DownloadInfo info) {
            if (info == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adId", info.adId);
                jsonObject.put("extValue", info.extValue);
                jsonObject.put("appName", info.appName);
                jsonObject.put("downloadUrl", info.downloadUrl);
                jsonObject.put("packageName", info.packageName);
                jsonObject.put("mimeType", info.mimeType);
                jsonObject.put("userAgent", info.userAgent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Returns null for a null object or if reading or construction throws; missing string keys
         * become "".
         */
        static DownloadInfo fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            try {
                return new DownloadInfo(com.ss.android.downloadlib.d.f.a(jsonObject, "adId"), com.ss.android.downloadlib.d.f.a(jsonObject, "extValue"), jsonObject.optString("appName"), jsonObject.optString("downloadUrl"), jsonObject.optString("packageName"), jsonObject.optString("mimeType"), jsonObject.optString("userAgent"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A User-Agent header map is built only for a non-empty userAgent; otherwise null is
         * passed as the headers.
         */
        static com.ss.android.a.a.b.c buildAdModel(String pkg, DownloadInfo info) {
            Map<String, String> extraHeaders = null;
            if (!TextUtils.isEmpty(info.userAgent)) {
                extraHeaders = new HashMap<>();
                extraHeaders.put("User-Agent", info.userAgent);
            }
            return new com.ss.android.downloadad.a.a.c.a().a(info.adId).b(info.extValue)
                    .a(pkg).d(info.downloadUrl)
                    .b(info.packageName).e(info.appName).f(info.mimeType).a(extraHeaders).a();
        }


        /**
         * The boolean depends only on the int under download_manage_enable being exactly 1; optInt
         * yields 0 for a missing key, giving false.
         */
        static com.ss.android.a.a.b.a_2 buildDownloadOptions() {
            return new com.ss.android.downloadad.a.a.a.a_2().a(0).b(0)
                    .a(true).b(i.g().optInt("download_manage_enable") == 1)
                    .c(false).d(false).a();
        }

        /**
         * Uses literals only, so every call gives a config with the same values from a fresh
         * builder.
         */
        static b buildButtonConfig() {
            return new com.ss.android.downloadad.a.a.b.a().a("landing_h5_download_ad_button").b("landing_h5_download_ad_button")
                    .k("click_start_detail").l("click_pause_detail").m("click_continue_detail")
                    .n("click_install_detail").o("click_open_detail")
                    .q("storage_deny_detail").a(1)
                    .a(false).b(true).d(false).a();
        }

    }


    /**
     * LinkedHashMap calls removeEldestEntry after each new key and drops one eldest entry when it
     * returns true; with maxSize 3, adding a fourth key evicts the first.
     */
    static class BoundedMap<K, T> extends LinkedHashMap<K, T> {

        int maxSize;

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
            return size() > this.maxSize;
        }
    }


}
