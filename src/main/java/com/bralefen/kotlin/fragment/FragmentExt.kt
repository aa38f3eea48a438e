package com.bralefen.kotlin.fragment

import androidx.fragment.app.Fragment

/** Whether other is this fragment or one of its ancestors (a page holds its child fragments). */
fun Fragment.isSameFragment(other: Fragment?): Boolean {
    if (other == null) return false
    var current: Fragment? = this
    while (current != null) {
        if (current === other) return true
        current = current.parentFragment
    }
    return false
}
