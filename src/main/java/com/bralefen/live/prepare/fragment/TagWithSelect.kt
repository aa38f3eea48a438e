/*
 * Holds a tag's optional text and whether it is selected.
 */
package com.bralefen.live.prepare.fragment

data class TagWithSelect(val text: String? = null, val isSelected: Boolean = false)
