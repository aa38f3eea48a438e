package com.bralefen.views.live

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean

/**
 * Guide flags of the watch room, kept in the app's preferences: whether the follow guide was
 * shown, and the older feature-guide state (visit count and four flags) that
 * detail.watch.live.guide.WatchesGuideLegacyState reads through the companion.
 *
 * It also shows the room's guides: a dimmed layer put where the page's guide stub stands, with a
 * marker over the point given (the gift button); a tap on the layer ends the guide.
 */
class WatchesGuideView {

    /** Told when a guide shown through this view starts and when it has ended. */
    interface FirstChargeGuideListener {
        fun onComplete()

        fun onStart() {}
    }

    private var stub: ViewStub? = null
    private var layer: FrameLayout? = null
    private var marker: View? = null
    private var enabled = true
    private var listener: FirstChargeGuideListener? = null

    fun setViewStub(stub: ViewStub?) {
        this.stub = stub
    }

    /** A disabled view (a cleaned screen) shows no guide and ends the one showing. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            dismiss()
        }
    }

    fun showGiftGuide(x: Float, listener: FirstChargeGuideListener?) {
        show(x, listener)
    }

    fun showFirstChargeGuide(x: Float, bean: GiftExtraTitleBean?, listener: FirstChargeGuideListener?) {
        if (bean?.first_charge_guide == null) {
            return
        }
        show(x, listener)
    }

    /** The follow guide, shown once. */
    fun showGuide(root: RelativeLayout?) {
        if (isGuideShown()) {
            return
        }
        if (show(0f, null)) {
            setGuideShown()
        }
    }

    fun onConfigurationChanged() {
        dismiss()
    }

    fun release() {
        dismiss()
        layer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        layer = null
        stub = null
    }

    private fun show(x: Float, listener: FirstChargeGuideListener?): Boolean {
        if (!enabled) {
            return false
        }
        val view = layer ?: createLayer() ?: return false
        this.listener = listener
        marker?.translationX = x
        view.visibility = View.VISIBLE
        listener?.onStart()
        return true
    }

    private fun dismiss() {
        val view = layer ?: return
        if (view.visibility != View.VISIBLE && !paused && !hiddenByRoom) {
            return
        }
        paused = false
        hiddenByRoom = false
        view.visibility = View.GONE
        val l = listener
        listener = null
        l?.onComplete()
    }

    private fun createLayer(): FrameLayout? {
        val stub = stub ?: return null
        val parent = stub.parent as? ViewGroup ?: return null
        val density = stub.resources.displayMetrics.density
        val view = FrameLayout(stub.context)
        view.setBackgroundColor(0x99000000.toInt())
        val mark = View(stub.context)
        mark.setBackgroundColor(0xFFFFC107.toInt())
        view.addView(mark, FrameLayout.LayoutParams((220 * density).toInt(), (48 * density).toInt(), Gravity.BOTTOM))
        view.setOnClickListener { dismiss() }
        parent.addView(view, parent.indexOfChild(stub), stub.layoutParams)
        layer = view
        marker = mark
        return view
    }

    companion object {
        private const val KEY_FOLLOW_GUIDE_SHOWN = "watches_guide_follow_shown"
        private const val KEY_ROOM_MARKED = "watches_guide_room_marked"
        private const val KEY_RESTORE_PENDING = "watches_guide_restore_pending"
        private const val KEY_CLEAR_SCREEN_SAVED = "watches_guide_clear_screen_saved"
        private const val KEY_MORE_ANCHOR_SHOWN = "watches_guide_more_anchor_shown"
        private const val KEY_VISIT_COUNT = "watches_guide_visit_count"

        /** Whether the follow guide was shown. */
        @JvmStatic
        fun isGuideShown(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_FOLLOW_GUIDE_SHOWN, false)

        @JvmStatic
        fun setGuideShown() {
            PreferenceManagerLite.putBooleanPref(KEY_FOLLOW_GUIDE_SHOWN, true)
        }

        /** Clears the shown flags of the guides (follow guide and room mark). */
        fun clearGuideFlags() {
            PreferenceManagerLite.removePref(KEY_FOLLOW_GUIDE_SHOWN)
            PreferenceManagerLite.removePref(KEY_ROOM_MARKED)
        }

        /** Clears the pending restore flag. */
        fun clearRestoreFlag() {
            PreferenceManagerLite.removePref(KEY_RESTORE_PENDING)
        }

        /** Marks the more-anchors guide as shown. */
        fun markMoreAnchorShown() {
            PreferenceManagerLite.putBooleanPref(KEY_MORE_ANCHOR_SHOWN, true)
        }

        /** Marks the cleared screen as restored. */
        fun markClearScreenRestored() {
            PreferenceManagerLite.putBooleanPref(KEY_CLEAR_SCREEN_SAVED, true)
        }

        /** Stores the visit count. */
        fun setVisitCount(value: Long) {
            PreferenceManagerLite.putLongPref(KEY_VISIT_COUNT, value)
        }

        /** The stored visit count (0 when none). */
        fun getVisitCount(): Long = PreferenceManagerLite.getLongPref(KEY_VISIT_COUNT, 0L)

        fun isRoomMarked(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_ROOM_MARKED, false)

        fun isRestorePending(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_RESTORE_PENDING, false)

        fun hasSavedClearScreen(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_CLEAR_SCREEN_SAVED, false)

        fun isMoreAnchorShown(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_MORE_ANCHOR_SHOWN, false)
    }

    // The game room (GameBase) shows the guide layer, hides it under a dialog and brings it back.
    private var hiddenByRoom = false

    fun show() {
        show(0f, null)
    }

    /** Hides the guide showing now without ending it; [resume] brings it back. */
    fun hide() {
        val view = layer ?: return
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            hiddenByRoom = true
        }
    }

    fun resume() {
        if (hiddenByRoom && enabled) {
            layer?.visibility = View.VISIBLE
        }
        hiddenByRoom = false
    }

    /** Closes the guide as its own end does (the room's guess dialog and list dismiss it). */
    fun dismissGuide() {
        dismiss()
    }

    private var paused = false

    /** Hides a showing guide while a dialog covers the room; [resumeGuide] brings it back. */
    fun pauseGuide() {
        val view = layer ?: return
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.INVISIBLE
            paused = true
        }
    }

    fun resumeGuide() {
        if (paused) {
            paused = false
            layer?.visibility = View.VISIBLE
        }
    }
}
