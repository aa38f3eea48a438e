package com.bralefen.pk.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.json.JSONObject

/**
 * The multi-PK group's link state: the parameters of the last link the viewer asked to begin
 * (status 1 begins one, with its mode and mode settings) for the room's link views to send.
 */
class MultiPkViewModel : ViewModel() {

    val beginLinkParams = MutableLiveData<JSONObject>()

    fun beginLink(params: JSONObject) {
        beginLinkParams.value = params
    }

    /** Whether the last link asked for is begun (status 1). */
    fun isLinking(): Boolean = beginLinkParams.value?.optInt("status") == 1

    /** The link's member list as the room's H5 page last synced it. */
    val memberList = MutableLiveData<org.json.JSONArray>()

    fun updateList(list: org.json.JSONArray?) {
        memberList.postValue(list)
    }
}
