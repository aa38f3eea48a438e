package com.bralefen.detail.refactor.dialog;

/**
 * Told which button of the room's top-right "more" dialog was pressed.
 */
public interface IRightTopMoreBtnListener {
    default void onItemClick(int index) {
    }
}
