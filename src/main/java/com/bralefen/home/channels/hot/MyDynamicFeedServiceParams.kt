/*
 * Fills the request map from the arguments and always adds privacy and repost as Y.
 */
package com.bralefen.home.channels.hot

import com.bralefen.kotlin.Params

data class MyDynamicFeedServiceParams(val num: String, val offset:String?, val uid: String):Params(){

    init {
        map["num"] = num
        map["uid"] = uid
        map["privacy"] = "Y"
        map["repost"] = "Y"
        // A null or empty offset sends no offset key at all.
        if(!offset.isNullOrEmpty()){
            map["offset"] = offset
        }
    }

}
