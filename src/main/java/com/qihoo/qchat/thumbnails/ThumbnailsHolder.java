/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.qihoo.qchat.thumbnails;

public final class ThumbnailsHolder {
}
