package com.bralefen.pk.competition.views;

/**
 * Taps on the PK dialog top bar: back, close (the dialogs that name it onCloseRequested get it
 * under that name), and the rules (the help button and the right text).
 */
public interface PkDialogTopBar$DialogTopbarCallback {
    default void onBackClick() {
    }

    default void onCloseClick() {
        onCloseRequested();
    }

    default void onCloseRequested() {
    }

    default void showRules() {
    }
}
