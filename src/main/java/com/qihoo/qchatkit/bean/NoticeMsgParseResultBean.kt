/*
 * Carries a parsed notice message: an action code defaulting to -1, styled text and its JSON.
 */
package com.qihoo.qchatkit.bean

import android.text.SpannableStringBuilder

import org.json.JSONObject

class NoticeMsgParseResultBean @JvmOverloads constructor(var action: Int = -1, var msg: SpannableStringBuilder? = null, var json: JSONObject? = null)
