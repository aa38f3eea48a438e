/*
 * Declares an empty final class with no members, which cannot be subclassed.
 */
package com.CybeNix.utils;

public final class HJUtils {
}
