/*
 * Carries the three string lists read from the talent_tag, dressing_tag and character_tag keys,
 * parcelable alongside AnchorSet.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.ArrayList

/**
 * The lists are typed non-null, yet Gson's reflection can still leave one null when its key is
 * absent.
 */
@Keep
@Parcelize
data class AnchorTag(
    @SerializedName("talent_tag")
    val talentTag: ArrayList<String>,
    @SerializedName("dressing_tag")
    val dressingTag: ArrayList<String>,
    @SerializedName("character_tag")
    val characterTag: ArrayList<String>,
) : Parcelable
