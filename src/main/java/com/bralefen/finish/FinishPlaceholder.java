/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.bralefen.finish;

public final class FinishPlaceholder {
}
