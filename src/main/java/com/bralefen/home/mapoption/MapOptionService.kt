/*
 * Declares an empty interface with no members.
 */
package com.bralefen.home.mapoption

interface MapOptionService {
}
