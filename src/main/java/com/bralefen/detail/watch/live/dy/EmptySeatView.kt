package com.bralefen.detail.watch.live.dy

import android.content.Context
import android.widget.ImageView

/**
 * 空座位占位 View
 */
class EmptySeatView(context: Context) : ImageView(context) {
}
