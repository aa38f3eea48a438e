/*
 * Declares a final class with no members, all warnings suppressed.
 */
package com.welsatix.image;

@SuppressWarnings("all")
public final class ImageConstants {
}
