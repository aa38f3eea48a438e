package com.bralefen.detail.watch.live.biz.proom

import android.text.TextUtils
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.utils.NumberUtils

fun getLastPartyRoomId(): String? {
    // 保存的
    val s = PreferenceCacheManagerLite.getString("last_party_room_info")
    if (!TextUtils.isEmpty(s)) {
        // Stored as "<id>-<millis>". An id containing "-" splits into more than two parts and is
        // ignored.
        val a = s!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (a.size == 2) {
            // Valid for five hours: 5 * 3600 * 1000 = 18,000,000 ms. An unparsable time counts as
            // 0, so the entry has expired.
            if (System.currentTimeMillis() - NumberUtils.parseLongOr(
                    a[1],
                    0
                ) < 5 * 3600 * 1000
            ) {
                return a[0]
            }
        }
    }
    return ""
}

fun getLastPartyRoomName(): String? {
    return PreferenceCacheManagerLite.getString("last_party_room_name")
}

fun clearLastPartyRoom() {
    PreferenceCacheManagerLite.putString("last_party_room_info", "")
    PreferenceCacheManagerLite.putString("last_party_room_name", "")
}

fun saveLastPartyRoomInfo(liveId: String?) {
    PreferenceCacheManagerLite.putString("last_party_room_info", liveId + "-" + System.currentTimeMillis())
}

fun saveLastPartyRoomName(partyName: String?) {
    PreferenceCacheManagerLite.putString("last_party_room_name", partyName)
}
