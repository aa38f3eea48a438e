/*
 * Reapplies a saved expansion-wall state to the fragment when invoked.
 */
package com.bralefen.expansionwall.fragment

import com.bralefen.expansionwall.viewmodel.ExpansionWallRestore

/**
 * Desc: Fragment恢复
 */
internal class RestoreStateOnResume(
    private val fragment: ExpansionWallListFragment,
    private val restore: ExpansionWallRestore?
) : () -> Unit {

    override fun invoke() {
        // With a null restore, invoking does nothing.
        restore?.let { fragment.applySavedState(it) }
    }
}
