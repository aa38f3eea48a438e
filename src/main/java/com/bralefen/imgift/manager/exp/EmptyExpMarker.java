/*
 * Declares a final class with no fields or methods.
 */
package com.bralefen.imgift.manager.exp;

public final class EmptyExpMarker {
}
