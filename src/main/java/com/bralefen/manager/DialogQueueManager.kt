// Written for the build: the first commit lacks it. The main screen's start-up dialog queue
// (MainActivityHelper.showUpgrade starts it 3 s after launch and releases it when that block
// ends). No line of the tree queues a dialog, so starting it shows nothing.
package com.bralefen.manager

import androidx.fragment.app.FragmentActivity

class DialogQueueManager(private val activity: FragmentActivity) {

    fun start() {
    }

    fun release() {
    }
}
