/*
 * Turns an RN permission name into an Android permission, requests it against the current activity
 * through PermissionManager, and resolves the promise with a JSON RNRequestPermissionResult. Any
 * unrecognized name rejects with code "-1". If there is no current activity, the promise resolves
 * with a plain boolean false rather than JSON, so callers can receive two result shapes.
 */
package com.bralefen.base.rn.calculator

import android.Manifest

import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.BaseApplication
import com.bralefen.base.permission.PermissionManager
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.finish.NewLiveFinishActivity

/**
 * 【text】(业务说明：RN 申请系统权限)
 */
class RNRequestPermission : ICalculatorMethod {

    /**
     * Only "location" maps to a permission; null or any other string returns null.
     */
    private fun toAndroidPermission(permission: String?): String? {
        return when (permission) {
            "location" -> Manifest.permission.ACCESS_FINE_LOCATION

            else -> null
        }
    }

    override fun callMethod(
        methodName: String,
        args: String?,
        promise: Promise?
    ) {
        val params = JSONUtils.fromJson(RNRequestPermissionArg::class.java, args)
        // A null parse result also ends up as a null permission here and takes the reject branch.
        val permission = toAndroidPermission(params?.permission)
        val localPermission = permission
        if (localPermission == null) {
            promise?.reject("-1", "no permission name")
            return
        }
        val cur = BaseApplication.getInstance().weakCurrentActivity
        if (cur == null) {
            promise?.resolve(false)
            return
        }
        // The callback captures cur and localPermission, and each of its two branches resolves the
        // promise exactly once.
        PermissionManager().requestPermission(cur, localPermission, object : PermissionManager.PermissionRequstCallBack() {
            override fun onSuccess() {
                promise?.resolve(
                    JSONUtils.toJson(
                        RNRequestPermissionResult(
                            success = true,
                            permission = localPermission,
                        )
                    )
                )
            }

            override fun onFail() {
                promise?.resolve(
                    JSONUtils.toJson(
                        RNRequestPermissionResult(
                            success = false,
                            permission = localPermission,
                        )
                    )
                )
                // The failure path resolves first and then shows a dialog asking the user to
                // enable location; its text fits because location is the only mapped permission.
                NewLiveFinishActivity.showPermissionDialog(
                    cur,
                    "无法开启定位",
                    "请开启改手机定位权限",
                    "去开启"
                )
            }
        })
    }
}
