/*
 * Declares an empty final class with no fields or methods.
 */
package com.CybeNix.audio;

public final class AudioHelper {
}
