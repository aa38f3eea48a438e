/*
 * Describes one PAG animation to play: source url, action, position and size, layering, repeat and
 * scale settings, a callback name, and image and text replacements. It is filled either from an
 * event JSON object through parse or from a Parcel; the parcel carries only the scalar fields, so
 * a parcelled copy arrives with empty images and texts lists.
 */
package com.bralefen.h5plugin.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.comment.Pag
import org.json.JSONObject

class PlayPagData() : Parcelable {
    var images: MutableList<Pag.Image> = mutableListOf()
    var texts: MutableList<Pag.Text> = mutableListOf()
    var id: Int = 0
    var url: String? = null
    var pagAction: Int = 0
    var left: Double = 0.0
    var top: Double = 0.0
    var width: Double = 0.0
    var height: Double = 0.0
    var zIndex: Int = 0
    var repeatCount: Int = 0
    var callBack: String? = null
    var renderMode: String? = null
    var scaleMode: Int = 2

    var method: Int = 1

    var weight: Int = 0

    /**
     * Reads the scalars in exactly the order writeToParcel writes them; any new field must be
     * added at the same position in both.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        url = parcel.readString()
        pagAction = parcel.readInt()
        left = parcel.readDouble()
        top = parcel.readDouble()
        width = parcel.readDouble()
        height = parcel.readDouble()
        zIndex = parcel.readInt()
        repeatCount = parcel.readInt()
        callBack = parcel.readString()
        renderMode = parcel.readString()
        scaleMode = parcel.readInt()
        method = parcel.readInt()
        weight = parcel.readInt()
    }

    /**
     * Fills this object from one PAG event JSON object; returns false if parsing fails.
     */
    fun parse(json: JSONObject, callBack: String?): Boolean {
        try {
            // Missing keys fall back to opt defaults: 0 for ints, an empty string for strings and
            // NaN for doubles, so absent width or height become NaN. For example
            // {"id":3,"action":1} ends with id 3, pagAction 1, method 1, weight 1, repeatCount 1
            // and scaleMode 2.
            id = json.optInt("id")
            url = json.optString("url")
            pagAction = json.optInt("action")
            width = json.optDouble("width")
            height = json.optDouble("height")
            renderMode = json.optString("renderMode")
            method = json.optInt("method", 1)
            // Weight defaults to 1 here although the field starts at 0, so a parsed object without
            // weight differs from a freshly constructed one.
            weight = json.optInt("weight", 1)

            val position = json.optJSONObject("position")
            // Without a position object, left and top keep whatever values they already held; with
            // one that lacks the keys, they become NaN.
            if (position != null) {
                try {
                    left = position.optDouble("left")
                    top = position.optDouble("top")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            scaleMode = json.optInt("scaleMode", 2)
            zIndex = json.optInt("zIndex")
            repeatCount = json.optInt("repeatCount", 1)

            this.callBack = callBack

            val imagesArray = json.optJSONArray("images")
            // Entries are appended without clearing the list, so parsing twice into the same
            // object accumulates images; non-object entries are skipped.
            if (imagesArray != null) {
                for (i in 0 until imagesArray.length()) {
                    val obj = imagesArray.optJSONObject(i) ?: continue
                    val image = Pag.Image()
                    image.image = obj.optString("image")
                    image.index = obj.optInt("index")
                    image.circle = obj.optBoolean("circle", false)
                    images.add(image)
                }
            }

            val textsArray = json.optJSONArray("texts")
            if (textsArray != null) {
                for (i in 0 until textsArray.length()) {
                    val obj = textsArray.optJSONObject(i) ?: continue
                    val text = Pag.Text()
                    text.text = obj.optString("text")
                    text.index = obj.optInt("index")
                    text.fontKey = obj.optString("fontKey")
                    texts.add(text)
                }
            }

            // False is returned only when a step above throws; missing or mistyped keys fall back
            // to defaults instead.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(url)
        parcel.writeInt(pagAction)
        parcel.writeDouble(left)
        parcel.writeDouble(top)
        parcel.writeDouble(width)
        parcel.writeDouble(height)
        parcel.writeInt(zIndex)
        parcel.writeInt(repeatCount)
        parcel.writeString(callBack)
        parcel.writeString(renderMode)
        parcel.writeInt(scaleMode)
        parcel.writeInt(method)
        parcel.writeInt(weight)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayPagData> {
        override fun createFromParcel(parcel: Parcel): PlayPagData {
            return PlayPagData(parcel)
        }

        override fun newArray(size: Int): Array<PlayPagData?> {
            return arrayOfNulls(size)
        }
    }


}
