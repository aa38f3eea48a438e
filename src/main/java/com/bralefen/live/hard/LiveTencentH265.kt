/*
 * Turns a cloud-control JSON payload into stored H.265 settings, which the getters read back from
 * preferences. applyControl always saves the bitrate and VBV factors. Only when enable is 1 does
 * it go on to refresh the stored license, record the SEI and CPU-usage flags, and set
 * tencent_h265_enable in a fixed order: uid blacklist, then uid whitelist, then SDK level with the
 * device lists. When nothing has been stored, the getters return false, 0.7, 1.3 or the bundled
 * certificate. The object fields hold the last computed flags, but the getters read preferences,
 * not these fields.
 */
package com.bralefen.live.hard

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.engine.logfile.LogManagerLite
import com.bralefen.cloudcontrol.BlackWhiteList
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.MD5Util
import java.util.Locale
import org.json.JSONObject

object LiveTencentH265 {
    private const val tag = "LiveTencentH265"

    /**
     * The device-list flags are assigned on every applyControl call that gets past the switch
     * check. With an empty list their flag is false.
     */
    private var blackListEnabled = false
    private var whiteListEnabled = false
    /**
     * blackUidHit and whiteUidHit hold the uid-suffix matches from the last applyControl that got
     * past the switch check; a blacklist hit outranks a whitelist hit.
     */
    private var blackUidHit = false
    private var whiteUidHit = false
    /**
     * seiEnabled and cpuUsageWhiteEnabled mirror what applyControl writes to their preferences;
     * when enable is not 1 they and their preferences keep their earlier values.
     */
    private var seiEnabled = false
    private var cpuUsageWhiteEnabled = false

    /**
     * Reads the switch that applyControl last wrote and logs it on every call; it is false until a
     * payload with enable 1 leads to a true write.
     */
    fun isH265Enabled(): Boolean {
        val enable = PreferenceManagerLite.getBooleanPref(
            "tencent_h265_enable", false)
        LogManagerLite.getInstance().log(tag, "getEnable=${enable}")
        return enable
    }

    fun isCpuUsageWhiteEnabled(): Boolean {
        val enableCpu = PreferenceManagerLite.getBooleanPref(
            "adaptive_cpu_usage_white_list", false)
        LogManagerLite.getInstance().log(tag, "getEnableCpu=${enableCpu}")
        return enableCpu
    }

    fun isSeiEnabled(): Boolean {
        val sei = PreferenceManagerLite.getBooleanPref("tencent_uid_white_sei", false)
        LogManagerLite.getInstance().log(tag, "getEnableSei=${sei}")
        return sei
    }

    /**
     * Returns the license stored by applyControl, or the bundled certificate below when none has
     * been saved yet.
     */
    fun getLicense(): String {
        return PreferenceManagerLite.getString(
            "tencent_h265_license_str", licenseCertificate)
    }

    /**
     * The defaults 0.7 and 1.3 match the JSON defaults in applyControl, so a missing key and an
     * unset preference yield the same factor.
     */
    fun getBitrateFactor(): Float {
        return PreferenceManagerLite.getFloatPref("tencent_h265_bitrate_factor", 0.7f)
    }

    fun getVbvMaxFactor(): Float {
        return PreferenceManagerLite.getFloatPref("tencent_h265_vbv_max_factor", 1.3f)
    }

    /**
     * Fallback for getLicense only; applyControl never stores it, so its md5 comparison uses the
     * stored string, not this constant.
     */
    private const val licenseCertificate = "-----BEGIN CERTIFICATE-----\n" +
            "MIIHljCCBX6gAwIBAgIUOiNe1jNPiWtL2lklXJaJZjh7XJIwDQYJKoZIhvcNAQEL\n" +
            "BQAwgZYxCzAJBgNVBAYTAkNOMRswGQYDVQQIDBJHdWFuZ2RvbmcgUHJvdmluY2Ux\n" +
            "ETAPBgNVBAcMCFNoZW56aGVuMTowOAYDVQQKDDFTaGVuemhlbiBUZW5jZW50IENv\n" +
            "bXB1dGVyIFN5c3RlbXMgQ29tcGFueSBMaW1pdGVkMRswGQYDVQQDDBIqLnRlbmNl\n" +
            "bnRjbG91ZC5jb20wHhcNMjYwMzI2MTE1MjAwWhcNMjcwMzMxMTE1MjAwWjCBmzEL\n" +
            "MAkGA1UEBhMCQ04xGzAZBgNVBAgMEkd1YW5nZG9uZyBQcm92aW5jZTERMA8GA1UE\n" +
            "BwwIU2hlbnpoZW4xOjA4BgNVBAoMMVNoZW56aGVuIFRlbmNlbnQgQ29tcHV0ZXIg\n" +
            "U3lzdGVtcyBDb21wYW55IExpbWl0ZWQxIDAeBgNVBAMMF3RzY3Nkay50ZW5jZW50\n" +
            "Y2xvdWQuY29tMIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA1ppwMNW/\n" +
            "9oL3vhjhUne0MQss++qofuhWSG9M1TxPinr2P6H/71BspEJxzdXVU14cimfN8eB7\n" +
            "M/0pCgiPCIBmqnijftAZxzXffGBPI0gdBcQOABGOu2mglaZ/sXzpKnyrxv2xKe8u\n" +
            "82zafiQvKmi9yHx1SvHBDwAKeIqvrkUzhjxepmQHvkpaQUpN6Dam/hHMle67FKAk\n" +
            "yeyo1D8pxHAN/X08/6oDxw7QafyxVkBwIFl9082IsNoRPx00duaZX0n4anB/mCi7\n" +
            "wB2rjDqAvXUa/Hgv1RYhpUbtSoqj2XDRiLPtqdZOJXzQuqgrT3FsGRiOnMIB+vFB\n" +
            "9YGl6Pfz2tghGY+J1fYOIPrh/CHzY+qpVH7kEyh/WHa6I5CP8IXt/uVcPXzdxjjn\n" +
            "dpm2EZqQ+pMGsPUWZklTBmMvaSG57zsKq0gLQCFoyhXN1LjaDiR52e99reLYeBfs\n" +
            "szUvAdsHrj5hckrJ1XQWgWSB6Bgc/70mYUDj/0SwFHHkselQdIKPaUgZmc5JKj4u\n" +
            "tdOvpQLbpEvV1Smjdita28rngJWVJTIQG4TIBHkESPynhjxg+nh/UUY7lqQEgVkI\n" +
            "zFgs+zgC+m+2D/++xGvD56lLenRFKpiPyyxGTcosE+6UtdbdBULi6fo+Kc8hR2C8\n" +
            "HGVMbHY0hrYsoK85EgAM4gWXWT9pCzBPZ3ECAwEAAaOCAdMwggHPMAkGA1UdEwQC\n" +
            "MAAwCwYDVR0PBAQDAgXgMBMGA1UdJQQMMAoGCCsGAQUFBwMCMIG9BgNVHSAEgbUw\n" +
            "gbIwga8GAyoDBDCBpzAsBggrBgEFBQcCARYgMDcyMTdiMGEwZDI5MTM1MWQxNWNk\n" +
            "NTJhM2VhNzA4NDAwHwYIKwYBBQUHAgEWE2NvbS5odWFqaWFvLnNlZWRpbmcwQAYI\n" +
            "KwYBBQUHAgEWNHNka2lkPWNvbS50ZW5jZW50Lm1wczp0c2NzZGstY2xpZW50JnZl\n" +
            "cnNpb249c3RhbmRhcmQwFAYIKwYBBQUHAgEWCDI0NDczNWRhMB0GA1UdDgQWBBQM\n" +
            "dmZtwCV4fKRe6+AIjpE4DU+i4TCBwAYDVR0jBIG4MIG1oYGcpIGZMIGWMQswCQYD\n" +
            "VQQGEwJDTjEbMBkGA1UECAwSR3Vhbmdkb25nIFByb3ZpbmNlMREwDwYDVQQHDAhT\n" +
            "aGVuemhlbjE6MDgGA1UECgwxU2hlbnpoZW4gVGVuY2VudCBDb21wdXRlciBTeXN0\n" +
            "ZW1zIENvbXBhbnkgTGltaXRlZDEbMBkGA1UEAwwSKi50ZW5jZW50Y2xvdWQuY29t\n" +
            "ghQ/rp06fsubeA6/lgHKqDDYqpMe8DANBgkqhkiG9w0BAQsFAAOCAgEAWftMZ+Ll\n" +
            "NQV0fh6ZWN8FhnMAvG3POOIr7bGSC+xydjoTxIMPuyJs33i5h1wWLFtW3mVzikN3\n" +
            "+d3IAjJGKh+9XreZ7uUA1y3BBFDv5pip2l/tFww3H39vB4D7ByHZYl2bc5Qq70yc\n" +
            "fabSZpIJ8yP9LjDMpLo9H/Sse9/8akqe9p/lJ3SXO5/M1mL63za7eFn7abt7rame\n" +
            "aPy4TERT/bFgL2J86WYP79mejESzJ0GHy2W/RcbD07qRbb4O6Sa6Q5XiuPLMP+ez\n" +
            "asxygDoIHwHJmdscukKZH9hGV5TOXgMT+3uHj4tNK7UAQfb3MezPyvxK19KEPUsN\n" +
            "mnxmybypbgLTbwgDcdXKaQ07l1mipmRs3cHZNfQkICfLlcZi2+F7J6ldnSlgKCfZ\n" +
            "GmO5iKwociQzKBUKpmrROF7ENdu/nH/4dhvoYHfnQ2OlNmNYJtNT37DtqW3wXNis\n" +
            "SGrGLvEvdXio7yrMYDpc3UW8pbLtZevJclJ15SXDWSSClW4BsqyOScePxnaLG024\n" +
            "fr1yKqcOXr0nB13a12RYNlJRAJ9BVxayMlXIO4+MRhINfMXHfeUhi52G7n3U3Wcq\n" +
            "nMOWH72UlMpL10kvevveme98hzZPlOc2EtkXtS223ygZ5C9uMzR/RYPtsGa1T6vt\n" +
            "jDlrQoiXSC/pyWUyQG1yP1HtY/LLHDhlW00=\n" +
            "-----END CERTIFICATE-----\n"

    /**
     * Returns true as soon as any non-empty comma-separated entry of listStr occurs anywhere in
     * the current user id; a null, empty or all-empty list gives false. Example: "12,34" against
     * uid "5123" matches on "12" and returns at once.
     */
    fun matchesUidList(listStr: String?): Boolean {
        // dropLastWhile strips the trailing empty entries left by a closing comma; the isEmpty
        // check below skips the others, such as the middle one in "12,,34".
        listStr?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.forEach { uidSuffix ->
            if (!TextUtils.isEmpty(uidSuffix)) {
                // 用包含判断，只要UID中含有这段字符即算命中，可能存在误判
                if (UserUtilsLite.getUserId().contains(uidSuffix)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Parses one cloud payload and rewrites the stored H.265 settings; the uid lists are matched
     * against the user id read at call time.
     */
    fun applyControl(value: String) {
        try {
            val jsonObject = JSONObject(value)
            // optString gives an empty string for a missing key, so an absent md5 is empty rather
            // than null; the local hash is lowercased too, so the comparison ignores case.
            val cloudMd5 = jsonObject.optString("md5")?.lowercase(Locale.getDefault())
            val cloudLicenseStr = jsonObject.optString("license")
            val cloudLicenseSwitch = jsonObject.optInt("enable")
            val bitrateFactor = jsonObject.optDouble("tsc_bitrate_factor", 0.7)
            val vbvMaxFactor = jsonObject.optDouble("vbv_max_factor", 1.3)
            // These writes come before the switch check, so the factors update even when enable is
            // not 1.
            PreferenceManagerLite.putFloatPref("tencent_h265_bitrate_factor", bitrateFactor.toFloat())
            PreferenceManagerLite.putFloatPref("tencent_h265_vbv_max_factor", vbvMaxFactor.toFloat())

            // 云控未开启，总开关关掉。
            if (cloudLicenseSwitch != 1) {
                LogManagerLite.getInstance().log(tag,  "云控关，关")
                PreferenceManagerLite.putBooleanPref("tencent_h265_enable", false)
                return
            }

            // The license step needs both fields non-empty; if either is missing, the stored
            // license stays and the switch decision goes on unchanged.
            if (!cloudLicenseStr.isNullOrEmpty() && !cloudMd5.isNullOrEmpty()) {
                val oldMd5 = MD5Util.md5(
                    PreferenceManagerLite.getString("tencent_h265_license_str", "")
                )?.lowercase(Locale.getDefault())
                // 本地证书的md5与云控不一致时才更新证书
                if (oldMd5 != cloudMd5) {
                    PreferenceManagerLite.putStringPref("tencent_h265_license_str", cloudLicenseStr)
                }
            }

            // A missing minsdk gives 0, so the SDK check below then passes on any device.
            val cloudMinSdk = jsonObject.optInt("minsdk")
            val cloudUidBlackList = jsonObject.optString("black_list")
            val cloudUidWhiteList = jsonObject.optString("white_list")
            val blackUidList = jsonObject.optString("black_uid_list")
            val whiteUidList = jsonObject.optString("white_uid_list")
            val whiteUidSei = jsonObject.optString("white_uid_sei")
            val adaptiveCpuUsageWhiteList = jsonObject.optString("adaptive_cpu_usage_white_list")

            // SEI开关只看UID白名单，不受设备名单影响
            seiEnabled = matchesUidList(whiteUidSei)
            PreferenceManagerLite.putBooleanPref("tencent_uid_white_sei", seiEnabled)

            // Each device-list flag asks BlackWhiteList.isInList only for a non-empty list name;
            // an empty name skips the call and yields false.
            blackListEnabled = !TextUtils.isEmpty(cloudUidBlackList) &&
                BlackWhiteList.isInList(cloudUidBlackList)
            whiteListEnabled = !TextUtils.isEmpty(cloudUidWhiteList) &&
                BlackWhiteList.isInList(cloudUidWhiteList)
            cpuUsageWhiteEnabled = !TextUtils.isEmpty(adaptiveCpuUsageWhiteList) &&
                BlackWhiteList.isInList(adaptiveCpuUsageWhiteList)
            // The CPU-usage flag is stored before the uid checks, so it persists even when a uid
            // blacklist hit turns H.265 off.
            PreferenceManagerLite.putBooleanPref("adaptive_cpu_usage_white_list", cpuUsageWhiteEnabled)
            blackUidHit = matchesUidList(blackUidList)
            whiteUidHit = matchesUidList(whiteUidList)

            // A uid blacklist hit wins over everything; a uid whitelist hit then turns H.265 on
            // regardless of SDK level or device blacklist. Example: a uid in both lists ends up
            // off.
            if (blackUidHit) {
                LogManagerLite.getInstance().log(tag, "命中uid黑名单，关$seiEnabled,$cpuUsageWhiteEnabled")
                PreferenceManagerLite.putBooleanPref("tencent_h265_enable", false)
                return
            }
            if (whiteUidHit) {
                LogManagerLite.getInstance().log(tag, "命中uid白名单，开$seiEnabled,$cpuUsageWhiteEnabled")
                PreferenceManagerLite.putBooleanPref("tencent_h265_enable", true)
                return
            }

            // 版本判断及版本满足时的黑白名单判断
            if (Build.VERSION.SDK_INT >= cloudMinSdk && !blackListEnabled) {
                if (cpuUsageWhiteEnabled) {
                    // 命中cpu自适应白名单直接开
                    LogManagerLite.getInstance().log(tag, "命中cpu自适应白名单，开$seiEnabled,$cpuUsageWhiteEnabled")
                    PreferenceManagerLite.putBooleanPref("tencent_h265_enable", true)
                    return
                } else if (whiteListEnabled) {
                    LogManagerLite.getInstance().log(tag, "命中白名单，开$seiEnabled,$cpuUsageWhiteEnabled")
                    PreferenceManagerLite.putBooleanPref("tencent_h265_enable", true)
                    return
                }
                LogManagerLite.getInstance().log(tag, "版本够，没有命中任何名单，关$seiEnabled,$cpuUsageWhiteEnabled")
                PreferenceManagerLite.putBooleanPref("tencent_h265_enable", false)
            } else {
                LogManagerLite.getInstance().log(tag, "版本不够，或者命中黑名单，关$seiEnabled,$cpuUsageWhiteEnabled")
                PreferenceManagerLite.putBooleanPref("tencent_h265_enable", false)
            }
        } catch (e1: Exception) {
            LogManagerLite.getInstance().log(tag, Log.getStackTraceString(e1))
            e1.printStackTrace()
        }
    }
}
