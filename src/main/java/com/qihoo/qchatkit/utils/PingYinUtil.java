/*
 * Converts Chinese text to pinyin with pinyin4j in three ways: the uppercase first letter of the
 * first char, the uppercase initial of every char, and full toneless lowercase pinyin. When a
 * character has several readings, only the first reading returned is used. Characters that aren't
 * converted are either copied or, for the first-letter case, replaced by "#".
 */
package com.qihoo.qchatkit.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {

    /**
     * 首字母拼音
     */
    public static String convFirstWordFirstLetter(String s) {
        // Null or empty input gives "#". A first char above 128 takes the first letter of its
        // first reading, and an ASCII letter is uppercased. Digits, symbols and chars with no
        // reading give "#", so "abc" gives "A" and "9x" gives "#".
        if (TextUtils.isEmpty(s)) {
            return "#";
        }
        String firstLetter = "#";
        char c = s.substring(0, 1).toCharArray()[0];
        if (c > 128) {
            try {
                HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
                format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
                format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                String[] results = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (results != null && results.length >= 1) {
                    String result = results[0];
                    if (result != null && result.length() >= 1) {
                        firstLetter = String.valueOf(result.charAt(0));
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                firstLetter = String.valueOf(c).toUpperCase();
            }
        }
        return firstLetter;
    }


    /**
     * Each char above 128 adds the uppercase initial of its first reading, and a char with no
     * reading is dropped. Other chars are copied unchanged, so lowercase ASCII stays lowercase; a
     * Chinese two-char name followed by "a1" gives two uppercase initials then "a1".
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        if (chines == null || chines.length() < 1) {
            return pinyinName;
        }
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    String[] results = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    if (results != null && results.length >= 1) {
                        String result = results[0];
                        if (result != null && result.length() >= 1) {
                            pinyinName += result.charAt(0);
                        }
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

    /**
     * 获取拼音
     */
    public static String getPingYin(String inputString) {
        // A null input throws NullPointerException at trim.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // After trimming, only chars in U+4E00 to U+9FA5 are converted, each to its first reading,
        // with WITH_V writing ü as v.
        char[] input = inputString.trim().toCharArray();
        String output = "";
        try {
            for (int i = 0; i < input.length; i++) {
                if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    if (temp != null && temp.length > 0) {
                        output += temp[0];
                    } else {
                        output += Character.toString(input[i]);
                    }
                } else {
                    output += Character.toString(input[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // The whole result is lowercased, so ASCII letters in the input come out lowercase too.
        return output.toLowerCase();
    }
}
