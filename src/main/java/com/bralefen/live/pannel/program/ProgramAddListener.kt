package com.bralefen.live.pannel.program

import com.bralefen.network.HttpError
import com.bralefen.network.Request.HttpParseBean
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

/**
 * Hears the answer to the panel's "add program" request. Once the program is added the panel's
 * list is fetched again and shown, and the panel's listener gets it, as after an update; a failure
 * shows the server's message.
 */
class ProgramAddListener(private val panel: ProgramListPanelView) : JsonRequestListener {
    override fun onResponse(response: JSONObject?) {
        HttpParseBean.parseBaseBean(response.toString(), ProgramItem::class.java)
        ProgramManager.getInstance().fetchProgramTemplates(object : ModelRequestListener<ProgramData> {
            override fun onAsyncResponse(bean: ProgramData?) {
            }

            override fun onResponse(response: ProgramData?) {
                panel.listener?.onProgramsUpdated(response)
                panel.setPrograms(response?.list)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: ProgramData?) {
                ToastUtils.showToast(panel.context, msg)
            }
        })
    }

    override fun onFailure(e: HttpError?, errno: Int, msg: String?, error: JSONObject?) {
        ToastUtils.showToast(panel.context, msg)
    }
}
