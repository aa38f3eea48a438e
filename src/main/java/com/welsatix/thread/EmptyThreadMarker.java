/*
 * Declares a final class with no fields or methods of its own.
 */
package com.welsatix.thread;

public final class EmptyThreadMarker {

}
