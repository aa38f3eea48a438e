/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorriro.bribenor;

public final class Marker {}
