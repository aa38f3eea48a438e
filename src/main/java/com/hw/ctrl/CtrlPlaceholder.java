/*
 * Declares an empty final class with no fields or methods.
 */
package com.hw.ctrl;

public final class CtrlPlaceholder {
}
