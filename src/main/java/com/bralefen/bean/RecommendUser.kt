/*
 * Holds one recommended user, filled from JSON by fromJSON, and throttles exposure reports:
 * reportExposure stamps the current time, and isAllowReport permits another report only once more
 * than ten seconds have passed since that stamp.
 */
package com.bralefen.bean

import android.os.Parcel
import android.os.Parcelable

import com.engine.gson.Ignore

import org.json.JSONObject

class RecommendUser : Parcelable{
    var avatar:String? = null
    var nickname:String? = null
    var uid:String? = null
    var reason:String? = null
    var followed:Boolean = false//true 已关注
    var prid:String? = null
    var prname:String? = null
    var liveid:String? = null
    var isCollect:Boolean?=true
    var living:Int?=0
    var firstSource:String? = null
    var secondSource:String? = null

    var rankNum:Int = 0

    /*距上次曝光上报超过10秒才允许再次上报*/
    fun isAllowReport():Boolean{
        // reportTime starts at 0, so the first check passes; after a report at 1000 ms, a check at
        // 11000 ms gives false and one at 11001 ms gives true.
        return System.currentTimeMillis() - reportTime > 10000L
    }

    fun reportExposure(){
        reportTime = System.currentTimeMillis()
    }

    @Ignore
    var reportTime:Long = 0

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest:Parcel, flags:Int) {
    }

    constructor()
    constructor(source:Parcel) {
    }

    companion object {
        /**
         * A null object gives null; missing string keys come back from optString as empty strings,
         * and a missing isCollect becomes false, replacing the field's true default. firstSource,
         * secondSource and rankNum are not set here.
         */
        fun fromJSON(jsonObject: JSONObject?): RecommendUser? {
            if(jsonObject == null)return null
            return RecommendUser().also {
                it.nickname = jsonObject.optString("nickname")
                it.uid = jsonObject.optString("uid")
                it.reason = jsonObject.optString("reason")
                it.avatar = jsonObject.optString("avatar")
                it.followed = jsonObject.optBoolean("followed")
                it.prid = jsonObject.optString("prid")
                it.prname = jsonObject.optString("prname")
                it.liveid = jsonObject.optString("liveid")
                it.isCollect = jsonObject.optBoolean("isCollect")
                it.living = jsonObject.optInt("living")
            }
        }

        @JvmField
        val CREATOR : Parcelable.Creator<RecommendUser> = object : Parcelable.Creator<RecommendUser> {
            override fun createFromParcel(source:Parcel): RecommendUser {
                return RecommendUser(source)
            }

            override fun newArray(size:Int): Array<RecommendUser?> {
                return arrayOfNulls(size)
            }
        }
    }

}
