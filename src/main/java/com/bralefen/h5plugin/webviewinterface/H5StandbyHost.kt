// Written for the build: the first commit lacks it. The JavaScript interface that web screens add
// under [interfaceName]; through it the page switches the screen's third-party cookies.
package com.bralefen.h5plugin.webviewinterface

import android.webkit.JavascriptInterface

class H5StandbyHost {
    private var crossSite: ((Boolean?) -> Unit)? = null

    /** [callback] hears each switch of third-party cookies that the page asks for. */
    fun setCrossSite(callback: (Boolean?) -> Unit) {
        crossSite = callback
    }

    @JavascriptInterface
    fun setCrossSite(accept: Boolean) {
        crossSite?.invoke(accept)
    }

    companion object {
        const val interfaceName = "HJStandbyHost"

        @JvmStatic
        fun getInterfaceName(): String = interfaceName
    }
}
