/*
 * Keeps the personal party creation info taken from the launching intent, and sets the shared
 * ProomStateGetter creating and active flags from it. handleIntent is the entry point. On an
 * ordinary intent it reads the parcelable extra, builds a host-role RtcJoinBean from its rtc part,
 * and raises both flags. On a new intent while info is held, it ends the party instead: it clears
 * the info and both flags, then calls finish. launchFinishActivity does anything only while info
 * is held, so callers must reach it before the info is cleared.
 */
package com.bralefen.detail.watch.personalparty

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.google.gson.Gson
import com.bralefen.personparty.activity.PersonalLiveFinishActivity
import com.bralefen.personparty.info.PersonalPartyCreateInfo
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.rtc.RTCClientRoleType
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.utils.LivingLog
import org.json.JSONObject

private const val TAG = "PersonalPartyCreateInfoManager"

class PersonalPartyCreateInfoManager : PersonalPartyCreateInfoHolder {

    /**
     * Stays null until handleIntent finds the extra; the other methods treat null as no personal
     * party in progress.
     */
    private var createInfo: PersonalPartyCreateInfo? = null

    // 是否已处理过关播上报
    @Volatile
    private var reported: Boolean = false



    /**
     * The reported flag is only ever set, never cleared, so only the first call that finds info
     * held gets past the check.
     */
    override fun launchFinishActivity(activity: Activity?, proomId: String?, startTime: Long) {
        LogManagerLite.getInstance().writeLog(
            TAG,
            "个播关播，isReport:$reported :个播信息:${getCreateInfo() != null}"
        )
        if (reported) {// 只响应一次
            return
        }

        if (getCreateInfo() == null) return
        LogManagerLite.getInstance().writeLog(TAG, "个播关播，${LivingLog.getDebugInfo()}")

        // This is set before the null checks below, so a call without a room id or an activity
        // still uses up the single report. handleIntent relies on this when it passes nulls.
        reported = true

        if (proomId.isNullOrEmpty() || activity == null) {
            LogManager.getInstance().writeLog(TAG, "guanbo mLiveFeed == null")
            return
        }
        val intent = Intent(activity, PersonalLiveFinishActivity::class.java)
        intent.putExtra("relateId", proomId)
        // livetime is in milliseconds and assumes startTime came from SystemClock.elapsedRealtime;
        // e.g. now 905000 and start 305000 give 600000, which is ten minutes.
        intent.putExtra("livetime", SystemClock.elapsedRealtime() - startTime)
        activity.startActivity(intent)
    }

    override fun getCreateInfo(): PersonalPartyCreateInfo? {
        return createInfo
    }

    fun setCreateInfo(createInfo: PersonalPartyCreateInfo?) {
        this.createInfo = createInfo
    }

    override fun handleIntent(
        isNewIntent: Boolean,
        intent: Intent?,
        finish: () -> Unit
    ) {
        // The null arguments make launchFinishActivity mark the party reported without opening a
        // screen; the info and both flags are then cleared before finish runs.
        if (isNewIntent && getCreateInfo() != null) {
            launchFinishActivity(null, null, 0)
            setCreateInfo(null)
            ProomStateGetter.setPersonalPartyCreating(false)
            ProomStateGetter.setPersonalPartyActive(false)
            finish()
            return
        }

        if (intent != null) {
            try {
                // This is overwritten on every non-null intent. If the extra is missing it becomes
                // null, and the flags below stay as they were.
                createInfo =
                    intent.getParcelableExtra<PersonalPartyCreateInfo?>(PersonPartyManager.personalInfoKey)
                createInfo?.apply {
                    if (rtc != null) {
                        try {
                            // rtc goes through Gson into a JSONObject because RtcJoinBean is built
                            // from one. A failure is only logged, and the info is kept.
                            link.rtcJoinBean = RtcJoinBean(JSONObject(Gson().toJson(rtc)))
                            link.rtcJoinBean.mRtcType = RTCClientRoleType.hostRole
                        } catch (t: Exception) {
                            LogManagerLite.getInstance().writeException(TAG, t)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // This also covers a repeat non-new call where an intent was given and still carried the
        // extra.
        if (getCreateInfo() != null) {
            ProomStateGetter.setPersonalPartyCreating(true)
            ProomStateGetter.setPersonalPartyActive(true)
        }
    }

    companion object
}
