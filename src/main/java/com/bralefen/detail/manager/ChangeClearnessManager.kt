/*
 * Process-wide singleton holding the stream variants of the current live stream and the one being
 * watched. The variant list is the bean's streams, with an optional original-quality entry
 * appended last. setupOriginalStream fills in that entry and makes it current if nothing has been
 * chosen. Whether to offer switching depends on a stored preference flag, the room state, and
 * having streams.
 */
package com.bralefen.detail.manager

import com.bralefen.bean.LiveStreamBean
import com.bralefen.bean.LiveStreamInfoBean
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.proom.ProomStateGetter

class ChangeClearnessManager {
    companion object {
        private const val TAG = "ChangeClearnessManager"
        private val INSTANCE = ChangeClearnessManager()
        private const val OPEN_KEY = "watch_change_clearness_open"

        @JvmStatic
        fun getInstance(): ChangeClearnessManager {
            return INSTANCE
        }
    }

    private var liveStream: LiveStreamBean? = null
    private var currentStream: LiveStreamInfoBean? = null
    /**
     * Built lazily by setupOriginalStream and kept until reset.
     */
    private var originalStream: LiveStreamInfoBean? = null
    private var flagged = false


    fun hasStreams(): Boolean {
        return (liveStream?.streams ?: emptyList<LiveStreamInfoBean>()).isNotEmpty()
    }

    /**
     * A fresh list on every read, with the original entry after the bean's streams. It is empty
     * when neither is set.
     */
    val streamList: ArrayList<LiveStreamInfoBean>
        get() {
            var list = ArrayList<LiveStreamInfoBean>()
            liveStream?.streams?.let { list.addAll(it) }
            originalStream?.let { list.add(it) }
            return list
        }


    fun getCurrentStream(): LiveStreamInfoBean? {
        return currentStream
    }

    fun isFlagged(): Boolean {
        return flagged
    }

    fun reset() {
        liveStream = null
        currentStream = null
        originalStream = null
        flagged = false
    }

    fun setLiveStream(liveStream: LiveStreamBean?) {
        this.liveStream = liveStream
    }

    fun setCurrentStream(info: LiveStreamInfoBean?) {
        this.currentStream = info
    }

    /**
     * Persisted flag, false until setFeatureOpen stores a value.
     */
    val isFeatureOpen: Boolean
        get() = PreferenceManagerLite.getBooleanPref(OPEN_KEY, false)

    /**
     * True only outside a proom, with the feature on and at least one stream in the bean. The
     * original entry alone does not count.
     */
    fun shouldShowSwitch(): Boolean {
        return !ProomStateGetter.getInstance().isInProom() && isFeatureOpen && hasStreams()
    }

    fun setFeatureOpen(isOpen: Boolean) {
        PreferenceManagerLite.putBooleanPref(OPEN_KEY, isOpen)
    }

    fun setFlagged(flagged: Boolean) {
        this.flagged = flagged
    }

    /**
     * The same original-entry object is updated on repeated calls. It becomes current only when no
     * current stream is set.
     */
    fun setupOriginalStream(sn: String?, usign: String?, channel: String?) {
        if (originalStream == null)
            originalStream = LiveStreamInfoBean()

        originalStream?.sn = sn
        originalStream?.usign = usign
        originalStream?.channel = channel
        originalStream?.title = "原画"
        if (currentStream == null) {
            currentStream = originalStream
        }
    }
}
