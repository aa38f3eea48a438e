/*
 * Declares no fields, so only its type sets it apart from other objects.
 */
package com.bralefen.dispatch

class CloseAllHalfPageEvent
