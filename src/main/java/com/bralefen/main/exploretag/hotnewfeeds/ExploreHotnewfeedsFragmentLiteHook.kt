// Written for the build: the first commit lacks it. The square feed page hands it its view and
// activity once built; no line says what it adds to them, so it keeps them only.
package com.bralefen.main.exploretag.hotnewfeeds

import android.app.Activity
import android.view.View

class ExploreHotnewfeedsFragmentLiteHook {
    var view: View? = null
        private set
    var activity: Activity? = null
        private set

    fun attach(view: View?, activity: Activity?) {
        this.view = view
        this.activity = activity
    }
}
