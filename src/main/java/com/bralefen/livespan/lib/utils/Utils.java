/*
 * Shortens text to a given length, putting "..." where the mode says.
 */
package com.bralefen.livespan.lib.utils;

import android.text.TextUtils;

//文本省略
public class Utils {

	public static  final  int MODE_TAIL = 0x37;
	public static  final  int MODE_MIDDLE = 0x42;
	public static  final  int MODE_HEAD = 0x58;

	/**
	 * Empty or null text gives "", and text within length comes back unchanged. MODE_TAIL keeps
	 * the last length chars after "...", while MODE_HEAD and any unknown mode keep the first.
	 * MODE_MIDDLE cuts out the center: 10 chars with length 6 keep 0-2 and 7-9. The "..." is added
	 * on top of length.
	 */
	public static String ellipsize(String text, int length, int mode) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		if (text.length() <= length) {
			return text;
		}

		int strLen = text.length();

		if (mode == MODE_TAIL) {
			return "..." + text.substring(strLen - length, strLen);
		} else if (mode == MODE_MIDDLE) {
			int removeLen = strLen - length;
			int startIndex = (strLen - removeLen) / 2;
			int endIndex = (removeLen + strLen) / 2;
			return text.substring(0, startIndex) + "..." + text.substring(endIndex, strLen);
		} else if (mode == MODE_HEAD) {
			return text.substring(0, length) + "...";
		}

		return text.substring(0, length) + "...";
	}

}
