/*
 * Keeps one string value in memory and mirrors it to the preference entry under the key
 * "Fans_castle". A lazily created companion instance holds the in-memory copy. Reads prefer the
 * stored preference, and saveValue updates memory before writing to storage.
 */
package com.bralefen.fansgroup.castle

import android.text.TextUtils
import com.bralefen.manager.PreferenceManagerLite

class CastleCloudManagerManager {
    var mCastleCloudManager: String? = null

    // Prefers the persisted value and falls back to the in-memory one.
    fun resolveValue(): String? {
        val value: String? = PreferenceManagerLite.getString(mPrefsKey)
        // An empty stored string counts as absent, so the in-memory value is returned instead.
        if (!TextUtils.isEmpty(value)) {
            return value
        }
        return mCastleCloudManager
    }

    fun saveValue(value: String?) {
        mCastleCloudManager = value
        val prefsValue: String? = PreferenceManagerLite.getString(mPrefsKey)
        // The write is skipped when storage already holds the same value; TextUtils.equals treats
        // two nulls as equal.
        if (!TextUtils.equals(mCastleCloudManager, prefsValue)) {
            PreferenceManagerLite.putStringPref(mPrefsKey, mCastleCloudManager)
        }
    }

    companion object {

        val TAG: String = CastleCloudManagerManager::class.java.simpleName
        val mPrefsKey = "Fans_castle"
        var instance: CastleCloudManagerManager? = null

        fun getOrCreateInstance(): CastleCloudManagerManager {

            if (instance == null) {
                instance = CastleCloudManagerManager()
            }
            return instance as CastleCloudManagerManager
        }
    }

}
