/*
 * Tracks which React Native bundle version is active for each bundle key, drawing on the
 * bundle.json asset manifest, a bundle list kept in preferences, and zip archives downloaded and
 * extracted under rootDir. initialize must run first: it makes sure rootDir is a directory, fills
 * bundleMap from the assets, and then lets a stored local entry replace an asset entry only when
 * its version is higher and its MD5 matches. updateLocalBundles downloads each bundle in a server
 * response in the background. After extraction and an MD5 check, updateLocalBundle swaps the entry
 * into localBundles, persists the list and publishes it in bundleMap under lock, where getBundle
 * and the report methods read it.
 */
package com.bralefen.rnload

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logError
import com.engine.logfile.logMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.FileRequestListener
import com.bralefen.ppio.PreDownloadFileRequest
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.SecurityUtils
import java.io.File
import java.io.InputStreamReader
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class RNLoadConfig {

    companion object {
        val tag: String = "RNLoadConfig"
        private const val bundlesPrefKey = "key_rn_bundles"
        /**
         * Eagerly created shared instance; getInstance hands out this one object.
         */
        private val instance: RNLoadConfig = RNLoadConfig()
        /**
         * When true, restoreBundles seeds the stored list from the asset manifest instead of
         * reading preferences, then clears the flag.
         */
        private var firstRun : Boolean = false
        fun getInstance(): RNLoadConfig {
            return instance
        }
    }

    /**
     * Asset manifest entries, newBundles followed by updateBundles; getDebugInfo reads them as the
     * built-in versions.
     */
    private var assetBundles: MutableList<RNBundleItem> = ArrayList()
    /**
     * Bundles known on disk; saveBundleList mirrors the whole list into preferences after every
     * change.
     */
    private val localBundles : MutableList<RNBundleItem> = ArrayList()
    private val pendingBundles : MutableList<RNBundleItem> = ArrayList()
    /**
     * Active bundle per bundleKey: asset entries first, overridden by verified newer local or
     * downloaded ones.
     */
    private val bundleMap : HashMap<String, RNBundleItem> = HashMap()
    /**
     * Every bundle lives at rootDir/bundleKey/version/, as built by getBundlePath.
     */
    private val rootDir : String = "${FileUtilsLite.getBaseDir()}rn${File.separator}"

    /**
     * Guards localBundles and bundleMap, since download coroutines update them while other threads
     * read.
     */
    private val lock = Any()

    private fun downloadBundles(item: RNBundleItem) {
        logMessage(tag, "RNLoad:downloadBundles:info:$item")
        // Items lacking a key, URL or expected MD5 are ignored without a report.
        if (TextUtils.isEmpty(item.bundleKey) || TextUtils.isEmpty(item.bundleUrl)
            || TextUtils.isEmpty(item.md5)) {
            return
        }
        // Rejects keys or versions that resolve outside rootDir, for example a bundleKey of
        // "../x".
        if (!isInsideRootDir(getBundlePath(item))
            || !isInsideRootDir(getBundlePath(item) + item.bundleKey)
            || !isInsideRootDir(getBundlePath(item) + item.bundleKey + "_.zip")) {
            logMessage(tag, "RNLoad:downloadBundles:invalid bundle path:$item")
            return
        }
        val md5Fold = File(getBundlePath(item) + item.bundleKey)
        // When extracted content is already present and its MD5 matches, the item is registered
        // without downloading. The expected MD5 is lowercased before the comparison.
        if (md5Fold.exists()) {
            val curMd5 = SecurityUtils.getFileMd5(File(getBundlePath(item) + item.bundleKey))
            if (TextUtils.equals(curMd5, item.md5.lowercase(Locale.ENGLISH))) {
                item.localPath = getBundlePath(item) + item.bundleKey
                updateLocalBundle(item)
                LogManagerLite.getInstance().log(tag, "${item.bundleKey}${item.version}md5验证通过，不需要更新")
                return
            }
        }
        val savePath = getBundlePath(item) + item.bundleKey + "_.zip"
        val zipFile = File(savePath)
        // Stale zip and extracted content are removed so the download and extraction start from an
        // empty location.
        if (zipFile.exists()) {
            zipFile.delete()
        }
        if (md5Fold.exists()) {
            md5Fold.deleteRecursively()
        }
        val listener =  object : FileRequestListener<File> {
            override fun onAsyncResponse(response: File?) {
                // A null response is ignored. Extraction runs on Dispatchers.Default rather than
                // in the callback.
                response?.let { it ->
                    CoroutineScope(Dispatchers.Default).launch {

                        try {
                            // The archive must yield an entry named bundleKey inside the version
                            // directory. On an MD5 mismatch or an exception the result is only
                            // reported, and bundleMap stays unchanged.
                            FileUtilsLite.extractZipFile(it.absolutePath, getBundlePath(item))
                            val curFileMd5 = SecurityUtils.getFileMd5(File(getBundlePath(item) + item.bundleKey))
                            if (curFileMd5.equals(item.md5.lowercase(Locale.ENGLISH), true)) {
                                item.localPath = getBundlePath(item) + item.bundleKey
                                updateLocalBundle(item)
                                logMessage(tag, "RNLoad:downloadBundles:解压成功")
                                ReportManager.report(item.bundleKey, item.version, HttpConstant.environment, true, "解压成功");
                            } else {
                                logMessage(tag, "RNLoad:downloadBundles:解压:MD5不匹配")
                                ReportManager.report(item.bundleKey, item.version, HttpConstant.environment, false, "MD5不匹配");
                            }
                        } catch (e: Exception) {
                            logError(tag, "RNLoad:downloadBundles:解压失败", e);
                            ReportManager.report(item.bundleKey, item.version, HttpConstant.environment, false, "解压失败");
                        }
                    }
                }
            }

            override fun onResponse(response: File?) {
            }

            // A failed download is logged and reported. Earlier content for this version was
            // already deleted above.
            override fun onFailure(e: HttpError) {
                logError(tag, "RNLoad:downloadBundles:Download:onFailure", e);
                ReportManager.report(item.bundleKey, item.version, HttpConstant.environment, false, "下载失败");
            }
        }

        logMessage(tag, "RNLoad:downloadBundles:StartDownload:url:${item.bundleUrl}")
        val request = PreDownloadFileRequest(
        ).setUrl(item.bundleUrl
        ).setFilePath(savePath
        ).setListener(listener
        )
        // Starts the download and returns. The result arrives later through the listener.
        request.start()
    }

    private fun isInsideRootDir(path: String): Boolean {
        return try {
            val base = File(rootDir).canonicalFile
            val target = File(path).canonicalFile
            // The canonical base has no trailing separator, so appending one rejects rootDir
            // itself and sibling paths such as ".../rnx".
            target.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    private fun loadLocalBundles(): List<RNBundleItem> {
        try {
            // With nothing stored, the default "{}" is not an array, so Gson throws and the catch
            // returns an empty list.
            val jsonStr = PreferenceManagerLite.getStringPrefWithDefault(bundlesPrefKey, "{}")
            val type = object : TypeToken<List<RNBundleItem>>() {}.type
            return Gson().fromJson(jsonStr, type)
        } catch (e: Exception) {
            e.printStackTrace();
            return ArrayList()
        }
    }

    private fun loadAssetBundles() {
        try {
            val name = "bundle.json"
            val stream = AppEnvLite.getContext().assets.open(name)
            val response = InputStreamReader(stream, Charsets.UTF_8).use { Gson().fromJson(it, RNBundleResponse::class.java) }
            assetBundles.clear()
            response?.newBundles?.let {
                assetBundles.addAll(it)
            }
            response?.updateBundles?.let {
                assetBundles.addAll(it)
            }

            // A later item with the same key overwrites an earlier one in bundleMap.
            for (item in assetBundles) {
                item?.bundleKey?.let {
                    bundleMap.put(it, item)
                }
            }

        } catch (e: Exception) {
           e.printStackTrace();
        }
    }

    private fun restoreBundles() {
          if (firstRun) {
              saveBundleList(assetBundles)
              firstRun = false
              localBundles.clear()
              localBundles.addAll(assetBundles)
          } else {
              val firstList = loadLocalBundles()
              localBundles.clear()
              localBundles.addAll(firstList)
          }

          // Only entries that have been extracted are considered. Because firstRun seeds from
          // assets, those entries carry no localPath and are skipped.
          for (item in localBundles) {
              if (TextUtils.isEmpty(item.localPath)) {
                  continue
              }
              val inAssetItem = bundleMap[item.bundleKey]
              // The asset copy wins when it is the same or newer: local "1.2.0" against asset
              // "1.10" compares 2 with 10, gives -1, and is skipped. compareVersion returns 2 for
              // an empty version, so such entries go on to the MD5 check.
              if (inAssetItem != null && compareVersion(item.version, inAssetItem.version) <= 0) {
                  continue
              }
              //md5验证
              val file = File(item.localPath)
              // A local file that is missing or whose MD5 does not match is not activated.
              if (file.exists()) {
                  val curMd5 = SecurityUtils.getFileMd5(file)
                  if (TextUtils.equals(curMd5, item.md5.lowercase(Locale.ENGLISH))) {
                      item.bundleKey?.let {
                          bundleMap[it] = item
                      }
                  }
              }
          }
    }

    private fun saveBundleList(list: List<RNBundleItem>)  {
        try {
            // Serializes the whole list. Errors are logged and not rethrown, so the caller
            // continues with its in-memory state.
            val jsonStr = Gson().toJson(list);
            PreferenceManagerLite.putStringPref(bundlesPrefKey, jsonStr);
        } catch (e: Exception) {
            e.printStackTrace();
            logError(tag, "RNLoad:downloadBundles:将列表存储到本地列表失败",e)
        }
    }

    private fun updateLocalBundle(info: RNBundleItem) {
        synchronized(lock) {
            var oldBundle : RNBundleItem? = null
            // Replaces the first entry with the same key and appends the new one. The list is
            // persisted while the lock is still held.
            for ( item in this.localBundles) {
                if (item.bundleKey == info.bundleKey) {
                    oldBundle = item;
                    break
                }
            }
            oldBundle?.let { localBundles.remove(oldBundle) }
            localBundles.add(info)
            saveBundleList(localBundles)
            bundleMap[info.bundleKey] = info
        }
    }

    /**
     * Returns 1, -1 or 0 by comparing dot-separated parts numerically, and returns 2 when either
     * side is empty. Missing or non-numeric parts count as 0, so "1.2" against "1.2.0" gives 0 and
     * "1.a" against "1.0" gives 0.
     */
    fun compareVersion(v1: String, v2: String): Int {
        // 检查参数是否为空
        if (v1.isNullOrEmpty() || v2.isNullOrEmpty()) {
            return 2
        }

        // 将版本号拆分为对应的数字数组
        val v1Parts = v1.split(".")
        val v2Parts = v2.split(".")

        // 比较各部分
        val maxLength = maxOf(v1Parts.size, v2Parts.size)
        for (i in 0 until maxLength) {
            val part1 = if (i < v1Parts.size) v1Parts[i].toIntOrNull() ?: 0 else 0
            val part2 = if (i < v2Parts.size) v2Parts[i].toIntOrNull() ?: 0 else 0

            if (part1 > part2) return 1
            if (part1 < part2) return -1
        }

        // 如果所有部分都相同，版本号相同
        return 0
    }

    fun getBundle(name: String) : RNBundleItem? {
        // Returns null for keys present in neither the assets nor the local bundles.
        return synchronized(lock) { bundleMap[name] }
    }

    /**
     * For key "home" and version "3.1" this yields rootDir + "home/3.1/", ending in a separator.
     */
    fun getBundlePath(info: RNBundleItem) = "${rootDir}${info.bundleKey}${File.separator}${info.version}${File.separator}"

    /**
     * Produces {"platform":"android","appVersion":…,"bundles":[{"bundleKey","currentVersion"},…]}
     * from the active bundles.
     */
    fun buildReportJson() :String {
        val rootJson = JSONObject()
        rootJson.put("platform", "android")
        rootJson.put("appVersion", AppEnvLite.getAppVersion())

        val bundles = JSONArray()
        // Copies bundleMap under the lock and builds the JSON outside it, so a concurrent update
        // cannot disturb the iteration.
        for (entry in synchronized(lock) { HashMap(bundleMap) }.entries.iterator()) {
            val key = entry.key
            val value = entry.value
            val obj = JSONObject()
            obj.put("bundleKey", value.bundleKey)
            obj.put("currentVersion", value.version)
            bundles.put(obj)
        }

        rootJson.put("bundles", bundles)

        return rootJson.toString()
    }

    /**
     * Builds one line per active key in the form "key 使用=version,内置=assetVersion", or "找不到" in
     * place of the asset version when the key has no asset entry.
     */
    fun getDebugInfo() :String {
        val buf = StringBuffer("");
        for (entry in synchronized(lock) { HashMap(this.bundleMap) }.entries.iterator()) {
            buf.append(entry.key);
            buf.append(" 使用=")
            buf.append(entry.value.version);
            buf.append(",内置=");
            var find = false;
            var ver = "";
            // When several asset items share the key, the last one's version is shown.
            for (item in this.assetBundles) {
                if (item.bundleKey == entry.key) {
                    ver = item.version;
                    find = true;
                }
            }
            if (find) {
                buf.append(ver)
                buf.append("\n");
            } else {
                buf.append("找不到");
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    fun initialize() {
        val file = File(rootDir)
        // A plain file occupying rootDir is deleted and replaced by a directory.
        if (!file.exists()) {
            file.mkdirs()
        } else if (!file.isDirectory) {
            file.delete()
            file.mkdirs()
        }
        // Assets load first, because restoreBundles compares stored entries against the asset
        // entries already in bundleMap.
        loadAssetBundles()
        restoreBundles();
    }

    fun updateLocalBundles(info: RNBundleResponse) {
        try {
            logMessage(tag, "RNLoad:updataLocalBundles:Start")
            val downloadList = ArrayList<RNBundleItem>()
            info.newBundles?.let {
                downloadList.addAll(it)
            }
            info.updateBundles?.let {
                downloadList.addAll(it)
            }
            // One coroutine walks the list in order, newBundles before updateBundles. Each
            // downloadBundles call only starts a request, so downloads can finish in any order.
            CoroutineScope(Dispatchers.Default).launch {
                downloadList.forEach { it ->
                    downloadBundles(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace();
            logError(tag, "RNLoad:updataLocalBundles:exception", e)
        }
    }
}
