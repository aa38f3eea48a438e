// Written for the build: the first commit lacks it. The outcome of a share, handed to the web page
// that asked for it (H5InnerFragment answers the page's appShareCallback).
package com.bralefen.dispatch

class ShareResaultEventBusModel(@JvmField val errorCode: Int, @JvmField val errorMsg: String)
