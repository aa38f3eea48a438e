package com.bralefen.main.explore.activity

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.permission.PermissionManager
import com.bralefen.main.exploretag.nearby.CityIconManager

/**
 * The card at the head of a nearby list while the app may not read the location: it says why the
 * location is needed and, when tapped, asks its [Listener] to request the permission. [style] 0 is
 * the card of the live lists, 1 the card of the people lists (a one-line banner).
 */
class LocationPermissionRequestView @JvmOverloads constructor(
    context: Context,
    val style: Int = 0,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Listener {
        fun onRequestLocationPermission() {
        }

        /** After a tap: whether the app may read the location now (the city found, if any). */
        fun onLocationResult(location: CityIconManager.CityIconBean?, isSuccess: Boolean) {
        }
    }

    private var listener: Listener? = null

    val messageView: TextView = TextView(context)
    val actionView: TextView = TextView(context)

    init {
        orientation = if (style == 1) HORIZONTAL else VERTICAL
        gravity = Gravity.CENTER
        val pad = dp(12)
        setPadding(pad, pad, pad, pad)
        messageView.text = "开启定位，发现附近的人和直播"
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        messageView.setTextColor(Color.DKGRAY)
        addView(messageView)
        actionView.text = "开启定位"
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        actionView.setTextColor(Color.rgb(0xFF, 0x4F, 0x7B))
        actionView.setPadding(dp(8), dp(4), dp(8), dp(4))
        addView(actionView)
        setOnClickListener {
            listener?.onRequestLocationPermission()
            listener?.onLocationResult(null, PermissionManager().hasLocationPermission(context))
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density + 0.5f).toInt()
}
