package com.bralefen.knightgroup.fragment.anchor.top

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.knightgroup.NetManagerUtils
import com.bralefen.knightgroup.fragment.anchor.search.SealedAnchorSearch
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

/**
 * The knight group's top (favourite) anchors that the anchor search adds to: at most
 * [MAX_ANCHORS]; an anchor is added once the server (KnightGroup/addTopAnchor) accepts it, and a
 * refusal is reported through [topAnchorFailure] until the screen has shown it.
 */
class KnightTopAnchorViewModel : ViewModel() {

    private val topAnchors = MutableLiveData<List<SealedAnchor>>(emptyList())

    val topAnchorFailure = MutableLiveData<TopAnchorFailure?>()

    fun getTopAnchors(): LiveData<List<SealedAnchor>> = topAnchors

    fun isAnchorsFull(): Boolean = (topAnchors.value?.size ?: 0) >= MAX_ANCHORS

    fun addAnchor(anchor: SealedAnchorSearch) {
        NetManagerUtils.addTopAnchor(anchor.id, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(response: BaseBean?) {}

            override fun onResponse(response: BaseBean?) {
                val list = topAnchors.value.orEmpty()
                if (list.none { (it as? TopAnchor)?.id == anchor.id }) {
                    topAnchors.value = list + TopAnchor(anchor.id)
                }
            }

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                topAnchorFailure.value =
                    AddFailure(if (msg.isNullOrEmpty()) Failure.ServerError() else Failure.MsgFailure(msg))
            }
        })
    }

    /** The screen has shown the failure. */
    fun onFailureHandled() {
        topAnchorFailure.value = null
    }

    companion object {
        const val MAX_ANCHORS = 3
    }
}
