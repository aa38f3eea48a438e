/*
 * Sealed root type for the rows shown in the joined club list.
 */
package com.bralefen.bossclub.joined

sealed class JoinedItem {
}
