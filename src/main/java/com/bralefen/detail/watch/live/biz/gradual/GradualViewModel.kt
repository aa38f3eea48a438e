package com.bralefen.detail.watch.live.biz.gradual

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Holds no state, so clear has nothing to reset.
 */
class GradualViewModel(app: Application) : AndroidViewModel(app) {

    /** Called once the fragment is created; with no state there is nothing to load. */
    fun initialize() {
    }

    fun clear() {

    }


}
