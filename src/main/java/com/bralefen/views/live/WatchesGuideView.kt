package com.bralefen.views.live

import com.bralefen.manager.PreferenceManagerLite

/**
 * Guide flags of the watch room, kept in the app's preferences: whether the follow guide was
 * shown, and the older feature-guide state (visit count and four flags) that
 * detail.watch.live.guide.WatchesGuideLegacyState reads through the companion.
 */
class WatchesGuideView {

    /** Told when a guide shown through this view has ended. */
    interface FirstChargeGuideListener {
        fun onComplete()
    }

    companion object a {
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
        fun l() {
            PreferenceManagerLite.removePref(KEY_FOLLOW_GUIDE_SHOWN)
            PreferenceManagerLite.removePref(KEY_ROOM_MARKED)
        }

        /** Clears the pending restore flag. */
        fun h() {
            PreferenceManagerLite.removePref(KEY_RESTORE_PENDING)
        }

        /** Marks the more-anchors guide as shown. */
        fun g() {
            PreferenceManagerLite.putBooleanPref(KEY_MORE_ANCHOR_SHOWN, true)
        }

        /** Marks the cleared screen as restored. */
        fun k() {
            PreferenceManagerLite.putBooleanPref(KEY_CLEAR_SCREEN_SAVED, true)
        }

        /** Stores the visit count. */
        fun i(value: Long) {
            PreferenceManagerLite.putLongPref(KEY_VISIT_COUNT, value)
        }

        /** The stored visit count (0 when none). */
        fun a(): Long = PreferenceManagerLite.getLongPref(KEY_VISIT_COUNT, 0L)

        fun d(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_ROOM_MARKED, false)

        fun f(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_RESTORE_PENDING, false)

        fun c(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_CLEAR_SCREEN_SAVED, false)

        fun e(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_MORE_ANCHOR_SHOWN, false)
    }
}
