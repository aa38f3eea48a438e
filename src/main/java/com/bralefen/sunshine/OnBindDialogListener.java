/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.bralefen.sunshine;

public interface OnBindDialogListener {
    void onBindDialogAction();
}
