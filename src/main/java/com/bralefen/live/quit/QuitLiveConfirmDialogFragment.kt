package com.bralefen.live.quit

/**
 * The quit confirmation's contract with its host screen (QuitLiveConfirmDialogHailiaoFragment
 * calls it on the activity that implements it).
 */
class QuitLiveConfirmDialogFragment {
    interface OnFragmentInteractionListener {
        fun onCaptionClick()
        fun onQuitLive()
    }
}
