/*
 * Keeps a list of recently used accounts, saved as Gson JSON in preferences under
 * "user_account_selection". Reads parse the stored list, drop entries whose lasttime is 30 or more
 * days old, sort them newest first and keep at most six. Adding or removing an account loads the
 * list, edits it by uid and saves it through the same filter, so the stored list is itself
 * trimmed. A parse failure gives an empty list, so the next save replaces the stored value.
 */
package com.bralefen.user

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.PreferenceManagerLite
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object AccountSelectionManager {
    private val gson = Gson()
    private const val MAX_ACCOUNTS = 6

    @JvmStatic
    fun getAccountSelections(): List<AuchorMeBean> {
        val rawList = loadAccountSelections()
        return filterValidAccounts(rawList)
    }

    @JvmStatic
    fun addAccount(auchorMeBean: AuchorMeBean?) {
        // An account with no uid or no token is ignored and the stored list is left unchanged.
        if (auchorMeBean == null || auchorMeBean.uid.isNullOrEmpty() || auchorMeBean.token.isNullOrEmpty()) return
        
        // lasttime is stored in seconds; isExpired multiplies it back by 1000.
        auchorMeBean.lasttime = System.currentTimeMillis()/1000
        val list = loadAccountSelections().toMutableList()

        // 先移除已存在的相同项
        list.removeAll { it.isSameUid(auchorMeBean) }

        // 添加到最后
        list.add(auchorMeBean)

        // The save filters and sorts, so the new entry goes first unless a stored entry has a
        // later lasttime.
        saveAccountSelections(list)
    }

    @JvmStatic
    fun removeAccount(accountSelectionBean: AuchorMeBean) {
        val list = loadAccountSelections().toMutableList()
        // Every entry with an equal uid is removed, whatever its other fields hold.
        list.removeAll { it.matchesUid(accountSelectionBean) }
        saveAccountSelections(list)
    }

    // 内部辅助方法
    private fun AuchorMeBean.isSameUid(other: AuchorMeBean): Boolean {
        return this.uid == other.uid
    }

    private fun AuchorMeBean.matchesUid(other: AuchorMeBean): Boolean {
        return this.uid == other.uid
    }

    private fun loadAccountSelections(): List<AuchorMeBean> {
        val json = PreferenceManagerLite.getStringPrefWithDefault("user_account_selection", "")
        if (json.isEmpty()) return emptyList()

        val type = object : TypeToken<List<AuchorMeBean>>() {}.type
        // Bad JSON is logged and read as an empty list instead of failing the caller.
        return try {
            gson.fromJson<List<AuchorMeBean>>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun filterValidAccounts(list: List<AuchorMeBean>): List<AuchorMeBean> {
        return list
            .filterNot { isExpired(it) }
            .sortedByDescending { it.lasttime }
            .take(MAX_ACCOUNTS)
    }

    private fun isExpired(bean: AuchorMeBean): Boolean {
        // Example: a lasttime exactly 30 days ago gives 2,592,000,000 ms, which is 30 days, so the
        // entry has expired. At 29.9 days, toDays rounds down to 29 and the entry is kept. A
        // future lasttime gives a negative difference and is never expired.
        val diffInMillis = System.currentTimeMillis() - bean.lasttime*1000
        val daysDiff = TimeUnit.MILLISECONDS.toDays(diffInMillis)
        return daysDiff >= 30
    }

    private fun saveAccountSelections(list: List<AuchorMeBean>) {
        val validList = filterValidAccounts(list)
        val type = object : TypeToken<List<AuchorMeBean>>() {}.type
        PreferenceManagerLite.putStringPref(
            "user_account_selection",
            gson.toJson(validList, type)
        )
    }
}
