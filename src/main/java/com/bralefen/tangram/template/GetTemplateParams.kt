/*
 * Identifies a template set by key, gives the URL to download it from, and says whether that
 * download is a zip archive (true by default).
 */
package com.bralefen.tangram.template

import androidx.annotation.Keep

@Keep
data class GetTemplateParams(val key: String, val url: String, val isZip: Boolean = true)
