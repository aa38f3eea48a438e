/*
 * Declares an empty public class with no fields or methods.
 */
package com.bralefen.bean;

public class NotProguardInfo {
}
