/*
 * Gson model holding the "text_list" array, null if the response omits it.
 */
package com.bralefen.picturecreate.viewmodel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AITexts(@SerializedName("text_list") val aiTexts: List<String>? = null)
