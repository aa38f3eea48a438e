/*
 * Flattens composite layout page arguments into nested Bundles and measures a view's safe area.
 * pageArgToBundle writes the plain fields directly and hands the nested parts to
 * liveLayoutSyncToBundle and safeAreaToBundle, so the keys form a tree of Bundles. computeSafeArea
 * produces the CompositeLayoutSafeArea that can travel in that tree as the safeArea bundle.
 */
package com.bralefen.base.rn.pages

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync
import com.bralefen.utils.DisplayUtils
import kotlin.math.max

fun CompositeLayoutPageArg.pageArgToBundle(): Bundle {
    return Bundle().apply {
        putString("relateId", relateId)
        putString("uuid", uuid)
        putString("anchorUid", anchorUid)
        // Sync data goes in with putParcelable under liveLayoutRNSync, while safeArea uses
        // putBundle; a null safeArea stores a null value under its key.
        putParcelable("liveLayoutRNSync", liveLayoutRnSync.liveLayoutSyncToBundle())
        putBoolean("fromLiving", fromLiving)
        putBundle("safeArea", safeArea?.safeAreaToBundle())
    }
}

fun CompositeLayoutSafeArea.safeAreaToBundle(): Bundle {
    return Bundle().apply {
        putInt("top", top)
        putInt("left", left)
        putInt("bottom", bottom)
        putInt("right", right)
    }
}

fun LiveLayoutRnSync.liveLayoutSyncToBundle(): Bundle {
    return Bundle().apply {
        putString("l", this@liveLayoutSyncToBundle.l)
        putBundle("v", Bundle().apply {
            // If these values are fractional, toInt drops the fraction toward zero, so 12.9
            // becomes 12 and -0.5 becomes 0.
            putInt("x", v.x.toInt())
            putInt("y", v.y.toInt())
            putInt("w", v.w.toInt())
            putInt("h", v.h.toInt())
        })
        // Each entry of u becomes its own Bundle holding id and index, kept in list order.
        putParcelableArrayList("u", ArrayList(u.map {
            Bundle().apply {
                putString("id", it.id)
                putInt("index", it.index)
            }
        }))
    }
}

internal fun View?.computeSafeArea(): CompositeLayoutSafeArea {
    // A null view, or one with no root insets such as a detached view, yields all zeros.
    val insets = this?.let { ViewCompat.getRootWindowInsets(it) } ?: return CompositeLayoutSafeArea(0, 0, 0, 0)
    val safeAreaInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
    val displayCutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
    // Each side takes the larger of the system bar and cutout inset before converting px to dip,
    // so a 63px status bar with an 80px cutout gives 80px for top.
    return CompositeLayoutSafeArea(
        top = DisplayUtils.px2dip(max(safeAreaInsets.top, displayCutoutInsets.top)),
        left = DisplayUtils.px2dip(max(safeAreaInsets.left, displayCutoutInsets.left)),
        bottom = DisplayUtils.px2dip(max(safeAreaInsets.bottom, displayCutoutInsets.bottom)),
        right = DisplayUtils.px2dip(max(safeAreaInsets.right, displayCutoutInsets.right))
    )
}
