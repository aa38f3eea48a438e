/*
 * Chooses the action for each dialog show request, and remembers a started fragment add so later
 * requests are ignored until onFragmentAddCommitted or reset.
 */
package com.bralefen.musicplayer.fragment

internal class MusicRNDialogShowGate {
    private var showTransactionPending = false

    fun onShowRequested(
        isAdded: Boolean,
        hasDialog: Boolean,
        dialogIsShowing: Boolean,
        hasDifferentFragmentWithTag: Boolean,
    ): MusicRNDialogShowAction {
        // These checks come first, so they override hasDialog and isAdded.
        if (dialogIsShowing || showTransactionPending || hasDifferentFragmentWithTag) {
            return MusicRNDialogShowAction.Ignore
        }
        if (hasDialog) {
            return MusicRNDialogShowAction.ShowExistingDialog
        }
        if (isAdded) {
            return MusicRNDialogShowAction.Ignore
        }
        // Blocks a second request arriving before the commit.
        showTransactionPending = true
        return MusicRNDialogShowAction.StartFragmentTransaction
    }

    fun onFragmentAddCommitted() {
        showTransactionPending = false
    }

    fun reset() {
        showTransactionPending = false
    }
}
