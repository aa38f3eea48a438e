/*
 * Names why a crop mapping failed; invalid input is the only reason.
 */
package com.bralefen.dynamicavatar.editor.preview

internal enum class CropMappingFailureReason { InvalidInput }
