/*
 * Declares an empty final class with no fields or methods.
 */
package com.qihoo.qchatkit.manager;

public final class ManagerMarker {
}
