package com.bralefen.pk.competition.views;

/** Taps on the PK dialog top bar's back and close buttons. */
public interface PkDialogTopBar$DialogTopbarCallback {
    void onBackClick();

    void onCloseClick();
}
