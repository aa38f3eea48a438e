/*
 * Holds the start parameters for a personal party, read from an intent. It also opens the end
 * screen once that party stops.
 */
package com.bralefen.detail.watch.personalparty

import android.app.Activity
import android.content.Intent
import com.bralefen.personparty.info.PersonalPartyCreateInfo

interface PersonalPartyCreateInfoHolder {
    /**
     * intent里面获取到发起个人会客的参数
     */
    fun getCreateInfo(): PersonalPartyCreateInfo?


    fun handleIntent(isNewIntent: Boolean, intent: Intent?, finish: () -> Unit)

    /**
     * 个播 下播 跳转个播结束页
     */
    fun launchFinishActivity(activity: Activity?, proomId: String?, startTime: Long)

}
