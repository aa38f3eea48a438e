/*
 * Builds a BaseBean subclass from a JSON response envelope. The data field's string is
 * deserialized into the target class through JSONUtils; if that string is empty or deserialization
 * yields null, a no-argument instance is created instead. The envelope fields and the raw data
 * string are then copied onto the result. Any exception or throwable is printed and turned into a
 * null result.
 */
package com.bralefen.network.Request

import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

object HttpParseBean {

    fun <T : BaseBean> parseBaseBean(text: String?, tClass: Class<T>): T? {
        var result: BaseBean?
        try {
            val json = JSONObject(text)
            val dataString = json.optString("data")
            val t = if (!TextUtils.isEmpty(dataString)) {
                JSONUtils.fromJson(tClass, dataString.toString())
            } else {
                null
            }
            // This throws, and so the method returns null, if tClass has no usable no-argument
            // constructor.
            result = t?: tClass.newInstance()
            result.apply {
                // Example: with {"errno":3} and no data, optString returns "", so a fresh instance
                // gets data "", errno 3 and the other fields at their opt defaults.
                result.data = dataString
                this.errno = json.optInt("errno")
                this.errmsg = json.optString("errmsg")
                this.time = json.optLong("time")
                this.consume = json.optInt("consume")
                this.md5 = json.optString("md5")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            result = null
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            result = null
        }
        return result as T?
    }

    /**
     * Same flow as above, except that url is also handed to JSONUtils.fromJsonForUrl.
     */
    fun <T : BaseBean> parseBaseBean(text: String?, tClass: Class<T>, url: String?): T? {
        var result: BaseBean?
        try {
            val json = JSONObject(text)
            val dataString = json.optString("data")
            val t = if (!TextUtils.isEmpty(dataString)) {
                JSONUtils.fromJsonForUrl(tClass, dataString.toString(),url)
            } else {
                null
            }
            result = t?: tClass.newInstance()
            result.apply {
                result.data = dataString
                this.errno = json.optInt("errno")
                this.errmsg = json.optString("errmsg")
                this.time = json.optLong("time")
                this.consume = json.optInt("consume")
                this.md5 = json.optString("md5")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            result = null
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            result = null
        }
        return result as T?
    }
}
