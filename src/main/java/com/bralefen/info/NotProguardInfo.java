/*
 * Public class with no fields or methods.
 */
package com.bralefen.info;

public class NotProguardInfo {
}
