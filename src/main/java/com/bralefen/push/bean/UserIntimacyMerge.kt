/*
 * A data class of three strings whose toString quotes each value.
 */
package com.bralefen.push.bean

import com.lidroid.xutils.BaseBean

data class UserIntimacyMerge(var type: String,
							 var uid :String,
							 var level:String):BaseBean() {
	override fun toString(): String {
		return "UserIntimacyMerge(type='$type', uid='$uid', level='$level')"
	}
}
