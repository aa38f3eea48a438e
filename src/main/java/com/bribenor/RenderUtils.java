/*
 * Declares an empty final class that has no fields, methods or constructors.
 */
package com.bribenor;

public final class RenderUtils {
}
