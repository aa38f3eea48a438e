/*
 * Drives a seat's mute button: icon sources come from props, the seat user from the "seatInfo"
 * binding, and an optional LinkControlBean is built from a ProomUser. createRenderView keeps its
 * renderer so that later changes can be pushed to it through bindUser and refreshMuteIcon. Before
 * the renderer exists, those pushes are skipped because the reference is still null.
 */
package com.bralefen.dylayout.virtual.views

import com.engine.utils.JSONUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.dylayout.render.DyMuteButtonRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.proom.ProomStateUtils
import com.bralefen.proom.bean.ProomUser
import org.json.JSONObject

class DyMuteButtonView(dyContext: DyContext, jsonObject: JSONObject) : DyBaseView(
    dyContext,
    jsonObject
) {

    private var onSrc: String = ""
    private var offSrc: String = ""
    var seatUser: ProomUser? = null
        private set
    var slotIndex: Int = 0
    private var renderView5: DyMuteButtonRenderView? = null


    var linkControl: LinkControlBean? = null
        private set

    override fun createRenderView(): IRenderView? {
        val renderView5 = DyMuteButtonRenderView(getDyContext(), this, getParentView())
        this.renderView5 = renderView5
        return renderView5
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        onSrc = propJson.optString("onSrc", "")
        offSrc = propJson.optString("offSrc", "")
    }

    override fun onPropChanged(propName: String, value: String?) {
        super.onPropChanged(propName, value)
        when (propName) {
            "seatInfo" -> {//麦位信息
                // Null or empty text leaves seatUser unchanged. Otherwise seatUser takes whatever
                // fromJson returns, and the renderer is bound only for a non-null result.
                if (value?.length ?: 0 > 0) {
                    val seatInfo = value?.let { JSONUtils.fromJson(ProomUser::class.java, it) }
                    seatUser = seatInfo
                    if (seatInfo != null) {
                        renderView5?.bindUser(seatInfo)
                    }
                }
            }
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        // parseProps runs again on the partial update, so onSrc or offSrc absent from propJson
        // resets to "". For example, {"onSrc":"a"} sets onSrc to "a" and clears offSrc.
        parseProps(propJson)
        renderView5?.refreshMuteIcon()
    }

    /**
     * A puser without user clears linkControl and skips the renderer. Otherwise the bean takes its
     * live id and proom id from DyContext's live info, and the renderer is bound to puser.
     */
    fun updateLinkControl(video: Int, zoom: Boolean, bigger: Boolean, puser: ProomUser) {
        if (puser.user != null) {
            linkControl = createLinkControl(video, zoom, bigger, puser, getDyContext().getLiveInfo().getLiveId(), getDyContext().getLiveInfo().getProomId())
        } else {
            linkControl = null
        }
        if (linkControl != null) {
            renderView5?.bindUser(puser)
        }
    }

    fun getOnSrc(): String {
        return onSrc
    }

    fun getOffSrc(): String {
        return offSrc
    }

    companion object {

        fun createLinkControl(
            video: Int,
            zoom: Boolean,
            bigger: Boolean,
            puser: ProomUser,
            liveId: String?,
            proomId: String?
        ): LinkControlBean {
            val linkControlBean = LinkControlBean()
            linkControlBean.flags = puser.av_flags
            linkControlBean.mode = puser.mode
            linkControlBean.linkid = puser.link_id
            // Falls back to "" when puser has no user.
            linkControlBean.uid = puser.user?.uid ?: ""
            linkControlBean.liveid = liveId
            linkControlBean.proomId = proomId
            linkControlBean.zoomable = zoom
            linkControlBean.bigger = bigger
            // radio is the inverse of ProomStateUtils.isVideoOn for the given video code.
            linkControlBean.radio = !ProomStateUtils.isVideoOn(video)
            return linkControlBean
        }
    }
}
