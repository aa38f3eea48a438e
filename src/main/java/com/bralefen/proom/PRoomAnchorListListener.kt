package com.bralefen.proom

import android.content.Context
import com.bralefen.detail.view.ScrollController
import org.json.JSONObject

/**
 * What the party room tells its anchor list view: who speaks, a method an H5 page calls on the
 * list, the pager's scroll controller. The list views name the first two in two ways
 * (onSpeakChange/onSpeakChanged, onMethodCall/onCallMethod): one member each, the other pointed at it.
 */
interface PRoomAnchorListListener {
    fun onSpeakChange(uid: String, speak: Boolean) {
        onSpeakChanged(uid, speak)
    }

    fun onSpeakChanged(uid: String, speak: Boolean) {
    }

    fun onMethodCall(context: Context, method: String?, params: JSONObject?) {
        onCallMethod(context, method, params)
    }

    fun onCallMethod(context: Context, method: String?, params: JSONObject?) {
    }

    fun onScrollController(viewPager: ScrollController) {
    }
}
