/*
 * Stores cache and share records for each uid as "time-count" strings through
 * PreferenceCacheManagerLite, under keys built from the uid.
 */
package com.bralefen.manager

import kotlin.jvm.JvmStatic

class WorldRedPacketPreference {

    companion object {

        @JvmStatic
        fun setCached(uid: String, time: Long, cached: Int) {
            // For example, uid "u1", time 1000, cached 2 stores "1000-2" under "u1-wrp-cached".
            PreferenceCacheManagerLite.putString("$uid-wrp-cached", time.toString() + "-" + cached)
        }


        @JvmStatic
        fun getCached(uid: String): String {
            // Returns the stored string unparsed, so callers must split it on "-" themselves.
            return PreferenceCacheManagerLite.getString("$uid-wrp-cached")
        }


        @JvmStatic
        fun setShared(uid: String, time: Long, shared: Int) {
            // Same "time-count" format as setCached, under the "-wrp-shared" key.
            PreferenceCacheManagerLite.putString("$uid-wrp-shared", time.toString() + "-" + shared)
        }


        @JvmStatic
        fun getShared(uid: String): String {
            return PreferenceCacheManagerLite.getString("$uid-wrp-shared")
        }
    }

}
