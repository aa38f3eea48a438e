/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.prinono.zego;

public final class LinkEmptyHolder {
}
