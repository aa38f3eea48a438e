package com.bralefen.staggeredfeed

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

/**
 * The name of a feed cell as [config] wants it: shown or gone, at the config's size (sp).
 */
fun applyNameStyle(nameView: TextView, config: ShowConfig) {
    nameView.visibility = if (config.showName) View.VISIBLE else View.GONE
    nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.nameTextSize)
}

/**
 * The heat of a feed cell: shown or gone as [config] wants it.
 */
fun applyHeatStyle(heatView: TextView, config: ShowConfig) {
    heatView.visibility = if (config.showHeat) View.VISIBLE else View.GONE
}

/** The title of a feed cell, its name line: as [applyNameStyle]. */
fun applyTitleStyle(titleView: TextView, config: ShowConfig) = applyNameStyle(titleView, config)

/** The subtitle of a feed cell, its location line: shown or gone as [config] wants it. */
fun applySubtitleStyle(subtitleView: TextView, config: ShowConfig) {
    subtitleView.visibility = if (config.showLocation) View.VISIBLE else View.GONE
}
