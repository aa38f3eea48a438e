/*
 * Declares an empty final class with no fields or methods.
 */
package com.welsatix.utils;

final public class UtilsPlaceholder {


}
