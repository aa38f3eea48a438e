/*
 * Declares an empty final class with no members at all.
 */
package com.bribenor.Detector;

public final class EmptyHolder {

}
