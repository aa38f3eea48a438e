/*
 * Holds one shared map from keys to fragments, and hasForbiddenFragment reports true while any
 * added key has not yet been removed.
 */
package com.bralefen.expansionwall

import androidx.fragment.app.Fragment

object DeclareEditDialogManager {
    private var fragmentMap: MutableMap<String, Fragment> = mutableMapOf()
    fun addFragment(key: String, fragment: Fragment) {
        // Reusing a key replaces its fragment, so one removal clears that key.
        fragmentMap[key] = fragment
    }

    // Any registered fragment counts as forbidding
    fun hasForbiddenFragment(): Boolean {
        return fragmentMap.isNotEmpty()
    }

    fun removeFragment(key: String) {
        fragmentMap.remove(key)
    }
}
