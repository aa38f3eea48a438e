/*
 * Declares an empty final class with all compiler warnings suppressed.
 */
package com.qihoo.qchatkit.dialog;

@SuppressWarnings("all")
public final class DialogPlaceholderB {
}
