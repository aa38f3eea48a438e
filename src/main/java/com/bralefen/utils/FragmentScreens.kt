package com.bralefen.utils

import android.app.Activity
import android.graphics.Rect
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The activity's window area on the screen (the whole display while the window is not laid out). */
fun getScreenRect(activity: Activity): Rect {
    val rect = Rect()
    activity.window?.decorView?.getWindowVisibleDisplayFrame(rect)
    if (rect.isEmpty) {
        rect.set(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight())
    }
    return rect
}

/**
 * Shows the fragment of [tag] in [containerId]: the one already there under that tag stays, any
 * other is replaced by a new one from [newInstance].
 */
fun replaceFragment(fm: FragmentManager, containerId: Int, tag: String, newInstance: () -> Fragment) {
    if (fm.findFragmentById(containerId)?.tag == tag) {
        return
    }
    fm.beginTransaction().replace(containerId, newInstance(), tag).commitNowAllowingStateLoss()
}
