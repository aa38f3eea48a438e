/*
 * Answers the guess-like dialog's state queries: it reports connecting only in a proom whose
 * manager is connected, treats a null manager as not connected, and does nothing on dismiss.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.live.guesslike.LiveGusseDialog

class LiveBizFragmentShowLiveDialog1StateGetListener internal constructor(
    private val fragment: LiveBizFragment
) : LiveGusseDialog.StateGetListener {

    override fun isConnecting(): Boolean {
        return fragment.isProom() && fragment.proomManager?.isConnected() == true
    }

    override fun onDismiss() {
    }
}
