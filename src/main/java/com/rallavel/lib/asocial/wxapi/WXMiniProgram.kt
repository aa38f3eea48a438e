package com.rallavel.lib.asocial.wxapi

import com.bralefen.env.AppEnvLite
import com.rallavel.lib.asocial.constant.Config
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Opens a WeChat mini program (a pay page) through the WeChat app. */
object WXMiniProgram {
    private fun api(): IWXAPI = WXAPIFactory.createWXAPI(AppEnvLite.getContext(), Config.WX_APP_ID, false)

    fun isWXAppInstalled(): Boolean = api().isWXAppInstalled

    /** The result comes back as a WXLaunchMiniProgram.Resp on the event bus. */
    fun launchMiniProgram(path: String?, userName: String?, miniProgramType: Int) {
        val api = api()
        api.registerApp(Config.WX_APP_ID)
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = miniProgramType
        api.sendReq(req)
    }
}
