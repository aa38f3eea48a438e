// Written for the build: the first commit lacks it. A bralefen://bralefen.com link
// (snackbar/ActivityUtils.redirectBralefenIntent) lands here: its page, the link's url parameter,
// opens in ActivityH5Inner, and this screen closes.
package com.bralefen.dispatch

import android.app.Activity
import android.os.Bundle
import com.bralefen.utils.JumpUtils

class ActivityH5Dispatch : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.getQueryParameter("url")?.let { JumpUtils.H5Inner.jumpTo(this, it) }
        finish()
    }
}
