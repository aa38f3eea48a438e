/*
 * A Keep-annotated data class holding a switch, uid lists and per-tag settings, which amIOff
 * combines into a decision for one uid, tag and version code.
 */
package com.bralefen.detail

import androidx.annotation.Keep

@Keep
data class NewWatchConfig(
    val on: Boolean? = false,
    val tags: String? = "",
    val black_list: String? = "",
    val white_list: String? = "",
    val end_number: String? = "",
    val mini_version: String? = "",
    val new_setting: List<TabSetting>? = null,
    val new_mini_on: Boolean = true,
) {

    /**
     * A null tag becomes an empty string, so an entry without a tag matches tag "".
     */
    val tagsList: List<String>
        get() = new_setting?.map { it.tag ?: "" } ?: listOf()

    /**
     * Returns false unless the tag is listed and on is true. The version gate, blacklist,
     * whitelist and uid-suffix match then decide in that order.
     */
    fun amIOff(uid: String, tag: String, versionCode: Int): Boolean {
        if (!tagsList.contains(tag)) return false
        if (on == true) {

            // A non-numeric mini_version becomes Integer.MAX_VALUE, so no version passes. With
            // "120", versionCode 130 continues and 110 returns false.
            val realVersionCode =
                new_setting?.firstOrNull { it.tag == tag }?.mini_version?.isEmpty()
                    ?.takeIf { it != true }
                    ?.let {
                        new_setting?.firstOrNull { it.tag == tag }?.mini_version?.toIntOrNull() ?: Integer.MAX_VALUE
                    } ?: return false //如果没有游戏版本控制,就是哪个版本都不行
            if (versionCode < realVersionCode) return false

            // Blacklist is checked first, so a uid in both lists gets false.
            if (black_list?.split(",")?.contains(uid) == true) return false
            if (white_list?.split(",")?.contains(uid) == true) return true
            // Returns true only if the uid ends with one of the tag's non-blank end_number
            // suffixes, so "3,7" matches uid "1007".
            return new_setting?.firstOrNull { it.tag == tag }?.let {//如果没加tags ，那哪个游戏都不加
                (it.end_number?.split(",")?.filter { it.isNotBlank() })?.any {
                    uid.endsWith(
                        it
                    )
                }
            } ?: false
        }
        return false
    }

}
