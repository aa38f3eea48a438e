/*
 * Sealed base type for joined-list entries; subclasses must share this package and module.
 */
package com.bralefen.fansgroup.joined

sealed class JoinedItem
