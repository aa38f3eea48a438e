/*
 * Declares an empty final class; it has no members and cannot be subclassed.
 */
package com.monitor.quality;

public final class QualityConstants {
}
