package com.bralefen.guard.dialog

import com.bralefen.manager.PreferenceManagerLite

/**
 * Whether the guard panel runs in its compact mode (a fixed-height page with the pay-mode tabs):
 * a preference of that name, off by default.
 */
fun isCompactMode(): Boolean = PreferenceManagerLite.getBooleanPref("guard_compact_mode", false)
